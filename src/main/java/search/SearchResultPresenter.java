/*
 * Builds one VideoCard per row and binds it to its video and to the lock flag from the wrapped
 * presenter. Unbinding does nothing.
 */
package search;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter.ViewHolder;

import app.home.VideoCard;

import net.syvonix.loolookids.model.Video;

/**
 * Leanback presenter of the TV search row: one VideoCard per video, locked as the search presenter
 * says.
 */
public final class SearchResultPresenter extends androidx.leanback.widget.Presenter {
    /**
     * The unqualified Presenter is this package's own type, not the leanback base class, and it
     * decides which videos are locked.
     */
    private final Presenter presenter;

    public SearchResultPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(new VideoCard(parent.getContext(), null, 0, true));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Each item must be a Video; an item of any other type throws ClassCastException.
        Video video = (Video) item;
        ((VideoCard) viewHolder.view).bind(video, presenter.isLocked(video));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
