/*
 * Rendering callbacks the purchase presenter uses to draw both offers, which may be null, and to
 * toggle loading.
 */
package app.premium;

import net.syvonix.sharedbilling.model.SubscriptionDetail;

public interface PremiumView {
    void drawAnnualSubscription(SubscriptionDetail subscriptionDetail);

    void drawMonthlySubscription(SubscriptionDetail subscriptionDetail);

    void hideLoading();

    void showLoading();
}
