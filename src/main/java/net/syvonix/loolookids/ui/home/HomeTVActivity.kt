/*
 * Runs the Android TV home screen: a two-row, sideways-scrolling grid of videos plus search,
 * shuffle and settings buttons and an app banner. All user actions go to a presenter, and the
 * screen is redrawn from LiveData in a HomeViewModel. onCreate builds the views and the adapter,
 * then the view model, then the presenter, which is handed that view model. A video chosen by
 * focus goes straight to the presenter. A clicked video first grows its thumbnail to full screen,
 * then opens. onResume hides that thumbnail, refreshes the list and restores focus.
 */
package net.syvonix.loolookids.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import app.home.HomeActions
import app.home.HomeAdapter
import app.home.HomeView
import app.home.HomeViewModel
import app.home.ItemSpacingDecoration
import app.home.VideosList
import app.util.dpToPx
import app.util.getRealScreenSize
import app.util.logEventFromResource
import app.util.logVideoSelected
import app.util.setContentLanguage
import app.util.setMonetizationType
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.BillingFactory
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.model.RelatedApp
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.ui.LooLooTVActivity
import net.syvonix.loolookids.ui.common.LooLooButton

class HomeTVActivity : LooLooTVActivity(),
	HomeView
{
	// Assigned in createPresenter at the end of onCreate; reading it before then throws
	// UninitializedPropertyAccessException.
	private lateinit var presenter: HomeActions
	private lateinit var viewModel: HomeViewModel

	private lateinit var adapter: HomeAdapter

	override fun playAds()
	{
		presenter.playCurrent()
	}

	override fun updateThumbnail(url: String?)
	{
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_home_tv)
		findViewById<RecyclerView>(ViewIds.videoList).addItemDecoration(ItemSpacingDecoration( -this.dpToPx(30), -this.dpToPx(20)))
		// A span count of 2 with HORIZONTAL orientation lays items out in two rows that scroll
		// left and right.
		findViewById<RecyclerView>(ViewIds.videoList).layoutManager = GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false)

		adapter = HomeAdapter(
			ServiceFactory.instance.createRepository(this),
			{ video, bounds, fromFocus ->
				logVideoSelected(video, R.string.fb_content_source_home)

				// Focus-driven selection skips the animation and passes true; a click animates
				// from the item's bounds and only opens the video when the animation ends.
				if(fromFocus) presenter.onItemSelected(video.id, true)
				else animateVideoExpand(video, bounds)
			},

			{ relatedApp ->
				logEventFromResource(R.string.fb_event_home_related_app)
				openRelatedApp(relatedApp)
			})

		findViewById<RecyclerView>(ViewIds.videoList).adapter = adapter

		findViewById<LooLooButton>(ViewIds.searchButton).setOnClickListener {
			presenter.openCategories()
		}

		findViewById<LooLooButton>(ViewIds.shuffleButton).setOnClickListener {
			logEventFromResource(R.string.fb_event_home_shuffle)
			presenter.shuffleAndPlay()
		}

		findViewById<LooLooButton>(ViewIds.settingsButton).setOnClickListener {
			presenter.openSettings()
		}

		findViewById<HomeTVAdBanner>(ViewIds.adBanner).clickListener = HomeTVAdBanner.ClickListener {
			logEventFromResource(R.string.fb_event_home_featured_app)
			openRelatedApp(it)
		}

		// Must run before createPresenter, because that call passes the lateinit viewModel which
		// observeViewModel assigns.
		observeViewModel()
		createPresenter()

		AnalyticsTracker.trackScreen(this)
	}

	private fun showVideos(videos: VideosList)
	{
		adapter.setVideos(videos)
		// Deferred until the RecyclerView has laid out the new items; if no child exists yet, the
		// safe call skips the focus request.
		findViewById<RecyclerView>(ViewIds.videoList).post {
			findViewById<RecyclerView>(ViewIds.videoList).getChildAt(0)?.requestFocus()
		}
	}

	private fun openRelatedApp(app: RelatedApp)
	{
		presenter.onRelatedAppSelected(app)
	}

	override fun onResume()
	{
		super.onResume()

		// Hides the full-screen thumbnail left visible by animateVideoExpand, so the list shows
		// again on return.
		findViewById<ImageView>(ViewIds.videoThumbnail).visibility = View.GONE

		findViewById<RecyclerView>(ViewIds.videoList)
				.apply {
					// indexOfChild returns -1 when the view is not a direct child, and a null
					// focusedChild yields 0; the next line turns -1 into 0. Example: if the fourth
					// visible child had focus, index 3 gets focus again after the refresh. These
					// are visible-child indexes, not adapter positions.
					val focusedIndex = focusedChild?.let { indexOfChild(focusedChild) } ?: 0
					val scrollIndex = if(focusedIndex < 0) 0 else focusedIndex
					this@HomeTVActivity.adapter.refresh()
					post {
						getChildAt(scrollIndex)?.requestFocus()
					}
				}

		presenter.onResume()
		findViewById<LooLooButton>(ViewIds.settingsButton).setLabel(R.string.home_settigs)
		findViewById<LooLooButton>(ViewIds.searchButton).setLabel(R.string.home_search)
		findViewById<LooLooButton>(ViewIds.shuffleButton).setLabel(R.string.home_shuffle)

		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_home), null)

	}

	// Grows the selected thumbnail from its place in the list to full screen, then opens the video.
	private fun animateVideoExpand(video: Video, rect: Rect)
	{
		val thumbnail = findViewById<ImageView>(ViewIds.videoThumbnail)

		Picasso.get()
				.load(video.getThumbnailUrl())
				.fit()
				.into(thumbnail)

		thumbnail.alpha = 1f

		presenter.refreshThumbnail(video)

		// Only y adds the list's own y offset, so the rect's top is measured from the list's top.
		thumbnail.x = rect.left.toFloat()
		val listTopOffset = findViewById<RecyclerView>(ViewIds.videoList).y
		thumbnail.y = listTopOffset + rect.top

		val thumbnailParams = (thumbnail.layoutParams as ConstraintLayout.LayoutParams)

		// The rect's right and bottom are used directly as the starting width and height.
		thumbnailParams.width = rect.right
		thumbnailParams.height = rect.bottom

		thumbnail.layoutParams = thumbnailParams

		// Moves the view to the top-left corner (0, 0) while it grows.
		val xAnim = ObjectAnimator.ofFloat(thumbnail, "x", 0f)
		val yAnim = ObjectAnimator.ofFloat(thumbnail, "y", 0f)

		val realScreenSize = this.getRealScreenSize()

		// Example: 300 px wide at the start, growing to a 1920 px screen width. Each frame writes
		// the new width into the layout params and requests a new layout.
		val widthAnim = ValueAnimator.ofInt(rect.right, realScreenSize.x)
		widthAnim.addUpdateListener {
			val params = thumbnail.layoutParams
			params.width = it.animatedValue as Int
			thumbnail.requestLayout()
		}

		val heightAnim = ValueAnimator.ofInt(rect.bottom, realScreenSize.y)
		heightAnim.addUpdateListener {
			val params = thumbnail.layoutParams
			params.height = it.animatedValue as Int
			thumbnail.requestLayout()
		}

		AnimatorSet().apply {
			// Setting the duration on the set applies it to all four animators.
			duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
			addListener(object : AnimatorListenerAdapter()
			{
				override fun onAnimationEnd(animation: Animator)
				{
					super.onAnimationEnd(animation)
					// The presenter opens the video only after the thumbnail fills the screen,
					// with fromFocus false.
					presenter.onItemSelected(video.id, false)
				}

				override fun onAnimationStart(animation: Animator)
				{
					super.onAnimationEnd(animation)
					// The thumbnail becomes visible only once it has been moved and sized to the
					// item's bounds.
					findViewById<ImageView>(ViewIds.videoThumbnail).visibility = View.VISIBLE
				}
			})

			playTogether(listOf(xAnim, yAnim, widthAnim, heightAnim))

			start()
		}



	}

	private fun createPresenter()
	{
		presenter = app.home.HomePresenter(ServiceFactory.instance.createRepository(this),
			ServiceFactory.instance.createNavigator(this),
			this,
			viewModel,
			BillingFactory.instance.createBillingClient(this))
	}

	private fun observeViewModel()
	{
		// ViewModelProviders.of(this) returns the same HomeViewModel across configuration changes,
		// so data that was already loaded is delivered again to the new observers.
		viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

		// Each new list replaces the adapter's data and moves focus to the first item.
		viewModel.videosList.observe(this, {
			showVideos(it)
		})

		viewModel.backgroundTv.observe(this, {
			// A null background value is ignored; the placeholder is shown while the image loads.
			it?.let { Picasso.get()
				.load(it)
				.placeholder(R.drawable.bg_home_syvonix)
				.into(findViewById<ImageView>(ViewIds.homeBackground))

			}

		})

		viewModel.relatedApp.observe(this, {
			// The same banner is also wired in onCreate to open the app when it is clicked.
			findViewById<HomeTVAdBanner>(ViewIds.adBanner).bindApp(it)
		})

		viewModel.languageEvents.observe(this, {
			setContentLanguage(it)
		})

		viewModel.monetizationType.observe(this, {
			setMonetizationType(it)
		})
	}

}
