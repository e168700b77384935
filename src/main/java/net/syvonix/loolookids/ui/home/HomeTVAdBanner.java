/*
 * A focusable ConstraintLayout that inflates its banner layout into itself, shows one related
 * app's icon and forwards clicks to a registered ClickListener. bindApp fills or hides the banner,
 * and setClickListener supplies the receiver of clicks. The listener field is read when a click
 * happens, so it can be set before or after binding. Focus changes arrive through
 * drawableStateChanged, which swaps the background and, unless scaling was disabled at
 * construction, animates the banner's scale up or back down.
 */
package net.syvonix.loolookids.ui.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.picasso.Picasso;

import app.util.FeatureFlags;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.model.RelatedApp;

import databinding.HomeTvAdBannerBinding;

// Ad banner shown on the TV home screen
public final class HomeTVAdBanner extends ConstraintLayout {
    public static final Companion Companion = new Companion(null);

    /**
     * Null means clicks are dropped; a listener set after bindApp still gets clicks because
     * notifyAdClicked reads this field at click time.
     */
    private HomeTVAdBanner.ClickListener clickListener;

    /**
     * Fixed at construction; when true, focus changes only swap the background and the view keeps
     * its scale.
     */
    private final boolean scaleDisabled;

    private final HomeTvAdBannerBinding binding;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public HomeTVAdBanner(Context context, AttributeSet attributeSet) {
        // Mask 12 sets bits 4 and 8, so the delegating constructor turns defStyle into 0 and
        // scaleDisabled into false, while attributeSet is kept because bit 2 is clear.
        this(context,attributeSet,0,false, 12, null);
    }

    public HomeTVAdBanner(Context context, AttributeSet attributeSet, int defStyle, boolean scaleDisabled) {
        super(context, attributeSet, defStyle);
        Intrinsics.checkNotNullParameter(context, "context");
        this.scaleDisabled = scaleDisabled;
        // Passing this as the parent attaches the inflated views directly under the banner.
        HomeTvAdBannerBinding homeTvAdBannerBinding = HomeTvAdBannerBinding.inflate(LayoutInflater.from(context), this);
        Intrinsics.checkNotNullExpressionValue(homeTvAdBannerBinding, "inflate(LayoutInflater.from(context), this)");
        binding = homeTvAdBannerBinding;
        // The banner must be able to take focus, since the focused drawable state is what drives
        // the scale and background changes below.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundResource(R.drawable.bg_home_ad_banner_tv);
        // setElevation exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getResources().getDimensionPixelSize(R.dimen.home_ad_elevation));
        }
        // On devices the feature flags report as TV, the badge is removed from layout entirely.
        if (FeatureFlags.instance.isTvDevice()) {
            binding.badge.setVisibility(View.GONE);
        }
    }

    public interface ClickListener {
        void onAdClicked(RelatedApp relatedApp);
    }

    public HomeTVAdBanner(Context context, AttributeSet attributeSet, int defStyle, boolean scaleDisabled, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Each mask bit picks a default: bit 2 drops attributeSet to null, bit 4 sets defStyle to
        // 0 and bit 8 sets scaleDisabled to false; mask 6, for example, keeps only scaleDisabled
        // from the arguments.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyle, (mask & 8) != 0 ? false : scaleDisabled);
    }

    /**
     * Target of the click lambda set in bindApp, so relatedApp is the app captured at that bind;
     * nothing happens when no listener is set.
     */
    private static final void notifyAdClicked(HomeTVAdBanner banner, RelatedApp relatedApp, View view) {
        Intrinsics.checkNotNullParameter(banner, "this$0");
        ClickListener listener = banner.clickListener;
        if (listener != null) {
            listener.onAdClicked(relatedApp);
        }
    }

    /**
     * A null app hides the banner; any app makes it visible and rebinds icon and click.
     */
    public final void bindApp(RelatedApp relatedApp) {
        int visibility;
        if (relatedApp != null) {
            // Cancelling first stops an earlier, slower load from painting a previous app's icon
            // over this one.
            Picasso.get().cancelRequest(binding.icon);
            Picasso.get().load(relatedApp.getIcon()).placeholder(R.drawable.ic_thumbnail_placeholder).into(binding.icon);
            // Each bind replaces the root's click handler, so a click reports only the most
            // recently bound app.
            binding.getRoot().setOnClickListener(view -> notifyAdClicked(this, relatedApp, view));
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        setVisibility(visibility);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] drawableState = getDrawableState();
        Intrinsics.checkNotNullExpressionValue(drawableState, "drawableState");
        boolean isFocused = false;
        int index = 0;
        int length = drawableState.length;

        Integer item;
        // Linear scan for state_focused; item stays null when no entry matches, including for an
        // empty state array.
        while (true) {
            if (index >= length) {
                item = null;
                break;
            }

            item = drawableState[index];
            if ((item == android.R.attr.state_focused)) {
                break;
            }

            ++index;
        }

        if (item != null) {
            isFocused = true;
        }

        boolean focused = isFocused;
        if (!scaleDisabled) {
            // Focused targets 1.183 on both axes and unfocused targets 1.0; with a single value
            // each animator starts from the current scale, so a new focus change continues from
            // wherever the last animation stopped.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", new float[]{focused ? 1.183F : 1.0F});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", new float[]{focused ? 1.183F : 1.0F});
            List animators = CollectionsKt.listOf(scaleXAnimator, scaleYAnimator);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            // Uses the platform's short animation duration.
            animatorSet.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            animatorSet.start();
        }
        // The background swap runs whether or not scaling is disabled.
        setBackgroundResource(focused ? R.drawable.bg_home_ad_banner_tv_focused : R.drawable.bg_home_ad_banner_tv);
    }

    public final HomeTVAdBanner.ClickListener getClickListener() {
        return clickListener;
    }

    public final void setClickListener(HomeTVAdBanner.ClickListener listener) {
        this.clickListener = listener;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
