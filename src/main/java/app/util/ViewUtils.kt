package app.util

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object ViewUtils {

    /**
     * Calls the listener with the insets each time they are applied to the view.
     */
    @JvmStatic
    fun setOnApplyInsets(view: View, listener: (WindowInsetsCompat?) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            listener(insets)
            insets
        }
    }

    @JvmStatic
    fun setInsetsListener(view: View, listener: (WindowInsetsCompat?) -> Unit) = setOnApplyInsets(view, listener)
}

fun View.applyWindowInsets(listener: (WindowInsetsCompat?) -> Unit) = ViewUtils.setOnApplyInsets(this, listener)

/**
 * Underlines the text, so it reads as a link.
 */
fun TextView.makeClickable() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
