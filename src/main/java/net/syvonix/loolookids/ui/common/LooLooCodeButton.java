package net.syvonix.loolookids.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatButton;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Button that fades to half opacity while pressed, and only when enabled.
 */
public final class LooLooCodeButton extends AppCompatButton {
    public Map<Integer, View> viewCache;

    public LooLooCodeButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public LooLooCodeButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.viewCache = new LinkedHashMap();
    }

    public LooLooCodeButton(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 2 and 4 of i2 mark attributeSet and i as omitted, which fall back to null and 0.
        this(context, (i2 & 2) != 0 ? null : attributeSet, (i2 & 4) != 0 ? 0 : i);
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean z = false;
        // 16842919 is android.R.attr.state_pressed
        for (int i : getDrawableState()) {
            if (i == 16842919) {
                z = true;
            }
        }
        // 17694720 is android.R.integer.config_shortAnimTime
        ViewPropertyAnimator duration = animate().alpha(isEnabled() && z ? 0.5f : 1.0f).setDuration((long) getResources().getInteger(17694720));
        duration.start();
    }
}
