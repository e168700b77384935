/*
 * Runs the home screen: a two-row horizontal grid from VideoAdapter, a background image, search,
 * shuffle and settings buttons, ads and a rating prompt. onCreate builds the adapter and
 * listeners, then registers the HomeViewModel observers, and only then creates HomePresenter,
 * because the presenter is constructed with that view model. User actions go to the presenter,
 * while LiveData emissions drive the list, background, related app, download state, language and
 * monetization. When a tapped video has isPlayAvailable false, its thumbnail is animated to full
 * screen before the presenter is told to open it. Any PlayerService is stopped on creation and on
 * each new intent.
 */
package net.syvonix.loolookids.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import ads.AdManager
import ads.AdManagerImpl
import ads.AdsListener
import analytics.AnalyticsTracker
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import app.home.HomeActions
import app.home.HomePresenter
import app.home.HomeView
import app.home.HomeViewModel
import app.home.RatingDialogFragment
import app.home.VideoAdapter
import app.home.VideosList
import kotlin.math.max
import kotlinx.android.synthetic.main.activity_home.*
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.BillingFactory
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.model.RelatedApp
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.ui.LooLooActivity
import net.syvonix.loolookids.ui.player.service.PlayerService
import app.settings.PreferencesManager
import app.util.FeatureFlags
import app.util.applyWindowInsets
import app.util.dpToPx
import app.util.getRealScreenSize
import app.util.logEventFromResource
import app.util.logVideoSelected
import app.util.setContentLanguage
import app.util.setMonetizationType

class HomeActivity : LooLooActivity(), HomeView, AdsListener {

    /**
     * Assigned at the end of onCreate by initPresenter; the adapter callbacks and click listeners
     * only reach it when they fire later.
     */
    private lateinit var presenter: HomeActions
    /**
     * Set in initViewModelObservers, which must run before initPresenter or the lateinit read
     * there throws.
     */
    private lateinit var viewModel: HomeViewModel
    private lateinit var adapter: VideoAdapter
    /**
     * Initialised in onCreate and attached again with this activity as its listener in every
     * onResume.
     */
    private val adManager: AdManager = AdManagerImpl()
    // Picasso holds a Target weakly, so the one loading is kept here.
    private var backgroundTarget: BackgroundImageTarget? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Sizes the background for a default 768x576 dp image until BackgroundImageTarget calls
        // scaleBackground again with the real bitmap's pixel size.
        scaleBackground(dpToPx(768), dpToPx(576))

        // Two rows that scroll sideways: with spanCount 2 and HORIZONTAL orientation, items fill
        // columns of two.
        vRecycler.layoutManager =
                GridLayoutManager(
                        this,
                        2,
                        GridLayoutManager.HORIZONTAL,
                        false
                )
        // Each selection is logged first; with isPlayAvailable true the presenter opens the video
        // at once with true, otherwise expandVideoThumbnail runs and calls the presenter with
        // false when its animation ends.
        adapter = VideoAdapter(
                repository = ServiceFactory.instance.createRepository(this),
                onVideoSelected = { video, bounds, isPlayAvailable ->
                    logVideoSelected(video, R.string.fb_content_source_home)
                    if (isPlayAvailable)
                        presenter.onItemSelected(video.id, true)
                    else {
                        expandVideoThumbnail(video, bounds)
                    }
                },
                onVideoLongPressed = { presenter.downloadVideo(it) },
                onRelatedAppSelected = {
                    logEventFromResource(R.string.fb_event_home_related_app)
                    openRelatedApp(it)
                }
        )
        vRecycler.adapter = adapter

        btSearch.setOnClickListener { onSearchClicked(it) }
        buttonShuffle.setOnClickListener { onShuffleClicked(it) }
        buttonSettings.setOnClickListener { onSettingsClicked(it) }

