/*
 * Holder with only a private constructor, so it cannot be instantiated.
 */
package splitinstall;

public final class SplitInstallHelper {
    private SplitInstallHelper() {
    }
}
