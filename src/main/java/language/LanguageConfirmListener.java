/*
 * Receives the callback fired when the user accepts the language switch dialog.
 */
package language;

public interface LanguageConfirmListener {
    void onLanguageConfirmed();
}
