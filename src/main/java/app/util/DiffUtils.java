package app.util;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syvonix.loolookids.model.Video;

public final class DiffUtils {
    private DiffUtils() {
    }

    /**
     * Tells the adapter what changed between the two lists: a video with the same id is the same
     * item, and an equal one has the same contents.
     */
    public static void dispatchUpdates(RecyclerView.Adapter<?> adapter, List<Video> oldItems, List<Video> newItems) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).getId() == newItems.get(newPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldItems.get(oldPosition).equals(newItems.get(newPosition));
            }
        }).dispatchUpdatesTo(adapter);
    }
}
