package net.syvonix.loolookids.data.local;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.settings.VideoFileStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

/**
 * Deletes cached files in every video directory that the current feed no longer references. Runs
 * on the IntentService worker thread.
 */
public final class CacheCleanupService extends IntentService {
    public CacheCleanupService() {
        super("CleanUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceFactory serviceFactory = ServiceFactory.instance;
        Context applicationContext = getApplicationContext();
        // Without a feed nothing is deleted, so a missing feed never empties the cache.
        VideosFeed videosFeed = serviceFactory.createRepository(applicationContext).getVideosFeed();
        if (videosFeed != null) {
            // File names that are still referenced by the feed
            List list = new ArrayList();
            for (Video video : videosFeed.getShortFormVideos()) {
                VideoFileStore videoFileStore = VideoFileStore.instance;
                // Each video keeps two names: its hashed video key, and its hashed thumbnail key
                // with ".jpg" added. Any other file name is a deletion candidate.
                list.add(videoFileStore.hashFileKey(video.getVideoKey()));
                list.add(videoFileStore.hashFileKey(video.getThumbnailKey()) + ".jpg");
            }
            // Read once, so every file is aged against the same instant.
            long time = new Date().getTime();
            VideoFileStore videoFileStore2 = VideoFileStore.instance;
            Context applicationContext2 = getApplicationContext();
            Iterator<File> it = videoFileStore2.allVideoDirs(applicationContext2).iterator();
            while (it.hasNext()) {
                File[] listFiles = it.next().listFiles();
                // listFiles returns null for a missing or unreadable directory, and such a
                // directory is skipped.
                if (listFiles != null) {
                    int length = listFiles.length;
                    int i = 0;
                    while (i < length) {
                        File file = listFiles[i];
                        i++;
                        try {
                            if (!list.contains(file.getName())) {
                                String name = file.getName();
                                // Temporary downloads are kept for up to one day
                                if (!StringsKt.startsWith(name, "videotemp", false) || time - file.lastModified() > 86400000) {
                                    // Reached for any name failing the "videotemp" test, or for
                                    // one passing it once it is older than 86400000 ms (24 × 60 ×
                                    // 60 × 1000). The delete result is ignored, so a file that
                                    // stays is tried again on the next run.
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one file is recorded and the loop goes on with the next
                            // file.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        }
    }
}
