/*
 * Wraps the Play Billing client for subscriptions: it loads product details, runs the purchase
 * flow, queries active and past purchases and shows in-app messages. Each public entry goes
 * through runWhenConnected, which runs its work at once when the ready flag is set and otherwise
 * connects first. If no connection can be made, an Action tells the caller's listener onFailed.
 * Product details from fetchSubscriptionDetails are cached so that launchPurchaseFlow can find a
 * product by id, so the fetch must come first. Purchase results arrive in onPurchasesUpdated,
 * which checks each purchase's signature, acknowledges it, notifies every registered flow listener
 * and then clears the list.
 */
package app.billing.shared;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import kotlin.collections.CollectionsKt;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.syvonix.sharedbilling.model.PurchaseDetail;
import net.syvonix.sharedbilling.model.SubscriptionDetail;

import billing.ActivityNavigator;
import billing.ProductsListener;
import billing.PurchaseFlowListener;
import billing.PurchaseListener;

public final class BillingManager implements ActivityNavigator, PurchasesUpdatedListener {

    private final BillingClient billingClient;
    /**
     * Cache of the last successful product query; it is empty until fetchSubscriptionDetails
     * succeeds, and each success replaces it rather than merging into it.
     */
    private List<ProductDetails> productDetails;
    /**
     * Listeners of purchase flows in progress; launchPurchaseFlow adds one, and onPurchasesUpdated
     * reports to all of them once and then empties the list.
     */
    private final List<PurchaseFlowListener> listeners;
    private final Context context;

    /**
     * True after a successful setup; cleared on setup failure, on service disconnect or by
     * disconnect(), so the next call reconnects.
     */
    private boolean ready;

    public BillingManager(Context activity) {
        this.context = activity;

        // The builder requires enablePendingPurchases before build, and purchase updates for this
        // client come back through this object's onPurchasesUpdated.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        productDetails = CollectionsKt.emptyList();
        listeners = new ArrayList<>();
    }

