package tracking;

import java.util.List;

import net.syvonix.loolookids.model.Video;

/**
 * Opens the app's screens. A video id of -1 means none; a request code opens a screen for result.
 */
public interface EventTracker {

    void navigateToPlayer(List<Video> videos, int videoId);

    /**
     * Plays the playlist given to setPlaylist.
     */
    void navigateToPlayer();

    void setPlaylist(List<Video> videos, int videoId);

    void navigateToPremiumDialog();

    void navigateToSubscribe();

    void navigateToSettings();

    void navigateToLanguage(int requestCode);

    void navigateToCategories(int requestCode, String query);

    void navigate(int requestCode);

    void openLink(int requestCode, String link);

    void finishSplash();

    void track(int requestCode);

    void trackCancelSubscription();

    void flush();

    /**
     * Java form of navigateToCategories' default argument: bit 2 of mask leaves query null.
     */
    final class NavigatorDefaults {
        private NavigatorDefaults() {
        }

        public static void navigateToCategories$default(EventTracker tracker, int requestCode, String query, int mask, Object marker) {
            tracker.navigateToCategories(requestCode, (mask & 2) != 0 ? null : query);
        }
    }
}
