/*
 * Runs video playback in an Android service that owns one ExoPlayer and one media session, and
 * reports state to bound screens through LiveData fields. A client binds, gets a PlayerBinder and
 * calls startPlayback, which builds a VideoPlayerPresenter once. The presenter calls back through
 * the PlayerView methods here, such as playVideo, showMenu and pauseVideo, and those post to the
 * LiveData fields. Player listeners feed onPlayerStateChanged, which moves to the next item when
 * one ends. They also feed updateMediaSession, which for premium users updates the session and
 * builds a notification whose artwork Picasso loads. Screen, cast and stop commands arrive as
 * PlayerAction intents in onStartCommand, and the session lives in the companion so the static
 * MediaReceiver can reach it.
 */
package net.syvonix.loolookids.ui.player.service

import action.PlayerAction
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MutableLiveData
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import cast.CastPlaylist as CastData
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.Serializable
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.model.VideoItem
import net.syvonix.loolookids.ui.splash.SplashActivity
import app.player.PlayerController
import app.player.PlayerView
import app.player.VideoPlayerPresenter
import app.util.EventLiveData
import app.util.isNetworkConnected
import app.util.isOnWifiOrWimax

class PlayerService : Service(), PlayerView {

    /**
     * Built on first use, which is the initialize call in onCreate; setMediaActive switches it
     * together with mediaHelper.
     */
    private val castHelper: CastHelper by lazy {
        CastHelper(this)
    }

    private val mediaHelper: MediaHelper by lazy {
        MediaHelper(this)
    }

    /**
     * Set by onDestroy, onTaskRemoved and the StopService action; once true, updateNotificationArt
     * posts nothing, so an artwork load that finishes late cannot bring a notification back.
     */
    private var released = false
    /**
     * Main-looper handler, created first in onCreate; Picasso results are posted through it before
     * the notification is built and shown.
     */
    private lateinit var _handler: Handler

