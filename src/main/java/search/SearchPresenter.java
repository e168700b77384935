/*
 * Drives the search screen. It filters the repository's short-form videos by title. When a video
 * is tapped, it either plays the video, shows ads first or sends the user to subscribe, and it
 * hands the playlist to the tracker for navigation. The video list is read once in the
 * constructor, so later feed changes are not seen. pendingVideoId is set only when an ad is
 * triggered, and onPlayAfterAds and onNextPressed read it, passing -1 while it is still null.
 */
package search;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import tracking.EventTracker;

import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

import repository.VideoRepository;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SearchPresenter implements Presenter {
    private final EventTracker navigator;
    /**
     * Id of the video tapped when an ad was triggered; null until the first ad.
     */
    private Integer pendingVideoId;
    private final VideoRepository repository;
    private final ResultsView view;
    private final List<Video> videos;

    public SearchPresenter(ResultsView resultsView, VideoRepository videoRepository, EventTracker eventTracker) {
        Intrinsics.checkNotNullParameter(resultsView, "view");
        Intrinsics.checkNotNullParameter(videoRepository, "repository");
        Intrinsics.checkNotNullParameter(eventTracker, "navigator");
        this.view = resultsView;
        this.repository = videoRepository;
        this.navigator = eventTracker;
        Object shortFormVideos = null;
        VideosFeed videosFeed = videoRepository.getVideosFeed();
        if (videosFeed != null) {
            shortFormVideos = videosFeed.getShortFormVideos();
        }
        // A missing feed and a missing short-form list both fall back to an empty list.
        shortFormVideos = shortFormVideos == null ? CollectionsKt.emptyList() : shortFormVideos;
        this.videos = (List<Video>) shortFormVideos;
    }

    @Override // search.Presenter
    public void onNextPressed() {
        this.navigator.setPlaylist(this.videos, pendingVideoId != null ? pendingVideoId.intValue() : -1);
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public void onSearchTextChanged(String textToSearch) {
        Intrinsics.checkNotNullParameter(textToSearch, "textToSearch");
        // An empty query shows every video sorted by title instead of filtering.
        if (textToSearch.length() == 0) {
            this.view.drawResults(CollectionsKt.sortedWith(this.videos, new TitleComparator<Object>()));
            return;
        }

        // The query and each title get the same accent stripping and lower-casing. For example,
        // "Été au parc" becomes "ete au parc", which contains the query "Ete" once it becomes
        // "ete".
        String query = normalizeText(textToSearch).toLowerCase();
        Intrinsics.checkNotNullExpressionValue(query, "this as java.lang.String).toLowerCase()");
        ArrayList matches = new ArrayList();
        for (Video video : this.videos) {
            String title = normalizeText(video.getTitle()).toLowerCase();
            Intrinsics.checkNotNullExpressionValue(title, "this as java.lang.String).toLowerCase()");
            // Substring match anywhere in the title. Matches keep feed order, unlike the sorted
            // empty-query case.
            if (StringsKt.contains(title, query, false)) {
                matches.add(video);
            }
        }
        this.view.drawResults(matches);
    }

    @Override // search.Presenter
    public void onVideoClicked(Video video) {
        Intrinsics.checkNotNullParameter(video, "video");
        if (this.repository.isSubscriptionActive()) {
            // With an active subscription, an ad plays once the play count reaches the stored
            // threshold. The video is remembered so playback can start after the ad.
            if (this.repository.getPlayCount() >= this.repository.getNextAdCount()) {
                this.pendingVideoId = Integer.valueOf(video.getId());
                this.view.playAds();
                return;
            }
        } else if (!this.repository.hasAccess() && this.videos.indexOf(video) >= 3) {
            this.navigator.navigateToSubscribe();
            return;
        }
        // Reached when no ad is due or the video is not locked.
        this.navigator.setPlaylist(this.videos, video.getId());
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public void onPlayAfterAds() {
        VideoRepository videoRepository = this.repository;
        // For example, 4 plays and an ad frequency of 2 store a next ad count of 6; pendingVideoId
        // stays set afterwards.
        videoRepository.setNextAdCount(videoRepository.getPlayCount() + videoRepository.getAdFrequency());
        this.navigator.setPlaylist(this.videos, this.pendingVideoId != null ? this.pendingVideoId.intValue() : -1);
        this.navigator.navigateToPlayer();
    }

    @Override // search.Presenter
    public boolean isLocked(Video video) {
        Intrinsics.checkNotNullParameter(video, "video");
        // Uses the same index cutoff as onVideoClicked but ignores subscription state. For
        // example, without access the fourth video (index 3) shows as locked.
        return !this.repository.hasAccess() && this.videos.indexOf(video) >= 3;
    }

    // Strips diacritics so that matching ignores accents.
    public final String normalizeText(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        String decomposed = Normalizer.normalize(input, Normalizer.Form.NFD);
        Intrinsics.checkNotNullExpressionValue(decomposed, "normalize(input, Normalizer.Form.NFD)");
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // deletes the runs of marks, so é becomes e.
        return new Regex("\\p{InCombiningDiacriticalMarks}+").replace(decomposed, "");
    }
}
