/*
 * Describes one source of a video: a stream URL plus SD and HD download URLs, encoded keys and
 * optional sizes.
 */
package net.syvonix.loolookids.model

import java.io.Serializable

data class VideoContentSource(val url: String,
                              val downloadSD: String,
                              val downloadHD: String,
                              val sizeHD: Long?,
                              val sizeSD: Long?,
                              val urlHD: String,
                              val urlSD: String): Serializable
