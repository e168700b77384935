/*
 * Checks what the premium purchase presenter publishes to its view model when the store has
 * nothing to sell. The presenter is built with a store double whose product and purchase queries
 * answer at once with empty lists, and a view double that does nothing, so every result arrives
 * through the view model's live data. The test reads that data after construction, then after a
 * restore, then after a monthly purchase, and each step overwrites the result left by the one
 * before.
 */
package app.premium;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import billing.ActivityNavigator;
import billing.ProductsListener;
import billing.PurchaseFlowListener;
import billing.PurchaseListener;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.sharedbilling.model.SubscriptionDetail;
import tracking.MobileEventTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchasePresenterTest {

    /** This test's own billing: the store answers, with no products and an empty purchase list. */
    private static final class EmptyStore implements ActivityNavigator {
        /**
         * Answers on the caller's thread before returning, so the presenter already has its empty
         * product list when its constructor finishes; that is why the first assertion can follow
         * construction directly.
         */
        public void fetchSubscriptionDetails(List<String> ids, ProductsListener listener) { listener.onProductsLoaded(Collections.emptyList()); }
        public void launchPurchaseFlow(SubscriptionDetail subscription, PurchaseFlowListener listener) { }
        /**
         * An empty purchase list here is what restorePurchases is expected to turn into
         * NO_SUBSCRIPTIONS.
         */
        public void queryPurchases(PurchaseListener listener, boolean isResubscribing) { listener.onPurchasesLoaded(Collections.emptyList()); }
        public void showInAppMessage(PurchaseListener listener) { }
        public void disconnect() { }
    }

    /**
     * Every drawing and loading call is ignored, so only the view model's live data shows what the
     * presenter decided.
     */
    private static final class NoView implements PremiumView {
        public void drawAnnualSubscription(SubscriptionDetail detail) { }
        public void drawMonthlySubscription(SubscriptionDetail detail) { }
        public void hideLoading() { }
        public void showLoading() { }
    }

    @Test
    public void anEmptyStoreGivesTheErrorThenNothingToRestore() {
        // A real activity gives the repository and the event tracker a context.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PremiumViewModel viewModel = new PremiumViewModel();
        PremiumPurchasePresenter presenter = new PremiumPurchasePresenter(new NoView(),
                ServiceFactory.instance.createRepository(activity), new EmptyStore(), viewModel, new MobileEventTracker(activity));
        // Neither plan came back: the error, and no trial.
        assertEquals(PremiumViewModel.PurchaseResult.ERROR, viewModel.getResultLiveData().getValue());
        // assertFalse takes a primitive boolean, so the live data value is unboxed here; a trial
        // flag that was never set would fail with a NullPointerException rather than an assertion.
        assertFalse(viewModel.getTrialAvailableLiveData().getValue());
        presenter.restorePurchases();
        assertEquals(PremiumViewModel.PurchaseResult.NO_SUBSCRIPTIONS, viewModel.getResultLiveData().getValue());
        // Buying a plan that never loaded is an error, and billing is not asked.
        presenter.purchaseMonthly();
        assertEquals(PremiumViewModel.PurchaseResult.ERROR, viewModel.getResultLiveData().getValue());
    }
}
