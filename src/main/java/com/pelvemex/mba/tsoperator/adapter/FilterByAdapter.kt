/*
 * Renders a list of toggleable filter rows, each showing a FilterBy time value and an optional
 * icon. Theme colors are read once from ModelPreferencesManager when the adapter is built, and a
 * default AppColorCodes is used if none is stored. onBindViewHolder paints each row from the
 * item's isSelected flag. A tap on the row container flips that flag on the shared FilterBy
 * object, repaints the row in place, and then reports the tap to the OnItemClickListener, passing
 * tvTime tagged with filterType.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class FilterByAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val filterType: String,
    private var filterList: List<FilterBy>
) : RecyclerView.Adapter<FilterByAdapter.ViewHolder>() {

    private var TAG = "FilterByAdapter"
    /**
     * Starts as a default instance so rows can still be painted when no color response has been
     * stored.
     */
    private var colorCodes = AppColorCodes()

    /**
     * Runs once per adapter, so colors stored later are only seen by a newly created adapter.
     */
    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val imgIcon = view.findViewById<ImageView>(R.id.img_icon)
        val layoutFilter = view.findViewById<LinearLayout>(R.id.layout_filter)
        val layoutFilter1 = view.findViewById<LinearLayout>(R.id.layout_filter1)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.layout_filter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterBy = filterList[position]
        holder.tvTime.text = filterBy.time.toString()
        filterBy.icon?.let { holder.imgIcon.setImageResource(it) }
        // Every item needs a non-null isSelected; a null value throws a NullPointerException here
        // and again in the click handler.
        if (filterBy.isSelected!!) {
            colorCodes?.let {
                // Selected rows take their look from the stored theme: both containers use
                // iconsAndButtonsColor, and the text and icon use textTitleColor.
                changeColorCode(it.iconsAndButtonsColor, holder.layoutFilter, 4, colorCodes.textTitleColor)
                changeColorCode(colorCodes.iconsAndButtonsColor, holder.layoutFilter1, 4, colorCodes.textTitleColor)
                changeColorCode(colorCodes.textTitleColor, holder.tvTime, 0, colorCodes.textTitleColor)
                changeColorCode(colorCodes.textTitleColor, holder.imgIcon, 1001, colorCodes.textTitleColor)
            }
        } else {
            // Both branches set every view, so a recycled holder never keeps the other state's
            // colors.
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.layoutFilter1.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.tvTime.setTextColor(Color.parseColor("#747f8d"))
            ImageViewCompat.setImageTintList(
                holder.imgIcon,
                ColorStateList.valueOf(Color.parseColor("#747f8d"))
            )
        }

        // The handler is set anew on every bind, so it acts on the item and position of the latest
        // bind.
        holder.layoutFilter.setOnClickListener {
            // The tag is set before the callback so the receiver can tell which filter group the
            // tap came from.
            holder.tvTime.tag = filterType
            // This changes the item in the caller's list, so the new state survives rebinding: a
            // false flag becomes true, and the next bind paints the row as selected.
            run { filterBy.isSelected = !filterBy.isSelected!! }
            if (filterBy.isSelected!!) {
                colorCodes?.let {
                    changeColorCode(it.iconsAndButtonsColor, holder.layoutFilter, 4, colorCodes.textTitleColor)
                    changeColorCode(colorCodes.iconsAndButtonsColor, holder.layoutFilter1, 4, colorCodes.textTitleColor)
                    changeColorCode(colorCodes.textTitleColor, holder.tvTime, 0, colorCodes.textTitleColor)
                    changeColorCode(colorCodes.textTitleColor, holder.imgIcon, 1001, colorCodes.textTitleColor)
                }
            } else {
                holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.layoutFilter1.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.tvTime.setTextColor(Color.parseColor("#747f8d"))
                ImageViewCompat.setImageTintList(
                    holder.imgIcon,
                    ColorStateList.valueOf(Color.parseColor("#747f8d"))
                )
            }
            // The listener is called after the toggle and repaint, so it already sees the new
            // isSelected value.
            onItemClickListener.onClick(holder.tvTime, position)
        }

    }
}
