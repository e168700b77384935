/*
 * Drives the home screen. The constructor queues a background load of the video feed. That load
 * posts the item list, the backgrounds, the monetization type and the language to HomeViewModel,
 * and it may autoplay. User picks go through playOrShowAds. It either opens the player through the
 * EventTracker, or it stores the chosen id and asks HomeView to play ads. playCurrent and playNext
 * later open the player with that stored id. During construction the presenter shows the premium
 * dialog to eligible non-TV users, or else it may fetch remote config that can raise a review
 * prompt. onResume refreshes ads and reloads the feed only when the selected language has changed.
 */
package app.home;

import app.util.FeatureFlags;

import billing.ActivityNavigator;
import billing.PurchaseListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

import repository.BackgroundExecutor;
import repository.PurchaseRepository;
import repository.VideoRepository;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.RelatedApp;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;
import net.syvonix.sharedbilling.model.PurchaseDetail;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.tasks.Task;

import tracking.EventTracker;

import kotlin.jvm.internal.Intrinsics;

public final class HomePresenter implements HomeActions {
	private final ActivityNavigator billingDataSource;
	private String language;
	private String languageCode;
	private final EventTracker navigator;
	private final VideoRepository repository;
	/**
	 * This is set only when playOrShowAds defers to ads. While it is null, playCurrent and
	 * playNext pass -1 instead.
	 */
	private Integer selectedVideoId;
	/**
	 * Starts empty, so any action that arrives before the background load finishes works on an
	 * empty list. loadFeed replaces the whole list rather than editing it.
	 */
	private List<Video> videos = CollectionsKt.emptyList();
	private final HomeView view;
	private final HomeViewModel viewModel;

	public HomePresenter(VideoRepository videoRepository, EventTracker eventTracker, HomeView homeView, HomeViewModel homeViewModel, ActivityNavigator activityNavigator) {
		Intrinsics.checkNotNullParameter(videoRepository, "repository");
		Intrinsics.checkNotNullParameter(eventTracker, "navigator");
		Intrinsics.checkNotNullParameter(homeView, "view");
		Intrinsics.checkNotNullParameter(homeViewModel, "viewModel");
		Intrinsics.checkNotNullParameter(activityNavigator, "billingDataSource");
		this.repository = videoRepository;
		this.navigator = eventTracker;
		this.view = homeView;
		this.viewModel = homeViewModel;
		this.billingDataSource = activityNavigator;
		// The feed is read on the executor, so fields set by loadData may still hold their initial
		// values when the constructor returns.
		BackgroundExecutor.getExecutor().submit(() -> {
			loadData(this);
		});
		// When checkPremium returns true it has already shown the premium dialog, and the review
		// check is skipped.
		if (!checkPremium()) {
			fetchRemoteConfig();
		}
		// Both outcomes disconnect billing. Only a successful load saves the purchases first.
		activityNavigator.showInAppMessage(new PurchaseListener() {
			@Override
			public void onPurchasesLoaded(List<PurchaseDetail> purchases) {
				Intrinsics.checkNotNullParameter(purchases, "purchases");
				PurchaseRepository.INSTANCE.savePurchases(purchases);
				HomePresenter.this.billingDataSource.disconnect();
			}

			@Override
			public void onFailed() {
				HomePresenter.this.billingDataSource.disconnect();
			}
		});
	}

	/**
	 * Runs on the background executor, which is why every view model update here uses postValue.
	 * languageCode is stored so that refreshLanguage can later tell whether the selected language
	 * changed.
	 */
	private static final void loadData(HomePresenter homePresenter) {
		Intrinsics.checkNotNullParameter(homePresenter, "this$0");
		LanguageModel selectedLanguage = homePresenter.repository.getSelectedLanguage();
		homePresenter.languageCode = selectedLanguage != null ? selectedLanguage.getCode() : null;
		homePresenter.loadFeed();
		// Autoplay passes through the same ad gate as a manual pick, using -1 as the id, which is
		// the same value used when no id is held.
		if (homePresenter.repository.isAutoplay()) {
			homePresenter.playOrShowAds(homePresenter.videos, -1);
		}
		// Posted after loadFeed, so the list reflects any shuffle loadFeed applied.
		homePresenter.viewModel.getVideosList().postValue(homePresenter.buildVideosList());
		MutableLiveData<String> backgroundData = homePresenter.viewModel.getBackground();
		// A null feed posts null for both the phone and the TV background.
		VideosFeed videosFeed = homePresenter.repository.getVideosFeed();
		backgroundData.postValue(videosFeed != null ? videosFeed.getBackground() : null);
		MutableLiveData<String> backgroundTvData = homePresenter.viewModel.getBackgroundTv();
		VideosFeed tvVideosFeed = homePresenter.repository.getVideosFeed();
		backgroundTvData.postValue(tvVideosFeed != null ? tvVideosFeed.getBackgroundTV() : null);
		homePresenter.viewModel.getMonetizationType().postValue(homePresenter.repository.getMonetizationType());
		homePresenter.viewModel.getLanguageEvents().postValue(homePresenter.languageCode);
	}

