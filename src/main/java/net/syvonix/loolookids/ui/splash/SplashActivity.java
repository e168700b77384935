/*
 * Runs the phone startup screen. onCreate scales the splash image once layout is known, then
 * builds a SplashViewModel and a SplashPresenter over the repository, billing client and tracker
 * from the factories, and starts the purchase query and initialization. The view model's request
 * state decides the outcome: an error dialog, finishing on completion, or stopping the timer when
 * a language must be chosen; its selected language is applied as the locale. Each resume schedules
 * a five-second timer that calls startSplashTimer and each pause cancels it, language selection
 * results go back to the presenter, and destroy asks the presenter to restore purchases.
 */
package net.syvonix.loolookids.ui.splash;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;

import app.dialog.MessageDialog;
import app.splash.SplashContract;
import app.splash.SplashPresenter;
import app.splash.SplashViewModel;
import app.util.ContextExtensionsKt;

import billing.ActivityNavigator;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.BillingFactory;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.ViewIds;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.RequestState;
import net.syvonix.loolookids.ui.LooLooActivity;

import repository.VideoRepository;

import tracking.EventTracker;

public final class SplashActivity extends LooLooActivity implements MessageDialog.DialogListener {
    private SplashContract presenter;

    private final Handler handler = new Handler();

    /**
     * Non-null only between onResume and onPause, unless a request state or finishing cancels it
     * first.
     */
    private Timer timer;

    private SplashViewModel viewModel;

    /**
     * Results for this request code are passed to presenter.onLanguageResult in onActivityResult.
     */
    public static final int LANGUAGE_SELECTION_REQUEST_CODE = 82;

    public static final SplashActivity.Companion Companion = new SplashActivity.Companion(null);

    /**
     * Reads viewModel and throws if it is unset, so it has to run after initViewModel;
     * queryPurchases is called before startInitialization.
     */
    private final void initPresenter() {
        ServiceFactory serviceFactory = ServiceFactory.instance;
        VideoRepository repository = serviceFactory.createRepository(this);
        ActivityNavigator billingClient = BillingFactory.instance.createBillingClient(this);
        EventTracker navigator = serviceFactory.createNavigator(this);
        SplashViewModel splashViewModel = this.viewModel;
        if (splashViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            splashViewModel = null;
        }

        this.presenter = (new SplashPresenter(repository, billingClient, navigator, splashViewModel));
        this.presenter.queryPurchases();
        SplashContract splashPresenter = this.presenter;
        if (splashPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            splashPresenter = null;
        }

        splashPresenter.startInitialization();
    }

    /**
     * Cancelling drops a startSplashTimer call that has not run yet; nulling the field makes later
     * cancels skip it.
     */
    private final void cancelTimer() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }

        this.timer = null;
    }

    private final void showSetupError() {
        String text = this.getString(R.string.splash_setup_error);
        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.splash_setup_error)");
        ContextExtensionsKt.showErrorDialog(this, text);
    }

    private final void cancelTimerAndFinish() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }

        this.timer = null;
        this.finish();
    }

    private final void initViewModel() {
        SplashViewModel splashViewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        this.viewModel = splashViewModel;
        if (splashViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            splashViewModel = null;
        }

        SplashActivity activity = this;
        // Both observers are bound to this activity's lifecycle, so state and language updates
        // stop when it is destroyed.
        splashViewModel.getRequestState().observe(this, state -> handleRequestState(activity, state));
        splashViewModel = this.viewModel;
        if (splashViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            splashViewModel = null;
        }

        splashViewModel.getSelectedLanguage().observe(this, language -> applyLanguage(activity, language));
    }

    /**
     * ERROR only shows the dialog; the activity finishes when onSimpleMessageDialogAccept is
     * called. NEED_LANGUAGE_SELECTION stops the pending timer while the language is awaited. Null
     * and any other state are ignored.
     */
    private static final void handleRequestState(SplashActivity activity, RequestState state) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (state != null) {
            switch (state) {
                case ERROR:
                    activity.showSetupError();
                    break;
                case COMPLETED:
                    activity.cancelTimerAndFinish();
                    break;
                case NEED_LANGUAGE_SELECTION:
                    activity.cancelTimer();
                    break;
                default:
                    break;
            }
        }
    }

    private static final void applyLanguage(SplashActivity activity, LanguageModel language) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The language's code becomes the Locale applied through setLanguageWithoutNotification.
        activity.setLanguageWithoutNotification(new Locale(language.getCode()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE) {
            SplashContract splashPresenter = this.presenter;
            if (splashPresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
                splashPresenter = null;
            }

            // Any result other than RESULT_OK counts as unsuccessful.
            splashPresenter.onLanguageResult(resultCode == RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        ContextExtensionsKt.setDeviceType(this);
        ((ImageView)this.findViewById(ViewIds.splashImage)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ((ImageView)SplashActivity.this.findViewById(ViewIds.splashImage)).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Scale the image so that it covers the view, never shrinking it
                float widthScale = (float)((ImageView)SplashActivity.this.findViewById(ViewIds.splashImage)).getWidth() / ContextExtensionsKt.dpToPx(SplashActivity.this, 768);
                float heightScale = (float)((ImageView)SplashActivity.this.findViewById(ViewIds.splashImage)).getHeight() / ContextExtensionsKt.dpToPx(SplashActivity.this, 576);
                // Each ratio compares the view to a 768 by 576 dp reference; if dpToPx maps 1 dp
                // to 1 px, a 1536 by 864 view gives 2.0 and 1.5, so the scale is 2.0, and a view
                // smaller on both axes gives below 1 and is clamped to 1.
                float scale = Math.max(widthScale, heightScale);
                if (scale < 1.0F) {
                    scale = 1.0F;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                ((ImageView)SplashActivity.this.findViewById(ViewIds.splashImage)).setImageMatrix(matrix);
            }
        });
        // Must come before initPresenter, which reads viewModel.
        this.initViewModel();
        this.initPresenter();
    }

    @Override
    protected void onDestroy() {
        // Any exception from restorePurchases, including an unset presenter, is swallowed so
        // super.onDestroy still runs.
        try {
            SplashContract splashPresenter = this.presenter;
            if (splashPresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
                splashPresenter = null;
            }

            splashPresenter.restorePurchases();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }

        this.timer = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer on every resume, since onPause cancels and drops the old one.
        this.timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SplashContract splashPresenter = SplashActivity.this.presenter;
                if (splashPresenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    splashPresenter = null;
                }

                splashPresenter.startSplashTimer();
            }
        };
        // Fires 5000 ms after resume on the Timer's own background thread, not the main thread,
        // unless onPause or a request state cancels it first.
        this.timer.schedule(timerTask, 5000L);

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getString(R.string.fb_screen_splash), null);
    }

    @Override
    public void onSimpleMessageDialogAccept() {
        // Accepting the dialog closes the splash screen, including after a setup error.
        this.finish();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
