/*
 * Drives the player screen: it owns the playlist and current index, moves through it, decides when
 * an ad plays first, and tells the PlayerView what to show. The constructor pushes the list to the
 * view, picks the start index from the saved last video id or the given id, and locks the screen
 * if the repository asks; start() then plays that video. Moving to index 3 or beyond needs
 * repository.hasAccess(), else playback pauses and the view goes to subscribing. Ads are due when
 * the repository's play count reaches its next ad count.
 */
package app.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;

import cast.CastPlaylist;

import com.google.android.gms.cast.AdBreakClipInfo;
import com.google.android.gms.cast.AdBreakInfo;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.VastAdsRequest;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import kotlin.collections.CollectionsKt;

import repository.BackgroundExecutor;
import repository.VideoRepository;

import net.syvonix.loolookids.LooLooApplication;
import net.syvonix.loolookids.model.Video;
import net.syvonix.loolookids.model.VideoItem;

import kotlin.random.Random;

public final class VideoPlayerPresenter implements PlayerController {
    private final List<Video> videos;
    /**
     * May be -1 when the saved or given id is not in the list; currentItem then yields null.
     * Moving from -1 with 5 videos gives 0 forward and (-1 + 4) % 5 = 3 backward.
     */
    private int index;
    private final VideoRepository repository;
    private final PlayerView view;
    /**
     * Set by the first setLocked(true) while the screen is locked and consumed by a later
     * setLocked(false), which unlocks. lock and unlock both clear it.
     */
    private boolean pendingUnlock;
    private boolean locked;
    /**
     * Taken from repository.isHideLock(). When true, the presenter never locks and the view's lock
     * button is removed.
     */
    private boolean rateDialogShown;
    /**
     * While true, nextIndex returns the current index, so next, previous and after-ad moves replay
     * the same video. It is also handed to the cast playlist.
     */
    private boolean repeat;
    private Spanned effects;
    private EmojiSpan[] emojiSpans = new EmojiSpan[0];
    /**
     * Bound to the main looper so tasks run on BackgroundExecutor can post view calls back to the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VideoPlayerPresenter(List<Video> videos, int videoId, VideoRepository repository, PlayerView view) {
        this.videos = videos;
        this.repository = repository;
        this.view = view;
        this.rateDialogShown = repository.isHideLock();
        this.locked = !this.rateDialogShown && repository.isLock();

        view.updateVideosList(videos);

        // A saved id takes priority over videoId; with neither, playback starts at index 0.
        Integer targetId = repository.getLastVideoId();
        int startIndex = 0;
        if (targetId != null) {
            startIndex = -1;
            int position = 0;
            for (Video video : videos) {
                if (video.getId() == targetId.intValue()) {
                    startIndex = position;
                    break;
                }
                position++;
            }
        } else if (videoId != -1) {
            startIndex = -1;
            int position = 0;
            for (Video video : videos) {
                if (video.getId() == videoId) {
                    startIndex = position;
                    break;
                }
                position++;
            }
        }
        this.index = startIndex;

        if (this.locked) {
            lock();
        }

        if (this.rateDialogShown) {
            this.view.removeLockButton();
        }

    }

    @Override
    public void start() {
        // The saved id is read before it is cleared. A non-null value marks this start as a
        // resume, which startPlayback never precedes with an ad.
        Integer targetId = this.repository.getLastVideoId();
        this.repository.setLastVideoId(null);
        this.startPlayback(this.currentItem(), false, false, targetId != null);
    }

    @Override
    public void playNext(boolean refresh) {
        this.advance(true, refresh);
    }

    @Override
    public void playPrevious(boolean refresh) {
        this.advance(false, refresh);
    }

    @Override
    public void playCurrent() {
        // hasMenu is true here, so a due ad plays through playVideo with a VAST tag rather than
        // pausing for playAds.
        this.startPlayback(this.currentItem(), false, true, false);
    }

    @Override
    public void download(Video item) {
        BackgroundExecutor.getExecutor().submit(() -> {
            // Runs on the background thread. Only the non-subscribed branch touches the view, and
            // it does so through the main-thread handler.
            boolean subscribed = this.repository.isSubscribed();
            if (subscribed) {
                this.repository.cacheVideo(item);
            } else {
                this.handler.post(() -> {
                    this.view.pauseVideo(true);
                    this.view.navigateToPremiumDialog();
                });
            }
        });
    }

    @Override
    public void setWatched(boolean watched) {
        if (0 <= this.index && this.index < this.videos.size()) {
            // The video is fetched before submitting, so the task keeps it even if index changes
            // meanwhile. The stored copy is always deleted; true caches it again, false leaves it
            // removed.
            Video item = this.videos.get(this.index);
            BackgroundExecutor.getExecutor().submit(() -> {
                this.repository.deleteVideo(item);
                if (watched) {
                    this.repository.cacheVideo(item);
                }

            });
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // Ignored unless locked. Example: while locked, setLocked(true) sets pendingUnlock, a
        // second setLocked(true) does nothing, and setLocked(false) then unlocks.
        if (this.locked) {
            if (locked && !this.pendingUnlock) {
                this.pendingUnlock = true;
            } else if (!locked && this.pendingUnlock) {
                this.unlock();
            }
        }
    }

    @Override
    public void selectPosition(int position) {
        // Positions 0 to 2 always play, and later ones need live access. The ad check stays on, so
        // an ad may come first.
        if (position < 3 || this.repository.hasAccess()) {
            this.index = position;
            this.startPlayback(this.currentItem(), false, false, false);
        } else {
            this.view.pauseVideo(true);
            this.view.unlockScreen();
            this.view.navigateToSubscribe();
        }

    }

    @Override
    public boolean isPremium() {
        return this.repository.isSubscribed();
    }

    @Override
    public boolean isUnlockedFree() {
        return !this.locked;
    }

    @Override
    public CastPlaylist getPlaylist() {
        boolean hasAccess = this.repository.hasAccess();
        List<MediaQueueItem> items;
        if (hasAccess) {
            // With access every video is queued with its own position, so buildCastItem may add ad
            // breaks. Position 0 never gets one, since that needs position > 0.
            items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(this.videos, 10));
            int position = 0;
            for (Video video : this.videos) {
                items.add(this.buildCastItem(video, position));
                position++;
            }
        } else {
            // Without access only the first three videos are queued, without ads.
            Iterable<Video> firstVideos = CollectionsKt.take(this.videos, 3);
            items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(firstVideos, 10));
            for (Video video : firstVideos) {
                items.add(this.buildCastItem(video, -1));
            }
        }

        return new CastPlaylist(items, this.index, this.repeat, hasAccess);
    }

    private final MediaQueueItem buildCastItem(Video video, int position) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", video.getTitle());
        Uri thumbnailUri = Uri.parse(video.getThumbnailUrl());
        metadata.addImage(new WebImage(thumbnailUri));
        // The duration is multiplied by 1000 because the stream duration is given in milliseconds.
        MediaInfo.Builder mediaInfoBuilder = (new MediaInfo.Builder(video.getVideoCastUrl())).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/mp4").setMetadata(metadata).setStreamDuration(1000L * video.getContent().getDuration());
        if (this.repository.isSubscriptionActive() && position > 0) {
            int progress = this.repository.getFirstAdPosition();
            // A position of 0 is treated as 1. For example, a first ad position of 2 and an ad
            // frequency of 3 put breaks at positions 2, 5 and 8.
            int firstAdPosition = progress == 0 ? 1 : progress;
            int repeat = this.repository.getAdFrequency();
            // An ad break goes at the first ad position and then every `repeat` items after it.
            if (position == firstAdPosition || position > firstAdPosition && position % repeat == firstAdPosition % repeat) {
                String breakID = String.valueOf((new Date()).getTime());
                AdBreakClipInfo clip = (new AdBreakClipInfo.Builder(breakID)).setWhenSkippableInMs(AdBreakClipInfo.AD_BREAK_CLIP_NOT_SKIPPABLE).setVastAdsRequest((new VastAdsRequest.Builder()).setAdTagUrl(this.repository.getAdsVastTag()).build()).build();
                mediaInfoBuilder.setAdBreakClips(CollectionsKt.listOf(clip));
                // A break at playback position 0 plays before the video itself, and its clip
                // cannot be skipped.
                AdBreakInfo adBreak = (new AdBreakInfo.Builder(0L)).setBreakClipIds(new String[]{breakID}).setId("1").setIsWatched(false).build();
                mediaInfoBuilder.setAdBreaks(CollectionsKt.listOf(adBreak));
            }
        }

        MediaInfo mediaInfo = mediaInfoBuilder.build();
        return (new MediaQueueItem.Builder(mediaInfo)).build();
    }

    @Override
    public void skipForward() {
        this.repository.setPlayCount(this.repository.getPlayCount() + 1);
    }

    @Override
    public void setLastVideoId(int videoId) {
        BackgroundExecutor.getExecutor().submit(() -> {
            this.repository.setLastVideoId(videoId);
        });
    }

    @Override
    public void playAfterAd(boolean success) {
        // After a successful ad the next video plays with the ad check skipped; after a failed one
        // the check runs again.
        this.advance(true, success);
    }

    @Override
    public void skipBack(boolean success) {
        if (!LooLooApplication.Companion.isTv()) {
            if (success) {
                // Example: play count 10 and frequency 3 give a next ad count of 13 here, or 12 in
                // the other branches. Only this branch replays the current video, with no ad tag.
                this.repository.setNextAdCount(this.repository.getPlayCount() + this.repository.getAdFrequency());
                PlayerView.PlayerViewDefaults.playVideoDefaults(this.view, this.currentItem(), null, 2, null);
            } else {
                this.repository.setNextAdCount(this.repository.getPlayCount() + this.repository.getAdFrequency() - 1);
            }

            this.view.hideMenu();
        } else {
            this.repository.setNextAdCount(this.repository.getPlayCount() + this.repository.getAdFrequency() - 1);
        }

    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void lock() {
        // Does nothing once the hide-lock flag is set, so the screen cannot be locked again.
        if (!this.rateDialogShown) {
            this.locked = true;
            this.pendingUnlock = false;
            this.view.hideMenu();
            this.view.lockScreen();
        }
    }

    @Override
    public void toggleRepeat() {
        this.repeat = !this.repeat;
        this.view.drawRepeatButton(this.repeat);

    }

    @Override
    public EmojiData getEmojiData() {
        // effects is non-null whenever spans exist, since loadEffects fills both from the same
        // processed text.
        if (this.emojiSpans.length != 0) {
            Random.Default random = Random.Default;
            EmojiSpan span = this.emojiSpans[random.nextInt(this.emojiSpans.length)];
            Spanned spanned = this.effects;
            int start = spanned != null ? spanned.getSpanStart(span) : -1;
            spanned = this.effects;
            int end = spanned != null ? spanned.getSpanEnd(span) : -1;
            CharSequence effect = this.effects;
            if (effect != null) {
                effect = effect.subSequence(start, end);
            } else {
                effect = null;
            }

            // nextInt(40) gives 0 to 39, so the scale runs from 30 to 69.
            int scale = random.nextInt(40) + 30;
            return new EmojiData(effect, scale);
        } else {
            return null;
        }
    }

    @Override
    public void unlock() {
        this.locked = false;
        this.view.hideLock();
        // Mask 2 makes requestFocusOnOpen default to true, so the false passed here is ignored and
        // the menu can hide after 5000.
        PlayerView.PlayerViewDefaults.showMenuDefaults(this.view, 5000L, false, 2, null);
        this.view.unlockScreen();
        this.pendingUnlock = false;
    }

    private final void startPlayback(VideoItem item, boolean ignoreAds, boolean hasMenu, boolean fromSavedId) {
        boolean show;
        // An ad is due only when ads aren't ignored, the subscription is active, this is not a
        // start from a saved id, and the play count has reached the next ad count.
        if (!ignoreAds && this.repository.isSubscriptionActive() && !fromSavedId && this.repository.getPlayCount() >= this.repository.getNextAdCount()) {
            show = true;
        } else {
            show = false;
        }

        // On TV the ads URL goes to playVideo. When the caller has a menu, the VAST tag does.
        // Otherwise the video pauses and playAds takes over.
        if (show) {
            if (LooLooApplication.Companion.isTv()) {
                String playbackUrl = this.repository.getAdsUrl();
                this.view.playVideo(item, playbackUrl);
            } else if (hasMenu) {
                String tagUrl = !ignoreAds ? this.repository.getVastTagUrl() : null;
                this.view.playVideo(item, tagUrl);
            } else {
                this.view.pauseVideo(true);
                this.view.playAds();
            }
        } else {
            PlayerView.PlayerViewDefaults.playVideoDefaults(this.view, item, null, 2, null);
        }

    }

    /**
     * A true ignoreAds (a refresh or an ad's success) plays the next video with no ad.
     */
    private final void advance(boolean forward, boolean ignoreAds) {
        // The target is checked before updateIndex commits it, so a blocked move leaves index
        // unchanged. With repeat on, the check is on the current index.
        int nextIndex = this.nextIndex(forward);
        if (nextIndex < 3 || this.repository.hasAccess()) {
            this.updateIndex(forward);
            this.startPlayback(this.currentItem(), ignoreAds, false, false);
        } else {
            this.view.pauseVideo(true);
            this.view.unlockScreen();
            this.view.navigateToSubscribe();
        }

    }

