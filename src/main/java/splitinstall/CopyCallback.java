/*
 * Turns the outcome of one split-install attempt into status reports for its session, and re-sends
 * the broadcast that triggered it once after verification. Errors report status 6 with the given
 * code, installation reports status 5 with code 0, and both go through
 * SplitInstallManager.reportState with the stored state.
 */
package splitinstall;

import android.content.Context;
import android.content.Intent;

final class CopyCallback implements SessionCallback {
    final SplitInstallManager manager;
    final SplitInstallSessionState state;
    final Intent intent;
    final Context context;

    CopyCallback(SplitInstallManager splitInstallManager, SplitInstallSessionState splitInstallSessionState, Intent intent, Context context) {
        this.manager = splitInstallManager;
        this.state = splitInstallSessionState;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public final void onError(int i) {
        SplitInstallManager.reportState(this.manager, this.state, 6, i);
    }

    @Override
    public final void onInstalled() {
        SplitInstallManager.reportState(this.manager, this.state, 5, 0);
    }

    @Override
    public final void onVerified() {
        // The extra marks the intent as already re-sent. The first verification sets it and
        // broadcasts the same intent again, and any later arrival only logs, so the broadcast
        // cannot loop.
        if (!this.intent.getBooleanExtra("triggered_from_app_after_verification", false)) {
            this.intent.putExtra("triggered_from_app_after_verification", true);
            this.context.sendBroadcast(this.intent);
        } else {
            this.manager.logger.log("Splits copied and verified more than once.");
        }
    }
}
