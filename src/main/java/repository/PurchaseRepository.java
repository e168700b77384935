package repository;

import java.util.ArrayList;
import java.util.List;

import app.settings.PreferencesManager;
import net.syvonix.loolookids.model.SubscriptionStatus;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import net.syvonix.sharedbilling.model.PurchasesList;

/**
 * Single shared holder for purchase reads and writes. All three methods lock on INSTANCE, so a
 * save cannot interleave with a read made through this class.
 */
public final class PurchaseRepository {

    // --- Singleton --------------------------------------------------------------------------------------------------

    public static final PurchaseRepository INSTANCE = new PurchaseRepository();
    public static final PurchaseRepository instance = INSTANCE;

    private PurchaseRepository() {}

    // --- Public API -------------------------------------------------------------------------------------------------

    /**
     * Returns the latest purchase date among the purchases whose status is not 1, or null if there is none.
     */
    public synchronized Long getLatestPurchaseDate() {
        // Null until a qualifying purchase is found. It stays null when the list is empty or every
        // purchase has status 1.
        Long latest = null;

        for (PurchaseDetail purchase : PreferencesManager.factory.getInstance().getPurchases().getPurchases()) {
            // Skip purchases with status 1
            if (purchase.getStatus() == 1) {
                continue;
            }

            long currentDate = purchase.getPurchaseDate();
            // With no latest yet the bar is 0, so a date of 0 or below is never picked. For
            // example, dates [0, -5] give null.
            long threshold = (latest != null) ? latest : 0L;

            if (currentDate > threshold) {
                latest = purchase.getPurchaseDate();
            }
        }

        return latest;
    }

    /**
     * Returns the current subscription status and the associated purchase detail.
     * The status starts at 3; a purchase with status 2 only replaces that initial value,
     * a purchase with status 0 always sets it to 0. The last purchase with status 1 is returned as the detail.
     */
    public synchronized SubscriptionStatus getSubscriptionStatus() {
        PurchaseDetail bestPurchase = null;

        int resultStatus = 3;

        // Later purchases win for status 0 and for the detail. Statuses [2, 0, 2] give 0, and [2,
        // 1] give 2 with that status-1 purchase as the detail.
        List<PurchaseDetail> purchases = PreferencesManager.factory.getInstance().getPurchases().getPurchases();

        for (PurchaseDetail purchase : purchases) {

            // Status 2 is taken only while the result is still 3, so a 2 never overrides an
            // earlier 0.
            if (purchase.getStatus() == 2 && resultStatus == 3) {
                resultStatus = 2;
            }

            else if (purchase.getStatus() == 0) {
                resultStatus = 0;
            }

            else if (purchase.getStatus() == 1) {
                bestPurchase = purchase;
            }
        }

        return new SubscriptionStatus(resultStatus, bestPurchase);
    }

    /**
     * Persists the list of purchases to preferences.
     */
    public synchronized void savePurchases(List<PurchaseDetail> purchases) {
        // The list is copied into a new ArrayList, so later changes to the caller's list do not
        // reach the stored one. A null argument throws from the ArrayList constructor.
        PreferencesManager.factory.getInstance().setPurchases(new PurchasesList(new ArrayList(purchases)));
    }
}
