/*
 * Puts a bitmap that Picasso has loaded into the home screen's background view and, when the
 * bitmap is not null, has the activity rescale the background to that bitmap's pixel size.
 */
package net.syvonix.loolookids.ui.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.android.synthetic.main.activity_home.*

class BackgroundImageTarget(private val activity: HomeActivity) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        activity.background.setImageBitmap(bitmap)
        bitmap?.apply {
            activity.scaleBackground(width, height)
        }
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

    }
}
