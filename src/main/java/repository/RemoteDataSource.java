package repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.syvonix.loolookids.model.ConfigModel;
import net.syvonix.loolookids.model.LanguageModel;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideosFeed;

public interface RemoteDataSource {
    /**
     * Fetches the remote config.
     * Returns null when none could be obtained.
     */
    @Nullable
    ConfigModel fetchConfig();

    /**
     * Fetches the remote VideosFeed for the given language.
     * Returns null when none could be obtained.
     */
    @Nullable
    VideosFeed fetchVideosFeed(@NonNull LanguageModel language);

    /**
     * The token is never null from VideoRepositoryImpl. It is "" when the selected language has no
     * CDN token.
     */
    void cacheVideoFile(Video video, String token);

    /**
     * Starts downloading the feed's videos for offline play (on Wi-Fi only).
     */
    void fetchVideos();

    void stopFetchingVideos();
}
