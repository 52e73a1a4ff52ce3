/*
 * Shows one booked ticket, read from the "DATA" intent extra as JSON, and cancels some or all of
 * its seats. onCreate runs init, which fills the header, the fare breakup, the detail rows and the
 * list of passengers not yet cancelled. The user marks passengers and picks a refund mode; the
 * cancel button then builds selectedSeatNumber and partialCancellation and requests the
 * cancellation charges. success tells the two replies apart by comparing the url with the request
 * string kept for each call. The charges reply opens a bottom sheet whose confirm button sends the
 * real cancellation; that reply opens RefundStatusDetailActivity and closes this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapterTicket
import com.pelvemex.mba.tsoperator.adapter.PassengerDataAdapter
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakUpHashUnderscoce
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateDashDMMMY
import com.pelvemex.mba.tsoperator.util.common.getDateDMMMY
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.openGoogleMaps
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.layout_cancel_ticket.*
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Each interface serves one source: View.OnClickListener for buttons and radios,
 * OnItemClickListener for taps on passenger rows, ApiListener for network replies and
 * AlertDialogListener for the buttons of the dialog built in cancelDialog.
 */
class CancelTicketDetailsActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener, AlertDialogListener {

    /**
     * Assigned only in cancelDialog; cancelClick reads it, so it assumes cancelDialog has run
     * first.
     */
    private lateinit var dialog: AlertDialog
    private val TAG = CancelTicketDetailsActivity::class.java.simpleName
    /**
     * Every setup method reassigns this with a new instance before attaching it, so each
     * RecyclerView keeps its own manager and the field only holds the last one.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    private lateinit var passengersBookingAdapter: PassengerDataAdapter
    /**
     * Holds every passenger on the ticket, including cancelled ones; the field list below keeps
     * only the cancellable ones.
     */
    private lateinit var passengerList: List<PassengerDetail>
    /**
     * Stays empty if no login response is stored; if one is stored but the token is null, toString
     * makes it the text "null". Only the wallet endpoints send it.
     */
    private var authToken: String = ""
    private lateinit var ticketDetailsModel: TicketDetailsModel
    /**
     * Request string of the confirm call; success compares its url argument with this to recognise
     * the final cancellation reply.
     */
    private var ticketDetailUrl: String = ""
    /**
     * Request string of the charges call, matched in success the same way. Both fields start
     * empty, so no reply matches before a call is made.
     */
    private var ticketDetailUrl1: String = ""
    private var cancelFare: Int = 0
    /**
     * Built with a leading comma, for example ",A1,A3"; every use strips the comma with
     * substring(1) to send "A1,A3".
     */
    private var selectedSeatNumber: String = ""
    /**
     * True when at least one listed passenger is left unmarked; it chooses between the partial and
     * full cancellation endpoints.
     */
    private var partialCancellation: Boolean = false
    /**
     * Passengers whose status is not "Cancelled". Adapter positions index this list, and their
     * isCancelled flags mark the seats to cancel.
     */
    var list = ArrayList<PassengerDetail>()
    // Refund mode: 0 = none selected, 1 = coupon, 2 = cash credit, 3 = wallet
    private var selectedRadioButton: Int = 0
    /**
     * Filled once by prepareFareBreakupData and never cleared here, so every row appears once per
     * onCreate.
     */
    private var fareBreakupList: MutableList<FareBreakup> = ArrayList()
    private lateinit var radioCredit: RadioButton
    private lateinit var radioCoupon: RadioButton
    private lateinit var radioWallet: RadioButton

    /**
     * This Function Changes The Color according to the response color codes
     * */
    fun setColorTheme() {

        // Nothing changes when no color response is stored. Each changeColorCode call pairs one
        // view with a background and a text color from the response.
        ModelPreferencesManager.getAppColorResponse()
            ?.apply {

                changeColorCode(iconsAndButtonsColor, text_onward_ticket_details, 0, iconsAndButtonsColor)

                val toolbar: Toolbar = findViewById(R.id.toolbar)
                changeColorCode(
                    navBgColor,
                    toolbar,
                    3,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    button_cancel,
                    1,
                    textTitleColor
                )

                changeColorCode(iconsAndButtonsColor, text_passengers, 0, iconsAndButtonsColor)

                changeColorCode(
                    textFieldPlaceholderColor,
                    tv_back,
                    0,
                    textFieldPlaceholderColor
                )

                // Color.parseColor throws IllegalArgumentException if the stored string is not a
                // color it can parse.
                val textFiledTextColor = Color.parseColor(textFieldPlaceholderColor)
                toolbar_image_back.setColorFilter(textFiledTextColor, PorterDuff.Mode.SRC_IN)
            }

    }

