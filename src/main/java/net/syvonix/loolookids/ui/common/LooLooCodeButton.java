/*
 * A button that fades to half opacity while pressed and enabled, animating back to full otherwise
 * over the system short animation time.
 */
package net.syvonix.loolookids.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LooLooCodeButton extends AppCompatButton {
    public Map<Integer, View> viewCache;

    public LooLooCodeButton(Context context, AttributeSet attributeSet) {
        // Same mask 4 path as the other views: attributeSet is kept and defStyleAttr defaults to
        // 0.
        this(context, attributeSet, 0, 4, null);
    }

    public LooLooCodeButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewCache = new LinkedHashMap();
    }

    public LooLooCodeButton(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 2 and 4 of mask mark attributeSet and defStyleAttr as omitted, which fall back to null and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override // android.view.View
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = false;
        // The pressed flag is set if any entry of the current drawable state equals state_pressed.
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // Runs on every state change; each call starts a new animation from the current alpha, so
        // a quick press and release ends at 1.0.
        animate().alpha(isEnabled() && pressed ? 0.5f : 1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
    }
}
