/*
 * A view that takes player events as a PlayerListener and video events as a VideoListener, and
 * exposes its VideoView surface. It also declares PlaybackListener, whose prepared callback
 * carries the video width and height.
 */
package video.player;

import android.widget.VideoView;

public interface VideoPlayerView extends VideoPlayer.PlayerListener, VideoControls.VideoListener {

    VideoView getSurface();

    public interface PlaybackListener {

        void onComplete(VideoPlayerView player, int currentPosition, int duration);

        void onError(VideoPlayerView player, Throwable e, int what, int extra);

        void onPrepared(VideoPlayerView player, int videoWidth, int videoHeight);

        void onTimeUpdated(VideoPlayerView player, int currentPosition, int duration);
    }
}
