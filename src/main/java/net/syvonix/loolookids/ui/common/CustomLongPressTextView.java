/*
 * A text view whose long press fires only after three seconds, done by intercepting the delayed
 * long-press check the view schedules for itself.
 */
package net.syvonix.loolookids.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class CustomLongPressTextView extends AppCompatTextView {
    public static final Companion Companion = new Companion(null);
    public Map<Integer, View> viewCache;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CustomLongPressTextView(Context context, AttributeSet attributeSet) {
        // Mask 4 marks defStyleAttr as omitted: (4 & 2) is 0 so attributeSet is kept, and (4 & 4)
        // is not 0 so defStyleAttr becomes 0.
        this(context, attributeSet, 0, 4, null);
    }

    public CustomLongPressTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.viewCache = new LinkedHashMap();
    }

    public CustomLongPressTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 2 and 4 of mask mark attributeSet and defStyleAttr as omitted, which fall back to null and 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override // android.view.View
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Stretch the long-press timeout to three seconds
        if ("CheckForLongPress".equals(runnable.getClass().getSimpleName())) {
            // Matching is by simple class name, so any posted runnable class with that name gets
            // the 3000 ms delay; all other runnables keep their own delay.
            delayMillis = 3000;
        }
        return super.postDelayed(runnable, delayMillis);
    }
}
