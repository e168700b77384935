package net.syvonix.loolookids.model

import android.net.Uri

import com.google.android.exoplayer2.source.hls.HlsMediaSource

import d2.v1_2

import h3.b0_2
import h3.r0_2

import java.io.Serializable
import java.util.Date

import y3.l_2

data class VideoItem(val id: Int,
                     var position: Int,
                     val title: String,
                     val thumbnail: String?,
                     val firstFrame: String?,
                     val remoteSource: String,
                     val localSource: String?) : Serializable {
    fun getMediaItem(isLocal: Boolean, subtitlesUrl: String?): v1_2 {
        val res = v1_2
                .c_2()
                .j(if (isLocal) localSource ?: "" else remoteSource)
        if (subtitlesUrl != null) {
            res.b(
                    v1_2.b_2
                            .a_2(Uri.parse(subtitlesUrl))
                            .d(Date().time.toString())
                            .c())
        }
        return res.a()
    }

    fun getMediaSource(isLocal: Boolean, dataSourceFactory: l_2.a_2, subtitlesUrl: String?): b0_2 {
        val mediaItem = getMediaItem(isLocal, subtitlesUrl)
        // Remote sources are played through HLS. Local ones use the other factory.
        return if (isLocal) {
            r0_2.b_2(dataSourceFactory).b(mediaItem)
        } else {
            HlsMediaSource.Factory(dataSourceFactory).b(mediaItem)
        }
    }
}
