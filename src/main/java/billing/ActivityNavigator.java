package billing;

import java.util.List;

import net.syvonix.sharedbilling.model.SubscriptionDetail;

/**
 * The billing client: products, the purchase flow, stored purchases and the store's in-app
 * messages. Each request answers through its listener.
 */
public interface ActivityNavigator {

    void fetchSubscriptionDetails(List<String> subscriptionsIds, ProductsListener listener);

    void launchPurchaseFlow(SubscriptionDetail subscription, PurchaseFlowListener listener);

    void queryPurchases(PurchaseListener listener, boolean isResubscribing);

    void showInAppMessage(PurchaseListener listener);

    void disconnect();

    /**
     * Java form of queryPurchases' default argument: bit 2 of mask leaves isResubscribing false.
     */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void queryPurchases$default(ActivityNavigator navigator, PurchaseListener listener, boolean isResubscribing, int mask, Object marker) {
            navigator.queryPurchases(listener, (mask & 2) == 0 && isResubscribing);
        }
    }
}
