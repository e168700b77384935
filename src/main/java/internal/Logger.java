package internal;

import android.util.Log;

/**
 * Writes messages to the Android log under the tag it was made with.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
