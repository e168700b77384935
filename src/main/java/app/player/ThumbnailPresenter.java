/*
 * Picks the video to preview when the player opens and shows its thumbnail once, from the
 * constructor; nothing afterwards changes it. The repository's saved last video id wins, then the
 * videoId argument unless it is -1, then the first video.
 */
package app.player;

import java.util.List;

import repository.VideoRepository;

import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoItem;

public final class ThumbnailPresenter implements ThumbnailController {
    private final List<Video> videos;
    private final VideoRepository repository;
    private final ThumbnailView view;

    public ThumbnailPresenter(List<Video> videos, int videoId, VideoRepository repository, ThumbnailView view) {
        this.videos = videos;
        this.repository = repository;
        this.view = view;
        // A saved id is used even when it matches no video. The index then stays -1 and no
        // thumbnail is shown, whatever videoId holds.
        Integer savedId = this.repository.getLastVideoId();
        int index = -1;
        if (savedId != null) {
            int position = 0;
            for (Video video : this.videos) {
                if (video.getId() == savedId.intValue()) {
                    index = position;
                    break;
                }
                position++;
            }
        } else if (videoId != -1) {
            int position = 0;
            for (Video video : this.videos) {
                if (video.getId() == videoId) {
                    index = position;
                    break;
                }
                position++;
            }
        } else {
            index = 0;
        }

        VideoItem item = this.itemAt(index);
        if (item != null) {
            this.view.showThumbnail(item);
        }

    }

    /**
     * Out-of-range indexes, including -1, and 0 on an empty list, give null instead of throwing.
     */
    private final VideoItem itemAt(int index) {
        if (0 <= index && index < this.videos.size()) {
            Video video = this.videos.get(index);
            VideoItem result = this.repository.toVideoItem(video);
            result.setPosition(index);
            return result;
        } else {
            return null;
        }
    }
}
