/*
 * Mirrors a set of R.id values as static int fields, each named like its id and listed
 * alphabetically, so findViewById with either gives the same view. The private constructor leaves
 * the class as a holder of constants only.
 */
package net.syvonix.loolookids;

import net.syvonix.cleoandcuquin.R;

/**
 * View ids the screens look up, the same values as R.id.
 */
public final class ViewIds {
    public static final int adBanner = R.id.adBanner;
    public static final int adOverlay = R.id.adOverlay;
    public static final int adsContainer = R.id.adsContainer;
    public static final int aspectRatioLayout = R.id.aspectRatioLayout;
    /**
     * backButton and btnBack are separate ids; each screen must use the one its layout declares.
     */
    public static final int backButton = R.id.backButton;
    public static final int btnBack = R.id.btnBack;
    public static final int castButton = R.id.castButton;
    public static final int closeButton = R.id.closeButton;
    public static final int confirmButton = R.id.confirmButton;
    public static final int controlsLayout = R.id.controlsLayout;
    public static final int etSearch = R.id.etSearch;
    public static final int homeBackground = R.id.homeBackground;
    public static final int ivClear = R.id.ivClear;
    public static final int ivPlayerThumbnail = R.id.ivPlayerThumbnail;
    /**
     * languageContainer and languagesContainer differ by one letter and name two different ids.
     */
    public static final int languageContainer = R.id.languageContainer;
    public static final int languagesContainer = R.id.languagesContainer;
    public static final int llSearchBar = R.id.llSearchBar;
    /**
     * loadingIndicator, loadingLayout and loadingView are three distinct ids. A lookup with the
     * wrong one returns null rather than another loading view.
     */
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loadingView = R.id.loadingView;
    public static final int lockButton = R.id.lockButton;
    public static final int lockIcon = R.id.lockIcon;
    public static final int lockOverlay = R.id.lockOverlay;
    public static final int pbPlayerLoading = R.id.pbPlayerLoading;
    public static final int pbPlayerPause = R.id.pbPlayerPause;
    public static final int placeholder = R.id.placeholder;
    public static final int playPauseButton = R.id.playPauseButton;
    public static final int playerContainer = R.id.playerContainer;
    /**
     * playerSurface and svPlayerSurface are separate ids, as are playPauseButton and
     * pbPlayerPause, and repeatButton and rPlayerRepeat.
     */
    public static final int playerSurface = R.id.playerSurface;
    public static final int rPlayerRepeat = R.id.rPlayerRepeat;
    public static final int repeatButton = R.id.repeatButton;
    public static final int rvResults = R.id.rvResults;
    public static final int rvVideosAdapter = R.id.rvVideosAdapter;
    public static final int searchButton = R.id.searchButton;
    public static final int settingsButton = R.id.settingsButton;
    public static final int shadowView = R.id.shadowView;
    public static final int shuffleButton = R.id.shuffleButton;
    public static final int splashImage = R.id.splashImage;
    public static final int subscriptionTitle = R.id.subscriptionTitle;
    public static final int svPlayerSurface = R.id.svPlayerSurface;
    /**
     * thumbnail, thumbnailView, videoThumbnail and ivPlayerThumbnail are four different ids. The
     * home grid reads the height of the view with id thumbnail to size a clicked card's thumbnail
     * bounds.
     */
    public static final int thumbnail = R.id.thumbnail;
    public static final int thumbnailRecycler = R.id.thumbnailRecycler;
    public static final int thumbnailView = R.id.thumbnailView;
    public static final int title = R.id.title;
    public static final int titleView = R.id.titleView;
    public static final int toolbar = R.id.toolbar;
    public static final int tvPlayerFrameLayout = R.id.tvPlayerFrameLayout;
    public static final int tvPlayerViewTitle = R.id.tvPlayerViewTitle;
    public static final int unlockButton = R.id.unlockButton;
    public static final int vPlayerOverlay = R.id.vPlayerOverlay;
    public static final int vPlayerThumbnailContainer = R.id.vPlayerThumbnailContainer;
    public static final int videoList = R.id.videoList;
    public static final int videoThumbnail = R.id.videoThumbnail;

    private ViewIds() {
    }
}
