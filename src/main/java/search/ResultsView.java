/*
 * Display side of the search screen: shows the filtered videos and plays ads.
 */
package search;

import java.util.List;

import net.syvonix.loolookids.model.Video;

public interface ResultsView {

    void drawResults(List<Video> filteredVideos);

    void playAds();
}
