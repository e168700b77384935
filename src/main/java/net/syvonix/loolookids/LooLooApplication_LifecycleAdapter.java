/*
 * Forwards process lifecycle events to LooLooApplication. Only ON_START on the specific-event pass
 * calls onAppForegrounded. A non-null logger must approve the call first, which keeps the method
 * from running twice for one event.
 */
package net.syvonix.loolookids;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LooLooApplication_LifecycleAdapter implements GeneratedAdapter {
    final LooLooApplication app;

    LooLooApplication_LifecycleAdapter(LooLooApplication app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogs = logger != null;
        // The app has no ON_ANY handler, so that pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogs || logger.approveCall("onAppForegrounded$app_cleoandcuquinAndroidosRelease", 1)) {
                app.onAppForegrounded$app_cleoandcuquinAndroidosRelease();
            }
        }
    }
}
