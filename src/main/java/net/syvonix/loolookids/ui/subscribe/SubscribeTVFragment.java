/*
 * Builds the TV subscription screen: a leanback settings container that opens a child preference
 * fragment from R.xml.subscribe, with annual, monthly, free-with-ads, restore and legal rows. In
 * onCreatePreferences the child looks up those rows and observes the activity-scoped
 * PremiumViewModel for purchase results, ads state, trial availability and monetization type. It
 * also builds a PremiumPurchasePresenter, which receives its clicks and reports back through the
 * PremiumView callbacks. Price details and the end of loading are posted to one Handler, so they
 * are applied in the order they arrive. showLoading and hideLoading save and restore the
 * visibility of the rows and forward the call to the host activity's LoadingListener.
 */
package net.syvonix.loolookids.ui.subscribe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.premium.PremiumPresenterEvents;
import app.premium.PremiumPurchasePresenter;
import app.premium.PremiumView;
import app.premium.PremiumViewModel;

import app.util.ContextExtensionsKt;
import app.util.EventLiveData;
import app.util.FeatureFlags;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import billing.ActivityNavigator;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.BillingFactory;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.MonetizationType;
import net.syvonix.sharedbilling.model.SubscriptionDetail;

import repository.VideoRepository;

import kotlin.text.StringsKt;

import tracking.EventTracker;

/**
 * SubscribeTVFragment es el fragment que muestra las opciones de suscripción
 */
