/*
 * Actions the home screen forwards to its presenter. HomePresenter implements every one of them.
 */
package app.home;

import net.syvonix.loolookids.model.RelatedApp;
import net.syvonix.loolookids.model.Video;

public interface HomeActions {
	void dismissReviewPrompt();

	/**
	 * In HomePresenter, a locked item sends the user to the subscribe screen instead of starting
	 * playback.
	 */
	void onItemSelected(int videoId, boolean locked);

	void onRelatedAppSelected(RelatedApp relatedApp);

	void openCategories();

	void openSettings();

	void playCurrent();

	void playNext();

	void downloadVideo(Video video);

	void refreshThumbnail(Video video);

	void shuffleAndPlay();

	void onResume();
}
