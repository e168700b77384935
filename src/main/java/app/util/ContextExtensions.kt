/*
 * Extension functions on Context and FragmentActivity that wrap Android system services and
 * Firebase. The screen and keyboard helpers read from WindowManager and InputMethodManager. The
 * network checks read the active network info. The analytics helpers either build a Bundle or set
 * a user property, then log through FirebaseAnalytics. The navigation helpers launch ACTION_VIEW
 * or ACTION_SEND intents, and openSubscriptions and openUrl fall back to showErrorDialog when the
 * launch throws. Nothing is kept between calls, because every function fetches its service or
 * Firebase instance again.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.dialog.MessageDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.LooLooApplication
import net.syvonix.loolookids.model.MonetizationType
import net.syvonix.loolookids.model.Video

fun Context.getDisplayMetrics(): DisplayMetrics {
    val metrics = DisplayMetrics()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getMetrics(metrics)

    return metrics
}

/**
 * Scales by the display density from getDisplayMetrics and truncates toward zero with toInt. For
 * example, at density 2.625 a dp of 10 gives 26.25 and returns 26.
 */
fun Context.dpToPx(dp: Int) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
        this.getDisplayMetrics()) .toInt()

/**
 * Unlike getDisplayMetrics, getRealSize reports the full display size, including areas taken by
 * system decorations such as the navigation bar.
 */
fun Context.getRealScreenSize(): Point {
    val point = Point()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.defaultDisplay.getRealSize(point)

    return point
}

/**
 * Does nothing when no view has focus or the focused view has no window token, since hiding the
 * keyboard needs that token.
 */
fun FragmentActivity.hideKeyboard() {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val currentFocusedView = currentFocus

    if (currentFocusedView != null) {
        val token = currentFocusedView.windowToken
        if (token != null) {
            inputMethodManager.hideSoftInputFromWindow(token, 0)
        }
    }
}

/**
 * Returns true only when there is an active network and it reports being connected. A missing or
 * still-connecting network gives false.
 */
fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = connectivityManager.activeNetworkInfo
    return info != null && info.isConnected
}

/**
 * Returns true only for a connected active network of type Wi-Fi or WiMAX. Mobile data, any other
 * type, or no network gives false.
 */
fun Context.isOnWifiOrWimax(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = connectivityManager.activeNetworkInfo
    if (info != null && info.isConnected) {
        if (info?.type == ConnectivityManager.TYPE_WIFI) return true
        if (info?.type == ConnectivityManager.TYPE_WIMAX) return true
    }
    return false
}


/**
 * The event name comes from the fb_event_action resource and carries one parameter keyed by the
 * fb_event_name resource, whose value is the text of resourceId. logEvent below does the same with
 * literal text.
 */
fun Context.logEventFromResource(resourceId: Int) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    val actionKey = getString(R.string.fb_event_action)
    val params = android.os.Bundle()

    params.putString(getString(R.string.fb_event_name), getString(resourceId))
    firebaseAnalytics.logEvent(actionKey, params)
}

fun Context.logEvent(message: String) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    val actionKey = getString(R.string.fb_event_action)
    val params = android.os.Bundle()

    params.putString(getString(R.string.fb_event_name), message)
    firebaseAnalytics.logEvent(actionKey, params)
}

/**
 * Logs the standard select-content event for a video, with a custom source parameter whose value
 * is the string resource resourceId.
 */
fun Context.logVideoSelected(video: Video, resourceId: Int) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    val params = android.os.Bundle()
    params.putInt(FirebaseAnalytics.Param.ITEM_ID, video.id)
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "video")

    params.putString("source", getString(resourceId))

    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
}

/**
 * Tries the market scheme first. If no activity handles it, the ActivityNotFoundException switches
 * to the web URL for the same package.
 */
fun Context.openPlayStore() {
    val uri = Uri.parse("market://details?id=" + this.getPackageName())
    val playStoreIntent = Intent(Intent.ACTION_VIEW, uri)

    try {
        startActivity(playStoreIntent)
    } catch (e: ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())))
    }
}

/**
 * Any exception while launching is caught and shown to the user through showErrorDialog with the
 * common_error string.
 */
fun FragmentActivity.openSubscriptions() {
    try {
        val url = "https://play.google.com/store/account/subscriptions"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    } catch (ex: Exception) {
        showErrorDialog(getString(R.string.common_error))
    }
}

/**
 * Works like openSubscriptions with a caller-supplied URL. A URL that no app can open ends in the
 * error dialog rather than an uncaught exception.
 */
fun FragmentActivity.openUrl(url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    } catch (ex: Exception) {
        showErrorDialog(getString(R.string.common_error))
    }
}

/**
 * The message/rfc822 type targets email apps. The address goes in EXTRA_EMAIL as a one-element
 * array, with an empty subject and body. Failures are only printed.
 */
fun Context.sendEmail(destination: String) {
    try {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(destination))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")

        startActivity(emailIntent)

    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}

/**
 * A null language is ignored. Otherwise it is stored as the content_language user property and
 * also logged as an event whose name embeds it, so "en" gives content_language_en.
 */
fun Context.setContentLanguage(language: String?) {
    language?.let {
        FirebaseAnalytics.getInstance(this).setUserProperty("content_language", language)
        FirebaseAnalytics.getInstance(this).logEvent("content_language_$language", null)
    }
}

/**
 * Amazon is checked first, so an Amazon TV is tagged amazon_tv, not android_tv. TV is checked
 * before tablet, and anything else counts as a phone. The result is saved as a user property and
 * logged as device_type_ followed by the type.
 */
fun Context.setDeviceType() {
    val deviceType = when {
        FeatureFlags.isAmazon && LooLooApplication.Companion.isTv() -> "amazon_tv"
        FeatureFlags.isAmazon -> "amazon_tablet"
        LooLooApplication.Companion.isTv() -> "android_tv"
        LooLooApplication.Companion.isTablet() -> "android_tablet"
        else -> "android_phone"
    }

    FirebaseAnalytics.getInstance(this).setUserProperty("device_type", deviceType)
    FirebaseAnalytics.getInstance(this).logEvent("device_type_$deviceType", null)
}

/**
 * The event name embeds the same toString text that is stored as the user property.
 */
fun Context.setMonetizationType(type: MonetizationType) {
    FirebaseAnalytics.getInstance(this).setUserProperty("monetization_type", type.toString())
    FirebaseAnalytics.getInstance(this).logEvent("monetization_type_$type", null)
}

/**
 * Asks for the keyboard only when a view has focus. With none, nothing happens.
 */
fun FragmentActivity.showKeyboard() {
    val view = currentFocus
    view?.let {
        val service = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        service.showSoftInput(it, 0)
    }
}

/**
 * Shows MessageDialog with no tag. If creating or showing it throws, the exception is recorded in
 * Crashlytics and printed instead of propagating.
 */
fun FragmentActivity.showErrorDialog(message: String) {
    try {
        val frag = MessageDialog.newInstance(message)
        frag.show(supportFragmentManager, null)
    } catch (ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        ex.printStackTrace()
    }
}
