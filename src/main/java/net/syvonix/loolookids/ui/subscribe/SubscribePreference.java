/*
 * A preference row that fills two extra text views in its layout, a price line and a billing
 * period line, on top of the standard binding. The two setters store their strings and call
 * notifyChanged() so the list rebinds the row. onBindViewHolder then reads the stored fields: it
 * hides the price view when the price is null and shows an empty billing period in place of null.
 */
package net.syvonix.loolookids.ui.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.Objects;

import net.syvonix.cleoandcuquin.R;

/**
 * Preference para suscripción
 */
public final class SubscribePreference extends Preference {
    private String annualPrice;
    private String billingPeriod;

    public SubscribePreference(Context context) {
        super(context);
    }

    public SubscribePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscribePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setAnnualPrice(String value) {
        // Objects.equals treats two nulls as equal, so notifyChanged() runs only when the value really
        // changes.
        if (!Objects.equals(value, annualPrice)) {
            annualPrice = value;
            notifyChanged();
        }
    }

    /**
     * Same change check as setAnnualPrice, so setting the same billing period again causes no
     * rebind.
     */
    public final void setBillingPeriod(String value) {
        if (!Objects.equals(value, billingPeriod)) {
            billingPeriod = value;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // super binds the standard title and summary first. The lookups below only touch the two
        // extra views, which the layout may lack, so every use is null-checked.
        super.onBindViewHolder(holder);

        final View v = holder.itemView;
        TextView tvAnnualPrice = null;
        if (v != null) {
            tvAnnualPrice = v.findViewById(R.id.tvAnnualPrice);
        }
        // A null price hides the view with GONE, so it takes no space. Any non-null string, even
        // an empty one, makes the view visible.
        if (annualPrice != null) {
            if (tvAnnualPrice != null) {
                tvAnnualPrice.setVisibility(View.VISIBLE);
            }
            if (tvAnnualPrice != null) {
                tvAnnualPrice.setText(annualPrice);
            }
        } else {
            if (tvAnnualPrice != null) {
                tvAnnualPrice.setVisibility(View.GONE);
            }
        }

        TextView tvBillingPeriod = null;
        if (holder.itemView != null) {
            tvBillingPeriod = holder.itemView.findViewById(R.id.tvBillingPeriod);
        }
        // Unlike the price, the billing view is never hidden; a null value is shown as an empty
        // string.
        if (tvBillingPeriod != null) {
            String billingPeriod = this.billingPeriod;
            tvBillingPeriod.setText(billingPeriod == null ? "" : billingPeriod);
        }
    }
}
