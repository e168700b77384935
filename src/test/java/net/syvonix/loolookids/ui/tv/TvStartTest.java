/*
 * Robolectric tests that run the app's TV screens under the "television" resource qualifier. Each
 * test reaches a screen the way the app does. open() makes the navigator call on a bare host
 * activity, then starts the screen with the intent that call produced. The test then drives views,
 * fragments or preferences and checks either the next activity started, through next(), or the
 * state of the shared repository. await() polls a condition and drains the main looper between
 * polls, so work posted back from other threads gets to run. loadContent() starts a local server
 * that tearDown shuts down after each test.
 */
package net.syvonix.loolookids.ui.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ListRow;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.ui.home.HomeTVActivity;
import net.syvonix.loolookids.ui.language.LanguageTVActivity;
import net.syvonix.loolookids.ui.player.PlayerTVActivity;
import net.syvonix.loolookids.ui.search.SearchTVActivity;
import net.syvonix.loolookids.ui.search.SearchTVFragment;
import net.syvonix.loolookids.ui.settings.SettingsTVActivity;
import net.syvonix.loolookids.ui.settings.SettingsTVFragment;
import net.syvonix.loolookids.ui.splash.SplashActivity;
import net.syvonix.loolookids.ui.splash.SplashTVActivity;
import net.syvonix.loolookids.ui.subscribe.SubscribeTVActivity;

