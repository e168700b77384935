/*
 * Connection-failure handler for fetchSubscriptionDetails that reports onFailed to the products
 * listener.
 */
package app.billing.shared;

import billing.ProductsListener;

public final class ProductsFailedAction implements BillingManager.Action {

    final ProductsListener listener;

    ProductsFailedAction(ProductsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailed();
    }
}
