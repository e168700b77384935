/*
 * Implements the video repository by forwarding most settings, counters and cache calls to the
 * local source, and by fetching the config and feeds remotely and saving non-null results locally
 * before reading them back. The selected language, resolved from the saved config and the stored
 * language code, supplies the ad placement ids, VAST tags, subscription ids and CDN token.
 * Subscription state comes from the status PurchaseRepository computes, which the local source
 * judges; hasAccess, getMonetizationType, isAdsShowing and getSelectedLanguage all build on it.
 * Three methods return early on TV, so ad config refresh, video fetching and cache cleanup run
 * only on other devices.
 */
package repository;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.settings.PreferencesManager;
import app.util.FeatureFlags;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.model.AdsConfigModel;
import net.syvonix.loolookids.model.AdsPlacementModel;
import net.syvonix.loolookids.model.AdsVastTags;
import net.syvonix.loolookids.model.CdnModel;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.DiskSpace;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.MonetizationType;
import net.syvonix.loolookids.model.SubscriptionAndroid;
import net.syvonix.loolookids.model.SubscriptionModel;
import net.syvonix.loolookids.model.SubscriptionStatus;
import net.syvonix.loolookids.model.SubscriptionsIDModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoItem;
import net.syvonix.loolookids.model.VideosFeed;

public final class VideoRepositoryImpl implements VideoRepository {

    /**
     * Both sources are set once in the constructor and never null-checked, so callers must pass
     * non-null instances.
     */
    private final RemoteDataSource remoteSource;
    private final LocalDataSource localSource;

    public VideoRepositoryImpl(RemoteDataSource remote, LocalDataSource local) {
        this.remoteSource = remote;
        this.localSource = local;
    }


    @Override
    public boolean isHideLock() {
        return localSource.isHideLock();
    }

    @Override
    public boolean isRandomize() {
        return localSource.isRandomize();
    }

    @Override
    public void setAutoplay(boolean autoplay) {
    localSource.setAutoplay(autoplay);
    }

    /**
     * Returns disk storage information from the local source.
     */
    @Override
    public DiskSpace getDiskSpace() {
        return localSource.getDiskSpace();
    }

    @Override
    public Integer getLastVideoId() {
        int id = localSource.getLastVideoId();
        // Negative stored id means none. This pairs with the -1 written by
        // setLastVideoId.
        return id < 0 ? null : id;
    }

    @Override
    public boolean deleteVideo(@NonNull Video video) {
        return localSource.deleteVideo(video);
    }

    @Override
    public void clearCache() {
        localSource.clearCache();
    }

    @Override
    public int getAdFrequency() {
        return localSource.getAdFrequency();
    }

    @Override
    public boolean isVideoCached(@NonNull Video video) {
        return localSource.isVideoCached(video);
    }

    @Override
    public boolean isLock() {
        return localSource.isLock();
    }

    @Override
    public void setPlayCount(int count) {
        localSource.setPlayCount(count);
    }

    @Override
    public void setLaunchCount(int count) {
        localSource.setLaunchCount(count);
    }

    @Override
    public boolean hasAccess() {
        // isSubscriptionActive is false whenever isSubscribed is true, so the two never hold
        // together; access means either the purchase status counts or the local flags do.
        return isSubscribed() || isSubscriptionActive();
    }

    @NonNull
    @Override
    public VideosFeed loadVideosFeed(@NonNull LanguageModel selectedLanguage) {
        // A null fetch leaves the stored feed as it is, so the return value may be an older feed
        // saved earlier.
        VideosFeed feed = remoteSource.fetchVideosFeed(selectedLanguage);
        if (feed != null) localSource.saveVideosFeed(feed);
        return localSource.getVideosFeed();
    }

    @Override
    public void setLastVideoId(@Nullable Integer lastVideoId) {
        // Null is stored as -1, which getLastVideoId maps back to null; any real id below 0 would
        // also read back as null.
        localSource.setLastVideoId(lastVideoId != null ? lastVideoId : -1);
    }

    @Nullable
    @Override
    public ConfigModel fetchConfig() {
        // If the fetch fails, the previously saved config is returned, or null if none was ever
        // saved.
        ConfigModel model = remoteSource.fetchConfig();
        if (model != null) localSource.saveConfig(model);
        return localSource.getConfig();
    }

    @NonNull
    @Override
    public String getAdsVastTag() {
        // Empty string when the selected language and build give no VAST tag.
        String t = getVastTagUrl();
        return t != null ? t : "";
    }


