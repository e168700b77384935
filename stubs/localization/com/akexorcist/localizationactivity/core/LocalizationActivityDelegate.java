// A stand-in for the localization library com.akexorcist:localization (see LanguageSetting here): an
// activity starts in the chosen language, and is recreated when the language changes.
package com.akexorcist.localizationactivity.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocalizationActivityDelegate {
    private final Activity activity;
    private final List<OnLocaleChangedListener> listeners = new ArrayList<>();
    private Locale createdLanguage;

    public LocalizationActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    public void addOnLocaleChangedListener(OnLocaleChangedListener listener) {
        listeners.add(listener);
    }

    public void onCreate() {
        createdLanguage = getLanguage(activity);
    }

    public void onResume(Context context) {
        if (!getLanguage(context).equals(createdLanguage)) {
            notifyLanguageChanged();
        }
    }

    public Configuration updateConfigurationLocale(Context context) {
        return LanguageSetting.withLocale(context.getResources().getConfiguration(), getLanguage(context));
    }

    public Context getApplicationContext(Context context) {
        LanguageSetting.localize(context.getResources(), getLanguage(context));
        return context;
    }

    public Resources getResources(Resources resources) {
        return LanguageSetting.localize(resources, getLanguage(activity));
    }

    public Locale getLanguage(Context context) {
        return LanguageSetting.getLanguage(context);
    }

    public void setLanguage(Context context, Locale locale) {
        if (!locale.equals(getLanguage(context))) {
            LanguageSetting.setLanguage(context, locale);
            notifyLanguageChanged();
        }
    }

    public void setLanguage(Context context, String language) {
        setLanguage(context, new Locale(language));
    }

    public void setLanguage(Context context, String language, String country) {
        setLanguage(context, new Locale(language, country));
    }

    private void notifyLanguageChanged() {
        for (OnLocaleChangedListener listener : listeners) {
            listener.onBeforeLocaleChanged();
        }
        if (!activity.isFinishing()) {
            activity.recreate();
        }
        for (OnLocaleChangedListener listener : listeners) {
            listener.onAfterLocaleChanged();
        }
    }
}
