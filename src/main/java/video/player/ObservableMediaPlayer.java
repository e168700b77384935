/*
 * Extends MediaPlayer and registers itself as the player's own prepared, error, completion, seek
 * and video-size listener, forwarding each event to one PlayerListener. While playing, a
 * CountDownTimer reports the position every 500 ms. onPrepared, start and seekTo begin these
 * updates, and pause, reset, completion and errors stop them. The prepared flag and the last video
 * size are recorded as events arrive. The listener should be set before setDataSourceAndPrepare,
 * since events that arrive while no listener is set are dropped.
 */
package video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;

import kotlin.jvm.internal.Intrinsics;

public final class ObservableMediaPlayer extends MediaPlayer implements VideoPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {
    private final int maxRetries = 10;
    /**
     * Non-null only while time updates run; startTimeUpdates checks it so that no second timer is
     * started.
     */
    private CountDownTimer timer;
    private VideoPlayer.PlayerListener listener;
    private boolean prepared;
    /**
     * Width and height stay at 100 until the first size-changed event replaces them.
     */
    private int videoWidth = 100;
    private int videoHeight = 100;
    private int bufferPercent;

    /**
     * Static helper the size-changed lambda calls with this instance as owner; it only records the
     * newest width and height.
     */
    private static final void onVideoSizeChanged(ObservableMediaPlayer owner, MediaPlayer mediaPlayer, int width, int height) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        owner.setVideoSize(width, height);
    }

    public ObservableMediaPlayer() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setOnSeekCompleteListener(this);
        setOnVideoSizeChangedListener((mediaPlayer, width, height) -> onVideoSizeChanged(this, mediaPlayer, width, height));
    }

    private final void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override // video.player.VideoPlayer
    public void setDataSourceAndPrepare(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        try {
            setDataSource(context, uri);
            // prepareAsync returns at once; the outcome arrives later through onPrepared or
            // onError.
            prepareAsync();
        } catch (Exception e) {
            PlayerListener playerListener = this.listener;
            if (playerListener != null) {
                playerListener.onError(this, e, 0, 0);
            }
        }
    }

    @Override // video.player.VideoPlayer
    public int getBufferPercent() {
        return this.bufferPercent;
    }

    @Override // video.player.VideoPlayer
    public int getLastVideoWidth() {
        return this.videoWidth;
    }

    @Override // video.player.VideoPlayer
    public boolean isPrepared() {
        return this.prepared;
    }

    @Override // video.player.VideoPlayer
    public int getMaxRetries() {
        return this.maxRetries;
    }

    @Override // video.player.VideoPlayer
    public void setListener(PlayerListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override // video.player.VideoPlayer
    public int getLastVideoHeight() {
        return this.videoHeight;
    }

    /**
     * Does nothing while a timer exists, so repeated calls from onPrepared, start and seekTo never
     * stack timers.
     */
    public void startTimeUpdates() {
        if (this.timer == null) {
            // The countdown spans the full duration from the moment it starts, ticking every 500
            // ms; a 10000 ms clip gives about 20 ticks.
            final long duration = getDuration();
            final long interval = 500;
            this.timer = new CountDownTimer(duration, interval) {
                @Override // android.os.CountDownTimer
                public void onTick(long millisUntilFinished) {
                    ObservableMediaPlayer.PlayerListener listener;
                    listener = ObservableMediaPlayer.this.listener;
                    if (listener != null) {
                        listener.onTimeUpdate(ObservableMediaPlayer.this, ObservableMediaPlayer.this.getCurrentPosition(), ObservableMediaPlayer.this.getDuration());
                    }
                }

                @Override // android.os.CountDownTimer
                public void onFinish() {
                }
            }.start();
        }
    }

    public void stopTimeUpdates() {
        CountDownTimer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the field lets the next startTimeUpdates create a fresh timer.
        this.timer = null;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        stopTimeUpdates();
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onCompletion(this, getCurrentPosition(), getDuration());
        }
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        stopTimeUpdates();
        // Calls the overridden reset, which also stops time updates and swallows any exception it
        // meets.
        reset();
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            // The native what and extra codes are not passed on; the listener gets a new Throwable
            // and zeros.
            playerListener.onError(this, new Throwable(), 0, 0);
            // Handled: returning true keeps MediaPlayer from also invoking onCompletion.
            return true;
        }
        // With no listener the error counts as unhandled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        this.prepared = true;
        startTimeUpdates();
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onPrepared(this);
        }
    }

    @Override // android.media.MediaPlayer.OnSeekCompleteListener
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        PlayerListener playerListener = this.listener;
        if (playerListener != null) {
            playerListener.onSeekComplete(this);
        }
    }

    @Override // android.media.MediaPlayer
    public void pause() {
        super.pause();
        stopTimeUpdates();
    }

    @Override // android.media.MediaPlayer
    public void reset() {
        // Any exception from stopping the timer or from super.reset is swallowed, so onError can
        // call reset without a second failure escaping.
        try {
            stopTimeUpdates();
            super.reset();
        } catch (Exception e) {
            // ignored
        }
    }

    @Override // android.media.MediaPlayer
    public void seekTo(int msec) {
        // Updates are started before the seek, so ticks resume after seeking even if the player
        // was paused.
        startTimeUpdates();
        super.seekTo(msec);
    }

    @Override // android.media.MediaPlayer
    public void start() {
        super.start();
        startTimeUpdates();
    }
}