    private final void loadEffects(Video video) {
        // Both fields are reset first, so a video without effects, or one whose processing fails,
        // keeps no spans from the previous video.
        this.effects = null;
        this.emojiSpans = new EmojiSpan[0];
        String effectsText = video.getEffects();
        if (effectsText != null) {
            try {
                CharSequence processed = EmojiCompat.get().process(effectsText);
                this.effects = processed instanceof Spanned ? (Spanned)processed : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Spanned spanned = this.effects;
        if (spanned != null) {
            this.emojiSpans = spanned.getSpans(0, spanned.length(), EmojiSpan.class);
        }

    }

    private final void updateIndex(boolean forward) {
        this.index = this.nextIndex(forward);
    }

    private final int nextIndex(boolean forward) {
        if (!this.repeat) {
            // Going back adds size - 1 rather than subtracting 1, keeping the sum non-negative:
            // index 0 of 5 gives (0 + 4) % 5 = 4. The list must not be empty while repeat is off.
            int increment = forward ? 1 : this.videos.size() - 1;
            return (this.index + increment) % this.videos.size();
        } else {
            return this.index;
        }
    }

    private final VideoItem currentItem() {
        return this.itemAt(this.index);
    }

    private final VideoItem itemAt(int index) {
        if (0 <= index && index < this.videos.size()) {
            Video video = this.videos.get(index);
            VideoItem item = this.repository.toVideoItem(video);
            item.setPosition(index);
            // Each call outside TV reloads the effects, so getEmojiData samples the video most
            // recently turned into an item.
            if (!LooLooApplication.Companion.isTv()) {
                this.loadEffects(video);
            }

            return item;
        } else {
            return null;
        }
    }
}
