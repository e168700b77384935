/*
 * Receives the single video item whose thumbnail the player should preview.
 */
package app.player;

import net.syvonix.loolookids.model.VideoItem;

public interface ThumbnailView {
    void showThumbnail(VideoItem item);
}
