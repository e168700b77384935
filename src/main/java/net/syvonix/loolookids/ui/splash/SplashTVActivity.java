/*
 * Runs the TV startup screen. It builds the same SplashViewModel and SplashPresenter as
 * SplashActivity and starts the purchase query and initialization from onCreate, but schedules no
 * timer and sets no image matrix. Request state ERROR shows the setup error dialog and COMPLETED
 * finishes the activity. The selected language is applied as the locale, language selection
 * results under SplashActivity's request code go to onLanguageResult, and onDestroy asks the
 * presenter to restore purchases.
 */
package net.syvonix.loolookids.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import tracking.EventTracker;
import app.dialog.MessageDialog;
import billing.ActivityNavigator;
import app.splash.SplashContract;
import app.splash.SplashPresenter;
import app.splash.SplashViewModel;
import app.util.ContextExtensionsKt;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.BillingFactory;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.RequestState;
import net.syvonix.loolookids.ui.LooLooTVActivity;

import repository.VideoRepository;

public final class SplashTVActivity extends LooLooTVActivity implements MessageDialog.DialogListener {
    private SplashContract presenter;

    private SplashViewModel viewModel;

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

    private final void showSetupError() {
        String text = this.getString(R.string.splash_setup_error);
        Intrinsics.checkNotNullExpressionValue(text, "getString(R.string.splash_setup_error)");
        ContextExtensionsKt.showErrorDialog(this, text);
    }

    private final void closeActivity() {
        this.finish();
    }

    private final void initViewModel() {
        SplashViewModel splashViewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        this.viewModel = splashViewModel;
        if (splashViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            splashViewModel = null;
        }

        SplashTVActivity activity = this;
        // Both observers are bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        splashViewModel.getRequestState().observe(this, state -> handleRequestState(activity, state));
        splashViewModel = this.viewModel;
        if (splashViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            splashViewModel = null;
        }

        splashViewModel.getSelectedLanguage().observe(this, language -> applyLanguage(activity, language));
    }

    /**
     * ERROR leaves the activity open behind the dialog until onSimpleMessageDialogAccept finishes
     * it. NEED_LANGUAGE_SELECTION falls to default because this screen has no timer to stop.
     */
    private static final void handleRequestState(SplashTVActivity activity, RequestState state) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (state != null) {
            switch (state) {
                case ERROR:
                    activity.showSetupError();
                    break;
                case COMPLETED:
                    activity.closeActivity();
                    break;
                default:
                    break;
            }
        }
    }

    private static final void applyLanguage(SplashTVActivity activity, LanguageModel language) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The language's code becomes the Locale applied through setLanguageWithoutNotification.
        activity.setLanguageWithoutNotification(new Locale(language.getCode()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The TV language screen reports back under the phone splash's request code.
        if (requestCode == SplashActivity.LANGUAGE_SELECTION_REQUEST_CODE) {
            // Any result other than RESULT_OK counts as unsuccessful.
            this.presenter.onLanguageResult(resultCode == RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the phone splash layout.
        this.setContentView(R.layout.activity_splash);
        ContextExtensionsKt.setDeviceType(this);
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
    protected void onResume() {
        super.onResume();
        // Reported on every resume under the same splash screen name the phone activity uses.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, this.getString(R.string.fb_screen_splash), null);
    }

    @Override
    public void onSimpleMessageDialogAccept() {
        // Accepting the dialog closes the splash screen, including after a setup error.
        this.finish();
    }
}
