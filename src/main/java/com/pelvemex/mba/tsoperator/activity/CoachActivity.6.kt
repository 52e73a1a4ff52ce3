package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.util.extentions.visible
import java.util.Locale

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {
    /**
     * When true, no separate driver icon is drawn, even if the layout lacks a driver cell.
     */
    var is_hide_driver_seat = false

    /**
     * Entries are matched to drawn seats by seat number to show the selected look.
     */
    private var selectedSeatDetails: ArrayList<SeatDetail>? = null

    private var lowerAvailableSeat = 0
    private var isSocialDistancingGuaranteed = false

    private var STATUS_AVAILABLE = 0
    private var STATUS_BOOKED = 0
    private var STATUS_SOCIAL_DISTANCING = 0

    private var LOWER_STATUS_AVAILABLE = 0
    private var UPPER_STATUS_AVAILABLE = 0

    /**
     * An empty value or "ALL" means no price filter is applied.
     */
    private var selectedFilterPrice: String = ""

    /**
     * These lists are indexed by a seat view's id minus one, one list per deck.
     */
    private var seatInfoL: ArrayList<SeatDetail>? = null
    private var seatInfoU: ArrayList<SeatDetail>? = null

    // Builds the seat grid of one deck and sets each seat's look, tag and click handling
    fun coachlistMakeNew(layout: ViewGroup, listArray: ArrayList<SeatDetail>, isLower: Boolean, noOfCol: Int, noOfRow: Int, fullServiceResponse : ServiceDetails, driverPos: String,
                         isDriverExistSeat: Boolean = true) {
        // Old views are cleared so that a rebuild does not stack a second grid on the first.
        layout.removeAllViews()
        layout.removeAllViewsInLayout()
        var gridlayout: GridLayout? = null
        lateinit var seat_info1: TextView

        val serviceList = ArrayList<SeatDetail>()

        gridlayout = GridLayout(applicationContext)
        gridlayout.alignmentMode = GridLayout.ALIGN_BOUNDS
        gridlayout.columnCount = noOfCol

        // One extra row is reserved above the seats, because every seat row is pushed down by one
        // so that row 0 can hold the driver icon.
        gridlayout.rowCount = noOfRow + 1

        // The tag status for available seats must be chosen for this deck before any tag is built
        // in the loop.
        STATUS_AVAILABLE = if (isLower) LOWER_STATUS_AVAILABLE else UPPER_STATUS_AVAILABLE
        var driverPosition = DriverPosition()

        // With a "left" driver, the icon goes in the first listed seat's column, which requires a
        // non-empty list. Otherwise it goes in the second-to-last column. For example, noOfCol 5
        // gives column 3.
        if (driverPos.lowercase(Locale.getDefault()).contains("left")) {
            driverPosition.col = listArray[0].colId
        } else {
            driverPosition.col = noOfCol - 2
        }

        // The separate driver icon is drawn only when the layout has no driver cell of its own and
        // hiding is off. It is added at index 0 in the reserved row 0.
        if (!isDriverExistSeat && !is_hide_driver_seat) {
            seat_info1 = TextView(this)
            seat_info1.setBackgroundResource(R.drawable.ic_driver)
            gridlayout.addView(seat_info1, 0)
            val params = GridLayout.LayoutParams()
            params.setGravity(Gravity.CENTER)
            params.width = resources.getDimension(R.dimen.grid_layout_dimens).toInt()
            params.height = resources.getDimension(R.dimen.grid_layout_dimens).toInt()
            params.columnSpec = GridLayout.spec(
                    driverPosition.col ?: -1
            )
            params.rowSpec = GridLayout.spec(0)
            seat_info1.layoutParams = params
        }

        var seatslist = 0

        for (i in listArray.indices) {
            val availability = listArray[i].available
            val isLadiesSeat = listArray[i].isLadiesSeat
            val isGentsSeat = listArray[i].isGentsSeat
            val seatno = listArray[i].number
            val isgangway = listArray[i].isGangway
            val ishold = listArray[i].isHorizontal ?: false
            val berth = listArray[i].isBerth
            val isSocialDistancing = listArray[i].isSocialDistancing
            val farevalue = listArray[i].fare
            var rowpos = listArray[i].rowId ?: -1
            var colpos = listArray[i].colId ?: -1
            val textView = TextView(this)
            textView.setPadding(10, 10, 10, 10)
            textView.gravity = Gravity.CENTER
            textView.textSize = 10.0f


            // A null isGangway fails this test, so that cell is drawn as a gangway or amenity
            // cell, and it also gets the gangway width below.
            if (isgangway == false) {
                textView.text = ""
                // Ids count only non-gangway cells and start at 1, so serviceList[view.id - 1]
                // maps a seat view back to its SeatDetail. For example, the cells seat, gangway,
                // seat get ids 1 and 2 and sit at serviceList[0] and [1].
                seatslist++
                val id = seatslist
                textView.id = id
                // Inserting at id - 1 always appends, because serviceList grows by one for each id
                // handed out.
                serviceList.add(id - 1, listArray[i])

                // The background is set in layers, and each later step overwrites the earlier one:
                // the base look, then social distancing or ladies/gents, then the price filter,
                // then the selection. A selected seat therefore always shows as selected.
                if (availability == true) {
                    textView.setTextColor(Color.BLACK)
                    if (ishold) {
                        textView.setBackgroundResource(R.drawable.b_available_horizontal)
                    } else if (berth == true) {
                        textView.setBackgroundResource(R.drawable.ic_sleeper_unselected_clean)

                    } else {
                        textView.setBackgroundResource(R.drawable.s_available)
                    }
                    // isSocialDistancing is dereferenced only when the guarantee flag is set,
                    // because && short-circuits.
                    if (isSocialDistancingGuaranteed && isSocialDistancing!!) {
                        textView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                        textView.text = "X"
                        val tag: SeatStatusData = SeatStatusData()
                        tag.status = STATUS_SOCIAL_DISTANCING
                        tag.value = farevalue.toString()
                        textView.tag = tag
                    } else {
                        if (isLadiesSeat == true) {
                            if (ishold) {
                                textView.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                            } else {
                                if (berth!!) textView.setBackgroundResource(R.drawable.b_ladies_available) else textView.setBackgroundResource(
                                        R.drawable.s_ladies_available
                                )
                            }
                            val tag: SeatStatusData = SeatStatusData()
                            tag.status = STATUS_AVAILABLE
                            tag.value = farevalue.toString()
                            textView.tag = tag
                        } else if (isGentsSeat == true) {
                            if (ishold) {
                                textView.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                            } else {
                                if (berth!!) textView.setBackgroundResource(R.drawable.b_gents_available) else textView.setBackgroundResource(
                                        R.drawable.s_gents_available
                                )
                            }
                            val tag: SeatStatusData = SeatStatusData()
                            tag.status = STATUS_AVAILABLE
                            tag.value = farevalue.toString()
                            textView.tag = tag
                        } else {
                            if (ishold) {
                                textView.setBackgroundResource(R.drawable.b_available_horizontal)
                            } else if (berth == true) {
                                textView.setBackgroundResource(R.drawable.ic_sleeper_unselected_clean)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                            val tag: SeatStatusData = SeatStatusData()
                            tag.status = STATUS_AVAILABLE
                            tag.value = farevalue.toString()
                            textView.tag = tag
                        }
                    }

                    // An empty filter or "ALL" leaves every seat in its normal colours.
                    if (selectedFilterPrice.isNotEmpty() && selectedFilterPrice != "ALL") {
                        seatFilterColor(
                                textView,
                                i,
                                selectedFilterPrice,
                                ishold,
                                berth,
                                fullServiceResponse,
                                seatno,
                                isLadiesSeat,
                                isGentsSeat,
                        )
                    }

                    // The first selected entry whose number matches this seat sets the look, and
                    // break ends the scan. A selectedGender other than 0, 1 or 2 keeps the
                    // available background. Any exception is swallowed, which leaves the seat with
                    // its available look.
                    try {
                        // Selection is skipped when nothing is selected or the seat has no number.
                        if (selectedSeatDetails != null && selectedSeatDetails?.size!! > 0 && seatno != null) {
                            for (j in 0..selectedSeatDetails?.size!! - 1) {
                                if (selectedSeatDetails?.get(j)?.number == seatno) {
                                    if (ishold) {
                                        val selectGender1 =
                                                selectedSeatDetails?.get(j)?.selectedGender
                                        if (selectGender1 == 0) {
                                            textView.setBackgroundResource(R.drawable.b_selected_horizontal)


                                        } else if (selectGender1 == 1) {
                                            textView.setBackgroundResource(R.drawable.ic_sleeper_male_horizntl)

                                        } else if (selectGender1 == 2) {
                                            textView.setBackgroundResource(R.drawable.ic_sleeper_female_horizntl)

                                        }
                                        break


                                    } else {
                                        if (berth!!) {
                                            val selectGender1 =
                                                    selectedSeatDetails?.get(j)?.selectedGender
                                            if (selectGender1 == 0) {
                                                textView.setBackgroundResource(R.drawable.b_selected)

                                            } else if (selectGender1 == 1) {
                                                textView.setBackgroundResource(R.drawable.ic_sleeper_male)

                                            } else if (selectGender1 == 2) {
                                                textView.setBackgroundResource(R.drawable.ic_sleeper_female)
                                            }
                                            break
                                        } else {
                                            val selectGender1 =
                                                    selectedSeatDetails?.get(j)?.selectedGender
                                            if (selectGender1 == 0) {
                                                textView.setBackgroundResource(R.drawable.s_selected)

                                            } else if (selectGender1 == 1) {
                                                textView.setBackgroundResource(R.drawable.ic_seater_selected_male)

                                            } else if (selectGender1 == 2) {
                                                textView.setBackgroundResource(R.drawable.ic_seater_selected_female)
                                            }
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.message

                    }


                } else {

                    // A seat that is not available gets the booked status, unless social
                    // distancing applies. If an exception is thrown here, such as a null berth
                    // flag, the view keeps whatever background was already set and may have no
                    // tag.
                    try {

                        if (ishold) {

                            textView.setBackgroundResource(R.drawable.ic_horizontal)
                        } else {

                            if (berth!!) {
                                textView.setBackgroundResource(R.drawable.ic_sleeper_unselected_clean)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                        }
                        if (isSocialDistancingGuaranteed && isSocialDistancing!!) {
                            textView.setTextColor(Color.BLACK)
                            textView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                            textView.text = "X"
                            val tag: SeatStatusData = SeatStatusData()
                            tag.status = STATUS_SOCIAL_DISTANCING
                            tag.value = farevalue.toString()
                            textView.tag = tag
                        } else {
                            if (isLadiesSeat == true) {
                                textView.setTextColor(Color.BLACK)
                                textView.setBackgroundColor(resources.getColor(R.color.colorReservedLadies))
                                if (ishold) {
                                    textView.setBackgroundResource(R.drawable.b_ladies_reserved_horizontal)
                                } else {
                                    if (berth!!) textView.setBackgroundResource(R.drawable.b_ladies_reserved) else textView.setBackgroundResource(
                                            R.drawable.s_ladies_reserved
                                    )
                                }
                                val tag: SeatStatusData = SeatStatusData()
                                tag.status = STATUS_BOOKED
                                tag.value = farevalue.toString()
                                textView.tag = tag
                            } else {
                                textView.setTextColor(Color.BLACK)
                                if (ishold) {
                                    textView.setBackgroundResource(R.drawable.b_reserved_horizontal)
                                } else {
                                    if (berth!!) textView.setBackgroundResource(R.drawable.ic_sleeper_selected_clean) else textView.setBackgroundResource(
                                            R.drawable.s_reserved
                                    )
                                }
                                val tag: SeatStatusData = SeatStatusData()
                                tag.status = STATUS_BOOKED
                                tag.value = farevalue.toString()
                                textView.tag = tag
                            }
                        }

                    } catch (e: Exception) {
                        if (e.message != null) e.message
                    }
                }
            } else {
                textView.setTextColor(Color.WHITE)
                // Non-seat cells must carry a number, because a null one throws here outside any
                // try. Markers are matched as substrings in this order, and a cell with none of
                // them gets no background.
                if (seatno?.contains("DR_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.ic_driver)
                } else if (seatno?.contains("TV_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.television)
                } else if (seatno?.contains("PA_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.restaurant)
                } else if (seatno?.contains("WR_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.wash_room)
                } else if (seatno?.contains("SM_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.smoking_area)
                } else if (seatno?.contains("ST_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.stair)
                }
            }
            gridlayout.addView(textView)
            val params = GridLayout.LayoutParams()

            // The height is chosen by berth type first. A horizontal cell then overrides both the
            // width and the height.
            if (berth == true) {
                params.height = resources.getDimension(R.dimen.is_birth_true_height).toInt()
            } else {
                params.height = resources.getDimension(R.dimen.is_birth_false_height).toInt()
            }
            if (ishold) {
                params.width = resources.getDimension(R.dimen.is_horizontal_width).toInt()
                params.height = resources.getDimension(R.dimen.is_horizontal_height).toInt()
            } else if (isgangway != false) {
                params.width = resources.getDimension(R.dimen.gangway_true_width).toInt()
            } else {
                params.width = resources.getDimension(R.dimen.gangway_false_width).toInt()
            }
            // Margins and padding are raw pixels and are not scaled for screen density.
            params.rightMargin = 5
            params.topMargin = 5
            params.leftMargin = 5
            params.bottomMargin = 5
            params.setGravity(Gravity.CENTER)
            // Horizontal seats span two columns, starting at their colId.
            if (ishold) {
                params.columnSpec = GridLayout.spec(
                        colpos,
                        2
                )
            } else {
                params.columnSpec = GridLayout.spec(
                        colpos
                )
            }

            // Row 0 is kept for the driver seat; vertical berths span two rows
            if (berth == true) {
                // A horizontal berth takes one row, at rowId + 1. For example, rowId 2 becomes
                // grid row 3, while a vertical berth with rowId 2 fills rows 3 and 4.
                if (ishold) {
                    rowpos++
                    params.rowSpec = GridLayout.spec(
                            rowpos
                    )
                } else {
                    params.rowSpec = GridLayout.spec(
                            rowpos + 1,
                            2
                    )
                }
            } else {
                rowpos++
                params.rowSpec = GridLayout.spec(
                        rowpos
                )
            }
            textView.layoutParams = params
            // Gangway and amenity cells also get the listener, but they carry no tag and no id.
            textView.setOnClickListener(this)
        }

        // The deck's list is replaced by this build's list, so its indices line up with the ids
        // just assigned.
        if (isLower) {
            seatInfoL = serviceList
            // The lower tab shows the available count only while it is selected. The count is read
            // from lowerAvailableSeat and not computed here.
            if (findViewById<Button>(R.id.lowertab).isSelected) {
                findViewById<Button>(R.id.lowertab).text =
                        getString(R.string.lower).uppercase(Locale.getDefault()) + " (" + lowerAvailableSeat + ")"
            } else {
                findViewById<Button>(R.id.lowertab).text = getString(R.string.lower).uppercase(Locale.getDefault())
            }
        } else {
            seatInfoU = serviceList
        }

        layout.addView(gridlayout)
        layout.setBackgroundResource(R.drawable.available_border)
        findViewById<RelativeLayout>(R.id.seatlayout).visible()
    }


}
