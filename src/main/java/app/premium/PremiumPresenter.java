/*
 * Implements PremiumActions for the premium dialog. It holds a video repository and an event
 * tracker, both rejected if null, and on refresh it only clears the repository cache.
 */
package app.premium;

import kotlin.jvm.internal.Intrinsics;
import tracking.EventTracker;
import repository.VideoRepository;

/**
 * Handlers of the events triggered by the user interface.
 */
public final class PremiumPresenter implements PremiumActions {
    private final EventTracker navigator;
    private final VideoRepository repository;

    public PremiumPresenter(VideoRepository videoRepository, EventTracker eventTracker) {
        Intrinsics.checkNotNullParameter(videoRepository, "repository");
        Intrinsics.checkNotNullParameter(eventTracker, "navigator");
        this.repository=videoRepository;
        this.navigator=eventTracker;
    }

    @Override
    public void refresh() {
        repository.clearCache();
    }
}
