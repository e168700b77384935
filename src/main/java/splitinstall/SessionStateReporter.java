package splitinstall;

/**
 * Publishes a copy of the given state with only the status and error code replaced; every other
 * field is carried over unchanged.
 */
final class SessionStateReporter implements Runnable {
    final SplitInstallManager manager;
    final SplitInstallSessionState state;
    final int status;
    final int errorCode;

    SessionStateReporter(SplitInstallManager manager, SplitInstallSessionState state, int status, int errorCode) {
        this.manager = manager;
        this.state = state;
        this.status = status;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        SplitInstallSessionState state = this.state;
        // A new object is built because SessionState fields are final and cannot be updated in
        // place.
        this.manager.publish(new SessionState(state.getSessionId(), this.status, this.errorCode, state.getBytesDownloaded(), state.getTotalBytesToDownload(), state.getModuleNames(), state.getLanguages(), state.getResolutionIntent(), state.getSplitFileIntents()));
    }
}
