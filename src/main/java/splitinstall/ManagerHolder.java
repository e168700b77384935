/*
 * Process-wide holder for the current SplitInstaller; the enum gives one instance and the
 * AtomicReference lets any thread set or read it. Reads return null until setManager runs.
 */
package splitinstall;

import java.util.concurrent.atomic.AtomicReference;

public enum ManagerHolder implements ManagerProvider {
    INSTANCE;

    private static final AtomicReference manager = new AtomicReference(null);

    ManagerHolder() {
    }

    public final void setManager(SplitInstaller splitInstaller) {
        manager.set(splitInstaller);
    }

    @Override
    public final SplitInstaller getManager() {
        return (SplitInstaller) manager.get();
    }
}
