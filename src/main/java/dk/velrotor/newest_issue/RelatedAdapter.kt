/*
 * Shows related issues as a list of front-page thumbnails with subtitles. Lists handed to
 * submitList go to an AsyncListDiffer, which compares them with the current list off the main
 * thread using DIFF_CALLBACK and then notifies this adapter. Item count and binding both read the
 * differ's current list. Each row is a RelatedItem that loads its image with Glide and reports
 * clicks and successful image loads to the optional Interaction.
 */
package dk.velrotor.newest_issue

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.ViewTarget
import com.velrotor.reader.base.model.ProvisionalItem

class RelatedAdapter(private val interaction: Interaction? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Rows are matched by frontPageTitle and count as unchanged when their smallest front page URL
     * is equal, including when both are null, so a row whose subtitle alone changes is not
     * rebound.
     */
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ProvisionalItem>() {

        override fun areItemsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem): Boolean {
            return oldItem.frontPageTitle == newItem.frontPageTitle
        }

        override fun areContentsTheSame(oldItem: ProvisionalItem, newItem: ProvisionalItem): Boolean {
            return oldItem.smallestFrontPage?.url == newItem.smallestFrontPage?.url
        }
    }

    /**
     * Created with this adapter as the update target, so list changes arrive as item-level
     * inserts, moves and changes instead of a full refresh.
     */
    private val differ = AsyncListDiffer(this, DIFF_CALLBACK)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so every row uses the same layout and holder type.
        return RelatedItem(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.frontpage_item, parent, false),
            interaction
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is RelatedItem -> holder.bind(differ.currentList[position])
        }
    }

    override fun getItemCount(): Int = differ.currentList.size

    fun submitList(list: List<ProvisionalItem>) {
        // The swap is asynchronous: currentList and getItemCount change only after the diff
        // finishes, and submitting the same list instance again is ignored by the differ.
        differ.submitList(list)
    }

    class RelatedItem constructor(
        itemView: View,
        private val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ProvisionalItem): ViewTarget<ImageView, Drawable> {
            val frontPageIV: ImageView = itemView.findViewById(R.id.frontpage_iv)
            val frontPage = item.smallestFrontPage
            itemView.findViewById<TextView>(R.id.subtitle_related).text = item.titleWithNoDate
            // adapterPosition is read when the click happens, not at bind time, so it reflects
            // moves since binding and can be RecyclerView.NO_POSITION while the row is being
            // removed.
            frontPageIV.setOnClickListener { interaction?.onRelatedSelected(adapterPosition, item) }

            return Glide.with(itemView.context)
                    .load(frontPage?.url)
                    .apply(
                            RequestOptions().error(R.drawable.missing_image)
                    )
                    .apply(if (frontPage != null) RequestOptions().override(frontPage.width, frontPage.height) else RequestOptions())
                    .listener(object : RequestListener<Drawable?> { // Forward on to hook
                        override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable?>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                        ): Boolean {
                            // Fires for each successful load on every row, not only the first, and
                            // returning false lets Glide still put the image into the view.
                            interaction?.onAnyFrontpageLoaded()
                            return false
                        }

                        override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>,
                                isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves failure handling to Glide, which shows the
                            // missing_image error drawable.
                            return false
                        }
                    })
                    .transition(DrawableTransitionOptions().crossFade(400))
                    .into(frontPageIV)
        }
    }

    interface Interaction {
        fun onRelatedSelected(position: Int, item: ProvisionalItem)
        fun onAnyFrontpageLoaded();
    }
}
