// A stand-in for the localization library com.akexorcist:localization (see LanguageSetting here): the
// application's base context is wrapped with the chosen language.
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public final class LocalizationApplicationDelegate {

    public void setDefaultLanguage(Context context, String language) {
        LanguageSetting.setDefaultLanguage(new Locale(language));
    }

    public Context attachBaseContext(Context context) {
        return context.createConfigurationContext(LanguageSetting.withLocale(context.getResources().getConfiguration(), LanguageSetting.getLanguage(context)));
    }

    public Context getApplicationContext(Context context) {
        LanguageSetting.localize(context.getResources(), LanguageSetting.getLanguage(context));
        return context;
    }

    public void onConfigurationChanged(Context context) {
        LanguageSetting.localize(context.getResources(), LanguageSetting.getLanguage(context));
    }
}
