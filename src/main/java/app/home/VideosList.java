package app.home;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Home list of videos and related apps together with the feed language. Equality compares both,
 * with the list compared element by element.
 */
public final class VideosList {
	private final String language;
	private final List<Object> videos;

	public VideosList(List<? extends Object> list, String str) {
		Intrinsics.checkNotNullParameter(list, "videos");
		this.videos = (List<Object>) list;
		this.language = str;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof VideosList)) {
			return false;
		}
		VideosList videosList = (VideosList) obj;
		if (!Intrinsics.areEqual(this.videos, videosList.videos)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.language, videosList.language)) {
			return false;
		}
		return true;
	}

	public final String getLanguage() {
		return this.language;
	}

	public final List<Object> getVideos() {
		return this.videos;
	}

	@Override
	public int hashCode() {
		int hashCode = this.videos.hashCode() * 31;
		String str = this.language;
		// A null language hashes as 0.
		return hashCode + (str == null ? 0 : str.hashCode());
	}

	@Override
	public String toString() {
		return "VideosList(videos=" + this.videos + ", language=" + this.language + ')';
	}
}
