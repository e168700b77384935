/*
 * Connection-failure handler for launchPurchaseFlow that ends the purchase flow by calling the
 * listener's onFailed.
 */
package app.billing.shared;

import billing.PurchaseFlowListener;

public final class DismissAction implements BillingManager.Action {

    final PurchaseFlowListener listener;

    DismissAction(PurchaseFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailed();
    }
}
