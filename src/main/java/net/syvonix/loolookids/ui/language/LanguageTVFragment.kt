/*
 * Offers the same language choice on TV through the Leanback settings framework, as preference
 * screens inflated from R.xml.languages. Each screen is a LanguageListFragment whose arguments
 * carry the XML resource and an optional root key. The list fragment connects a LanguagePresenter
 * to a LanguageViewModel scoped to the hosting activity. It shows language names in preferences
 * keyed "0" to "19". A click on one both selects and saves, and a confirmation request is accepted
 * at once instead of showing a dialog. Results set RESULT_OK and finish the activity, as on the
 * phone screen.
 */
package net.syvonix.loolookids.ui.language

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragment
import androidx.preference.PreferenceScreen
import app.util.logEvent
import app.util.setContentLanguage
import androidx.leanback.preference.LeanbackPreferenceFragment
import androidx.leanback.preference.LeanbackSettingsFragment
import app.util.showErrorDialog
import java.util.Locale
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import net.syvonix.loolookids.model.LanguageModel
import net.syvonix.loolookids.ui.LooLooTVActivity
import language.LanguagePresenter
import language.LanguageActions
import language.LanguageState
import language.LanguageView
import language.LanguageViewModel

class LanguageTVFragment : LeanbackSettingsFragment(), DialogPreference.TargetFragment {

    private var listFragment: LanguageListFragment? = null

    override fun onPreferenceStartInitialScreen() {
        // Kept so findPreference can delegate to it. Any lookup before this assignment fails on
        // the !!.
        listFragment = newInstance(R.xml.languages, null)
        startPreferenceFragment(listFragment!!)
    }

    override fun <T : Preference?> findPreference(key: CharSequence): T? {
        // Lookups go to the list fragment assigned in onPreferenceStartInitialScreen().
        return listFragment!!.findPreference<T>(key)
    }

    override fun onPreferenceStartScreen(
            caller: PreferenceFragment,
            pref: PreferenceScreen
    ): Boolean {
        // A nested screen opens a new list fragment rooted at that screen's key. Returning true
        // reports the request as handled.
        startPreferenceFragment(newInstance(R.xml.languages, pref.key))
        return true
    }

    override fun onPreferenceStartFragment(
            caller: PreferenceFragment,
            pref: Preference
    ): Boolean {
        // Fragment-type preferences are not handled here.
        return false
    }

    /**
     * The keys "preferenceResource" and "root" must match the ones read back in onCreatePreferences().
     */
    private fun newInstance(preferencesRes: Int, root: String?): LanguageListFragment {
        // Arguments are used because the framework can recreate the fragment from them.
        return LanguageListFragment().apply {
            arguments = Bundle().apply {
                putInt("preferenceResource", preferencesRes)
                putString("root", root)
            }
        }
    }

    class LanguageListFragment : LeanbackPreferenceFragment(), LanguageView {
        private lateinit var presenter: LanguageActions
        private lateinit var viewModel: LanguageViewModel

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The fragment needs its activity for services and the navigator, so it fails when
            // detached.
            val context = activity ?: throw IllegalArgumentException("Required value was null.")
            // This must run before the presenter is built, since the presenter takes the lateinit
            // viewModel.
            observeViewModel()
            val repository = ServiceFactory.instance.createRepository(context)

            presenter = LanguagePresenter(
                    repository,
                    this,
                    ServiceFactory.instance.createNavigator(context as FragmentActivity),
                    viewModel
            )

            val screenRoot = arguments.getString("root", null)
            val preferencesRes = arguments.getInt("preferenceResource")
            // The initial fragment has a null root, while screens opened through onPreferenceStartScreen() pass
            // the screen's key.
            if (screenRoot == null) {
                // The whole XML is inflated for the first screen. Subscreens are rooted at the
                // preference whose key matches screenRoot.
                addPreferencesFromResource(preferencesRes)
            } else {
                setPreferencesFromResource(preferencesRes, screenRoot)
            }

            presenter.start()
        }

        private fun observeViewModel() {
            val activity = activity as LooLooTVActivity
            // The view model is scoped to the activity, so every list fragment in it shares one
            // instance. Observers use the activity as lifecycle owner.
            viewModel = ViewModelProviders.of(activity).get(LanguageViewModel::class.java)
            viewModel.languages.observe(activity, ::onLanguagesChanged)
            viewModel.events.observe(activity, ::handleState)
        }

        private fun onLanguagesChanged(languages: List<LanguageModel>) {
            updatePreferenceTitles(languages)
        }

        private fun handleState(state: LanguageState) {
            when (state) {
                is LanguageState.Idle -> {
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }
                is LanguageState.ConfirmationRequired -> {
                    // There is no confirmation dialog on TV. The switch is confirmed immediately.
                    presenter.onLanguageConfirmed()
                }
                is LanguageState.Switched -> {
                    activity?.let { activity ->
                        val tvActivity = activity as LooLooTVActivity
                        tvActivity.setContentLanguage(state.languageCode)
                        tvActivity.setLanguageWithoutNotification(Locale(state.languageCode))
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }
                }
                is LanguageState.Rejected -> {
                    // The error is shown only when the host is a FragmentActivity.
                    if (activity is FragmentActivity) {
                        (activity as FragmentActivity).showErrorDialog(getString(R.string.common_error))
                    }
                }
            }
        }

        override fun onPreferenceTreeClick(pref: Preference): Boolean {
            // Preference keys are list indexes, so key "3" maps to languages[3]. Non-numeric keys
            // skip the language handling and go straight to super.
            val index = pref.key?.toIntOrNull()
            if (index != null) {
                val languageModel = viewModel.languages.value?.get(index)
                if (languageModel != null) {
                    // One click both selects and saves, unlike the phone screen's separate confirm
                    // step.
                    presenter.selectLanguage(languageModel)
                    activity?.let { activity ->
                        val eventName =
                                getString(R.string.fb_event_language_selection, languageModel.code)
                        activity.logEvent(eventName)
                    }
                    presenter.onSaveClicked()
                }
            }
            return super.onPreferenceTreeClick(pref)
        }

        private fun updatePreferenceTitles(languages: List<LanguageModel>) {
            // Only keys "0" to "19" are filled, so at most 20 languages appear. Indexes with no
            // matching preference are skipped.
            for (index in 0..19) {
                val preference = findPreference<Preference>(index.toString())
                if (preference != null) {
                    // Slots beyond the list are hidden and disabled, so they cannot be clicked.
                    // With 5 languages, keys "5" to "19" are hidden.
                    if (index >= languages.size) {
                        preference.title = ""
                        preference.isVisible = false
                        preference.isEnabled = false
                    } else {
                        preference.title = languages[index].name
                        preference.isVisible = true
                        preference.isEnabled = true
                    }
                }
            }
        }
    }

    companion object
}
