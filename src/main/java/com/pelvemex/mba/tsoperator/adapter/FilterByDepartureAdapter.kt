/*
 * Renders filter rows for departure choices, each showing a time value, two extra texts and an
 * optional icon, using the same layout_filter layout as the other filter adapter. Here the
 * selection colors come from fixed resources and literals: selected rows get colorPrimary text on
 * colorSecondaryYellow backgrounds, and unselected rows get white backgrounds with grey text. A
 * tap on the layout_filter container flips isSelected on the shared FilterBy item and repaints the
 * row directly. It then reports the tap to the OnItemClickListener three times, once for each text
 * view.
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

class FilterByDepartureAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val filterType: String,
    private var filterList: List<FilterBy>
) : RecyclerView.Adapter<FilterByDepartureAdapter.ViewHolder>() {

    private var TAG = "FilterByDepartureAdapter"
    private var colorCodes = AppColorCodes()

    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }


    /**
     * All seven views are looked up once per inflated row in layout_filter, so that layout must
     * define tvText, tvTimeText and layout_filter_text as well as the ids the other filter adapter
     * uses.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val imgIcon = view.findViewById<ImageView>(R.id.img_icon)
        val layoutFilter = view.findViewById<LinearLayout>(R.id.layout_filter)
        val layoutFilter1 = view.findViewById<LinearLayout>(R.id.layout_filter1)
        val tvText = view.findViewById<TextView>(R.id.tvText)
        val tvTimeText = view.findViewById<TextView>(R.id.tvTimeText)
        val layoutFilterText = view.findViewById<LinearLayout>(R.id.layout_filter_text)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.layout_filter, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Text is filled before coloring, and each branch sets every background, text color and tint,
     * so a recycled holder carries no colors over from its last row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterBy = filterList[position]
        holder.tvTime.text = filterBy.time.toString()
        holder.tvText.text = filterBy.byText.toString()
        holder.tvTimeText.text = filterBy.byTimeText.toString()
        filterBy.icon?.let { holder.imgIcon.setImageResource(it) }
        // isSelected must be non-null for every item; a null value throws here and again in the
        // click handler.
        if (filterBy.isSelected!!) {
            holder.tvTime.setTextColor(context.resources.getColor(R.color.colorPrimary))
            holder.tvTimeText.setTextColor(context.resources.getColor(R.color.colorPrimary))
            holder.tvText.setTextColor(context.resources.getColor(R.color.colorPrimary))
            holder.layoutFilter.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
            holder.layoutFilter1.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
            holder.layoutFilterText.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
            ImageViewCompat.setImageTintList(
                holder.imgIcon,
                ColorStateList.valueOf(Color.parseColor("#191966"))
            )
        } else {
            // In the unselected state, tvTimeText gets a lighter grey than tvTime and tvText.
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.layoutFilter1.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.layoutFilterText.setBackgroundColor(Color.parseColor("#ffffff"))

            holder.tvTime.setTextColor(Color.parseColor("#333333"))
            holder.tvText.setTextColor(Color.parseColor("#333333"))
            holder.tvTimeText.setTextColor(Color.parseColor("#5F5F5F"))
            ImageViewCompat.setImageTintList(
                holder.imgIcon,
                ColorStateList.valueOf(Color.parseColor("#333333"))
            )
        }

        // The handler is replaced on each bind and captures that bind's item and position.
        holder.layoutFilter.setOnClickListener {
            // Only tvTime is tagged with filterType; the other two views passed to the listener
            // carry no tag set here.
            holder.tvTime.tag = filterType
            // Flipping the flag on the shared item keeps the choice through later rebinds, since
            // onBindViewHolder reads it back.
            run { filterBy.isSelected = !filterBy.isSelected!! }
            // This repeats the bind-time painting so the tapped row changes at once without a
            // notify call.
            if (filterBy.isSelected!!) {
                holder.tvTime.setTextColor(context.resources.getColor(R.color.colorPrimary))
                holder.tvTimeText.setTextColor(context.resources.getColor(R.color.colorPrimary))
                holder.tvText.setTextColor(context.resources.getColor(R.color.colorPrimary))
                holder.layoutFilter.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
                holder.layoutFilter1.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
                holder.layoutFilterText.setBackgroundColor(context.resources.getColor(R.color.colorSecondaryYellow))
                ImageViewCompat.setImageTintList(
                    holder.imgIcon,
                    ColorStateList.valueOf(Color.parseColor("#191966"))
                )
            } else {
                holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.layoutFilterText.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.layoutFilter1.setBackgroundColor(Color.parseColor("#ffffff"))

                holder.tvTime.setTextColor(Color.parseColor("#333333"))
                holder.tvText.setTextColor(Color.parseColor("#333333"))
                holder.tvTimeText.setTextColor(Color.parseColor("#5F5F5F"))
                ImageViewCompat.setImageTintList(
                    holder.imgIcon,
                    ColorStateList.valueOf(Color.parseColor("#333333"))
                )
            }
            // One tap yields three callbacks with the same position and the already flipped flag.
            // A receiver that toggles its own state on each call would act three times, so it must
            // tell the calls apart by view, for example by the tag on tvTime.
            onItemClickListener.onClick(holder.tvTime, position)
            onItemClickListener.onClick(holder.tvTimeText, position)
            onItemClickListener.onClick(holder.tvText, position)
        }

    }
}
