/*
 * Keeps the first ProviderFactory given: compareAndSet succeeds only while the slot is still null,
 * so later calls are ignored.
 */
package splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public final class ManagerRegistry {
    private static final AtomicReference provider = new AtomicReference(null);

    public static void setProviderIfAbsent(ProviderFactory providerFactory) {
        provider.compareAndSet(null, providerFactory);
    }
}