    /**
     * Used when playback moves to cast. cancel is needed as well as stopForeground because
     * updateNotificationArt posts with plain notify while the player is paused, and stopForeground
     * does not remove a notification the service never made foreground.
     */
    private fun hideNotification() {
        setMediaActive(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        mNotificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * The binder exposes each of these fields; all updates here use postValue except the
     * PlayerState copies, so most can be sent from any thread.
     */
    val videosLD = MutableLiveData<List<Video>>()
    /**
     * Starts as a PlayerState with every flag false; each later update copies the current value
     * and changes only some fields.
     */
    val playerStateLD = MutableLiveData<PlayerState?>().apply { postValue(PlayerState()) }
    val isPlayingLD = MutableLiveData<Boolean>()
    val playerErrorLD = EventLiveData<String>()
    val hideMenuLD = EventLiveData<ShowMenuConfig>()
    val lockScreenLD = EventLiveData<Boolean>()
    val removeLockButtonLD = EventLiveData<Unit>()
    val thumbnailLD = EventLiveData<VideoItem?>()
    val currentVideoLD = EventLiveData<VideoItem>()
    val repeatLD = EventLiveData<Boolean>()
    val hideLockLD = EventLiveData<Unit>()
    val playAdsLD = EventLiveData<Unit>()
    val clearAdsLayoutLD = EventLiveData<Unit>()
    val navigateLD = EventLiveData<Boolean>()
    val playInCastLD = EventLiveData<CastParams>()
    val videoSizeChangedLD = EventLiveData<OnVideoSizeChangedParams>()

    /**
     * Null until the first startPlayback; every use goes through ?., so player and ad callbacks
     * before then reach no controller.
     */
    private var controller: PlayerController? = null

    private lateinit var exoPlayer: ExoPlayer

    private lateinit var mediaSourceFactory: DefaultMediaSourceFactory

    /** The one ads loader, built for the first video with ads and released with the player. */
    private var imaAdsLoader: ImaAdsLoader? = null

    /**
     * True from OnPause until the next resumePlayback; passed to the controller's playNext,
     * playPrevious and playAfterAd.
     */
    private var wasPaused: Boolean = false
    /**
     * Last position captured when playback stopped being wanted; handed to cast as the start
     * position.
     */
    private var playbackPosition: Long = 0L
    /**
     * Whether a resume should restart playback: loadVideo sets it true, a user pause or a shown
     * error sets it false.
     */
    private var wasPlaying: Boolean = false
    /**
     * Whether the current item is playing from its local source; handlePlayerError uses it to fall
     * back to streaming.
     */
    private var localSource: Boolean = false
    /**
     * False while a cast session is connected; this stops togglePlayPause from playing locally and
     * updateNotificationArt from posting.
     */
    private var localPlayback = true

    private lateinit var mStateBuilder: PlaybackStateCompat.Builder
    private lateinit var mMetadataBuilder: MediaMetadataCompat.Builder

    data class CastParams(val data: CastData, val playPosition: Long)
    data class OnVideoSizeChangedParams(val width: Int, val height: Int)

    override fun unlockScreen() {
        lockScreenLD.postValue(false)
    }

    override fun navigateToPremiumDialog() {
        navigateLD.postValue(false)
    }

    /**
     * Returned by onBind; each bind gets a new binder, but every binder reads the same service
     * fields.
     */
    inner class PlayerBinder : Binder() {
        fun getExoPlayer() = exoPlayer

        /**
         * Only the first call builds a presenter. Later calls return that controller and ignore
         * the arguments, so a second call with another selectedVideoId does not change what is
         * playing. resumePlayback(true) then hides the menu instead of showing it.
         */
        fun startPlayback(videos: List<Video>, selectedVideoId: Int): PlayerController {
            if (controller == null) {
                // Posted before the presenter starts, so the ads layout is cleared before any new
                // video or ad is requested.
                clearAdsLayoutLD.postValue(Unit)
                val repository = ServiceFactory.instance.createRepository(applicationContext)
                controller = VideoPlayerPresenter(videos, selectedVideoId, repository, this@PlayerService)
                controller?.start()
                resumePlayback(true)
            }
            return controller!!
        }

        fun getVideosLD() = videosLD
        fun getPlayerStateLD() = playerStateLD
        fun isPlayingLD() = isPlayingLD
        fun getPlayerErrorLD() = playerErrorLD
        fun getHideMenuLD() = hideMenuLD
        fun getThumbnailLD() = thumbnailLD
        fun getLockScreenLD() = lockScreenLD
        fun getRemoveLockButtonLD() = removeLockButtonLD
        fun getCurrentVideoLD() = currentVideoLD
        fun getRepeatLD() = repeatLD
        fun getHideLockLD() = hideLockLD
        fun getPlayAdsLD() = playAdsLD
        fun getClearAdsLayoutLD() = clearAdsLayoutLD
        fun getMediaSourceFactory() = mediaSourceFactory
        fun getNavigateLD() = navigateLD
        fun getPlayInCastLD() = playInCastLD
        fun getVideoSizeChangedLD() = videoSizeChangedLD
    }

    /**
     * keepScreenOn is derived in onPlayerStateChanged; playingAd is set only by the ads loader's
     * event listener.
     */
    data class PlayerState(val loading: Boolean = false,
                           val playWhenReady: Boolean = false,
                           val keepScreenOn: Boolean = false,
                           val playingAd: Boolean = false)

    /**
     * show with keepIfPresent false is the plain show and hide call; hideDelay null passes no
     * delay, and resumePlayback passes 5000 while an ad plays.
     */
    data class ShowMenuConfig(val show: Boolean,
                              val keepIfPresent: Boolean,
                              val hideDelay: Long?,
                              val focusOnPause: Boolean)

    private lateinit var mNotificationManager: NotificationManager

    /**
     * Last item that loadVideo accepted; used for the stream retry after an error and for the
     * notification title and thumbnail.
     */
    private var currentVideoItem: VideoItem? = null

    override fun onBind(intent: Intent?): IBinder {
        return PlayerBinder()
    }

    /**
     * Media buttons reach this session through MediaReceiver calling
     * MediaButtonReceiver.handleIntent, which routes them to MediaCallback. The metadata builder
     * is kept and reused, so updateMediaSession only adds the duration to it.
     */
    private fun initMediaSession() {
        mMediaSession = MediaSessionCompat(this, "PlayerService")
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        mMediaSession.setMediaButtonReceiver(null)

        // Declares play/pause, play, pause, next and previous, matching the three notification
        // actions and the MediaCallback overrides.
        mStateBuilder = PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
        mMediaSession.setPlaybackState(mStateBuilder.build())
        mMetadataBuilder = MediaMetadataCompat.Builder()
        mMediaSession.setCallback(MediaCallback())
        mMediaSession.isActive = true
    }

    /**
     * Builds the HTTP source with an app-name user agent, default timeouts and redirects allowed
     * between http and https. The media source factory gets an ads loader provider, then the
     * player is built on that factory.
     */
    private fun initExoPlayer() {
        val userAgent = Util.getUserAgent(this, getString(R.string.app_name))
        val httpDataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(userAgent)
            setConnectTimeoutMs(DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS)
            setReadTimeoutMs(DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS)
            setAllowCrossProtocolRedirects(true)
        }
        val dataSourceFactory = DefaultDataSourceFactory(this, null, httpDataSourceFactory)
        mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory).setAdsLoaderProvider { adsConfig ->
            imaAdsLoader?.let { return@setAdsLoaderProvider it }
            val adsLoader =
                ImaAdsLoader.Builder(this)
                    .setAdEventListener { adEvent ->
                        when (adEvent?.type) {
                            // After the last ad, playingAd is cleared and the controller gets
                            // skipBack(false).
                            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                                playerStateLD.value = playerStateLD.value?.copy(playingAd = false)
                                controller?.skipBack(false)
                            }
                            // When an ad starts, playingAd is set, so resumePlayback will restart
                            // play even if wasPlaying is false, and the menu is hidden.
                            AdEvent.AdEventType.STARTED -> {
                                playerStateLD.value = playerStateLD.value?.copy(playingAd = true)
                                hideMenu()
                            }
                            else -> {}
                        }
                    }
                    .build()
            // The provider runs only when an item with ads is prepared, which is after exoPlayer
            // is assigned below, so the player exists here.
            adsLoader.setPlayer(exoPlayer)
            imaAdsLoader = adsLoader
            adsLoader
        }

        exoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        // Each item plays once. Its end (STATE_ENDED) makes the controller load the next one, or
        // the same one again with repeat on.
        exoPlayer.repeatMode = Player.REPEAT_MODE_OFF

        // Posts the decoded frame size for every video-size change the player reports.
        exoPlayer.addAnalyticsListener(object : AnalyticsListener {
            override fun onVideoSizeChanged(
                eventTime: AnalyticsListener.EventTime,
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                videoSizeChangedLD.postValue(OnVideoSizeChangedParams(width, height))
            }
        })

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                // The error is recorded before handlePlayerError decides between retrying and
                // showing it.
                FirebaseCrashlytics.getInstance().recordException(error)
                handlePlayerError(error)
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                // Seeks and item changes move the position, so the session state and notification
                // are rebuilt.
                updateMediaSession()
            }

            // This combined playWhenReady and state callback drives the service's own
            // onPlayerStateChanged, which handles item end and the saved position.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                this@PlayerService.onPlayerStateChanged(playWhenReady, playbackState)
                updateMediaSession()
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                super.onPlayWhenReadyChanged(playWhenReady, reason)
                updateMediaSession()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                isPlayingLD.postValue(isPlaying)
                updateMediaSession()
            }
        })
    }

    /**
     * A local item that fails while online is reloaded with forceStream true and a null ad tag, so
     * the retry streams without ads. Offline, or when the failing item was already a stream, the
     * error is shown and wasPlaying is cleared so a resume does not restart it.
     */
    private fun handlePlayerError(error: PlaybackException) {
        error.printStackTrace()
        val message = getString(R.string.player_video_play_error)
        if (localSource) {
            controller?.setWatched(isOnWifiOrWimax())
        }
        // A failing local file is retried as a stream when online
        if (localSource && isNetworkConnected()) {
            loadVideo(currentVideoItem, true, null)
        } else {
            wasPlaying = false
            showError(message)
        }
    }

    /**
     * Last state seen, so playNext fires once per move into STATE_ENDED; a second ENDED report,
     * such as after playWhenReady toggles while ended, advances nothing.
     */
    private var playbackState = Player.STATE_IDLE
    private fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_ENDED && this.playbackState != Player.STATE_ENDED) {
            controller?.playNext(wasPaused)
        } else if (playbackState == Player.STATE_READY) {
            thumbnailLD.postValue(null)
        }

        // When play is no longer wanted, the current playing flag and position are saved for
        // resumePlayback and for the hand-off to cast.
        if (!playWhenReady) {
            wasPlaying = exoPlayer.isPlaying
            playbackPosition = exoPlayer.currentPosition
        }

        // Example: playWhenReady true in BUFFERING gives loading true and keepScreenOn true; in
        // IDLE, keepScreenOn is false whatever playWhenReady is.
        playerStateLD.value = playerStateLD.value?.copy(loading = playbackState == Player.STATE_BUFFERING,
            playWhenReady = playWhenReady, keepScreenOn = playWhenReady && playbackState != Player.STATE_IDLE)
        isPlayingLD.postValue(exoPlayer.isPlaying)
        // Stored after the ENDED check above, which compares against the previous value.
        this.playbackState = playbackState
    }

    override fun hideLock() {
        hideLockLD.postValue(Unit)
    }

    override fun hideMenu() {
        hideMenuLD.postValue(ShowMenuConfig(false, false, null, false))
    }

    override fun lockScreen() {
        lockScreenLD.postValue(true)
    }

    /**
     * Order matters: the handler exists before anything posts to it, and the player exists before
     * the session, whose callbacks control it.
     */
    override fun onCreate() {
        super.onCreate()

        _handler = Handler(Looper.getMainLooper())
        initExoPlayer()
        initMediaSession()
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        castHelper.initialize(true)
        mediaHelper.initialize(true)
    }

    override fun onDestroy() {
        // Set before teardown so Picasso callbacks still pending post no notification.
        released = true
        super.onDestroy()

        mMediaSession.isActive = false
        mMediaSession.release()
        releasePlayer()
        mNotificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * While playing, this pauses as a user request, so wasPlaying becomes false, and shows the
     * menu. While stopped and cast is connected, it sends the playlist and last position to cast,
     * hides the notification and posts no menu event. Otherwise it starts local play and hides the
     * menu.
     */
    private fun togglePlayPause() {
        val menuData: ShowMenuConfig
        if (exoPlayer.isPlaying) {
            pauseVideo(userRequested = true)
            menuData = ShowMenuConfig(true, false, null, true)
        } else {
            if (!localPlayback) {
                val playCastData = controller?.getPlaylist()!!
                playInCastLD.postValue(CastParams(playCastData, playbackPosition))
                hideNotification()
                return
            }
            exoPlayer.playWhenReady = true
            menuData = ShowMenuConfig(false, false, null, true)
        }
        hideMenuLD.postValue(menuData)
    }

    /**
     * Intents come from createIntent; the action is read back as a PlayerAction, and a missing or
     * foreign extra matches the null branch and does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val action = intent.getSerializableExtra(EXTRA_ACTION) as? PlayerAction
            val param = intent.getSerializableExtra(EXTRA_PARAM) as? Serializable
            when (action) {
                PlayerAction.PlayPauseClicked -> togglePlayPause()
                PlayerAction.RepeatClicked -> controller?.toggleRepeat()
                PlayerAction.LockClicked -> controller?.lock()
                PlayerAction.UnlockClicked -> controller?.unlock()
                // The local playback flag is cleared in any case; only if video is playing right
                // now is it paused, as a user request, and the playlist sent to cast from the
                // captured position.
                PlayerAction.CastConnected -> {
                    localPlayback = false
                    if (exoPlayer.isPlaying) {
                        pauseVideo(true)
                        val playCastData = controller?.getPlaylist()!!
                        playInCastLD.postValue(CastParams(playCastData, playbackPosition))
                        hideNotification()
                    }
                }
                // Local playback is allowed again and the session is refreshed, but nothing
                // restarts play.
                PlayerAction.CastDisconnected -> {
                    localPlayback = true
                    updateMediaSession()
                }
                PlayerAction.OnResume -> resumePlayback(false)
                PlayerAction.OnPause -> onActivityPaused()
                // Marks the service released and drops the items, ad view provider, foreground
                // state, session and notification; stopSelf then leads to onDestroy, which
                // releases the player.
                PlayerAction.StopService -> {
                    released = true
                    setMediaActive(false)
                    exoPlayer.clearMediaItems()
                    mediaSourceFactory.setAdViewProvider(null)
                    // clearMediaItems above and stop() reset the player's position and state.
                    exoPlayer.stop()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stopForeground(STOP_FOREGROUND_REMOVE)
                    } else {
                        stopForeground(true)
                    }
                    mMediaSession.isActive = false
                    mMediaSession.release()
                    mNotificationManager.cancel(NOTIFICATION_ID)
                    stopSelf()
                }
                null -> {}
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Non-premium playback pauses when the screen pauses, and premium playback keeps running.
     * While casting, the pause counts as user-requested, so wasPlaying is cleared. Example: local
     * and playing gives pauseVideo(false), so wasPlaying stays true and OnResume restarts it.
     */
    private fun onActivityPaused() {
        wasPaused = true
        if (controller?.isPremium() != true) {
            pauseVideo(!localPlayback)
        }
    }

    /**
     * Play restarts if it was playing before or an ad was in progress. forceBannerOnly, passed
     * true by startPlayback, only hides the menu. Otherwise, during an ad the menu shows with
     * keepIfPresent and a 5000 delay; outside ads it shows unless the controller reports locked.
     */
    private fun resumePlayback(forceBannerOnly: Boolean) {
        localPlayback = true
        val playerState = playerStateLD.value
        if (wasPlaying || playerState?.playingAd == true) {
            exoPlayer.playWhenReady = true
        }
        if (forceBannerOnly) {
            hideMenu()
        } else {
            if (exoPlayer.isPlayingAd) {
                hideMenuLD.postValue(ShowMenuConfig(true, true, 5L * 1000L, false))
            } else if (controller?.isLocked() != true) {
                showMenu(null, true)
            }
        }
        wasPaused = false
        updateMediaSession()
    }

    private fun releasePlayer() {
        // The ads and ad view providers are detached from the shared factory before the player is
        // released, and the ads loader is released after it.
        exoPlayer.stop()
        // The surface is detached before release, so the player no longer holds a screen surface.
        exoPlayer.setVideoSurface(null)
        mediaSourceFactory.setAdsLoaderProvider(null)
        mediaSourceFactory.setAdViewProvider(null)
        exoPlayer.release()
        imaAdsLoader?.release()
    }

    override fun updateVideosList(videos: List<Video>) {
        this.videosLD.postValue(videos)
    }

    override fun playAds(
    ) {
        this.playAdsLD.postValue(Unit)
    }

    override fun playVideo(item: VideoItem?, tagUrl: String?) {
        loadVideo(item, false, tagUrl)
    }

    /**
     * The test groups as (not forced and a local source exists) or online. Example: a local file
     * while offline plays locally; forceStream while offline shows no-internet; no local file
     * while online streams. setLastVideoId runs even when the load then fails.
     */
    private fun loadVideo(item: VideoItem?, forceStream: Boolean, tagUrl: String?) {
        val message: String
        if (item == null) {
            thumbnailLD.postValue(null)
            message = getString(R.string.player_video_not_found)
        } else {
            controller?.setLastVideoId(item.id)
            if (!forceStream && item.localSource != null || isNetworkConnected()) {
                currentVideoItem = item
                thumbnailLD.postValue(item)
                currentVideoLD.postValue(item)
                // A new item counts as playing from position 0, so a pause and resume before it
                // starts still restarts it.
                wasPlaying = true
                playbackPosition = 0L
                controller?.skipForward()
                if (item.localSource != null && !forceStream) {
                    localSource = true
                    exoPlayer.setMediaItem(item.getMediaItem(true, tagUrl))
                } else {
                    localSource = false
                    exoPlayer.setMediaItem(item.getMediaItem(false, tagUrl))
                }
                exoPlayer.prepare()
                exoPlayer.playWhenReady = true
                setMediaActive(true)
                return
            }
            thumbnailLD.postValue(null)
            message = getString(R.string.common_no_internet)
        }
        showError(message)
    }

    override fun removeLockButton() {
        removeLockButtonLD.postValue(Unit)
    }

    override fun showMenu(hideDelay: Long?, focusOnPause: Boolean) {
        hideMenuLD.postValue(ShowMenuConfig(true, false, hideDelay, focusOnPause))
    }

    override fun navigateToSubscribe() {
        navigateLD.postValue(true)
    }

    override fun drawRepeatButton(isRepeating: Boolean) {
        this.repeatLD.postValue(isRepeating)
    }

    /**
     * userRequested false keeps the current playing flag in wasPlaying so a later resume restarts
     * play; true clears it so the video stays paused.
     */
    override fun pauseVideo(userRequested: Boolean) {
        wasPlaying = if (userRequested) false else exoPlayer.isPlaying
        playbackPosition = exoPlayer.currentPosition
        exoPlayer.playWhenReady = false
    }

    /**
     * Session and notification buttons land here. Play and pause set playWhenReady directly, and
     * next and previous go to the controller with the current wasPaused flag.
     */
    inner class MediaCallback : MediaSessionCompat.Callback() {
        override fun onSkipToPrevious() {
            controller?.playPrevious(wasPaused)
        }

        override fun onPause() {
            exoPlayer.playWhenReady = false
        }

        override fun onPlay() {
            exoPlayer.playWhenReady = true
        }

        override fun onSkipToNext() {
            controller?.playAfterAd(wasPaused)
        }
    }

    /**
     * Static, so it reads the session from the companion. If no service has created the session
     * yet, the lateinit read throws and the catch records it.
     */
    class MediaReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("PlayerService", "MediaReceiver\$onReceive()")
            try {
                MediaButtonReceiver.handleIntent(mMediaSession, intent)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Every error shown also switches off the cast and media helpers.
     */
    private fun showError(message: String) {
        playerErrorLD.postValue(message)
        setMediaActive(false)
    }

    /**
     * Posted to the main handler. While playing, the notification is made foreground; while
     * paused, it is a plain notification that can be swiped away, which fires the delete intent.
     * If startForeground throws, the same notification is posted with notify.
     */
    private fun updateNotificationArt(builder: NotificationCompat.Builder, bitmap: Bitmap?) {
        if (localPlayback && !released) {
            _handler.post {
                builder.setLargeIcon(bitmap)
                val notification = builder.build()
                if (!exoPlayer.isPlaying) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification)
                } else {
                    try {
                        startForeground(NOTIFICATION_ID, notification)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mNotificationManager.notify(NOTIFICATION_ID, notification)
                    }
                }
            }
        }
    }

    /**
     * The actions are added in the order restart, play/pause and next, which matches the
     * compact-view indices 0, 1 and 2. Each button intent goes through MediaButtonReceiver to the
     * session callbacks. Tapping opens SplashActivity and swiping away stops the service.
     */
    private fun showNotification(playbackState: PlaybackStateCompat) {
        val channelId = getString(R.string.notifications_channel_id)
        val builder = NotificationCompat.Builder(this, channelId)

        // The icon, title and button action follow the live playing state at build time, so a
        // paused player shows Play and sends ACTION_PLAY.
        var resourceId = R.drawable.exo_controls_play
        var title = "Play"
        if (exoPlayer.isPlaying) {
            resourceId = R.drawable.exo_controls_pause
            title = "Pause"
        }
        val playPauseAction = NotificationCompat.Action(
            resourceId, title,
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                this,
                if (exoPlayer.isPlaying) PlaybackStateCompat.ACTION_PAUSE else PlaybackStateCompat.ACTION_PLAY
            )
        )

        val restartAction = NotificationCompat.Action(
            R.drawable.exo_controls_previous,
            "Restart",
            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
        )

        val nextAction = NotificationCompat.Action(
            R.drawable.exo_controls_next,
            "Next",
            MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        )

        val intent = Intent(this, SplashActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
        val pendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags)

        // Dismissing the notification stops the service
        val deleteIntent = Intent(this, StopServiceBroadcastReceiver::class.java)
        val pendingFlagsDelete = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
        val deletePending = PendingIntent.getBroadcast(applicationContext, 0, deleteIntent, pendingFlagsDelete)

        builder.setContentTitle(currentVideoItem?.title)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(deletePending)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .addAction(restartAction)
            .addAction(playPauseAction)
            .addAction(nextAction)

        val mediaStyle = MediaStyle()
        mediaStyle
            .setMediaSession(mMediaSession.sessionToken)
            .setShowActionsInCompactView(0, 1, 2)
        builder.setStyle(mediaStyle)

        // The notification is shown only when the thumbnail load ends: on failure without art, on
        // success only if the bitmap is not null.
        Picasso.get()
            .load(currentVideoItem?.thumbnail)
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .into(object : Target {
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    updateNotificationArt(builder, null)
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    bitmap?.let {
                        updateNotificationArt(builder, bitmap)
                    }
                }
            })
    }

    /**
     * Swiping the app from recents stops playback, drops the items and stops the service, marking
     * it released first.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        released = true
        super.onTaskRemoved(rootIntent)
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
        stopSelf()
    }

    /**
     * Keeps both helpers in the same active state; loadVideo switches them on, errors and teardown
     * switch them off.
     */
    private fun setMediaActive(active: Boolean) {
        castHelper.setActive(active)
        mediaHelper.setActive(active)
    }

    /**
     * Runs only for premium users. The duration is stored once the player knows it, while it reads
     * C.TIME_UNSET before that. State is PLAYING or PAUSED at normal speed, and every call
     * rebuilds the notification and reloads the thumbnail.
     */
    private fun updateMediaSession() {
        if (controller?.isPremium() == true) {
            if (exoPlayer.duration != C.TIME_UNSET) {
                mMetadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, exoPlayer.duration)
                mMediaSession.setMetadata(mMetadataBuilder.build())
            }
            val state = if (exoPlayer.isPlaying) PlaybackStateCompat.STATE_PLAYING else {
                PlaybackStateCompat.STATE_PAUSED
            }
            mStateBuilder.setState(state, exoPlayer.currentPosition, 1f)
            val playbackStateCompat = mStateBuilder.build()
            mMediaSession.setPlaybackState(playbackStateCompat)
            showNotification(playbackStateCompat)
        }
    }

    /**
     * Receives the notification's delete intent; stopService ends the service through onDestroy.
     */
    class StopServiceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            context.stopService(Intent(context, PlayerService::class.java))
        }
    }

    companion object {
        /**
         * EXTRA_ACTION stays private, so outside code builds these intents through createIntent.
         */
        const val EXTRA_PARAM = "eParam"
        private const val EXTRA_ACTION = "eAction"
        private const val NOTIFICATION_ID = 10234902

        /**
         * Held statically so MediaReceiver can reach it; each service onCreate replaces it with a
         * new session.
         */
        private lateinit var mMediaSession: MediaSessionCompat

        /**
         * Bundles an action and an optional Serializable payload for onStartCommand to read back.
         */
        fun createIntent(context: Context, action: PlayerAction, data: Serializable?): Intent =
            Intent(
                context,
                PlayerService::class.java
            ).putExtra(EXTRA_ACTION, action)
                .putExtra(EXTRA_PARAM, data)
    }
}
