/*
 * Robolectric tests of the phone player screen together with the player service, in a landscape
 * configuration 900dp wide. Every test starts with open. It sends the player intent through the
 * navigator from a bare host activity, creates the service itself and registers the service's
 * binder for bindService, so the screen and the test share one service instance. settle then pumps
 * the main looper and passes queued startService intents to onStartCommand by hand. Assertions
 * read playback through the binder's ExoPlayer, the title view, started activities and the
 * fragment manager.
 */
package net.syvonix.loolookids.ui.player

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import app.settings.PreferencesManager
import net.syvonix.loolookids.model.AdsVastTags
import net.syvonix.loolookids.model.ConfigModel
import net.syvonix.loolookids.model.LanguageModel
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.model.VideoContent
import net.syvonix.loolookids.model.VideoContentSource
import net.syvonix.loolookids.ui.common.LooLooButton
import net.syvonix.loolookids.ui.common.CustomLongPressTextView
import net.syvonix.loolookids.ui.player.service.PlayerService
import net.syvonix.sharedbilling.model.PurchaseDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import app.settings.VideoFileStore
import org.robolectric.shadows.ShadowStatFs
import repository.BackgroundExecutor
import repository.ContentServer
import repository.PurchaseRepository

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h450dp-land")
class PlayerActivityTest {
    /**
     * The test application, used for system services, for the shadow that records started services
     * and as the context of the repository below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests change ad counters, language and purchases through this repository before calling
     * open, so the screen finds them when it starts.
     */
    private val repository = ServiceFactory.instance.createRepository(app)
    /**
     * Set by open. The field is read before open only at the cost of an
     * UninitializedPropertyAccessException, and a second open replaces the field.
     */
    private lateinit var service: PlayerService
    private lateinit var binder: PlayerService.PlayerBinder
    /**
     * Kept so tests can drive the lifecycle, for example pause, and read the current activity
     * through screen.get().
     */
    private lateinit var screen: ActivityController<PlayerActivity>

    /** Opens the player as the app does, through the navigator, with the service bound in. */
    private fun open(videoId: Int, list: List<Video> = videos(5)): PlayerActivity {
        // Picasso takes its context from this content provider, which Robolectric does not create
        // by itself, so it is set up before any thumbnail loads.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceFactory.instance.createNavigator(host).navigateToPlayer(list, videoId)
        // The navigator's startActivity is only recorded on the host's shadow, so the test takes
        // back the exact intent the app built and reuses it for both the binding and the screen.
        val intent = shadowOf(host).nextStartedActivity
        service = Robolectric.buildService(PlayerService::class.java).create().get()
        // Binds with the same intent the screen will use. Registering the resulting binder below
        // makes the screen's own bindService return this instance instead of a new one.
        binder = service.onBind(intent) as PlayerService.PlayerBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
        // setup runs create, start, postCreate, resume and visible, so the screen binds and asks
        // for playback before settle runs.
        screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        settle()
        return screen.get()
    }