    @Override
    public void fetchSubscriptionDetails(List<String> subscriptionsIds, ProductsListener listener) {
        // Connects first if needed; a failed connection reports ProductsListener.onFailed through
        // ProductsFailedAction.
        runWhenConnected(() -> {
            queryProductDetails(subscriptionsIds, listener);
            return Unit.INSTANCE;
        }, new ProductsFailedAction(listener));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result can lead to onPurchased; OK with a null list, or with every purchase
        // failing the signature check, ends in onFailed. Example: two purchases, one with a bad
        // signature, give onPurchased with one detail.
        if (isResultOk(billingResult)) {
            List<PurchaseDetail> purchaseDetails;
            if (purchases != null) {
                List<Purchase> validated = new ArrayList<>();
                for (Purchase it : purchases) {
                    if (SignatureVerifier.INSTANCE.isPurchaseValid(it, context)) {
                        validated.add(it);
                    }
                }
                // Acknowledgement is sent only for purchases that passed verification, and the
                // code does not wait for its result.
                acknowledgePurchases(validated);
                purchaseDetails = new ArrayList<>(10);
                for (Purchase it : validated) {
                    purchaseDetails.add(PurchaseMapperKt.toPurchaseDetail(it));
                }
            } else {
                purchaseDetails = CollectionsKt.emptyList();
            }

            if (purchaseDetails.isEmpty()) {
                for (PurchaseFlowListener listener : listeners) {
                    listener.onFailed();
                }
            } else {
                for (PurchaseFlowListener listener : listeners) {
                    listener.onPurchased(purchaseDetails);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) { // User Cancelled
            for (PurchaseFlowListener listener : listeners) {
                listener.onCancelled();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            for (PurchaseFlowListener listener : listeners) {
                listener.onAlreadyOwned();
            }
        } else {
            for (PurchaseFlowListener listener : listeners) {
                listener.onFailed();
            }
        }
        // Each flow listener hears one outcome; clearing here keeps a later update from reaching
        // listeners of a finished flow.
        listeners.clear();
    }

    @Override
    public void queryPurchases(PurchaseListener listener, boolean isResubscribing) {
        // A failure to connect reports onFailed through PurchaseFailedAction.
        runWhenConnected(() -> {
            queryActivePurchases(listener);
            return Unit.INSTANCE;
        }, new PurchaseFailedAction(listener));
    }

    @Override
    public void showInAppMessage(PurchaseListener listener) {
        // RetryFailedAction reports onFailed when no connection can be made.
        runWhenConnected(() -> {
            launchInAppMessage(listener);
            return Unit.INSTANCE;
        }, new RetryFailedAction(listener));
    }

    @Override
    public void launchPurchaseFlow(SubscriptionDetail subscription, PurchaseFlowListener listener) {
        // The product must be in the cache filled by fetchSubscriptionDetails, matched by product
        // id against the subscription id.
        ProductDetails productDetail = null;
        for (ProductDetails product : productDetails) {
            if (product.getProductId().equals(subscription.getSubscriptionId())) {
                productDetail = product;
                break;
            }
        }

        // A missing product fails at once, without connecting or registering the listener.
        if (productDetail == null) {
            listener.onFailed();
            return;
        }

        ProductDetails finalProductDetail = productDetail;
        // If the connection cannot be made, DismissAction reports onFailed to this listener.
        runWhenConnected(() -> {
            // Registered before the flow starts so that onPurchasesUpdated can reach it.
            listeners.add(listener);

            String offerToken = subscription.getOfferToken();
            // One product per flow; a null offer token is sent as an empty string.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParams = CollectionsKt.listOf(
                    BillingFlowParams.ProductDetailsParams
                            .newBuilder()
                            .setProductDetails(finalProductDetail)
                            .setOfferToken(offerToken == null ? "" : offerToken)
                            .build()
            );
            BillingFlowParams purchaseRequest = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build();

            // Launching needs an Activity; with any other Context the listener is told onFailed.
            if (context instanceof Activity) {
                billingClient.launchBillingFlow((Activity) context, purchaseRequest);
            } else {
                listener.onFailed();
            }

            return Unit.INSTANCE;
        }, new DismissAction(listener));
    }

    @Override
    public void disconnect() {
        // Any exception from endConnection is printed and ignored; ready is cleared either way, so
        // later calls reconnect.
        try {
            billingClient.endConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = false;
    }

    private void queryProductDetails(List<String> subscriptionsIds, ProductsListener listener) {
        // Without subscription support the listener gets onFailed and no query is made.
        if (isSubscriptionsSupported()) {
            QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();

            List<QueryProductDetailsParams.Product> productList = new ArrayList<>(10);
            // Each id is queried as a subscription product of type "subs".
            for (String id : subscriptionsIds) {
                productList.add(
                        QueryProductDetailsParams.Product
                                .newBuilder()
                                .setProductId(id)
                                .setProductType("subs")
                                .build());
            }

            QueryProductDetailsParams queryProductDetailsParams = builder
                    .setProductList(productList)
                    .build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            (BillingResult billingResult,
                                  List<ProductDetails> productDetailsList) -> {
                                if (isResultOk(billingResult)) {
                                    // Cached before mapping so that launchPurchaseFlow can look up
                                    // these products.
                                    productDetails = productDetailsList;

                                    List<SubscriptionDetail> subscriptions = new ArrayList<>();
                                    // Adds one SubscriptionDetail per offer of each product, so a
                                    // product with a base plan and a trial offer yields two
                                    // entries; a product with no offer details adds none.
                                    for (ProductDetails it : productDetails) {
                                        Iterable<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails =
                                                it.getSubscriptionOfferDetails();
                                        if (subscriptionOfferDetails != null) {
                                            for (ProductDetails.SubscriptionOfferDetails offer
                                                 : subscriptionOfferDetails) {
                                                String productId = it.getProductId();
                                                subscriptions.add(
                                                        SubscriptionMapperKt.toSubscriptionDetail(offer, productId));
                                            }
                                        }
                                    }
                                    // toSubscriptionDetail returns null for an offer with no paid
                                    // phase; those nulls are dropped here.
                                    listener.onProductsLoaded(CollectionsKt.filterNotNull(subscriptions));
                                } else {
                                    listener.onFailed();
                                }
                            }
            );
        } else {
            listener.onFailed();
        }
    }

    private void queryActivePurchases(PurchaseListener listener) {

        // The same subscription-support check as in the product query.
        if (!isSubscriptionsSupported()) {
            listener.onFailed();
            return;
        }

        Log.e("Billing", !billingClient.isReady() ? "queryPurchases: BillingClient is not ready" :
                "queryPurchases: BillingClient ready");

        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder().setProductType("subs");

        // Active subscriptions are read first, and the history query runs inside this callback, so
        // the listener is called once with both.
        billingClient.queryPurchasesAsync(builder.build(), (BillingResult result,
                                      List<Purchase> subscriptions) -> {
            Log.e("Billing", "queryPurchases: " + result.getDebugMessage());

            // A failed active query ends here, and the history is not queried.
            if (!isResultOk(result)) {
                listener.onFailed();
                return;
            }

            // Gathers active purchases first, then history records, in that order.
            List<PurchaseDetail> purchases = new ArrayList<>();

            List<Purchase> validated = new ArrayList<>();
            for (Purchase it : subscriptions) {
                if (SignatureVerifier.INSTANCE.isPurchaseValid(it, context)) {
                    validated.add(it);
                }
            }

            acknowledgePurchases(validated);

            List<PurchaseDetail> purchaseDetails = new ArrayList<>(validated.size());
            for (Purchase it : validated) {
                purchaseDetails.add(PurchaseMapperKt.toPurchaseDetail(it));
            }
            purchases.addAll(purchaseDetails);

            QueryPurchaseHistoryParams.Builder builderHistory = QueryPurchaseHistoryParams.newBuilder().setProductType("subs");

            billingClient.queryPurchaseHistoryAsync(builderHistory.build(), (BillingResult responseCode,
                                                   List<PurchaseHistoryRecord> purchasesList) -> {
                // If the history query fails or returns null, the listener still gets the active
                // purchases alone.
                if (isResultOk(responseCode) && purchasesList != null) {
                    List<PurchaseHistoryRecord> validatedList = new ArrayList<>();
                    for (PurchaseHistoryRecord it : purchasesList) {
                        // History records pass the same signature check as purchases, and are
                        // mapped with an empty order id.
                        if (SignatureVerifier.INSTANCE.isHistoryRecordValid(it, context)) {
                            validatedList.add(it);
                        }
                    }

                    List<PurchaseDetail> purchaseHistoryRecord = new ArrayList<>(validatedList.size());
                    for (PurchaseHistoryRecord it : validatedList) {
                        purchaseHistoryRecord.add(PurchaseMapperKt.toHistoryPurchaseDetail(it));
                    }
                    purchases.addAll(purchaseHistoryRecord);
                }
                listener.onPurchasesLoaded(purchases);
            });
        });
    }

    /**
     * Only entries that are purchased and not yet acknowledged are acknowledged; pending ones are
     * skipped, and each result is only logged.
     */
    private void acknowledgePurchases(List<? extends Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder builder =
                            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());

                    billingClient.acknowledgePurchase(builder.build(), result ->
                            Log.e("Billing", "acknowledge " + result.getDebugMessage()));
                }
            }
        }
    }

    /**
     * Any non-OK result, including a null one, counts as unsupported.
     */
    private boolean isSubscriptionsSupported() {
        BillingResult result =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return isResultOk(result);
    }

    private void launchInAppMessage(PurchaseListener listener) {
        // Needs a FragmentActivity context; for any other context nothing is shown and the
        // listener is not called.
        if (context instanceof FragmentActivity) {
            InAppMessageParams params = InAppMessageParams
                    .newBuilder()
                    .addInAppMessageCategoryToShow(2)
                    .build();

            billingClient.showInAppMessages((Activity) context, params, inAppMessageResult -> {
                // Only this result code reloads purchases, through queryPurchases, which
                // reconnects if needed.
                if (inAppMessageResult.getResponseCode() == 1) {
                    queryPurchases(listener, false);
                }
            });
        }
    }

    // Retries the connection once before reporting the failure
    private void connect(Function0<Unit> action, Action onFailure, boolean retryIfDisconnected) {
        // The first call from runWhenConnected passes true and the retry passes false, so at most
        // two attempts are made. A failed setup and a disconnect both trigger the retry, and
        // whichever attempt succeeds runs the action from its setup callback.
        try {
            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (isResultOk(result)) {
                        // Set before the action runs, so calls made from inside the action run
                        // directly.
                        ready = true;

                        action.invoke();
                    } else {
                        ready = false;
                        if (retryIfDisconnected) {
                            connect(action, onFailure, false);
                        } else {
                            onFailure.run();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect after a successful setup also lands here, so it can restart the
                    // connection and run the action a second time.
                    ready = false;
                    if (retryIfDisconnected) {
                        connect(action, onFailure, false);
                    } else {
                        onFailure.run();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runWhenConnected(Function0<Unit> action, Action onFailure) {
        // When ready, the action runs synchronously on the caller's thread; otherwise it runs
        // later from the setup callback.
        if (ready) {
            action.invoke();
        } else {
            connect(action, onFailure, true);
        }
    }

    private boolean isResultOk(BillingResult result) {
        return result != null &&
                result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Failure callback for a connection that cannot be made; each implementation calls its
     * listener's onFailed.
     */
    public interface Action {
        void run();
    }

}
