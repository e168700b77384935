/*
 * Lists a video's playable sources together with its duration.
 */
package net.syvonix.loolookids.model

import java.io.Serializable

data class VideoContent(val videos: List<VideoContentSource>,
                        val duration: Int): Serializable
