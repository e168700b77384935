/*
 * Holds one video and lets it pass between Android components as a Parcelable or be stored through
 * Java serialization. The stream, download and key helpers read only the first entry of
 * content.videos, using HD fields on tablets and SD fields otherwise. Because first() throws on an
 * empty list, isValid should be true before calling them.
 */
package net.syvonix.loolookids.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable
import java.net.URLDecoder

import net.syvonix.loolookids.LooLooApplication

data class Video(val id: Int,
                 val order: Int,
                 val title: String,
                 private val thumbnail: String?,
                 private val thumbnailSmall: String,
                 val effects: String?,
                 val content: VideoContent) : Parcelable, Serializable {
    companion object {
        const val DOWNLOADED = 1
        const val DOWNLOADING = 2
        const val NOT_DOWNLOADED = 3

        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video {
                // Reads fields in the same order writeToParcel writes them. Title and
                // thumbnailSmall are asserted non-null, so a parcel with either one missing
                // throws.
                return Video(source.readInt(),
                             source.readInt(),
                             source.readString()!!,
                             source.readString(),
                             source.readString()!!,
                             source.readString(),
                             source.readSerializable() as VideoContent)
            }

            override fun newArray(size: Int): Array<Video?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun getVideoCastUrl() = getVideoStreamUrl()

    fun getVideoStreamUrl() = content.videos.first().url

    fun getVideoDownloadUrl() = if (LooLooApplication.Companion.isTablet()) content.videos.first().urlHD
    else content.videos.first().urlSD

    /**
     * Decodes percent-escapes for use as a key. For example, a%20b becomes "a b".
     */
    fun getVideoKey() = if (LooLooApplication.Companion.isTablet()) URLDecoder.decode(content.videos.first().downloadHD, "UTF-8")
    else URLDecoder.decode(content.videos.first().downloadSD, "UTF-8")

    /**
     * Falls back to the small thumbnail when the full-size one is null.
     */
    fun getThumbnailUrl() = thumbnail ?: thumbnailSmall

    fun getThumbnailKey() = URLDecoder.decode(getThumbnailUrl(), "UTF-8")

    fun isValid() = content.videos.isNotEmpty()

    override fun describeContents() = 0

    /**
     * The field order here must match createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(order)
        dest.writeString(title)
        dest.writeString(thumbnail)
        dest.writeString(thumbnailSmall)
        dest.writeString(effects)
        dest.writeSerializable(content)
    }
}
