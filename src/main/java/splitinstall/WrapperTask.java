/*
 * Names a StateUpdatedListener fixed to SplitInstallSessionState updates.
 */
package splitinstall;

import com.google.android.play.core.listener.StateUpdatedListener;

public interface WrapperTask extends StateUpdatedListener<SplitInstallSessionState> {
}
