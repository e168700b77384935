/*
 * Robolectric tests of the TV player under the television qualifier. They are driven by key events
 * and read the activity's own ExoPlayer, with no bound service. open sends the phone tests'
 * five-video list through the navigator, builds the TV activity from the captured intent and idles
 * one second. key dispatches a key-down and then idles another second, so each assertion sees the
 * state after the work the key posted. player() reads the private exoPlayer field by reflection,
 * which ties these tests to that field name.
 */
package net.syvonix.loolookids.ui.player

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.ExoPlayer
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.ui.common.LooLooRoundButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class PlayerTVActivityTest {

    /** Opens the TV player as the app does, through the TV navigator. */
    private fun open(videoId: Int): PlayerTVActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceFactory.instance.createNavigator(host).navigateToPlayer(PlayerActivityTest.videos(5), videoId)
        val activity = Robolectric.buildActivity(PlayerTVActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // One second of looper time lets the activity load the first item and post its title
        // before the caller asserts.
        idle(1000)
        return activity
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun PlayerTVActivity.title() = findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle).text.toString()

    private fun PlayerTVActivity.player() = ReflectionHelpers.getField<ExoPlayer>(this, "exoPlayer")

    private fun PlayerTVActivity.key(keyCode: Int) {
        // Only ACTION_DOWN is sent, so the activity must act on key-down.
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        idle(1000)
    }

    @Test
    fun mediaKeysPlayTheChosenNextAndPreviousVideos() {
        val activity = open(2)
        assertEquals("Video 2", activity.title())
        assertEquals(PlayerActivityTest.CLIP, activity.player().currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(activity.player().playWhenReady)

        activity.key(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals("Video 3", activity.title())
        // From video 3, a rewind key followed by a previous key ends on video 1.
        activity.key(KeyEvent.KEYCODE_MEDIA_REWIND)
        activity.key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        assertEquals("Video 1", activity.title())
    }

    @Test
    fun onTheAdsTierTheImaLoaderServesNoAdsAndTheContentPlays() {
        val repository = ServiceFactory.instance.createRepository(RuntimeEnvironment.getApplication())
        // Sets the ads tier and its counters before open, so the activity reads them when it
        // builds the first media item.
        repository.setAdsShown(true)
        repository.setPlayCount(5)
        repository.setNextAdCount(1)
        val activity = open(1)
        val ads = activity.player().currentMediaItem!!.localConfiguration!!.adsConfiguration!!
        // The media item's ad tag is the repository's ads URL.
        assertEquals(repository.getAdsUrl(), ads.adTagUri.toString())
        // Polls up to 30 rounds for real playback, since ExoPlayer prepares on its own thread.
        repeat(30) { if (!activity.player().isPlaying) { Thread.sleep(100); idle(100) } }
        assertTrue(activity.player().isPlaying)
        // With the ad loader serving no ads here, content plays and no ad is marked as playing.
        assertFalse(activity.player().isPlayingAd)
    }

    @Test
    fun aLockedVideoOpensTheTvSubscribeScreen() {
        val activity = open(3)
        // Next from video 3 asks for video 4, the fourth video. The title stays on video 3,
        // playback stops and the TV subscribe screen starts instead.
        activity.key(KeyEvent.KEYCODE_MEDIA_NEXT)
        assertEquals("Video 3", activity.title())
        assertFalse(activity.player().playWhenReady)
        assertEquals("net.syvonix.loolookids.ui.subscribe.SubscribeTVActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun playPauseAndTheMenuKeyWhoseMenuHidesItselfAfterFiveSeconds() {
        val activity = open(1)
        repeat(30) { if (!activity.player().isPlaying) { Thread.sleep(100); idle(100) } }
        activity.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(activity.player().playWhenReady)
        activity.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(activity.player().playWhenReady)
        val pause = activity.findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause)
        // The pause control is part of the on-screen menu, which is hidden while the menu is
        // closed.
        assertEquals(View.GONE, pause.visibility)

        // The menu key opens the menu and makes the pause control visible.
        activity.key(KeyEvent.KEYCODE_MENU)
        assertEquals(View.VISIBLE, pause.visibility)
        // the hide timer is a java.util.Timer, which counts real time
        Thread.sleep(3000)
        // About three and a half seconds have passed by now, short of the five-second hide, so the
        // menu must still show.
        idle(500)
        assertEquals(View.VISIBLE, pause.visibility)
        // Polls for up to five more real seconds until the timer hides the menu.
        repeat(50) { if (pause.visibility != View.GONE) { Thread.sleep(100); idle(100) } }
        assertEquals(View.GONE, pause.visibility)
    }
}
