package widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * The emoji bubble that a tap sends falling while the player is locked.
 */
class BubbleTextView(context: Context) : AppCompatTextView(context) {

    fun setTextSize(unit: Int, size: Int) = setTextSize(unit, size.toFloat())
}
