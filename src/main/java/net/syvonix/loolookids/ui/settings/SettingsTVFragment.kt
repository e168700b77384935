/*
 * Builds a Leanback TV settings screen in which every preference fragment inflates the same XML
 * resource, either whole or rooted at a nested screen's key. The autoplay and randomize switch
 * values are read and written through a presenter instead of shared preferences. The outer
 * fragment creates the initial fragment and keeps it, so that its findPreference can delegate
 * there. Each inner fragment builds its presenter, installs the data store, inflates, looks up its
 * rows and then starts the presenter. The presenter calls back draw, show and log methods to
 * update rows or record events, and clicks on the remove-ads or language rows log an event and
 * navigate.
 */
package net.syvonix.loolookids.ui.settings

import app.util.logEventFromResource
import android.os.Bundle
import android.view.View
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat
import androidx.leanback.preference.LeanbackSettingsFragmentCompat
import androidx.preference.DialogPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ServiceFactory
import presenter.SettingsContract
import presenter.SettingsPresenter

class SettingsTVFragment : LeanbackSettingsFragmentCompat(), DialogPreference.TargetFragment {
    companion object {
    }

    /**
     * Holds only the fragment made by onPreferenceStartInitialScreen. Nested screens never replace
     * it, so findPreference always searches the root hierarchy.
     */
    private var preferenceFragment: SettingsPreferenceFragment? = null

    /**
     * The "preferenceResource" and "root" argument keys must match what onCreatePreferences reads
     * back. A null root means the whole resource is inflated.
     */
    private fun newPreferenceFragment(xmlResourceId: Int, rootKey: String?): SettingsPreferenceFragment {
        val fragment = SettingsPreferenceFragment()
        val args = Bundle()
        args.putInt("preferenceResource", xmlResourceId)
        args.putString("root", rootKey)
        fragment.arguments = args

        return fragment
    }

    /**
     * Must be called only after onPreferenceStartInitialScreen has set preferenceFragment, because
     * the non-null assertion throws otherwise.
     */
    override fun <T : Preference> findPreference(key: CharSequence): T? {
        return preferenceFragment!!.findPreference(key)
    }

    /**
     * Returning false leaves fragment-type preferences unhandled by this class.
     */
    override fun onPreferenceStartFragment(preferenceFragment: PreferenceFragmentCompat, preference: Preference): Boolean {
        return false
    }

    /**
     * Opening a nested screen pushes a fresh fragment showing only the subtree under that screen's
     * key, and returning true marks the request as handled.
     */
    override fun onPreferenceStartScreen(preferenceFragment: PreferenceFragmentCompat, preferenceScreen: PreferenceScreen): Boolean {
        startPreferenceFragment(newPreferenceFragment(R.xml.settings, preferenceScreen.key))
        return true
    }

    override fun onPreferenceStartInitialScreen() {
        preferenceFragment = newPreferenceFragment(R.xml.settings, null)
        startPreferenceFragment(preferenceFragment!!)
    }

