/*
 * An image button with two feedback modes chosen by LooLooApplication.Companion.isTv(). On TV it
 * becomes focusable and scales to 1.2 on both axes while focused, and back to 1.0 otherwise;
 * elsewhere it fades to half opacity while pressed. Both animations use the system short animation
 * time and restart on each drawable state change.
 */
package net.syvonix.loolookids.ui.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import net.syvonix.loolookids.LooLooApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LooLooRoundButton extends AppCompatImageView {
    public Map<Integer, View> viewCache;

    public LooLooRoundButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public LooLooRoundButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewCache = new LinkedHashMap();
        // Focusability lets D-pad navigation land on the button, and focus is what drives its TV
        // animation.
        if (LooLooApplication.Companion.isTv()) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    public LooLooRoundButton(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 2 and 4 of mask mark attributeSet and defStyleAttr as omitted, which fall back to null and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = false;
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // On TV the pressed flag is not used, and only focus drives the animation.
        if (LooLooApplication.Companion.isTv()) {
            // On TV the focused button is scaled up instead of dimmed
            boolean focused = false;
            // Stops at the first state_focused entry; one match is enough to pick the scaled-up
            // target.
            for (int state : getDrawableState()) {
                if (state == android.R.attr.state_focused) {
                    focused = true;
                    break;
                }
            }
            // scaleY target: focused keeps 1.2 and unfocused drops to 1.0, matching the scaleX
            // target chosen inline.
            float scaleYTarget = 1.2f;
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", focused ? 1.2f : 1.0f);
            if (!focused) {
                scaleYTarget = 1.0f;
            }
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleYTarget);
            List animators = CollectionsKt.listOf(new Animator[]{scaleXAnimator, scaleYAnimator});
            // Both axes animate together so the button grows evenly from its current scale.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
            animatorSet.start();
            // Returning here keeps the alpha fade below from also running on TV.
            return;
        }
        // Off TV, alpha goes to 0.5 whenever state_pressed is present and back to 1.0 once it is
        // gone.
        animate().alpha(pressed ? 0.5f : 1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }
}
