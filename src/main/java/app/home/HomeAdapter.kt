package app.home

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.model.RelatedApp
import net.syvonix.loolookids.model.Video
import repository.VideoRepository

/**
 * Home grid: the feed's video cards, then the related-app cards. Without access, videos from the
 * fourth on are locked; a video click reports the video, where its thumbnail is and whether it is
 * locked.
 */
open class HomeAdapter(
        private val repository: VideoRepository,
        private val onVideoSelected: (Video, Rect, Boolean) -> Unit,
        private val onRelatedAppSelected: (RelatedApp) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var items: List<Any> = emptyList()
    private var hasAccess = repository.hasAccess()

    fun setVideos(list: VideosList) {
        items = list.videos
        notifyDataSetChanged()
    }

    fun refresh() {
        hasAccess = repository.hasAccess()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is Video) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(if (viewType == 0) createVideoCard(parent) else createRelatedAppCard(parent)) {}

    protected open fun createVideoCard(parent: ViewGroup): View = VideoCard(parent.context, null, 0, false)

    protected open fun createRelatedAppCard(parent: ViewGroup): View = RelatedAppCard(parent.context, null, 0)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is Video) {
            val card = holder.itemView as VideoCard
            val locked = position >= 3 && !hasAccess
            card.bind(item, locked)
            card.setOnClickListener { onVideoSelected(item, thumbnailBounds(card), locked) }
        } else {
            val card = holder.itemView as RelatedAppCard
            card.bind(item as RelatedApp)
            card.setOnClickListener { onRelatedAppSelected(item) }
        }
    }

    // The focused thumbnail within the list: left and top, then its width and height in right
    // and bottom, as the screens read them.
    private fun thumbnailBounds(card: VideoCard) = Rect((card.x + card.imageXStart).toInt(),
            (card.y + card.imageYStart).toInt(), card.imageWidth,
            (card.findCachedViewById(R.id.thumbnail).height * 1.183f).toInt())
}

/**
 * The phone's home grid: compact cards sized to fit two rows, a long press asks for the video's
 * download, and videos being downloaded are dimmed.
 */
class VideoAdapter(
        repository: VideoRepository,
        onVideoSelected: (Video, Rect, Boolean) -> Unit,
        private val onVideoLongPressed: (Video) -> Unit,
        onRelatedAppSelected: (RelatedApp) -> Unit
) : HomeAdapter(repository, onVideoSelected, onRelatedAppSelected) {

    private var downloadingIds: Set<Int> = emptySet()

    fun submitList(list: VideosList) = setVideos(list)

    fun setDownloadingIds(ids: Set<Int>) {
        downloadingIds = ids
        notifyDataSetChanged()
    }

    override fun createVideoCard(parent: ViewGroup): View = compact(VideoCard(parent.context, null, 0, true))

    override fun createRelatedAppCard(parent: ViewGroup): View = compact(RelatedAppCard(parent.context, null, 0))

    private fun compact(card: View) = card.apply {
        val spacing = resources.getDimensionPixelSize(R.dimen.home_video_item_spacing)
        layoutParams = RecyclerView.LayoutParams(resources.getDimensionPixelSize(R.dimen.home_video_item_width),
                resources.getDimensionPixelSize(R.dimen.home_video_item_height)).apply { setMargins(spacing, spacing, spacing, spacing) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val video = items[position] as? Video ?: return
        holder.itemView.alpha = if (video.id in downloadingIds) 0.5f else 1f
        holder.itemView.setOnLongClickListener {
            onVideoLongPressed(video)
            true
        }
    }
}
