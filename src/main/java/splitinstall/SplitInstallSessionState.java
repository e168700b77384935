/*
 * Sessions expose only read accessors. Module names, languages and split file intents are
 * package-private raw lists that only this package reads.
 */
package splitinstall;

import android.app.PendingIntent;

import java.util.List;

/**
 * State of one split install session, as SessionState holds it.
 */
public abstract class SplitInstallSessionState {
    public abstract int getSessionId();

    public abstract int getStatus();

    public abstract int getErrorCode();

    public abstract long getBytesDownloaded();

    public abstract long getTotalBytesToDownload();

    @Deprecated
    public abstract PendingIntent getResolutionIntent();

    abstract List getModuleNames();

    abstract List getLanguages();

    abstract List getSplitFileIntents();
}
