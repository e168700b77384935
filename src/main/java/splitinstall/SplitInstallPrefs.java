/*
 * Reads and clears a string set of module names in a private SharedPreferences file. Both
 * operations lock on the class, so they do not interleave even across different instances.
 */
package splitinstall;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class SplitInstallPrefs {
    private final Context context;

    public SplitInstallPrefs(Context context) {
        this.context = context;
    }

    private final SharedPreferences getPrefs() {
        return this.context.getSharedPreferences("playcore_split_install_internal", 0);
    }

    public final Set getModulesToUninstall() {
        Set e;
        synchronized (SplitInstallPrefs.class) {
            try {
                // A failed read or a null result becomes a new empty set, so callers never receive
                // null. A non-empty result may be the preferences' own set, which Android says
                // must not be modified.
                e = getPrefs().getStringSet("modules_to_uninstall_if_emulated", new HashSet());
                if (e == null) {
                    e = new HashSet();
                }
            } catch (Exception unused) {
                e = new HashSet();
            }
        }
        return e;
    }

    public final void clearModulesToUninstall() {
        synchronized (SplitInstallPrefs.class) {
            // Writes an empty set instead of removing the key; apply saves asynchronously.
            getPrefs().edit().putStringSet("modules_to_uninstall_if_emulated", new HashSet()).apply();
        }
    }
}
