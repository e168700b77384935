// A stand-in for the ad network behind the app's AdManager, which can't be had here: it never has an
// ad ready, so the screens go on without one, and showAd shows nothing.
package ads

import android.app.Activity

class AdManagerImpl : AdManager {
    override fun initialize(activity: Activity) = Unit

    override fun registerAds(activity: Activity, listener: AdsListener) = Unit

    override fun isAdReady() = false

    override fun showAd(activity: Activity) = Unit
}
