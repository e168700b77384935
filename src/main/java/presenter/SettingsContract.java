/*
 * The view draws, logs and shows dialogs, and it drives the presenter through start, onResume and
 * the two setters.
 */
package presenter;

/**
 * Settings screen: the view draws and logs each setting, the presenter reads and stores them.
 */
public interface SettingsContract {

    /**
     * SettingsPresenter calls only drawAutoplay, drawRandomize, drawSelectedLanguage,
     * showAdsSetting, logAutoplay and logRandomized from this view.
     */
    interface View {
        void drawLock(boolean enabled);

        void drawAutoplay(boolean enabled);

        void drawHideLock(boolean enabled);

        void drawAutoDownload(boolean enabled);

        void drawRandomize(boolean enabled);

        void drawSelectedLanguage(String language);

        /**
         * SettingsPresenter passes true when the repository reports no subscription.
         */
        void showAdsSetting(boolean visibility);

        void logLock(boolean enabled);

        void logAutoplay(boolean enabled);

        void logHideLock(boolean enabled);

        void logAutoDownload(boolean enabled);

        void logRandomized(boolean enabled);

        void showNotEnoughSpaceDialog(long necessarySize);
    }

    interface Presenter {
        void start();

        void onResume();

        boolean isAutoplay();

        boolean isRandomized();

        void setAutoplay(boolean enabled);

        void setRandomized(boolean enabled);
    }
}
