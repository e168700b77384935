/*
 * Answer to a stored-purchases query: the purchases, or a bare failure.
 */
package billing;

import java.util.List;

import net.syvonix.sharedbilling.model.PurchaseDetail;

public interface PurchaseListener {
    void onPurchasesLoaded(List<PurchaseDetail> purchases);

    void onFailed();
}
