/*
 * Walks the phone's start screens in Robolectric, using real activities and the app's bundled
 * data. Helpers launch the splash with the launcher intent, collect visible text views, and find a
 * view by its exact text. Others load the feed for the current language, prepare a switch to
 * Español, and open home once its grid holds four items. await runs the app's threads and the main
 * looper between checks. Each test follows one decision: where the splash goes, how a phone
 * confirms a language switch and a tablet skips the question, what home opens, and when home
 * offers premium or asks for a review.
 */
package net.syvonix.loolookids.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProviders;

import app.home.HomeViewModel;
import app.home.VideosList;
import app.premium.PremiumDialogFragment;
import app.settings.PreferencesManager;
import app.settings.VideoFileStore;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.ui.home.HomeActivity;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.ui.language.LanguageActivity;
import net.syvonix.loolookids.ui.player.PlayerActivity;
import net.syvonix.loolookids.ui.search.SearchActivity;
import net.syvonix.loolookids.ui.settings.SettingsTVActivity;
import net.syvonix.loolookids.ui.splash.SplashActivity;
import net.syvonix.loolookids.ui.subscribe.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import net.syvonix.sharedbilling.model.PurchaseDetail;

import repository.PurchaseRepository;
import repository.VideoRepository;

/** The phone's start: splash, language choice and home, each opened as the app opens it (no content server: the bundled assets). */
@RunWith(RobolectricTestRunner.class)
public class PhoneStartTest {

