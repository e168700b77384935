/*
 * Shows a list of videos as VideoCard views made in code, passing each card its video and whether
 * it is locked. Lock state comes from the position and a hasAccess flag cached from the
 * repository, so access changes show only after refreshAccess. setItems applies list changes
 * through a diff, and taps go to the constructor's callback with the row's current position.
 */
package app.player;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.home.VideoCard;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import repository.VideoRepository;

import net.syvonix.loolookids.model.Video;

import app.util.DiffUtils;
import app.util.ListUtils;

import kotlin.jvm.functions.Function2;

public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private final VideoRepository repository;
    private final Function2<Video, Integer, Unit> onVideoClicked;
    private final List<Video> items;
    private boolean hasAccess;

    public VideoAdapter(VideoRepository repository, Function2<? super Video, ? super Integer, Unit> onVideoClicked) {
        this.repository = repository;
        this.onVideoClicked = (Function2<Video, Integer, Unit>) onVideoClicked;
        this.items = new ArrayList<>();
        this.hasAccess = repository.hasAccess();
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The card itself becomes the row's root view, so no layout is inflated.
        VideoCard card = new VideoCard(context, null, 0, false, 14, null);
        return new VideoAdapter.VideoViewHolder(card);
    }

    @Override
    public void onBindViewHolder(VideoAdapter.VideoViewHolder holder, int position) {
        Video video = this.items.get(position);
        // Without access only the first three videos are playable.
        boolean locked = position >= 3 && !this.hasAccess;
        holder.getThumbnailView().bind(video, locked);
        // The click callback gets the row's position at click time, since the diff can move a row
        // without rebinding it.
        holder.itemView.setOnClickListener(view -> this.onVideoClicked.invoke(video, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void setItems(List<Video> newItems) {
        // The diff is dispatched against this.items before replaceContents overwrites it, so the
        // change is computed from the old rows to the new.
        DiffUtils.dispatchUpdates(this, this.items, newItems);
        ListUtils.replaceContents(this.items, newItems);
    }

    public final void refreshAccess() {
        this.hasAccess = this.repository.hasAccess();
        // Every row is rebound because the locked flag of any row from position 3 on may flip.
        this.notifyDataSetChanged();
    }

    /**
     * Holds the card passed in, which is also its itemView.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private final VideoCard card;

        public final VideoCard getThumbnailView() {
            return this.card;
        }

        public VideoViewHolder(VideoCard itemView) {
            super(itemView);
            this.card = itemView;
        }
    }
}
