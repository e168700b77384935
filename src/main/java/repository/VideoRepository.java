package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.DiskSpace;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.MonetizationType;
import net.syvonix.loolookids.model.SubscriptionsIDModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoItem;
import net.syvonix.loolookids.model.VideosFeed;

public interface VideoRepository {

    /**
     * Saves the code of the selected language model.
     *
     * @param language The LanguageModel object selected by the user, or null if clearing the selection.
     */
    void saveLanguage(@Nullable LanguageModel language);

    /**
     * Loads the video feed for the language, from the remote source or else from local data, and stores it.
     *
     * @param selectedLanguage The language model chosen by the user.
     * @return true if a VideosFeed was found, false otherwise.
     */
    boolean selectLanguage(@NonNull LanguageModel selectedLanguage);

    boolean isRandomize();

    boolean hasNoDownloads();

    void refreshAds();

    void stopFetchingVideos();

    int getPlayCount();

    /*gets the hide-lock setting, which setHideLock sets*/
    boolean isHideLock();

    /*sets the autoplay setting, which isAutoplay reads*/
    void setAutoplay(boolean autoplay);

    String getLocalThumbnailPath(Video video);

    int getNextAdCount();

    /**
     * Null when the stored id is negative.
     */
    Integer getLastVideoId();

    /**
     * May store a language code as a side effect when only one language exists or none was chosen
     * yet.
     */
    LanguageModel getSelectedLanguage();

    DiskSpace getDiskSpace();

    boolean deleteVideo(@NonNull Video video);

    void loadBundledConfigIfMissing();

    void clearCache();

    void loadBundledFeedIfMissing();

    @NonNull
    String getAdsVastTag();

    /**
     * The placement id goes into the path. It is 0 when the id is missing or not a number.
     */
    @NonNull
    String getAdsUrl();

    /**
     * The ad that the TV player plays before a video.
     */
    @NonNull
    default String getPlaybackUrl() {
        return getAdsUrl();
    }

    boolean isSubscribed();

    @Nullable
    ConfigModel getConfig();

    @Nullable
    ConfigModel fetchConfig();

    Long getLatestPurchaseDate();

    int getFirstAdPosition();

    void startCacheCleanup();

    /**
     * Returns the stored feed after saving a fetched one. If the fetch fails, the previously
     * stored feed comes back.
     */
    @NonNull
    VideosFeed loadVideosFeed(@NonNull LanguageModel selectedLanguage);

    void refreshAdsConfig();

    /**
     * Null is stored as -1 and reads back as null.
     */
    void setLastVideoId(@Nullable Integer lastVideoId);

    void setRandomize(boolean randomize);

    // Track ad check for 1 week
    boolean shouldRefreshAds();

    void setPlayCount(int count);

    void setNextAdCount(int count);

    void saveReviewDate();
    void pruneCache();

    int getAdFrequency();

    void setLaunchCount(int count);

    /**
     * True when subscribed, or when ads-based access is active.
     */
    boolean hasAccess();

    void setAdsEnabled(boolean status);

    boolean isAdsShowing();

    void setLock(boolean lock);

    void setAdsShown(boolean adsShown);

    void setHideLock(boolean hideLock);

    /**
     * Never true while isSubscribed is true.
     */
    boolean isSubscriptionActive();

    @Nullable
    String getVastTagUrl();

    boolean isSubscriptionRestored();

    /**
     * The TV and mobile placements are chosen by device type. Returns 0 when missing or
     * non-numeric.
     */
    int getAdsPlacementId();

    SubscriptionsIDModel getSubscriptionIds();

    @NonNull
    VideoItem toVideoItem(@NonNull Video video);

    MonetizationType getMonetizationType();

    /**
     * Caches the Video file and its thumbnail unless they are already cached.
     * @param video The Video model to cache.
     */
    void cacheVideo(@NonNull Video video);

    @Nullable
    VideosFeed getVideosFeed();

    boolean isAutoplay();

    boolean hasReviewDate();

    boolean isVideoCached(@NonNull Video video);

    boolean isLock();
}
