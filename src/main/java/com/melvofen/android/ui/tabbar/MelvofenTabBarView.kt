/*
 * Hosts a horizontal row of tab items, each inflated from a layout, and tracks which single item
 * is active. addItem appends an item and wires its click to setItemActive followed by the item's
 * own action, so the highlight changes before the action runs. setItemActiveAccountingOrientation
 * maps a position to a list index for the current orientation before delegating to setItemActive.
 * onDraw fills the whole view bounds with a light grey path.
 */
package com.melvofen.android.ui.tabbar

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.melvofen.android.R

class MelvofenTabBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {

    val paint: Paint
    val path = Path()
    val rectBaseShape = RectF(0f, 0f, 0f, 0f)
    /**
     * Indices here match the order in which addItem was called and the order of the child views.
     */
    val items = ArrayList<MelvofenTabBarItem>()

    /**
     * Holds -1 until the first call to setItemActive, meaning no item is highlighted yet.
     */
    var currentItem = -1

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.color_light_grey)
    }

    fun addItem(@StringRes title: Int, @DrawableRes iconId: Int, subtitle: String?, action: (() -> Unit)?) {
        // Captured before the item is appended, so each click listener keeps the position this
        // item will occupy in items.
        val index = items.size

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // A non-null subtitle selects the extended layout, the only one from which tab_title_icon
        // is read below; the layout root must be a MelvofenTabBarItem or the cast throws.
        val item = inflater.inflate(
            if (subtitle != null) R.layout.tab_bar_item_extended else R.layout.tab_bar_item,
            this, false
        ) as MelvofenTabBarItem

        item.tabTitle = item.findViewById(R.id.tab_title)
        item.tabIcon = item.findViewById(R.id.tab_icon)
        item.tabTitle.setText(title)
        item.tabIcon.setImageResource(iconId)
        item.action = action

        if (subtitle != null) {
            item.tabSubtitle = item.findViewById(R.id.tab_title_icon)
            item.tabSubtitle?.text = subtitle
        }

        addView(item)
        items += item

        item.setOnClickListener {
            setItemActive(index)
            items[index].action?.invoke()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rectBaseShape.set(0f, 0f, width.toFloat(), height.toFloat())
        }

        super.onDraw(canvas)

        path.rewind()
        path.fillType = Path.FillType.WINDING
        // The rectangle spans the full width and height, so the grey fill covers the entire view
        // area.
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)

        canvas.drawPath(path, paint)
    }

    fun setItemActive(index: Int) {
        // The previous item is deactivated first, so at most one item is active; index must lie
        // within items or ArrayList throws.
        if (currentItem >= 0) {
            items[currentItem].setActive(false)
        }
        items[index].setActive(true)
        currentItem = index
    }

    fun setItemActiveAccountingOrientation(index: Int) {
        // Landscape mirrors the order: with 4 items, index 1 becomes 4 - 1 - 1 = 2.
        val orderIndex = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            index
        } else {
            items.size - 1 - index
        }

        setItemActive(orderIndex)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
