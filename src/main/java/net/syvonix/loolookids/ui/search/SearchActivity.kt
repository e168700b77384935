/*
 * Runs the phone search screen. Each edit in the search field goes to a presenter, and the
 * presenter returns videos through drawResults, which fills the results list. Tapping a result
 * hides the keyboard, logs the pick and hands the video to the presenter. playAds shows an ad when
 * the ad manager has one ready and otherwise asks the presenter to go on; onRewarded resumes
 * playback. Search terms go to analytics when the keyboard closes or the screen stops, and
 * lastQuery keeps the same term from being sent twice in a row.
 */
package net.syvonix.loolookids.ui.search

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import app.keyboard.KeyboardVisibilityObserver
import ads.AdManager
import ads.AdManagerImpl
import ads.AdsListener
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.model.Video
import net.syvonix.loolookids.ui.LooLooActivity
import net.syvonix.loolookids.ui.common.LooLooRoundButton
import search.Presenter
import search.ResultsView
import search.SearchPresenter
import search.SearchResultsAdapter
import app.util.ViewUtils
import app.util.hideKeyboard
import app.util.logVideoSelected
import app.util.showKeyboard

class SearchActivity : LooLooActivity(), ResultsView, AdsListener {
    /**
     * Assigned in onCreate after the views are wired up. The click lambda and the text watcher
     * both use it, so neither may fire before that assignment.
     */
    private lateinit var presenter: Presenter
    /**
     * Result click handler: it hides the keyboard first, logs the video with the search content
     * source, then passes the video to the presenter.
     */
    private val resultsAdapter = SearchResultsAdapter(
        {
            hideKeyboard()
            logVideoSelected(
                it,
                R.string.fb_content_source_search
            )
            presenter.onVideoClicked(
                it
            )
        }
    )
    private val adsController: AdManager = AdManagerImpl()


    /**
     * Last term sent to analytics. Because it starts empty, the first non-blank term is always
     * logged.
     */
    private var lastQuery:String = ""

    private fun saveSearchTerm(){
        val enteredQuery:String = findViewById<EditText>(ViewIds.etSearch).text.toString()
        // Typing "cat" and closing the keyboard logs "cat". Opening and closing it again without
        // an edit finds the same text and logs nothing. Blank text is never logged.
        if(!enteredQuery.isBlank() && enteredQuery != lastQuery){
            lastQuery = enteredQuery
            val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.SEARCH_TERM, enteredQuery)
            firebase.logEvent(FirebaseAnalytics.Event.SEARCH, params)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onClearClicked(view: View) {
        findViewById<EditText>(ViewIds.etSearch).setText("")
    }

    /**
     * Only the closing of the keyboard logs, so a term is recorded when the user stops typing, not
     * on every keystroke.
     */
    private fun onKeyboardVisibilityChanged(isOpen: Boolean){
        if(!isOpen){
            saveSearchTerm()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        adsController.initialize(this)

        findViewById<LooLooRoundButton>(ViewIds.btnBack).setOnClickListener { onBackClicked(it) }

        ImageViewCompat.setImageTintList(
            findViewById(ViewIds.ivClear),
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.blue))
        )
        findViewById<ImageView>(ViewIds.ivClear).setOnClickListener { onClearClicked(it) }
        findViewById<EditText>(ViewIds.etSearch).hint = getString(R.string.search_hint, getString(R.string.app_name))
        findViewById<EditText>(ViewIds.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit reaches the presenter, including the empty text that onClearClicked
                // sets, so the results follow the field with no submit step.
                presenter.onSearchTextChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        KeyboardVisibilityObserver.setVisibilityListener(this) { isVisible -> onKeyboardVisibilityChanged(isVisible) }



        findViewById<RecyclerView>(ViewIds.rvResults).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvResults).adapter = resultsAdapter

        ServiceFactory.instance.apply {
            presenter =
                SearchPresenter(
                    this@SearchActivity,
                    createRepository(this@SearchActivity),
                    createNavigator(this@SearchActivity)
                )
        }

        // Sends the presenter one empty query at start, the same call made when the field is
        // cleared.
        presenter.onSearchTextChanged("")
        findViewById<EditText>(ViewIds.etSearch).requestFocus()
        showKeyboard()


        // Each margin is the base dimension plus the cutout's safe inset. For example, a 16px
        // back_button_margin with an 80px left inset gives a marginStart of 96. With no cutout,
        // the layout's own margins stay in place.
        ViewUtils.setInsetsListener(
            findViewById<EditText>(ViewIds.etSearch)
        ) { windowInsets ->
            val insets = windowInsets?.displayCutout
            if (insets != null) {
                val safeInsetLeft = insets.safeInsetLeft
                val safeInsetRight = insets.safeInsetRight
                findViewById<LooLooRoundButton>(ViewIds.btnBack).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart =
                        this@SearchActivity.resources.getDimensionPixelSize(R.dimen.back_button_margin) +
                                safeInsetLeft
                    // Setting layoutParams again is what makes the view apply the changed margin.
                    layoutParams = params
                }


                findViewById<LinearLayout>(ViewIds.llSearchBar).apply {
                    val params = layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = safeInsetLeft +
                            this@SearchActivity.resources.getDimensionPixelSize(R.dimen.search_bar_margin)
                    params.marginEnd = safeInsetRight +
                            this@SearchActivity.resources.getDimensionPixelSize(R.dimen.search_bar_margin)
                    layoutParams = params
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Registers for ad callbacks on every resume, with this activity as the listener.
        adsController.register(this, this)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.fb_screen_search), null)
    }

    override fun onStop() {
        // Logs before super.onStop, so a term still counts when the user leaves with the keyboard
        // open.
        saveSearchTerm()
        super.onStop()
    }

    override fun playAds() {
        // If no ad is ready, the presenter skips straight to onNextPressed instead of waiting for
        // a reward.
        if (adsController.isReady()){
            adsController.showAd(this)
        }
        else{
            presenter.onNextPressed()
        }
    }

    override fun onRewarded() {
        presenter.onPlayAfterAds()
    }


    /**
     * Replaces the list contents with whatever the presenter last sent.
     */
    override fun drawResults(videos: List<Video>) {
        resultsAdapter.setItems(videos)
    }
}
