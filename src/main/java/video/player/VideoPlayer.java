/*
 * Contract for a media player that prepares from a URI, reports buffering, video size, prepared
 * state and a retry limit, and sends its events to a single PlayerListener.
 */
package video.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

public interface VideoPlayer {

    void setDataSourceAndPrepare(Context context, Uri uri);

    int getBufferPercent();

    int getLastVideoWidth();

    boolean isPrepared();

    int getMaxRetries();

    void setListener(PlayerListener playerListener);

    int getLastVideoHeight();

    void pause();

    void reset();

    void setDisplay(SurfaceHolder surfaceHolder);

    void start();

    public interface PlayerListener {

        /**
         * what and extra carry player error codes; ObservableMediaPlayer passes 0 for both.
         */
        void onError(VideoPlayer player, Throwable e, int what, int extra);

        void onPrepared(VideoPlayer player);

        void onCompletion(VideoPlayer player, int currentPosition, int duration);

        void onSeekComplete(VideoPlayer player);

        void onTimeUpdate(VideoPlayer player, int currentPosition, int duration);
    }
}
