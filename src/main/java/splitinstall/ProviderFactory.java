package splitinstall;

/**
 * Registered once through ManagerRegistry.setProviderIfAbsent; no member of it is called.
 */
public interface ProviderFactory {
}