        // Keeps the grid, logo and settings button clear of a display cutout by adding the safe
        // inset on each side to the base dimension, or 0 when the insets or the cutout are null;
        // with a 16 px margin and a 24 px left cutout, the start padding becomes 40 px.
        vRecycler.applyWindowInsets { insets ->
            vRecycler.setPaddingRelative(
                    resources.getDimensionPixelSize(R.dimen.home_video_item_horizontal_margin) + (insets?.displayCutout?.safeInsetLeft ?: 0),
                    0,
                    resources.getDimensionPixelSize(R.dimen.home_video_item_horizontal_margin) + (insets?.displayCutout?.safeInsetRight ?: 0),
                    0
            )
            // The logo's start margin dimension is reused as the settings button's end margin, so
            // both sit the same distance from their screen edges.
            val logoMargin = resources.getDimensionPixelSize(R.dimen.home_logo_start_margin)
            val logoParams = logo.layoutParams as ConstraintLayout.LayoutParams
            logoParams.setMarginStart(logoMargin + (insets?.displayCutout?.safeInsetLeft ?: 0))
            logo.layoutParams = logoParams
            val settingsParams = buttonSettings.layoutParams as ConstraintLayout.LayoutParams
            settingsParams.setMarginEnd(logoMargin + (insets?.displayCutout?.safeInsetRight ?: 0))
            buttonSettings.layoutParams = settingsParams
        }
        if (FeatureFlags.isTrialLabelHidden()) {
            trialPeriod.visibility = View.GONE
        }

        adManager.init(this)

        initViewModelObservers()
        initPresenter()
        AnalyticsTracker.trackScreen(this)

