/*
 * Abstracts where the SplitInstaller in use is obtained from.
 */
package splitinstall;

public interface ManagerProvider {
    SplitInstaller getManager();
}
