/*
 * Answer to a subscription-details request: the loaded details, or a bare failure.
 */
package billing;

import java.util.List;

import net.syvonix.sharedbilling.model.SubscriptionDetail;

public interface ProductsListener {
    void onProductsLoaded(List<SubscriptionDetail> subscriptions);

    void onFailed();
}
