package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.extentions.toast

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private val TAG = CoachActivity::class.java.simpleName
    private var tabsList: List<Tabs> = arrayListOf()
    /**
     * The done button and seat clicks read this list, so it must be set before they can fire.
     */
    private lateinit var selectedSeatDetails: ArrayList<SeatDetail>
    private var selectedTabColor: String? = null

    private var lowerAvailableSeat: Int = 0
    private var upperAvailableSeat: Int = 0
    private lateinit var seatInfoDetails: ArrayList<SeatDetail>
    private lateinit var returnDate: String
    private var isRound: Boolean = false
    private var totalFare: Double = 0.0

    private var STATUS_BOOKED = 2
    private var STATUS_SOCIAL_DISTANCING = 9

    private var LOWER_STATUS_AVAILABLE = 7
    private var UPPER_STATUS_AVAILABLE = 6
    private lateinit var seatInfoL: ArrayList<SeatDetail>
    private lateinit var seatInfoU: ArrayList<SeatDetail>

    override fun onClick(v: View?) {
        // This is reset on every click, so a previous seat's match cannot carry over.
        var flag = false
        when {
            v?.id == R.id.img_back -> {
                onBackPressed()
            }

            v?.id == R.id.img_info -> {
                legendColorsDialog()
            }

            v?.id == R.id.bottombar -> {
                val bottomSheet = ActionBottomDialogFragment(tabsList)
                bottomSheet.show(supportFragmentManager, "ActionBottomDialog")
            }

            v?.id == R.id.btnDone -> {
                // Up to 10 seats are accepted; selecting 11 or more is refused here.
                if (selectedSeatDetails.size > 10) {
                    toast(getString(R.string.selectSeatRestrictionMsg))
                } else {
                    // Only a round trip with a return date uses the two-leg flow; isRound marks
                    // this screen as the return leg.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRound) {
                            // The return fare and seats are stored before the count check, so they
                            // are saved even when the user is asked to change the selection.
                            ModelPreferencesManager.putString("pref total fare return", "$totalFare")
                            setSelectedSeatsReturn(selectedSeatDetails)
                            var mainList = getSelectedSeats()
                            // The return leg must have exactly as many seats as the onward leg,
                            // read back through getSelectedSeats.
                            if (selectedSeatDetails.size > mainList.size) {
                                toast(getString(R.string.returnJourneySeatCountMoreNote))
                            } else if (selectedSeatDetails.size < mainList.size) {
                                toast(getString(R.string.returnJourneySeatCountLessNote))
                            } else {
                                navigateBoardingDroppingActivity()
                            }
                        } else {
                            // For the onward leg, and for one-way trips, the total is stored under
                            // a separate key from the return total.
                            ModelPreferencesManager.putString("pref total fare", "$totalFare")
                            setSelectedSeats(selectedSeatDetails)
                            navigateBoardingDroppingActivity()
                        }
                    } else {
                        ModelPreferencesManager.putString("pref total fare", "$totalFare")
                        setSelectedSeats(selectedSeatDetails)
                        navigateBoardingDroppingActivity()
                    }
                }
            }

            v?.id == R.id.lowertab -> {
                Log.d(TAG, "selectedTabColor lower $selectedTabColor")
                // Setting resource 0 removes the tab's background, so only the text and underline
                // colours show which tab is active.
                findViewById<Button>(R.id.lowertab).setBackgroundResource(0)
                findViewById<Button>(R.id.lowertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<Button>(R.id.uppertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.lightBlackShade))
                findViewById<View>(R.id.upperV)
                    .background = ContextCompat.getDrawable(this, R.color.lightBlackShade)
                findViewById<View>(R.id.lowerV)
                    .background = ContextCompat.getDrawable(this, R.color.colorPrimary)
                // Both labels are rebuilt on every switch; with 12 lower seats free the lower
                // label ends in " (12)". Only the upper label is uppercased.
                findViewById<Button>(R.id.lowertab).text =
                    getString(R.string.lower) + " ($lowerAvailableSeat)"
                findViewById<Button>(R.id.uppertab).text =
                    getString(R.string.upper).toUpperCase() + " ($upperAvailableSeat)"
                // Only one deck layout is visible at a time, and the other is GONE so it takes no
                // space.
                findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.GONE
            }

            v?.id == R.id.uppertab -> {
                Log.d(TAG, "selectedTabColor upper $selectedTabColor")
                findViewById<Button>(R.id.uppertab).setBackgroundResource(0)
                findViewById<Button>(R.id.lowertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.lightBlackShade))
                findViewById<Button>(R.id.uppertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<View>(R.id.lowerV)
                    .background = ContextCompat.getDrawable(this, R.color.lightBlackShade)
                findViewById<View>(R.id.upperV)
                    .background = ContextCompat.getDrawable(this, R.color.colorPrimary)
                findViewById<Button>(R.id.lowertab).text =
                    getString(R.string.lower) + " ($lowerAvailableSeat)"
                findViewById<Button>(R.id.uppertab).text =
                    getString(R.string.upper).toUpperCase() + " ($upperAvailableSeat)"
                findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility = View.GONE
            }
            // A null tag ends matching here, so the branches below may treat v and its tag as
            // non-null; seat views must carry a SeatStatusData tag or the casts throw.
            v?.tag == null -> {
                // Views without seat data are ignored
            }
            (v.tag as SeatStatusData).status == UPPER_STATUS_AVAILABLE ||
                    (v.tag as SeatStatusData).status == LOWER_STATUS_AVAILABLE -> {
                val cl = findViewById<CoordinatorLayout>(R.id.mainParentLayout)
                resetBottomMargin(true, cl)

                if (selectedSeatDetails.size > 0) {
                    // Lower and upper decks use different "available" codes, and that code alone
                    // decides which deck list the view id indexes into.
                    if ((v.tag as SeatStatusData).status == LOWER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoL
                    } else if ((v.tag as SeatStatusData).status == UPPER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoU
                    }
                    for (i in selectedSeatDetails.indices) {
                        // A seat view's id is a 1-based position in the deck's seat list, so id 5
                        // reads index 4.
                        if (seatInfoDetails[v.id.minus(1)].number.equals(
                                selectedSeatDetails[i].number
                            )
                        ) {
                            // The seat is already in the selection, so the click goes to
                            // seatSelection with its stored gender instead of being added again.
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        // Ladies-only seats are added with gender 2 and gents-only seats with 1,
                        // the same codes the popup menu uses. Any other seat asks the user to
                        // choose.
                        if (seatInfoDetails[v.id.minus(1)].isLadiesSeat!!) {
                            seatNumberAddRemove(
                                seatInfoDetails[v.id.minus(1)],
                                v,
                                (v.tag as SeatStatusData).value!!,
                                2
                            )
                        } else if (seatInfoDetails[v.id.minus(1)].isGentsSeat!!) {
                            seatNumberAddRemove(
                                seatInfoDetails[v.id.minus(1)],
                                v,
                                (v.tag as SeatStatusData).value!!,
                                1
                            )
                        } else {
                            showSeatSelectPopup(v)
                        }
                    } else {
                        // A selected seat is expected to have a stored gender, since the `!!`
                        // throws if it is null.
                        val gender = seatInfoDetails[v.id.minus(1)].selectedGender!!
                        seatSelection(this, v, gender)
                    }
                } else {
                    if ((v.tag as SeatStatusData).status == LOWER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoL
                    } else if ((v.tag as SeatStatusData).status == UPPER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoU
                    }
                    if (seatInfoDetails[v.id.minus(1)].isLadiesSeat!!) {
                        seatNumberAddRemove(
                            seatInfoDetails[v.id.minus(1)],
                            v,
                            (v.tag as SeatStatusData).value!!,
                            2
                        )
                    } else if (seatInfoDetails[v.id.minus(1)].isGentsSeat!!) {
                        seatNumberAddRemove(
                            seatInfoDetails[v.id.minus(1)],
                            v,
                            (v.tag as SeatStatusData).value!!,
                            1
                        )
                    } else {
                        showSeatSelectPopup(v)
                    }
                }
            }

            (v.tag as SeatStatusData).status == STATUS_BOOKED -> {
                toast(getString(R.string.seatIsBooked))
            }

            (v.tag as SeatStatusData).status == STATUS_SOCIAL_DISTANCING -> {
                toast(getString(R.string.socialDistanceBlockMsg))
            }
        }
    }

    private fun showCustomPopupMenu(view: View) {
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.PopupMenuStyle)
        val popupMenu = PopupMenu(contextThemeWrapper, view)
        popupMenu.inflate(R.menu.seat_layout_menu)

        // Show icons on Android 11 and above
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true)
        }

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Male maps to gender 1 and female to 2. Returning true marks the item click as
                // handled.
                R.id.maleMI -> {
                    seatSelection(this@CoachActivity, view, 1)
                    true
                }

                R.id.femaleMI -> {
                    seatSelection(this@CoachActivity, view, 2)
                    true
                }

                else -> false
            }
        }

        popupMenu.show()
    }

}
