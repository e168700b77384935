/*
 * Inflates premium_dialog, whose root must be a FrameLayout or the cast in inflate throws. The
 * constructor finds the title, close and subscribe views once; callers reach them as fields and
 * reach the inflated tree through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syvonix.cleoandcuquin.R;

/**
 * View binding of the layout premium_dialog (written by hand: there is no Gradle to generate it).
 */
public final class PremiumDialogBinding {
    private final FrameLayout root;
    public final TextView titleText;
    public final View closeButton;
    public final View subscribeButton;

    private PremiumDialogBinding(FrameLayout root) {
        this.root = root;
        titleText = root.findViewById(R.id.titleText);
        closeButton = root.findViewById(R.id.closeButton);
        subscribeButton = root.findViewById(R.id.subscribeButton);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static PremiumDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false lets parent supply the layout params while the view itself
        // is returned. It is added by hand only when asked, so parent may be null only if
        // attachToParent is false.
        View view = inflater.inflate(R.layout.premium_dialog, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new PremiumDialogBinding((FrameLayout) view);
    }
}