    /**
     * The content view has to be set before init, because the synthetic view properties look their
     * views up in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cancel_ticket)
        init()
        // Runs after init so that its title replaces the one init sets.
        changeUiConfiguration()
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            // The token is read after init; init and the setup it calls do not use it.
            authToken = loginResponse?.body?.customer?.authenticationToken.toString()
        }
    }

    /**
     * getColor(Int) on a Context needs API 23, which is why this block is guarded. Below API 23
     * the header card stays and the title stays the ticketDetailsTitle set by init.
     */
    private fun changeUiConfiguration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            card_view_header.gone()
            toolBarUpper.findViewById<Toolbar>(R.id.toolbar)
                .setBackgroundColor(resources.getColor(R.color.colorPrimary))
            toolBarUpper.findViewById<TextView>(R.id.tv_back).text = getString(R.string.ticket_cancellation)
            toolBarUpper.findViewById<TextView>(R.id.tv_back).setTextColor(getColor(R.color.white))
            toolbar_image_back.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        }

    }

    /**
     * Gson builds the whole model from the "DATA" string, and every method below reads
     * ticketDetailsModel, so this parsing has to come first.
     */
    private fun init() {
        tv_back.text = getString(R.string.ticketDetailsTitle)
        radioCredit = findViewById(R.id.radio_credit)
        radioCoupon = findViewById(R.id.radio_coupon)
        radioWallet = findViewById(R.id.radio_wallet_refund)
        ticketDetailsModel = Gson().fromJson(
            intent.getStringExtra("DATA"),
            TicketDetailsModel::class.java
        )
        setChartedFlavourData()
        ticketDataSetAdapter()
        setPassengerDataList()
        clickListener()
        // Cash credit is offered only when isCouponUsed is exactly false (null hides it), the
        // booking was not paid from the wallet, and the app allows cash credit.
        if (ticketDetailsModel.isCouponUsed == false && ticketDetailsModel.walletBooking != true && AppData.isAllowCashCredit) {
            layout_cash_credit.visible()
        }
        if (ticketDetailsModel.walletBooking != true && AppData.isCouponAllowed) layout_coupon.visible()

        // A wallet booking hides both other modes and preselects mode 3, so the user can cancel
        // without tapping a radio button.
        if (ticketDetailsModel.walletBooking == true) {
            layout_cash_credit.gone()
            layout_coupon.gone()
            layout_wallet.visible()
            radio_wallet_refund.isChecked = true
            selectedRadioButton = 3
        }
    }

    /**
     * Fills the header card. The three-letter codes are the first three characters of each city
     * name, for example "Hyderabad" becomes "Hyd".
     */
    private fun setChartedFlavourData() {
        sourceCodeTV.text = ticketDetailsModel.origin?.substring(0, 3)
        destinationCodeTV.text = ticketDetailsModel.destination?.substring(0, 3)
        sourceTV.text = ticketDetailsModel.origin
        destinationTV.text = ticketDetailsModel.destination
        tvDeptTime.text = ticketDetailsModel.depTime.toString()
        tvArrivalTime.text = ticketDetailsModel.arrTime.toString()
        busNameTV.text = ticketDetailsModel.serviceNumber.toString()
        busTypeTV.text = ticketDetailsModel.busType.toString()
        // The parser is chosen by whether the date contains a dash. travelDate must not be null
        // here.
        dateTV.text =
            if (ticketDetailsModel.travelDate!!.contains("-")) getDateDashDMMMY(ticketDetailsModel.travelDate.toString()) else getDateDMMMY(
                ticketDetailsModel.travelDate.toString()
            )
        pnrTV.text = ticketDetailsModel.ticketNumber.toString()
        pickupValueTV.text = ticketDetailsModel.boardingDetails?.address
        dropUpValueTV.text = ticketDetailsModel.dropOffDetails?.address
        paymentInfoCL.visible()

        // fareBreakUpHash must not be null; the breakup list is built and attached from it.
        prepareFareBreakupData(ticketDetailsModel.fareBreakUpHash!!)

        // The order ID row is always hidden; only the payment mode and transaction rows depend on
        // the data.
        orderIdTV.gone()
        orderIdValueTV.gone()

        // A blank payment method hides the whole row, label included, instead of showing an empty
        // value. paymentMethod must not be null.
        if (ticketDetailsModel.paymentMethod!!.isNotBlank()) {
            orderIdTV.gone()
            orderIdValueTV.gone()
            payModeValueTV.text = ticketDetailsModel.paymentMethod
        } else {
            payModeTV.gone()
            payModeValueTV.gone()

        }

        // Same rule for the transaction ID: a blank value hides both its label and its value.
        if (ticketDetailsModel.transactionId!!.isNotBlank())
            transactionIdValueTV.text = ticketDetailsModel.transactionId
        else {
            transactionIdTV.gone()
            transactionIdValueTV.gone()
        }
    }

    /**
     * Adds one titled row for each amount that is not null and whose text does not start with "0",
     * so zero amounts are left out. For example, a baseFare of 450 gives "Base Fare" with
     * currencyType followed by "450". Rows keep the order checked below, ending with Total Fare.
     */
    @SuppressLint("SetTextI18n")
    private fun prepareFareBreakupData(data: FareBreakUpHashUnderscoce) {
        if ((data.baseFare != null) && (!data.baseFare.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Base Fare"
            fareBreakup.value = AppData.currencyType + data.baseFare
            fareBreakupList.add(fareBreakup)
        }
        if (data.serviceTaxAmount != null && (!data.serviceTaxAmount.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Service Tax Amount"
            fareBreakup.value = AppData.currencyType + data.serviceTaxAmount
            fareBreakupList.add(fareBreakup)
        }
        if (data.ccCharges != null && (!data.ccCharges.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "CC Charges"
            fareBreakup.value = AppData.currencyType + data.ccCharges
            fareBreakupList.add(fareBreakup)
        }
        if (data.offerDiscount != null && (!data.offerDiscount.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Offer Discount"
            fareBreakup.value = AppData.currencyType + data.offerDiscount
            fareBreakupList.add(fareBreakup)
        }
        if (data.previousPnrDiscount != null && (!data.previousPnrDiscount.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Previous Pnr Discount"
            fareBreakup.value = AppData.currencyType + data.previousPnrDiscount
            fareBreakupList.add(fareBreakup)
        }
        if (data.privilegeCardDiscount != null && (!data.privilegeCardDiscount.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Privilege Card Discount"
            fareBreakup.value = AppData.currencyType + data.privilegeCardDiscount
            fareBreakupList.add(fareBreakup)
        }

        if (data.cashCoupon != null && (!data.cashCoupon.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Cash Coupon"
            fareBreakup.value = AppData.currencyType + data.cashCoupon
            fareBreakupList.add(fareBreakup)
        }

        if (data.totalFare != null && (!data.totalFare.toString()
                .startsWith("0"))
        ) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Total Fare"
            fareBreakup.value = AppData.currencyType + data.totalFare
            fareBreakupList.add(fareBreakup)
        }
        setFareBreakupAdapter()
    }

    /**
     * If building or attaching the adapter throws, the message is only logged and the breakup list
     * stays empty on screen.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvFareBreakup.layoutManager = layoutManager
            rvFareBreakup.adapter = FareBreakupAdapterTicket(this, this, fareBreakupList)
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * The filter compares with the exact, case-sensitive text "Cancelled". If passengerDetails is
     * null, list stays empty and no adapter is created.
     */
    private fun setPassengerDataList() {
        if (ticketDetailsModel.passengerDetails != null) {
            passengerList = ticketDetailsModel.passengerDetails!!
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            passengerlist.layoutManager = layoutManager
            for (i in passengerList) {
                if (i.ticketStatus != "Cancelled") {
                    list.add(i)
                }
            }
            passengersBookingAdapter = PassengerDataAdapter(this, this, list)
            passengerlist.adapter = passengersBookingAdapter
        }
    }


    /**
     * Builds eleven label and value rows in a fixed order. When a source field is null, the row
     * keeps its label and gets no value. The local list here hides the passenger field of the same
     * name.
     */
    private fun ticketDataSetAdapter() {
        val list = ArrayList<TicketData>()
        // Also shows the wallet layout, as init does, for wallet bookings.
        if (ticketDetailsModel.walletBooking == true) {
            layout_wallet.visible()
        }
        val ticketNumber = TicketData()
        if (ticketDetailsModel.ticketNumber != null) {
            ticketNumber.name = "Ticket Number"
            ticketNumber.value = ticketDetailsModel.ticketNumber.toString()
        } else {
            ticketNumber.name = "Ticket Number"
        }
        list.add(ticketNumber)

        val travelDate = TicketData()
        if (ticketDetailsModel.travelDate != null) {
            travelDate.name = "Date of Journey"
            travelDate.value = inputFormatToEDMY(
                ticketDetailsModel.travelDate!!,
                getServerDateFormat(ticketDetailsModel.travelDate!!)
            )
        } else {
            ticketNumber.name = "Date of Journey"
        }
        list.add(travelDate)

        val serviceNumber = TicketData()
        if (ticketDetailsModel.serviceNumber != null) {
            serviceNumber.name = "Service Number"
            serviceNumber.value = ticketDetailsModel.serviceNumber.toString()
        } else {
            serviceNumber.name = "Service Number"
        }
        list.add(serviceNumber)

        val busType = TicketData()
        if (ticketDetailsModel.busType != null) {
            busType.name = "Bus Type"
            busType.value = ticketDetailsModel.busType.toString()
        } else {
            busType.name = "Bus Type"
        }
        list.add(busType)

        val origin = TicketData()
        if (ticketDetailsModel.origin != null) {
            origin.name = "From"
            origin.value = ticketDetailsModel.origin
        } else {
            origin.name = "From"
        }
        list.add(origin)

        val dest = TicketData()
        if (ticketDetailsModel.destination != null) {
            dest.name = "To"
            dest.value = ticketDetailsModel.destination
        } else {
            dest.name = "To"
        }
        list.add(dest)

        val pickup = TicketData()
        // boardingDetails must not be null here, even though later lines read it with a safe call.
        if (ticketDetailsModel.boardingDetails!!.address != null) {
            pickup.name = "Pickup Point"
            pickup.value = ticketDetailsModel.boardingDetails!!.address
        } else {
            pickup.name = "Pickup Point"
        }
        list.add(pickup)

        // Needs both the boarding time and the travel date. The value is the formatted date, two
        // spaces, then the boarding time.
        val depOn = TicketData()
        if (ticketDetailsModel.boardingDetails?.depTime != null) {
            if (ticketDetailsModel.travelDate != null) {
                depOn.name = "Depart On"
                depOn.value = inputFormatToEDMY(
                    ticketDetailsModel.travelDate!!,
                    getServerDateFormat(ticketDetailsModel.travelDate!!)
                ) + "  " + ticketDetailsModel.boardingDetails?.depTime
            } else {
                depOn.name = "Depart On"
            }
        } else {
            depOn.name = "Depart On"
        }
        list.add(depOn)

        val noOfSeats = TicketData()
        if (ticketDetailsModel.noOfSeats != null) {
            noOfSeats.name = "Number of Seats"
            noOfSeats.value = ticketDetailsModel.noOfSeats.toString()
        } else {
            noOfSeats.name = "Number of Seats"
        }
        list.add(noOfSeats)

        // Built like Depart On, but from arrDate and arrTime; if either is null the row has only
        // its label.
        val arrOn = TicketData()
        if (ticketDetailsModel.arrTime != null) {
            if (ticketDetailsModel.arrDate != null) {
                arrOn.name = "Arrival On"
                arrOn.value = inputFormatToEDMY(
                    ticketDetailsModel.arrDate!!,
                    getServerDateFormat(ticketDetailsModel.arrDate!!)
                ) + "  " + ticketDetailsModel.arrTime
            } else {
                arrOn.name = "Arrival On"
            }
        } else {
            arrOn.name = "Arrival On"
        }
        list.add(arrOn)

        // Shows currencyType, a space and the total, unlike the breakup rows, which have no space.
        val totalFare = TicketData()
        if (ticketDetailsModel.totalFare != null) {
            totalFare.name = "Total fare"
            totalFare.value = AppData.currencyType + " " + ticketDetailsModel.totalFare.toString()
        } else {
            totalFare.name = "Total fare"
        }
        list.add(totalFare)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ticket_detail_list.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, list)
        ticket_detail_list.adapter = ticketDetailAdapter
    }

    /**
     * Every clickable view is routed to the single onClick(View?) below, which switches on the
     * view id.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        button_cancel.setOnClickListener(this)
        radio_credit.setOnClickListener(this)
        radio_coupon.setOnClickListener(this)
        radio_wallet_refund.setOnClickListener(this)
        pickupMapTV.setOnClickListener(this)
        dropUpMapTV.setOnClickListener(this)
    }

    /**
     * Handles buttons and radios; taps on passenger rows go to the other onClick overload instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.button_cancel -> {

                // Reset before each pass so repeated taps do not add seats twice. Example: A1
                // marked, A2 unmarked, A3 marked gives ",A1,A3", partialCancellation true, and a
                // charges request for "A1,A3".
                selectedSeatNumber = ""
                partialCancellation = false
                for (i in list.indices) {
                    if (list[i].isCancelled) {
                        selectedSeatNumber += "," + list[i].seatNumber
                    } else {
                        partialCancellation = true
                    }
                }
                // Both a marked seat and a refund mode are needed. The mode is checked first, so
                // with neither set the user is asked for the refund mode.
                if (selectedSeatNumber.isNotEmpty() && selectedRadioButton > 0) {
                    if (isNetworkAvailable(this)) {
                        cancelTicketApi(
                            selectedSeatNumber.substring(
                                1,
                                selectedSeatNumber.length
                            )
                        )

                    } else {
                        noNetworkToast(this)
                    }

                } else if (selectedRadioButton == 0) toast(this, "Please select mode of refund")
                else {
                    toast(this, "Please select Seat to cancel")
                }

            }

            // Each radio tap checks its own button, clears the other two and records the matching
            // mode code; that number is later sent as the refund mode.
            R.id.radio_credit -> {
                radio_credit.isChecked = true
                radio_coupon.isChecked = false
                radio_wallet_refund.isChecked = false
                selectedRadioButton = 2
            }
            R.id.radio_coupon -> {
                radio_credit.isChecked = false
                radio_coupon.isChecked = true
                radio_wallet_refund.isChecked = false
                selectedRadioButton = 1
            }
            R.id.radio_wallet_refund -> {
                radio_credit.isChecked = false
                radio_coupon.isChecked = false
                radio_wallet_refund.isChecked = true
                selectedRadioButton = 3
            }

            // Pickup coordinates come from boardingDetails lat and long, while drop-off reads
            // latitude and longitude; both need non-empty strings before the map opens.
            R.id.pickupMapTV -> {
                val latitude = ticketDetailsModel.boardingDetails?.lat
                val longitude = ticketDetailsModel.boardingDetails?.long
                if (!latitude.isNullOrEmpty() && !longitude.isNullOrEmpty()) openGoogleMaps(
                    this,
                    latitude.toDouble(),
                    longitude.toDouble(),
                    ""
                )
                else toast(this, getString(R.string.no_location_found))
            }

            R.id.dropUpMapTV -> {
                val latitude = ticketDetailsModel.dropOffDetails?.latitude
                val longitude = ticketDetailsModel.dropOffDetails?.longitude
                if (!latitude.isNullOrEmpty() && !longitude.isNullOrEmpty()) openGoogleMaps(
                    this,
                    latitude.toDouble(),
                    longitude.toDouble(),
                    ""
                )
                else toast(this, getString(R.string.no_location_found))
            }
        }
    }

    /**
     * Only asks for the charges of the selected seats; nothing is cancelled yet. The request
     * string is saved in ticketDetailUrl1 before the call so success can recognise the reply.
     */
    private fun cancelTicketApi(selectedSeat: String) {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit: Retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)
        val ticketCall =
            service.getCancellationChargesDetails(ticketDetailsModel.ticketNumber!!, selectedSeat)
        ticketDetailUrl1 = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl " + ticketDetailUrl1)
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl1,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Needs selectedSeatNumber, partialCancellation and selectedRadioButton from the latest cancel
     * tap. First it rewrites travelDate from its detected format into the server format stored in
     * preferences, and keeps that value in the model.
     */
    private fun confirmCancelTicketApi() {
        ticketDetailsModel.travelDate = SimpleDateFormat(
            ModelPreferencesManager.getServerDateFormat()
        ).format(SimpleDateFormat(getServerDateFormat(ticketDetailsModel.travelDate!!)).parse(ticketDetailsModel.travelDate))
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit: Retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)
        val ticketCall: Call<CancelDataPojo>
        // Four endpoints are chosen by two flags: partial or full, and wallet (mode 3) or not.
        // Only the partial calls send seats and only the wallet calls send authToken. The email is
        // taken from the first passenger in the full list, cancelled ones included.
        if (partialCancellation) {
            ticketCall =
                if (selectedRadioButton == 3) {
                    service.cancelTicketPartiallyWallet(
                        ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!,
                        ticketDetailsModel.travelDate!!, selectedRadioButton.toString(),
                        authToken,
                        selectedSeatNumber.substring(1)
                    )
                } else {
                    service.cancelTicketPartially(
                        ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!,
                        ticketDetailsModel.travelDate!!, selectedRadioButton.toString(),
                        selectedSeatNumber.substring(1)
                    )
                }
        } else {
            ticketCall =
                if (selectedRadioButton == 3) {
                    service.confirmCancellationTicketForWallet(
                        ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!,
                        ticketDetailsModel.travelDate!!, selectedRadioButton.toString(), authToken
                    )
                } else {
                    service.confirmCancellationTicket(
                        ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!,
                        ticketDetailsModel.travelDate!!, selectedRadioButton.toString()
                    )
                }
        }
        // Saved before the call so success can tell this reply from the charges reply.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl " + ticketDetailUrl)
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Both branches cast the response to CancelDataPojo; a url matching neither stored request is
     * ignored.
     */
    override fun success(url: String, response: Any) {

        if (url == ticketDetailUrl1) {
            val cancelPojo = response as CancelDataPojo
            // The charges reply counts as good when either message or success contains "success"
            // in any letter case, for example "Success". The bottom sheet then shows the charges.
            if ((cancelPojo.message?.lowercase()?.contains("success") == true) || (cancelPojo.success?.lowercase()
                    ?.contains("success") == true)
            ) {
                showCustomBottomSheetDialog(cancelPojo)
            } else {
                if (cancelPojo.message != null) toast(this, cancelPojo.message!!)
                else Log.d(TAG, "Failure 03")
                updateFirebase(
                    "cancelticket",
                    "cancelTicketFailure",
                    this
                )
            }

        } else if (url == ticketDetailUrl) {
            val cancelPojo = response as CancelDataPojo
            // A missing code or the code "200" counts as success. The refund amount, charges and
            // seat number are passed on to the status screen.
            if (cancelPojo.code == null || cancelPojo.code == "200") {
                val intent = Intent(this, RefundStatusDetailActivity::class.java)
                intent.putExtra("TICKETNUMBER", ticketDetailsModel.ticketNumber)
                intent.putExtra("SEATNUMBER", cancelPojo.seatNumber)
                intent.putExtra("REFUNDAMOUNT", cancelPojo.refundAmount)
                intent.putExtra("CANCELLATIONCHARGE", cancelPojo.cancelCharges)
                // Mode 1 (coupon) gets the coupon message; every other mode gets the refund text
                // with currencyType and refundAmount filled in.
                intent.putExtra(
                    "REFUNDSTATUS", if (selectedRadioButton == 1) {
                        " A coupon code has been sent to your E-mail Id. Please make use of this code next time while making payment."
                    } else {
                        "Your refund request of " + AppData.currencyType + " " + cancelPojo.refundAmount + "(Total fare of the ticket - cancellation charges) has been processed and will reflect in your (bank account/wallet) soon."
                    }
                )
                updateFirebase(
                    "cancelticket",
                    "cancelTicketSuccess",
                    this
                )
                startActivity(intent)
                // finish removes this screen, so going back from the status screen does not return
                // to a ticket that was already cancelled.
                finish()
            } else {
                // A failure is reported only when both code and message are present; otherwise the
                // reply is dropped silently.
                if (cancelPojo.code != null && cancelPojo.message != null) {
                    updateFirebase(
                        "cancelticket",
                        "cancelTicketFailure",
                        this
                    )
                    toast(this, cancelPojo.message!!)
                }
            }
        }
    }

    /**
     * Shows and logs the error and records a failure event; nothing is retried, so the user can
     * tap cancel again.
     */
    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "error " + error)
        updateFirebase(
            "cancelticket",
            "cancelTicketFailure",
            this
        )
    }

    /**
     * Handled the same way as error; the url argument is not used.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
        Log.d(TAG, "message " + message)
        updateFirebase(
            "cancelticket",
            "cancelTicketFailure",
            this
        )
    }


    /**
     * Builds the charges alert from body, which must not be null, and passes this activity as its
     * listener, so its buttons lead to okClick and cancelClick.
     */
    private fun cancelDialog(ticket: CancelDataPojo) {
        dialog =
            DialogUtils.alertFunction(
                this,
                "Cancellation Charges",
                "Cancel Percent: ${ticket.body!!.cancelPercent}%\nCancel Fare: ${AppData.currencyType} ${ticket.body!!.cancelledFare}\nRefund Amount : ${AppData.currencyType} ${ticket.body!!.refundAmount}",
                "CANCEL TICKET",
                "CLOSE",
                this
            )
    }

    /**
     * Positions index the filtered list, so a tap flips the mark of that passenger; the cancel
     * button reads these marks. The whole list is redrawn after each tap.
     */
    override fun onClick(view: View, position: Int) {
        list[position].isCancelled = !list[position].isCancelled
        passengersBookingAdapter.notifyDataSetChanged()
    }

    /**
     * Sends the confirmation through the same path as the bottom sheet, but only when the network
     * is available.
     */
    override fun okClick() {
        if (isNetworkAvailable(this)) {
            confirmCancelTicketApi()
        } else {
            noNetworkToast(this)
        }
    }

    override fun cancelClick() {
        if (dialog.isShowing) {
            dialog.cancel()
        }
    }

    /**
     * Shows cancelPercent, cancelledFare and refundAmount from body, which must not be null. The
     * sheet is shown before its text is filled.
     */
    @SuppressLint("InflateParams")
    fun showCustomBottomSheetDialog(cancelData: CancelDataPojo) {
        // This local sheet shadows the dialog field, so cancelClick never dismisses it. Only its
        // Close and confirm buttons do.
        val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        val view =
            layoutInflater.inflate(R.layout.dialog_cancelletion_charges_info, null)
        dialog.setContentView(view)
        dialog.show()
        view.findViewById<AppCompatTextView>(R.id.cancelPercentValueTV).text = "${cancelData.body!!.cancelPercent}%"
        view.findViewById<AppCompatTextView>(R.id.cancelValueTV).text = "${AppData.currencyType} ${cancelData.body!!.cancelledFare}"
        view.findViewById<AppCompatTextView>(R.id.refundValueTV).text = "${AppData.currencyType} ${cancelData.body!!.refundAmount}"
        // Without network the sheet stays open and only a toast appears, so the user can try
        // again; with network it closes before the confirmation is sent.
        view.findViewById<AppCompatTextView>(R.id.cancelTicketTV).setOnClickListener {
            if (isNetworkAvailable(this)) {
                dialog.dismiss()
                confirmCancelTicketApi()
            } else {
                noNetworkToast(this)
            }
        }
        view.findViewById<AppCompatTextView>(R.id.closeTV).setOnClickListener {
            dialog.dismiss()
        }
    }


}
