/*
 * Drives the splash screen: startInitialization loads config on a background executor, then waits
 * on initLatch until a queryPurchases callback has saved purchases and counted the latch down.
 * After that, the config and the stored language choose between ERROR, a language-selection
 * request, or finishing with the videos feed. startSplashTimer takes a parallel route through the
 * same checks, and runOnce's shared isStarted flag lets only the first of the two routes act.
 * Outcomes reach the UI as RequestState values posted to SplashViewModel.
 */
package app.splash;

import androidx.lifecycle.MutableLiveData;

import billing.ActivityNavigator;
import billing.PurchaseListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import tracking.EventTracker;

import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.RequestState;
import net.syvonix.sharedbilling.model.PurchaseDetail;

import repository.BackgroundExecutor;
import repository.PurchaseRepository;
import repository.VideoRepository;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import net.syvonix.loolookids.ui.splash.SplashActivity;

public final class SplashPresenter implements SplashContract {

    private final VideoRepository repository;
    private final ActivityNavigator billing;
    private final EventTracker navigator;
    private final SplashViewModel viewModel;

    /**
     * These static forwarders give the package's dispatcher classes access to the presenter's
     * private field and methods.
     */
    public static final VideoRepository getRepository(SplashPresenter presenter) {
        return presenter.repository;
    }

    public static final void onError(SplashPresenter presenter, Object argument) {
        presenter.showError(argument);
    }

    public static final void onLanguageSelectionNeeded(SplashPresenter presenter, Object argument) {
        presenter.showLanguageSelection(argument);
    }

    public static final void onMaxSplashTime(SplashPresenter presenter, Object argument) {
        presenter.handleMaxSplashTime(argument);
    }

    public static final void onVideosFeedReady(SplashPresenter presenter, LanguageModel model) {
        presenter.showVideosFeed(model);
    }

