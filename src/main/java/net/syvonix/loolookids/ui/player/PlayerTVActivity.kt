/*
 * Runs a full-screen TV video player that plays a list of videos with ExoPlayer and IMA ads, and
 * shows an animated overlay menu with title, pause and repeat buttons and a horizontal video list.
 * Playlist decisions live in the presenter, which calls back through the PlayerView methods such
 * as playVideo, pauseVideo and drawRepeatButton. Remote keys, taps on the overlay and list clicks
 * lead to showMenu and hideMenu, and one Timer hides the menu automatically. Lifecycle state
 * (paused, resumeOnReturn, pendingErrorMessage, playbackState, adPlaying) is shared between
 * onPause, onResume and the player listeners. setupPlayer must run before loadPresenter, because
 * playVideo and updateVideosList use the player, adapter and layout manager.
 */
package net.syvonix.loolookids.ui.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.common.collect.ImmutableList
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import app.player.PlayerController
import app.player.PlayerView
import app.player.VideoAdapter
import app.player.VideoPlayerPresenter
import app.player.FirstItemOffsetDecoration

import app.util.dpToPx
import app.util.isNetworkConnected
import app.util.logEventFromResource
import app.util.logVideoSelected
import app.util.showErrorDialog

import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.model.VideoItem
import net.syvonix.loolookids.ui.LooLooTVActivity
import net.syvonix.loolookids.ui.common.LooLooButton
import net.syvonix.loolookids.ui.common.LooLooRoundButton

class PlayerTVActivity : LooLooTVActivity(), PlayerView {

    /**
     * Holds a player error raised while the activity is paused. onResume shows it once and then
     * clears it.
     */
    private var pendingErrorMessage: String? = null
    /**
     * Starts true, so errors that arrive before the first onResume are deferred. onPause sets it
     * to true again and onResume sets it to false.
     */
    private var paused = true

    companion object {

        /**
         * Key for a parcelable ArrayList of Video. loadPresenter requires this extra.
         */
        const val EXTRA_VIDEOS = "extVideos"
        const val EXTRA_CURRENT_ID = "extCurrentId"

    }

    private lateinit var presenter: PlayerController
    private lateinit var exoPlayer: ExoPlayer
    /**
     * Created lazily by createAdsLoader the first time a media item asks for ads, and reused after
     * that.
     */
    private var adsLoader: AdsLoader? = null
    // Last reported player state
    private var playbackState = Player.STATE_IDLE
    /**
     * The last item passed to playVideo, which may be null. onResume shows its thumbnail again.
     */
    private var currentVideo: VideoItem? = null
    private lateinit var adapterLayoutManager: LinearLayoutManager
    private lateinit var adapter: VideoAdapter
    private lateinit var dataSourceFactory: DataSource.Factory
    private var resumePosition = 0L
    /**
     * Negative translationY that moves the title up off screen. It is derived in onCreate from
     * dpToPx(150).
     */
    private var titleHiddenOffset = 0f
    /**
     * Tells onResume whether to restart playback. playVideo sets it, and pauseVideo sets it again.
     */
    private var resumeOnReturn = false
    /**
     * True between the IMA STARTED and ALL_ADS_COMPLETED events. onScreenTapped will not open the
     * menu while it is set.
     */
    private var adPlaying = false
    /**
     * Positive translationY that pushes the controls and the list down when the menu is hidden.
     */
    private var controlsHiddenOffset = 0f

    /**
     * At most one pending auto-hide. A non-null value means a hide is scheduled, and onPause
     * relies on this.
     */
    private var hideMenuTimer: Timer? = null

