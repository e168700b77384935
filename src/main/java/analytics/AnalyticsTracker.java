/*
 * Records the current screen with Firebase Analytics under the activity's simple class name. init
 * must run first; until then trackScreen does nothing.
 */
package analytics;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen tracking for the whole app, started once by the application.
 */
public final class AnalyticsTracker {
    /**
     * Null until init is called, and shared by every caller of trackScreen.
     */
    private static FirebaseAnalytics analytics;

    private AnalyticsTracker() {
    }

    public static void init(Application application) {
        analytics = FirebaseAnalytics.getInstance(application);
    }

    public static void trackScreen(Activity activity) {
        if (analytics != null) {
            analytics.setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
        }
    }
}
