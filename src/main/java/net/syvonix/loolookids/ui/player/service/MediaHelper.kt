package net.syvonix.loolookids.ui.player.service

import android.content.Context
import android.os.PowerManager

/**
 * Keeps the CPU awake while a video plays, so playback goes on with the screen off.
 */
class MediaHelper(context: Context) {
    private val powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
    private var wakeLock: PowerManager.WakeLock? = null

    fun initialize(enabled: Boolean) {
        if (enabled) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerService:media")
                .apply { setReferenceCounted(false) }
        }
    }

    fun setActive(active: Boolean) {
        wakeLock?.run { if (active) acquire() else if (isHeld) release() }
    }
}
