/*
 * Drives the purchase screen. On construction it asks the billing object for subscription details,
 * then pushes trial availability, the matched yearly and monthly offers and the loading state to
 * the view and view model. The purchase buttons look up the cached detail and launch a purchase
 * flow whose listener feeds results back, while restore queries existing purchases. Both paths end
 * in applyPurchases, which saves the purchases and updates the ads flags and the result LiveData.
 * Product matching depends on FeatureFlags: either one product with yearly and monthly plan IDs,
 * or two separate subscription IDs.
 */
package app.premium;

import androidx.lifecycle.MutableLiveData;

import app.util.FeatureFlags;

import billing.ActivityNavigator;
import billing.ProductsListener;
import billing.PurchaseFlowListener;
import billing.PurchaseListener;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import tracking.EventTracker;

import net.syvonix.loolookids.model.SubscriptionsIDModel;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import net.syvonix.sharedbilling.model.SubscriptionDetail;

import repository.PurchaseRepository;
import repository.VideoRepository;

/**
 * Handlers of the events triggered by the user pressing the buttons.
 */
public final class PremiumPurchasePresenter implements PremiumPresenterEvents {
    private final ActivityNavigator billing;
    private final EventTracker navigator;
    private final VideoRepository repository;
    private final PremiumView view;
    private final PremiumViewModel viewModel;
    /**
     * Read once from the repository in the constructor; its IDs drive both the details request and
     * the find methods.
     */
    private SubscriptionsIDModel subscriptionIds;
    /**
     * Starts empty and is replaced when the details load, so a purchase call before that finds
     * nothing and reports ERROR.
     */
    private List<SubscriptionDetail> subscriptions;
    /**
     * Shared by both purchase flows; an already-owned result falls back to restorePurchases.
     */
    private final PurchaseFlowListener purchaseListener;

    public PremiumPurchasePresenter(PremiumView view, VideoRepository repository, ActivityNavigator activityNavigator, PremiumViewModel viewModel, EventTracker navigator) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(activityNavigator, "billingDataSource");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(navigator, "navigator");
        this.view=view;
        this.repository=repository;
        this.billing=activityNavigator;
        this.viewModel=viewModel;
        this.navigator=navigator;
        this.subscriptionIds=repository.getSubscriptionIds();
        this.subscriptions=CollectionsKt.emptyList();
        // In product-ID mode only the product ID is requested, with null sent as an empty string.
        // Otherwise the yearly and monthly subscription IDs are requested, yearly first.
        List<String> singletonList;
        if (FeatureFlags.instance.isProductIdEnabled()) {
            String productID=subscriptionIds.getProductID();
            if (productID==null) {
                productID="";
            }
            singletonList=CollectionsKt.listOf(productID);
        } else {
            singletonList=CollectionsKt.listOf(subscriptionIds.getYearSubscriptionID(), subscriptionIds.getMonthSubscriptionID());
        }
        activityNavigator.fetchSubscriptionDetails(singletonList, new ProductsListener() {
            @Override
            public void onFailed() {
                viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
            }

            @Override
            public void onProductsLoaded(List<SubscriptionDetail> list) {
                SubscriptionDetail findMonthlyDetail;
                SubscriptionDetail findYearlyDetail;
                int trialPeriod;
                Intrinsics.checkNotNullParameter(list, "subscriptions");
                PremiumPurchasePresenter.this.subscriptions=list;
                findMonthlyDetail=PremiumPurchasePresenter.this.findMonthlyDetail(list);
                findYearlyDetail=PremiumPurchasePresenter.this.findYearlyDetail(list);
                // A missing offer posts ERROR but does not return, so the trial state and both
                // draw calls still run and the view may receive null.
                if (findYearlyDetail==null||findMonthlyDetail==null) {
                    viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
                }
                MutableLiveData<Boolean> trialAvailableLiveData=viewModel.getTrialAvailableLiveData();
                boolean trialAvailable=true;
                // A trial is available when the yearly offer has a positive trial period, or else
                // when the monthly one does. Examples: yearly 0 and monthly 7 gives 7, so true;
                // yearly 3 gives 1, so true; both offers missing gives 0, so false.
                if ((findYearlyDetail!=null ? findYearlyDetail.getTrialPeriod() : 0)>0) {
                    trialPeriod=1;
                } else {
                    if (findMonthlyDetail!=null) {

                        trialPeriod=findMonthlyDetail.getTrialPeriod();
                    } else {
                        trialPeriod=0;
                    }


                }
                if (trialPeriod<=0) {
                    trialAvailable=false;
                }
                trialAvailableLiveData.setValue(Boolean.valueOf(trialAvailable));
                view.drawAnnualSubscription(findYearlyDetail);
                view.drawMonthlySubscription(findMonthlyDetail);
                view.hideLoading();
            }
        });
        // Subscribe is enabled only when a subscription was restored and is not active. Restored
        // true with active false gives true; every other combination gives false.
        viewModel.getSubscribeEnabledLiveData().setValue(Boolean.valueOf((!repository.isSubscriptionRestored()||repository.isSubscriptionActive())? false:true));
        this.purchaseListener=new PurchaseFlowListener() {
            @Override
            public void onAlreadyOwned() {
                restorePurchases();
            }

            @Override
            public void onPurchased(List<PurchaseDetail> list) {
                Intrinsics.checkNotNullParameter(list, "purchases");
                applyPurchases(list);
            }

            @Override
            public void onCancelled() {
                viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.CANCELED);
            }