import com.squareup.picasso.PicassoProvider;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import repository.ContentServer;
import repository.VideoRepository;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvStartTest {
    /**
     * The tests read the state that the screens change through this repository, for example the
     * language chosen at 138. It must therefore see the same stored state as the repository the
     * screens get from ServiceFactory.
     */
    private final VideoRepository repository = ServiceFactory.instance.createRepository(RuntimeEnvironment.getApplication());
    /**
     * This stays null unless loadContent() ran, which is why stopServer checks it.
     */
    private MockWebServer server;

    @Before
    public void startPicasso() {
        // Robolectric does not start content providers on its own. This registers Picasso's
        // provider under the authority built from the app's package, so Picasso has its context
        // when a screen asks for it.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.syvonix.cleoandcuquin.com.squareup.picasso");
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * The loop checks the condition at most 101 times. When it is still false at i = 100, the
     * assertion fails, after 100 sleeps of 50 ms, which is about five seconds plus idle time. Each
     * pass sleeps and then idles the main looper, so callbacks that other threads posted to it run
     * before the next check.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static IntentForResult next(Activity activity, Class<?> expected) throws InterruptedException {
        // This is a one-slot array because a lambda can only capture effectively final locals; the
        // lambda writes the polled intent into it.
        IntentForResult[] next = new IntentForResult[1];
        // Each successful poll takes the intent off the shadow's queue. Two calls in a row
        // therefore check two successive starts, not the same one twice.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // For an implicit intent, one with no component, the action is compared with the expected
        // class's name instead of a component class name.
        assertEquals(expected.getName(), next[0].intent.getComponent() == null ? next[0].intent.getAction() : next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /** Starts the screen that the TV navigator's call opens. */
    private static <T extends FragmentActivity> T open(Class<T> type, Consumer<EventTracker> call) throws InterruptedException {
        // The navigator is built on a plain FragmentActivity, so the only start the host records
        // is the one the call makes.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        call.accept(ServiceFactory.instance.createNavigator(host));
        // The screen is built from the captured intent, so it gets exactly the extras and data the
        // navigator put in.
        T activity = Robolectric.buildActivity(type, next(host, type).intent).setup().get();
        // This runs work that setup() posted to the main looper, before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The content stand-in's config and English feed, as the splash leaves them. */
    private void loadContent() throws Exception {
        // This must come first. It sets the base-URL property that fetchConfig() reads, and it
        // serves "US" as the country.
        server = ContentServer.start("US");
        repository.fetchConfig();
        // getConfig() is only filled after fetchConfig(). Index 0 is the config's first language,
        // which is English in the feed the tests expect.
        repository.selectLanguage(repository.getConfig().getLanguages().get(0));
        repository.saveLanguage(repository.getConfig().getLanguages().get(0));
    }

    @Test
    @Config(qualifiers = "fr-television")
    public void tvLaunchAsksForALanguageAndItsResultReachesThePresenter() throws Exception {
        // This is the intent a TV launcher sends. Resolving it through the package manager checks
        // the manifest's leanback entry, not just the class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo;
        assertEquals(SplashTVActivity.class.getName(), launcher.name);
        SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class, main.setClassName(launcher.packageName, launcher.name)).setup().get();

        // No French in the config: the TV language screen, for the splash's result.
        IntentForResult language = next(splash, LanguageTVActivity.class);
        // The splash asks for the language screen for a result. The result is routed back to it
        // only under this request code.
        assertEquals(SplashActivity.LANGUAGE_SELECTION_REQUEST_CODE, language.requestCode);
        // This hands RESULT_OK back to the splash as if the language screen had finished. The
        // splash should then go on to Home and finish itself.
        shadowOf(splash).receiveResult(language.intent, Activity.RESULT_OK, null);
        next(splash, HomeTVActivity.class);
        await(splash::isFinishing);
    }

    @Test
    public void tvLanguageListsTheConfigsLanguagesAndChoosingOneSwitchesTheFeed() throws Exception {
        // No server runs in this test, so the language list comes from the config bundled with the
        // app.
        repository.loadBundledConfigIfMissing();
        LanguageTVActivity screen = open(LanguageTVActivity.class, tracker -> tracker.navigateToLanguage(0));
        android.app.Fragment host = screen.getFragmentManager().findFragmentById(R.id.languageTvFragment);
        // The preference list is a child of the framework fragment found at 128, held in
        // android.R.id.list_container. So it is reached through the host's child fragment manager.
        PreferenceFragment list = (PreferenceFragment) host.getChildFragmentManager().findFragmentById(android.R.id.list_container);
        // Preference keys are the language indices as strings. The title is filled asynchronously,
        // hence the await.
        await(() -> "English".equals(String.valueOf(list.findPreference("0").getTitle())));
        assertEquals("Español", list.findPreference("1").getTitle());
        // The bundled config has two languages (checked in ConfigAndFeedTest). The third slot
        // exists but is hidden.
        assertFalse(list.findPreference("2").isVisible());

        // English was taken from the device; switching asks for no confirmation on TV.
        list.findPreference("1").performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("es", repository.getSelectedLanguage().getCode());
        // "Pelota roja" is the first Spanish short video, so the repository's feed has switched
        // along with the language.
        assertEquals("Pelota roja", repository.getVideosFeed().getShortFormVideos().get(0).getTitle());
    }

    @Test
    public void tvHomeShowsTheGridAndTheBannerAndItsButtonsOpenWhatTheySay() throws Exception {
        loadContent();
        // The navigator's finishSplash call is what opens Home, as at the end of the splash flow.
        HomeTVActivity home = open(HomeTVActivity.class, EventTracker::finishSplash);
        RecyclerView grid = home.findViewById(R.id.videoList);
        // Four videos and the related app for TV.
        await(() -> grid.getAdapter().getItemCount() == 5);
        View banner = home.findViewById(R.id.adBanner);
        // The banner becomes visible only once its content has loaded, so the test waits rather
        // than asserting at once.
        await(() -> banner.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.searchButton).performClick();
        next(home, SearchTVActivity.class);
        home.findViewById(R.id.settingsButton).performClick();
        next(home, SettingsTVActivity.class);
        home.findViewById(R.id.shuffleButton).performClick();
        // Shuffle hands every video of the feed to the player: four items, without the related-app
        // entry.
        assertEquals(4, next(home, PlayerTVActivity.class).intent.getParcelableArrayListExtra(PlayerTVActivity.EXTRA_VIDEOS).size());
        banner.performClick();
        // ContentServer rewrites the localhost base in the served JSON to this server's URL, so
        // the banner's link resolves to the server root.
        assertEquals(server.url("/").toString(), String.valueOf(shadowOf(home).getNextStartedActivity().getData()));
    }

    @Test
    public void tvSearchShowsMatchingTitlesThatPlayOrOpenSubscribeWhenLocked() throws Exception {
        loadContent();
        // The call named navigateToCategories is what opens the TV search screen.
        SearchTVActivity search = open(SearchTVActivity.class, tracker -> tracker.navigateToCategories(1, null));
        SearchTVFragment fragment = (SearchTVFragment) search.getSupportFragmentManager().findFragmentById(R.id.searchTvFragment);
        // The query is upper-case, yet it matches "Yellow sun", so matching ignores case.
        fragment.onQueryTextChange("SUN");
        // Results arrive as leanback rows, and the single match sits in the first row's adapter.
        ListRow row = (ListRow) fragment.getResultsAdapter().get(0);
        assertEquals(1, row.getAdapter().size());
        Video sun = (Video) row.getAdapter().get(0);
        assertEquals("Yellow sun", sun.getTitle());

        // The fourth video is locked without access; the first plays.
        fragment.getRowsSupportFragment().getOnItemViewClickedListener().onItemClicked(null, sun, null, row);
        next(search, SubscribeTVActivity.class);
        fragment.onQueryTextSubmit("ball");
        Video ball = (Video) ((ListRow) fragment.getResultsAdapter().get(0)).getAdapter().get(0);
        fragment.getRowsSupportFragment().getOnItemViewClickedListener().onItemClicked(null, ball, null, row);
        // The player must receive the clicked video's id. The default of -1 makes a missing extra
        // fail the assertion.
        assertEquals(ball.getId(), next(search, PlayerTVActivity.class).intent.getIntExtra(PlayerTVActivity.EXTRA_CURRENT_ID, -1));
    }

    @Test
    public void tvSettingsStoreTheSwitchesThroughThePresenterAndOpenSubscribeAndLanguage() throws Exception {
        SettingsTVActivity settings = open(SettingsTVActivity.class, EventTracker::navigateToSettings);
        SettingsTVFragment host = (SettingsTVFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settingsTvFragment);
        // As with the language screen, the preference list is the host fragment's child at
        // android.R.id.list_container.
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) host.getChildFragmentManager().findFragmentById(android.R.id.list_container);

        SwitchPreference autoplay = list.findPreference("pref_autoplay");
        assertFalse(autoplay.isChecked());
        // The click alone must store the new value. The assertion reads it straight back from the
        // repository, with no save step in between.
        autoplay.performClick();
        assertTrue(repository.isAutoplay());
        assertFalse(repository.isRandomize());
        ((SwitchPreference) list.findPreference("pref_randomize")).performClick();
        assertTrue(repository.isRandomize());

        // Unpaid (the billing stand-in), so remove-ads shows and opens subscribe.
        Preference removeAds = list.findPreference(settings.getString(R.string.settings_remove_ads_preference_key));
        assertTrue(removeAds.isVisible());
        removeAds.performClick();
        next(settings, SubscribeTVActivity.class);
        list.findPreference(settings.getString(R.string.settings_language_preference_key)).performClick();
        next(settings, LanguageTVActivity.class);
    }
}
