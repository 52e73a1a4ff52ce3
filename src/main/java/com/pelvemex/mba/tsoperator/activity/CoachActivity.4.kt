package com.pelvemex.mba.tsoperator.activity

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.util.extentions.toast

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    /**
     * Must be assigned before prepareFareBreakupData runs, or the first add throws. Entries are
     * only appended, so each call adds to whatever the list already holds.
     */
    private lateinit var fareBreakupList: ArrayList<FareBreakup>

    // Adds an entry for each fare component that is present and does not start with "0".
    private fun prepareFareBreakupData(data: FareBreakupModel) {
        // If fareBreakUpHash itself is null, every check below fails and nothing is added.
        if (data.fareBreakUpHash?.ticketFare != null) {
            // The test is on the text form, so any value that prints with a leading "0", such as 0
            // or 0.0, is left out.
            if (!data.fareBreakUpHash?.ticketFare.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                // The shown value is the currency prefix followed by the number's text. For
                // example, a ticketFare of 450.0 gives currencyType + "450.0".
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.ticketFare
                fareBreakupList.add(fareBreakup)
            }
        }

        // Each later component follows the same null-then-"0" rule. Rows are appended in this
        // fixed order, after Base Fare.
        if (data.fareBreakUpHash?.serviceTaxAmount != null) {
            if (!data.fareBreakUpHash?.serviceTaxAmount.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Service Tax Amount"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.serviceTaxAmount
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.ccCharges != null) {
            if (!data.fareBreakUpHash?.ccCharges.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "CC Charges"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.ccCharges
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.eBookingDiscount != null) {
            if (!data.fareBreakUpHash?.eBookingDiscount.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "e-Booking Discount"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.eBookingDiscount
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.offerDiscount != null) {
            if (!data.fareBreakUpHash?.offerDiscount.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Offer Discount"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.offerDiscount
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.previousPnrDiscount != null) {
            if (!data.fareBreakUpHash?.previousPnrDiscount.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Previous Pnr Discount"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.previousPnrDiscount
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.smartMilesDisc != null) {
            if (!data.fareBreakUpHash?.smartMilesDisc.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Smart Miles Disc"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.smartMilesDisc
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.privilegeCardDiscount != null) {
            if (!data.fareBreakUpHash?.privilegeCardDiscount.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Privilege Card Discount"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.privilegeCardDiscount
                fareBreakupList.add(fareBreakup)
            }
        }

        if (data.fareBreakUpHash?.cashCoupon != null) {
            if (!data.fareBreakUpHash?.cashCoupon.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Cash Coupon"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.cashCoupon
                fareBreakupList.add(fareBreakup)
            }
        }


    }

    override fun error(error: String) {
        toast(error)
    }

    /**
     * Only the message is shown to the user; url is not used here.
     */
    override fun failure(message: String, url: String) {
        toast(message)
    }
}
