package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {
    private lateinit var TAG: String
    private var totalFare = 0.0
    private var LOWER_STATUS_AVAILABLE: Int = 0
    private var UPPER_STATUS_AVAILABLE: Int = 0
    private var seatInfoDetails: ArrayList<SeatDetail> = ArrayList()
    private var seatInfoL: ArrayList<SeatDetail> = ArrayList()
    private var seatInfoU: ArrayList<SeatDetail> = ArrayList()
    private var selectedSeatDetails: ArrayList<SeatDetail>? = ArrayList()
    private var seletedFareTab: Int = 0
    private lateinit var filterPriceList: List<FilterPriceModel>
    private var isRound: Boolean = false
    private var returnDate: String = ""

    /**
     * Matches whole entries after splitting on commas, with no trimming, so "A1, A2" holds " A2"
     * and not "A2".
     */
    fun isSeatNumberExists(totalSeat: String, selectedSeat: String): Boolean {
        var status = false
        val listOfSeatNumber = totalSeat.split(",")
        for (i in listOfSeatNumber) {
            if (i == selectedSeat) {
                status = true
                break
            }
        }
        Log.d(TAG, "seats count => ${listOfSeatNumber.size}")
        Log.d(TAG, "seats found => $status")
        return status
    }

    /**
     * Drops every entry equal to selectedSeat and keeps the rest in order, e.g. "A1,B2,A1" minus
     * "A1" gives "B2".
     */
    fun SeatNumbersReturn(totalSeat: String, selectedSeat: String): String {
        var returnSeatNumbers = ""
        Log.d(TAG, "seats totalSeat => $totalSeat")
        val listOfSeatNumber = totalSeat.split(",")
        val updatedSeat = ArrayList<String>()
        for (i in listOfSeatNumber) {
            if (i != selectedSeat) {
                updatedSeat.add(i)
            }
        }
        returnSeatNumbers = updatedSeat.joinToString(",")
        return returnSeatNumbers
    }

    /**
     * Tapping a seat already in selectedSeatDetails deselects it; otherwise it is added with the
     * chosen gender and its drawable. The price line is then refreshed.
     */
    fun seatNumberAddRemove(
        currentseat: SeatDetail,
        view: View,
        price: String,
        genderType: Int
    ) {
        Log.d(TAG, "selectedSeatDetails==> ${selectedSeatDetails?.size}")
        findViewById<LinearLayout>(R.id.btnSeats).visible()
        findViewById<View>(R.id.bottom_sheet).gone()
        if (selectedSeatDetails?.size!! > 0) {
            var seatIndex = -1
            //------check item exists or not (the last match wins)------
            for (i in 0..selectedSeatDetails!!.size - 1) {
                if (currentseat.number.equals(selectedSeatDetails!!.get(i)?.number)) {// Exists
                    seatIndex = i
                }
            }
            if (seatIndex != -1) {
                //-------already selected and now need to remove from selected seat array--------
                selectedSeatDetails!!.removeAt(seatIndex)
                if (currentseat.isHorizontal == true) {
                    view.setBackgroundResource(R.drawable.ic_horizontal)
                } else {
                    if (currentseat.isBerth != null)
                        if (currentseat.isBerth!!) {
                            view.setBackgroundResource(R.drawable.b_available)
                        } else {
                            view.setBackgroundResource(R.drawable.s_available)
                        }
                    else
                        view.setBackgroundResource(R.drawable.s_available)
                }
                // The filter is cleared on the berth or seater drawable. A ladies or gents
                // drawable set next replaces it.
                view.background.colorFilter = null
                if (currentseat.isLadiesSeat == true) {
                    view.setBackgroundResource(R.drawable.b_ladies_available)
                } else {
                    if (currentseat.isGentsSeat == true) {
                        view.setBackgroundResource(R.drawable.b_gents_available)
                    }
                }
                //--------update prices------------
                setFilterViews(seletedFareTab)
            } else {
                //---------show a message if more seats are added for the return journey---------
                val isReturnReachedMaxIndex: Boolean = try {
                    val selectedSeats = getSelectedSeats()
                    AppData.isRoundTrip() && returnDate.length > 0 && isRound
                            && selectedSeatDetails!!.size == selectedSeats.size
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
                if (isReturnReachedMaxIndex) {
                    toast(this, getString(R.string.returnJourneySeatCountMoreNote))
                } else {
                    //----------set gender based on selection------------
                    currentseat.selectedGender = genderType
                    selectedSeatDetails!!.add(currentseat)
                    //---------add selected seat--------------------
                    when (genderType) {
                        0 -> {
                            if (currentseat.isBerth!!) {
                                view.setBackgroundResource(R.drawable.b_selected)
                            } else {
                                view.setBackgroundResource(R.drawable.s_selected)
                            }
                        }

                        1 -> {
                            if (currentseat.isHorizontal == true) {
                                view.setBackgroundResource(R.drawable.ic_sleeper_male_horizntl)
                            } else {
                                if (currentseat.isBerth!!) {
                                    view.setBackgroundResource(R.drawable.ic_sleeper_male)
                                } else {
                                    view.setBackgroundResource(R.drawable.ic_seater_selected_male)
                                }
                            }
                        }
                        2 -> {
                            if (currentseat.isHorizontal == true) {
                                view.setBackgroundResource(R.drawable.ic_sleeper_female_horizntl)
                            } else {
                                if (currentseat.isBerth!!) {
                                    view.setBackgroundResource(R.drawable.ic_sleeper_female)
                                } else {
                                    view.setBackgroundResource(R.drawable.ic_seater_selected_female)
                                }
                            }
                        }

                        -1 -> {
                            if (currentseat.isBerth!!) {
                                view.setBackgroundResource(R.drawable.b_selected)
                            } else {
                                view.setBackgroundResource(R.drawable.s_selected)
                            }
                        }
                    }
                    //------------check tabs to switch----------

                    if (filterPriceList.isNotEmpty()) {
                        for (i in 0..filterPriceList.size - 1) {
                            if (filterPriceList[i].price != "" && filterPriceList[i].price != "ALL") {
                                if (filterPriceList[i].price!!.toDouble() == price.toDouble()) {
                                    if (seletedFareTab != i) {
                                        setFilterViews(i)
                                        break
                                    } else {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {//-------- it will be empty in 1st iteration-------------
            currentseat.selectedGender = genderType
            selectedSeatDetails!!.add(currentseat)
            //---------add selected seat--------------------
            when (genderType) {
                0 -> {
                    if (currentseat.isBerth!!) {
                        view.setBackgroundResource(R.drawable.b_selected)
                    } else {
                        view.setBackgroundResource(R.drawable.s_selected)
                    }
                }

                1 -> {
                    if (currentseat.isHorizontal == true) {
                        view.setBackgroundResource(R.drawable.ic_sleeper_male_horizntl)
                    } else {
                        if (currentseat.isBerth!!) {
                            view.setBackgroundResource(R.drawable.ic_sleeper_male)
                        } else {
                            view.setBackgroundResource(R.drawable.ic_seater_selected_male)
                        }
                    }
                }
                2 -> {
                    if (currentseat.isHorizontal == true) {
                        view.setBackgroundResource(R.drawable.ic_sleeper_female_horizntl)
                    } else {
                        if (currentseat.isBerth!!) {
                            view.setBackgroundResource(R.drawable.ic_sleeper_female)
                        } else {
                            view.setBackgroundResource(R.drawable.ic_seater_selected_female)
                        }
                    }
                }
            }
            //------------check tabs to switch----------

            if (filterPriceList.isNotEmpty()) {
                for (i in 0..filterPriceList.size - 1) {
                    if (filterPriceList[i].price != "" && filterPriceList[i].price != "ALL") {
                        if (filterPriceList[i].price!!.toDouble() == price.toDouble()) {
                            if (seletedFareTab != i) {
                                setFilterViews(i)
                                break
                            } else {
                                break
                            }
                        }
                    }
                }
            }
        }

        getSelectedSeatNumbers_2()
    }

    /**
     * Rebuilds the comma-joined seat list and the fare total from selectedSeatDetails on every
     * call. With no seats left it resets the labels and shows the bottom sheet instead.
     */
    fun getSelectedSeatNumbers_2() {
        if (selectedSeatDetails?.size!! > 0) {
            var totalNetAmount = 0.0
            var Seats = ""
            for (i in 0..selectedSeatDetails?.size?.minus(1)!!) {
                var selectedSeat = selectedSeatDetails?.get(i)?.number
                var selectedNetFare: String = selectedSeatDetails?.get(i)?.netAmount.toString()
                Log.d(TAG, "Selected Seat $selectedSeat")
                Log.d(TAG, "Selected Seat $selectedNetFare")
                Seats = if (i == 0) {
                    "$selectedSeat"
                } else {
                    Seats + "," + selectedSeat
                }
                totalNetAmount += selectedNetFare.toDouble()
            }
            totalFare = totalNetAmount
            val selectedNumbers = Seats.split(",")
            // From four seats up, only the first three are listed with a count of the rest, e.g.
            // A1..A5 shows "A1,A2,A3 +2more".
            if (selectedNumbers.size >= 4) {
                var selectedSeats: String =
                    selectedNumbers[0] + "," + selectedNumbers[1] + "," + selectedNumbers[2] + " +" + (selectedNumbers.size - 3) + "more"
                findViewById<TextView>(R.id.tvSelectedSeats).text = "Seat(s) | $selectedSeats"
            } else {
                findViewById<TextView>(R.id.tvSelectedSeats).text = "Seats(s) | $Seats"
            }
            // Two decimals in the default locale, e.g. 1234.5 shows as the currency followed by
            // "1234.50".
            findViewById<TextView>(R.id.tvTotalFare).text = AppData.getCurrencyType() + String.format("%.2f", totalFare)

            // Only written while seats are selected. Emptying the selection leaves the last stored
            // list in place.
            ModelPreferencesManager.putString(
                "pref seats with comma", Seats
            )

        } else {

            findViewById<TextView>(R.id.tvSelectedSeats).text = getString(R.string.noSeatSelected)
            findViewById<TextView>(R.id.tvTotalFare).text = AppData.getCurrencyType() + "0"
            //-----show available seat details------
            findViewById<View>(R.id.bottom_sheet).visible()
            resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
            findViewById<LinearLayout>(R.id.btnSeats).gone()
        }
    }

    /**
     * v.tag must be a SeatStatusData, and v.id is a 1-based index into that floor's list, so id 1
     * reads element 0.
     */
    fun seatSelection(context: Context, v: View, genderType: Int = -1) {
        try {
            val seatStatusData = v.tag as SeatStatusData
            // When picks the first equal branch, so if both status values match, the lower floor
            // list is used. A status matching neither keeps whichever list was used before.
            when (seatStatusData.status) {
                LOWER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoL
                }
                UPPER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoU
                }
            }
            val seatDetailsPerFloor = seatInfoDetails.get(v.id - 1) as SeatDetail
            seatNumberAddRemove(seatDetailsPerFloor, v, seatStatusData.value!!, genderType)
        } catch (e: Exception) {
            Log.d("line661", e?.message!!)
        }
    }

}
