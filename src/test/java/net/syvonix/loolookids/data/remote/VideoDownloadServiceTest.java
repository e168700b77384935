/*
 * Checks when the video download service fetches the feed's videos from a local content server,
 * and how each download is signed. Every test starts from the same state: a server started for one
 * country, the first configured language selected and saved, and free space registered for the
 * video directory. The service runs on a thread of its own, and what it requested is read from the
 * server's log. The two requests made during setup are taken off that log first, so later counts
 * and taken requests concern downloads only.
 */
package net.syvonix.loolookids.data.remote;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.remote.VideoRemoteRepository;
import app.settings.LocalVideoRepository;
import app.settings.PreferencesManager;
import app.settings.VideoFileStore;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import repository.ContentServer;
import repository.PurchaseRepository;
import repository.VideoRepository;
import repository.VideoRepositoryImpl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDownloadServiceTest {
    private Application app;
    private MockWebServer server;
    private VideoRepository repository;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferencesManager.factory.init(app);
        server = ContentServer.start("US");
        repository = new VideoRepositoryImpl(new VideoRemoteRepository(app), new LocalVideoRepository(app));
        repository.loadBundledConfigIfMissing();
        LanguageModel english = repository.fetchConfig().getLanguages().get(0);
        repository.selectLanguage(english);
        repository.saveLanguage(english);
        // Robolectric reports 1000 total, free and available blocks for this path.
        ShadowStatFs.registerStats(VideoFileStore.instance.getFilesVideoDir(app), 1000, 1000, 1000);
        // takeRequest blocks until a request arrives, so setup cannot finish before both of these
        // requests have been made.
        server.takeRequest();
        server.takeRequest();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of the given type as the active one, so the service sees Wi-Fi
        // or mobile data as each test needs.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the service's work on a worker thread, as IntentService does, and returns what it threw. */
    private Throwable runService() throws InterruptedException {
        VideoDownloadService service = Robolectric.setupService(VideoDownloadService.class);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // join makes the run synchronous for the caller, and catching Throwable lets an error or
        // failed assertion inside the service be returned and checked on the test thread.
        Thread worker = new Thread(() -> {
            try {
                service.onHandleIntent(new Intent(app, VideoDownloadService.class));
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        return thrown.get();
    }

    @Test
    public void downloadsTheFeedsVideosOnWifiForASubscriber() throws Exception {
        // One saved purchase is enough for the device to count as a subscriber.
        PurchaseRepository.INSTANCE.savePurchases(Collections.singletonList(new PurchaseDetail("GPA.1", 1L, 0)));
        network(ConnectivityManager.TYPE_WIFI);

        // As the next assertion shows, refreshAds is what starts the service here.
        repository.refreshAds();
        assertEquals(VideoDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(runService());

        for (Video video : repository.getVideosFeed().getShortFormVideos()) {
            assertTrue(repository.isVideoCached(video));
            // Every short-form video must be stored with the same expected length of 7775 bytes.
            assertEquals(7775, VideoFileStore.instance.videoFile(app, video.getVideoKey()).length());
        }
        // The first download request must carry a token and an expiry in its query string.
        RecordedRequest download = server.takeRequest();
        assertTrue(download.getPath(), download.getPath().matches("/video/clip\\.mp4\\?token=[A-Za-z0-9_-]+&expires=\\d+"));

        // Stopping the fetch must stop the service, which appears as the next stopped-service
        // intent.
        repository.stopFetchingVideos();
        assertEquals(VideoDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheTokenKeySettingNoDownloadIsSigned() throws Exception {
        // With the token key property cleared, cacheVideo makes no request: the count stays at the
        // two made during setup, and the video is not cached.
        System.clearProperty(VideoRemoteRepository.TOKEN_KEY_PROPERTY);
        Video video = repository.getVideosFeed().getShortFormVideos().get(0);
        repository.cacheVideo(video);
        assertFalse(repository.isVideoCached(video));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void downloadsNothingOffWifiUnsubscribedOrWithAutoDownloadOff() throws Exception {
        // Three cases run in turn, each through the service directly: no purchase on Wi-Fi, a
        // subscriber with auto-download off, and a subscriber on mobile data.
        network(ConnectivityManager.TYPE_WIFI);
        assertNull(runService());

        PurchaseRepository.INSTANCE.savePurchases(Collections.singletonList(new PurchaseDetail("GPA.1", 1L, 0)));
        repository.setAdsEnabled(false);
        assertNull(runService());

        repository.setAdsEnabled(true);
        network(ConnectivityManager.TYPE_MOBILE);
        repository.refreshAds();
        // On mobile data, refreshAds must not start the service at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(runService());

        // Subtracting the two setup requests shows that none of the three runs made a request.
        assertEquals(0, server.getRequestCount() - 2);
        assertTrue(repository.hasNoDownloads());
    }
}
