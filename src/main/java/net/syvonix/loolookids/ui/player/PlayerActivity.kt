/*
 * Runs full-screen video playback by binding to PlayerService, feeding the service's LiveData
 * streams into animated on-screen controls, and sending user actions back to the service as
 * start-service intents. onCreate builds the views, listeners and presenter. onStart binds and
 * starts the service, and onServiceConnected attaches the surface and ad container, registers
 * every observer, and gets the controller from startPlayback. Taps, buttons and the thumbnail
 * strip then call the controller or go through sendServiceAction. One menuTimer holds a single
 * pending delayed action for both the menu and the unlock button, and a separate lockTimer polls
 * lock-task mode while the screen is locked. The cast session listener is added in onResume and
 * removed in onPause, so it must already exist from onCreate.
 */
package net.syvonix.loolookids.ui.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Menu
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.common.collect.ImmutableList
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import app.util.ViewUtils
import app.util.dpToPx
import app.util.getRealScreenSize
import app.util.logEventFromResource
import app.util.logVideoSelected
import app.util.showErrorDialog
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.cast.ExpandedControlsActivity
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.model.VideoItem
import net.syvonix.loolookids.ui.LooLooActivity
import net.syvonix.loolookids.ui.common.CustomLongPressTextView
import net.syvonix.loolookids.ui.common.LooLooButton
import net.syvonix.loolookids.ui.common.LooLooRoundButton
import net.syvonix.loolookids.ui.player.service.PlayerService
import ads.AdManager
import ads.AdManagerImpl
import ads.AdsListener
import cast.CastPlaylist as CastQueue
import casting.VisibilityMonitor
import widget.BubbleTextView
import app.settings.PreferencesManager
import org.json.JSONObject
import app.dialog.MessageDialog
import app.player.DownloadsAdapter
import app.player.PlayerController
import app.player.ThumbnailPresenter
import app.player.ThumbnailController as ThumbnailPresenterContract
import app.player.ThumbnailView
import action.PlayerAction as ServiceAction
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the thumbnail view for ThumbnailPresenter (showThumbnail and hideThumbnail), as a
 * message dialog listener (onSimpleMessageDialogAccept) and as an ads listener (onRewarded).
 */
class PlayerActivity : LooLooActivity(), ThumbnailView, MessageDialog.DialogListener, AdsListener {

    /**
     * Created in setupListeners. observeVideos and onResume use it, so setupListeners must run
     * before either of them, as onCreate arranges.
     */
    private lateinit var adapter: DownloadsAdapter
    /**
     * Stays null until the service connects and startPlayback returns. Every use goes through ?.
     * so calls made before that point do nothing.
     */
    private var controller: PlayerController? = null
    /**
     * Built at the end of onCreate from the same intent extras the service later receives.
     */
    private lateinit var presenter: ThumbnailPresenterContract
    /**
     * Initialized in onCreate and registered again on every onResume.
     */
    private val adsHelper: AdManager = AdManagerImpl()
    /**
     * Holds the one pending delayed UI action, either hiding the menu or hiding the unlock button.
     * Scheduling a new action cancels the old one. onPause takes a non-null value to mean a hide
     * is still pending.
     */
    private var menuTimer: Timer? = null
    private lateinit var activityManager: ActivityManager
    /**
     * Repeating poll that exists only while locked, on API 21 and above.
     */
    private var lockTimer: Timer? = null
    /**
     * Set in onCreateOptionsMenu. Until then the cast button click cannot open the route chooser
     * and only shows the menu.
     */
    private var optionsMenu: Menu? = null

    private lateinit var tapDetector: GestureDetectorCompat

    /**
     * Mirrors PlayerState.playingAd. While true, taps on the player area and the back button do
     * nothing.
     */
    private var ignoreTaps: Boolean = false

    /**
     * Stays null if CastContext.getSharedInstance throws, which turns every cast session manager
     * call into a no-op.
     */
    private var castContext: CastContext? = null
    private var sessionListener: SessionManagerListener<CastSession>? = null
    /**
     * Set when a session starts or resumes. castVideo and pauseCastSession read it.
     */
    private var castSession: CastSession? = null

    /**
     * Shows or hides the cast button. It is started in onResume and stopped in onPause.
     */
    private var visibilityMonitor: VisibilityMonitor? = null

    /**
     * The last binder set up. It is compared by identity so a reconnect to the same binder does
     * not register the observers a second time.
     */
    private var playerBinder: PlayerService.PlayerBinder? = null

