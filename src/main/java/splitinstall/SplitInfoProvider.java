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

    /**
     * Strips everything from ".config." onward, so "feature.config.en" gives "feature". Base
     * config splits such as "config.en" give an empty name.
     */
    public static String getModuleName(String splitName) {
        if (splitName.startsWith("config.")) {
            return "";
        }
        return splitName.split("\\.config\\.", 2)[0];
    }

    public static boolean isConfigSplit(String splitName) {
        return splitName.startsWith("config.");
    }

    /**
     * Matches both base config splits and per-module config splits.
     */
    public static boolean isAnyConfigSplit(String splitName) {
        return splitName.startsWith("config.") || splitName.contains(".config.");
    }
}
