/*
 * Outcome of one purchase flow: purchased with its purchases, failed, cancelled or already owned.
 */
package billing;

import java.util.List;

import net.syvonix.sharedbilling.model.PurchaseDetail;

public interface PurchaseFlowListener {
    void onPurchased(List<PurchaseDetail> purchases);

    void onFailed();

    void onCancelled();

    void onAlreadyOwned();
}
