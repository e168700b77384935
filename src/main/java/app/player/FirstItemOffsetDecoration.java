/*
 * Item decoration that sets a fixed left inset on list items, with none on the first.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FirstItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int offset;

    public FirstItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    // Every item but the first gets the offset on its left.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position yields -1, which also gets no offset because of the < 1
        // test.
        int position = parent.getChildAdapterPosition(view);
        int leftOffset;
        if (position < 1) {
            leftOffset = 0;
        } else {
            leftOffset = this.offset;
        }

        outRect.set(leftOffset, 0, 0, 0);
    }
}
