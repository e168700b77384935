/*
 * Runnable that republishes an existing session state with only its status and error code
 * replaced, keeping the id, progress, modules, languages and intents. Everything it needs is
 * captured at construction. run builds a fresh SessionState and hands it to the manager's publish
 * on whichever thread executes it.
 */
package splitinstall;

final class SessionStateReporter implements Runnable {
    final SplitInstallManager manager;
    final SplitInstallSessionState state;
    final int status;
    final int errorCode;

    SessionStateReporter(SplitInstallManager splitInstallManager, SplitInstallSessionState splitInstallSessionState, int i, int i2) {
        this.manager = splitInstallManager;
        this.state = splitInstallSessionState;
        this.status = i;
        this.errorCode = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SplitInstallManager splitInstallManager = this.manager;
        SplitInstallSessionState splitInstallSessionState = this.state;
        int i = this.status;
        int i2 = this.errorCode;
        splitInstallManager.publish(new SessionState(splitInstallSessionState.getSessionId(), i, i2, splitInstallSessionState.getBytesDownloaded(), splitInstallSessionState.getTotalBytesToDownload(), splitInstallSessionState.getModuleNames(), splitInstallSessionState.getLanguages(), splitInstallSessionState.getResolutionIntent(), splitInstallSessionState.getSplitFileIntents()));
    }
}