public final class SubscribeTVFragment extends LeanbackSettingsFragmentCompat implements DialogPreference.TargetFragment {
    /**
     * The options live in a child SubscribePreferenceFragment, created by onPreferenceStartInitialScreen() or by
     * onPreferenceStartScreen.
     */
    public SubscribeTVFragment() {
        super();
        // In this file viewCache is only emptied, in onDestroyView through clearViewCache.
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Set only by onPreferenceStartInitialScreen and read by findPreference. Child fragments
     * opened through onPreferenceStartScreen are not stored here.
     */
    private SubscribeTVFragment.SubscribePreferenceFragment preferenceFragment;
    /**
     * Companion has a private constructor and no members.
     */
    public static final SubscribeTVFragment.Companion companion = new Companion();
    public Map<Integer, View> viewCache;

    /**
     * Initialization of the Subscribe Option.
     *
     *
     * @param preferenceResource Fragment's preferenceResource
     * @param root               Fragment's root
     * @return Preference Fragment
     */
    private SubscribeTVFragment.SubscribePreferenceFragment newPreferenceFragment(int preferenceResource, String root) {
        // These argument keys must match the ones read in onCreatePreferences. A null root selects
        // the addPreferencesFromResource path there.
        SubscribeTVFragment.SubscribePreferenceFragment fragment = new SubscribeTVFragment.SubscribePreferenceFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", preferenceResource);
        args.putString("root", root);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Child preference screen that implements PremiumView. The presenter drives it through
     * drawMonthlySubscription, drawAnnualSubscription, showLoading and hideLoading.
     */
    public static final class SubscribePreferenceFragment extends LeanbackPreferenceFragmentCompat implements PremiumView {
        public SubscribePreferenceFragment() {
            super();
            viewCache = new LinkedHashMap<>();
            // A Handler built with no arguments uses the looper of the thread that constructs the
            // fragment. The draw and hideLoading callbacks post their work to it, so preference
            // updates run there in order.
            handler = new Handler();
        }

        public Map<Integer, View> viewCache;

        /**
         * Preference del fragment de subscribe
         */
        private SubscribePreference annualPreference;
        private SubscribePreference monthlyPreference;
        private SubscribePreference adsPreference;
        private Preference restorePreference;

        private final Handler handler;

        private PremiumViewModel viewModel;
        private PremiumPresenterEvents presenter;

        /**
         * Holds the host activity when it implements LoadingListener, or null otherwise. Every use
         * checks for null.
         */
        private LoadingListener loadingListener;

        /**
         * Para saber si las opciones anual y mensual deben mostrarse al ocultar el loading
         */
        private boolean annualLoaded;
        /**
         * Set to true by showMonthlyDetail. showLoading overwrites it with the row's current
         * visibility.
         */
        private boolean monthlyLoaded;

        /**
         * onResume shows a non-null value once as an error dialog, then clears it and hides
         * loading.
         */
        private String pendingMessage;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Activity context = getActivity();
            if (context != null) {
                // The instanceof check means a host that is not a LoadingListener leaves the field
                // null instead of throwing on the cast.
                loadingListener = context instanceof LoadingListener ? (LoadingListener) context : null;
            }
            // The arguments come from newPreferenceFragment. getArguments() is dereferenced
            // without a check, so a fragment created without arguments fails here.
            String root = getArguments().getString("root", null);
            int preferenceResource = getArguments().getInt("preferenceResource");
            // A null root means the top-level screen. Any other value goes to setPreferencesFromResource together with that
            // root.
            if (root == null) {
                addPreferencesFromResource(preferenceResource);
            } else {
                setPreferencesFromResource(preferenceResource, root);
            }

            // Each row is found by a key read from string resources. A missing key or a preference
            // of another class leaves the field null, and later code checks for that.
            Preference preference = findPreference(getString(R.string.subscription_annual_billed));
            annualPreference = preference instanceof SubscribePreference ? (SubscribePreference) preference : null;
            preference = findPreference(getString(R.string.subscription_monthly_billed));
            monthlyPreference = preference instanceof SubscribePreference ? (SubscribePreference) preference : null;
            preference = findPreference(getString(R.string.subscription_free_with_ads));
            adsPreference = preference instanceof SubscribePreference ? (SubscribePreference) preference : null;
            restorePreference = findPreference(getString(R.string.subscription_restore));

            // The privacy row's summary receives the full legal text from buildLegalText.
            preference = findPreference(getString(R.string.subscription_privacy));
            if (preference instanceof Preference) {
                (preference).setSummary(buildLegalText());
            } else {
                preference = null;
            }

            // The ViewModel is scoped to the activity, so every fragment of that activity asking
            // for PremiumViewModel gets the same instance. The observers use the activity as
            // lifecycle owner, not the fragment.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                viewModel = ViewModelProviders.of(activity).get(PremiumViewModel.class);
                // These observers are added on each call of onCreatePreferences and stay
                // registered for the activity's lifetime.
                viewModel.getResultLiveData().observe(activity, result -> handleEvent(this, result));
                viewModel.getSubscribeEnabledLiveData().observe(activity, enabled -> onAdsStateChanged(this, enabled));

                LiveData trialAvailableLiveData = viewModel.getTrialAvailableLiveData();
                // true selects the trial title and false the no-trial title. The value is cast to
                // Boolean and unboxed, so a null value would throw.
                trialAvailableLiveData.observe(activity, trial ->
                        setTitle(getString(((Boolean) trial) ? R.string.subscription_title : R.string.subscription_title_no_trial)));
                EventLiveData monetizationTypeLiveData = viewModel.getMonetizationTypeFlow();
                monetizationTypeLiveData.observe(activity, type -> {
                    Activity currentActivity = getActivity();
                    if (currentActivity != null) {
                        ContextExtensionsKt.setMonetizationType(currentActivity, (MonetizationType) type);
                    }
                });

                // The presenter is created only when an activity is present; otherwise presenter
                // stays null.
                VideoRepository videoRepository = ServiceFactory.instance.createRepository(activity);
                ActivityNavigator billingClient = BillingFactory.instance.createBillingClient(activity);
                EventTracker eventTracker = ServiceFactory.instance.createNavigator(activity);
                presenter = new PremiumPurchasePresenter(this, videoRepository, billingClient, viewModel, eventTracker);
            }
        }

        /**
         * Se guarda en el texto de legal el link con los términos y condiciones y las politicas de privacidad
         * Adicionalmente se pone el mensaje que explica de donde se redireccona al dar en las opciones de suscribir
         * @return Texto con el mensaje de legal
         */
        private String buildLegalText() {
            String privacy = getString(R.string.subscription_privacy).toUpperCase();
            String privacyUrl = getString(R.string.privacy_url);
            String terms = getString(R.string.subscription_terms).toUpperCase();
            String termsUrl = getString(R.string.terms_url);
            String messagePlayStore = getString(R.string.subscription_message, "Google Play");
            // The result holds the privacy label and URL, then the terms label and URL, then a
            // blank line, then the store message. Both labels are upper-cased with the default
            // locale.
            return privacy + ": " + privacyUrl + "\n" + terms + ": " + termsUrl + "\n\n" + messagePlayStore;
        }

        /**
         * When disabled, every text is cleared to "" rather than null, and then the flag is passed
         * to setVisible.
         */
        private final void updateAdsOption(boolean adsEnabled) {
            if (adsEnabled) {
                if (adsPreference != null) {
                    adsPreference.setTitle(getString(R.string.subscription_free));
                }

                if (adsPreference != null) {
                    String withAds = getString(R.string.subscription_with_ads);
                    // StringsKt.trim removes leading and trailing whitespace from the resource
                    // text before it becomes the summary.
                    adsPreference.setSummary(StringsKt.trim(withAds));
                }

                if (adsPreference != null) {
                    String enableAds = getString(R.string.subscription_enable_ads);
                    (adsPreference).setBillingPeriod(enableAds);
                }
            } else {
                if (adsPreference != null) {
                    adsPreference.setTitle("");
                }

                if (adsPreference != null) {
                    adsPreference.setSummary("");
                }

                if (adsPreference != null) {
                    adsPreference.setBillingPeriod("");
                }
            }

            // In both branches visibility follows the flag, so the cleared texts are hidden along
            // with the row.
            if (adsPreference != null) {
                adsPreference.setVisible(adsEnabled);
            }
        }

        @Override
        public void showLoading() {
            // Stores isVisible() of both options before loading so restoreOptionsVisibility can pass the
            // values back to setVisible afterwards. A draw that arrives in the meantime sets its flag to
            // true. Restore receives setVisible(false) until loading ends.
            annualLoaded = annualPreference != null ? (annualPreference).isVisible() : false;
            monthlyLoaded = monthlyPreference != null ? (monthlyPreference).isVisible() : false;
            // Restore stays hidden until restoreOptionsVisibility makes it visible again.
            if (restorePreference != null) {
                (restorePreference).setVisible(false);
            }
            if (loadingListener != null) {
                (loadingListener).showLoading();
            }
        }

        @Override
        public void hideLoading() {
            // The restore is posted, not run directly, so it runs after any showMonthlyDetail or
            // showAnnualDetail already queued on the same handler. Those can set the loaded flags
            // first.
            handler.post(() -> restoreOptionsVisibility(this));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The message is shown once, then cleared. This step also ends a pending loading state
            // through the host.
            if (pendingMessage != null) {
                FragmentActivity activity = getActivity();
                String message = pendingMessage;
                if (activity != null) {
                    ContextExtensionsKt.showErrorDialog(activity, message);
                }
                pendingMessage = null;
                if (loadingListener != null) {
                    (loadingListener).hideLoading();
                }
            }
        }

        /**
         * Se captura el evento clic sobre las opciones de suscripción
         * @param preference
         */
        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            String key = preference.getKey();
            Context restoreContext = getActivity();
            // Keys are compared with Objects.equals against resource strings read from the
            // activity. With no activity the expected key is null, so a row with a non-null key
            // does not match.
            if (Objects.equals(key, restoreContext != null ? restoreContext.getString(R.string.subscription_restore) : null)) {
                Activity restoreActivity = getActivity();
                if (restoreActivity != null) {
                    ContextExtensionsKt.logEventFromResource(restoreActivity, R.string.fb_event_subscribe_restore);
                }

                presenter.restorePurchases();
            } else {
                Context monthlyContext = getActivity();
                if (Objects.equals(key, monthlyContext != null ? monthlyContext.getString(R.string.subscription_monthly_billed) : null)) {
                    Activity monthlyActivity = getActivity();
                    if (monthlyActivity != null) {
                        ContextExtensionsKt.logEventFromResource(monthlyActivity, R.string.fb_event_subscribe_month);
                    }

                    presenter.purchaseMonthly();
                } else {
                    Context annualContext = getActivity();
                    if (Objects.equals(key, annualContext != null ? annualContext.getString(R.string.subscription_annual_billed) : null)) {
                        Activity annualActivity = getActivity();
                        if (annualActivity != null) {
                            ContextExtensionsKt.logEventFromResource(annualActivity, R.string.fb_event_subscribe_year);
                        }

                        presenter.purchaseYearly();
                    } else if (Objects.equals(key, getString(R.string.subscription_free_with_ads))) {
                        Activity clickActivity = getActivity();
                        if (clickActivity != null) {
                            ContextExtensionsKt.logEventFromResource(clickActivity, R.string.fb_event_subscribe_click_ads);
                        }

                        Activity adsActivity = getActivity();
                        if (adsActivity != null) {
                            ContextExtensionsKt.logEventFromResource(adsActivity, R.string.fb_event_subscribe_ads);
                        }

                        presenter.onCancelSubscription();
                    }
                }
            }

            // The parent's result is returned for every row, whether a branch matched or not.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void drawMonthlySubscription(SubscriptionDetail subscriptionDetail) {
            // isAdded() only guards the post. The fragment can still be detached when the runnable
            // runs; showMonthlyDetail's catch absorbs that case.
            if (isAdded()) {
                handler.post(() -> showMonthlyDetail(SubscribePreferenceFragment.this, subscriptionDetail));
            }
        }

