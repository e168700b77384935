/*
 * Shows a phone screen where the user picks an app language from a grid of buttons and confirms
 * the switch. onCreate binds the click listeners, then gets a LanguageViewModel and observes its
 * loading flag, language list, current selection and events, and only then builds the
 * LanguagePresenter around that view model and starts it. Clicks go to the presenter through
 * selectLanguage, onSaveClicked and onLanguageConfirmed. The presenter's results come back through
 * the view model's LiveData, which redraws the grid, toggles the confirm button, or finishes the
 * activity with RESULT_OK on the Idle or Switched events. Each language button carries its
 * LanguageModel as a tag, and the highlighting step reads it back.
 */
package net.syvonix.loolookids.ui.language

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import app.util.logEvent
import app.util.setContentLanguage
import app.util.showErrorDialog
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.ViewIds
import net.syvonix.loolookids.model.LanguageModel
import net.syvonix.loolookids.ui.LooLooActivity
import net.syvonix.loolookids.ui.common.LooLooRoundButton
import language.LanguageConfirmListener
import language.LanguageDialogFragment
import language.LanguagePresenter
import language.LanguageActions
import language.LanguageState
import language.LanguageView
import language.LanguageViewModel

class LanguageActivity : LooLooActivity(), LanguageView, LanguageConfirmListener {

