package repository;

import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.DiskSpace;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

public interface LocalDataSource {

    // ------------------------------------------------------------
    // Prefs (minimal CRUD)
    // ------------------------------------------------------------
    boolean isFirstRun();

    int getLaunchCount();

    void setLaunchCount(int value);

    String getAdsTagUrl(Video video);

    String getLocalVideoPath(Video video);

    boolean isRateDialogShown();

    void setRateDialogShown(boolean value);

    String getLanguageCode();

    void saveLanguageCode(String code);

    ConfigModel getConfig();

    void saveConfig(ConfigModel config);

    VideosFeed getVideosFeed();

    /**
     * Used as a fallback when the remote feed fetch returns null. It may return null when nothing
     * is stored for that code.
     */
    VideosFeed loadVideosFeed(String languageCode);

    void saveVideosFeed(VideosFeed feed);

    void cacheVideo(Video video);

    boolean isVideoCached(Video video);

    boolean isThumbnailCached(Video video);

    boolean isDataLoaded();

    boolean isOfflineMode();

    void clearVideos();

    int getCachedCount();

    boolean isReady();

    void clearDiskCache();

    void clearCache();

    void resetSession();

    void clearSession();

    void pruneCache();

    DiskSpace getDiskSpace();

    /**
     * Receives the status computed by PurchaseRepository (0, 2 or 3, or 1 when only status-1
     * purchases exist) and decides whether it counts as subscribed.
     */
    boolean isSubscriptionStatusActive(int status);

    // ------------------------------------------------------------
    // Monetization / State Flags
    // ------------------------------------------------------------

    boolean isSubscriptionActive();

    void setSubscriptionEnabled(boolean isSubscribed);

    boolean isSubscriptionRestored();

    boolean isAdsShowing();

    void setAdsEnabled(boolean on);

    boolean isAdsShown();

    void setAdsShown(boolean on);

    /**
     * 0 means no check time has been stored yet. Callers clear the cache and refresh in that case.
     */
    long getLastAdCheckTime();

    void setMonetizationFlag(boolean hasActiveAds);

    // ------------------------------------------------------------
    // Playback Index / Progress
    // ------------------------------------------------------------

    int getVideoProgress();

    void setProgress(int progress);

    /**
     * Negative means no index is stored. The repository maps it to null.
     */
    int getVideoIndex();

    void setPlayerIndex(int index);

    /**
     * Receives -1 when the repository is given a null index.
     */
    void setSelectedVideoIndex(int i);

    // ------------------------------------------------------------
    // System Flags / Session Counts
    // ------------------------------------------------------------

    void setNotificationsEnabled(boolean on);

    int getSessionCount();


    // ------------------------------------------------------------
    // Video Watch State
    // ------------------------------------------------------------
    boolean isVideoWatched(Video video);
}
