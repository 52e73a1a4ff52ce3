/*
 * Shows a list of available bus routes as cards in a RecyclerView, one card per Result, and passes
 * taps back through OnItemClickListener. onBindViewHolder fills every view of a recycled holder
 * from the item at its position: times, duration, fare, discount, tax text, amenity icons,
 * description and a grayed style for multi-station blocked services. The tax label reads shared
 * settings in AppData and writes the text it shows back into the item's taxStatus. filterList
 * swaps in a new list and redraws every card.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

/**
 * textColor is passed to Color.parseColor for the social distancing label, so it must be a colour
 * string that method accepts, such as "#RRGGBB", or binding that label throws.
 */
class AvailableRoutesAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var availableRoutesList: List<Result>,
    private val textColor: String,
) : RecyclerView.Adapter<AvailableRoutesAdapter.ViewHolder>() {

    private var TAG = AvailableRoutesAdapter::class.java.simpleName
    /**
     * Reset and refilled only when a bound item's fare string has commas, so it holds the parsed
     * fares of the most recently bound comma-separated row, not of any row in particular.
     */
    var fareList = mutableListOf<Float>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDeptTime: TextView = view.findViewById(R.id.tvDeptTime)
        val tvArrivalTime: TextView = view.findViewById(R.id.tvArrivalTime)
        val tvDuration: TextView = view.findViewById(R.id.tvDuration)
        val tvFare: TextView = view.findViewById(R.id.tvFare)
        val tvAvailableSeats: TextView = view.findViewById(R.id.tvAvailableSeats)
        val tvBusType: TextView = view.findViewById(R.id.tvBusType)
        val tvNumber: TextView = view.findViewById(R.id.tvNumber)
        // Holds the layout's own text colours for tvNumber, captured once per holder, so the
        // non-blocked branch can restore them after a blocked row grayed the number.
        val numberDefaultColors = tvNumber.textColors
        val tvDiscountPercent: TextView = view.findViewById(R.id.tvDiscountPercent)
        val tvFarePrice: TextView = view.findViewById(R.id.tvFarePrice)
        val tvTaxStatus: TextView = view.findViewById(R.id.tvTaxStatus)
        val tvSocialDistancing: TextView = view.findViewById(R.id.tvSocial)
        val layoutRoute: LinearLayout = view.findViewById(R.id.layout_route)
        val mainCL: ConstraintLayout = view.findViewById(R.id.mainCL)
        val layoutDiscount: RelativeLayout = view.findViewById(R.id.layout_discount)
        val tv_description: TextView = view.findViewById(R.id.tv_description)
        val layoutBookingTime: LinearLayout = view.findViewById(R.id.layoutBookingTime)
        val tvBookingAvailability: TextView = view.findViewById(R.id.tvBookingAvailability)
        val iconBaggage: ImageView = view.findViewById(R.id.iconBaggage)
        val iconEntertainment: ImageView = view.findViewById(R.id.iconEntertainment)
        val iconWifi: ImageView = view.findViewById(R.id.iconWifi)
        val iconUsbport: ImageView = view.findViewById(R.id.iconUsbport)
        val availableRouteCardView: LinearLayout = view.findViewById(R.id.availableRouteCardView)
        val blueBusImg: ImageView = view.findViewById(R.id.blueBusImg)
        val blueCircleImg: ImageView = view.findViewById(R.id.blueCircleImg)
        val yellowCircleImg: ImageView = view.findViewById(R.id.yellowCircleImg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.adapter_available_routes_new, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return availableRoutesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemList: MutableList<Any> = mutableListOf()
        val thisItem = availableRoutesList.get(position)
        holder.tvDeptTime.text = "${thisItem.depTime ?: context.getString(R.string.empty)}"
        holder.tvArrivalTime.text = "${thisItem.arrTime ?: context.getString(R.string.empty)}"

        val busAmenitiesList = availableRoutesList[position].busAmenities
        val amenities = availableRoutesList[position].amenities
        // A recycled holder still shows the previous row's icons; clearing all four first means a
        // row with fewer amenities leaves the extra icons empty.
        Glide.with(context).clear(holder.iconBaggage)
        Glide.with(context).clear(holder.iconEntertainment)
        Glide.with(context).clear(holder.iconWifi)
        Glide.with(context).clear(holder.iconUsbport)
        // The elvis binds before !=, so this reads (amenities ?: "Empty") != "Empty": icons load
        // only when amenities is non-null and not the text "Empty".
        if (amenities ?: "Empty" != "Empty") {
            // Entry 0 is skipped and entries 1 to 4 fill the baggage, entertainment, wifi and USB
            // icons in that order; any entry past index 4 is not shown.
            for (index in 1 until busAmenitiesList!!.size) {
                when (index) {
                    1 -> {
                        Glide.with(context).load(busAmenitiesList[index].imageUrl)
                            .into(holder.iconBaggage)
                    }
                    2 -> {
                        Glide.with(context).load(busAmenitiesList[index].imageUrl)
                            .into(holder.iconEntertainment)
                    }
                    3 -> {
                        Glide.with(context).load(busAmenitiesList[index].imageUrl)
                            .into(holder.iconWifi)
                    }
                    4 -> {
                        Glide.with(context).load(busAmenitiesList[index].imageUrl)
                            .into(holder.iconUsbport)
                    }
                }
            }
        }

        // Both branches of the multi-station check below set this colour again, so this value does
        // not reach the screen.
        holder.tvDiscountPercent.setTextColor(context.resources.getColor(R.color.black))

        try {
            val duration: String? = thisItem.duration
            if (duration != null) {
                // Expects "HH:MM". For example "02:30" gives "2h 30m" and "05:00" gives "5h";
                // "00:45" loses only its first zero and shows "0h 45m". Text without a colon
                // throws on durations[1], which is caught and logged, and the duration text is not
                // set on that bind.
                val durations: List<String> =
                    duration.trim().split(":")
                val hour: String = durations[0]
                val mins: String = durations[1]
                var finalhour = ""
                if (hour.indexOf("0") == 0) {
                    finalhour = hour.substring(1)
                } else {
                    finalhour = hour
                }
                if (mins == "00") {
                    holder.tvDuration.text = "${finalhour}h"
                } else {
                    holder.tvDuration.text = "${finalhour}h ${mins}m"
                }

            }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMessage " + e.message)
        }

        val discountPercentage = thisItem.discountPercentage

        // Compares the printed form, so both an integer 0 and a float 0.0 hide the badge; a value
        // of 10 shows "10 % OFF".
        if (discountPercentage != null && discountPercentage.toString().trim() != "0" && discountPercentage.toString().trim() != "0.0") {
            holder.layoutDiscount.visible()
            holder.tvDiscountPercent.text = "${discountPercentage} % OFF"
        } else {
            holder.layoutDiscount.gone()
        }

        var fare = thisItem.fareStr

        // A comma-separated fare string shows the lowest of its fares
        if (fare!=null&&fare.contains(","))
        {
            this.fareList = mutableListOf()

            // For example "12.5,10,abc" parses to 12.5 and 10.0, skips "abc" and the empty parts,
            // and the card shows the currency symbol followed by "10.0".
            val farelist= fare.split(",")

            for (i in farelist.indices)
            {
                try {
                    if(!farelist[i].isNullOrEmpty())
                        if(farelist[i].toFloatOrNull()!=null)
                        {
                            val flt = farelist[i].toFloat()
                            this.fareList.add(flt)
                        }
                }
                catch (e:Exception)
                {
                    e.printStackTrace()

                }

            }

            holder.tvFare.text = " " +AppData.currencyType + "${this.fareList.minOrNull()}"

        }
        else
        {
            // A fare without commas is shown as received, prefixed by a space and the currency
            // symbol.
            holder.tvFare.text = " " +AppData.currencyType + "${thisItem.fareStr ?: context.getString(R.string.empty)}"
        }

        val socialDistancingGuaranteed = thisItem.socialDistancingGuaranteed
        // A null flag hides the label just as false does.
        if (socialDistancingGuaranteed != null) {
            if (socialDistancingGuaranteed) {
                holder.tvSocialDistancing.visible()
                holder.tvSocialDistancing.setTextColor(Color.parseColor(textColor))
            } else {
                holder.tvSocialDistancing.gone()
            }
        } else{
            holder.tvSocialDistancing.gone()
        }

        // The ABC subdomain shows VAT wording instead of the generic tax text
        var taxString = context.getString(R.string.inclusiveTaxesShort)
        // Tax wording is chosen in order: the short inclusive text by default, the exclusive VAT
        // text for the ABC subdomain, and then, when AppData.chargesInclusive is set, the
        // inclusive text or, for that subdomain, the inclusive VAT text.
        if (AppData.subDomainName == context.getString(R.string.abc_subdomain))
         taxString = context.getString(R.string.exclusiveVat)

        if(AppData.chargesInclusive) {
             taxString =   context.getString(R.string.inclusiveTaxesShort)
            if (AppData.subDomainName == context.getString(R.string.abc_subdomain))
                taxString =   context.getString(R.string.inclusiveVat)

        }

        val serviceTaxApplicable = thisItem.isServiceTaxApplicable
        // The label appears only when the flag is true; false and null both clear it and hide it.
        if (serviceTaxApplicable != null) {
            if (serviceTaxApplicable) {

                holder.tvTaxStatus.visible()
                holder.tvTaxStatus.text = "${taxString}"
            } else {
                holder.tvTaxStatus.text = ""
                holder.tvTaxStatus.gone()
            }
        } else {
            holder.tvTaxStatus.text = ""
            holder.tvTaxStatus.gone()
        }

        // Writes the shown tax text back into the list item, so code reading the Result later gets
        // the label as displayed, or an empty string when it was hidden.
        thisItem.taxStatus = holder.tvTaxStatus.text.toString()

        holder.tvAvailableSeats.text =
            "${thisItem.availableSeats ?: context.getString(R.string.empty)} Seats left"
        holder.tvBusType.text = "${thisItem.busType ?: context.getString(R.string.empty)}"
        holder.tvNumber.text = "${thisItem.number ?: context.getString(R.string.empty)}"

        // Both the route row and the whole card report the route layout view and the position
        // captured at bind time.
        holder.layoutRoute.setOnClickListener {
            onItemClickListener.onClick(holder.layoutRoute, position)
        }

        holder.mainCL.setOnClickListener {
            onItemClickListener.onClick(holder.layoutRoute, position)
        }

        try {
            // A null description throws on the !! inside the try, and the catch hides the view,
            // the same as an empty or blank description or a false flag.
            if (thisItem.is_show_description && !thisItem.description!!.trim()
                    .isEmpty() && !thisItem.description!!.isEmpty()
            ) {
                holder.tv_description.visibility = View.VISIBLE
                holder.tv_description.text = thisItem.description!!.trim()
            } else
                holder.tv_description.visibility = View.GONE

        } catch (exp: Exception) {
            holder.tv_description.visibility = View.GONE
        }

        val isAllowMultiStationBlockedService = thisItem.isAllowMultiStationBlockedService
        // A null flag counts as false. Blocked services get the booking time row and gray text,
        // discount badge and route icons.
        if (isAllowMultiStationBlockedService!=null && isAllowMultiStationBlockedService) {
            holder.layoutBookingTime.visible()

            // When no allowed time is given, the booking time view is cleared.
            if (thisItem.multiStationAllowedTime != null){
                holder.tvBookingAvailability.text = thisItem.multiStationAllowedTime
            } else {
                holder.tvBookingAvailability.text = ""
            }

            holder.tvDiscountPercent.setTextColor(ContextCompat.getColor(context, R.color.blackShadeNew))
            holder.tvDiscountPercent.backgroundTintList = ContextCompat.getColorStateList(context, R.color.mediumGray)

            holder.tvDeptTime.setTextColor(ContextCompat.getColor(context, R.color.grayColorNewOne))
            holder.tvArrivalTime.setTextColor(ContextCompat.getColor(context, R.color.grayColorNewOne))
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.grayColorNewOne))
            holder.tvFare.setTextColor(ContextCompat.getColor(context, R.color.grayColorNewOne))
            holder.tvDuration.setTextColor(ContextCompat.getColor(context, R.color.grayColorNewOne))

            val grayColorNewOne = ContextCompat.getColor(context, R.color.grayColorNewOne)

            holder.blueCircleImg.setColorFilter(grayColorNewOne)
            holder.yellowCircleImg.setColorFilter(grayColorNewOne)
            holder.blueBusImg.setColorFilter(grayColorNewOne)

        } else {
            holder.layoutBookingTime.gone()

            holder.tvDiscountPercent.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.tvDiscountPercent.backgroundTintList = ContextCompat.getColorStateList(context, R.color.yellowDark)

            holder.tvDeptTime.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.tvArrivalTime.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // Restores the layout's own colours saved in the holder rather than a fixed resource
            // colour.
            holder.tvNumber.setTextColor(holder.numberDefaultColors)
            holder.tvFare.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.tvDuration.setTextColor(ContextCompat.getColor(context, R.color.blackColorShades))

            val grayColorNewOne = ContextCompat.getColor(context, R.color.grayColorNewOne)

            holder.blueCircleImg.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.yellowCircleImg.setColorFilter(ContextCompat.getColor(context, R.color.yellowDark))
            holder.blueBusImg.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))
        }

    }

    /**
     * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds every
     * visible card with no item-level animation.
     */
    fun filterList(filteredList: List<Result>) {
        availableRoutesList = filteredList
        notifyDataSetChanged()
    }

}
