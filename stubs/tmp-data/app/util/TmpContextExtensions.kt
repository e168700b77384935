// TEMPORARY (data branch): isOnWifiOrWimax of issue 4's app/util/ContextExtensions.kt, copied, so
// that the data layer compiles before that file does. Delete stubs/tmp-data/ once issue 4's files
// leave the exclusion list.
@file:JvmName("ContextExtensionsKt")

package app.util

import android.content.Context
import android.net.ConnectivityManager

fun Context.isOnWifiOrWimax(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = connectivityManager.activeNetworkInfo
    if (info != null && info.isConnected) {
        if (info?.type == ConnectivityManager.TYPE_WIFI) return true
        if (info?.type == ConnectivityManager.TYPE_WIMAX) return true
    }
    return false
}
