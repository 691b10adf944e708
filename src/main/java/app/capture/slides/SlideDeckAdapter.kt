/*
 * Binds slide records to list items, loading each slide's image with Glide from a slides folder in
 * the app's internal files directory into an AspectImageTarget built from the holder's views. Each
 * item shows a one-based index and marks itself selected when its position equals
 * selectedPosition. Clicks report the bound position to the callback given at construction. The
 * slide list is copied once in the constructor, and callers change the selection by setting
 * selectedPosition and notifying the affected items.
 */
package app.capture.slides

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.melvofen.android.R
import com.melvofen.android.db.greendao.SlideDBEntity
import com.melvofen.android.ui.FixedAspectViewGroup
import com.melvofen.android.utils.Logger
import java.io.File

class SlideDeckAdapter(
    slides: List<SlideDBEntity>?,
    @JvmField val onSlideClickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<SlideDeckAdapter.SlideViewHolder>() {

    /**
     * Own copy of the slides; a null constructor argument leaves it empty, so the adapter shows no
     * items.
     */
    private val slides = ArrayList<SlideDBEntity>()

    /**
     * RecyclerView.NO_POSITION (-1) means no item is selected; each bind compares its position
     * against this value.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    init {
        slides?.let { this.slides.addAll(it) }
    }

    override fun getItemCount() = slides.size

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val target = AspectImageTarget(
            holder.imageView,
            holder.slideParent
        )

        val ctx = holder.imageView.context
        val imageId = slides[position].imageId
        // The folder is checked on every bind and created if absent; the image load below runs
        // whether or not mkdir succeeded.
        val folder = File(ctx.filesDir.path, "slides").apply {
            if (!isDirectory) {
                val result = this.mkdir()
                if (result) {
                    Logger.log(Log.DEBUG, "getSlideImageFile()", "Creating folder for slides. Success.")
                } else {
                    Logger.log(Log.ERROR, "getSlideImageFile()", "Failed to create folder for slides.")
                }
            }
        }

        val filePath = File(folder, "slide_$imageId")
        Glide.with(holder.imageView.context)
            .load(filePath)
            .apply(RequestOptions().override(300))
            .into(target)

        holder.itemView.setOnClickListener {
            onSlideClickListener(position)
        }

        holder.itemView.isSelected = selectedPosition == position

        // Positions are zero-based, so position 0 is labelled 1.
        holder.indexOverlay.text = (position + 1).toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SlideViewHolder(inflater.inflate(R.layout.slide_deck_item, parent, false))
    }

    class SlideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById<View>(R.id.slide_deck_image) as ImageView
        val slideParent: FixedAspectViewGroup = view.findViewById<View>(R.id.slide_parent) as FixedAspectViewGroup
        val indexOverlay: TextView = view.findViewById<View>(R.id.index_overlay) as TextView
    }
}