	/**
	 * Runs on the executor from downloadVideo. Subscribers get the video cached, and everyone else
	 * is sent to the premium dialog.
	 */
	private static final void downloadIfSubscribed(HomePresenter homePresenter, Video video) {
		Intrinsics.checkNotNullParameter(homePresenter, "this$0");
		Intrinsics.checkNotNullParameter(video, "$video");
		if (homePresenter.repository.isSubscribed()) {
			homePresenter.repository.cacheVideo(video);
		} else {
			homePresenter.navigator.navigateToPremiumDialog();
		}
	}

	/**
	 * Videos come first, followed by the related apps that match the platform, as one mixed list.
	 * For example, 12 videos and 2 apps give 14 items, with the apps at positions 12 and 13.
	 */
	private final VideosList buildVideosList() {
		return new VideosList(CollectionsKt.plus(this.videos, relatedAppsForPlatform()), this.language);
	}

	// Related apps of the selected language that target the current platform.
	private final List<RelatedApp> relatedAppsForPlatform() {
		Iterable<RelatedApp> relatedApps;
		List<RelatedApp> result;
		LanguageModel selectedLanguage = this.repository.getSelectedLanguage();
		if (selectedLanguage == null || (relatedApps = selectedLanguage.getRelatedApps()) == null) {
			result = CollectionsKt.emptyList();
		} else {
			ArrayList<RelatedApp> filtered = new ArrayList<>();
			for (RelatedApp relatedApp : relatedApps) {
				// Fire TV is tested before generic TV. A Fire TV device therefore matches only
				// apps tagged firetv and never androidtv.
				if (Intrinsics.areEqual(relatedApp.getPlatform(), FeatureFlags.INSTANCE.isFireTv() ? "firetv" : LooLooApplication.Companion.isTv() ? "androidtv" : "android")) {
					filtered.add(relatedApp);
				}
			}
			result = filtered;
		}
		return result;
	}

	/**
	 * A missing feed, or a feed without short-form videos, leaves an empty list. The language then
	 * comes from the feed, or is null when there is no feed.
	 */
	private final void loadFeed() {
		List<Video> shortFormVideos;
		VideosFeed videosFeed = this.repository.getVideosFeed();
		if (videosFeed == null || (shortFormVideos = videosFeed.getShortFormVideos()) == null) {
			shortFormVideos = CollectionsKt.emptyList();
		}
		this.videos = shortFormVideos;
		this.language = videosFeed != null ? videosFeed.getLanguage() : null;
		// The list is shuffled only when isRandomize is true. Otherwise the feed order is kept.
		if (this.repository.isRandomize()) {
			this.videos = CollectionsKt.shuffled(this.videos);
		}
	}

	/**
	 * Runs on the executor from onResume. The last video id is cleared on every resume. The feed,
	 * list and backgrounds reload only when the code differs from the stored one, for example en
	 * to es. Two nulls count as equal.
	 */
	private static final void refreshLanguage(HomePresenter homePresenter) {
		Intrinsics.checkNotNullParameter(homePresenter, "this$0");
		homePresenter.repository.setLastVideoId(null);
		LanguageModel selectedLanguage = homePresenter.repository.getSelectedLanguage();
		String code = selectedLanguage != null ? selectedLanguage.getCode() : null;
		if (!Intrinsics.areEqual(code, homePresenter.languageCode)) {
			homePresenter.languageCode = code;
			homePresenter.loadFeed();
			homePresenter.viewModel.getVideosList().postValue(homePresenter.buildVideosList());
			MutableLiveData<String> backgroundData = homePresenter.viewModel.getBackground();
			VideosFeed videosFeed = homePresenter.repository.getVideosFeed();
			backgroundData.postValue(videosFeed != null ? videosFeed.getBackground() : null);
			MutableLiveData<String> backgroundTvData = homePresenter.viewModel.getBackgroundTv();
			VideosFeed tvVideosFeed = homePresenter.repository.getVideosFeed();
			backgroundTvData.postValue(tvVideosFeed != null ? tvVideosFeed.getBackgroundTV() : null);
		}
		// Posted on every resume. The value is a random platform-matching related app, or null
		// when none matches.
		homePresenter.viewModel.getRelatedApp().postValue(CollectionsKt.firstOrNull(CollectionsKt.shuffled(homePresenter.relatedAppsForPlatform())));
	}

	private final void playOrShowAds(List<Video> list, int videoId) {
		// Plays directly unless the subscription is active and the play count has reached the
		// next ad count. In that case the id is kept for playCurrent or playNext after the ads.
		if (!this.repository.isSubscriptionActive() || this.repository.getPlayCount() < this.repository.getNextAdCount()) {
			this.navigator.navigateToPlayer(list, videoId);
			return;
		}
		this.selectedVideoId = Integer.valueOf(videoId);
		this.view.playAds();
	}

	/**
	 * Returns true, after showing the premium dialog, only on non-TV devices where the user is not
	 * subscribed and shouldRefreshAds is false. Any of those three checks failing returns false
	 * with no UI.
	 */
	private final boolean checkPremium() {
		if (LooLooApplication.Companion.isTv() || this.repository.isSubscribed() || this.repository.shouldRefreshAds()) {
			return false;
		}
		this.navigator.navigateToPremiumDialog();
		return true;
	}

