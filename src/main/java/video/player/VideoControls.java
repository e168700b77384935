/*
 * Playback controls a player view offers: preparing, resuming, stopping, releasing, sizing, error
 * reporting and a video listener.
 */
package video.player;

public interface VideoControls {

    void prepare();

    void setVideoSize(int videoWidth, int videoHeight);

    void stop();

    void release();

    void resume();

    boolean isPlaying();

    void setError(Throwable e);

    void setListener(VideoListener videoListener);

    public interface VideoListener {
    }
}
