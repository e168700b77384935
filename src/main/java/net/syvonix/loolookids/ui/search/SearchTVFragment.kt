/*
 * Runs the TV search screen on leanback's SearchSupportFragment. Queries arrive through the
 * SearchResultProvider callbacks. When the TV flag is set, they also come from the editor's own
 * text watcher and action listener, wired in onCreateView. Each query goes to the host's
 * SearchListener, if the host implements it, and to the presenter. The presenter calls
 * drawResults, which rebuilds the single row in rowsAdapter that leanback reads through
 * getResultsAdapter. The lifecycle sets things up in order: onAttach sets the listener, onCreate
 * builds rowsAdapter and registers the provider, onCreateView adjusts the search bar, and
 * onViewCreated creates the presenter.
 */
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
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.SearchBar
import androidx.leanback.widget.SearchEditText
import androidx.leanback.widget.SpeechOrbView
import com.google.android.material.internal.TextWatcherAdapter
import ads.AdsListener
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.model.Video
import search.Presenter
import search.ResultsView
import search.SearchPresenter
import search.SearchResultPresenter
import app.util.FeatureFlags
import app.util.logVideoSelected

/**
 * The lint suppression covers restricted members used here, such as TextWatcherAdapter from the
 * material internal package.
 */
@SuppressLint("RestrictedApi")
class SearchTVFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider, ResultsView, AdsListener {
    /**
     * Built in onCreate before setSearchResultProvider, since leanback obtains it through
     * getResultsAdapter. It is then reused and only cleared between queries.
     */
    private lateinit var rowsAdapter: ArrayObjectAdapter

    /**
     * Created in onViewCreated. Query callbacks, drawResults and item clicks all use it, so they
     * must not run before then.
     */
    private lateinit var presenter: Presenter

    private var listener: SearchListener? = null

    /**
     * Emptied in onDestroyView along with the view hierarchy.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val handler = Handler()

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the background of leanback's search bar items container with the app's TV
        // drawable.
        view.findViewById<RelativeLayout>(R.id.lb_search_bar_items).background =
            ContextCompat.getDrawable(
                view.context,
                R.drawable.bg_search_bar_tv
            )

        ServiceFactory.instance.apply {
            presenter = SearchPresenter(
                this@SearchTVFragment,
                createRepository(view.context),
                createNavigator(view.context as FragmentActivity)
            )
        }

        // Sends one empty query when the view is ready, just as typing does after clearing the
        // field.
        presenter.onSearchTextChanged("")
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onQueryTextChange(query: String?): Boolean {
        // A null query becomes "" for both the listener and the presenter.
        listener?.onSearchWordUpdated(query ?: "")
        presenter.onSearchTextChanged(
            query ?: ""
        )
        return true
    }

    /**
     * Same as onQueryTextChange, except that the listener is told of a submission. The presenter receives
     * submitted and typed text the same way.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        listener?.onSearchSubmitted(query ?: "")
        presenter.onSearchTextChanged(
            query ?: ""
        )

        return true
    }

    override fun drawResults(videos: List<Video>) {
        // Each call empties the adapter and then adds one row, so afterwards it always holds
        // exactly one row. An empty list yields a row with no cards.
        rowsAdapter.clear()
        // A new card presenter is built on every draw and wraps the current presenter.
        val cardPresenter = SearchResultPresenter(presenter)

        val listRowAdapter = ArrayObjectAdapter(cardPresenter).apply {
            this.addAll(
                0,
                videos
            )
        }


        // A null header makes the row appear without a title.
        rowsAdapter.add(
            ListRow(
                null,
                listRowAdapter
            )
        )
    }

    override fun getResultsAdapter(): ObjectAdapter {
        return rowsAdapter
    }

    /**
     * The listener is set only if the host implements SearchListener; otherwise queries reach only
     * the presenter. It is cleared again in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SearchListener) {
            listener = context
        }
    }

    override fun onRewarded() {
        presenter.onPlayAfterAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is the TV search hint formatted with the app name.
        setTitle(getString(R.string.search_hint_tv, getString(R.string.app_name)))

        rowsAdapter = ArrayObjectAdapter(ListRowPresenter())

        setSearchResultProvider(this)
        // Items are cast to Video, since drawResults only puts videos into the rows.
        setOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            activity?.logVideoSelected(item as Video, R.string.fb_content_source_search)
            presenter.onVideoClicked(item as Video)
        }
        // The speech callback is set to noOp only when the TV flag is on. Any exception from the
        // call is ignored, and onCreate goes on.
        if (FeatureFlags.instance.isTvEnabled()) {
            try {
                setSpeechRecognitionCallback { noOp() }
            } catch (ignore: Exception) {
            }
        }

    }

    /**
     * On TV no ad is shown; the presenter moves straight on through onNextPressed.
     */
    override fun playAds() {
        presenter.onNextPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view = super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )

