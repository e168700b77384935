/*
 * Carries a feed of short-form videos with optional background values and language.
 */
package net.syvonix.loolookids.model

import java.io.Serializable

data class VideosFeed(val background: String?,
                      val backgroundTV: String?,
                      var shortFormVideos: List<Video>,
                      val language: String?): Serializable
