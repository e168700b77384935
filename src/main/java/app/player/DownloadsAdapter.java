/*
 * Shows a list of videos as rows built from the item_video_player layout, each with a
 * Picasso-loaded thumbnail, a title, a lock overlay and a state icon. Each bind reads three
 * things: the position against the cached hasAccess flag, the video id against the downloadedIds
 * set, and the repository's isVideoCached answer. In that order, they pick one of four row states.
 * setItems applies list changes through a diff, while setDownloadedIds and refreshAccess swap
 * state and rebind every row. Taps on the row or the download icon go to the two callbacks given
 * to the constructor.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.SetsKt;

import repository.VideoRepository;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.model.Video;

import app.util.DiffUtils;
import app.util.ListUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.DownloadsViewHolder> {
    private final VideoRepository repository;
    private final Function2<Video, Integer, Unit> onVideoClicked;
    private final Function1<Video, Unit> onDownloadClicked;
    private final List<Video> items;
    /**
     * Starts as an empty set, so no row shows the loading view before the first setDownloadedIds
     * call. The set passed later is kept as is, not copied.
     */
    private Set<Integer> downloadedIds;
    /**
     * Read from the repository only in the constructor and in refreshAccess, so a change in access
     * reaches the rows only after refreshAccess is called.
     */
    private boolean hasAccess;

    public DownloadsAdapter(VideoRepository repository, Function2<? super Video, ? super Integer, Unit> onVideoClicked,
            Function1<? super Video, Unit> onDownloadClicked) {
        this.repository = repository;
        this.onVideoClicked = (Function2<Video, Integer, Unit>) onVideoClicked;
        this.onDownloadClicked = (Function1<Video, Unit>) onDownloadClicked;
        this.items = new ArrayList<>();
        this.hasAccess = repository.hasAccess();
        this.downloadedIds = SetsKt.emptySet();
    }

    @Override
    public DownloadsAdapter.DownloadsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DownloadsAdapter.DownloadsViewHolder(inflater.inflate(R.layout.item_video_player, parent, false));
    }

    @Override
    public void onBindViewHolder(DownloadsAdapter.DownloadsViewHolder holder, int position) {
        Video video = this.items.get(position);
        // Without access only the first three videos are available.
        boolean blocked = position >= 3 && !this.hasAccess;
        int visibility;
        if (blocked) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        holder.getBlockedView().setVisibility(visibility);
        // A recycled holder may still have a load pending for its previous video. Cancelling it
        // keeps that older image out of the reused thumbnail.
        Picasso.get().cancelRequest(holder.getThumbnail());
        Picasso.get().load(video.getThumbnailUrl()).placeholder(R.drawable.ic_thumbnail_placeholder).into(holder.getThumbnail());
        holder.getTitleView().setText(video.getTitle());
        // Checked first, so a blocked row shows the lock even when its id is in downloadedIds or
        // it is not cached. The listener is cleared because a recycled holder may still carry a
        // download listener from an earlier bind.
        if (blocked) {
            holder.getStateView().setImageResource(R.drawable.ic_video_locked);
            holder.getStateView().setVisibility(View.VISIBLE);
            holder.getLoadingView().setVisibility(View.GONE);
            holder.getStateView().setOnClickListener(null);
            holder.getStateView().setClickable(false);
        } else if (this.downloadedIds.contains(video.getId())) {
            // Ids in downloadedIds show the loading view in place of the state icon, whatever the
            // cache says.
            holder.getLoadingView().setVisibility(View.VISIBLE);
            holder.getStateView().setVisibility(View.GONE);
        } else if (!this.repository.isVideoCached(video)) {
            holder.getStateView().setImageResource(R.drawable.ic_video_not_downloaded);
            holder.getStateView().setVisibility(View.VISIBLE);
            holder.getLoadingView().setVisibility(View.GONE);
            // The lambda captures this bind's video, so a tap on the icon reports the video the
            // row showed when it was bound.
            holder.getStateView().setOnClickListener(view -> this.onDownloadClicked.invoke(video));
        } else {
            holder.getStateView().setVisibility(View.GONE);
            holder.getLoadingView().setVisibility(View.GONE);
        }

        // The row click fires for blocked rows too. The callback receives the row's position at
        // click time, which rows that the diff moved without a rebind no longer share with the bind.
        holder.itemView.setOnClickListener(view -> this.onVideoClicked.invoke(video, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final void setItems(List<Video> newItems) {
        // Order matters: the diff call sees this.items while it still holds the old rows, and only
        // then does replaceContents change the list.
        DiffUtils.dispatchUpdates(this, this.items, newItems);
        ListUtils.replaceContents(this.items, newItems);
    }

    public final void setDownloadedIds(Set<Integer> downloadedIds) {
        this.downloadedIds = downloadedIds;
        // Every row is rebound, since any row's state icon may depend on the new set.
        this.notifyDataSetChanged();
    }

    public final void refreshAccess() {
        this.hasAccess = this.repository.hasAccess();
        this.notifyDataSetChanged();
    }

    public final class DownloadsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView blocked;
        private final ImageView state;
        private final View loading;
        private final TextView title;

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }

        public final ImageView getBlockedView() {
            return this.blocked;
        }

        public final ImageView getStateView() {
            return this.state;
        }

        public final View getLoadingView() {
            return this.loading;
        }

        public final TextView getTitleView() {
            return this.title;
        }

        public DownloadsViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.ivThumbnail);
            this.thumbnail = (ImageView)view;
            view = itemView.findViewById(R.id.ivBlocked);
            this.blocked = (ImageView)view;
            view = itemView.findViewById(R.id.ivState);
            this.state = (ImageView)view;
            view = itemView.findViewById(R.id.vLoading);
            this.loading = view;
            view = itemView.findViewById(R.id.tvTitle);
            this.title = (TextView)view;
        }
    }
}
