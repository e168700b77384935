/*
 * The button is a horizontal LinearLayout built entirely in code. The constructor adds an
 * ImageView and a TextView, reads android:src and android:text from the layout's attributes, and
 * then applies theme 1. setIcon stores the resource id so that getIcon can return it later.
 * setColorTheme paints the background, the label text and the icon tint from one pair of colors.
 * drawableStateChanged restarts an alpha and scale animation each time the pressed or focused
 * state changes.
 */
package net.syvonix.loolookids.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syvonix.cleoandcuquin.R;

/**
 * Button with an icon and a label (android:src and android:text in layouts). Compact mode drops the
 * label. It fades while pressed and grows while focused, as on TV.
 */
public final class LooLooButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private int icon;

    public LooLooButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        // Half of back_button_margin is used on every side and also as the start gap between the
        // icon and the label.
        int padding = getResources().getDimensionPixelSize(R.dimen.back_button_margin) / 2;
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setPaddingRelative(padding, 0, 0, 0);
        addView(iconView);
        addView(labelView);
        // The TypedArray is read before recycle is called, because it must not be used after
        // recycling.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.LooLooButton);
        setIcon(attributes.getResourceId(R.styleable.LooLooButton_android_src, 0));
        labelView.setText(attributes.getText(R.styleable.LooLooButton_android_text));
        attributes.recycle();
        // Starts the button in the normal look: a blue background with white text and icon.
        setColorTheme(1);
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        iconView.setImageResource(icon);
    }

    public void setLabel(int label) {
        labelView.setText(label);
    }

    /**
     * Does the same as setLabel; label is a string resource id, not text.
     */
    public void setText(int label) {
        setLabel(label);
    }

    /**
     * 1 is the normal look; 3 inverts it, to show a mode that is on (repeat).
     */
    public void setColorTheme(int theme) {
        // Any theme other than 3 gives the blue background with white content; 3 swaps the two
        // colors.
        int background = ContextCompat.getColor(getContext(), theme == 3 ? R.color.white : R.color.blue);
        int content = ContextCompat.getColor(getContext(), theme == 3 ? R.color.blue : R.color.white);
        setBackgroundColor(background);
        labelView.setTextColor(content);
        iconView.setColorFilter(content);
    }

    public void convertToCompact() {
        labelView.setVisibility(GONE);
    }

    /**
     * Only hides the label, and nothing in this class makes it visible again.
     */
    public void updateMode() {
        convertToCompact();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Each change starts a new animation from the current values. For example, a press while
        // focused goes to alpha 0.5 and scale 1.2 over the platform's short animation time.
        long duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        float scale = isFocused() ? 1.2f : 1.0f;
        animate().alpha(isPressed() ? 0.5f : 1.0f).scaleX(scale).scaleY(scale).setDuration(duration).start();
    }
}
