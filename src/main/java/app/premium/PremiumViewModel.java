/*
 * Holds the observable state of the premium screen: the monetization type, whether subscribe is
 * enabled, trial availability and the last purchase result. The presenter writes to these through
 * the getters, which return the same instances every time.
 */
package app.premium;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.EventLiveData;

import net.syvonix.loolookids.model.MonetizationType;

public final class PremiumViewModel extends ViewModel {
    private final EventLiveData<MonetizationType> monetizationTypeFlow=new EventLiveData<>();
    private final MutableLiveData<Boolean> subscribeEnabledLiveData=new MutableLiveData<>();
    private final MutableLiveData<PurchaseResult> resultLiveData=new MutableLiveData<>();
    private final MutableLiveData<Boolean> trialAvailableLiveData=new MutableLiveData<>();

    /**
     * Outcomes the purchase presenter posts for failures, user cancellation, and the two results
     * of applying purchases.
     */
    public enum PurchaseResult {
        ERROR,
        NO_SUBSCRIPTIONS,
        SUBSCRIPTION_RESTORED,
        CANCELED
    }

    public final MutableLiveData<Boolean> getTrialAvailableLiveData() {
        return this.trialAvailableLiveData;
    }

    public final EventLiveData<MonetizationType> getMonetizationTypeFlow() {
        return this.monetizationTypeFlow;
    }

    public final MutableLiveData<Boolean> getSubscribeEnabledLiveData() {
        return this.subscribeEnabledLiveData;
    }

    public final MutableLiveData<PurchaseResult> getResultLiveData() {
        return this.resultLiveData;
    }
}
