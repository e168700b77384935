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
        return this.context.getSharedPreferences("playcore_split_install_internal", Context.MODE_PRIVATE);
    }

    public final Set getModulesToUninstall() {
        Set modules;
        // The lock is on the class, not the instance, so every SplitInstallPrefs object serializes
        // access to the same preferences file.
        synchronized (SplitInstallPrefs.class) {
            try {
                modules = getPrefs().getStringSet("modules_to_uninstall_if_emulated", new HashSet());
                if (modules == null) {
                    modules = new HashSet();
                }
            } catch (Exception unused) {
                modules = new HashSet();
            }
        }
        return modules;
    }

    public final void clearModulesToUninstall() {
        synchronized (SplitInstallPrefs.class) {
            getPrefs().edit().putStringSet("modules_to_uninstall_if_emulated", new HashSet()).apply();
        }
    }
}
