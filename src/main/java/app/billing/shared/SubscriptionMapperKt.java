/*
 * Maps a Play Billing subscription offer to a SubscriptionDetail. It takes the first free phase as
 * the trial and the first paid phase as the price, and formats prices as currency in the system
 * locale. It also turns the trial's billing period, an ISO 8601 style string, into a day count. An
 * offer without a paid phase maps to null.
 */
package app.billing.shared;

import android.content.res.Resources;

import com.android.billingclient.api.ProductDetails;

import java.text.NumberFormat;
import java.util.Currency;

import net.syvonix.sharedbilling.model.SubscriptionDetail;

import kotlin.text.StringsKt;

public final class SubscriptionMapperKt {

    private static String formatMonthlyPrice(ProductDetails.PricingPhase pricingPhase) {
        double priceMicros = pricingPhase.getPriceAmountMicros();
        Double.isNaN(priceMicros);
        // Micros are millionths of the currency unit; dividing by 12 and then by a million turns
        // 11990000 micros into about 0.999, which a two-decimal currency prints as 1.00.
        double monthPrice = priceMicros / 12.0 / 1000000.0;
        NumberFormat format = NumberFormat.getCurrencyInstance(
                Resources.getSystem().getConfiguration().locale
        );
        format.setCurrency(Currency.getInstance(pricingPhase.getPriceCurrencyCode()));
        String formatted = format.format(monthPrice);
        return formatted;
    }

    private static String formatPrice(ProductDetails.PricingPhase pricingPhase) {
        double priceMicros = pricingPhase.getPriceAmountMicros();
        Double.isNaN(priceMicros);
        // Example: 4990000 micros gives 4.99, formatted with the phase's currency code.
        double price = priceMicros / 1000000.0;
        NumberFormat format = NumberFormat.getCurrencyInstance(Resources.getSystem().getConfiguration().locale);
        format.setCurrency(Currency.getInstance(pricingPhase.getPriceCurrencyCode()));
        String formatted = format.format(price);
        return formatted;
    }

    private static int parseBillingPeriodDays(ProductDetails.PricingPhase pricingPhase) {
        String billingPeriod = pricingPhase.getBillingPeriod();
        return parsePeriodDays(billingPeriod);
    }

    // Sums the parts of a period like "P1Y2M1W3D" as days
    private static int parsePeriodDays(String period) {
        // A blank period gives 0 days; otherwise the first character is skipped as the period
        // designator.
        if (StringsKt.isBlank(period)) {
            return 0;
        }
        int startIndex = 1;
        String remaining = period.substring(1);
        int letterIndex = -1;
        int length = remaining.length();
        for (int i = 0; i < length; i++) {
            if (Character.isLetter(remaining.charAt(i))) {
                letterIndex = i;
                break;
            }
        }

        int days = 0;
        while (letterIndex > -1) {
            // Example: for "P1W3D" the first pass reads "1" before W, adds 7 and moves startIndex
            // to 3; the second pass reads "3" before D and adds 3; then no letter is left, giving
            // 10.
            int unitIndex = startIndex + letterIndex;
            char unit = period.charAt(unitIndex);
            String amountText = period.substring(startIndex, unitIndex);
            Integer amount = StringsKt.toIntOrNull(amountText);
            // An amount toIntOrNull cannot read counts as 0, and an unknown unit letter adds 0
            // days.
            days += (amount != null ? amount : 0) * unitToDays(unit);
            startIndex += letterIndex + 1;
            remaining = period.substring(startIndex);
            letterIndex = -1;
            length = remaining.length();
            for (int i = 0; i < length; i++) {
                if (Character.isLetter(remaining.charAt(i))) {
                    letterIndex = i;
                    break;
                }
            }
        }

        return days;
    }

    private static int unitToDays(char unit) {
        byte days;
        // D, W and M count as 1, 7 and 30 days; a letter other than D, W, M or Y counts as 0.
        if (unit == 'D') {
            days = 1;
        } else if (unit == 'W') {
            days = 7;
        } else if (unit == 'M') {
            days = 30;
        } else {
            days = unit == 'Y' ? (byte) 365 : 0;
        }

        return days;
    }

    public static final SubscriptionDetail toSubscriptionDetail(ProductDetails.SubscriptionOfferDetails offer, String productId) {
        ProductDetails.PricingPhase trialPhase = null;
        // The first phase with a zero price is taken as the trial, and its billing period gives
        // the trial length in days.
        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
            if (phase.getPriceAmountMicros() == 0L) {
                trialPhase = phase;
                break;
            }
        }

        ProductDetails.PricingPhase paidPhase = null;
        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
            // The first phase with a positive price supplies both the full price string and the
            // monthly price string.
            if (phase.getPriceAmountMicros() > 0L) {
                paidPhase = phase;
                break;
            }
        }

        // No paid phase gives null, which BillingManager filters out; without a trial the trial
        // length is 0.
        return paidPhase == null ? null : new SubscriptionDetail(productId, formatPrice(paidPhase), formatMonthlyPrice(paidPhase), trialPhase != null ? parseBillingPeriodDays(trialPhase) : 0, offer.getBasePlanId(), offer.getOfferToken());
    }
}
