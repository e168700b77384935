/*
 * Drives a language-selection screen: it loads the available languages and the saved one, tracks
 * the user's pick, and switches the language through the repository. No method returns a result;
 * each outcome is posted to the LanguageViewModel's LiveData, which lets loading and switching run
 * on BackgroundExecutor threads. start should run first so that currentLanguage is known.
 * selectLanguage then records the pick, and onSaveClicked either switches at once or posts
 * ConfirmationRequired. onLanguageConfirmed performs the switch after the user agrees.
 */
package language;

import java.util.List;

import kotlin.collections.CollectionsKt;

import tracking.EventTracker;

import repository.BackgroundExecutor;
import repository.VideoRepository;

import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.LanguageModel;

import kotlin.jvm.internal.Intrinsics;

public final class LanguagePresenter implements LanguageActions {
    /**
     * The language saved in the repository, filled by start; onSaveClicked compares the pick with
     * it.
     */
    private LanguageModel currentLanguage;
    /**
     * The user's pick from selectLanguage; null until one is chosen, in which case save and
     * confirm do not switch.
     */
    private LanguageModel selectedLanguage;
    private final VideoRepository repository;
    private final LanguageView view;
    private final EventTracker navigator;
    private final LanguageViewModel viewModel;

    public LanguagePresenter(VideoRepository repository, LanguageView view, EventTracker navigator, LanguageViewModel viewModel) {
        Intrinsics.checkNotNullParameter(repository, "repository");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(navigator, "navigator");
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        this.repository = repository;
        this.view = view;
        this.navigator = navigator;
        this.viewModel = viewModel;
    }

    private final void switchLanguage(LanguageModel language) {
        // Loading is raised on the caller's thread and lowered by performSwitch when the
        // background work ends.
        this.viewModel.getLoading().postValue(Boolean.TRUE);
        BackgroundExecutor.getExecutor().submit(() -> {
            performSwitch(this, language);
        });
    }

    private static final void performSwitch(LanguagePresenter presenter, LanguageModel language) {
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        Intrinsics.checkNotNullParameter(language, "$language");
        // Only an accepted language is saved; the repository calls that follow run in this order
        // on the background thread, and Switched is posted only after all of them return.
        if (presenter.repository.selectLanguage(language)) {
            presenter.repository.saveLanguage(language);
            presenter.repository.pruneCache();
            presenter.repository.setAdsEnabled(false);
            presenter.repository.stopFetchingVideos();
            presenter.repository.refreshAdsConfig();
            presenter.repository.refreshAds();
            presenter.repository.startCacheCleanup();
            presenter.viewModel.getEvents().postValue(new LanguageState.Switched(language.getCode()));
        } else {
            // On rejection nothing is saved, but ads are still refreshed and the cache cleanup is
            // still started.
            presenter.viewModel.getEvents().postValue(LanguageState.Rejected.instance);
            presenter.repository.refreshAds();
            presenter.repository.startCacheCleanup();
        }
        // Reached after either branch, so loading is cleared whether the language was accepted or
        // rejected, unless a repository call throws.
        presenter.viewModel.getLoading().postValue(Boolean.FALSE);
    }

    private static final void loadLanguages(LanguagePresenter presenter) {
        Intrinsics.checkNotNullParameter(presenter, "this$0");
        List languages;
        ConfigModel config = presenter.repository.getConfig();
        // A missing config or language list posts an empty list instead of null.
        if (config == null || (languages = config.getLanguages()) == null) {
            languages = CollectionsKt.emptyList();
        }
        presenter.viewModel.getLanguages().postValue(languages);
        // Written on the background thread and later read by onSaveClicked; the view's current
        // language is reset to the saved one.
        presenter.currentLanguage = presenter.repository.getSelectedLanguage();
        presenter.viewModel.getCurrentLanguage().postValue(presenter.currentLanguage);
        presenter.viewModel.getLoading().postValue(Boolean.FALSE);
    }

    @Override
    public void onSaveClicked() {
        LanguageModel language = this.selectedLanguage;
        if (language != null) {
            LanguageModel current = this.currentLanguage;
            if (!Intrinsics.areEqual(current, language)) {
                // Confirmation is needed only on phones, when a current language is known and
                // hasNoDownloads is false. Tablets, a first choice and no downloads switch at
                // once. Example: on a phone with current en, pick de and downloads present,
                // ConfirmationRequired(en, de) is posted and nothing changes until
                // onLanguageConfirmed.
                if (!LooLooApplication.Companion.isTablet() && current != null && !this.repository.hasNoDownloads()) {
                    this.viewModel.getEvents().postValue(new LanguageState.ConfirmationRequired(current, language));
                } else {
                    switchLanguage(language);
                }
            } else {
                // Picking the language already in use posts Idle instead of switching.
                this.viewModel.getEvents().postValue(LanguageState.Idle.instance);
            }
        } else {
            this.viewModel.getEvents().postValue(LanguageState.Idle.instance);
        }
    }

    @Override
    public void selectLanguage(LanguageModel language) {
        Intrinsics.checkNotNullParameter(language, "language");
        this.selectedLanguage = language;
        // Observers of currentLanguage see the pick at once, while the presenter's own
        // currentLanguage field keeps the saved language for comparison.
        this.viewModel.getCurrentLanguage().postValue(language);
    }

    @Override
    public void onLanguageConfirmed() {
        // Switches to the latest pick; with no pick, confirming does nothing.
        LanguageModel language = this.selectedLanguage;
        if (language != null) {
            switchLanguage(language);
        }
    }

    @Override
    public void start() {
        // Loading runs off the calling thread, and its results arrive only through the view model.
        BackgroundExecutor.getExecutor().submit(() -> {
            loadLanguages(this);
        });
    }
}
