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
    fun getMediaItem(isLocal: Boolean, subtitlesUrl: String?): MediaItem {
        val res = MediaItem
                .Builder()
                .setUri(if (isLocal) localSource ?: "" else remoteSource)
        if (subtitlesUrl != null) {
            res.setAdsConfiguration(
                    MediaItem.AdsConfiguration
                            .Builder(Uri.parse(subtitlesUrl))
                            .setAdsId(Date().time.toString())
                            .build())
        }
        return res.build()
    }

    fun getMediaSource(isLocal: Boolean, dataSourceFactory: DataSource.Factory, subtitlesUrl: String?): MediaSource {
        val mediaItem = getMediaItem(isLocal, subtitlesUrl)
        // Remote sources are played through HLS. Local ones use the other factory.
        return if (isLocal) {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
    }
}
