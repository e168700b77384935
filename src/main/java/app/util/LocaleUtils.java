package app.util;

import android.app.Activity;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;

import java.util.Locale;

/**
 * Language changes that skip the delegate's locale-changed notification.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * Stores the language without recreating the activity; its resources pick it up on their next
     * read.
     */
    public static void setLanguageWithoutNotification(LocalizationActivityDelegate delegate, Activity activity, Locale locale) {
        LanguageSetting.setLanguage(activity, locale);
    }
}
