package app.splash;

/**
 * Splash screen operations; SplashPresenter is the implementation.
 */
public interface SplashContract {
    void startSplashTimer();

    void queryPurchases();
    void onPurchaseResult(boolean success);
    void restorePurchases();

    void startInitialization();
}