            @Override
            public void onFailed() {
                viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
            }
        };
    }

    /**
     * Returns the first matching detail, or null when nothing matches or the list is empty. In
     * product-ID mode a match needs the subscription ID equal to the product ID and the plan ID
     * equal to the monthly ID; otherwise the subscription ID must equal the monthly ID. areEqual
     * treats two nulls as equal.
     */
    private final SubscriptionDetail findMonthlyDetail(List<SubscriptionDetail> list) {
        Object found;
        if (FeatureFlags.instance.isProductIdEnabled()) {
            Iterator<SubscriptionDetail> iterator=list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found=null;
                    break;
                }
                found=iterator.next();
                SubscriptionDetail subscriptionDetail=(SubscriptionDetail) found;
                if (Intrinsics.areEqual(subscriptionDetail.getSubscriptionId(), subscriptionIds.getProductID())&&Intrinsics.areEqual(subscriptionDetail.getPlanId(), subscriptionIds.getMonthSubscriptionID())) {
                    break;
                }
            }
            return (SubscriptionDetail) found;
        } else {
            Iterator<SubscriptionDetail> iterator=list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found=null;
                    break;
                }
                found=iterator.next();
                if (Intrinsics.areEqual(((SubscriptionDetail) found).getSubscriptionId(), subscriptionIds.getMonthSubscriptionID())) {
                    break;
                }
            }
            return (SubscriptionDetail) found;
        }
    }

    /**
     * Same search as findMonthlyDetail, but against the yearly ID.
     */
    private final SubscriptionDetail findYearlyDetail(List<SubscriptionDetail> list) {
        Object found;
        if (FeatureFlags.instance.isProductIdEnabled()) {
            Iterator<SubscriptionDetail> iterator=list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found=null;
                    break;
                }
                found=iterator.next();
                SubscriptionDetail subscriptionDetail=(SubscriptionDetail) found;
                if (Intrinsics.areEqual(subscriptionDetail.getSubscriptionId(), subscriptionIds.getProductID())&&Intrinsics.areEqual(subscriptionDetail.getPlanId(), subscriptionIds.getYearSubscriptionID())) {
                    break;
                }
            }
            return (SubscriptionDetail) found;
        } else {
            Iterator<SubscriptionDetail> iterator=list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    found=null;
                    break;
                }
                found=iterator.next();
                if (Intrinsics.areEqual(((SubscriptionDetail) found).getSubscriptionId(), subscriptionIds.getYearSubscriptionID())) {
                    break;
                }
            }
            return (SubscriptionDetail) found;
        }
    }

    /**
     * Saves the purchases through PurchaseRepository, then publishes the repository's monetization
     * type. If the repository reports a subscription, it sets the launch count from the saved
     * subscription status, sets the ads flags, refreshes ads and posts SUBSCRIPTION_RESTORED;
     * otherwise it posts NO_SUBSCRIPTIONS. Exactly one result is posted per call.
     */
    private final void applyPurchases(List<PurchaseDetail> purchases) {
        PurchaseRepository purchaseRepository=PurchaseRepository.INSTANCE;
        purchaseRepository.savePurchases(purchases);
        viewModel.getMonetizationTypeFlow().setValue(repository.getMonetizationType());
        if (repository.isSubscribed()) {
            repository.setLaunchCount(purchaseRepository.getSubscriptionStatus().getStatus());
            repository.setAdsEnabled(true);
            repository.refreshAds();
            repository.setAdsShown(false);
            viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.SUBSCRIPTION_RESTORED);
            return;
        }
        viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.NO_SUBSCRIPTIONS);
    }

    @Override
    public void startBilling() {
        billing.disconnect();
    }

    /**
     * Looks up the monthly detail in the loaded list at click time. The Unit value only marks
     * whether a flow was launched; null means no detail matched, which is reported as ERROR.
     */
    @Override
    public void purchaseMonthly() {
        Unit unit;
        SubscriptionDetail findMonthlyDetail=findMonthlyDetail(subscriptions);
        if (findMonthlyDetail!=null) {
            billing.launchPurchaseFlow(findMonthlyDetail, purchaseListener);
            unit=Unit.INSTANCE;
        } else {
            unit=null;
        }
        if (unit==null) {
            viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
        }
    }

    @Override
    public void onCancelSubscription() {
        repository.setAdsEnabled(false);
        repository.setAdsShown(true);
        viewModel.getMonetizationTypeFlow().setValue(repository.getMonetizationType());
        navigator.trackCancelSubscription();
    }

    @Override
    public void restorePurchases() {
        // Shows loading before the asynchronous query. Loaded purchases go through applyPurchases,
        // and failures post ERROR.
        view.showLoading();
        billing.queryPurchases(new PurchaseListener() {
            @Override
            public void onPurchasesLoaded(List<PurchaseDetail> list) {
                Intrinsics.checkNotNullParameter(list, "purchases");
                applyPurchases(list);
            }

            @Override
            public void onFailed() {
                viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
            }
        }, true);
    }

    @Override
    public void purchaseYearly() {
        Unit unit;
        SubscriptionDetail findYearlyDetail=findYearlyDetail(subscriptions);
        if (findYearlyDetail!=null) {
            billing.launchPurchaseFlow(findYearlyDetail, purchaseListener);
            unit=Unit.INSTANCE;
        } else {
            unit=null;
        }
        if (unit==null) {
            viewModel.getResultLiveData().setValue(PremiumViewModel.PurchaseResult.ERROR);
        }
    }
}