    @NonNull
    @Override
    public String getAdsUrl() {
        // Fire devices use the fireTV placement, others the androidTV one; 0 when it is missing or not a number
        boolean fireDevice = FeatureFlags.INSTANCE.isFireDevice();
        // Unlike getAdsPlacementId, this does not check isTv and chooses only between the fireTV
        // and androidTV ids; for example a raw id "123" gives 123, while "12a" or no selected
        // language gives 0.
        LanguageModel language = getSelectedLanguage();
        AdsPlacementModel placement = language != null ? language.getAdsPlacement() : null;
        String rawId = placement == null ? null : fireDevice ? placement.getFireTV() : placement.getAndroidTV();
        Integer parsed = rawId != null ? StringsKt.toIntOrNull(rawId) : null;
        int placementId = parsed != null ? parsed : 0;

        // Only the placement id varies; for example id 0 yields a path ending in /v2/ad/0 followed
        // by the fixed query string.
        return "https://ads.superawesome.tv/v2/ad/" + placementId + "?vast=true&tfcd=1&device=connectedTV&show=Cleo and Cuquin&bundle=YOUR_BUNDLE_ID";
    }

    @Override
        public boolean shouldRefreshAds() {
        // No check time stored yet.
        if (localSource.getLastAdCheckTime() == 0L) {
            // A zero check time clears the cache before reporting a refresh as due; this method
            // does not store a check time itself.
            localSource.clearCache();
            return true;
        }

        long now = new Date().getTime();
        // 604,800,000 ms is 7 × 24 × 3,600 × 1,000, one week.
        long WEEK_MS = 604_800_000L;

        // True while less than a week has passed since the stored check time; for example a check
        // 3 days ago gives true, one 8 days ago gives false.
        return (now - localSource.getLastAdCheckTime()) < WEEK_MS;
    }

    @Override
    public int getAdsPlacementId() {
        LanguageModel language = getSelectedLanguage();
        AdsPlacementModel placement = (language != null) ? language.getAdsPlacement() : null;
        Integer parsed;

        // TV with the Fire flag uses fireTV, any other TV uses androidTV, and all non-TV devices
        // use androidMobile; a missing or non-numeric id gives 0.
        if (LooLooApplication.Companion.isTv() && FeatureFlags.INSTANCE.isFireDevice() ) {
                parsed = placement != null && placement.getFireTV() != null
                        ? StringsKt.toIntOrNull(placement.getFireTV())
                        : null;

        } else if (LooLooApplication.Companion.isTv())  {
                parsed = placement != null && placement.getAndroidTV() != null
                        ? StringsKt.toIntOrNull(placement.getAndroidTV())
                        : null;

        } else{
            parsed = placement != null && placement.getAndroidMobile() != null
                    ? StringsKt.toIntOrNull(placement.getAndroidMobile())
                    : null;
        }
        return parsed != null ? parsed : 0;
    }

    @Override
    public SubscriptionsIDModel getSubscriptionIds() {
        // Play builds read ids from the language's subscriptionAndroid block, other builds from
        // its subscriptions list; any missing value becomes an empty string.
        if (FeatureFlags.INSTANCE.isGooglePlayBuild()) {
            LanguageModel language = getSelectedLanguage();
            SubscriptionAndroid android = language != null ? language.getSubscriptionAndroid() : null;
            return new SubscriptionsIDModel(
                    android != null && android.getId() != null ? android.getId() : "",
                    android != null && android.getYearlyPlanId() != null ? android.getYearlyPlanId() : "",
                    android != null && android.getMonthlyPlanId() != null ? android.getMonthlyPlanId() : ""
            );
        } else {
            LanguageModel language = getSelectedLanguage();
            var subscriptions = language != null ? language.getSubscriptions() : null;
            String monthlyId = subscriptions != null ? subscriptions.stream().filter(s -> "month".equals(s.getSubscriptionType())).findFirst().map(SubscriptionModel::getAndroidID).orElse(null) : null;
            String yearlyId = subscriptions != null ? subscriptions.stream().filter(s -> "year".equals(s.getSubscriptionType())).findFirst().map(SubscriptionModel::getAndroidID).orElse(null) : null;
            // On non-Play builds the first field is null, and only the first "month" and first
            // "year" entries count.
            return new SubscriptionsIDModel(null, yearlyId != null ? yearlyId : "", monthlyId != null ? monthlyId : "");
        }
    }

    @Override
    public Long getLatestPurchaseDate() {
        return PurchaseRepository.INSTANCE.getLatestPurchaseDate();
    }

