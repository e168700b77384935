// A stand-in for the localization library com.akexorcist:localization, which no registry serves here:
// it stores the chosen language in shared preferences and applies it to contexts and resources.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LanguageSetting {
    private static final String PREFERENCES = "localization";
    private static final String KEY_LANGUAGE = "language";
    private static Locale defaultLanguage = Locale.getDefault();

    private LanguageSetting() {
    }

    static void setDefaultLanguage(Locale locale) {
        defaultLanguage = locale;
    }

    public static Locale getLanguage(Context context) {
        String tag = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return tag != null ? Locale.forLanguageTag(tag) : defaultLanguage;
    }

    public static void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
    }

    static Configuration withLocale(Configuration configuration, Locale locale) {
        Configuration localized = new Configuration(configuration);
        localized.setLocale(locale);
        return localized;
    }

    static Resources localize(Resources resources, Locale locale) {
        if (!locale.equals(resources.getConfiguration().locale)) {
            resources.updateConfiguration(withLocale(resources.getConfiguration(), locale), resources.getDisplayMetrics());
        }
        return resources;
    }
}
