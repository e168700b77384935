/*
 * Checks that VideoAdapter and DownloadsAdapter report a row's position at click time, not the
 * position it had when it was bound. Each adapter first shows videos 1 to 4 and then all five. The
 * row at position 2 was bound at position 1 and moved down by the insert. onClick records the
 * position it receives, so both clicks must record 2.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import net.syvonix.loolookids.ServiceFactory;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.ui.player.PlayerActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import repository.VideoRepository;

@RunWith(RobolectricTestRunner.class)
public class PlayerAdaptersTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<Integer> clicked = new ArrayList<>();
    /**
     * A Kotlin function type used from Java has to return Unit.INSTANCE.
     */
    private final Function2<Video, Integer, Unit> onClick = (video, position) -> {
        clicked.add(position);
        return Unit.INSTANCE;
    };

    /** Shows the list without its first video, then with it: the other rows move down without a rebind. */
    private void clickThirdRowAfterAnInsertAbove(RecyclerView.Adapter<?> adapter, Consumer<List<Video>> setItems) {
        List<Video> videos = PlayerActivityTest.Companion.videos(5);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        setItems.accept(videos.subList(1, 5));
        // Runs the main looper's posted work for 100 ms of fake time so the new list is applied
        // and laid out before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        setItems.accept(videos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 2 now holds the video that sat at position 1 in the first list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
    }

    @Test
    public void aRowMovedByANewListReportsItsPositionAtClickTime() {
        // Registers PicassoProvider, which Picasso.get() relies on for its context, before any
        // adapter is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        VideoRepository repository = ServiceFactory.instance.createRepository(activity);
        VideoAdapter videos = new VideoAdapter(repository, onClick);
        clickThirdRowAfterAnInsertAbove(videos, videos::setItems);
        // The third callback returns Unit and records nothing.
        DownloadsAdapter downloads = new DownloadsAdapter(repository, onClick, video -> Unit.INSTANCE);
        clickThirdRowAfterAnInsertAbove(downloads, downloads::setItems);
        // One click per adapter, and each click must report position 2.
        assertEquals(Arrays.asList(2, 2), clicked);
    }
}