    private lateinit var presenter: LanguageActions
    private lateinit var viewModel: LanguageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        bindClickListeners()
        initViewModel()
        // initPresenter passes viewModel to the presenter, so it must run after initViewModel, or
        // the lateinit access throws.
        initPresenter()
    }

    private fun initPresenter() {
        val repository = ServiceFactory.instance.createRepository(this)
        val navigator = ServiceFactory.instance.createNavigator(this)
        presenter = LanguagePresenter(repository, this, navigator, viewModel)
        presenter.start()
    }

    private fun bindClickListeners() {
        findViewById<LooLooRoundButton>(ViewIds.closeButton).setOnClickListener(this::onCloseClicked)
        findViewById<Button>(ViewIds.confirmButton).setOnClickListener(this::onConfirmClicked)
    }

    private fun onCloseClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    private fun onConfirmClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        val model = viewModel.currentLanguage.value
        // With no selection the code is empty, and the confirm event is still logged with it.
        val modelCode = model?.code.orEmpty()
        val eventName = getString(R.string.fb_event_language_confirm, modelCode)
        logEvent(eventName)

        presenter.onSaveClicked()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LanguageViewModel::class.java)
        viewModel.loading.observe(this, ::updateLoadingVisibility)
        viewModel.languages.observe(this, ::onLanguagesLoaded)
        viewModel.currentLanguage.observe(this, ::onSelectedLanguageChanged)
        viewModel.events.observe(this, ::handleState)
    }

    /**
     * Only ConfirmationRequired keeps the screen open and shows a dialog. Rejected shows an error,
     * and Idle and Switched both close with RESULT_OK.
     */
    private fun handleState(state: LanguageState) {
        when (state) {
            is LanguageState.Idle -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            is LanguageState.ConfirmationRequired -> {
                // A missing from or to language shows as an empty name in the dialog rather than
                // failing.
                val fromName = state.from?.name.orEmpty()
                val toName = state.to?.name.orEmpty()
                LanguageDialogFragment.newInstance(fromName, toName).show(supportFragmentManager, null)
            }
            is LanguageState.Switched -> {
                setContentLanguage(state.languageCode)
                // Locale(code) builds a locale from the language code alone, with no country part.
                setLanguageWithoutNotification(Locale(state.languageCode))

                setResult(Activity.RESULT_OK)
                finish()
            }
            is LanguageState.Rejected -> showErrorDialog(getString(R.string.common_error))
        }
    }

    private fun updateLoadingVisibility(loading: Boolean?) {
        // A null loading value counts as not loading, so the overlay is hidden.
        findViewById<RelativeLayout>(ViewIds.loadingView).visibility = if (loading == true) View.VISIBLE else View.GONE
    }

    private fun onLanguagesLoaded(languages: List<LanguageModel>) {
        renderLanguages(languages)
        // The confirm button appears and the loading overlay hides once a list arrives, whatever
        // the loading LiveData last said.
        findViewById<Button>(ViewIds.confirmButton).visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.loadingView).visibility = View.GONE
    }

    private fun renderLanguages(languages: List<LanguageModel>) {
        // The old rows are cleared first, so a repeated list emission does not add the buttons
        // twice.
        findViewById<LinearLayout>(ViewIds.languagesContainer).removeAllViews()
        // This is posted to the container so it runs after layout, when measuredWidth is known.
        findViewById<LinearLayout>(ViewIds.languagesContainer).post {
            populateLanguageButtons(languages)
        }
    }

    private fun populateLanguageButtons(languages: List<LanguageModel>) {
        // As many buttons per row as fit into the container, at least one
        val containerWidth = findViewById<LinearLayout>(ViewIds.languagesContainer).measuredWidth
        // Each slot is one button plus its margin on both sides. For example, a 200 px button with
        // 20 px margins gives 240 px, so a 1000 px container holds 4 columns in a 960 px strip.
        val itemWidth = (resources.getDimensionPixelSize(R.dimen.languages_language_button_width)
                + 2 * resources.getDimensionPixelSize(R.dimen.languages_language_button_margin))
        var columns = containerWidth / itemWidth
        // A container narrower than one slot, or not yet measured, gives 0 columns. Forcing 1
        // avoids dividing by zero in index % columns.
        if (columns == 0) {
            columns = 1
        }
        val stripWidth = columns * itemWidth
        val topMargin = resources.getDimensionPixelSize(R.dimen.languages_list_top_margin)

        var currentStrip: LinearLayout? = null
        val inflater = LayoutInflater.from(this)
        languages.forEachIndexed { index, model ->
            if (index % columns == 0) {
                currentStrip = LinearLayout(this).apply {
                    gravity = Gravity.CENTER
                    layoutParams = LinearLayout.LayoutParams(
                            stripWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        this.topMargin = topMargin
                    }
                    orientation = LinearLayout.HORIZONTAL
                    this@LanguageActivity.findViewById<LinearLayout>(ViewIds.languagesContainer).addView(this)
                }
            }
            // The strip is passed for layout params only. attachToRoot is false because the button
            // is added explicitly below.
            val button = inflater.inflate(R.layout.view_language_button, currentStrip, false) as AppCompatButton
            button.isAllCaps = true

            button.text = model.buttonLabel
            button.setOnClickListener { onLanguageClicked(model, it) }
            // highlightSelectedLanguage casts each child back to Button and its tag to
            // LanguageModel, so every strip child must be built here.
            button.tag = model
            currentStrip?.addView(button)
        }
    }

    private fun onLanguageClicked(model: LanguageModel, view: View) {
        val eventName = getString(R.string.fb_event_language_selection, model.code)
        logEvent(eventName)
        presenter.selectLanguage(model)
    }

    private fun onSelectedLanguageChanged(model: LanguageModel?) {
        updateConfirmButton(model)
    }

    private fun updateConfirmButton(model: LanguageModel?) {
        // Confirm is enabled only while a language is selected.
        findViewById<Button>(ViewIds.confirmButton).isEnabled = model != null
        // The highlight is posted on the same container as populateLanguageButtons, so it runs
        // after any build queued before it.
        findViewById<LinearLayout>(ViewIds.languagesContainer).post {
            highlightSelectedLanguage(model)
        }
    }

    private fun highlightSelectedLanguage(model: LanguageModel?) {
        for (strip in 0 until findViewById<LinearLayout>(ViewIds.languagesContainer).childCount) {
            val linearLayout = findViewById<LinearLayout>(ViewIds.languagesContainer).getChildAt(strip) as LinearLayout
            for (index in 0 until linearLayout.childCount) {
                val item = linearLayout.getChildAt(index) as Button
                val tag = item.tag as LanguageModel

                // Matching relies on LanguageModel equality. The selected button turns blue and
                // all others green, and a null model leaves every button green.
                if (tag == model) {
                    item.setBackgroundResource(R.drawable.bg_subscribe_button_blue)
                } else {
                    item.setBackgroundResource(R.drawable.bg_subscribe_button_green)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen name is reported to Firebase Analytics on every resume, not only on first
        // creation.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.fb_screen_language), null)
    }

    override fun onLanguageConfirmed() {
        // LanguageConfirmListener callback, which forwards the confirmation to the presenter.
        presenter.onLanguageConfirmed()
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, LanguageActivity::class.java)
    }
}
