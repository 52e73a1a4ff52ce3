/*
 * Binds booking Transactions to cards that show the route, the travel day, the PNR, when the
 * booking was made, an action label and a time or status line. Each bind takes the day parts from
 * travelDate in yyyy-MM-dd form and builds the remaining-time text from travelDate plus time. Taps
 * on the card or on the rate button set a tag string on the view and pass it with the row position
 * to one OnItemClickListener, which tells the two apart by that tag.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDayOfMonth
import com.pelvemex.mba.tsoperator.util.common.getDayOfWeek
import com.pelvemex.mba.tsoperator.util.common.getMinDiffFromFutureDate
import com.pelvemex.mba.tsoperator.util.common.getMonthInEnglish
import com.pelvemex.mba.tsoperator.util.common.inputFormatToDMYHM

class BookingAdapter(
    private val tag: String,
    private val context: Context,
    private val onItemClickListener: OnItemClickListener, private var bookingList: MutableList<Transaction>
) : RecyclerView.Adapter<BookingAdapter.ViewHolder>() {

    private var TAG = "BookingAdapter"
    var colorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.child_booking_list, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOriginDest: TextView = view.findViewById(R.id.tvOriginDest)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val layoutBooking: LinearLayout = view.findViewById(R.id.layout_booking)
        val btnRateUs: Button = view.findViewById(R.id.btnRateUs)
        val dateTV: AppCompatTextView = view.findViewById(R.id.dateTV)
        val monthTV: AppCompatTextView = view.findViewById(R.id.monthTV)
        val pnrTV: AppCompatTextView = view.findViewById(R.id.pnrTV)
        val remaininTime: AppCompatTextView = view.findViewById(R.id.remainingTV)
        val bookingStaus: AppCompatTextView = view.findViewById(R.id.bookingStatusTV)
        val dayTV: AppCompatTextView = view.findViewById(R.id.dayTV)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookingDetails = bookingList[position]
        holder.tvOriginDest.text = "${bookingDetails.originName} - ${bookingDetails.destinationName}"
        // travelDate and createdAt must be non-null, because the !! throws for a null.
        holder.tvDate.text = "${getDateEDMY(bookingDetails.travelDate!!)}"
        // Day of week, day of month and month name are each parsed from travelDate with the
        // yyyy-MM-dd pattern.
        holder.dayTV.text =
            getDayOfWeek(bookingDetails.travelDate.toString(), "yyyy-MM-dd")
        holder.dateTV.text =
            getDayOfMonth(bookingDetails.travelDate.toString(), "yyyy-MM-dd")
        holder.monthTV.text =
            getMonthInEnglish(bookingDetails.travelDate.toString(), "yyyy-MM-dd")
        holder.pnrTV.text = "${context.getString(R.string.pnr)} ${bookingDetails.pnrNumber}"

        // This replaces the travel date just put in tvDate, so the line shows the booking time,
        // formatted as dd/MM/yyyy hh:mm a, inside the booked_on string.
        holder.tvDate.text = context.getString(R.string.booked_on,inputFormatToDMYHM(bookingDetails.createdAt!!,"dd/MM/yyyy hh:mm a"))
        // Only an explicit false gives see_details for every status. True or null falls to the
        // else branch, where a Cancelled transaction gets see_details and every other status gets
        // confirm_booking.
        if (bookingDetails.isEPhoneBooking == false) {
            holder.bookingStaus.text = context.getString(R.string.see_details)
        } else {
            if (bookingDetails.transactionStatus=="Cancelled"){
                holder.bookingStaus.text = context.getString(R.string.see_details)
            }else{
                holder.bookingStaus.text = context.getString(R.string.confirm_booking)
            }

        }

        // Travel date and time are joined with a space into one string, and the result is read as
        // minutes, as the mins_remaining text shows.
        val minDiff=getMinDiffFromFutureDate(bookingDetails.travelDate+" "+bookingDetails.time)
        // For Booked trips, a value above 60 shows will_be_travelling. A value above 0 and up to
        // 60 shows the count; for example, 45 gives 45 followed by mins_remaining. A value of 0 or
        // less shows trip_completed in green.
        if (bookingDetails.transactionStatus == "Booked"){
            if (minDiff>60 ){
                holder.remaininTime.text = context.getString(R.string.will_be_travelling)
                holder.remaininTime.setTextColor(ContextCompat.getColor(context, R.color.darkTextColor))
            } else {
                if (minDiff>0){
                    holder.remaininTime.text = "${minDiff}${context.getString(R.string.mins_remaining)}"
                    holder.remaininTime.setTextColor(ContextCompat.getColor(context, R.color.darkTextColor))
                }else{
                    holder.remaininTime.text = context.getString(R.string.trip_completed)
                    holder.remaininTime.setTextColor(ContextCompat.getColor(context, R.color.lightGreen))
                }
            }
        }else{
            // Any other status, such as Cancelled, is shown as its own text in red.
            holder.remaininTime.text = bookingDetails.transactionStatus
            holder.remaininTime.setTextColor(
                ContextCompat.getColor(
                    context, R.color.colorRed
                )
            )
        }

        // The bookingDetails and rateUs tags let the shared listener tell a card tap from the
        // rating button; both pass the position captured at this bind.
        holder.layoutBooking.setOnClickListener {
            holder.layoutBooking.tag = context.getString(R.string.bookingDetails)
            onItemClickListener.onClick(holder.layoutBooking, position)
        }
        holder.btnRateUs.setOnClickListener {
            holder.btnRateUs.tag = context.getString(R.string.rateUs)
            onItemClickListener.onClick(holder.btnRateUs, position)
        }
    }

    override fun getItemCount(): Int {
        return bookingList.count()
    }
}
