/*
 * Checks that cache cleanup removes video files the current feed does not name and temporary
 * downloads older than a day, while keeping the feed's own files and a fresh temporary file. The
 * bundled config and feed supply one known video. Six empty files are then placed across the first
 * two video directories, and startCacheCleanup is asked to start the service. The intent it
 * started is then handled on the test thread by calling onHandleIntent directly.
 */
package net.syvonix.loolookids.data.local;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import app.remote.VideoRemoteRepository;
import app.settings.LocalVideoRepository;
import app.settings.PreferencesManager;
import app.settings.VideoFileStore;
import net.syvonix.loolookids.model.Video;
import repository.VideoRepository;
import repository.VideoRepositoryImpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheCleanupServiceTest {
    @Test
    public void removesCachedFilesThatTheFeedNoLongerNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesManager.factory.init(app);
        System.setProperty("loolookids.contentUrl", "http://localhost:1/");
        VideoRepository repository = new VideoRepositoryImpl(new VideoRemoteRepository(app), new LocalVideoRepository(app));
        repository.loadBundledConfigIfMissing();
        repository.getSelectedLanguage();
        repository.loadBundledFeedIfMissing();
        Video video = repository.getVideosFeed().getShortFormVideos().get(0);

        VideoFileStore store = VideoFileStore.instance;
        List<File> dirs = store.allVideoDirs(app);
        File kept = store.videoFile(app, video.getVideoKey());
        File keptThumbnail = store.thumbnailFile(app, video.getThumbnailKey());
        // This name is hashed the same way the store names its files, from a key the feed does not
        // contain, so only its absence from the feed can mark it for removal.
        File stale = new File(dirs.get(0), store.hashFileKey("en/old_sd.mp4"));
        // An arbitrary name in the second directory that matches no key in the feed.
        File staleInCache = new File(dirs.get(1), "other");
        File recentTemp = store.tempVideoFile(app);
        // Named like a temporary download but created directly, so its age alone decides whether
        // it stays.
        File oldTemp = new File(dirs.get(1), "videotemp_1");
        for (File file : new File[]{kept, keptThumbnail, stale, staleInCache, recentTemp, oldTemp}) {
            // createNewFile returns false if the file already exists, so a file left over from an
            // earlier run fails the test here.
            assertTrue(file.createNewFile());
        }
        // Moves the timestamp 25 hours back: 25 × 60 × 60 × 1000 = 90,000,000 ms. recentTemp keeps
        // its current time, so age is the only difference between the two temporary files.
        oldTemp.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);

        repository.startCacheCleanup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CacheCleanupService.class.getName(), started.getComponent().getClassName());
        // The service handles the very intent the repository started, on the test thread, so the
        // cleanup has finished before the checks below.
        Robolectric.setupService(CacheCleanupService.class).onHandleIntent(started);

        assertTrue(kept.exists());
        assertTrue(keptThumbnail.exists());
        assertTrue(recentTemp.exists());
        assertFalse(stale.exists());
        assertFalse(staleInCache.exists());
        assertFalse(oldTemp.exists());
    }
}
