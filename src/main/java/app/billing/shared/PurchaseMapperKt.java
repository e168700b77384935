/*
 * Converts Play Billing purchases and history records into PurchaseDetail values, keeping the
 * purchase time and encoding the state as a number. The number is 0 for a purchased purchase, 1
 * for any other state, and 2 for a history record, which also gets an empty order id.
 */
package app.billing.shared;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import net.syvonix.sharedbilling.model.PurchaseDetail;

public final class PurchaseMapperKt {

    public static final PurchaseDetail toPurchaseDetail(Purchase purchase) {
        return new PurchaseDetail(
                purchase.getOrderId(),
                purchase.getPurchaseTime(),
                purchase.getPurchaseState()
                        == Purchase.PurchaseState.PURCHASED ? 0 : 1);
    }

    public static final PurchaseDetail toHistoryPurchaseDetail(PurchaseHistoryRecord record) {
        return new PurchaseDetail("", record.getPurchaseTime(), 2);
    }
}
