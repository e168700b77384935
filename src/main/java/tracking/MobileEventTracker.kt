/*
 * Implements EventTracker on phones by starting activities from the wrapped FragmentActivity.
 * setPlaylist stores a video list and an id, and the no-argument navigateToPlayer later passes
 * them on. Until setPlaylist is called, those values are an empty list and -1. The premium dialog,
 * settings, language and splash calls are posted through runOnUiThread; the other calls start
 * their activity directly.
 */
package tracking

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.util.openUrl
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.ui.player.PlayerActivity
import net.syvonix.loolookids.ui.home.HomeActivity
import net.syvonix.loolookids.ui.language.LanguageActivity
import net.syvonix.loolookids.ui.settings.SettingsTVActivity

class MobileEventTracker(private val activity: FragmentActivity) : EventTracker {
    private var playlist: List<Video> = emptyList()
    private var playlistVideoId = -1

    /**
     * The videos are copied into an ArrayList because putParcelableArrayListExtra accepts only
     * that type.
     */
    override fun navigateToPlayer(videos: List<Video>, videoId: Int) = activity.startActivity(
        Intent(activity, PlayerActivity::class.java)
            .putParcelableArrayListExtra(PlayerActivity.EXTRA_VIDEOS, ArrayList(videos))
            .putExtra(PlayerActivity.EXTRA_CURRENT_ID, videoId))

    override fun navigateToPlayer() = navigateToPlayer(playlist, playlistVideoId)

    override fun setPlaylist(videos: List<Video>, videoId: Int) {
        playlist = videos
        playlistVideoId = videoId
    }

    override fun navigateToPremiumDialog() = activity.runOnUiThread {
        app.premium.PremiumDialogFragment().show(activity.supportFragmentManager, null)
    }

    override fun navigateToSubscribe() = activity.startActivity(Intent(activity, net.syvonix.loolookids.ui.subscribe.SubscribeActivity::class.java))

    override fun navigateToSettings() = activity.runOnUiThread {
        activity.startActivity(Intent(activity, SettingsTVActivity::class.java))
    }

    override fun navigateToLanguage(requestCode: Int) = activity.runOnUiThread {
        activity.startActivityForResult(LanguageActivity.createIntent(activity), requestCode)
    }

    override fun navigateToCategories(requestCode: Int, query: String?) =
        activity.startActivityForResult(Intent(activity, net.syvonix.loolookids.ui.search.SearchActivity::class.java), requestCode)

    /**
     * Opens the language screen with the same request code.
     */
    override fun navigate(requestCode: Int) = navigateToLanguage(requestCode)

    override fun openLink(requestCode: Int, link: String) = activity.openUrl(link)

    override fun finishSplash() = activity.runOnUiThread {
        activity.startActivity(Intent(activity, HomeActivity::class.java))
    }

    /**
     * Opens GateActivity for result, so the caller's onActivityResult gets RESULT_OK only after
     * the right digits are typed.
     */
    override fun track(requestCode: Int) =
        activity.startActivityForResult(Intent(activity, net.syvonix.loolookids.ui.subscribe.GateActivity::class.java), requestCode)

    /**
     * Does nothing on phones, like flush below.
     */
    override fun trackCancelSubscription() = Unit

    override fun flush() = Unit
}
