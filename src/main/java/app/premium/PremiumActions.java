package app.premium;

/**
 * What the premium dialog asks of its presenter.
 */
public interface PremiumActions {
    void refresh();
}