    /** Runs the main looper and hands the screen's startService commands to the service, as Android would. */
    private fun settle() {
        // Ten rounds give one second of looper time in 100 ms steps. The short real sleep lets
        // threads outside the main looper, such as ExoPlayer's playback thread, post their results
        // for the next round.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Commands started while one is handled are delivered in the same round, because the
            // loop stops only when the queue is empty.
            while (true) {
                val command = shadowOf(app).nextStartedService ?: break
                service.onStartCommand(command, 0, 1)
            }
            Thread.sleep(10)
        }
    }

    private fun title() = screen.get().findViewById<TextView>(ViewIds.titleView).text.toString()

    /**
     * Reaches the service's controller through startPlayback with an empty list and index -1.
     * Tests then call setWatched or read isLocked on what it returns.
     */
    private fun controller() = binder.startPlayback(emptyList(), -1)

    @Test
    fun playsTheChosenVideoOnExoPlayer() {
        open(2)
        // open(2) picks id 2, the second of videos(5). Every item's source is CLIP, so the URI
        // check shows that a local stub file was handed to ExoPlayer.
        val item = binder.getExoPlayer().currentMediaItem!!
        assertEquals(CLIP, item.localConfiguration!!.uri.toString())
        assertTrue(binder.getExoPlayer().playWhenReady)
        assertEquals("Video 2", title())
    }

    @Test
    fun theNextVideoPlaysWhenOneEnds() {
        open(2)
        val player = binder.getExoPlayer()
        // Polls up to 30 times until playback has really started, so duration is known before the
        // seek below.
        repeat(30) { if (!player.isPlaying) { Thread.sleep(100); settle() } }
        // Jumping to 100 ms before the end makes the clip finish quickly and triggers the move to
        // the next item.
        player.seekTo(player.duration - 100)
        // Polls until the title leaves "Video 2", again at most 30 rounds.
        repeat(30) { if (title() == "Video 2") { Thread.sleep(100); settle() } }
        assertEquals("Video 3", title())
    }

    @Test
    fun anIdThatIsNotInTheListPlaysNothingAndMarksNothingWatched() {
        // The list holds ids 1 to 5, so 99 matches no video.
        open(99)
        // Called with no current video, to show that marking watched does not fail or load
        // anything.
        controller().setWatched(true)
        assertEquals(null, binder.getExoPlayer().currentMediaItem)
    }

    @Test
    fun withoutASubscriptionTheFourthVideoOpensSubscribeAndADownloadThePremiumDialog() {
        val activity = open(1)
        val list = activity.findViewById<RecyclerView>(ViewIds.thumbnailRecycler)
        // Position 3 is the fourth video, id 4. Without a purchase the click leaves video 1 in
        // place, pauses it and starts the subscribe screen instead.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle()
        assertEquals("Video 1", title())
        assertFalse(binder.getExoPlayer().playWhenReady)
        assertEquals("net.syvonix.loolookids.ui.subscribe.SubscribeActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        // The state icon on the first row is the download control. For a user without a
        // subscription it leads to the premium dialog rather than a download.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivState).performClick()
        // Blocks until an empty task on the shared background executor has run, giving the work
        // the click handed to that executor time to finish before settle handles what it posted.
        BackgroundExecutor.getExecutor().submit {}.get()
        settle()
        // The dialog class is matched by simple name only.
        assertTrue(activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "PremiumDialogFragment" })
    }

    @Test
    fun aSubscriberDownloadsAVideoAndThenPlaysTheLocalCopy() {
        // Starts the local content server that fetchConfig and getVideosFeed read from. The
        // finally block shuts it down even when an assertion fails.
        val server = ContentServer.start("US")
        try {
            val english = repository.fetchConfig()!!.languages[0]
            repository.selectLanguage(english)
            repository.saveLanguage(english)
            // Registers StatFs figures for the video directory (1000 blocks in all, 1000 free,
            // 1000 available), so a free-space check sees room for the download.
            ShadowStatFs.registerStats(VideoFileStore.instance.getFilesVideoDir(app), 1000, 1000, 1000)
            // One saved purchase makes the user a subscriber, which the download and playback
            // checks below rely on.
            PurchaseRepository.INSTANCE.savePurchases(listOf(PurchaseDetail("GPA.1", 1000L, 0)))
            val feed = repository.getVideosFeed()!!.shortFormVideos
            val activity = open(feed[0].id, feed)
            val list = activity.findViewById<RecyclerView>(ViewIds.thumbnailRecycler)
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ivState).performClick()
            // Downloads run off the main thread, so the test polls for up to five real seconds (50
            // × 100 ms) until the second video is cached.
            repeat(50) { if (!repository.isVideoCached(feed[1])) Thread.sleep(100) }
            assertTrue(repository.isVideoCached(feed[1]))

            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            settle()
            assertEquals(feed[1].title, title())
            // The cached copy's URI must be what ExoPlayer receives, proving that playback prefers
            // the local file over the feed's remote source.
            val local = repository.toVideoItem(feed[1]).localSource!!
            assertEquals(local, binder.getExoPlayer().currentMediaItem!!.localConfiguration!!.uri.toString())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun controlsPlayPauseRepeatAndTheMediaSessionsNextAndPrevious() {
        val activity = open(2)
        // Waits for real playback with looper idling only, so the first play/pause click below
        // pauses a playing player.
        repeat(30) { if (!binder.getExoPlayer().isPlaying) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        activity.findViewById<View>(ViewIds.playPauseButton).performClick()
        settle()
        assertFalse(binder.getExoPlayer().playWhenReady)
        activity.findViewById<View>(ViewIds.playPauseButton).performClick()
        settle()
        assertTrue(binder.getExoPlayer().playWhenReady)

        activity.findViewById<LooLooButton>(ViewIds.repeatButton).performClick()
        settle()
        // The first click on the repeat button switches to the no-repeat icon.
        assertEquals(R.drawable.ic_no_repeat, activity.findViewById<LooLooButton>(ViewIds.repeatButton).icon)
        activity.findViewById<LooLooButton>(ViewIds.repeatButton).performClick()
        settle()

        // the media session's callback, which the notification's buttons reach
        service.MediaCallback().onSkipToNext()
        settle()
        // Skip-to-next from video 2 lands on video 3.
        assertEquals("Video 3", title())
        // Two previous steps go from video 3 to 2 and then to 1, and the title is checked only
        // after both.
        service.MediaCallback().onSkipToPrevious()
        service.MediaCallback().onSkipToPrevious()
        settle()
        assertEquals("Video 1", title())
    }

    @Test
    fun lockModeHoldsTheScreenUntilTheLongPress() {
        val activity = open(1)
        // Locking should put the task into lock task mode, checked below through ActivityManager.
        activity.findViewById<LooLooButton>(ViewIds.lockButton).performClick()
        settle()
        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertTrue(controller().isLocked)
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.lockTaskModeState)
        // While locked, back must not finish the screen.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // Only a long press on the unlock view releases the lock; the lock button itself is hidden
        // behind this gesture.
        activity.findViewById<CustomLongPressTextView>(ViewIds.unlockButton).performLongClick()
        settle()
        assertFalse(controller().isLocked)
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activityManager.lockTaskModeState)
    }

    @Test
    fun onlySubscribersKeepPlayingInTheBackground() {
        open(1)
        // Without a purchase, pausing the screen must also stop the service's playback.
        screen.pause()
        settle()
        assertFalse(binder.getExoPlayer().playWhenReady)

        PurchaseRepository.INSTANCE.savePurchases(listOf(PurchaseDetail("GPA.1", 1000L, 0)))
        // A second open builds a fresh host, service and screen and replaces the fields, so the
        // assertions below read the subscriber's run.
        open(1)
        screen.pause()
        settle()
        assertTrue(binder.getExoPlayer().playWhenReady)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Background playback for a subscriber comes with a posted notification.
        assertTrue(shadowOf(notifications).allNotifications.isNotEmpty())
    }

    @Test
    fun onTheAdsTierWithNoAdReadyTheVideoPlaysWithItsVastTag() {
        repository.setAdsShown(true)
        // The language carries VAST for both ad tags, so whichever tag the player picks, the check
        // below can compare against VAST.
        val language = LanguageModel("en", "English", null, true, "feed_en.json", "feed_en.json", null, null,
            AdsVastTags(VAST, VAST), null, null, null)
        // The config lists only this language, so the repository finds it when resolving ad tags.
        PreferencesManager.factory.getInstance().setConfig(ConfigModel(null, listOf(language)))
        repository.saveLanguage(language)
        repository.setPlayCount(5)
        repository.setNextAdCount(1)
        // Id 4 is the fourth video, which without a subscription would open subscribe (see the
        // test above). On the ads tier it plays instead.
        open(4)
        assertEquals("Video 4", title())
        val item = binder.getExoPlayer().currentMediaItem!!
        // The ad tag attached to the media item comes from the language's VAST tags.
        assertEquals(VAST, item.localConfiguration!!.adsConfiguration!!.adTagUri.toString())
        assertTrue(binder.getExoPlayer().playWhenReady)
    }

    @Test
    fun castingHandsTheQueueThatThePresenterBuilds() {
        open(2)
        // Cast events are delivered straight to onStartCommand: first a cast connection, then a
        // play/pause press, which hands the queue to the cast LiveData.
        service.onStartCommand(PlayerService.createIntent(app, action.PlayerAction.CastConnected, null), 0, 1)
        service.onStartCommand(PlayerService.createIntent(app, action.PlayerAction.PlayPauseClicked, null), 0, 1)
        settle()
        val queue = binder.getPlayInCastLD().value!!.data
        // For video 2 of five the queue holds three items with video 2 at index 1, so it is not
        // the whole list.
        assertEquals(3, queue.items.size)
        assertEquals(1, queue.startIndex)
        assertFalse(queue.isRepeating)
        // Reads the title under the Cast SDK's metadata title key.
        assertEquals("Video 2", queue.items[1].media!!.metadata!!.getString("com.google.android.gms.cast.metadata.TITLE"))
    }

    companion object {
        /**
         * A file: URI of a stub clip, resolved against the working directory the tests run in.
         */
        val CLIP: String = File("stubs/content-server/www/video/clip.mp4").toURI().toString()
        const val VAST = "https://ads.example/vast.xml"

        /**
         * Builds count videos with ids and titles 1..count. Every URL in the single source is
         * CLIP, so whichever URL the player chooses it plays the same file.
         */
        fun videos(count: Int) = (1..count).map {
            Video(it, it, "Video $it", null, "thumb$it.png", null,
                VideoContent(listOf(VideoContentSource(CLIP, "", "", null, null, CLIP, CLIP)), 2))
        }
    }
}