    // Lets the app's threads and the main looper run until done holds.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times. Each round sleeps 25 ms of real time and advances the main looper
        // by 50 ms, so the wait fails after about 5 s of real time and 10 s of looper time.
        boolean held = false;
        // The condition is read before each round, so a condition that already holds returns at
        // once without running the looper.
        for (int i = 0; i < 200 && !(held = done.getAsBoolean()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // When time runs out, the test fails with a plain assertion error.
        assertTrue(held);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        // Unlike the search in AppHost, empty text views are kept here too, and the views
        // themselves are returned so a test can click them.
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static TextView text(View root, String text) {
        for (TextView view : texts(root, new ArrayList<>())) {
            // The whole text must match exactly; the first match in depth-first order is returned.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        // The error names the missing text, so a failure says what was not found.
        throw new AssertionError("no " + text);
    }

    private static VideoRepository englishFeed() {
        VideoRepository repository = ServiceFactory.instance.createRepository(RuntimeEnvironment.getApplication());
        repository.loadBundledConfigIfMissing();
        // selectLanguage must return true for the language already selected, so that language's
        // bundled feed is in place before any screen opens.
        assertTrue(repository.selectLanguage(repository.getSelectedLanguage()));
        return repository;
    }

    @Test
    public void splashGoesHomeWhenTheDeviceLanguageIsOffered() throws Exception {
        SplashActivity splash = launch();
        // The splash finishes when it moves on, and the activity it started must then be home.
        await(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "fr")
    public void splashAsksForALanguageWhenNoneCanBeChosenAndFailsWithoutOne() throws Exception {
        // Under the French qualifier, the splash must start the language screen for a result,
        // using its own request code.
        SplashActivity splash = launch();
        IntentForResult[] next = new IntentForResult[1];
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivityForResult()) != null);
        assertEquals(LanguageActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(SplashActivity.LANGUAGE_SELECTION_REQUEST_CODE, next[0].requestCode);

        // Cancelling the language choice must make the splash show a dialog with its setup error
        // text; text fails if that string is not found.
        shadowOf(splash).receiveResult(next[0].intent, Activity.RESULT_CANCELED, null);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        text(dialog.getWindow().getDecorView(), splash.getString(R.string.splash_setup_error));
    }

    /** Opens the language screen with a downloaded video (switching drops it, so a phone asks first) and saves Español. */
    private static LanguageActivity saveSpanish() throws Exception {
        File dir = VideoFileStore.instance.allVideoDirs(RuntimeEnvironment.getApplication()).get(0);
        dir.mkdirs();
        // createNewFile must actually create the file, so a file left behind by an earlier test
        // fails here.
        assertTrue(new File(dir, "video").createNewFile());
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, LanguageActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View root = activity.getWindow().getDecorView();
        // Three visible text views are expected once the language list has loaded.
        await(() -> texts(root, new ArrayList<>()).size() == 3);

        text(root, "Español").performClick();
        // The confirm button becomes enabled only after a language is picked, so the test waits
        // for it before clicking.
        await(() -> root.findViewById(R.id.confirmButton).isEnabled());
        root.findViewById(R.id.confirmButton).performClick();
        return activity;
    }

    @Test
    public void aConfirmedLanguageSwitchesTheFeedAndReturns() throws Exception {
        VideoRepository repository = englishFeed();
        LanguageActivity activity = saveSpanish();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is formatted with the current language name first and the new one second:
        // English, then Español.
        text(dialog.getWindow().getDecorView(), activity.getString(R.string.language_switch_message, "English", "Español"));
        // The positive button confirms the switch; the activity must then finish with RESULT_OK,
        // and the feed must change to Spanish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("es", repository.getVideosFeed().getLanguage());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletSwitchesTheLanguageWithoutAsking() throws Exception {
        VideoRepository repository = englishFeed();
        LanguageActivity activity = saveSpanish();
        await(activity::isFinishing);
        // No dialog was ever shown, and the feed still switched.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("es", repository.getVideosFeed().getLanguage());
    }

    private static HomeActivity home() throws InterruptedException {
        englishFeed();
        // Picasso's provider is set up by hand so image loading in the grid has an application
        // context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.vRecycler);
        // Four grid children are expected: three feed videos and the related-app entry, as the
        // titles in the next test show.
        await(() -> grid.getChildCount() == 4);
        return home;
    }

    @Test
    public void homeShowsTheFeedAndRelatedAppAndOpensSettingsAndTheStoreLink() throws Exception {
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.vRecycler);
        // The premium dialog waits a week after the first visit.
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
        for (String title : new String[]{"Red ball", "Green frog", "Blue sea", "English"}) {
            text(grid, title);
        }

        home.findViewById(R.id.buttonSettings).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The settings button opens SettingsTVActivity on the phone as well.
        assertEquals(SettingsTVActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((View) text(grid, "English").getParent()).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://localhost:8000/"), link.getData());
    }

    @Test
    public void homeOpensThePlayerSearchAndForALockedVideoSubscribe() throws Exception {
        HomeActivity home = home();
        RecyclerView grid = home.findViewById(R.id.vRecycler);
        // Clicking adapter position 1 must start the player with all three videos and
        // EXTRA_CURRENT_ID set to 2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.<Video>getParcelableArrayListExtra(PlayerActivity.EXTRA_VIDEOS).size());
        assertEquals(2, player.getIntExtra(PlayerActivity.EXTRA_CURRENT_ID, 0));
        home.findViewById(R.id.buttonShuffle).performClick();
        // Shuffle starts the player with -1 as the current id.
        assertEquals(-1, shadowOf(home).getNextStartedActivity().getIntExtra(PlayerActivity.EXTRA_CURRENT_ID, 0));

        home.findViewById(R.id.btSearch).performClick();
        IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // Search is started for a result with request code 1.
        assertEquals(1, search.requestCode);

        // Without access, videos from the fourth on are locked.
        HomeViewModel model = ViewModelProviders.of(home).get(HomeViewModel.class);
        List<Object> items = new ArrayList<>(model.getVideosList().getValue().getVideos());
        // Inserting a copy of the first video at index 3 puts a video at the fourth position;
        // setValue then makes the grid redraw with it.
        items.add(3, items.get(0));
        model.getVideosList().setValue(new VideosList(items, "en"));
        await(() -> grid.findViewHolderForAdapterPosition(3) != null);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeOffersPremiumAWeekAfterTheFirstVisit() throws Exception {
        // Moves the date 8 days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is past the
        // week the dialog waits.
        PreferencesManager.factory.getInstance().setPremiumShownDate(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        HomeActivity home = home();
        // The premium dialog must be the first fragment attached to home.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof PremiumDialogFragment);
    }

    @Test
    public void homeAsksForAReviewTenDaysAfterThePurchase() throws Exception {
        // Sets the purchase time 11 days back, 950,400,000 ms, which is past the ten days in the
        // test's name.
        PurchaseRepository.INSTANCE.savePurchases(Arrays.asList(new PurchaseDetail("GPA.1", System.currentTimeMillis() - 11 * 24 * 3600 * 1000L, 0)));
        HomeActivity home = home();
        // Waits until the review prompt holds TRUE; a null or false value keeps the wait going
        // until await gives up.
        await(() -> Boolean.TRUE.equals(ViewModelProviders.of(home).get(HomeViewModel.class).getReviewPrompt().getValue()));
    }
}
