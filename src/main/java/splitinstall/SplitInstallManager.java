/*
 * reportState posts a SessionStateReporter to the main looper. The state then reaches the
 * listeners through publish.
 */
package splitinstall;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import internal.Logger;

/**
 * Hands split install session states to the registered listeners on the main thread.
 */
final class SplitInstallManager {
    final Logger logger = new Logger("SplitInstallListenerRegistry");
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A copy-on-write set ignores duplicate listeners. publish iterates over a snapshot, so a
     * listener registered during a loop is not called in that loop.
     */
    private final Set<WrapperTask> listeners = new CopyOnWriteArraySet<>();

    static void reportState(SplitInstallManager manager, SplitInstallSessionState state, int status, int errorCode) {
        manager.handler.post(new SessionStateReporter(manager, state, status, errorCode));
    }

    void registerListener(WrapperTask listener) {
        listeners.add(listener);
    }

    void publish(SplitInstallSessionState state) {
        for (WrapperTask listener : listeners) {
            listener.onStateUpdate(state);
        }
    }
}
