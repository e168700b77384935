/*
 * Robolectric tests of the search screen over a five-video feed saved locally before each test.
 * setUp stores the feed and opens the screen with the intent that
 * MobileEventTracker.navigateToCategories(1, null) starts from a bare host activity, as the home
 * screen's search button does. results lays out the list and reads each row's text. type sets the
 * query and runs the main looper. tap clicks a row by title and returns the intent the screen
 * started.
 */
package net.syvonix.loolookids.ui.search;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.LocalVideoRepository;
import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.VideosFeed;
import net.syvonix.loolookids.ui.subscribe.SubscribeActivity;
import repository.VideoRepository;
import tracking.MobileEventTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Compared as a string against the started component's class name, so the player class is
     * never loaded here.
     */
    private static final String PLAYER = "net.syvonix.loolookids.ui.player.PlayerActivity";
    private VideoRepository repository;
    private SearchActivity activity;

    @Before
    public void setUp() {
        // Only id and title are set. The feed order differs from alphabetical order, and "Café"
        // carries an accent, so both the sort and the accent-blind match can be checked.
        new LocalVideoRepository(RuntimeEnvironment.getApplication()).saveVideosFeed(new Gson().fromJson(
                "{\"shortFormVideos\":[{\"id\":1,\"title\":\"Zebra dance\"},{\"id\":2,\"title\":\"Café song\"},"
                        + "{\"id\":3,\"title\":\"Apple tree\"},{\"id\":4,\"title\":\"Moon\"},{\"id\":5,\"title\":\"Bubbles\"}]}",
                VideosFeed.class));
        repository = ServiceFactory.instance.createRepository(RuntimeEnvironment.getApplication());
        // The home screen's search button: navigateToCategories(1) without a query.
        FragmentActivity home = Robolectric.setupActivity(FragmentActivity.class);
        new MobileEventTracker(home).navigateToCategories(1, null);
        activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private List<String> results() {
        RecyclerView list = activity.findViewById(R.id.rvResults);
        // Measures and lays out at 1000 × 5000 px so every row gets a view holder;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's item view is read as a TextView showing the title.
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return titles;
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
        idleMainLooper();
    }

    private Intent tap(String title) {
        RecyclerView list = activity.findViewById(R.id.rvResults);
        // A title that is not in the results gives index -1, for which no holder exists.
        list.findViewHolderForAdapterPosition(results().indexOf(title)).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typingFiltersByTitleIgnoringCaseAndAccentsAndAnEmptyQueryListsAllByTitle() {
        // With no query, all five titles are listed sorted by title.
        assertEquals(Arrays.asList("Apple tree", "Bubbles", "Café song", "Moon", "Zebra dance"), results());
        type("CAFE");
        // "CAFE" matches "Café song" though case and accent differ.
        assertEquals(Arrays.asList("Café song"), results());
        // Any other query keeps the feed's order.
        type("e");
        // "e" matches four titles ("Moon" has none), and they keep the feed order: ids 1, 2, 3, 5.
        assertEquals(Arrays.asList("Zebra dance", "Café song", "Apple tree", "Bubbles"), results());
        type("");
        assertEquals(5, results().size());
    }

    @Test
    public void aTapPlaysTheVideoButWithoutAccessTheFourthVideoOnOpensSubscribe() {
        // "Moon" is id 4 and "Bubbles" id 5, both from the fourth video on. Without access they
        // open subscribe, while "Café song" (id 2) opens the player.
        assertEquals(SubscribeActivity.class.getName(), tap("Moon").getComponent().getClassName());
        assertEquals(SubscribeActivity.class.getName(), tap("Bubbles").getComponent().getClassName());
        assertEquals(PLAYER, tap("Café song").getComponent().getClassName());
    }

    @Test
    public void onTheAdsTierTheAdGatePlaysOnWhenNoAdIsReady() {
        // On the ads tier, with these counters and no ad ready, the gate lets the fourth video
        // through to the player.
        repository.setAdsShown(true);
        repository.setPlayCount(1);
        repository.setNextAdCount(1);
        assertEquals(PLAYER, tap("Moon").getComponent().getClassName());
    }
}
