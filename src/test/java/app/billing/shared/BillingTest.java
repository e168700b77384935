/*
 * These Robolectric checks cover the billing layer without a store connection. One check drives
 * BillingFactory's client through a query, a fetch and a purchase. It expects each listener to
 * answer with its failure callback, in call order, before disconnect. The other checks build
 * Purchase, PurchaseHistoryRecord and ProductDetails objects from JSON. They confirm that the
 * signature verifier rejects them and that the mappers produce the expected PurchaseDetail and
 * SubscriptionDetail values.
 */
package app.billing.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import billing.ActivityNavigator;
import billing.ProductsListener;
import billing.PurchaseFlowListener;
import billing.PurchaseListener;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.syvonix.loolookids.BillingFactory;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import net.syvonix.sharedbilling.model.SubscriptionDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutTheStoreEveryRequestAnswersItsListener() {
        ActivityNavigator billing = BillingFactory.instance.createBillingClient(context);
        List<String> answers = new ArrayList<>();
        billing.queryPurchases(new PurchaseListener() {
            public void onPurchasesLoaded(List<PurchaseDetail> purchases) { answers.add("purchases"); }
            public void onFailed() { answers.add("no purchases"); }
        }, false);
        billing.fetchSubscriptionDetails(Collections.singletonList("yearly"), new ProductsListener() {
            public void onProductsLoaded(List<SubscriptionDetail> subscriptions) { answers.add("products"); }
            public void onFailed() { answers.add("no products"); }
        });
        billing.launchPurchaseFlow(new SubscriptionDetail("yearly", "", "", 0, null, null), new PurchaseFlowListener() {
            public void onPurchased(List<PurchaseDetail> purchases) { answers.add("bought"); }
            public void onFailed() { answers.add("not bought"); }
            public void onCancelled() { answers.add("cancelled"); }
            public void onAlreadyOwned() { answers.add("owned"); }
        });
        billing.disconnect();
        // Each listener must answer before the assertion and in call order. The purchase flow
        // reports onFailed, not onCancelled or onAlreadyOwned.
        assertEquals(Arrays.asList("no purchases", "no products", "not bought"), answers);
    }

    @Test
    public void signedPurchasesFailWithoutTheStoreKey() throws Exception {
        // As the check's name says, no store key is available here, so both the purchase and the
        // history record must be judged invalid.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"purchaseTime\":5,\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmVk");
        assertFalse(SignatureVerifier.INSTANCE.isPurchaseValid(purchase, context));
        assertFalse(SignatureVerifier.INSTANCE.isHistoryRecordValid(new PurchaseHistoryRecord("{\"purchaseTime\":5}", "c2lnbmVk"), context));
    }

    @Test
    public void purchasesMapToTheirStoredStatus() throws Exception {
        // purchaseState 0 keeps status 0, and purchaseTime carries through as purchaseDate.
        assertEquals(new PurchaseDetail("GPA.1", 5, 0), PurchaseMapperKt.toPurchaseDetail(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseTime\":5,\"purchaseState\":0}", "")));
        // purchaseState 4 maps to status 1, the pending-or-other case.
        assertEquals(new PurchaseDetail("GPA.2", 6, 1), PurchaseMapperKt.toPurchaseDetail(new Purchase("{\"orderId\":\"GPA.2\",\"purchaseTime\":6,\"purchaseState\":4}", "")));
        // A history record without an orderId maps to an empty orderId and status 2.
        assertEquals(new PurchaseDetail("", 7, 2), PurchaseMapperKt.toHistoryPurchaseDetail(new PurchaseHistoryRecord("{\"purchaseTime\":7}", "")));
    }

    @Test
    public void offersMapWithTrialDaysAndMonthlyPrice() throws Exception {
        // The first phase is free for P1W3D, which is 7 + 3 = 10 trial days. The second phase
        // costs 60,000,000 micros, which is $60.00 a year.
        ProductDetails product = product("[{\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1W3D\"},"
                + "{\"priceAmountMicros\":60000000,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1Y\"}]");
        // The monthly price is 60 / 12 = $5.00. planId and offerToken come from the offer's
        // basePlanId and offerIdToken.
        assertEquals(new SubscriptionDetail("yearly", "$60.00", "$5.00", 10, "year", "token"),
                SubscriptionMapperKt.toSubscriptionDetail(product.getSubscriptionOfferDetails().get(0), "yearly"));
        ProductDetails freeOnly = product("[{\"priceAmountMicros\":0,\"priceCurrencyCode\":\"USD\",\"billingPeriod\":\"P1M\"}]");
        // An offer whose only phase is free has no paid price, so the mapper returns null.
        assertNull(SubscriptionMapperKt.toSubscriptionDetail(freeOnly.getSubscriptionOfferDetails().get(0), "yearly"));
    }

    /** The store's product JSON, read by the billing library's own parser. */
    private static ProductDetails product(String phases) throws Exception {
        // The JSON constructor of ProductDetails is not public, so reflection opens it.
        Constructor<ProductDetails> parser = ProductDetails.class.getDeclaredConstructor(String.class);
        parser.setAccessible(true);
        // Wraps the phases in one yearly subscription offer with base plan "year" and token
        // "token".
        return parser.newInstance("{\"productId\":\"yearly\",\"type\":\"subs\",\"title\":\"\",\"name\":\"\",\"description\":\"\","
                + "\"subscriptionOfferDetails\":[{\"basePlanId\":\"year\",\"offerIdToken\":\"token\",\"offerTags\":[],\"pricingPhases\":" + phases + "}]}");
    }
}
