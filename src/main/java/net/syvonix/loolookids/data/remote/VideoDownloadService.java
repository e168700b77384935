/*
 * Caches the feed's short-form videos one by one on the service's worker thread, but only when the
 * repository reports enough disk space and a feed exists.
 */
package net.syvonix.loolookids.data.remote;

import android.app.IntentService;
import android.content.Intent;

import app.util.ContextExtensionsKt;

import java.util.List;

import repository.VideoRepository;

import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

public final class VideoDownloadService extends IntentService {
    /**
     * Set by onDestroy on the main thread and read by the download loop on the worker thread;
     * volatile makes the write visible there.
     */
    private volatile boolean stopRequested;

    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    @Override
    public void onDestroy() {
        this.stopRequested = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Video> videos;
        VideoRepository repository = ServiceFactory.instance.createRepository(getApplicationContext());
        if (repository.getDiskSpace().getEnoughSpace()) {
            VideosFeed videosFeed = repository.getVideosFeed();
            if (videosFeed != null) {
                videos = videosFeed.getShortFormVideos();
            } else {
                videos = null;
            }
            if (videos != null) {
                int i = 0;
                while (i < videos.size() && !this.stopRequested && repository.isAdsShowing()) {
                    // Checked before each download: with three videos and Wi-Fi lost after the
                    // first, only video 0 is cached and the whole run ends.
                    if (!ContextExtensionsKt.isOnWifiOrWimax(getApplicationContext())) {
                        return;
                    }
                    repository.cacheVideo(videos.get(i));
                    i++;
                }
            }
        }
    }
}
