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

    boolean isAdsShown();

    boolean isOfflineMode();

    void refreshAds();

    void syncRemote();

    int getSessionCount();

    /*gets the hide-lock setting, which setNotificationsEnabled sets*/
    boolean isRateDialogShown();

    /*sets the autoplay setting, which isDataLoaded reads*/
    void setRateDialogShown(boolean shown);

    String getLocalVideoPath(Video video);

    int getCachedCount();

    /**
     * Null when the stored index is negative.
     */
    Integer getVideoIndex();

    /**
     * May store a language code as a side effect when only one language exists or none was chosen
     * yet.
     */
    LanguageModel getSelectedLanguage();

    DiskSpace getDiskSpace();

    boolean isVideoWatched(@NonNull Video video);

    void clearDiskCache();

    void clearCache();

    void clearVideos();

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

    int getVideoProgress();

    void resetSession();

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
    void setSelectedVideoIndex(@Nullable Integer selectedVideoIndex);

    void setSubscriptionEnabled(boolean subscriptionEnabled);

    // Track ad check for 1 week
    boolean shouldRefreshAds();

    void setPlayerIndex(int index);

    void setProgress(int progress);

    void clearSession();
    void pruneCache();

    int getLaunchCount();

    void setLaunchCount(int count);

    /**
     * True when subscribed, or when ads-based access is active.
     */
    boolean hasAccess();

    void setAdsEnabled(boolean status);

    boolean isAdsShowing();

    void setMonetizationFlag(boolean monetizationFlag);

    void setAdsShown(boolean adsShown);

    void setNotificationsEnabled(boolean status);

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

    boolean isDataLoaded();

    boolean isReady();

    boolean isVideoCached(@NonNull Video video);

    boolean isFirstRun();
}
