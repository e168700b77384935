/*
 * Implements the app's local data source on Android. It answers questions about the video feed,
 * the config and downloaded files, and passes most setting reads and writes to the shared
 * PreferencesManager instance. File lookups go through VideoFileStore, which gives each video or
 * thumbnail key one candidate path in the persistent files directory and one in the cache
 * directory; a file counts as present when any candidate exists. Feed and config are read from
 * preferences, and the load...IfMissing methods fill them from bundled JSON assets parsed with
 * Gson. Play count and next-ad count live in static fields, so all instances share them and they
 * are not saved across process restarts.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.StatFs;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import repository.LocalDataSource;

import net.syvonix.cleoandcuquin.R;
import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.data.local.CacheCleanupService;
import net.syvonix.loolookids.model.AdsConfigModel;
import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.DiskSpace;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoContentSource;
import net.syvonix.loolookids.model.VideosFeed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocalVideoRepository implements LocalDataSource {
	/**
	 * Shared by every instance because the field is static; it starts at 0 and only setPlayCount
	 * changes it.
	 */
	private static int playCount;
	/**
	 * Stays 1 until setNextAdCount is called.
	 */
	private static int nextAdCount = 1;
	public static final LocalVideoRepository.Companion Companion = new LocalVideoRepository.Companion(null);
	/**
	 * Used for resources, assets, file directories and starting the cleanup service.
	 */
	private final Context context;

	/**
	 * Free bytes on the volume holding the persistent video directory, computed as block size
	 * times available blocks; for example 4096-byte blocks with 250000 free give 1,024,000,000
	 * bytes. getFilesVideoDir creates the directory first, so StatFs receives a path that exists.
	 */
	private final long availableCacheBytes() {
		File videosDir = VideoFileStore.instance.getFilesVideoDir(context);
		StatFs stats = new StatFs(videosDir.getPath());
		return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
	}

	// Bytes still to download for a video; zero once it is cached.
	private final long getVideoCacheSize(Video video) {
		if (isVideoCached(video)) {
			return 0L;
		}
		// Tablets use the HD size and other devices the SD size, both read from the first content
		// source only; a missing source or a missing size counts as 0.
		boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
		VideoContentSource source = CollectionsKt.firstOrNull(video.getContent().getVideos());
		if (isTablet) {
			return source != null && source.getSizeHD() != null ? source.getSizeHD() : 0L;
		}
		return source != null && source.getSizeSD() != null ? source.getSizeSD() : 0L;
	}

	/**
	 * Sums the remaining download size of the short-form videos in the feed for the selected
	 * language; with no such feed the total is 0, and videos already cached add nothing.
	 */
	private final long totalFeedCacheSize() {
		long total = 0L;
		VideosFeed feed = getVideosFeed();

		List<Video> list;
		if (feed != null && (list = feed.getShortFormVideos()) != null) {
			Iterator<Video> iterator = list.iterator();

			while (iterator.hasNext()) {
				total += getVideoCacheSize(iterator.next());
			}
		}

		return total;
	}

	@Override
	public boolean isHideLock() {
		return PreferencesManager.factory.getInstance().isHideLock();
	}

	@Override
	public boolean isRandomize() {
		return PreferencesManager.factory.getInstance().isRandomize();
	}

	@Override
	public void setAutoplay(boolean value) {
		PreferencesManager.factory.getInstance().setAutoplay(value);
	}

	@Override
	public DiskSpace getDiskSpace() {
		// Pairs free space with the bytes still needed, so a caller can compare the two before
		// downloading.
		return new DiskSpace(availableCacheBytes(), totalFeedCacheSize());
	}

	@Override
	public int getLastVideoId() {
		return PreferencesManager.factory.getInstance().getLastVideo();
	}

	@Override
	public boolean deleteVideo(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");

		// Finds the file in either directory through getLocalVideoPath. Returns true whenever no
		// exception is thrown, including when nothing was on disk, and false after recording the
		// exception to Crashlytics.
		try {
			String videoPath = getLocalVideoPath(video);
			File file = videoPath != null ? new File(videoPath) : null;
			if (file != null && file.exists()) {
				file.delete();
			}

			return true;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void clearCache() {
		// Stores the current time as the premium-shown date, the same value getLastAdCheckTime
		// reads back.
		PreferencesManager.factory.getInstance().setPremiumShownDate((new Date()).getTime());
	}

	@Override
	public int getAdFrequency() {
		// Picks the TV or mobile frequency map from the ads config and looks up the stored country
		// code, then falls back to the default frequency, then to 1. For example, a mobile map
		// {US=3} with country US gives 3; country FR gives the default, say 5; no config at all
		// gives 1.
		ConfigModel config = getConfig();
		Map<String, Integer> frequencies = null;
		if (LooLooApplication.Companion.isTv()) {
			if (config != null) {
				AdsConfigModel adsConfigModel = config.getAdsConfig();
				if (adsConfigModel != null) {
					frequencies = adsConfigModel.getTvFrequency();
				}
			}
		} else if (config != null) {
			AdsConfigModel adsConfigModel = config.getAdsConfig();
			if (adsConfigModel != null) {
				frequencies = adsConfigModel.getMobileFrequency();
			}
		}

		if (frequencies != null) {
			Integer it = frequencies.get(PreferencesManager.factory.getInstance().getCountryCode());
			if (it != null) {
				return it;
			}
		}

		Integer defaultFrequency = null;
		if (config != null) {
			AdsConfigModel adsConfigModel = config.getAdsConfig();
			if (adsConfigModel != null) {
				defaultFrequency = adsConfigModel.getDefaultFrequency();
			}
		}

		return defaultFrequency != null ? defaultFrequency : 1;
	}

	@Override
	public boolean isVideoCached(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		List<File> files = VideoFileStore.instance.videoFiles(context, video.getVideoKey());
		// An empty candidate list leaves nothing to check. Otherwise any existing candidate
		// counts, whichever directory it is in.
		if (files instanceof Collection && files.isEmpty()) {
			return false;
		}
		Iterator<File> iterator = files.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isLock() {
		return PreferencesManager.factory.getInstance().isLock();
	}

	@Override
	public void setPlayCount(int count) {
		// Only the static field changes; the value is not persisted.
		playCount = count;
	}

	@Override
	public void setLaunchCount(int value) {
		// Only 0 and 2 have an effect: 0 resets the stored counter and 2 increments it. Any other
		// value is ignored.
		switch (value) {
			case 0:
				PreferencesManager.factory.getInstance().resetCount();
				break;
			case 2:
				PreferencesManager.factory.getInstance().incrementCount();
				break;
			default:
				break;
		}

	}

	@Override
	public void cacheThumbnail(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		String fileKey = video.getVideoKey();
		File videoFile = null;
		// Takes the first existing copy, checking the files directory before the cache directory,
		// in the order allVideoDirs gives.
		for (File candidate : VideoFileStore.instance.videoFiles(context, fileKey)) {
			if (candidate.exists()) {
				videoFile = candidate;
				break;
			}
		}

		if (videoFile != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(videoFile.getAbsolutePath());
				// The sync frame nearest to time zero.
				Bitmap bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if (bitmap != null) {
					// The thumbnail is always written to the files directory under the hash of the
					// thumbnail key, which is the first place thumbnailFiles looks.
					VideoFileStore.instance.saveBitmapAsJpeg(bitmap, VideoFileStore.instance.thumbnailFile(context, video.getThumbnailKey()));
					Log.e("LocalRepository", fileKey + " thumbnail generated");
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
			} finally {
				// Release runs on every path, so the native retriever is freed even when decoding
				// throws.
				try {
					retriever.release();
				} catch (IOException ignored) {
				}
			}
		}

	}

	@Override
	public VideosFeed loadVideosFeed(String languageCode) {
		Intrinsics.checkNotNullParameter(languageCode, "languageCode");
		BufferedReader reader = null;
		VideosFeed feed = null;

		try {
			// The asset name embeds the language code, so "en" opens base_feed_en.json; a missing
			// asset raises IOException.
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(String.format("base_feed_%s.json", languageCode))));
			// Read and parse errors are recorded and leave feed null, so callers must handle a
			// null result.
			feed = new Gson().fromJson(reader, VideosFeed.class);
		} catch (JsonSyntaxException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			// Closing in finally runs whether or not parsing succeeded; a failure while closing is
			// ignored because reading is already over.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}

		}

		return feed;
	}

	@Override
	public boolean isSubscriptionStatusActive(int status) {
		// Status 0 always counts as active, and status 2 counts only while shouldShowAds is false,
		// because && binds tighter than ||. Any other status is inactive. For example, status 2
		// with shouldShowAds true gives false.
		return status == 0 || status == 2 && !PreferencesManager.factory.getInstance().shouldShowAds();
	}

	@Override
	public String getLocalVideoPath(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		String fileKey = video.getVideoKey();
		File videoFile = null;
		for (File candidate : VideoFileStore.instance.videoFiles(context, fileKey)) {
			if (candidate.exists()) {
				videoFile = candidate;
				break;
			}
		}

		return videoFile != null ? videoFile.getAbsolutePath() : null;
	}

	// True when every cache directory is missing or holds no files.
	@Override
	public boolean hasNoDownloads() {
		// A directory whose listFiles returns null, such as one that cannot be read, is treated as
		// empty.
		for (File dir : VideoFileStore.instance.allVideoDirs(context)) {
			if (dir.exists()) {
				File[] files = dir.listFiles();
				if (files != null && files.length != 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isThumbnailCached(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		List<File> files = VideoFileStore.instance.thumbnailFiles(context, video.getThumbnailKey());
		if (files instanceof Collection && files.isEmpty()) {
			return false;
		}
		Iterator<File> iterator = files.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().exists()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void saveConfig(ConfigModel feed) {
		Intrinsics.checkNotNullParameter(feed, "feed");
		PreferencesManager.factory.getInstance().setConfig(feed);
	}

	@Override
	public String getLocalThumbnailPath(Video video) {
		Intrinsics.checkNotNullParameter(video, "video");
		File file = null;
		for (File candidate : VideoFileStore.instance.thumbnailFiles(context, video.getThumbnailKey())) {
			if (candidate.exists()) {
				file = candidate;
				break;
			}
		}

		return file != null ? "file://" + file.getAbsolutePath() : null;
	}

	@Override
	public void saveVideosFeed(VideosFeed feed) {
		Intrinsics.checkNotNullParameter(feed, "feed");
		PreferencesManager.factory.getInstance().setFeed(feed);
	}

	@Override
	public void saveLanguageCode(String languageCode) {
		PreferencesManager.factory.getInstance().setSelectedLanguage(languageCode);
	}

	@Override
	public long getLastAdCheckTime() {
		return PreferencesManager.factory.getInstance().getPremiumShownDate();
	}

	@Override
	public void setLastVideoId(int id) {
		PreferencesManager.factory.getInstance().setLastVideo(id);
	}

	@Override
	public ConfigModel getConfig() {
		return PreferencesManager.factory.getInstance().getConfig();
	}

	@Override
	public boolean isAutoplay() {
		return PreferencesManager.factory.getInstance().isAutoplay();
	}

	// Falls back to the feed bundled in the assets when none is stored for the current language.
	@Override
	public void loadBundledFeedIfMissing() {
		if (this.getVideosFeed() == null) {
			String languageCode = this.getLanguageCode();
			// A null language code is passed as an empty string because loadVideosFeed rejects
			// null. A null result leaves preferences unchanged.
			VideosFeed feed = this.loadVideosFeed(languageCode == null ? "" : languageCode);
			if (feed != null) {
				this.saveVideosFeed(feed);
			}
		}

	}

	@Override
	public VideosFeed getVideosFeed() {
		VideosFeed feed = PreferencesManager.factory.getInstance().getFeed();
		// A stored feed is returned only when its language matches the selected one, so a change
		// of language hides the old feed until a new one is saved. Intrinsics.areEqual treats two
		// nulls as equal.
		if (feed != null && Intrinsics.areEqual(feed.getLanguage(), this.getLanguageCode())) {
			return feed;
		} else {
			return null;
		}
	}

	@Override
	public boolean hasReviewDate() {
		// True once saveReviewDate has stored a timestamp.
		return PreferencesManager.factory.getInstance().getReviewDate() > 0L;
	}

	@Override
	public void startCacheCleanup() {
		// Any exception from startService is swallowed, so callers get no signal that cleanup did
		// not start.
		try {
			Intent intent = new Intent(context, CacheCleanupService.class);
			context.startService(intent);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void setAdsEnabled(boolean isEnabled) {
		// Writes the autodownload preference, which isAdsShowing reads back.
		PreferencesManager.factory.getInstance().setAutodownload(isEnabled);
	}

	@Override
	public void setRandomize(boolean isEnabled) {
		PreferencesManager.factory.getInstance().setRandomize(isEnabled);
	}

	@Override
	public void saveReviewDate() {
		PreferencesManager.factory.getInstance().setReviewDate((new Date()).getTime());
	}

	@Override
	public boolean isAdsShowing() {
		return PreferencesManager.factory.getInstance().isAutodownload();
	}

	@Override
	public void setLock(boolean value) {
		PreferencesManager.factory.getInstance().setLock(value);
	}

	@Override
	public void setAdsShown(boolean isShown) {
		// Writes the preference that isSubscriptionActive reads back.
		PreferencesManager.factory.getInstance().setAdsEnabled(isShown);
	}

	@Override
	public void pruneCache() {
		// Empties each directory before deleting it, since File.delete fails on a non-empty
		// directory. VideoFileStore's directory getters create the folders again on their next
		// call.
		for (File directory : VideoFileStore.instance.allVideoDirs(context)) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}

			directory.delete();
		}
	}

	@Override
	public boolean isSubscriptionActive() {
		return PreferencesManager.factory.getInstance().getAdsEnabled();
	}

	@Override
	public void setHideLock(boolean isEnabled) {
		PreferencesManager.factory.getInstance().setHideLock(isEnabled);
	}

	@Override
	public int getNextAdCount() {
		return nextAdCount;
	}

	@Override
	public int getFirstAdPosition() {
		return 1;
	}

	@Override
	public void loadBundledConfigIfMissing() {
		// Runs only when no config is stored. Read or parse failures are recorded and leave the
		// config absent, and a null parse result is not saved.
		if (getConfig() == null) {
			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new InputStreamReader(context.getAssets().open("base_config.json")));
				ConfigModel config = new Gson().fromJson(reader, ConfigModel.class);
				if (config != null) {
					saveConfig(config);
				}
			} catch (JsonSyntaxException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}

			}
		}

	}

	@Override
	public String getLanguageCode() {
		return PreferencesManager.factory.getInstance().getSelectedLanguage();
	}

	@Override
	public void setNextAdCount(int count) {
		nextAdCount = count;
	}

	@Override
	public boolean isSubscriptionRestored() {
		// An active subscription returns true at once. Otherwise the result is true when the TV or
		// mobile frequency map has an entry for the stored country code, the same lookup
		// getAdFrequency makes.
		if (this.isSubscriptionActive()) {
			return true;
		}

		ConfigModel config = getConfig();
		Map<String, Integer> frequencies = null;
		if (LooLooApplication.Companion.isTv()) {
			if (config != null) {
				AdsConfigModel adsConfig = config.getAdsConfig();
				if (adsConfig != null) {
					frequencies = adsConfig.getTvFrequency();
				}
			}
		} else if (config != null) {
			AdsConfigModel adsConfig = config.getAdsConfig();
			if (adsConfig != null) {
				frequencies = adsConfig.getMobileFrequency();
			}
		}

		return frequencies != null && frequencies.get(PreferencesManager.factory.getInstance().getCountryCode()) != null;
	}

	@Override
	public int getPlayCount() {
		return playCount;
	}


	/**
	 * Keeps the context for file, asset and resource access; it must not be null.
	 */
	public LocalVideoRepository(Context context) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		this.context = context;
	}

	/**
	 * Holder for the static Companion field with no members of its own; the public constructor
	 * takes only a marker and delegates to the private one.
	 */
	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker constructorMarker) {
			this();
		}
	}
}
