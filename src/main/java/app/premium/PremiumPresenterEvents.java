/*
 * Purchase actions the premium screen can request from its presenter.
 */
package app.premium;

public interface PremiumPresenterEvents {
    void purchaseMonthly();

    void onCancelSubscription();

    void restorePurchases();

    void purchaseYearly();

    void startBilling();
}
