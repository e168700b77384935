package tracking

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.util.openUrl
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.ui.player.PlayerTVActivity

class TvEventTracker(private val activity: FragmentActivity) : EventTracker {
    private var playlist: List<Video> = emptyList()
    private var playlistVideoId = -1

    override fun navigateToPlayer(videos: List<Video>, videoId: Int) = activity.startActivity(
        Intent(activity, PlayerTVActivity::class.java)
            .putParcelableArrayListExtra(PlayerTVActivity.EXTRA_VIDEOS, ArrayList(videos))
            .putExtra(PlayerTVActivity.EXTRA_CURRENT_ID, videoId))

    override fun navigateToPlayer() = navigateToPlayer(playlist, playlistVideoId)

    override fun setPlaylist(videos: List<Video>, videoId: Int) {
        playlist = videos
        playlistVideoId = videoId
    }

    override fun navigateToPremiumDialog() = app.premium.PremiumDialogFragment().show(activity.supportFragmentManager, null)

    override fun navigateToSubscribe() = activity.startActivity(Intent(activity, net.syvonix.loolookids.ui.subscribe.SubscribeTVActivity::class.java))

    override fun navigateToSettings() = Unit

    override fun navigateToLanguage(requestCode: Int) = Unit

    override fun navigateToCategories(requestCode: Int, query: String?) = Unit

    override fun navigate(requestCode: Int) = Unit

    override fun openLink(requestCode: Int, link: String) = activity.openUrl(link)

    override fun finishSplash() = Unit

    override fun track(requestCode: Int) = Unit

    override fun trackCancelSubscription() = Unit

    override fun flush() = Unit
}
