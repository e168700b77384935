package ads

import android.app.Activity

/**
 * Rewarded ads. The screens call each step under more than one name; the aliases lead to the same
 * step.
 */
interface AdManager {
    fun initialize(activity: Activity)

    fun registerAds(activity: Activity, listener: AdsListener)

    fun isAdReady(): Boolean

    fun showAd(activity: Activity)

    fun init(activity: Activity) = initialize(activity)

    fun attach(activity: Activity, listener: AdsListener) = registerAds(activity, listener)

    fun register(activity: Activity, listener: AdsListener) = registerAds(activity, listener)

    fun isReady(): Boolean = isAdReady()
}
