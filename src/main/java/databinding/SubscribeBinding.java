/*
 * Inflates the subscribe layout without a parent and looks up the subscription screen's views
 * once, in the constructor, into public final fields. These cover the close, plan and ads buttons,
 * the privacy, terms and restore texts, the monthly and annual price and trial views, the
 * best-deal views and a progress overlay. The layout's root must be a ConstraintLayout, or the
 * cast in inflate throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.syvonix.cleoandcuquin.R;

/**
 * View binding of the layout subscribe (written by hand: there is no Gradle to generate it).
 */
public final class SubscribeBinding {
    /**
     * The inflated tree, handed out by getRoot; every other field is a view inside it.
     */
    private final ConstraintLayout root;
    public final View btClose;
    public final View monthlyButton;
    public final View yearlyButton;
    public final View adsButton;
    public final TextView tvPivacy;
    public final TextView tvTerms;
    public final TextView tvRestore;
    public final TextView messageText;
    public final TextView noAdsText;
    public final View noAdsLabel;
    public final View bestDealLabel;
    public final View bestDealButton;
    public final View standardColumn;
    public final View bestDealColumn;
    public final TextView annualPriceText;
    public final TextView tvTrialAnnually;
    public final TextView monthPriceHint;
    public final TextView monthPriceText;
    public final TextView tvTrialMonthly;
    public final View tvAnnualPriceAfterTrial;
    public final View tvTrialAnnuallyTitle;
    public final View annualDetails;
    public final View btMonthlyPriceAfterTrial;
    public final View tvTrialMonthlyTitle;
    public final View monthDetails;
    public final View progressOverlay;
    public final View progressIndicator;

    /**
     * Each field is found by id, so an id absent from the layout leaves its field null rather than
     * failing here. A field whose declared type does not match its view, such as a TextView field
     * on a non-text view, throws ClassCastException at this lookup.
     */
    private SubscribeBinding(ConstraintLayout root) {
        this.root = root;
        btClose = root.findViewById(R.id.btClose);
        monthlyButton = root.findViewById(R.id.monthlyButton);
        yearlyButton = root.findViewById(R.id.yearlyButton);
        adsButton = root.findViewById(R.id.adsButton);
        tvPivacy = root.findViewById(R.id.tvPivacy);
        tvTerms = root.findViewById(R.id.tvTerms);
        tvRestore = root.findViewById(R.id.tvRestore);
        messageText = root.findViewById(R.id.messageText);
        noAdsText = root.findViewById(R.id.noAdsText);
        noAdsLabel = root.findViewById(R.id.noAdsLabel);
        bestDealLabel = root.findViewById(R.id.bestDealLabel);
        bestDealButton = root.findViewById(R.id.bestDealButton);
        standardColumn = root.findViewById(R.id.standardColumn);
        bestDealColumn = root.findViewById(R.id.bestDealColumn);
        annualPriceText = root.findViewById(R.id.annualPriceText);
        tvTrialAnnually = root.findViewById(R.id.tvTrialAnnually);
        monthPriceHint = root.findViewById(R.id.monthPriceHint);
        monthPriceText = root.findViewById(R.id.monthPriceText);
        tvTrialMonthly = root.findViewById(R.id.tvTrialMonthly);
        tvAnnualPriceAfterTrial = root.findViewById(R.id.tvAnnualPriceAfterTrial);
        tvTrialAnnuallyTitle = root.findViewById(R.id.tvTrialAnnuallyTitle);
        annualDetails = root.findViewById(R.id.annualDetails);
        btMonthlyPriceAfterTrial = root.findViewById(R.id.btMonthlyPriceAfterTrial);
        tvTrialMonthlyTitle = root.findViewById(R.id.tvTrialMonthlyTitle);
        monthDetails = root.findViewById(R.id.monthDetails);
        progressOverlay = root.findViewById(R.id.progressOverlay);
        progressIndicator = root.findViewById(R.id.progressIndicator);
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflating with a null parent drops the root tag's layout_ attributes. The root's size is
     * therefore set by whatever container it is later added to.
     */
    public static SubscribeBinding inflate(LayoutInflater inflater) {
        return new SubscribeBinding((ConstraintLayout) inflater.inflate(R.layout.subscribe, null, false));
    }
}
