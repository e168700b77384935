/*
 * Declares the local store that the video repository reads and writes: preference flags and
 * counters, the saved config and video feed, the selected language code, and files cached on disk.
 * VideoRepositoryImpl forwards most of its calls here, saves remote results through saveConfig and
 * saveVideosFeed, and reads them back through getConfig and getVideosFeed.
 */
package repository;

import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.DiskSpace;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

public interface LocalDataSource {

    // ------------------------------------------------------------
    // Prefs (minimal CRUD)
    // ------------------------------------------------------------
    boolean isLock();

    int getAdFrequency();

    void setLaunchCount(int value);

    String getLocalVideoPath(Video video);

    String getLocalThumbnailPath(Video video);

    boolean isHideLock();

    void setAutoplay(boolean value);

    /**
     * The repository treats a null return as no language chosen yet, then picks one and writes its
     * code back.
     */
    String getLanguageCode();

    /**
     * Can receive null, when saveLanguage gets a null model or getSelectedLanguage finds no
     * matching language.
     */
    void saveLanguageCode(String code);

    ConfigModel getConfig();

    void saveConfig(ConfigModel config);

    VideosFeed getVideosFeed();

    /**
     * Used by selectLanguage as the fallback when the remote fetch returns null; a non-null result
     * is then passed to saveVideosFeed.
     */
    VideosFeed loadVideosFeed(String languageCode);

    void saveVideosFeed(VideosFeed feed);

    void cacheThumbnail(Video video);

    boolean isVideoCached(Video video);

    boolean isThumbnailCached(Video video);

    boolean isAutoplay();

    boolean hasNoDownloads();

    void loadBundledFeedIfMissing();

    int getNextAdCount();

    boolean hasReviewDate();

    void loadBundledConfigIfMissing();

    void clearCache();

    void startCacheCleanup();

    void saveReviewDate();

    void pruneCache();

    DiskSpace getDiskSpace();

    /**
     * Receives the status from PurchaseRepository.getSubscriptionStatus, which is 0, 2 or 3 as
     * that method computes it.
     */
    boolean isSubscriptionStatusActive(int status);

    // ------------------------------------------------------------
    // Monetization / State Flags
    // ------------------------------------------------------------

    boolean isSubscriptionActive();

    void setRandomize(boolean randomize);

    /**
     * On TV, the repository counts a true result as an active subscription when isSubscribed is
     * false.
     */
    boolean isSubscriptionRestored();

    boolean isAdsShowing();

    void setAdsEnabled(boolean on);

    boolean isRandomize();

    void setAdsShown(boolean on);

    /**
     * The repository treats 0 as no check recorded yet.
     */
    long getLastAdCheckTime();

    void setLock(boolean lock);

    // ------------------------------------------------------------
    // Last Video / Ad Counts
    // ------------------------------------------------------------

    int getFirstAdPosition();

    /**
     * The repository writes getFirstAdPosition here each time ads are marked as shown, together
     * with a play count of 0.
     */
    void setNextAdCount(int count);

    /**
     * Negative means no id is stored. The repository maps it to null.
     */
    int getLastVideoId();

    void setPlayCount(int count);

    /**
     * Receives -1 when the repository is given a null id.
     */
    void setLastVideoId(int id);

    // ------------------------------------------------------------
    // System Flags / Play Count
    // ------------------------------------------------------------

    void setHideLock(boolean hideLock);

    int getPlayCount();


    // ------------------------------------------------------------
    // Video Watch State
    // ------------------------------------------------------------
    boolean deleteVideo(Video video);
}
