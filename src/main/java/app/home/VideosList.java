/*
 * Holds the mixed list of videos and related apps that the home screen shows, together with the
 * feed language. Equality and hashing use both fields, so two instances with equal items and the
 * same language compare equal.
 */
package app.home;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class VideosList {
	private final String language;
	private final List<Object> videos;

	public VideosList(List<? extends Object> videos, String language) {
		Intrinsics.checkNotNullParameter(videos, "videos");
		// Keeps the given list itself, cast to List<Object>, without copying it.
		this.videos = (List<Object>) videos;
		this.language = language;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof VideosList)) {
			return false;
		}
		VideosList other = (VideosList) obj;
		if (!Intrinsics.areEqual(this.videos, other.videos)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.language, other.language)) {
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
		// The videos hash times 31, plus the language hash. A null language adds 0.
		int hashCode = this.videos.hashCode() * 31;
		String language = this.language;
		return hashCode + (language == null ? 0 : language.hashCode());
	}

	@Override
	public String toString() {
		return "VideosList(videos=" + this.videos + ", language=" + this.language + ')';
	}
}
