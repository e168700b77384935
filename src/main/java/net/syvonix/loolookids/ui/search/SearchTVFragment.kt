package net.syvonix.loolookids.ui.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.c_2
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.SpeechOrbView
import androidx.leanback.widget.a0_2
import androidx.leanback.widget.a_2
import androidx.leanback.widget.w_2
import androidx.leanback.widget.x_2
import com.google.android.material.internal.TextWatcherAdapter
import ads.AdsListener
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.model.Video
import search.Presenter
import search.ResultsView
import search.SearchPresenter
import search.SearchResultPresenter
import util.FeatureFlags
import util.logVideoSelected

/**
 * TV search screen. Query updates go to both the host listener and the presenter, and the speech
 * orb is kept unfocusable so focus stays with the text field.
 */
@SuppressLint("RestrictedApi")
class SearchTVFragment : c_2(), c_2.h_2, ResultsView, AdsListener {
    private lateinit var rowsAdapter: a_2

    private lateinit var presenter: Presenter

    private var listener: SearchListener? = null

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val handler = Handler()

    override fun K0() {
        super.K0()
    }

    override fun O0(view: View, savedInstanceState: Bundle?) {
        super.O0(view, savedInstanceState)
        view.findViewById<RelativeLayout>(R.id.lb_search_bar_items).background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.bg_search_bar_tv
            )

        // view.context is cast to FragmentActivity, so this throws if the fragment is hosted by
        // anything else.
        ServiceFactory.instance.apply {
            presenter = SearchPresenter(
                this@SearchTVFragment,
                createRepository(view.context),
                createCastController(view.context as FragmentActivity)
            )
        }

        presenter.onSearchTextChanged("")
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A null query is treated as empty for both the listener and the presenter. Returning true
     * marks the query as handled.
     */
    override fun a(query: String?): Boolean {
        listener?.onSearchWordUpdated(query ?: "")
        presenter.onSearchTextChanged(
            query ?: ""
        )
        return true
    }

    /**
     * Same as a(), except that the listener is told of a submission. The presenter receives
     * submitted and typed text the same way.
     */
    override fun b(query: String?): Boolean {
        listener?.onSearchSubmitted(query ?: "")
        presenter.onSearchTextChanged(
            query ?: ""
        )

        return true
    }

    /**
     * Clears the rows first, then adds one row holding every video, so repeated calls never stack
     * rows.
     */
    override fun drawResults(videos: List<Video>) {
        rowsAdapter.p()
        val row = SearchResultPresenter(presenter)

        val listRowAdapter = a_2(row).apply {
            this.o(
                0,
                videos
            )
        }


        rowsAdapter.n(
            w_2(
                null,
                listRowAdapter
            )
        )
    }

    override fun f(): a0_2 {
        return rowsAdapter
    }

    /**
     * The listener is set only if the host implements SearchListener; otherwise queries reach only
     * the presenter. It is cleared again in x0.
     */
    override fun m0(context: Context) {
        super.m0(context)
        if (context is SearchListener) {
            listener = context
        }
    }

    override fun onRewarded() {
        presenter.onPlayAfterAds()
    }

    override fun p0(savedInstanceState: Bundle?) {
        super.p0(savedInstanceState)

        X1(getString(R.string.search_hint_tv, getString(R.string.app_name)))

        rowsAdapter = a_2(x_2())

        V1(this)
        T1 { itemViewHolder, item, rowViewHolder, row ->
            l()?.logVideoSelected(item as Video, R.string.fb_content_source_search)
            presenter.onVideoClicked(item as Video)
        }
        // Any exception thrown while registering this callback is ignored, and setup continues.
        if (FeatureFlags.instance.isTvEnabled()) {
            try {
                W1 { noOp() }
            } catch (ignore: Exception) {
            }
        }

    }

    /**
     * No ad is shown here; playback moves straight on.
     */
    override fun playAds() {
        presenter.onNextPressed()
    }

    override fun t0(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view = super.t0(
            inflater,
            container,
            savedInstanceState
        )

        // speechOrbView and searchEditText are assigned only when the flag is on. If they stay
        // null, onKeyboardDismissed does nothing.
        if (view != null && FeatureFlags.instance.isTvEnabled()) {
            val searchBar = view.findViewById<View>(R.id.lb_search_bar) as? SearchBar

            searchBar?.apply {
                speechOrbView = findViewById<View>(R.id.lb_search_bar_speech_orb) as SpeechOrbView

                speechOrbView?.apply {
                    setOrbIcon(
                        ContextCompat.getDrawable(
                            l()!!,
                            R.drawable.ic_search
                        )
                    )
                    // Keep the speech orb from taking focus
                    isFocusable = false
                    clearFocus()
                }


                searchEditText = findViewById<View>(R.id.lb_search_text_editor) as? SearchEditText
                searchEditText?.apply {
                    // Both the search and previous actions submit the current text through b().
                    setOnEditorActionListener { v, actionId, event ->
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                        ) {
                            b(text.toString())
                        }

                        // The previous action also takes focus off the orb. It consumes the action
                        // only when a0() holds; otherwise false lets the default handling run.
                        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                            speechOrbView?.isFocusable = false
                            speechOrbView?.clearFocus()

                            // Hide the soft keyboard while the fragment is added
                            if (a0()) {
                                val inputMethodManager =
                                    l()?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                inputMethodManager?.hideSoftInputFromWindow(
                                    l()!!.currentFocus!!.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS
                                )
                                return@setOnEditorActionListener true
                            }
                        }

                        false
                    }

                    // Each edit is sent through a(), so the results follow typing without a
                    // submit.
                    addTextChangedListener(object : TextWatcherAdapter() {
                        override fun afterTextChanged(s: Editable) {
                            a(s.toString())
                        }
                    })

                    setOnKeyboardDismissListener {
                        onKeyboardDismissed()
                    }
                }
            }
        }



        return view
    }

    private fun onKeyboardDismissed() {
        if (this.speechOrbView != null) {
            this.speechOrbView!!.isFocusable = false
            this.speechOrbView!!.clearFocus()
        }

    }


    /**
     * These initializers run at construction, before t0 assigns the fields, so they never
     * overwrite the found views.
     */
    private var speechOrbView: SpeechOrbView? = null
    private var searchEditText: SearchEditText? = null


    override fun w0() {
        super.w0()

        clearViewCache()
    }

    /**
     * Drops the host reference, so the fragment no longer holds it after this call.
     */
    override fun x0() {
        super.x0()

        listener = null

    }

    private fun noOp() {}

    interface SearchListener {
        fun onSearchWordUpdated(query: String)
        fun onSearchSubmitted(query: String)
    }
}
