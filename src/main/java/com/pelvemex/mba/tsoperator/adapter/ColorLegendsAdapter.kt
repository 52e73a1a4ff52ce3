/*
 * Fills a list of seat colour legends: each row shows a legend's key as its label, tints a card
 * with the colour string in its value, and marks the swatch with an X for the social-distancing
 * blocked-seat entry.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends

class ColorLegendsAdapter(private val context: Context,private var colorLegendList : List<ColorLegends>):RecyclerView.Adapter<ColorLegendsAdapter.ViewHolder>() {
    private var TAG = ColorLegendsAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_legend_colors, parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return colorLegendList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = colorLegendList[position]
        item.key?.let{
            holder.tvSeatType.text = it
        }
        item.value?.let {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" (for example "#FF0000"
            // gives red) and throws IllegalArgumentException for text it cannot parse.
            holder.tvSeatColorCard.setCardBackgroundColor(Color.parseColor(it))
        }

        // Set on every bind so recycled rows lose an old X; a null key makes the comparison null
        // == true, which is false, so the label stays blank, and the match is case-sensitive.
        holder.tvSeatColor.text = if(item.key?.contains("Blocked seat for social distancing") == true) "X" else ""
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val tvSeatColor: TextView = view.findViewById(R.id.tvSeatColor)
        val tvSeatType: TextView = view.findViewById(R.id.tvSeatType)
        val tvSeatColorCard: CardView = view.findViewById(R.id.tvSeatColorCard)
    }

}