    var views: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        views.clear()
    }

    /**
     * Emptying the map after the view is destroyed keeps it from holding views of the destroyed
     * layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearViews()
    }


    /**
     * Acts as the presenter's view: the presenter drives the switch states and row visibility
     * through the overridden callbacks.
     */
    class SettingsPreferenceFragment: LeanbackPreferenceFragmentCompat(), SettingsContract.View {

        private var supportPreference: Preference? = null
        private var autoplayPreference: SwitchPreference? = null
        private var randomizePreference: SwitchPreference? = null
        private var removeAdsPreference: Preference? = null
        private var languagePreference: Preference? = null

        private lateinit var presenter: SettingsContract.Presenter

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = requireNotNull(activity)
            val dependencies = ServiceFactory.instance
            val repository = dependencies.createRepository(context)
            val navigator = dependencies.createNavigator(context)
            presenter =SettingsPresenter(repository, this, navigator)

            // The data store must be installed before the XML is inflated, so that attached
            // switches take their initial values from the presenter rather than from shared
            // preferences.
            preferenceManager.setPreferenceDataStore(PresenterDataStore(presenter))

            // With no root key, the full resource is added. Otherwise setPreferencesFromResource
            // replaces the hierarchy with the subtree at that key.
            val rootKey = arguments?.getString("root", null)
            // The arguments are expected to come from newPreferenceFragment. Without them, the
            // non-null assertion throws.
            val preferenceResId = arguments!!.getInt("preferenceResource")
            if (rootKey == null) {
                addPreferencesFromResource(preferenceResId)
            } else {
                setPreferencesFromResource(preferenceResId, rootKey)
            }

            supportPreference = findPreference(getString(R.string.settings_support_preference_key))
            // The safe cast yields null if the key is missing or is not a SwitchPreference, and
            // every later use is a safe call that then does nothing.
            autoplayPreference = findPreference<Preference>("pref_autoplay") as? SwitchPreference
            randomizePreference = findPreference<Preference>("pref_randomize") as? SwitchPreference
            removeAdsPreference = findPreference(getString(R.string.settings_remove_ads_preference_key))
            languagePreference = findPreference(getString(R.string.settings_language_preference_key))

            // Starting the presenter comes after the lookups, so its draw callbacks find the
            // preferences already assigned.
            presenter.start()
        }

        override fun onResume() {
            super.onResume()

            // The remove-ads row is hidden on every resume, so it reappears only if
            // showAdsSetting(true) is called afterwards.
            removeAdsPreference?.setTitle("")
            removeAdsPreference?.isVisible = false

            presenter.onResume()

            // Titles and on/off summaries are reapplied from resources on each resume, overriding
            // whatever the XML set.
            supportPreference?.setTitle(getString(R.string.settings_support))
            autoplayPreference?.setTitle(getString(R.string.settings_autoplay))
            autoplayPreference?.setSummaryOn(getString(R.string.settings_on))
            autoplayPreference?.setSummaryOff(getString(R.string.settings_off))
            randomizePreference?.setTitle(getString(R.string.settings_randomize))
            randomizePreference?.setSummaryOn(getString(R.string.settings_on))
            randomizePreference?.setSummaryOff(getString(R.string.settings_off))

            this@SettingsPreferenceFragment.setTitle(getString(R.string.home_settigs))
        }

        override fun drawLock(enabled: Boolean) {

        }

        override fun drawAutoplay(enabled: Boolean) {
            autoplayPreference?.setChecked(enabled)
        }

        override fun drawHideLock(enabled: Boolean) {

        }

        override fun drawAutoDownload(enabled: Boolean) {

        }

        override fun drawRandomize(enabled: Boolean) {
            randomizePreference?.setChecked(enabled)
        }

        /**
         * A null language hides the row and blanks its text. Any other value, for example
         * "English", becomes the summary under the localized title.
         */
        override fun drawSelectedLanguage(language: String?) {
            if (language == null) {
                languagePreference?.setTitle("")
                languagePreference?.setSummary("")
                languagePreference?.isVisible = false
            } else {
                languagePreference?.setTitle(getString(R.string.settings_language))
                languagePreference?.setSummary(language)
                languagePreference?.isVisible = true
            }
        }

        override fun showAdsSetting(visibility: Boolean) {
            if (visibility) {
                removeAdsPreference?.setTitle(getString(R.string.settings_remove_ads))
                removeAdsPreference?.isVisible = true
            } else {
                removeAdsPreference?.setTitle("")
                removeAdsPreference?.isVisible = false
            }
        }

        override fun logLock(enabled: Boolean) {

        }

        /**
         * When there is no activity, no event is logged. Otherwise the on or off event string is
         * chosen from enabled.
         */
        override fun logAutoplay(enabled: Boolean) {
            activity?.logEventFromResource(if (enabled) R.string.fb_event_settings_autoplay_on else R.string.fb_event_settings_autoplay_off)
        }

        override fun logHideLock(enabled: Boolean) {

        }

        override fun logAutoDownload(enabled: Boolean) {

        }

        override fun logRandomized(enabled: Boolean) {
            activity?.logEventFromResource(if (enabled) R.string.fb_event_settings_randomize_on else R.string.fb_event_settings_randomize_off)
        }

        override fun showNotEnoughSpaceDialog(necessarySize: Long) {

        }

        var views: MutableMap<Int, View> = mutableMapOf()

        fun clearViews() {
            views.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()

            clearViews()
        }

        /**
         * Keys are compared against string resources. The remove-ads branch flushes its navigator
         * after navigateToSubscribe, while the language branch calls navigateToLanguage(0) without
         * a flush. Every click, matched or not, still returns the superclass result.
         */
        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            val key = preference.key
            if (key == getString(R.string.settings_remove_ads_preference_key)) {
                activity?.let {
                    it.logEventFromResource(R.string.fb_event_settings_remove_ads)
                    val navigator = ServiceFactory.instance.createNavigator(it)
                    navigator.navigateToSubscribe()
                    navigator.flush()
                }
            } else if (key == getString(R.string.settings_language_preference_key)) {
                activity?.let {
                    it.logEventFromResource(R.string.fb_event_settings_langauge)
                    ServiceFactory.instance.createNavigator(it).navigateToLanguage(0)
                }
            }

            return super.onPreferenceTreeClick(preference)
        }
    }

    // Reads and writes the switch values through the presenter instead of shared preferences.
    class PresenterDataStore(private val presenter: SettingsContract.Presenter): PreferenceDataStore() {
        /**
         * Only the two switch keys are mapped, and any other key returns false regardless of
         * defValue. For example, "pref_randomize" returns presenter.isRandomized().
         */
        override fun getBoolean(key: String?, defValue: Boolean): Boolean {
            return when (key) {
                "pref_autoplay" -> presenter.isAutoplay()
                "pref_randomize" -> presenter.isRandomized()
                else -> false
            }
        }

        /**
         * Writes for keys other than the two switches are silently dropped.
         */
        override fun putBoolean(key: String?, value: Boolean) {
            when (key) {
                "pref_autoplay" -> presenter.setAutoplay(value)
                "pref_randomize" -> presenter.setRandomized(value)
            }
        }
    }
}