	/**
	 * TV devices never get the review check.
	 */
	private final void fetchRemoteConfig() {
		long lastPurchaseTime;
		if (!LooLooApplication.Companion.isTv()) {
			Long latestPurchaseDate = this.repository.getLatestPurchaseDate();
			if (latestPurchaseDate != null) {
				lastPurchaseTime = latestPurchaseDate.longValue();
			} else {
				lastPurchaseTime = 0;
			}
			// 1000*3600*24*10 is ten days in milliseconds, which is 864,000,000 and still fits in
			// an int. With no purchase date the elapsed time counts from 0, so this test passes
			// and only the review-date and access checks matter.
			if (!this.repository.hasReviewDate() && this.repository.hasAccess() && new Date().getTime() - lastPurchaseTime > 1000 * 3600 * 24 * 10) {
				FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
				Intrinsics.checkNotNullExpressionValue(instance, "getInstance()");
				// Defaults are set before the fetch so that getBoolean has the XML defaults to
				// fall back on.
				instance.setDefaultsAsync(R.xml.remote_config_defaults);
				instance.fetch().addOnCompleteListener(task -> onRemoteConfigFetched(this, task));
			}
		}
	}

	/**
	 * The task result is not inspected. The prompt is raised whenever the flag reads true and is
	 * never lowered here.
	 */
	private static final void onRemoteConfigFetched(HomePresenter homePresenter, Task task) {
		Intrinsics.checkNotNullParameter(homePresenter, "this$0");
		Intrinsics.checkNotNullParameter(task, "task");
		if (FirebaseRemoteConfig.getInstance().getBoolean("ask_review_android")) {
			homePresenter.viewModel.getReviewPrompt().postValue(Boolean.TRUE);
		}
	}

	/**
	 * Opens the player with the id stored by playOrShowAds, or -1 if none is stored, and leaves
	 * the ad schedule unchanged.
	 */
	@Override
	public void playCurrent() {
		EventTracker eventTracker = this.navigator;
		List<Video> list = this.videos;
		Integer videoId = this.selectedVideoId;
		eventTracker.navigateToPlayer(list, videoId != null ? videoId.intValue() : -1);
	}

	@Override
	public void downloadVideo(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		BackgroundExecutor.getExecutor().submit(() -> {
			downloadIfSubscribed(this, video);
		});
	}

	/**
	 * Moves the next ad point forward before playing. The gate in playOrShowAds then plays
	 * directly again until the play count catches up.
	 */
	@Override
	public void playNext() {
		VideoRepository videoRepository = this.repository;
		// The next ad count is the play count plus the ad frequency, for example 3 + 5 = 8.
		videoRepository.setNextAdCount(videoRepository.getPlayCount() + this.repository.getAdFrequency());
		EventTracker eventTracker = this.navigator;
		List<Video> list = this.videos;
		Integer videoId = this.selectedVideoId;
		eventTracker.navigateToPlayer(list, videoId != null ? videoId.intValue() : -1);
	}

	/**
	 * Only users with access get a shuffled copy. Everyone else plays the list in its current
	 * order, which loadFeed may already have shuffled.
	 */
	@Override
	public void shuffleAndPlay() {
		List<Video> list;
		if (this.repository.hasAccess()) {
			list = CollectionsKt.shuffled(this.videos);
		} else {
			list = this.videos;
		}
		playOrShowAds(list, -1);
	}

	@Override
	public void openCategories() {
		EventTracker.NavigatorDefaults.navigateToCategories$default(this.navigator, 1, null, 2, null);
	}

	/**
	 * A locked item skips the ad gate entirely.
	 */
	@Override
	public void onItemSelected(int videoId, boolean locked) {
		if (!locked) {
			playOrShowAds(this.videos, videoId);
		} else {
			this.navigator.navigateToSubscribe();
		}
	}

	@Override
	public void onRelatedAppSelected(RelatedApp relatedApp) {
		Intrinsics.checkNotNullParameter(relatedApp, "relatedApp");
		this.navigator.openLink(2, relatedApp.getLink());
	}

	@Override
	public void openSettings() {
		this.navigator.navigateToSettings();
	}

	@Override
	public void dismissReviewPrompt() {
		// Hides the prompt first, then saves the review date.
		this.viewModel.getReviewPrompt().postValue(Boolean.FALSE);
		// fetchRemoteConfig considers the prompt only while hasReviewDate is false.
		this.repository.saveReviewDate();
	}

	/**
	 * Looks up the video's local thumbnail path and hands it to the view on the calling thread.
	 */
	@Override
	public void refreshThumbnail(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		this.view.updateThumbnail(this.repository.getLocalThumbnailPath(video));
	}

	/**
	 * refreshAds runs on the calling thread before the language check is queued on the executor.
	 */
	@Override
	public void onResume() {
		this.repository.refreshAds();
		BackgroundExecutor.getExecutor().submit(() -> {
			refreshLanguage(this);
		});
	}
}
