/*
 * Supplies the rows of a sharing popup list, one per SharingItem. Rows are recycled through a
 * ViewHolder kept in the view's tag. Each bind sets the title from the item's kind. A disabled
 * item gets a hint-coloured title, a visible subtitle and a disabled container. Clicking a row
 * passes the item's kind to onItemSelected.
 */
package app.sharing

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvofen.android.R
import androidx.core.view.isVisible

class SharingListPopupWindowAdapter(
    private val activity: Activity,
    private val items: List<SharingItem>,
    private val onItemSelected: (kind: SharingItemKind) -> Unit
) : BaseAdapter() {

    private val inflater: LayoutInflater = activity.layoutInflater

    fun getEntry(i: Int) = items[i]

    override fun getCount() = items.size

    override fun getItem(i: Int) = items[i]

    /**
     * Every row reports the same id of 0.
     */
    override fun getItemId(i: Int) = 0L

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        // A fresh row is inflated and its views are looked up once. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.item_list_popup_window, null)
            holder.titleView = view.findViewById(R.id.text_title)
            holder.subtitleView = view.findViewById(R.id.text_subtitle)
            holder.container = view.findViewById(R.id.cl_sharing_popup)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // The when covers all three kinds, so every row gets a title string.
        holder.titleView?.text = run {
            val context = activity.applicationContext
            when (items[position].kind) {
                SharingItemKind.DirectShare -> context.getString(R.string.direct_share)
                SharingItemKind.ShareToGroup -> context.getString(R.string.share_to_group)
                SharingItemKind.WeblinkSharing -> context.getString(R.string.weblink_sharing)
            }
        }
        holder.titleView?.setTextColor(
            ContextCompat.getColor(
                activity.baseContext,
                if (items[position].enabled) R.color.secondary_melvofen_dark_color else R.color.login_text_hint_color
            )
        )
        holder.subtitleView?.text = items[position].subtitle
        // The subtitle is shown only for disabled items, alongside the greyed title.
        holder.subtitleView?.isVisible = !items[position].enabled
        holder.container?.isEnabled = items[position].enabled
        // The listener is set again on every bind, so a recycled row reports the kind at its
        // current position.
        holder.container?.setOnClickListener {
            onItemSelected(getEntry(position).kind)
        }

        // Paddings are converted from dp to pixels. At density 2.0 the first row gets 20 × 2 =
        // 40px of top padding and the other rows get 24px.
        val topPadding =
            (((if (position == 0) 20f else 12f) * activity.baseContext.resources.displayMetrics.density).toInt())
        val horizontalPadding = (24f * activity.baseContext.resources.displayMetrics.density).toInt()
        // The last row gets 20dp at the bottom and the other rows 12dp. A one-item list therefore
        // gets 20dp at both ends.
        val bottomPadding =
            (((if (position == items.size - 1) 20f else 12f) * activity.baseContext.resources.displayMetrics.density).toInt())
        holder.container?.setPadding(
            horizontalPadding,
            topPadding,
            horizontalPadding,
            bottomPadding
        )
        return view
    }

    class ViewHolder {
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var container: ConstraintLayout? = null
    }
}
