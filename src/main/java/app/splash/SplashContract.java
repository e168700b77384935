/*
 * Actions that SplashPresenter offers the splash screen, from initialization to purchase handling.
 */
package app.splash;

public interface SplashContract {
    void startSplashTimer();

    void queryPurchases();
    void onLanguageResult(boolean selected);
    void restorePurchases();

    void startInitialization();
}
