/*
 * Registers itself with the shared CastContext and turns each Cast state into a show or hide flag
 * for the listener. Any state except NO_DEVICES_AVAILABLE means visible, connecting and connected
 * included. Call start to subscribe and stop to unsubscribe.
 */
package casting

import android.app.Activity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener

/**
 * Tells the listener whether the Cast button should show: only while a Cast device is available.
 */
class VisibilityMonitor(activity: Activity, private val listener: Listener) : CastStateListener {

    interface Listener {
        fun onVisibilityChanged(visible: Boolean)
    }

    private val castContext = CastContext.getSharedInstance(activity)

    fun start() {
        castContext.addCastStateListener(this)
        // Reports the current state at once, so the button is right before any state change
        // arrives.
        onCastStateChanged(castContext.castState)
    }

    fun stop() {
        castContext.removeCastStateListener(this)
    }

    override fun onCastStateChanged(state: Int) {
        listener.onVisibilityChanged(state != CastState.NO_DEVICES_AVAILABLE)
    }
}
