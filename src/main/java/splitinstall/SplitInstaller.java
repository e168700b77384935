/*
 * Starts installing the given list and reports the outcome to a SessionCallback.
 */
package splitinstall;

import java.util.List;

public interface SplitInstaller {
    void startInstall(List list, SessionCallback sessionCallback);
}
