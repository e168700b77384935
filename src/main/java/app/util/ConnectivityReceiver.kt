package app.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import net.syvonix.loolookids.ServiceFactory

/**
 * Before API 23: tells the repository of each CONNECTIVITY_ACTION broadcast, as the network
 * callback does on newer versions.
 */
class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ServiceFactory.instance.createRepository(context).refreshAds()
    }
}
