package search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import navigation.EventTracker;

import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

import repository.VideoRepository;

import y9.k_2;

public final class SearchPresenter implements Presenter {
    private final EventTracker navigator;
    private Integer pendingVideoId;
    private final VideoRepository repository;
    private final ResultsView view;
    private final List<Video> videos;

    public SearchPresenter(ResultsView resultsView, VideoRepository videoRepository, EventTracker eventTracker) {
        k_2.f(resultsView, "view");
        k_2.f(videoRepository, "repository");
        k_2.f(eventTracker, "navigator");
        this.view = resultsView;
        this.repository = videoRepository;
        this.navigator = eventTracker;
        Object shortFormVideos = null;
        VideosFeed videosFeed = videoRepository.getVideosFeed();
        if (videosFeed != null) {
            shortFormVideos = videosFeed.getShortFormVideos();
        }
        // A missing feed and a missing short-form list both fall back to n9.h_2.e().
        shortFormVideos = shortFormVideos == null ? n9.h_2.e() : shortFormVideos;
        this.videos = (List<Video>) shortFormVideos;
    }

    @Override // search.Presenter
    public void onNextPressed() {
        // -1 is passed when no video has been held back for ads.
        this.navigator.setPlaylist(this.videos, pendingVideoId != null ? pendingVideoId.intValue() : -1);
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public void onSearchTextChanged(String textToSearch) {
        k_2.f(textToSearch, "textToSearch");
        // Empty text shows the whole list, passed along with a TitleComparator, and skips
        // filtering.
        if (textToSearch.length() == 0) {
            this.view.drawResults(n9.h_2.u(this.videos, new TitleComparator<Object>()));
            return;
        }

        ResultsView view = this.view;
        List videos = this.videos;
        // Query and titles go through the same normalizing and lower-casing, so "Café" matches
        // "cafe".
        String lowerCase = normalizeText(textToSearch).toLowerCase();
        k_2.e(lowerCase, "this as java.lang.String).toLowerCase()");
        Iterable<Video> iterable = (Iterable) videos;
        ArrayList arrayList = new ArrayList();
        for (Video video : iterable) {
            String title = normalizeText(video.getTitle()).toLowerCase();
            k_2.e(title, "this as java.lang.String).toLowerCase()");
            if (ea.f_2.p(title, lowerCase, false, 2, null)) {
                arrayList.add(video);
            }
        }
        view.drawResults(arrayList);
    }

    @Override // search.Presenter
    public void onVideoClicked(Video video) {
        k_2.f(video, "video");
        // With a subscription the position lock is skipped; only the ad count matters.
        if (this.repository.isSubscriptionActive()) {
            if (this.repository.getSessionCount() >= this.repository.getCachedCount()) {
                // The id is kept so playback can resume in onPlayAfterAds once the ads finish.
                this.pendingVideoId = Integer.valueOf(video.getId());
                this.view.playAds();
                return;
            }
        } else if (!this.repository.hasAccess() && this.videos.indexOf(video) >= 3) {
            this.navigator.navigateToSubscribe();
            return;
        }
        this.navigator.setPlaylist(this.videos, video.getId());
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public void onPlayAfterAds() {
        VideoRepository videoRepository = this.repository;
        // For example, 4 sessions and 2 launches store progress 6; pendingVideoId stays set
        // afterwards.
        videoRepository.setProgress(videoRepository.getSessionCount() + videoRepository.getLaunchCount());
        this.navigator.setPlaylist(this.videos, this.pendingVideoId != null ? this.pendingVideoId.intValue() : -1);
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public boolean isLocked(Video video) {
        k_2.f(video, "video");
        // Same position rule as onVideoClicked, but subscription status is not checked here.
        return !this.repository.hasAccess() && this.videos.indexOf(video) >= 3;
    }

    // Strips diacritics so that matching ignores accents.
    public final String normalizeText(String str) {
        k_2.f(str, "input");
        // NFD splits "é" into "e" plus a combining accent, which the mark pattern on the next line
        // then drops.
        String normalize = Normalizer.normalize(str, Normalizer.Form.NFD);
        k_2.e(normalize, "normalize(input, Normalizer.Form.NFD)");
        return new ea.e_2("\\p{InCombiningDiacriticalMarks}+").a(normalize, "");
    }
}
