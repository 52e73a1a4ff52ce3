/*
 * Fills the amenities tab by inflating one row per amenity from getBusAmenities into a
 * LinearLayout. Each row shows the amenity's name and an image that Glide loads from the amenity's
 * URL. An empty list sets that layout gone and shows a no-data message instead.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.common.getBusAmenities
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Bus info tab with the amenities of the service chosen on the search results.
 */
class BusAmenitiesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bus_amenities, container, false)
        val layoutAmenities = view.findViewById<LinearLayout>(R.id.layoutAmenities)
        val amenities = getBusAmenities()
        // No early return is needed, because with an empty list the loop below runs zero times.
        if (amenities.isEmpty()) {
            layoutAmenities.gone()
            view.findViewById<TextView>(R.id.noDataTV).visible()
        }
        for (amenity in amenities) {
            val row = inflater.inflate(R.layout.item_bus_amenity, layoutAmenities, false)
            row.findViewById<TextView>(R.id.tvName).text = amenity.name
            // Glide.with(this) ties the load to this fragment's lifecycle, so a load still running
            // when the fragment is destroyed is dropped.
            Glide.with(this).load(amenity.imageUrl).into(row.findViewById<ImageView>(R.id.imgAmenity))
            layoutAmenities.addView(row)
        }
        return view
    }
}
