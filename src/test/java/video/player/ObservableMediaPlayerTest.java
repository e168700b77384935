/*
 * Checks that ObservableMediaPlayer reports itself prepared once Robolectric's MediaPlayer
 * finishes its asynchronous prepare.
 */
package video.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ObservableMediaPlayerTest {
    @Test
    public void isPreparedOnceTheAsyncPreparationEnds() {
        Uri uri = Uri.parse("http://localhost/clip.mp4");
        // The URI is registered with ShadowMediaPlayer's media info: a duration of 2000 ms and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ObservableMediaPlayer player = new ObservableMediaPlayer();
        player.setDataSourceAndPrepare(RuntimeEnvironment.getApplication(), uri);
        // The prepared callback is posted to the main looper. It runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPrepared());
    }
}
