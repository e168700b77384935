/*
 * Gives any Activity property-style access to the views of layout/activity_home by id. Each getter
 * calls findViewById on every read, so nothing is cached. On an activity whose content lacks the
 * id, the lookup returns null and the non-null property type makes the read throw.
 */
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ui.common.LooLooButton

// The views of layout/activity_home by id, as the Kotlin Android Extensions plugin (no longer
// available) gave them to the activity.
val Activity.background: ImageView get() = findViewById<ImageView>(R.id.background)
val Activity.backgroundAnimation: ImageView get() = findViewById<ImageView>(R.id.backgroundAnimation)
val Activity.backgroundAnimationBottom: ImageView get() = findViewById<ImageView>(R.id.backgroundAnimationBottom)
val Activity.logo: ImageView get() = findViewById<ImageView>(R.id.logo)
val Activity.trialPeriod: View get() = findViewById<View>(R.id.trialPeriod)
val Activity.vRecycler: RecyclerView get() = findViewById<RecyclerView>(R.id.vRecycler)
/**
 * These three getters cast to the app's own LooLooButton, so each id must belong to a view of that
 * type.
 */
val Activity.btSearch: LooLooButton get() = findViewById<LooLooButton>(R.id.btSearch)
val Activity.buttonShuffle: LooLooButton get() = findViewById<LooLooButton>(R.id.buttonShuffle)
val Activity.buttonSettings: LooLooButton get() = findViewById<LooLooButton>(R.id.buttonSettings)
val Activity.relatedAppContainer: View get() = findViewById<View>(R.id.relatedAppContainer)
val Activity.relatedAppIcon: ImageView get() = findViewById<ImageView>(R.id.relatedAppIcon)