        // Stops playback that is still running when the home screen is created; onNewIntent does
        // the same when this instance receives a new intent.
        stopPlayerService()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        stopPlayerService()
    }

    override fun onResume() {
        super.onResume()
        // Hides the expansion overlays that a previous thumbnail animation left visible, so coming
        // back shows the grid again.
        backgroundAnimation.visibility = View.GONE
        backgroundAnimationBottom.visibility = View.GONE
        // The button texts are set again before the layout check below, so it measures the current
        // strings.
        buttonSettings.setText(R.string.home_settigs)
        buttonShuffle.setText(R.string.home_shuffle)
        btSearch.setText(R.string.home_search)
        // After the next layout, checks whether the search button reaches into the logo plus half
        // the logo start margin and, if it does, calls updateMode on all three buttons. In LTR the
        // button's left edge is compared with the logo's right edge; in RTL the button's right
        // edge is compared with the logo's left edge. Example in LTR: logo x 40, width 200 and
        // margin 32 give 256, so a search button at x 250 triggers it.
        btSearch.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
            ) {
                // Removed first so the check runs once for each registration; every onResume adds
                // a new listener.
                v.removeOnLayoutChangeListener(this)
                if (TextUtils.getLayoutDirectionFromLocale(resources.configuration.locale) == View.LAYOUT_DIRECTION_LTR) {
                    if (btSearch.x < logo.x + logo.measuredWidth + resources.getDimensionPixelSize(R.dimen.home_logo_start_margin) / 2) {
                        btSearch.updateMode()
                        buttonShuffle.updateMode()
                        buttonSettings.updateMode()
                    }
                } else {
                    if (btSearch.x + btSearch.measuredWidth + resources.getDimensionPixelSize(R.dimen.home_logo_start_margin) / 2 > logo.x) {
                        btSearch.updateMode()
                        buttonShuffle.updateMode()
                        buttonSettings.updateMode()
                    }
                }
            }
        })
        // The adapter is refreshed before the presenter resumes.
        adapter.refresh()
        presenter.onResume()

        adManager.attach(this, this)

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_home), null)
    }

    /**
     * Callback from the ad manager after a rewarded ad; the presenter moves on with playNext.
     */
    override fun onRewarded() {
        presenter.playNext()
    }

    /**
     * Falls back to presenter.playCurrent when no ad is ready; otherwise the ad is shown and
     * onRewarded is the path back to the presenter.
     */
    override fun playAds() {
        if (!adManager.isReady()) presenter.playCurrent()
        else adManager.showAd(this)
    }

    /**
     * A null URL is ignored; otherwise the image goes into the lower expansion overlay.
     */
    override fun updateThumbnail(url: String?) {
        if (url != null) {
            Picasso.get().load(url).into(backgroundAnimationBottom)
        }
    }

    private fun initViewModelObservers() {
        // ViewModelProviders.of scopes the view model to this activity, so it outlives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        viewModel.videosList.observe(this, Observer { videos -> onVideosChanged(videos) })
        viewModel.background.observe(this, Observer { onBackgroundUrlChanged(it) })
        viewModel.reviewPrompt.observe(this, Observer { onRatingPromptChanged(it) })
        // A null emission hides the related-app area. Otherwise any icon load still in flight is
        // cancelled before the new one starts, so an older image cannot land late, and the click
        // listener is replaced with one that captures this emission's app.
        viewModel.relatedApp.observe(this, Observer { relatedApp ->
            if (relatedApp == null) relatedAppContainer.visibility = View.GONE
            else {
                Picasso.get().cancelRequest(relatedAppIcon)
                Picasso.get().load(relatedApp.icon).placeholder(R.drawable.ic_thumbnail_placeholder).into(relatedAppIcon)
                relatedAppIcon.setOnClickListener {
                    logEventFromResource(R.string.fb_event_home_featured_app)
                    openRelatedApp(relatedApp)
                }
                relatedAppContainer.visibility = View.VISIBLE
            }
        })
        // Download state comes from the shared PreferencesManager instance rather than from the
        // view model.
        PreferencesManager.factory.getInstance().downloadingIds
                .observe(this, Observer { onDownloadingIdsChanged(it) })
        viewModel.languageEvents.observe(this, Observer { setContentLanguage(it) })
        viewModel.monetizationType.observe(this, Observer { setMonetizationType(it) })
    }

    /**
     * Null emissions are ignored, and the adapter keeps its previous ids.
     */
    private fun onDownloadingIdsChanged(ids: Set<Int>?) {
        if (ids != null)
            adapter.setDownloadingIds(ids)
    }

    private fun onVideosChanged(list: VideosList) {
        showVideos(list)
    }

    /**
     * A null URL keeps the current background; each non-null URL gets a new target that replaces
     * backgroundTarget, so only the latest load stays referenced here.
     */
    private fun onBackgroundUrlChanged(url: String?) {
        if (url != null) {
            val target = BackgroundImageTarget(this)
            backgroundTarget = target
            Picasso.get().load(url).placeholder(R.drawable.bg_home_syvonix).into(target)
        }
    }

    /**
     * The LiveData value is nullable, so only an explicit true shows the prompt.
     */
    private fun onRatingPromptChanged(show: Boolean?) {
        if (show == true) {
            showRatingPrompt()
        }
    }

    /**
     * Waits for the next global layout so the view has its size, then scales the image matrix by
     * the larger of the view/image width and height ratios so the image covers the view, never
     * below 1. Example: a 1080x720 view and a 768x576 image give max(1.406, 1.25) = 1.406.
     */
    internal fun scaleBackground(width: Int, height: Int) {
        background.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                background.viewTreeObserver.removeOnGlobalLayoutListener(this)
                var scale: Float =
                        max(background.width.toFloat() / width, background.height.toFloat() / height)
                if (scale < 1f) scale = 1f
                val matrix = Matrix()
                matrix.postScale(scale, scale)
                background.imageMatrix = matrix
            }
        })
    }

    private fun showVideos(list: VideosList) {
        adapter.submitList(list)
    }

    /**
     * Loads the thumbnail into both overlays, places them over the tapped cell and animates them
     * together to the real screen size at the origin. Only the top overlay fades out, leaving the
     * lower one showing; when the animation ends, the presenter is told to open the video.
     */
    private fun expandVideoThumbnail(video: Video, start: Rect) {
        Picasso.get()
                .load(video.getThumbnailUrl())
                .fit()
                .into(backgroundAnimation)
        Picasso.get()
                .load(video.getThumbnailUrl())
                .fit()
                .into(backgroundAnimationBottom)
        backgroundAnimation.alpha = 1f
        // The presenter is given the video so it can push a thumbnail URL back through
        // updateThumbnail.
        presenter.refreshThumbnail(video)

        // start.top is measured within the grid, so the grid's y is added to place the overlays in
        // the parent layout.
        val top = vRecycler.y + start.top
        val params = backgroundAnimation.layoutParams as ConstraintLayout.LayoutParams
        // This code treats start.right and start.bottom as the starting width and height of both
        // overlays.
        params.width = start.right
        params.height = start.bottom
        backgroundAnimation.layoutParams = params
        backgroundAnimation.x = start.left.toFloat()
        backgroundAnimation.y = top
        val paramsBottom = backgroundAnimationBottom.layoutParams as ConstraintLayout.LayoutParams
        paramsBottom.width = start.right
        paramsBottom.height = start.bottom
        backgroundAnimationBottom.layoutParams = paramsBottom
        backgroundAnimationBottom.x = start.left.toFloat()
        backgroundAnimationBottom.y = top

        val finalX = ObjectAnimator.ofFloat(backgroundAnimation, "x", 0f)
        val finalY = ObjectAnimator.ofFloat(backgroundAnimation, "y", 0f)
        val finalXBottom = ObjectAnimator.ofFloat(backgroundAnimationBottom, "x", 0f)
        val finalYBottom = ObjectAnimator.ofFloat(backgroundAnimationBottom, "y", 0f)
        // Width and height grow from the cell size to the full real screen size, for example from
        // 300x200 to 1920x1080, through the update listeners below.
        val realScreenSize = getRealScreenSize()
        val width = ValueAnimator.ofInt(start.right, realScreenSize.x)
        width.addUpdateListener { animation -> updateAnimatedWidth(animation) }
        val height = ValueAnimator.ofInt(start.bottom, realScreenSize.y)
        height.addUpdateListener { animation -> updateAnimatedHeight(animation) }
        val alpha = ObjectAnimator.ofFloat(backgroundAnimation, "alpha", 0f)
        val animatorSet = AnimatorSet()
        // The duration set on the AnimatorSet applies to all seven child animations.
        animatorSet.duration =
                resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationEnd(animation)
                backgroundAnimation.visibility = View.VISIBLE
                backgroundAnimationBottom.visibility = View.VISIBLE
            }

            // Runs only after every child animation has finished, so the video opens once the
            // overlays cover the screen.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                presenter.onItemSelected(video.id, false)
            }

        })
        animatorSet.playTogether(
                listOf(
                        finalX,
                        finalY,
                        width,
                        height,
                        finalXBottom,
                        finalYBottom,
                        alpha
                )
        )
        animatorSet.start()
    }

    /**
     * Writes the animated value into both overlays' layout params on each frame and requests
     * layout so the new height takes effect; both overlays always keep the same size.
     */
    private fun updateAnimatedHeight(animation: ValueAnimator) {
        val params = backgroundAnimation.layoutParams
        params.height = animation.animatedValue as Int
        backgroundAnimation.requestLayout()
        val paramsBottom = backgroundAnimationBottom.layoutParams
        paramsBottom.height = animation.animatedValue as Int
        backgroundAnimationBottom.requestLayout()
    }

    /**
     * Same as updateAnimatedHeight, for width.
     */
    private fun updateAnimatedWidth(animation: ValueAnimator) {
        val params = backgroundAnimation.layoutParams
        params.width = animation.animatedValue as Int
        backgroundAnimation.requestLayout()
        val paramsBottom = backgroundAnimationBottom.layoutParams
        paramsBottom.width = animation.animatedValue as Int
        backgroundAnimationBottom.requestLayout()
    }

    /**
     * Builds the presenter from a repository and navigator made by ServiceFactory and a billing
     * client, passing this activity as the HomeView and the view model that initViewModelObservers
     * has already set.
     */
    private fun initPresenter() {
        val serviceFactory = ServiceFactory.instance
        val repository = serviceFactory.createRepository(this)
        val navigator = serviceFactory.createNavigator(this)
        presenter =
                HomePresenter(
                        repository,
                        navigator,
                        this,
                        viewModel,
                        BillingFactory.instance.createBillingClient(this)
                )
    }

    private fun onSearchClicked(view: View) {
        presenter.openCategories()
    }

    private fun onShuffleClicked(view: View) {
        logEventFromResource(R.string.fb_event_home_shuffle)
        presenter.shuffleAndPlay()
    }

    private fun onSettingsClicked(view: View) {
        presenter.openSettings()
    }

    private fun openRelatedApp(relatedApp: RelatedApp) {
        presenter.onRelatedAppSelected(relatedApp)
    }

    /**
     * Below Lollipop, the app's own RatingDialogFragment is shown and the prompt is dismissed at
     * once. Otherwise an in-app review request is made through the Play review API, and the flow
     * launches only when that request succeeds. If the request fails, dismissReviewPrompt is not
     * called here.
     */
    private fun showRatingPrompt() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RatingDialogFragment().show(supportFragmentManager, null)
            presenter.dismissReviewPrompt()
        } else {
            val reviewManager =
                    ReviewManagerFactory.create(this)
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener { onReviewFlowFinished() }
                }
            }
        }
    }

    private fun onReviewFlowFinished() {
        // Called when the review flow completes, whether or not it was shown
        presenter.dismissReviewPrompt()
    }

    /**
     * Any exception from stopService is printed and swallowed, so onCreate and onNewIntent carry
     * on.
     */
    private fun stopPlayerService() {
        try {
            stopService(Intent(this, PlayerService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
