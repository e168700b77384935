package net.syvonix.loolookids.ui.player

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.PicassoProvider
import java.io.File
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.model.VideoContent
import net.syvonix.loolookids.model.VideoContentSource
import net.syvonix.loolookids.ui.player.service.PlayerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: PlayerService
    private lateinit var binder: PlayerService.PlayerBinder

    /** Opens the player as the app does, through the navigator, with the service bound in. */
    private fun open(videoId: Int): PlayerActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServiceFactory.instance.createCastController(host).navigateToPlayer(videos(5), videoId)
        val intent = shadowOf(host).nextStartedActivity
        service = Robolectric.buildService(PlayerService::class.java).create().get()
        binder = service.onBind(intent) as PlayerService.PlayerBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun playsTheChosenVideoOnExoPlayer() {
        val activity = open(2)
        val item = binder.getExoPlayer().currentMediaItem!!
        assertEquals(CLIP, item.localConfiguration!!.uri.toString())
        assertTrue(binder.getExoPlayer().playWhenReady)
        assertEquals("Video 2", activity.findViewById<TextView>(ViewIds.titleView).text.toString())
    }

    companion object {
        val CLIP: String = File("stubs/content-server/www/video/clip.mp4").toURI().toString()

        fun videos(count: Int) = (1..count).map {
            Video(it, it, "Video $it", null, "thumb$it.png", null,
                VideoContent(listOf(VideoContentSource(CLIP, "", "", null, null, CLIP, CLIP)), 2))
        }
    }
}