    private val serviceConnection = object : ServiceConnection {
        // Nothing is reset here, so controller and playerBinder keep their values after a
        // disconnect.
        override fun onServiceDisconnected(className: ComponentName) {

        }

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Only a PlayerBinder is handled. With any other binder, controller stays null and
            // every controller?. call in this class does nothing. Rebinding to the same service
            // (onStop unbinds, onStart binds again) keeps the observers and controller it has.
            if (service is PlayerService.PlayerBinder && service !== playerBinder) {
                playerBinder = service
                // Gives the player this activity's surface before startPlayback runs, so the first
                // frames have somewhere to render.
                service.getExoPlayer().setVideoSurfaceView(findViewById<SurfaceView>(ViewIds.playerSurface))

                // Ads are rendered into adsContainer. The same container is listed as an overlay
                // with purpose PURPOSE_NOT_VISIBLE, so the ads SDK does not count it against
                // viewability.
                service.getMediaSourceFactory().setAdViewProvider(
                    object : AdViewProvider {
                        override fun getAdOverlayInfos(): List<AdOverlayInfo> {
                            val list = ArrayList<AdOverlayInfo>()
                            list.add(
                                AdOverlayInfo(
                                    findViewById<FrameLayout>(ViewIds.adsContainer),
                                    AdOverlayInfo.PURPOSE_NOT_VISIBLE,
                                    "Transparent overlay does not impact viewability"
                                )
                            )
                            return ImmutableList.copyOf(list)
                        }

                        override fun getAdViewGroup(): ViewGroup {
                            return findViewById<FrameLayout>(ViewIds.adsContainer)
                        }
                    })

                // Every observer below is tied to this activity's lifecycle, so updates stop when
                // the activity is destroyed.
                service.getPlayerStateLD().observe(this@PlayerActivity) {
                    it?.let { applyPlaybackState(it) }
                }
                service.isPlayingLD().observe(this@PlayerActivity) {
                    findViewById<LooLooRoundButton>(ViewIds.playPauseButton)
                        .setImageResource(if (it) R.drawable.ic_pause else R.drawable.ic_play)
                }
                service.getVideosLD().observe(this@PlayerActivity) {
                    updateVideosList(it)
                }
                // There are three cases. keepIfPresent only restarts the hide timer when the menu
                // is showing, using the back button's alpha as the signal. show opens the menu
                // with the requested hide delay. Anything else hides the menu right away.
                service.getHideMenuLD().observe(this@PlayerActivity) {
                    if (it.keepIfPresent) {
                        if (findViewById<LooLooRoundButton>(ViewIds.backButton).alpha > 0f) {
                            scheduleHideMenu()
                        }
                    } else if (it.show) {
                        showMenu(it.hideDelay, it.focusOnPause)
                    } else {
                        hideMenu()
                    }
                }
                service.getLockScreenLD().observe(this@PlayerActivity) {
                    if (it) lockScreen() else unlockScreen()
                }
                service.getRemoveLockButtonLD().observe(this@PlayerActivity) { removeLockButton() }
                // After an error the menu is shown with a null delay, which cancels any pending
                // hide so the controls stay up.
                service.getPlayerErrorLD().observe(this@PlayerActivity) { error ->
                    showErrorDialog(error)
                    showMenu(null)
                }
                service.getThumbnailLD().observe(this@PlayerActivity) {
                    if (it == null) {
                        hideThumbnail()
                    } else {
                        showThumbnail(it)
                    }
                }
                service.getCurrentVideoLD().observe(this@PlayerActivity) {
                    // Keeps the thumbnail strip scrolled to the current video and shows its title.
                    findViewById<RecyclerView>(ViewIds.thumbnailRecycler).scrollToPosition(
                        it.position
                    )
                    findViewById<TextView>(ViewIds.titleView).text = it.title
                }
                service.getRepeatLD().observe(this@PlayerActivity) {
                    drawRepeatButton(it)
                }
                service.getHideLockLD().observe(this@PlayerActivity) { hideLock() }
                service.getPlayAdsLD().observe(this@PlayerActivity) { playAds() }
                service.getNavigateLD().observe(this@PlayerActivity) {
                    // true opens the subscribe screen and false opens the premium dialog.
                    if (it) {
                        navigateToSubscribe()
                    } else {
                        navigateToPremiumDialog()
                    }
                }
                service.getVideoSizeChangedLD().observe(this@PlayerActivity) {
                    applyVideoSize(it)
                }
                service.getPlayInCastLD().observe(this@PlayerActivity) {
                    // Hands the queue and the current play position to castVideo.
                    castVideo(it.data, it.playPosition)
                }
                service.getClearAdsLayoutLD().observe(this@PlayerActivity) {
                    findViewById<FrameLayout>(ViewIds.adsContainer).removeAllViews()
                }

                // These are the same extras read in onCreate. A missing list becomes empty and a
                // missing id becomes -1 (none).
                val videos = intent.getParcelableArrayListExtra<Video>(EXTRA_VIDEOS)
                    ?: emptyList()
                val current = intent.getIntExtra(EXTRA_CURRENT_ID, -1)
                // The returned controller is what makes the tap, lock and selection handlers start
                // working.
                controller = service.startPlayback(videos, current)
            }
        }
    }

    /**
     * Fades the unlock button in. It becomes VISIBLE when the animation starts, so it can receive
     * the long press at once. Hiding it is then scheduled after MENU_TIME, which replaces any
     * pending menu hide.
     */
    private fun showLock(){
        ObjectAnimator.ofFloat(findViewById<CustomLongPressTextView>(ViewIds.unlockButton), "alpha", 1f).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<CustomLongPressTextView>(ViewIds.unlockButton).visibility = View.VISIBLE
                }
            })
            start()
        }
        scheduleHideLock()
    }

    /**
     * Stopping goes through the same intent path as every other service action.
     */
    private fun stopPlaybackService() {
        sendServiceAction(ServiceAction.StopService)
    }

    private fun observeVideos() {
        // Passes the downloading ids to the adapter whenever they change. Null values are skipped.
        PreferencesManager.factory.getInstance().downloadingIds.observe(this, {
            it?.let { adapter.setDownloadedIds(it) }
        })
    }

    private fun unbindPlayerService() {
        try {
            // unbindService may throw; the error is ignored
            unbindService(serviceConnection)
        } catch (e: Exception) {
        }
    }

    /**
     * Only alpha changes, so the progress bar stays in the layout while invisible.
     */
    private fun hideLoading() {
        ObjectAnimator.ofFloat(findViewById<ProgressBar>(ViewIds.loadingIndicator), "alpha", 0f)
            .apply {
                duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                start()
            }
    }

    /**
     * Drops the emoji from the controller's emojiData at the tap point. It falls toward the bottom
     * of the player with a bounce, fades after 3 s and is then removed.
     */
    private fun showTapBubble(event: MotionEvent?) {
        // Nothing is shown if the event, the controller, its emojiData or the emoji is null.
        event?.run {
            controller?.emojiData?.let { emojiData ->
                emojiData.emoji?.let { emoji ->
                    val bubble = BubbleTextView(this@PlayerActivity)
                    bubble.text = emoji
                    bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, emojiData.scale)
                    bubble.includeFontPadding = false
                    bubble.setTextColor(ContextCompat.getColor(this@PlayerActivity, R.color.black))
                    val layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    // The scale is used twice: as a dp text size, and converted to pixels to
                    // center the bubble on the touch point and to set where it stops falling.
                    val size = this@PlayerActivity.dpToPx(emojiData.scale)
                    val containerHeight =
                        findViewById<RelativeLayout>(ViewIds.playerContainer).measuredHeight.toFloat()

                    findViewById<RelativeLayout>(ViewIds.playerContainer).addView(
                        bubble,
                        layoutParams
                    )

                    bubble.x = x - size / 2
                    bubble.y = y - size / 2
                    // The bubble stops 1.25 bubble sizes above the bottom. For example, with a
                    // 1000 px container and an 80 px bubble it ends at y = 900.
                    val moveAnimator = ObjectAnimator.ofFloat(bubble, "y", containerHeight - size * 1.25f)
                    // The fall time scales with the distance left to the bottom. A tap at y = 250
                    // in a 1000 px container gives 750 * 3000 / 1000 = 2250 ms. A tap below the
                    // container gives a negative value, which falls back to 150 ms.
                    val duration = ((containerHeight - y) * 3000 / containerHeight).toLong()
                    moveAnimator.duration = if (duration < 0) 150 else duration
                    moveAnimator.interpolator = BounceInterpolator()

                    val fadeOutAnimator = ObjectAnimator.ofFloat(bubble, "alpha", 0f)
                    // The fade runs from 3000 to 4000 ms after the start. Removing the view when
                    // it ends keeps bubbles from piling up in the container.
                    fadeOutAnimator.startDelay = 3000
                    fadeOutAnimator.duration = 1000
                    fadeOutAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<RelativeLayout>(ViewIds.playerContainer).removeView(bubble)
                        }
                    })

                    val animatorSet = AnimatorSet()
                    // play().with() starts both animators at the same moment. The fade still waits
                    // for its own start delay.
                    animatorSet.play(moveAnimator).with(fadeOutAnimator)
                    animatorSet.start()
                }
            }
        }
    }

    /**
     * The version check matches startLockTimer, which only creates the timer on API 21 and above.
     */
    private fun cancelLockTimer() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            lockTimer?.cancel()
            lockTimer = null
        }
    }

    private fun cancelMenuTimer() {
        menuTimer?.cancel()
        menuTimer = null
    }

    /**
     * On resume, any remote playback is paused and the session is ended with the receiver stopped,
     * so playback returns to this device. Nothing happens without a session that has a remote
     * media client.
     */
    private fun pauseCastSession() {
        castSession?.run {
            remoteMediaClient?.run {
                pause()
                castContext?.sessionManager?.endCurrentSession(true)
            }
        }
    }

    /**
     * The fade waits one short animation time and then runs for another.
     */
    fun hideThumbnail() {
        ObjectAnimator.ofFloat(findViewById<ImageView>(ViewIds.thumbnailView), "alpha", 0f).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            startDelay = duration
        }.start()
    }

    /**
     * The cast listener is created before anything that can throw. onPause and onResume
     * dereference sessionListener with !!, so it must exist even when CastContext fails.
     */
    private fun initToolbarAndCast() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        initCastListener()
        try {
            castContext = CastContext.getSharedInstance(applicationContext)
            visibilityMonitor = VisibilityMonitor(this,
                object : VisibilityMonitor.Listener {
                    override fun onVisibilityChanged(visible: Boolean) {
                        findViewById<LooLooButton>(ViewIds.castButton).apply {
                            visibility = if (visible) View.VISIBLE else View.GONE
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scheduleHideLock() {
        // Uses the shared menuTimer, so this replaces a pending menu hide and a later menu hide
        // replaces this one.
        scheduleAction({ hideLock() }, MENU_TIME)
    }

    /**
     * Defaults to MENU_TIME, which is 5000 ms.
     */
    private fun scheduleHideMenu(delay: Long = MENU_TIME) {
        scheduleAction({ hideMenu() }, delay)
    }

    /**
     * Checks lock-task mode immediately and then every 2000 ms, on the UI thread, and reports it
     * to the controller. Any earlier timer is cancelled first, so only one poll runs at a time.
     */
    private fun startLockTimer() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelLockTimer()

            lockTimer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            controller?.setLocked(activityManager.isInLockTaskMode)
                        }
                    }
                }, 0L, 2000L)
            }
        }
    }

    /**
     * A one-shot task. Timer runs it on its own thread, so runOnUiThread moves the action back to
     * the UI thread, where the views can be touched.
     */
    private fun scheduleAction(action: () -> Unit, delay: Long) {
        cancelMenuTimer()

        menuTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        action()
                    }
                }
            }, delay)
        }
    }

    private fun setupListeners() {
        findViewById<LooLooRoundButton>(ViewIds.backButton).setOnClickListener { onBackPressed() }

        // Logs the event, asks the service to toggle repeat, and restarts the 5 s hide countdown.
        findViewById<LooLooButton>(ViewIds.repeatButton).setOnClickListener {
            this.logEventFromResource(R.string.fb_event_player_repeat)
            sendServiceAction(ServiceAction.RepeatClicked)
            scheduleHideMenu()
        }

        findViewById<LooLooRoundButton>(ViewIds.playPauseButton).setOnClickListener {
            this.logEventFromResource(R.string.fb_event_player_play)
            sendServiceAction(ServiceAction.PlayPauseClicked)
        }

        findViewById<LooLooButton>(ViewIds.lockButton).setOnClickListener {
            this.logEventFromResource(R.string.fb_event_player_lock)
            sendServiceAction(ServiceAction.LockClicked)
        }

        // Unlocking takes a long press. Returning true consumes the press.
        findViewById<CustomLongPressTextView>(ViewIds.unlockButton).setOnLongClickListener {
            this.logEventFromResource(R.string.fb_event_player_unlock)
            sendServiceAction(ServiceAction.UnlockClicked)
            true
        }

        findViewById<LooLooButton>(ViewIds.castButton).setOnClickListener {
            this.logEventFromResource(R.string.fb_event_player_cast)
            // Opens the cast route chooser from the options menu and keeps the controls shown with
            // no auto-hide.
            optionsMenu?.performIdentifierAction(R.id.media_route_menu_item, 0)
            showMenu(null)
        }

        // Detects taps on the player area: a bubble while locked, otherwise toggles the menu
        tapDetector = GestureDetectorCompat(this, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true on down makes the detector keep following the gesture, which
            // onSingleTapUp depends on.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // A tap toggles the menu, using controlsLayout's visibility as the test, since
                // hideMenu sets only that view to GONE.
                if (!ignoreTaps) {
                    if (controller?.isLocked == true) {
                        showLock()
                        showTapBubble(e)
                    } else if (findViewById<LinearLayout>(ViewIds.controlsLayout).visibility == View.VISIBLE) {
                        hideMenu()
                    } else {
                        showMenu(MENU_TIME)
                    }
                }
                return super.onSingleTapUp(e)
            }
        })
        // Returns whatever the detector reports, and because onDown returns true the container
        // consumes the touch.
        findViewById<RelativeLayout>(ViewIds.playerContainer).setOnTouchListener { _, event ->
            tapDetector.onTouchEvent(event)
        }

        findViewById<RecyclerView>(ViewIds.thumbnailRecycler).apply {
            layoutManager = LinearLayoutManager(this@PlayerActivity, LinearLayoutManager.HORIZONTAL, false)
            // Selecting a thumbnail shows the menu for 2000 ms, logs the choice and tells the
            // controller which position to play. The second callback starts a download through the
            // controller.
            this@PlayerActivity.adapter = DownloadsAdapter(
                ServiceFactory.instance.createRepository(this@PlayerActivity),
                { video, position ->
                    showMenu(2000)
                    logVideoSelected(video, R.string.fb_content_source_player)
                    controller?.selectPosition(position)
                },
                { controller?.download(it) })
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change, including the return to idle, shows the menu with
                    // no auto-hide.
                    showMenu(null)
                }
            })
            adapter = this@PlayerActivity.adapter

            // Recomputes the layout from the window insets. For example, a 2340 px wide screen
            // with a 132 px right inset leaves 2208 px, which is compared with 550 dp in pixels to
            // decide whether the three top buttons switch to compact form.
            ViewUtils.setOnApplyInsets(this) {
                val screen = this@PlayerActivity.getRealScreenSize()
                val insetRight = it?.systemWindowInsetRight ?: 0
                val insetLeft = it?.systemWindowInsetLeft ?: 0
                val usableWidth = screen.x - insetLeft - insetRight

                if (usableWidth < this@PlayerActivity.dpToPx(550)) {
                    this@PlayerActivity.findViewById<LooLooButton>(ViewIds.lockButton).convertToCompact()
                    this@PlayerActivity.findViewById<LooLooButton>(ViewIds.repeatButton).convertToCompact()
                    this@PlayerActivity.findViewById<LooLooButton>(ViewIds.castButton).convertToCompact()
                }

                // Adds the side insets to the base margin so the first and last thumbnails clear
                // any cutout or navigation bar.
                this@PlayerActivity.findViewById<RecyclerView>(ViewIds.thumbnailRecycler).setPaddingRelative(
                    resources.getDimensionPixelSize(R.dimen.player_thumb_margin) + insetLeft,
                    0,
                    resources.getDimensionPixelSize(R.dimen.player_thumb_margin) + insetRight,
                    0
                )

                // Each margin is reassigned through layoutParams so the view picks up the new
                // values.
                this@PlayerActivity.findViewById<LooLooRoundButton>(ViewIds.backButton).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = resources.getDimensionPixelSize(R.dimen.back_button_margin) + insetLeft
                    layoutParams = params
                }
                this@PlayerActivity.findViewById<LooLooButton>(ViewIds.lockButton).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginEnd = resources.getDimensionPixelSize(R.dimen.back_button_margin) + insetRight
                    layoutParams = params
                }
                this@PlayerActivity.findViewById<LooLooButton>(ViewIds.repeatButton).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    // goneEndMargin applies only while the view to the repeat button's end is
                    // gone, as happens after removeLockButton.
                    params.goneEndMargin = resources.getDimensionPixelSize(R.dimen.back_button_margin) + insetRight
                    layoutParams = params
                }
                this@PlayerActivity.findViewById<LinearLayout>(ViewIds.controlsLayout).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart =
                        insetLeft + resources.getDimensionPixelSize(R.dimen.player_play_margin_start)
                    params.marginEnd =
                        insetRight + resources.getDimensionPixelSize(R.dimen.player_play_margin_start)
                    layoutParams = params
                }
            }
        }
    }

    /**
     * A repeat value of true shows the no-repeat icon with color theme 3. false shows the repeat
     * icon with theme 1.
     */
    fun drawRepeatButton(isRepeat: Boolean) {
        if (isRepeat) {
            findViewById<LooLooButton>(ViewIds.repeatButton).icon = R.drawable.ic_no_repeat
            findViewById<LooLooButton>(ViewIds.repeatButton).setColorTheme(3)
        } else {
            findViewById<LooLooButton>(ViewIds.repeatButton).icon = R.drawable.ic_repeat
            findViewById<LooLooButton>(ViewIds.repeatButton).setColorTheme(1)
        }
    }

    /**
     * Fades the unlock button out and sets it to GONE when the animation ends, so it no longer
     * takes long presses.
     */
    fun hideLock() {
        ObjectAnimator.ofFloat(findViewById<CustomLongPressTextView>(ViewIds.unlockButton), "alpha", 0f).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<CustomLongPressTextView>(ViewIds.unlockButton).visibility = View.GONE
                }
            })
            start()
        }
    }

    /**
     * Fades and slides every control at once. Only controlsLayout becomes GONE at the end. The
     * other views stay VISIBLE at alpha 0, which is why the hide-menu observer checks the back
     * button's alpha.
     */
    fun hideMenu() {
        val topBarY = resources.getDimensionPixelSize(R.dimen.player_top_bar_animation_y).toFloat()
        val bottomBarY = resources.getDimensionPixelSize(R.dimen.player_bottom_bar_animation_y).toFloat()
        val animator = ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.backButton), "alpha", 0f)
        val animator1 = ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.backButton), "translationY", topBarY)
        val animator2 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.castButton), "alpha", 0f)
        val animator3 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.castButton), "translationY", topBarY)
        val animator4 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.repeatButton), "alpha", 0f)
        val animator5 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.repeatButton), "translationY", topBarY)
        val animator6 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.lockButton), "alpha", 0f)
        val animator7 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.lockButton), "translationY", topBarY)
        val animator8 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.controlsLayout), "alpha", 0f)
        val animator9 =  ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.thumbnailRecycler), "alpha", 0f)
        val animator10 = ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.thumbnailRecycler), "translationY", bottomBarY)
        val animator11 = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.shadowView), "alpha", 0f)
        AnimatorSet().apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            playTogether(listOf(animator, animator1, animator2, animator3, animator4, animator5, animator6, animator7, animator8, animator9, animator10, animator11))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    findViewById<LinearLayout>(ViewIds.controlsLayout).visibility = View.GONE
                }
            })
            start()
        }
    }

    /**
     * Failures from startLockTask are ignored. The poll still starts and reports the real
     * lock-task state to the controller.
     */
    fun lockScreen() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                startLockTask()
            } catch (ignored: Exception) {
            }
            startLockTimer()
        }
    }

    fun navigateToPremiumDialog() {
        ServiceFactory.instance.createNavigator(this).navigateToPremiumDialog()
    }

    fun navigateToSubscribe() {
        ServiceFactory.instance.createNavigator(this).navigateToSubscribe()
    }

    override fun onBackPressed() {
        // Back works only when the controller reports isUnlockedFree and no ad is playing.
        // Otherwise the press is swallowed. The screen is unlocked before finishing, and the
        // service is unbound and then stopped.
        if (controller?.isUnlockedFree == true && !ignoreTaps) {
            unlockScreen()
            super.onBackPressed()
            unbindPlayerService()
            stopPlaybackService()
        }
    }

    /**
     * Order matters here. setupListeners creates the adapter that observeVideos and later onResume
     * use, and initToolbarAndCast creates the session listener that onResume needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        initToolbarAndCast()
        setupListeners()
        adsHelper.initialize(this)
        observeVideos()

        val videos = intent.getParcelableArrayListExtra<Video>(EXTRA_VIDEOS)
            ?: emptyList()
        val current = intent.getIntExtra(EXTRA_CURRENT_ID, -1)
        presenter = ThumbnailPresenter(videos, current, ServiceFactory.instance.createRepository(this), this)
    }

    /**
     * Keeps the menu so the on-screen cast button can trigger the hidden media route item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        optionsMenu = menu
        menuInflater.inflate(R.menu.cast, menu)
        CastButtonFactory.setUpMediaRouteButton(applicationContext,
                menu, R.id.media_route_menu_item)
        return true
    }

    override fun onDestroy() {
        // Unbinding again after onStop is harmless because unbindPlayerService swallows the error.
        unbindPlayerService()
        super.onDestroy()
    }

    override fun onPause() {
        // When leaving without finishing, the service is told about the pause. A pending hide
        // means the menu is up, so the menu is hidden now instead of being left shown.
        if (!isFinishing) {
            sendServiceAction(ServiceAction.OnPause)
            if (menuTimer != null) {
                this.hideMenu()
            }
        }

        // Both timers stop here. onResume restarts the lock poll and the unlock-button hide when
        // they are still needed.
        cancelMenuTimer()
        cancelLockTimer()
        super.onPause()
        castContext?.sessionManager?.removeSessionManagerListener(
                sessionListener!!, CastSession::class.java)

        visibilityMonitor?.stop()
    }

    override fun onResume() {
        // Pauses and ends any cast session before the listener is added, so the ending session is
        // not reported to this listener.
        pauseCastSession()
        visibilityMonitor?.start()
        castContext?.sessionManager?.addSessionManagerListener(
                sessionListener!!, CastSession::class.java)
        super.onResume()

        // Restarts the poll that onPause stopped.
        if (controller?.isLocked == true) {
            startLockTimer()
        }
        findViewById<LooLooButton>(ViewIds.castButton).icon = R.drawable.ic_cast
        // Lets the adapter recompute access, for example after a purchase made on another screen.
        adapter.refreshAccess()

        findViewById<CustomLongPressTextView>(ViewIds.unlockButton).apply {
            // The hide timer was cancelled in onPause, so a still-showing unlock button gets a new
            // one.
            if (visibility == View.VISIBLE && alpha > 0) {
                scheduleHideLock()
            }
        }
        sendServiceAction(ServiceAction.OnResume)

        adsHelper.registerAds(this, this)

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_player), null)
    }

    override fun onRewarded() {
        // A rewarded ad calls the controller's skipBack with true.
        controller?.skipBack(true)
    }

    override fun onSimpleMessageDialogAccept() {
        // Accepting the dialog hides the loading spinner right away, without animation.
        findViewById<ProgressBar>(ViewIds.loadingIndicator)?.alpha = 0f
    }

    /**
     * Binds and also starts the service, so it keeps running after onStop unbinds. A foreground
     * start is chosen only when an existing controller reports premium. On the first start
     * controller is still null, so a plain startService is used.
     */
    override fun onStart() {
        super.onStart()
        Intent(this, PlayerService::class.java).let {
            bindService(it, serviceConnection, Context.BIND_AUTO_CREATE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (controller?.isPremium == true) {
                    startForegroundService(it)
                } else {
                    startService(it)
                }
            } else {
                startService(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        unbindPlayerService()
    }

    /**
     * Plays the current video directly when no ad is ready.
     */
    fun playAds() {
        if (adsHelper.isAdReady()) {
            adsHelper.showAd(this)
        } else {
            controller?.playCurrent()
        }
    }

    fun removeLockButton() {
        findViewById<LooLooButton>(ViewIds.lockButton).visibility = View.GONE
    }

    /**
     * A null delay leaves the menu up and cancels any pending hide. Any other value hides it after
     * that many milliseconds. controlsLayout becomes VISIBLE when the animation starts.
     */
    fun showMenu(delay: Long?, focusOnPause: Boolean = true) {
        val alphaAnim1 = ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.backButton), "alpha",1f)
        val yAnim1 = ObjectAnimator.ofFloat(findViewById<LooLooRoundButton>(ViewIds.backButton), "translationY", 0f)
        val alphaAnim2 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.castButton), "alpha", 1f)
        val yAnim2 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.castButton), "translationY", 0f)
        val alphaAnim3 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.repeatButton), "alpha", 1f)
        val yAnim3 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.repeatButton), "translationY", 0f)
        val alphaAnim4 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.lockButton), "alpha", 1f)
        val yAnim4 = ObjectAnimator.ofFloat(findViewById<LooLooButton>(ViewIds.lockButton), "translationY", 0f)
        val alphaAnim5 = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.controlsLayout), "alpha", 1f)
        val alphaAnim6 = ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.thumbnailRecycler), "alpha", 1f)
        val yAnim5 = ObjectAnimator.ofFloat(findViewById<RecyclerView>(ViewIds.thumbnailRecycler), "translationY", 0f)
        val shadowAnim = ObjectAnimator.ofFloat(findViewById<View>(ViewIds.shadowView), "alpha", 1f)
        AnimatorSet().apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            playTogether(listOf(alphaAnim1, yAnim1, alphaAnim2, yAnim2, alphaAnim3, yAnim3, alphaAnim4, yAnim4, alphaAnim5, alphaAnim6, yAnim5, shadowAnim))

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    findViewById<LinearLayout>(ViewIds.controlsLayout).visibility = View.VISIBLE
                }
            })
            start()
        }

        if (delay != null) {
            scheduleHideMenu(delay)
        } else {
            cancelMenuTimer()
        }
    }

    /**
     * Clears the old image so a stale frame is not shown while the new one loads. It prefers
     * firstFrame and falls back to thumbnail. A null item does nothing.
     */
    override fun showThumbnail(item: VideoItem?) {
        item?.let { video ->
            findViewById<ImageView>(ViewIds.thumbnailView).apply {
                setImageDrawable(null)
                Picasso.get().load(video.firstFrame ?: video.thumbnail).fit().into(this)
                ObjectAnimator.ofFloat(this, "alpha", 1f).apply {
                    duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                }.start()
            }
        }
    }

    /**
     * Errors from stopLockTask are ignored and the poll stops either way.
     */
    fun unlockScreen() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                stopLockTask()
            } catch (ignored: Exception) {
            }
            cancelLockTimer()
        }
    }

    fun updateVideosList(videos: List<Video>) {
        adapter.setItems(videos)
    }

    /**
     * Every action reaches the service as a start-service intent, whether or not it is bound.
     */
    private fun sendServiceAction(action: ServiceAction, data: Serializable? = null) {
        startService(PlayerService.createIntent(this, action, data))
    }

    private fun applyPlaybackState(state: PlayerService.PlayerState) {
        // The tap and back handlers read this flag.
        ignoreTaps = state.playingAd
        if (state.loading) {
            showLoading()
        } else {
            hideLoading()
        }

        // The screen stays on only while the service asks for it.
        findViewById<SurfaceView>(ViewIds.playerSurface).keepScreenOn = state.keepScreenOn
    }

    private fun applyVideoSize(size: PlayerService.OnVideoSizeChangedParams) {
        // Sets width divided by height as the aspect ratio. For example, 1920x1080 gives about
        // 1.78. The placeholder is hidden once the size is known.
        findViewById<AspectRatioFrameLayout>(ViewIds.aspectRatioLayout).setAspectRatio(size.width.toFloat() / size.height)
        findViewById<View>(ViewIds.placeholder).visibility = View.GONE
    }

    private fun castVideo(queue: CastQueue, playPosition: Long) {
        showMenu(null)

        // Without a session that has a remote media client, only the menu is shown.
        castSession?.remoteMediaClient?.let { remoteMediaClient ->
            remoteMediaClient.registerCallback(object : RemoteMediaClient.Callback() {
                // On the first status update after loading, opens the expanded controls and then
                // unregisters, so the screen opens only once.
                override fun onStatusUpdated() {
                    startActivity(Intent(this@PlayerActivity, ExpandedControlsActivity::class.java))
                    remoteMediaClient.unregisterCallback(this)
                }
            })

            // Only an explicit false turns repeat off. Otherwise isRepeatSingle chooses single,
            // and anything else, including a null isRepeating with isRepeatSingle false, repeats
            // the whole queue.
            val repeatMode = when {
                queue.isRepeating == false -> MediaStatus.REPEAT_MODE_REPEAT_OFF
                queue.isRepeatSingle -> MediaStatus.REPEAT_MODE_REPEAT_SINGLE
                else -> MediaStatus.REPEAT_MODE_REPEAT_ALL
            }

            // Loads the whole queue, starting at startIndex and at playPosition in milliseconds,
            // with empty custom data.
            remoteMediaClient.queueLoad(queue.items.toTypedArray(), queue.startIndex, repeatMode, playPosition, JSONObject())
        }
    }

    private fun showLoading() {
        ObjectAnimator.ofFloat(findViewById<ProgressBar>(ViewIds.loadingIndicator), "alpha", 1f).apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        }.start()
    }

    private fun initCastListener() {
        // Started and resumed sessions count as connected. A failed start, an end or a suspension
        // counts as disconnected, and the other callbacks do nothing.
        sessionListener = object : SessionManagerListener<CastSession> {

            private fun onConnected(session: CastSession) {
                // Keeps the session for castVideo and pauseCastSession, tells the service, and
                // switches the cast button icon.
                castSession = session
                sendServiceAction(ServiceAction.CastConnected)
                findViewById<LooLooButton>(ViewIds.castButton).icon = R.drawable.ic_cast_connected
            }

            private fun onDisconnected() {
                sendServiceAction(ServiceAction.CastDisconnected)
                findViewById<LooLooButton>(ViewIds.castButton).icon = R.drawable.ic_cast
            }

            override fun onSessionStarting(session: CastSession) {

            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onConnected(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onDisconnected()
                showErrorDialog(getString(R.string.player_cast_error))
                // Any exception from showMenu here is caught so it cannot escape the session
                // callback.
                try { showMenu(null) } catch (ignored: Exception) {}
            }

            override fun onSessionEnding(session: CastSession) {

            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onConnected(session)
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                onDisconnected()
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {

            }

            override  fun onSessionSuspended(session: CastSession, reason: Int) {
                onDisconnected()
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {

            }
        }
    }

    companion object {
        const val EXTRA_VIDEOS = "extVideos"
        const val EXTRA_CURRENT_ID = "extCurrentId"
        /**
         * Default auto-hide delay in milliseconds for the menu and the unlock button.
         */
        const val MENU_TIME = 5000L
    }

}