        /**
         * Se recibe el detalle de suscripción anual de acuerdo al proveedor de pago. se muestra la información en texto en las preferences
         * @param subscriptionDetail
         */
        @Override
        public void drawAnnualSubscription(SubscriptionDetail subscriptionDetail) {
            if (isAdded()) {
                handler.post(() -> showAnnualDetail(SubscribePreferenceFragment.this, subscriptionDetail));
            }
        }

        @Override
        public void onDestroy() {
            try {
                // Any exception from startBilling is discarded, including the one thrown when
                // presenter was never created, so super.onDestroy() still runs.
                presenter.startBilling();
            } catch (Exception e) {
            }

            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the cache after the view is destroyed.
            clearViewCache();
        }

        public void clearViewCache() {
            viewCache.clear();
        }

        private static final void showMonthlyDetail(SubscribePreferenceFragment fragment, SubscriptionDetail subscriptionDetail) {
            // Any exception is swallowed and leaves the remaining steps undone, for example
            // getString on a detached fragment throwing IllegalStateException. A null detail
            // passes false to setVisible and leaves monthlyLoaded unchanged.
            try {
                if (fragment.monthlyPreference != null) {
                    (fragment.monthlyPreference).setVisible(subscriptionDetail != null);
                }

                if (subscriptionDetail != null) {
                    Preference monthly = fragment.monthlyPreference;
                    if (monthly != null) {
                        String trialText = null;
                        // Trial text is set only for a positive trial period; otherwise setTitle
                        // receives null. For a trial period of 7, subscription_free_trial_tv is
                        // formatted with 7.
                        if (subscriptionDetail.getTrialPeriod() > 0) {
                            trialText = fragment.getString(R.string.subscription_free_trial_tv, Integer.valueOf(subscriptionDetail.getTrialPeriod()));
                        }

                        // setTitle(null) clears any trial title left from an earlier detail.
                        monthly.setTitle(trialText);
                    }

                    monthly = fragment.monthlyPreference;
                    if (monthly != null) {
                        // The summary carries the price formatted into subscription_month_price.
                        monthly.setSummary(fragment.getString(R.string.subscription_month_price, subscriptionDetail.getSubscriptionPrice()));
                    }

                    // A null price makes SubscribePreference hide the price line on this row.
                    if (fragment.monthlyPreference != null) {
                        (fragment.monthlyPreference).setAnnualPrice(null);
                    }

                    // The billing period text is the same resource string that serves as this
                    // row's key.
                    if (fragment.monthlyPreference != null) {
                        (fragment.monthlyPreference).setBillingPeriod(fragment.getString(R.string.subscription_monthly_billed));
                    }

                    // Lets restoreOptionsVisibility show the row after loading even if it was
                    // hidden when showLoading ran.
                    fragment.monthlyLoaded = true;
                }
            } catch (Exception e) {
            }

        }

