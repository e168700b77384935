/*
 * Actions the player screen asks of its presenter: moving through the playlist, playing after ads,
 * locking and unlocking, downloads, watched state, the cast playlist and random emoji effects.
 * VideoPlayerPresenter implements all of them.
 */
package app.player;

import cast.CastPlaylist;

import net.syvonix.loolookids.model.Video;

public interface PlayerController {
    void start();

    void playNext(boolean refresh);

    void playPrevious(boolean refresh);

    void playCurrent();

    void selectPosition(int position);

    boolean isPremium();

    boolean isUnlockedFree();

    CastPlaylist getPlaylist();

    void setLocked(boolean locked);

    void download(Video video);

    void setWatched(boolean watch);

    void skipForward();

    void setLastVideoId(int videoId);

    void playAfterAd(boolean success);

    void skipBack(boolean success);

    boolean isLocked();

    void lock();

    void unlock();

    void toggleRepeat();

    EmojiData getEmojiData();
}
