/*
 * Shows offer banners from each OfferPage's bigImageUrl and reports taps with the banner's current
 * position. Glide loads each image into the row's ImageView on bind. The list is fixed once the
 * adapter is built.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage

/**
 * Horizontal strip of offer banners loaded by Glide. A tap reports the banner tagged with TAG, so
 * the listener can tell it from a recent-search tap.
 */
class OffersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<OfferPage>
) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    companion object {
        /**
         * The listener compares the tapped view's tag against this value.
         */
        var TAG = "OffersAdapter"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgOffer: ImageView = view.findViewById(R.id.imgOffer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_offer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = offersList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide.with(context) ties the load to that context's lifecycle. Loading into the same
        // ImageView replaces its earlier request, so a reused row shows its new banner.
        Glide.with(context).load(offersList[position].bigImageUrl).into(holder.imgOffer)
        holder.imgOffer.setOnClickListener {
            // The tag is written at tap time, just before the report.
            holder.imgOffer.tag = TAG
            onItemClickListener.onClick(holder.imgOffer, holder.adapterPosition)
        }
    }
}
