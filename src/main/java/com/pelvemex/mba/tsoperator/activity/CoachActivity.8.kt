package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private var LOWER_STATUS_AVAILABLE = 0
    private var UPPER_STATUS_AVAILABLE = 0
    private val TAG: String = javaClass.simpleName
    private var seatInfoDetails: ArrayList<SeatDetail>? = null
    private var seatInfoL = ArrayList<SeatDetail>()
    private var seatInfoU = ArrayList<SeatDetail>()

    // Colours the seat view by the selected fare filter and the ladies or gents reservation.
    private fun seatFilterColor(
        view: TextView,
        position: Int,
        selectedFilterPrice: String,
        isHorizontal: Boolean?,
        isBerth: Boolean?,
        fullServiceResponse: ServiceDetails,
        seatNumber: String?,
        is_ladies_seat: Boolean?,
        is_gents_seat: Boolean?
    ) {
        // The tag is compared by equality with an Int, so a tag that is not an equal Int matches
        // neither branch and leaves seatInfoDetails unchanged.
        if (view.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL
        } else if (view.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU
        }

        // There is no break, so every entry with the same number is applied in turn. A null
        // coachDetails or seatDetails throws here.
        for (indexNum in 0..<fullServiceResponse.coachDetails!!.seatDetails!!.size) {
            Log.d(
                TAG,
                "seatNumber1 " + seatNumber + " seatNumber2 " + fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number
            )
            // An empty number or a gangway entry never gets coloured. The empty check runs first,
            // so a null isGangway throws only for a non-empty matching number.
            if (seatNumber == fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number && fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number!!.isNotEmpty() && !fullServiceResponse.coachDetails!!.seatDetails!![indexNum].isGangway!!) {
                // A non-numeric filter string throws NumberFormatException. Fares are compared as
                // exact Doubles, so "450" matches a fare of 450.0.
                if (selectedFilterPrice.toDouble() == fullServiceResponse.coachDetails!!.seatDetails!![indexNum].fare) {

                    // A null isHorizontal throws here, while the ladies and gents checks below
                    // treat null as false.
                    if (isHorizontal!!){
                        view.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    }else{
                        if (isBerth!!) view.setBackgroundResource(R.drawable.b_available) else view.setBackgroundResource(
                            R.drawable.s_available
                        )
                    }
                    view.isEnabled = true
                } else {
                    if (isHorizontal!!) {
                        view.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    }else{
                        if (isBerth!!) view.setBackgroundResource(R.drawable.b_available) else view.setBackgroundResource(
                            R.drawable.s_available
                        )
                    }
                    view.isEnabled = true
                    view.alpha = 0.2f // Dim seats whose fare doesn't match the filter
                }

                // This runs after the fare step, so the ladies or gents background replaces it but
                // keeps the enabled state and alpha set above.
                if (is_ladies_seat == true) {
                    if (isHorizontal == true){
                        view.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                    }else {
                        if (isBerth!!) view.setBackgroundResource(R.drawable.b_ladies_available) else view.setBackgroundResource(
                            R.drawable.s_ladies_available
                        )
                    }
                } else if (is_gents_seat != null && is_gents_seat == true) {
                    if (isHorizontal == true) {
                        view.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                    } else {
                        if (isBerth!!) view.setBackgroundResource(R.drawable.b_gents_available) else view.setBackgroundResource(
                            R.drawable.s_gents_available
                        )
                    }

                }
                Log.d(
                    TAG,
                    "isViewEnabled====> " + view.isEnabled + " ---- " + (fullServiceResponse.coachDetails!!.seatDetails!!.any { it.fare == selectedFilterPrice }) + " isLowerOrUpper " + view.tag
                )
            }
        }
    }

}
