package com.pelvemex.mba.tsoperator.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import java.util.Locale

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private var upperAvalibility: Boolean? = false
    /**
     * These counters are fields and are not reset in serviceDetailsResponse, so each call adds to
     * whatever an earlier call left.
     */
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    private var isGstApplicable = false
    private lateinit var selectedSeatColor: String

    private lateinit var selectedFilterPrice: String

    /**
     * Splits the seats of the service into the lower and upper deck, counts the available seats
     * (only those matching the selected price filter when one is selected) and draws both decks.
     */
    private fun serviceDetailsResponse(response: ServiceDetails?, selectedPosition: Int) {
        if (response?.origin != null) {
            val layoutRow = response.coachDetails?.noOfCols?.plus(3)
            layoutRow!!
            // Two more than layoutRow's offset. For example, 10 rows gives 14.
            val layoutColumn = response.coachDetails?.noOfRows?.plus(4)!!
            val seatListUpper = ArrayList<SeatDetail>()
            val seatListLower = ArrayList<SeatDetail>()
            var isLowerScroll: Int
            var isUpperScroll: Int
            var isDriverAvailable = false
            var deckAvaliable = false
            // highest column id among all seats
            var rowVal = 0

            // A null driverPosition becomes the string "null".
            var s = response.coachDetails?.driverPosition.toString()
            with(response) {
                // seatDetails must be non-null. An empty list gives -1, so the loop body never
                // runs.
                val serviceLastPosition: Int = coachDetails?.seatDetails?.size!! - 1
                var seatRowPosition: Int = 1
                var seatRowPositionLower: Int = 1
                var upperRowCount = 0
                var lowerRowCount = 0
                var availableSeats: SeatDetail

                for (i in 0..serviceLastPosition) {
                    availableSeats = coachDetails?.seatDetails?.get(i)!!
                    val sflag = availableSeats.available
                    val couchType = availableSeats.type
                    val rowId = availableSeats.rowId
                    val colId = availableSeats.colId!!
                    if (rowVal < colId) {
                        rowVal = colId
                    }
                    // number must be non-null here. A "DR_IMG" entry marks that the layout has a
                    // driver cell.
                    if (availableSeats.number?.contains("DR_IMG")!!) {
                        isDriverAvailable = true
                    }

                    availableSeats.reservable = availableSeats.available
                    availableSeats.isUpper = false
                    // Berths take two cells (rowSpan 2) and are marked as not a seat. Everything
                    // else takes one.
                    if (couchType?.lowercase(Locale.getDefault())?.contains("berth") == true || couchType?.lowercase(Locale.getDefault())?.contains("ub") == true || couchType?.lowercase(Locale.getDefault())?.contains("lb") == true || couchType?.lowercase(Locale.getDefault())?.contains("window single lower") == true || couchType?.lowercase(Locale.getDefault())?.contains("window single lower") == true) {
                        availableSeats.berth = true
                        availableSeats.rowSpan = 2
                        availableSeats.seat = false
                    } else {
                        availableSeats.berth = false
                        availableSeats.rowSpan = 1
                    }

                    // A seat is upper when its type contains "upper" or is exactly "ub", "sub" or
                    // "dub", or when its floorType contains "2". Every other seat is lower.
                    if (couchType?.lowercase(Locale.getDefault())?.contains("upper") == true || couchType?.lowercase(Locale.getDefault()) == "ub" || couchType?.lowercase(Locale.getDefault()) == "sub" || couchType?.lowercase(Locale.getDefault()) == "dub" ) {
                        availableSeats.isUpper = true
                        upperAvalibility = availableSeats.isUpper
                        deckAvaliable = true
                    } else if (!availableSeats.floorType.isNullOrBlank() && availableSeats.floorType!!.contains("2") == true) {
                        availableSeats.isUpper = true
                        upperAvalibility = availableSeats.isUpper
                        deckAvaliable = true
                    }
                    availableSeats.isLower = !availableSeats.isUpper!!
                    // An existing true flag is kept. Break and unreservable types also count as
                    // gangway, but isBreak is set only for a type equal to "Break".
                    availableSeats.isGangway = availableSeats.isGangway == true || couchType?.contains("Gang", ignoreCase = true) == true || couchType?.contains(".GY", ignoreCase = true) == true ||
                            couchType?.contains("Break", ignoreCase = true) == true || couchType?.contains("Un Reservable Seat", ignoreCase = true) == true
                    availableSeats.isBreak = couchType?.equals("Break", ignoreCase = true) == true

                    // Gangway seats pass both this check and the upper one, so they go into both
                    // deck lists and, when available, raise both counters.
                    if (availableSeats.isLower == true || availableSeats.isGangway == true) {
                        if (sflag == true) {
                            if (selectedPosition > 0) {
                                // Fare is taken from base_fare first, then base_fare_filter, then
                                // fare, else 0.0. It must equal the selected filter price exactly
                                // as a Double to count.
                                var fare = if (availableSeats.base_fare != null) {
                                    availableSeats.base_fare.toString().toDouble()
                                } else if (availableSeats.base_fare_filter != null) {
                                    availableSeats.base_fare_filter.toString().toDouble()
                                } else if (availableSeats.fare != null) {
                                    availableSeats.fare.toString().toDouble()
                                } else {
                                    0.0
                                }

                                // Reached only when selectedPosition > 0, so selectedFilterPrice
                                // must be set and numeric by then, otherwise this throws.
                                if (fare == selectedFilterPrice.toDouble()) {
                                    lowerAvailableSeat++
                                }
                            } else {
                                lowerAvailableSeat++
                            }
                        }
                        if (lowerRowCount == 0) {
                            seatRowPositionLower = rowId!!
                        }

                        seatListLower.add(availableSeats)
                        if (seatRowPositionLower != rowId) {
                            seatRowPositionLower = rowId!!
                            lowerRowCount++
                        }
                    }

                    if (availableSeats.isUpper == true || availableSeats.isGangway == true) {
                        if (sflag == true) {
                            if (selectedPosition > 0) {
                                var fare = if (availableSeats.base_fare != null) {
                                    availableSeats.base_fare.toString().toDouble()
                                } else if (availableSeats.base_fare_filter != null) {
                                    availableSeats.base_fare_filter.toString().toDouble()
                                } else if (availableSeats.fare != null) {
                                    availableSeats.fare.toString().toDouble()
                                } else {
                                    0.0
                                }

                                if (fare == selectedFilterPrice.toDouble()) {
                                    upperAvailableSeat++
                                }
                            } else {
                                upperAvailableSeat++
                            }
                        }

                        if (upperRowCount == 0) {
                            seatRowPosition = rowId!!
                        }

                        seatListUpper.add(availableSeats)
                        if (seatRowPosition != rowId) {
                            seatRowPosition = rowId!!
                            upperRowCount++
                        }
                    }
                }
            }

            // Derived from the highest column id, not a row. For example, a highest colId of 5
            // gives 7, and the upper deck reuses the same value.
            isLowerScroll = rowVal + 2

                coachlistMakeNew(findViewById<RelativeLayout>(R.id.seatlayout).findViewById<RelativeLayout>(R.id.layoutSeatlower), seatListLower, true, isLowerScroll, layoutColumn, response, s, isDriverAvailable)

            // The upper deck is drawn and the lower/upper tabs are shown only if at least one seat
            // was classified as upper.
            if (deckAvaliable) {
                isUpperScroll = isLowerScroll

                coachlistMakeNew(findViewById<RelativeLayout>(R.id.seatlayout).findViewById<RelativeLayout>(R.id.layoutSeatUpper), seatListUpper, false, isUpperScroll, layoutColumn, response, s, isDriverAvailable)

                findViewById<LinearLayout>(R.id.loweruppertab).visibility = View.VISIBLE
                val tvFilterTitle: TextView = findViewById(R.id.tvFilterTitle)
                tvFilterTitle.gone()
            }
            else {
                findViewById<LinearLayout>(R.id.loweruppertab).visibility = View.GONE

                val tvFilterTitle: TextView = findViewById(R.id.tvFilterTitle)
                tvFilterTitle.gone()
            }
            // Each tab shows its deck label followed by the available count in parentheses.
            findViewById<Button>(R.id.lowertab).text = "${getString(R.string.lower)} ($lowerAvailableSeat)"
            findViewById<Button>(R.id.uppertab).text = "${getString(R.string.upper)} ($upperAvailableSeat)"
        }


        selectedSeatColor =  resources.getString(R.color.colorSelected)

        // This runs even when origin is null, so response and its isServiceTaxApplicable flag must
        // both be non-null or this throws.
        isGstApplicable = response?.isServiceTaxApplicable!!
        // Stored under this exact key, so readers must use the same string.
        ModelPreferencesManager.putBoolean("pref gst applicable", isGstApplicable)

    }

}
