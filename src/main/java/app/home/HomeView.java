/*
 * Calls the presenter makes back into the screen: start the ads, and show a thumbnail path.
 */
package app.home;

public interface HomeView {
	void playAds();

	void updateThumbnail(String url);
}
