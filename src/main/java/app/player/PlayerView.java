/*
 * Callbacks a presenter uses to drive the player screen: updating the video list, playing a video
 * or ads, pausing, and locking or unlocking the screen. They also show or hide the menu, navigate
 * to the subscription screens and draw the repeat button. PlayerViewDefaults lets Java callers
 * leave out trailing arguments through a bit mask.
 */
package app.player;

import java.util.List;

import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoItem;

public interface PlayerView {
    void updateVideosList(List<Video> videos);

    void playVideo(VideoItem item, String tagUrl);

    void playAds();

    void pauseVideo(boolean force);

    void lockScreen();

    void unlockScreen();

    void hideLock();

    void hideMenu();

    void showMenu(Long delay, boolean requestFocusOnOpen);

    void removeLockButton();

    void navigateToSubscribe();

    void navigateToPremiumDialog();

    void drawRepeatButton(boolean pressed);

    /**
     * Only mask bit 2 is looked at, so a mask of 0 passes every argument through unchanged. A
     * non-null handler always throws.
     */
    final class PlayerViewDefaults {
        // Bit 2 of the mask means the tag URL was left out and defaults to null.
        public static void playVideoDefaults(PlayerView view, VideoItem item, String tagUrl, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: playVideo");
            }
            view.playVideo(item, (mask & 2) != 0 ? null : tagUrl);
        }

        // Bit 2 of the mask means requestFocusOnOpen was left out and defaults to true.
        public static void showMenuDefaults(PlayerView view, Long delay, boolean requestFocusOnOpen, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showMenu");
            }
            view.showMenu(delay, (mask & 2) != 0 ? true : requestFocusOnOpen);
        }
    }
}
