package cast

import com.google.android.gms.cast.MediaQueueItem

/**
 * The queue handed to the Cast device: its items, the one to start with and how it repeats.
 */
data class CastPlaylist(val items: List<MediaQueueItem>,
                        val startIndex: Int,
                        val isRepeatSingle: Boolean,
                        val isRepeating: Boolean)
