/*
 * Actions a search screen forwards to its presenter: typing, tapping a video, pressing next and
 * resuming after ads.
 */
package search;

import net.syvonix.loolookids.model.Video;

public interface Presenter {

    void onNextPressed();

    void onPlayAfterAds();

    void onSearchTextChanged(String filter);

    void onVideoClicked(Video item);

    boolean isLocked(Video item);
}