        // The search bar is customised only when super returns a view and the TV flag is set.
        // Otherwise the stock leanback bar stays.
        if (view != null && FeatureFlags.instance.isTvEnabled()) {
            val searchBar = view.findViewById<View>(R.id.lb_search_bar) as? SearchBar

            searchBar?.apply {
                speechOrbView = findViewById<View>(R.id.lb_search_bar_speech_orb) as SpeechOrbView

                speechOrbView?.apply {
                    setOrbIcon(
                        ContextCompat.getDrawable(
                            activity!!,
                            R.drawable.ic_search
                        )
                    )
                    // Keep the speech orb from taking focus
                    isFocusable = false
                    clearFocus()
                }


                searchEditText = findViewById<View>(R.id.lb_search_text_editor) as? SearchEditText
                searchEditText?.apply {
                    // Both the search and previous actions submit the current text through onQueryTextSubmit.
                    setOnEditorActionListener { v, actionId, event ->
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_PREVIOUS
                        ) {
                            onQueryTextSubmit(text.toString())
                        }

                        // The previous action also takes focus off the orb. It consumes the action
                        // only when isAdded holds; otherwise false lets the default handling run.
                        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                            speechOrbView?.isFocusable = false
                            speechOrbView?.clearFocus()

                            // Hide the soft keyboard while the fragment is added
                            if (isAdded) {
                                val inputMethodManager =
                                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                inputMethodManager?.hideSoftInputFromWindow(
                                    activity!!.currentFocus!!.windowToken,
                                    InputMethodManager.HIDE_NOT_ALWAYS
                                )
                                return@setOnEditorActionListener true
                            }
                        }

                        // False is returned for every other action, and also for IME_ACTION_SEARCH
                        // after it submits, so the default editor handling still runs in those
                        // cases.
                        false
                    }

                    // Each edit is sent through onQueryTextChange, so the results follow typing without a
                    // submit.
                    addTextChangedListener(object : TextWatcherAdapter() {
                        override fun afterTextChanged(s: Editable) {
                            // Each edit feeds onQueryTextChange, so the listener and the presenter
                            // both see partial text.
                            onQueryTextChange(s.toString())
                        }
                    })

                    // When the keyboard is dismissed, focus is taken off the orb through
                    // onKeyboardDismissed.
                    setOnKeyboardDismissListener {
                        onKeyboardDismissed()
                    }
                }
            }
        }



        return view
    }

    /**
     * Makes the orb unfocusable and clears its focus. If onCreateView never found an orb, it does
     * nothing.
     */
    private fun onKeyboardDismissed() {
        if (this.speechOrbView != null) {
            this.speechOrbView!!.isFocusable = false
            this.speechOrbView!!.clearFocus()
        }

    }


    /**
     * These initializers run at construction, before onCreateView assigns the fields, so they never
     * overwrite the found views.
     */
    private var speechOrbView: SpeechOrbView? = null
    private var searchEditText: SearchEditText? = null


    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()

        // Pairs with onAttach, so no query reaches a host that is no longer attached.
        listener = null

    }

    /**
     * Body of the speech recognition callback set in onCreate; it does nothing.
     */
    private fun noOp() {}

    /**
     * Implemented by the host to receive every typed query (onSearchWordUpdated) and every
     * submitted one (onSearchSubmitted), empty strings included.
     */
    interface SearchListener {
        fun onSearchWordUpdated(query: String)
        fun onSearchSubmitted(query: String)
    }
}
