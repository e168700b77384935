/*
 * Classifies split names by their config markers. A name starting with config. is a base config
 * split with no module, and a name containing .config. is a config split belonging to the module
 * named before the marker.
 */
package splitinstall;

import android.content.Context;

import internal.Logger;

public final class SplitInfoProvider {
    private static final Logger LOGGER = new Logger("SplitInstallInfoProvider");
    private final Context context;
    private final String packageName;

    SplitInfoProvider(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    public static String getModuleName(String str) {
        if (str.startsWith("config.")) {
            // Base config splits map to an empty module name.
            return "";
        }
        // Keeps the text before the first .config.; for example feature.config.en gives feature,
        // and a plain feature name comes back unchanged.
        return str.split("\\.config\\.", 2)[0];
    }

    public static boolean isConfigSplit(String str) {
        return str.startsWith("config.");
    }

    public static boolean isAnyConfigSplit(String str) {
        return str.startsWith("config.") || str.contains(".config.");
    }
}
