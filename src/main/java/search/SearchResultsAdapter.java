package search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ListDiffer;
import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import m9.t_2;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.model.Video;

import functions.l_2;

import y9.k_2;

/**
 * Owns its items list and changes it in place, so callers' lists are never kept.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.VideoViewHolder> {
    private final l_2<Video, t_2> listener;
    private final List<Video> items;

    public SearchResultsAdapter(l_2<? super Video, t_2> listener) {
        k_2.f(listener, "listener");
        this.listener = (l_2<Video, t_2>) listener;
        this.items = new ArrayList();
    }

    private static final void onItemClick(SearchResultsAdapter searchResultsAdapter, Video video, View view) {
        k_2.f(searchResultsAdapter, "this$0");
        k_2.f(video, "$video");
        searchResultsAdapter.listener.b(video);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(SearchResultsAdapter.VideoViewHolder videoViewHolder, int i10) {
        k_2.f(videoViewHolder, "holder");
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
        k_2.f(viewGroup, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search, viewGroup, false);
        k_2.e(inflate, "from(parent.context).inf\u2026em_search, parent, false)");
        return new VideoViewHolder(inflate);
    }

    public final void setItems(List<Video> items) {
        k_2.f(items, "items");
        // Receives the current contents as the old list, so it must run before they are replaced.
        ListDiffer.dispatchUpdates(this, this.items, items);
        ListUtils.replaceAll(this.items, items);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        public VideoViewHolder(View view) {
            super(view);
            k_2.f(view, "itemView");
            // The title view is looked up once per holder, not on every bind.
            View findViewById = view.findViewById(R.id.tvVideo);
            k_2.e(findViewById, "itemView.findViewById(R.id.tvVideo)");
            this.title = (TextView) findViewById;
        }

        public final TextView getTitleView() {
            return this.title;
        }
    }
}
