/*
 * Adds left and top gaps to RecyclerView items, but never right or bottom gaps.
 */
package app.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int horizontalSpacing;
	private final int verticalSpacing;

	public ItemSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		Intrinsics.checkNotNullParameter(outRect, "outRect");
		Intrinsics.checkNotNullParameter(view, "view");
		Intrinsics.checkNotNullParameter(parent, "parent");
		Intrinsics.checkNotNullParameter(state, "state");
		// Positions 0 and 1 get no left gap, and even positions get no top gap. Position 3 gets
		// both gaps and position 2 only the left one. NO_POSITION (-1) gets only the top gap,
		// because -1 % 2 is -1.
		int position = parent.getChildAdapterPosition(view);
		outRect.set(position <= 1 ? 0 : this.horizontalSpacing, position % 2 == 0 ? 0 : this.verticalSpacing, 0, 0);
	}
}