    public SplashPresenter(VideoRepository repository, ActivityNavigator billing, EventTracker navigator, SplashViewModel viewModel) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(billing, "billing");
        Intrinsics.checkNotNullParameter(navigator, "navigator");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.repository = repository;
        this.billing = billing;
        this.navigator = navigator;
        this.viewModel = viewModel;
    }

    public final CountDownLatch getInitLatch() {
        return this.initLatch;
    }

    /**
     * Created with count 1 and never replaced, so the first countDown from either purchase
     * callback releases every current and later await for the presenter's lifetime.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Set by runOnce under the presenter's lock; once it is true, no later dispatched action runs.
     */
    private boolean isStarted;

    // Only the first caller gets through; later calls are ignored.
    private synchronized <T> void runOnce(Function1<? super T, Unit> function, T argument) {
        // Because this method is synchronized, a timer action that blocks on initLatch inside
        // handleMaxSplashTime keeps holding the lock, so a later call waits for it and then
        // returns here without acting.
        if (this.isStarted) {
            return;
        }
        this.isStarted = true;
        function.invoke(argument);
    }

    private final void checkLanguageAndLoad() {
        try {
            // Blocks the background thread until a queryPurchases callback counts down; an
            // interrupt is swallowed and the checks below run anyway.
            this.initLatch.await();
        } catch (Exception ignored) {
        }
        Function1<? super Object, Unit> action;

        if (repository.getConfig() == null) {
            action = new OnErrorDispatcher(this);
        }
        else {
            LanguageModel selectedLanguage = repository.getSelectedLanguage();
            if (selectedLanguage != null) {
                // postValue is used because this runs on the executor thread rather than the main
                // thread.
                viewModel.getSelectedLanguage().postValue(selectedLanguage);
                repository.loadBundledFeedIfMissing();
                // The feed is loaded even if the timer has already won runOnce; only showing the
                // result is gated.
                repository.loadVideosFeed(selectedLanguage);
                runOnce(new VideosFeedDispatcher(this), selectedLanguage);
                return;
            }

            action = new LanguageSelectionDispatcher(this);
        }

        runOnce(action, null);
    }


    private final void showError(Object unused) {
        viewModel.getRequestState().postValue(RequestState.ERROR);
    }

    private final void showLanguageSelection(Object unused) {
        navigator.navigate(SplashActivity.LANGUAGE_SELECTION_REQUEST_CODE);
        viewModel.getRequestState().postValue(RequestState.NEED_LANGUAGE_SELECTION);
    }

    /**
     * Repeats checkLanguageAndLoad's decision on the timer route but calls the show methods
     * directly and skips loadVideosFeed and the language post, so it shows only the feed present
     * after loadBundledFeedIfMissing, or ERROR if there is none.
     */
    private void handleMaxSplashTime(Object unused) {
        try {
            // This runs inside runOnce, so the wait happens while the presenter's lock is held.
            initLatch.await();
        }
        catch (Exception ignored) { }

        if (repository.getConfig() == null) {
            showError(null);
        }
        else {
            LanguageModel selectedLanguage = repository.getSelectedLanguage();
            if (selectedLanguage == null) {
                showLanguageSelection(null);
            }
            else {
                repository.loadBundledFeedIfMissing();
                showVideosFeed(selectedLanguage);
            }
        }
    }


    private final void showVideosFeed(LanguageModel model) {
        if (repository.getVideosFeed() == null) {
            showError(null);
        }
        else {
            // Ads are refreshed and the cache cleanup started before the splash finishes and
            // COMPLETED is reported.
            repository.refreshAdsConfig();
            repository.refreshAds();
            repository.startCacheCleanup();
            navigator.finishSplash();
            viewModel.getRequestState().postValue(RequestState.COMPLETED);
        }
    }

    // Runs on the background executor: clears the disk cache, fetches the config, then loads content.
    private static void initialize(SplashPresenter presenter) {
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        VideoRepository repository = presenter.repository;
        repository.loadBundledConfigIfMissing();
        repository.fetchConfig();
        presenter.checkLanguageAndLoad();
    }


    @Override
    public void restorePurchases() {
        this.billing.disconnect();
    }

    @Override
    public void onLanguageResult(boolean selected) {
        MutableLiveData<RequestState> mutableLiveData;
        RequestState requestState;
        // true finishes the splash and reports COMPLETED; false reports ERROR without finishing
        // the splash.
        if (selected) {
            this.navigator.finishSplash();
            mutableLiveData = this.viewModel.getRequestState();
            requestState = RequestState.COMPLETED;
        }
        else {
            mutableLiveData = this.viewModel.getRequestState();
            requestState = RequestState.ERROR;
        }
        mutableLiveData.postValue(requestState);
    }

    @Override
    public void startInitialization() {
        BackgroundExecutor.getExecutor().submit(() -> {
            initialize(this);
        });
    }

    @Override
    public void startSplashTimer() {
        // If nothing has run yet, handleMaxSplashTime runs synchronously on the caller's thread,
        // so this call blocks until initLatch is released.
        runOnce(new MaxSplashTimeDispatcher(this), null);
    }

    @Override
    public void queryPurchases() {
        // Both callbacks count the latch down, so checkLanguageAndLoad proceeds whether the query
        // succeeds or fails.
        billing.queryPurchases(new PurchaseListener() {
            @Override
            public void onPurchasesLoaded(List<PurchaseDetail> list) {
                Intrinsics.checkNotNullParameter(list, "purchases");
                PurchaseRepository repository = PurchaseRepository.instance;
                repository.savePurchases(list);
                // Stores the subscription status as the launch count before the latch is released.
                SplashPresenter.getRepository(SplashPresenter.this).setLaunchCount(repository.getSubscriptionStatus().getStatus());
                SplashPresenter.this.getInitLatch().countDown();
            }

            @Override
            public void onFailed() {
                // A failed query still records an empty purchase list before the latch is
                // released.
                PurchaseRepository.instance.savePurchases(CollectionsKt.emptyList());
                SplashPresenter.this.getInitLatch().countDown();
            }
        }, true);
    }
}
