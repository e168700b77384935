package splitinstall;

import listener.StateListener;

/**
 * Marker type for listeners that receive split install session state updates.
 */
public interface WrapperTask extends StateListener<SplitInstallSessionState> {
}