        /**
         * Mirrors showMonthlyDetail: exceptions are swallowed in the same way, and a null detail
         * hides the row. The annual row uses its own price resource and can also show a per-month
         * price.
         */
        private static final void showAnnualDetail(SubscribePreferenceFragment fragment, SubscriptionDetail subscriptionDetail) {
            try {
                if (fragment.annualPreference != null) {
                    (fragment.annualPreference).setVisible(subscriptionDetail != null);
                }

                if (subscriptionDetail != null) {
                    Preference annual = fragment.annualPreference;
                    if (annual != null) {
                        String trialText = null;
                        if (subscriptionDetail.getTrialPeriod() > 0) {
                            trialText = fragment.getString(R.string.subscription_free_trial_tv, Integer.valueOf(subscriptionDetail.getTrialPeriod()));
                        }

                        annual.setTitle(trialText);
                    }

                    annual = fragment.annualPreference;
                    if (annual != null) {
                        annual.setSummary(fragment.getString(R.string.subscription_annual_prive_tv, subscriptionDetail.getSubscriptionPrice()));
                    }

                    if (fragment.annualPreference != null) {
                        // When FeatureFlags.instance.isEnabled() is true, the price is null and
                        // the row hides that line. Otherwise the value of getMonthPrice is
                        // formatted into subscription_month_price.
                        String monthPrice = !FeatureFlags.instance.isEnabled()
                                ? fragment.getString(R.string.subscription_month_price, subscriptionDetail.getMonthPrice())
                                : null;

                        (fragment.annualPreference).setAnnualPrice(monthPrice);
                    }

                    if (fragment.annualPreference != null) {
                        String annualBilled = fragment.getString(R.string.subscription_annual_billed);
                        (fragment.annualPreference).setBillingPeriod(annualBilled);
                    }

                    // Read by restoreOptionsVisibility to decide whether the annual row is shown
                    // once loading ends.
                    fragment.annualLoaded = true;
                }
            } catch (Exception e) {
            }

        }

