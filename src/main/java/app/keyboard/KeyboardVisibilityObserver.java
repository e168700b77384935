package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells a listener when the soft keyboard opens or closes, judged by how much of the activity's
 * content the window still shows: hidden by more than a quarter of its height = open.
 */
public final class KeyboardVisibilityObserver {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private KeyboardVisibilityObserver() {
    }

    public static void setVisibilityListener(Activity activity, Listener listener) {
        final View root = activity.findViewById(android.R.id.content);
        final boolean[] open = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            boolean isOpen = height - visible.height() > height / 4;
            if (isOpen != open[0]) {
                open[0] = isOpen;
                listener.onVisibilityChanged(isOpen);
            }
        });
    }
}
