/*
 * Connection-failure handler for showInAppMessage that calls the listener's onFailed.
 */
package app.billing.shared;

import billing.PurchaseListener;

public final class RetryFailedAction implements BillingManager.Action {

    final PurchaseListener listener;

    RetryFailedAction(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailed();
    }
}