        /**
         * Runs on the handler after loading ends. Restore is shown again, and each option is
         * visible only if it was visible when loading began or a draw has set its flag since. Then
         * the host hides its overlay. An exception skips whatever steps remain.
         */
        private static final void restoreOptionsVisibility(SubscribePreferenceFragment fragment) {
            try {
                if (fragment.restorePreference != null) {
                    (fragment.restorePreference).setVisible(true);
                }

                if (fragment.annualPreference != null) {
                    (fragment.annualPreference).setVisible(fragment.annualLoaded);
                }

                if (fragment.monthlyPreference != null) {
                    (fragment.monthlyPreference).setVisible(fragment.monthlyLoaded);
                }

                if (fragment.loadingListener != null) {
                    LoadingListener listener = fragment.loadingListener;
                    listener.hideLoading();
                }
            } catch (Exception e) {
            }

        }

        private static final void handleEvent(SubscribePreferenceFragment fragment, PremiumViewModel.PurchaseResult purchaseResult) {
            // Null results are ignored, including the null set after an error.
            if (purchaseResult != null) {
                fragment.handleViewEvent(purchaseResult);
            }

        }

        private static final void onAdsStateChanged(SubscribePreferenceFragment fragment, Boolean adsEnabled) {
            // Boolean.TRUE.equals maps both null and false to false, so a missing value hides and
            // clears the ads row.
            fragment.updateAdsOption(Boolean.TRUE.equals(adsEnabled));
        }

        /**
         * Muestra el error o cierra la activity según el resultado del restore
         * @param event
         */
        private final void handleViewEvent(PremiumViewModel.PurchaseResult event) {
            // Each case reads the activity again and skips the dialog or finish when it is null.
            switch (event) {
                case ERROR: {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String errorMessage = getString(R.string.common_error);
                        ContextExtensionsKt.showErrorDialog(activity, errorMessage);
                    }

                    // Both error cases set null after showing the dialog. The restored case
                    // does not; it finishes the activity instead.
                    viewModel.getResultLiveData().setValue(null);
                    break;
                }
                case NO_SUBSCRIPTIONS: {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String emptyMessage = getString(R.string.subscription_restore_empty);
                        ContextExtensionsKt.showErrorDialog(activity, emptyMessage);
                    }

                    viewModel.getResultLiveData().setValue(null);
                    break;
                }
                case SUBSCRIPTION_RESTORED: {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // A restored purchase closes the host activity.
                        activity.finish();
                    }
                    break;
                }
                default:
                    break;
            }

            // Every event, including the default case, ends with hideLoading, which posts the
            // visibility restore and hides the host's overlay.
            hideLoading();
        }
    }

    /**
     * Implemented by SubscribeTVActivity. The child fragment finds the listener with an instanceof
     * check on getActivity().
     */
    public interface LoadingListener {
        void showLoading();

        void hideLoading();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragment, Preference preference) {
        // Returning false leaves clicks on fragment preferences to the default handling.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragment, PreferenceScreen preferenceScreen) {
        // A nested screen opens a new child fragment from the same resource, rooted at the
        // screen's key.
        SubscribeTVFragment.SubscribePreferenceFragment fragment = this.newPreferenceFragment(R.xml.subscribe, preferenceScreen.getKey());
        this.startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        // A null root makes onCreatePreferences load the whole resource with
        // addPreferencesFromResource.
        preferenceFragment = this.newPreferenceFragment(R.xml.subscribe, null);
        this.startPreferenceFragment(preferenceFragment);
    }

    @Override
    public <T extends Preference> T findPreference(CharSequence key) {
        // Dereferences preferenceFragment without a check, so this must not be called before onPreferenceStartInitialScreen().
        PreferenceFragmentCompat fragment = preferenceFragment;
        return fragment.findPreference(key);
    }

    public void clearViewCache() {
        // viewCache is emptied here and in no other place in this class.
        this.viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
