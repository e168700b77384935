package presenter;

import net.syvonix.loolookids.model.LanguageModel;

import repository.VideoRepository;
import tracking.EventTracker;

/**
 * Reads and stores the autoplay and randomize settings through the repository, and draws the
 * language and the remove-ads entry.
 */
public final class SettingsPresenter implements SettingsContract.Presenter {
    private final VideoRepository repository;
    private final SettingsContract.View view;
    private final EventTracker navigator;

    public SettingsPresenter(VideoRepository repository, SettingsContract.View view, EventTracker navigator) {
        this.repository = repository;
        this.view = view;
        this.navigator = navigator;
    }

    @Override
    public void start() {
        view.drawAutoplay(isAutoplay());
        view.drawRandomize(isRandomized());
    }

    @Override
    public void onResume() {
        // Redrawn on every resume: the language screen or a purchase may have changed them.
        LanguageModel language = repository.getSelectedLanguage();
        view.drawSelectedLanguage(language != null ? language.getName() : null);
        view.showAdsSetting(!repository.isSubscribed());
    }

    @Override
    public boolean isAutoplay() {
        return repository.isAutoplay();
    }

    @Override
    public boolean isRandomized() {
        return repository.isRandomize();
    }

    @Override
    public void setAutoplay(boolean enabled) {
        repository.setAutoplay(enabled);
        view.logAutoplay(enabled);
    }

    @Override
    public void setRandomized(boolean enabled) {
        repository.setRandomize(enabled);
        view.logRandomized(enabled);
    }
}
