/*
 * Lets a user change the boarding stage and phone number of a booked ticket. onCreate reads the
 * ticket JSON and phone from the intent, fills the country-code spinner and requests the boarding
 * stages for the RESID and CITYID extras. The stage reply becomes a time-ordered stage spinner,
 * with the ticket's current stage preselected by name. Choosing a stage stores its numeric id in
 * cityCode, and the modify button sends ticket number, phone, that id and country code as an
 * update request. Both replies arrive in success, which tells them apart by ticketDetailUrl; on an
 * "Updated Successfully" reply it opens BookingDetailsActivity and closes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_update_ticket_detail.*

class UpdateTicketDataActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    // Set from each success reply. Its first row is a header, and each later row holds the stage
    // name, numeric stage id and time at indices 0, 1 and 2.
    private lateinit var boardingPointData: BoardingStageDetail
    // Stage id of the chosen spinner row. It stays 0 until a non-header row is chosen, and onClick
    // refuses to send while it is 0 or less.
    private var cityCode: Int = 0
    // Rewritten each time a request is built, so success reads it to know which request was sent
    // last.
    private lateinit var ticketDetailUrl: String
    private lateinit var ticketDetails: TicketDetailsModel
    private val TAG = CancelTicketActivity::class.java.simpleName
    // Boarding address of the ticket, matched against stage names to preselect the spinner. It
    // stays empty when the ticket has no boarding details or address, and then nothing is
    // preselected.
    var currentBoardingPoint: String = ""
    // Maps spinner position to boardingListData row. Position 0 holds row 0 for the placeholder,
    // and later positions hold rows in time order. Example: rows 3, 1, 2 sorted by time give [0,
    // 3, 1, 2].
    private val sortedRowIndices = arrayListOf<Int>()

    // Orders the times of one half-day, with 12 read as 00.
    private val byClockTime = compareBy<String>({ it.replaceFirst(Regex("^12:"), "00:") }, { it })

    // function to apply color theme
    fun setColorTheme() {
        // Does nothing when no colors are saved. Color.parseColor throws IllegalArgumentException
        // if the saved placeholder color is not a valid color string.
        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            val bgColor = appColorResponse.iconsAndButtonsColor
            val textTitleColor = appColorResponse.textTitleColor
            changeColorCode(bgColor, btnModifyTicketCommon, 11, textTitleColor)
            val toolbar = findViewById<Toolbar>(com.pelvemex.mba.charteredbus.R.id.toolbar)
            changeColorCode(
                appColorResponse.navBgColor,
                toolbar,
                3,
                appColorResponse.textTitleColor
            )

            val colorField = appColorResponse.textFieldPlaceholderColor
            changeColorCode(colorField, tv_back, 0, appColorResponse.textFieldPlaceholderColor)

            // changing toolbar back image color
            val iconColor = appColorResponse.textFieldPlaceholderColor
            val parseColor = Color.parseColor(iconColor)
            toolbar_image_back.setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_ticket_detail)

        // changeUiConfiguration must run after init: on API 23 and up, its title and white toolbar
        // colors replace what init sets.
        init()
        changeUiConfiguration()
    }

    private fun changeUiConfiguration() {
        // Below API 23 nothing changes, and the title set in init stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_back.text = getString(R.string.modifyTicket)
            toolBarUpper.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                resources.getColor(
                    R.color.colorPrimary
                )
            )
            toolBarUpper.findViewById<TextView>(R.id.tv_back).setTextColor(getColor(R.color.white))
            toolbar_image_back.setColorFilter(
                (Color.WHITE),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun init() {
        tv_back.text = getString(R.string.updateTicket)
        val spinnerArray = arrayListOf<Any>()

        spinnerArray.addAll(getCountryCodes())

        // Country codes fill the first spinner, and the text of its selected item is sent as the
        // country code.
        val adapter = ArrayAdapter<Any>(this, android.R.layout.simple_spinner_item, spinnerArray)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // DATA must hold the ticket JSON, because ticketDetails is lateinit and is read just
        // below. RESID and CITYID must also be present, since their values are forced with !! for
        // the stage request.
        if (intent.getStringExtra("DATA") != null) {
            ticketDetails = Gson().fromJson(
                intent.getStringExtra("DATA"),
                TicketDetailsModel::class.java
            )
        }

        etphNumber.setText(intent.getStringExtra("PHNUMBER"))
        clickListener()

        if (ticketDetails.boardingDetails != null) {
            if (ticketDetails.boardingDetails!!.address != null) {
                currentBoardingPoint = ticketDetails.boardingDetails!!.address.toString()
            }
        }

        // do api call for boarding point
        boardingPointApi(intent.getStringExtra("RESID")!!, intent.getStringExtra("CITYID")!!)

        spinner_boarding_point.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // Goes through sortedRowIndices because spinner order differs from row order.
                    // This local currentBoardingPoint shadows the field of the same name.
                    val currentBoardingPoint = boardingPointData.boardingListData[sortedRowIndices[position]]
                    // the header row carries "Stage_id" instead of a numeric stage id
                    if (currentBoardingPoint[1] != "Stage_id") {
                        // The id is read as a Double, so a row such as ["Main St", 42.0, "09:15
                        // AM"] sets cityCode to 42.
                        cityCode = (currentBoardingPoint[1] as Double).toInt()
                    }
                }
            }
    }

    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The back arrow closes the screen without sending anything.
            com.pelvemex.mba.charteredbus.R.id.toolbar_image_back -> finish()
            com.pelvemex.mba.charteredbus.R.id.btnModifyTicketCommon -> {
                // The placeholder check catches a return to position 0, because cityCode keeps the
                // last chosen id.
                if (spinner_boarding_point.selectedItem.toString()
                        .equals("Select Boarding Stage") || etphNumber.text.toString().isEmpty()
                    || cityCode <= 0
                ) {
                    toast(this, "Check the Data")
                } else {
                    // Any exception here, such as a null ticket number, ends the click with no
                    // request and the same message as invalid data.
                    try {
                        val countryCode = spinner.selectedItem.toString()
                        val ticketNumber = ticketDetails.ticketNumber!!
                        val phoneNumber = etphNumber.text.toString()
                        val cityId = "$cityCode"
                        updateTicketData(countryCode, ticketNumber, phoneNumber, cityId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this, "Check the Data")
                    }
                }
            }
        }
    }

    // Boarding point API
    private fun boardingPointApi(resId: String, cityId: String) {
        val okHttpClient = APIClient.provideOkHttpClient()
        val ticketCall = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
            .getBoardingPoints(
                resId,
                cityId
            )
        // Stores the URL before sending so success can route the reply. The activity passes itself
        // as the ApiListener, together with progress_bar.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            progress_bar,
            this
        )
    }

    // Update ticket API
    private fun updateTicketData(
        countryCode: String,
        pnrNumber: String,
        phoneNumber: String,
        cityId: String
    ) {
        val okHttpClient = APIClient.provideOkHttpClient()
        val ticketCall = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
            .updateTicketDetails(pnrNumber, phoneNumber, cityId, countryCode)
        // Overwriting ticketDetailUrl here sends the next success into the update branch.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            progress_bar,
            this
        )
    }

    override fun success(url: String, data: Any) {

        // Branches on the last built request, not on the url argument.
        if (ticketDetailUrl.contains("get_boarding_stages.json")) {
            boardingPointData = data as BoardingStageDetail
            val boardingListName = ArrayList<String>()
            sortedRowIndices.clear()
            // With only the header row, the spinner gets just the placeholder.
            if (boardingPointData.boardingListData.size > 1)
            {
                var tempAM = arrayListOf<String>()
                var temPM = arrayListOf<String>()

                // Starts at 1 to skip the header row. Any time without "AM" is grouped as PM.
                for (timeTemp in 1 until boardingPointData.boardingListData.size)
                {
                    if(boardingPointData.boardingListData[timeTemp][2].toString().contains("AM"))
                    {
                        tempAM.add(boardingPointData.boardingListData[timeTemp][2].toString())
                    }
                    else
                    {
                        temPM.add(boardingPointData.boardingListData[timeTemp][2].toString())
                    }
                }
                var allSortedTimes = arrayListOf<String>()
                // Each half is sorted as strings with 12 read as 00 and duplicates dropped, and
                // every AM time is placed before every PM time, so "09:15 AM" comes before
                // "10:00 AM", and "12:30 PM" before "01:00 PM".
                allSortedTimes.addAll(tempAM.toSortedSet(byClockTime))
                allSortedTimes.addAll(temPM.toSortedSet(byClockTime))

                // For each distinct time, every row with that time is added. Rows that share a
                // time are listed together in row order, and sortedRowIndices grows in step with
                // boardingListName.
                for (numberTempTime in 0..allSortedTimes.size - 1)
                {
                    for ((rowIndex, temBoardName) in boardingPointData.boardingListData.withIndex())
                    {
                        if(allSortedTimes[numberTempTime].equals(temBoardName[2]))
                        {
                            // Each label is the stage name, three spaces, then the time, for
                            // example "Main St   09:15 AM".
                            boardingListName.add(temBoardName[0]as String+"   "+temBoardName[2] as String)
                            sortedRowIndices.add(rowIndex)
                        }
                    }
                }
            }

            // The placeholder and row 0 are inserted at the front together, so spinner positions
            // and row indices stay aligned.
            boardingListName.add(0,"Select Boarding Stage")
            sortedRowIndices.add(0, 0)
            val boardingPointArray = ArrayAdapter<String>(
                this,
                R.layout.spinner_layout,
                boardingListName
            )
            spinner_boarding_point.adapter = boardingPointArray
            // The first row whose name equals the address wins, and indexOf turns its row index
            // into a spinner position. Any exception is printed, and the placeholder stays
            // selected.
            if(currentBoardingPoint.isNotEmpty()){
                if (boardingPointData.boardingListData != null) {
                    if (boardingPointData.boardingListData.size > 1) {
                        try {
                            for (i in 1 until boardingPointData.boardingListData.size) {
                                if(boardingPointData.boardingListData[i] != null){
                                    if(boardingPointData.boardingListData[i][0] != null)
                                    {
                                        // Matches the stage name against the ticket's boarding
                                        // address and selects that row's position in the spinner.
                                        if(boardingPointData.boardingListData[i][0].toString() == currentBoardingPoint)
                                        {
                                            spinner_boarding_point.setSelection(sortedRowIndices.indexOf(i))
                                            break
                                        }
                                    }
                                }
                            }
                        } catch (e : Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else {
            // The update reply is read as a BoardingStageDetail, and only its message is checked.
            // The text must match exactly.
            boardingPointData = data as BoardingStageDetail
            if (boardingPointData.message == "Updated Successfully") {
                updateFirebase("updateticket", "updateTicketSuccess", this)
                Log.d(TAG, boardingPointData.message!!)
                // Replaces this activity's intent with one for BookingDetailsActivity that carries
                // the ticket number and the UPDATE flag, then closes this screen.
                this.intent = Intent(this, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), ticketDetails.ticketNumber)
                intent.putExtra("UPDATE", "update")
                startActivity(intent)
                finish()
            } else {
                // Any other message only logs the failure event. No toast is shown, and the screen
                // stays open.
                updateFirebase("updateticket", "updateTicketFailure", this)
            }
        }

    }

    // The " 00" suffix here and " 01" in failure tell the two paths apart in the toast. Both log
    // the updateticket failure event, including when the boarding-stage request is the one that
    // fails.
    override fun error(error: String) {
        toast(this, error + " 00")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast(this, message + " 01")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }
}
