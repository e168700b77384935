package net.syvonix.loolookids.ui.player.service

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Keeps Wi-Fi up while a video plays, so a stream or a Cast hand-off keeps its connection with the
 * screen off.
 */
class CastHelper(context: Context) {
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private var wifiLock: WifiManager.WifiLock? = null

    fun initialize(enabled: Boolean) {
        if (enabled) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PlayerService:cast")
                .apply { setReferenceCounted(false) }
        }
    }

    fun setActive(active: Boolean) {
        wifiLock?.run { if (active) acquire() else if (isHeld) release() }
    }
}