    @Override
    public void refreshAdsConfig() {
        // Not applied on TV.
        if (LooLooApplication.Companion.isTv()) return;
        ConfigModel config = getConfig();
        // Auto-enable
        AdsConfigModel adsConfig = config != null ? config.getAdsConfig() : null;
        Boolean autoEnable = adsConfig != null ? adsConfig.getMobileAutoEnable() : null;

        boolean shouldAutoEnable = Boolean.TRUE.equals(autoEnable);

        // Applies only when the config turns on mobile auto-enable, the user has no access and the
        // subscription is marked restored; ads are then switched off and marked shown, which
        // through setAdsShown also resets the play count and next ad count.
        if (shouldAutoEnable && !hasAccess() && isSubscriptionRestored()) {
            setAdsEnabled(false);
            setAdsShown(true);
        }
    }

    @NonNull
    @Override
    public VideoItem toVideoItem(@NonNull Video video) {
        // Paths come from the local source, and the second VideoItem field is always 0 here.
        String localVideoPath = localSource.getLocalVideoPath(video);
        String thumbnailPath = localSource.getLocalThumbnailPath(video);

        return new VideoItem(
                video.getId(),
                0,
                video.getTitle(),
                video.getThumbnailUrl(),
                thumbnailPath,
                video.getVideoStreamUrl(),
                localVideoPath
        );
    }

    @Override
    public MonetizationType getMonetizationType() {
        // Subscription when the purchase status counts, ads when only the local active flag or the
        // TV restored flag counts, none otherwise.
        return isSubscribed()
                ? MonetizationType.subscription
                : isSubscriptionActive()
                ? MonetizationType.ads
                : MonetizationType.none;
    }

    @Override
    public String getLocalThumbnailPath(@NonNull Video video) {
        return localSource.getLocalThumbnailPath(video);
    }

    @Override
    @Nullable
    public ConfigModel getConfig() {
        return localSource.getConfig();
    }

    @Override
    public @Nullable String getVastTagUrl() {
        LanguageModel selectedLanguage = getSelectedLanguage();
        AdsVastTags adsVastTags = selectedLanguage != null ? selectedLanguage.getAdsVastTags() : null;
        // Play builds use the androidMobile tag and other builds the fireMobile tag; null when
        // there is no selected language or no tag.
        return FeatureFlags.INSTANCE.isGooglePlayBuild()
                ? adsVastTags != null ? adsVastTags.getAndroidMobile() : null
                : adsVastTags != null ? adsVastTags.getFireMobile() : null;
    }

    @Override
    public void cacheVideo(@NonNull Video video) {
        // The video is marked as downloading only for the duration of the cacheVideoFile call; if
        // that call throws, removeDownloading is not reached and the mark stays.
        if (!localSource.isVideoCached(video)) {
            PreferencesManager.factory.getInstance().addDownloading(video);
            LanguageModel language = getSelectedLanguage();
            CdnModel cdn = language != null ? language.getCdn() : null;
            // A missing language, CDN or token gives an empty token string.
            String token = cdn != null ? cdn.getToken() : null;
            remoteSource.cacheVideoFile(
                    video,
                    token == null ? "" : token
            );
            PreferencesManager.factory.getInstance().removeDownloading(video);
        } else {
            Log.e("Repository", video.getVideoKey() + " cached");
        }

        // The thumbnail check runs whether or not the video file was already cached.
        if (!localSource.isThumbnailCached(video)) {
            localSource.cacheThumbnail(video);
        } else {
            Log.e("Repository", video.getVideoKey() + " thumbnail cached");
        }
    }

    @Override
    public void saveLanguage(@Nullable LanguageModel language) {
        // A null model saves a null code, which getSelectedLanguage later treats as no choice.
        localSource.saveLanguageCode(language!=null?language.getCode():null);
    }

    @Override
    public boolean isAutoplay() {
        return localSource.isAutoplay();
    }

    @Override
    public boolean selectLanguage(@NonNull LanguageModel selectedLanguage) {
        // 1. Try to fetch fresh data from the remote source.
        VideosFeed feed = remoteSource.fetchVideosFeed(selectedLanguage);

        // 2. If remote fails, try to load local data.
        if (feed == null) {
            feed = localSource.loadVideosFeed(selectedLanguage.getCode());
        }

        // 3. Handle success/failure and update the local state.
        if (feed != null) {
            // A feed from either source is saved back, so a locally loaded feed is rewritten too.
            localSource.saveVideosFeed(feed);
            return true;
        }

        return false;
    }

    @Override
    public void loadBundledFeedIfMissing() {
        localSource.loadBundledFeedIfMissing();
    }

    @Override
    public boolean hasNoDownloads() {
        return localSource.hasNoDownloads();
    }

    @Override
    public @Nullable VideosFeed getVideosFeed() {
        return localSource.getVideosFeed();
    }

    @Override
    public boolean hasReviewDate() {
        return localSource.hasReviewDate();
    }

    @Override
    public void startCacheCleanup() {
        if (LooLooApplication.Companion.isTv()) return;
        localSource.startCacheCleanup();
    }

