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

/**
 * Owns its items list and changes it in place, so callers' lists are never kept.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.VideoViewHolder> {
    private final Function1<Video, Unit> listener;
    private final List<Video> items;

    public SearchResultsAdapter(Function1<? super Video, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = (Function1<Video, Unit>) listener;
        this.items = new ArrayList();
    }

    private static final void onItemClick(SearchResultsAdapter searchResultsAdapter, Video video, View view) {
        Intrinsics.checkNotNullParameter(searchResultsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(video, "$video");
        searchResultsAdapter.listener.invoke(video);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(SearchResultsAdapter.VideoViewHolder videoViewHolder, int i10) {
        Intrinsics.checkNotNullParameter(videoViewHolder, "holder");
        Video video = this.items.get(i10);
        videoViewHolder.getTitleView().setText(video.getTitle());
        // A fresh listener is set on every bind because holders are recycled; it holds the video
        // bound now, not an earlier one.
        videoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SearchResultsAdapter.onItemClick(SearchResultsAdapter.this, video, view);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public SearchResultsAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i10) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf\u2026em_search, parent, false)");
        return new VideoViewHolder(inflate);
    }

    public final void setItems(List<Video> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        // Receives the current contents as the old list, so it must run before they are replaced.
        DiffUtils.dispatchUpdates(this, this.items, items);
        ListUtils.replaceContents(this.items, items);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public VideoViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            // The title view is looked up once per holder, not on every bind.
            View findViewById = view.findViewById(R.id.tvVideo);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.tvVideo)");
            this.title = (TextView) findViewById;
        }

        public final TextView getTitleView() {
            return this.title;
        }
    }
}
