/*
 * RecyclerView adapter that lists search results as title rows and passes a tapped video to the
 * callback given at construction. setItems dispatches diff-based change notifications from the old
 * rows to the new ones, then refills the adapter's own list through ListUtils. Each bind attaches
 * a fresh click listener that captures that row's video.
 */
package search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DiffUtils;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.model.Video;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.VideoViewHolder> {
    private final Function1<Video, Unit> listener;
    /**
     * Created once and never reassigned; only setItems changes its contents.
     */
    private final List<Video> items;

    public SearchResultsAdapter(Function1<? super Video, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = (Function1<Video, Unit>) listener;
        this.items = new ArrayList();
    }

    /**
     * Called from each row's click listener; forwards the bound video to the callback.
     */
    private static final void onItemClick(SearchResultsAdapter adapter, Video video, View view) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(video, "$video");
        adapter.listener.invoke(video);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(SearchResultsAdapter.VideoViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // position must be within items, which changes only through setItems.
        Video video = this.items.get(position);
        holder.getTitleView().setText(video.getTitle());
        // Replaces any listener from an earlier bind, so a recycled row reports its current video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SearchResultsAdapter.onItemClick(SearchResultsAdapter.this, video, view);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public SearchResultsAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "from(parent.context).inf\u2026em_search, parent, false)");
        return new VideoViewHolder(itemView);
    }

    public final void setItems(List<Video> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // The diff runs while this.items still holds the old rows; replacing the contents first
        // would leave it comparing the new list with itself.
        DiffUtils.dispatchUpdates(this, this.items, items);
        ListUtils.replaceContents(this.items, items);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public VideoViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Looked up once per holder, so each bind reuses the view.
            View titleView = itemView.findViewById(R.id.tvVideo);
            Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.tvVideo)");
            this.title = (TextView) titleView;
        }

        public final TextView getTitleView() {
            return this.title;
        }
    }
}
