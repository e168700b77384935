package language;

/**
 * The language screen as its presenter holds it; the screen reacts to LanguageViewModel, so no
 * calls are made through it.
 */
public interface LanguageView {
}
