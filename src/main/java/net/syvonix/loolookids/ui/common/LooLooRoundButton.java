package net.syvonix.loolookids.ui.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import net.syvonix.loolookids.LooLooApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Round image button that grows when focused on TV and fades while pressed elsewhere.
 */
public final class LooLooRoundButton extends AppCompatImageView {
    public Map<Integer, View> viewCache;

    public LooLooRoundButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public LooLooRoundButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.viewCache = new LinkedHashMap();
        // On TV the button has to accept focus, so D-pad navigation can reach it and the focus
        // scaling can show.
        if (LooLooApplication.Companion.isTv()) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    public LooLooRoundButton(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 2 and 4 of i2 mark attributeSet and i as omitted, which fall back to null and 0.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean z = false;
        // 16842919 is android.R.attr.state_pressed
        for (int i2 : getDrawableState()) {
            if (i2 == 16842919) {
                z = true;
            }
        }
        // On TV the pressed flag z is not used, and only focus drives the animation.
        if (LooLooApplication.Companion.isTv()) {
            // On TV the focused button is scaled up instead of dimmed
            int[] drawableState = getDrawableState();
            boolean focused = false;
            for (int state : drawableState) {
                // 16842908 is android.R.attr.state_focused
                if (state == 16842908) {
                    focused = true;
                    break;
                }
            }
            // Focused gives 1.2 on both axes, and unfocused returns to 1.0, so losing focus undoes
            // the growth.
            float f = 1.2f;
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this, "scaleX", focused ? 1.2f : 1.0f);
            if (!focused) {
                f = 1.0f;
            }
            ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this, "scaleY", f);
            List asList = CollectionsKt.listOf(new Animator[]{ofFloat, ofFloat2});
            AnimatorSet animatorSet = new AnimatorSet();
            // Both axes animate together over the same short duration, so the button scales
            // evenly.
            animatorSet.playTogether(asList);
            animatorSet.setDuration((long) getContext().getResources().getInteger(17694720));
            animatorSet.start();
            return;
        }
        // 17694720 is android.R.integer.config_shortAnimTime
        ViewPropertyAnimator duration = animate().alpha(z ? 0.5f : 1.0f).setDuration((long) getResources().getInteger(17694720));
        duration.start();
    }
}