    @Override
    public void setAdsEnabled(boolean status) {
        localSource.setAdsEnabled(status);
    }

    @Override
    public void setRandomize(boolean randomize) {
        localSource.setRandomize(randomize);
    }

    @Override
    public void saveReviewDate() {
        localSource.saveReviewDate();
    }

    @Override
    public boolean isAdsShowing() {
        // True only when the local flag is set and the purchase status also counts as subscribed.
        return localSource.isAdsShowing() && isSubscribed();
    }

    @Override
    public void setLock(boolean lock) {
        localSource.setLock(lock);
    }

    @Override
    public void setAdsShown(boolean adsShown) {
        if (adsShown) {
            // Marking ads as shown resets the play count to 0 and the next ad count to the first
            // ad position before the flag is stored; passing false changes only the flag.
            setPlayCount(0);
            setNextAdCount(localSource.getFirstAdPosition());
        }
        localSource.setAdsShown(adsShown);
    }

    @Override
    public void pruneCache() {
        localSource.pruneCache();
    }

    @Override
    public boolean isSubscriptionActive() {
        // False whenever isSubscribed is true; otherwise the local active flag, or on TV the
        // restored flag, decides.
        return !isSubscribed() && (
                localSource.isSubscriptionActive() ||
                        (LooLooApplication.Companion.isTv() && localSource.isSubscriptionRestored()));
    }

    @Override
    public void setHideLock(boolean hideLock) {
        localSource.setHideLock(hideLock);
    }

    @Override
    public int getNextAdCount() {
        return localSource.getNextAdCount();
    }

    @Override
    public int getFirstAdPosition() {
        return localSource.getFirstAdPosition();
    }

    @Override
    public void loadBundledConfigIfMissing() {
        localSource.loadBundledConfigIfMissing();
    }

    @Override
    public @Nullable LanguageModel getSelectedLanguage() {
        ConfigModel config = getConfig();

        String selectedCode = localSource.getLanguageCode();

        // No config or an empty language list gives null and leaves the stored code untouched.
        if (config == null || config.getLanguages() == null || config.getLanguages().isEmpty()) {
            return null;
        }

        // With a single language, its code is saved on every call and it is returned whatever code
        // is stored.
        if (config.getLanguages().size() == 1) {
            saveLanguage(CollectionsKt.first(config.getLanguages()));
            return CollectionsKt.first(config.getLanguages());
        }

        // Only when no code is stored: users with access get the first language marked default,
        // others get the first whose code equals the device language, such as "en" from
        // Locale.getDefault; the result is saved even when it is null.
        if (selectedCode == null) {
            if (hasAccess()) {
                selectedCode = config.getLanguages().stream()
                        .filter(lang -> Boolean.TRUE.equals(lang.getDefault()))
                        .findFirst()
                        .map(LanguageModel::getCode)
                        .orElse(null);
            } else {
                String deviceLang = Locale.getDefault().getLanguage();
                selectedCode = config.getLanguages().stream()
                        .filter(lang -> Objects.equals(lang.getCode(), deviceLang))
                        .findFirst()
                        .map(LanguageModel::getCode)
                        .orElse(null);
            }

            // Remember the chosen code
            localSource.saveLanguageCode(selectedCode);
        }

        final String finalSelectedCode = selectedCode;
        // A stored code that matches no language in the config yields null.
        return config.getLanguages().stream()
                .filter(lang -> Objects.equals(lang.getCode(), finalSelectedCode))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void setNextAdCount(int count) {
        localSource.setNextAdCount(count);
    }

    @Override
    public boolean isSubscriptionRestored() {
        return localSource.isSubscriptionRestored();
    }

    @Override
    public void refreshAds() {
        // Skipped on TV; elsewhere videos are fetched only when isAdsShowing holds, which already
        // requires isSubscribed.
        if (LooLooApplication.Companion.isTv()) return;
        if (isAdsShowing() && isSubscribed()) {
            remoteSource.fetchVideos();
        }
    }

    @Override
    public void stopFetchingVideos() {
        remoteSource.stopFetchingVideos();
    }

    @Override
    public int getPlayCount() {
        return localSource.getPlayCount();
    }

    /**
     * Asks the local source whether the status computed by PurchaseRepository counts as subscribed.
     */
    @Override
    public boolean isSubscribed() {
        // Reads the purchase list from preferences on every call, so each hasAccess or
        // getMonetizationType call repeats that work.
        SubscriptionStatus statusInfo = PurchaseRepository.INSTANCE.getSubscriptionStatus();
        return localSource.isSubscriptionStatusActive(statusInfo.getStatus());
    }
}
