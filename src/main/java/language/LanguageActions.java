/*
 * Defines the calls a language screen makes into its presenter to load, pick, save and confirm a
 * language.
 */
package language;

import net.syvonix.loolookids.model.LanguageModel;

public interface LanguageActions {
    void onLanguageConfirmed();

    void onSaveClicked();

    void selectLanguage(LanguageModel language);

    void start();
}
