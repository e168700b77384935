package language;

import net.syvonix.loolookids.model.LanguageModel;

/**
 * Actions the language screen forwards to its presenter.
 */
public interface LanguageSelectionView {
    void onLanguageConfirmed();

    void onSaveClicked();

    void selectLanguage(LanguageModel languageModel);

    void start();
}
