package net.syvonix.loolookids.data.local;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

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
        // Without a feed nothing is deleted, so a missing feed never empties the cache.
        VideosFeed videosFeed = ServiceFactory.instance.createRepository(getApplicationContext()).getVideosFeed();
        if (videosFeed != null) {
            // File names that are still referenced by the feed
            List<String> referencedNames = new ArrayList<>();
            for (Video video : videosFeed.getShortFormVideos()) {
                VideoFileStore videoFileStore = VideoFileStore.instance;
                // Each video keeps two names: its hashed video key, and its hashed thumbnail key
                // with ".jpg" added. Any other file name is a deletion candidate.
                referencedNames.add(videoFileStore.hashFileKey(video.getVideoKey()));
                referencedNames.add(videoFileStore.hashFileKey(video.getThumbnailKey()) + ".jpg");
            }
            // Read once, so every file is aged against the same instant.
            long now = new Date().getTime();
            Iterator<File> it = VideoFileStore.instance.allVideoDirs(getApplicationContext()).iterator();
            while (it.hasNext()) {
                File[] files = it.next().listFiles();
                // listFiles returns null for a missing or unreadable directory, and such a
                // directory is skipped.
                if (files != null) {
                    int length = files.length;
                    int i = 0;
                    while (i < length) {
                        File file = files[i];
                        i++;
                        try {
                            if (!referencedNames.contains(file.getName())) {
                                String name = file.getName();
                                // Temporary downloads are kept for up to one day
                                if (!StringsKt.startsWith(name, "videotemp", false) || now - file.lastModified() > DateUtils.DAY_IN_MILLIS) {
                                    // Reached for any name failing the "videotemp" test, or for
                                    // one passing it once it is older than one day. The delete
                                    // result is ignored, so a file that stays is tried again on
                                    // the next run.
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
