/*
 * Describes a playable video with a remote address and an optional local one, and turns it into
 * ExoPlayer media. getMediaSource builds the MediaItem through getMediaItem. It then wraps the
 * item in a progressive source for local files or an HLS source for remote streams.
 */
package net.syvonix.loolookids.model

import android.net.Uri

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource

import java.io.Serializable
import java.util.Date

data class VideoItem(val id: Int,
                     var position: Int,
                     val title: String,
                     val thumbnail: String?,
                     val firstFrame: String?,
                     val remoteSource: String,
                     val localSource: String?) : Serializable {
    fun getMediaItem(isLocal: Boolean, adTagUrl: String?): MediaItem {
        val builder = MediaItem
                .Builder()
                .setUri(if (isLocal) localSource ?: "" else remoteSource)
        if (adTagUrl != null) {
            builder.setAdsConfiguration(
                    MediaItem.AdsConfiguration
                            .Builder(Uri.parse(adTagUrl))
                            .setAdsId(Date().time.toString())
                            .build())
        }
        return builder.build()
    }

    fun getMediaSource(isLocal: Boolean, dataSourceFactory: DataSource.Factory, adTagUrl: String?): MediaSource {
        val mediaItem = getMediaItem(isLocal, adTagUrl)
        return if (isLocal) {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
    }
}
