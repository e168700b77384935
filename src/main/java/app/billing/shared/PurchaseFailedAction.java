/*
 * Holds the listener passed to queryPurchases so that connect can call it when both connection
 * attempts fail.
 */
package app.billing.shared;

import billing.PurchaseListener;

/**
 * Connection-failure handler for queryPurchases, reported as onFailed.
 */
public final class PurchaseFailedAction implements BillingManager.Action {

    final PurchaseListener listener;

    PurchaseFailedAction(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailed();
    }
}
