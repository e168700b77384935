/*
 * Maps string keys to file locations for cached videos and thumbnails, and writes bitmaps and
 * downloaded bodies to disk. Files live in a "videoscache" folder under both the app's persistent
 * files directory and its cache directory. Each key is named by its SHA-256 hex hash, and
 * thumbnails add ".jpg". The lookup helpers return one candidate per directory, files directory
 * first, while videoFile and thumbnailFile always point into the files directory and tempVideoFile
 * into the cache directory. The directory getters create their folder when it is absent.
 */
package app.settings;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.hash.Hashing;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class VideoFileStore {
	/**
	 * The single shared instance, built in the static initializer; the constructor is private.
	 */
	public static final VideoFileStore instance;


	private VideoFileStore() {
	}


	private final File cacheVideoDir(Context context) {
		// mkdir creates only this last level; the cache directory above it comes from Context.
		final File videosDir = new File(context.getCacheDir(), "videoscache/");
		if (!videosDir.exists()) {
			videosDir.mkdir();
		}
		return videosDir;
	}


	public final File getFilesVideoDir(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		final File videosDir = new File(context.getFilesDir(), "videoscache/");
		if (!videosDir.exists()) {
			videosDir.mkdir();
		}
		return videosDir;
	}

	public final File thumbnailFile(Context context, String fileKey) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fileKey, "fileKey");
		return new File(getFilesVideoDir(context), hashFileKey(fileKey) + ".jpg");
	}


	public final File tempVideoFile(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// Named with the current time in milliseconds. The "videotemp_" prefix cannot clash with
		// the 64-character hex names of cached files.
		return new File(cacheVideoDir(context), "videotemp_" + new Date().getTime());
	}

	public final File videoFile(Context context, String fileKey) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fileKey, "fileKey");
		return new File(getFilesVideoDir(context), hashFileKey(fileKey));
	}


	public final List<File> allVideoDirs(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// Order matters: every lookup in both classes checks the files directory before the cache
		// directory.
		return CollectionsKt.listOf(new File[]{getFilesVideoDir(context), cacheVideoDir(context)});
	}

	public final List<File> thumbnailFiles(Context context, String fileKey) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fileKey, "fileKey");
		Iterable<File> dirs = allVideoDirs(context);
		// The list is sized from the two directories, and each directory gets one candidate with
		// the same hashed name.
		List<File> files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dirs, 10));
		for (File dir : dirs) {
			files.add(new File(dir, hashFileKey(fileKey) + ".jpg"));
		}
		return files;
	}

	public final List<File> videoFiles(Context context, String fileKey) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fileKey, "fileKey");
		Iterable<File> dirs = allVideoDirs(context);
		List<File> files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dirs, 10));
		for (File dir : dirs) {
			files.add(new File(dir, hashFileKey(fileKey)));
		}
		return files;
	}

	// Cache file names are a hash of the key rather than the key itself.
	public final String hashFileKey(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		// Hashes the UTF-8 bytes with Guava's SHA-256, and toString yields 64 lowercase hex
		// characters. Any key, even one containing slashes, therefore becomes a flat file name.
		return Hashing.sha256().newHasher().putString(name, StandardCharsets.UTF_8).hash().toString();
	}

	public final boolean saveBitmapAsJpeg(Bitmap bitmap, File destinationFile) {
		Intrinsics.checkNotNullParameter(bitmap, "bitmap");
		Intrinsics.checkNotNullParameter(destinationFile, "destinationFile");
		try (FileOutputStream stream = new FileOutputStream(destinationFile)) {
			// Saves as JPEG at quality 90 and returns what compress reports; try-with-resources
			// closes the stream on every path.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			return false;
		}
	}

	public final boolean writeResponseBody(ResponseBody body, File destinationFile) {
		Intrinsics.checkNotNullParameter(body, "body");
		Intrinsics.checkNotNullParameter(destinationFile, "destinationFile");
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// Copies in 4096-byte chunks until read returns -1, writing only the bytes each read
			// actually delivered.
			byte[] fileReader = new byte[4096];
			inputStream = body.byteStream();
			outputStream = new FileOutputStream(destinationFile);

			int read;
			while ((read = inputStream.read(fileReader)) != -1) {
				outputStream.write(fileReader, 0, read);
			}

			outputStream.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		} finally {
			// A failure while closing turns the result into false.
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return false;
			}
		}
	}

	static {
		instance = new VideoFileStore();
	}
}