    /**
     * Setting the field to null after cancel keeps the rule that a non-null timer means a hide is
     * still pending.
     */
    private fun cancelHideTimer() {
        hideMenuTimer?.cancel()
        hideMenuTimer = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_tv)
        // The offsets must be set before any hideMenu animation reads them.
        titleHiddenOffset = -dpToPx(150).toFloat()
        controlsHiddenOffset = dpToPx(335).toFloat()
        setupPlayer()
        loadPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player before the ads loader that is attached to it.
        exoPlayer.release()
        adsLoader?.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Each handled key returns true so the system does not act on it too. Unhandled keys fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            presenter.playNext(false)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            presenter.playPrevious(false)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU) {
            // Acts like a tap on the overlay, so onScreenTapped toggles the menu.
            findViewById<View>(ViewIds.vPlayerOverlay).callOnClick()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Clicks the button instead of pausing directly, so the press goes through
            // onPlayClicked, including its analytics event.
            findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).callOnClick()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Pause and stop act only while playing, and play only when not playing, so
            // repeated presses do not repeat the work.
            if (exoPlayer.isPlaying)
                    pausePlayback()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (!exoPlayer.isPlaying) {
                resumePlayback()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun unlockScreen() {

    }

    override fun lockScreen() {

    }

    private fun showMenu(hideTime: Long?) = showMenu(hideTime, true)

    /**
     * Animates the title, controls, list and overlay back to translation 0 and full opacity at the
     * same time. A non-null hideTime schedules a hide after that many milliseconds. A null
     * hideTime cancels any pending hide, so the menu stays open.
     */
    override fun showMenu(hideTime: Long?, requestFocusOnOpen: Boolean) {
        val titleAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle), View.TRANSLATION_Y, 0f),
            ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle), View.ALPHA, 1f))
        val controlsAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause), View.TRANSLATION_Y, 0f),
            ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause), View.ALPHA, 1f),
            ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.rPlayerRepeat), View.TRANSLATION_Y, 0f),
            ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.rPlayerRepeat), View.ALPHA, 1f))
        val recyclerAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.rvVideosAdapter), View.ALPHA, 1f),
            ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.rvVideosAdapter), View.TRANSLATION_Y, 0f),
        )
        val tapzoneAnimator = arrayOf(
            ObjectAnimator.ofFloat(findViewById<View>(ViewIds.vPlayerOverlay), View.ALPHA, 1f)
        )

        val animatorSet = AnimatorSet()

        // Uses the platform's short animation duration. hideMenu and the loading and thumbnail
        // fades use the same value.
        animatorSet.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        animatorSet.playTogether(*titleAnimators, *controlsAnimators, *recyclerAnimators, *tapzoneAnimator)

        animatorSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The views are made visible when the animation starts, because hideMenu sets them
                // to GONE when its animation ends.
                findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).visibility = View.VISIBLE
                findViewById<LooLooButton>(ViewIds.rPlayerRepeat).visibility = View.VISIBLE
                findViewById<RecyclerView>(ViewIds.rvVideosAdapter).visibility = View.VISIBLE
                // Taking focus away from the overlay keeps D-pad focus on the controls while the
                // menu is open. hideMenu gives it back.
                findViewById<View>(ViewIds.vPlayerOverlay).isFocusable = false
                findViewById<View>(ViewIds.vPlayerOverlay).isFocusableInTouchMode = false
                // The scroll listener passes false, so scrolling the list does not pull focus onto
                // the pause button.
                if (requestFocusOnOpen) {
                    findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).requestFocus()
                }
            }

        })

        animatorSet.start()

        if (hideTime != null) {
            scheduleHideMenu(hideTime)
        } else {
            cancelHideTimer()
        }
    }

    /**
     * Cancels a pending hide first, so a timer cannot fire again on a menu that is already
     * closing. The title slides up by titleHiddenOffset, the controls and list slide down by
     * controlsHiddenOffset, and everything fades to 0.
     */
    override fun hideMenu() {
        cancelHideTimer()

        val titleAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle), View.TRANSLATION_Y, titleHiddenOffset),
            ObjectAnimator.ofFloat(findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle), View.ALPHA, 0f))
        val controlsAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause), View.TRANSLATION_Y, controlsHiddenOffset),
            ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause), View.ALPHA, 0f),
            ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.rPlayerRepeat), View.TRANSLATION_Y, controlsHiddenOffset),
            ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.rPlayerRepeat), View.ALPHA, 0f))
        val recyclerAnimators = arrayOf(
            ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.rvVideosAdapter), View.ALPHA, 0f),
            ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.rvVideosAdapter), View.TRANSLATION_Y, controlsHiddenOffset),
        )
        val tapzoneAnimator = arrayOf(
            ObjectAnimator.ofFloat(findViewById<View>(ViewIds.vPlayerOverlay), View.ALPHA, 0f)
        )

        val animatorSet = AnimatorSet()

        animatorSet.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        animatorSet.playTogether(*titleAnimators, *controlsAnimators, *recyclerAnimators, *tapzoneAnimator)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The views become GONE only when the fade ends. The focused overlay then takes
                // the next centre or menu key press and passes it to onScreenTapped.
                findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).visibility = View.GONE
                findViewById<LooLooButton>(ViewIds.rPlayerRepeat).visibility = View.GONE
                findViewById<RecyclerView>(ViewIds.rvVideosAdapter).visibility = View.GONE
                findViewById<View>(ViewIds.vPlayerOverlay).isFocusable = true
                findViewById<View>(ViewIds.vPlayerOverlay).isFocusableInTouchMode = true
                findViewById<View>(ViewIds.vPlayerOverlay).requestFocus()
            }
        })

        animatorSet.start()
    }

    private fun loadPresenter() {
        // EXTRA_VIDEOS must be present. A missing extra makes this cast throw. A missing
        // EXTRA_CURRENT_ID falls back to -1 (none).
        val videos = intent.getParcelableArrayListExtra<Video>(EXTRA_VIDEOS) as List<Video>
        val currentId = intent.getIntExtra(EXTRA_CURRENT_ID, -1)
        // The presenter gets the video list, the selected id, a repository and this activity as
        // its view.
        presenter = VideoPlayerPresenter(
            videos,
            currentId,
            ServiceFactory.instance.createRepository(this),
            this
        )
        presenter.start()
    }

    override fun onPause() {
        // paused is set first, so a player error raised during the pause below is stored instead
        // of being shown. pauseVideo(false) records whether playback was running.
        paused = true
        pauseVideo(false)

        // If an auto-hide was pending, the menu was open and temporary, so it is hidden now
        // instead of staying open on return.
        if (hideMenuTimer != null) {
            hideMenu()
        }
        cancelHideTimer()

        // Resets the stored state and ad flag so reports after returning start fresh. A
        // STATE_ENDED then triggers playNext again, and taps can reopen the menu.
        playbackState = Player.STATE_IDLE
        adPlaying = false

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the adapter's access state before the list is shown again.
        adapter.refreshAccess()

        // Covers the surface again with the current video's image until playback produces frames.
        // A null currentVideo shows nothing.
        showThumbnail(currentVideo)

        // Restarts playback only if it was running when the activity was paused, or if playVideo
        // started it.
        if (resumeOnReturn) {
            exoPlayer.playWhenReady = true
        }
        // While an ad plays, the menu only gets a new auto-hide timer when it is currently visible
        // (pause button alpha above 0). Otherwise the menu is opened with no timer.
        if (exoPlayer.isPlayingAd) {
            if (findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).alpha > 0f)
                scheduleHideMenu()
        } else {
            showMenu(null)
        }

        // Errors raised from this point on show immediately instead of being deferred.
        paused = false
        pendingErrorMessage?.let {
            showErrorDialog(it)
            showMenu(null)
            pendingErrorMessage = null
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_player), null)
        
    }

    /**
     * Handles three cases. A null video gives a not-found message, and no network gives a
     * no-internet message. Both of these show a dialog, run fadeInThumbnail and open the menu with
     * no timer. With a video and a network connection, the video is loaded and played and the
     * method returns early.
     */
    override fun playVideo(video: VideoItem?, tagUrl: String?) {


        currentVideo = video

        val errorMessage: String?

        if (video == null) {
            errorMessage = getString(R.string.player_video_not_found)
        } else if (isNetworkConnected()) {

            findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).setImageResource(R.drawable.ic_pause)
            // Set to true so that leaving and returning to the screen restarts this video.
            resumeOnReturn = true
            showThumbnail(video)

            resumePosition = 0L
            presenter.skipForward()


            // setMediaItem replaces whatever was loaded. After prepare, playWhenReady makes it
            // start as soon as it reaches STATE_READY.
            exoPlayer.setMediaItem(video.getMediaItem(false, tagUrl))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true

            // Scrolls the list so the current video's item sits 20dp from the start edge.
            adapterLayoutManager.scrollToPositionWithOffset(video.position, dpToPx(20))

            findViewById<AppCompatTextView>(ViewIds.tvPlayerViewTitle).text = video.title

            return
        } else {
            errorMessage = getString(R.string.common_no_internet)
        }

        // Both branches that reach this line assign a message, so the !! never throws here.
        showErrorDialog(errorMessage!!)
        // fadeInThumbnail animates the thumbnail to alpha 0 after a delay, which clears the image
        // left by showThumbnail.
        fadeInThumbnail()
        showMenu(null)

    }

    override fun updateVideosList(videos: List<Video>) {
        adapter.setItems(videos)
    }

    override fun pauseVideo(fromUser: Boolean) {
        // A user pause clears resumeOnReturn so onResume does not restart playback. A pause from
        // onPause keeps whether it was playing, so playback resumes on return.
        resumeOnReturn = if (fromUser) false else exoPlayer.isPlaying
        // Stores the position the player had reached. playVideo resets it to 0.
        resumePosition = exoPlayer.currentPosition
        findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).setImageResource(R.drawable.ic_play)
        // Setting playWhenReady to false pauses the player but keeps the media prepared, so
        // setting it to true again continues from the same position.
        exoPlayer.playWhenReady = false
    }

    override fun playAds() {
    }

    override fun navigateToPremiumDialog() {
        ServiceFactory.instance.createNavigator(this).navigateToPremiumDialog()
    }

    override fun navigateToSubscribe() {
        ServiceFactory.instance.createNavigator(this).navigateToSubscribe()
    }

    /**
     * The icon shows the action a press would take. While repeating it shows the no-repeat icon,
     * and otherwise the repeat icon.
     */
    override fun drawRepeatButton(repeating: Boolean) {
        if (repeating) {
            findViewById<LooLooButton>(ViewIds.rPlayerRepeat).setIcon(R.drawable.ic_no_repeat)
            findViewById<LooLooButton>(ViewIds.rPlayerRepeat).setColorTheme(3)
        } else {
            findViewById<LooLooButton>(ViewIds.rPlayerRepeat).setIcon(R.drawable.ic_repeat)
            findViewById<LooLooButton>(ViewIds.rPlayerRepeat).setColorTheme(1)
        }
    }

    override fun hideLock() {

    }

    override fun removeLockButton() {

    }

    /**
     * Uses 5000 ms when no delay is given. onResume calls it without one.
     */
    private fun scheduleHideMenu(delay: Long = 5_000) {
        scheduleAction({ hideMenu() }, delay)
    }

    /**
     * Cancels any previous timer, so only one callback is ever pending. TimerTask runs on the
     * Timer's background thread, so the callback is posted to the UI thread, where view animations
     * must run.
     */
    private fun scheduleAction(callback: () -> Unit, delay: Long) {
        cancelHideTimer()
        hideMenuTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread { callback() }
                }
            }, delay)
        }
    }

    private fun setupPlayer() {
        val userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        // Connections and reads time out after 8 s. Redirects between http and https are followed.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setConnectTimeoutMs(8000)
                .setReadTimeoutMs(8000)
                .setAllowCrossProtocolRedirects(true)
        // Wraps the HTTP factory so that non-HTTP URIs, such as local files, are handled as well.
        // The null argument means no transfer listener.
        dataSourceFactory = DefaultDataSourceFactory(this, null, httpDataSourceFactory)
        // The adOverlay frame is both the ad view group and a registered overlay with a
        // not-visible purpose, so IMA does not count it against viewability.
        val overlayViewProvider = object : AdViewProvider {
            override fun getAdOverlayInfos(): List<AdOverlayInfo> {
                val views = ArrayList<AdOverlayInfo>()
                views.add(
                    AdOverlayInfo(
                        findViewById<FrameLayout>(ViewIds.adOverlay),
                        AdOverlayInfo.PURPOSE_NOT_VISIBLE,
                        "Transparent overlay does not impact viewability"
                    )
                )
                return ImmutableList.copyOf(views)
            }

            override fun getAdViewGroup(): ViewGroup {
                return findViewById<FrameLayout>(ViewIds.adOverlay)
            }
        }

        // The ads loader provider is called only for media items that carry an ads configuration.
        val adsMediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setAdsLoaderProvider { createAdsLoader(it) }
            .setAdViewProvider(overlayViewProvider)

        // WAKE_MODE_LOCAL keeps the CPU awake while the player is playing.
        exoPlayer = ExoPlayer.Builder(this)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .setMediaSourceFactory(adsMediaSourceFactory)
            .build()


        exoPlayer.setVideoSurfaceView(findViewById<SurfaceView>(ViewIds.svPlayerSurface))
        // Sets the frame to width divided by height, so 1920x1080 gives about 1.78. The thumbnail
        // container is hidden once the first video size is reported.
        exoPlayer.addAnalyticsListener(object : AnalyticsListener {
            override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime,
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                (findViewById<AspectRatioFrameLayout>(ViewIds.tvPlayerFrameLayout)).setAspectRatio(
                    width.toFloat() / height)
                findViewById<View>(ViewIds.vPlayerThumbnailContainer).visibility = View.GONE
            }
        })



        findViewById<LooLooButton>(ViewIds.rPlayerRepeat)
            .setOnClickListener { onRepeatClicked(it) }

        findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause)
            .setOnClickListener { onPlayClicked(it) }

        findViewById<View>(ViewIds.vPlayerOverlay)
            .setOnClickListener { onScreenTapped(it) }


        findViewById<RecyclerView>(ViewIds.rvVideosAdapter)
                .addItemDecoration(FirstItemOffsetDecoration(-dpToPx(30)))


        adapterLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.rvVideosAdapter).layoutManager = adapterLayoutManager

        // Choosing a video keeps the menu open for 2 s, logs the choice and lets the presenter
        // decide what plays.
        adapter = VideoAdapter(ServiceFactory.instance.createRepository(this)) { video, position ->
            showMenu(2000L)
            logVideoSelected(video, R.string.fb_content_source_player)
            presenter.selectPosition(position)
        }
        // While the list is fully visible and a video is playing, each scroll state change
        // restarts a 5 s hide timer without moving focus. The menu therefore stays open while the
        // user browses.
        findViewById<RecyclerView>(ViewIds.rvVideosAdapter).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (recyclerView.alpha == 1f) {
                    if (exoPlayer.isPlaying) {
                        showMenu(5000, false)
                    }
                }
            }
        })

        findViewById<RecyclerView>(ViewIds.rvVideosAdapter).adapter = adapter

        exoPlayer.addListener(object : Player.Listener {
            // Every error is sent to Crashlytics. Whether the dialog is shown now or after
            // onResume depends on paused.
            override fun onPlayerError(error: PlaybackException) {
                val errorMessage = getString(R.string.player_video_play_error)

                FirebaseCrashlytics.getInstance().recordException(error)

                if (paused) {
                    pendingErrorMessage = errorMessage
                } else {
                    showErrorDialog(errorMessage)
                    showMenu(null)
                }
            }

            // Compares the new state with playbackState before it is overwritten at the end, so
            // playNext fires once per transition into STATE_ENDED, not on every repeated report of
            // it. onPause sets playbackState to STATE_IDLE, so a later STATE_ENDED counts as new
            // again.
            override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {

                if (state == Player.STATE_ENDED && playbackState != Player.STATE_ENDED) {
                    presenter.playNext(false)
                } else if (state == Player.STATE_READY) {
                    if (resumeOnReturn)
                        findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).setImageResource(R.drawable.ic_pause)
                    fadeInThumbnail()
                }

                // The loading spinner fades in only while the player is buffering, and fades out
                // in every other state.
                if (state == Player.STATE_BUFFERING) {
                    showLoading()
                } else {
                    hideLoading()
                }

                // Keeps the screen awake only while playWhenReady is true and the state is not
                // idle.
                findViewById<SurfaceView>(ViewIds.svPlayerSurface).keepScreenOn =
                        playWhenReady && state != Player.STATE_IDLE

                playbackState = state

            }

        })

        // The overlay holds focus at the start, so the first centre press on the remote goes to
        // onScreenTapped.
        findViewById<View>(ViewIds.vPlayerOverlay).requestFocus()


    }

    /** One loader serves every video with ads. It is released with the player in onDestroy. */
    private fun createAdsLoader(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader {
        this.adsLoader?.let { return it }
        val adsLoader = ImaAdsLoader.Builder(this)
                .setAdEventListener { onAdEvent(it) }
                .build()
        // The IMA loader must be attached to the player before it can show ads.
        adsLoader.setPlayer(exoPlayer)
        this.adsLoader = adsLoader
        return adsLoader
    }

    /**
     * A null event or an unlisted event type falls through to the else branch. Ending all ads
     * clears adPlaying and calls presenter.skipBack(false).
     */
    private fun onAdEvent(event: AdEvent?) {
        when (event?.type) {
            AdEvent.AdEventType.STARTED -> {
                adPlaying = true
                hideMenu()
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                adPlaying = false
                presenter.skipBack(false)
            }
            else -> {
                // no-op
            }
        }
    }

    private fun onRepeatClicked(view: View) {
        logEventFromResource(R.string.fb_event_player_repeat)
        presenter.toggleRepeat()
        // After toggling repeat, the menu is hidden only while playing. Otherwise it stays
        // open.
        if (exoPlayer.isPlaying)
            hideMenu()
    }

    /**
     * Toggles playback based on what the player is actually doing, and ignores the icon currently
     * shown.
     */
    private fun onPlayClicked(view: View) {
        logEventFromResource(R.string.fb_event_player_play)

        if (exoPlayer.isPlaying) {
            pausePlayback()
        } else {
            resumePlayback()
        }
    }

    private fun pausePlayback() {
        // pauseVideo(true) clears resumeOnReturn, and the menu stays open with no timer so the
        // controls remain reachable.
        pauseVideo(true)
        showMenu(null)
    }

    /**
     * Sets the pause icon itself, because the STATE_READY handler only does so when resumeOnReturn
     * is true, and a user pause has cleared it.
     */
    private fun resumePlayback() {
        exoPlayer.playWhenReady = true
        findViewById<LooLooRoundButton>(ViewIds.pbPlayerPause).setImageResource(R.drawable.ic_pause)
        hideMenu()
    }

    private fun onScreenTapped(view: View) {
        // Any overlay alpha above 0 counts as an open menu, even partway through a fade. A tap
        // while alpha is 0.4 during opening therefore hides the menu.
        if (findViewById<View>(ViewIds.vPlayerOverlay).alpha > 0f) {
            hideMenu()
        } else {
            if (!adPlaying)
                showMenu(5 * 1000L)
        }
    }

    private fun hideLoading() {
        val animator = ObjectAnimator.ofFloat(findViewById<ProgressBar>(ViewIds.pbPlayerLoading), View.ALPHA, 0f)
        animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        animator.start()
    }

    private fun showLoading() {
        val animator = ObjectAnimator.ofFloat(findViewById<ProgressBar>(ViewIds.pbPlayerLoading), View.ALPHA, 1f)
        animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        animator.start()
    }

    /**
     * The start delay equals the duration, so the fade waits one short animation time and then
     * takes another one. The total is twice the short time.
     */
    private fun fadeInThumbnail() {
        val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.ivPlayerThumbnail), View.ALPHA, 0f)
        animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        animator.startDelay = animator.duration
        animator.start()

    }

    /**
     * Clears the old image first, so a stale frame is not shown while Picasso loads the new one.
     * firstFrame is used when it is not null, and thumbnail otherwise. fit() sizes the image to
     * the view before it fades to full opacity.
     */
    private fun showThumbnail(video: VideoItem?) {
        video?.apply {
            findViewById<ImageView>(ViewIds.ivPlayerThumbnail).setImageDrawable(null)
            (if (firstFrame != null) Picasso.get().load(firstFrame) else Picasso.get().load(thumbnail))
                    .fit()
                    .into(findViewById<ImageView>(ViewIds.ivPlayerThumbnail))
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.ivPlayerThumbnail), View.ALPHA, 1f)
            animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            animator.start()
        }
    }
}
