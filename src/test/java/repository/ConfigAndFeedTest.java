/*
 * Tests VideoRepositoryImpl, built from its remote and local parts, against the files
 * ContentServer serves, which report "US" as the country. The tests cover fetching the config and
 * feeds, falling back to bundled copies when the server is down, filtering and ordering of the
 * remote feed, and choosing the selected language. Several tests change the default Locale, so
 * tearDown resets it to US.
 */
package repository;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.remote.VideoRemoteRepository;
import app.settings.LocalVideoRepository;
import app.settings.PreferencesManager;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.VideosFeed;
import net.syvonix.sharedbilling.model.PurchaseDetail;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigAndFeedTest {
    private Application app;
    private MockWebServer server;
    private VideoRepository repository;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The preferences are initialised before the repository is built and before the later
        // calls to factory.getInstance().
        PreferencesManager.factory.init(app);
        server = ContentServer.start("US");
        repository = new VideoRepositoryImpl(new VideoRemoteRepository(app), new LocalVideoRepository(app));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Tests set the default Locale to Spanish or French, and that setting is JVM-wide, so it
        // is reset for the tests that follow.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void fetchesTheConfigThenTheFeedOfTheChosenLanguage() throws Exception {
        // The bundled config is put in place first. fetchConfig() then reads the server's copy,
        // the first request checked at 266.
        repository.loadBundledConfigIfMissing();
        ConfigModel config = repository.fetchConfig();
        assertEquals(2, config.getLanguages().size());
        LanguageModel language = repository.getSelectedLanguage();
        // Robolectric's default locale is English, which the config contains, so English is
        // selected with nothing stored.
        assertEquals("en", language.getCode());
        repository.loadBundledFeedIfMissing();
        VideosFeed feed = repository.loadVideosFeed(language);
        assertEquals("en", feed.getLanguage());
        assertEquals("Red ball", feed.getShortFormVideos().get(0).getTitle());
        // takeRequest() returns requests in arrival order. So the config is fetched before the
        // English feed.
        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals("/feed_en.json", server.takeRequest().getPath());
        // The stored country code comes from the CDN-RequestCountryCode header that ContentServer
        // puts on every response.
        assertEquals("US", PreferencesManager.factory.getInstance().getCountryCode());

        LanguageModel spanish = config.getLanguages().get(1);
        assertTrue(repository.selectLanguage(spanish));
        repository.saveLanguage(spanish);
        assertEquals("Pelota roja", repository.getVideosFeed().getShortFormVideos().get(0).getTitle());
    }

    @Test
    public void usesTheBundledConfigAndFeedsWhenTheServerIsUnreachable() throws Exception {
        // With the server stopped, every request fails, and the repository has only what the
        // bundled config and feeds give it.
        server.shutdown();
        repository.loadBundledConfigIfMissing();
        assertEquals(2, repository.fetchConfig().getLanguages().size());
        LanguageModel english = repository.getSelectedLanguage();
        repository.loadBundledFeedIfMissing();
        assertEquals("en", repository.loadVideosFeed(english).getLanguage());
        LanguageModel spanish = repository.getConfig().getLanguages().get(1);
        assertTrue(repository.selectLanguage(spanish));
        repository.saveLanguage(spanish);
        // Saving Spanish switches the feed to the bundled Spanish one, with no server.
        assertEquals("es", repository.getVideosFeed().getLanguage());
    }

    @Test
    public void remoteFeedDropsVideosWithoutSourcesAndSortsByOrder() throws Exception {
        MockWebServer feedServer = new MockWebServer();
        // Each video's content needs at least one source like this; the id 8 entry below has an
        // empty list.
        String source = "{\"url\":\"u\",\"downloadSD\":\"s\",\"downloadHD\":\"h\",\"urlHD\":\"h\",\"urlSD\":\"s\"}";
        feedServer.enqueue(new MockResponse().setBody("{\"language\":\"en\",\"shortFormVideos\":["
                + "{\"id\":7,\"order\":2,\"title\":\"b\",\"thumbnailSmall\":\"t\",\"content\":{\"duration\":1,\"videos\":[" + source + "]}},"
                + "{\"id\":8,\"order\":3,\"title\":\"empty\",\"thumbnailSmall\":\"t\",\"content\":{\"duration\":1,\"videos\":[]}},"
                + "{\"id\":9,\"order\":1,\"title\":\"a\",\"thumbnailSmall\":\"t\",\"content\":{\"duration\":1,\"videos\":[" + source + "]}}]}"));
        // Only the feed URL, pointing at this separate server, matters here. The other fields are
        // left empty or null.
        LanguageModel language = new LanguageModel("en", "English", null, null, feedServer.url("/feed").toString(),
                "", null, null, null, null, null, null);

        VideosFeed feed = new VideoRemoteRepository(app).fetchVideosFeed(language);

        // Traced case: id 8 has no sources and is dropped. The others sort by order, so 9 (order
        // 1) comes before 7 (order 2), even though 7 came first in the JSON.
        assertEquals(2, feed.getShortFormVideos().size());
        assertEquals(9, feed.getShortFormVideos().get(0).getId());
        assertEquals(7, feed.getShortFormVideos().get(1).getId());
        feedServer.shutdown();
    }

    @Test
    public void choosesTheLanguageFromTheStoredCodeTheDeviceOrTheDefault() throws Exception {
        server.shutdown();
        repository.loadBundledConfigIfMissing();
        // With the server down, the bundled config decides. A Spanish device picks "es".
        Locale.setDefault(new Locale("es"));
        assertEquals("es", repository.getSelectedLanguage().getCode());
        repository.saveLanguage(null);
        Locale.setDefault(Locale.FRENCH);
        // French is not in the config. With nothing stored and no subscription, no language is
        // selected, and none is saved to the preferences.
        assertNull(repository.getSelectedLanguage());
        assertNull(PreferencesManager.factory.getInstance().getSelectedLanguage());

        // A subscriber with no stored choice gets the config's default language.
        PurchaseRepository.INSTANCE.savePurchases(Collections.singletonList(new PurchaseDetail("GPA.1", 1L, 0)));
        assertEquals("en", repository.getSelectedLanguage().getCode());
        Locale.setDefault(new Locale("es"));
        assertEquals("en", repository.getSelectedLanguage().getCode());

        // With a single language, that one is chosen whatever is stored.
        ConfigModel config = repository.getConfig();
        // This config keeps only the Spanish entry, index 1 of the bundled one.
        PreferencesManager.factory.getInstance().setConfig(new ConfigModel(null, Arrays.asList(config.getLanguages().get(1))));
        assertEquals("es", repository.getSelectedLanguage().getCode());
    }
}
