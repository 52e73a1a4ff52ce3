/*
 * Shows one booked ticket: the screen is first filled from launch extras and stored preferences,
 * then every onResume with network requests the ticket details, and success() redraws the page
 * from the response. The ticket-details, feedback and tax-invoice responses all return through the
 * ApiListener callbacks and are told apart by the request string saved when each call was built.
 * For a round trip opened with a navigate type, an onward/return tab bar picks which journey fills
 * the shared views and is stored in ticketObj, which the later button actions read. For single
 * trips, update and cancel set a flag and act when reloaded details arrive.
 */
package com.pelvemex.mba.tsoperator.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapterTicket
import com.pelvemex.mba.tsoperator.adapter.PassengersBookingAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakUpHashUnderscoce
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Return
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.DownloadPdf
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateDMMMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.openGoogleMaps
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as its own click handler for every view wired in clickListener(), as the adapters' item
 * listener, and as the ApiListener for its network calls, so all results and taps meet in the
 * methods of this one class.
 */
class BookingDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener {

    private lateinit var passengersBookingAdapter: PassengersBookingAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Log tag used for every debug line written here.
     */
    private val TAG = "BookingDetailsActivity"
    /**
     * Set from the request string each time ticketDetailsApi() builds a call, and logged from
     * there.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * The ticket currently drawn on screen; success(), the tab handlers and the set…UiData methods
     * write into it, and the share, map, update, cancel and phone-booking actions read from it.
     */
    private var ticketObj: TicketDetailsModel = TicketDetailsModel()
    private var sourceDest = ""
    private var journeyDate = ""
    private var landmark = ""
    private var boardingPoint = ""
    /**
     * Start as "0.0", and onClick treats "0.0" the same as a missing value, so the origin map
     * opens only after the launch Transaction supplies real coordinates.
     */
    private var latitude = "0.0"
    private var longitude = "0.0"
    /**
     * Empty until one of the updateUi methods finds both drop-off coordinates; while empty the
     * destination map button only shows a toast.
     */
    private var latitudeDest = ""
    private var longitudeDest = ""
    private var landmarkDest = ""
    private var droppingPoint = ""
    private var pnrNumber = ""
    /**
     * Empty when opened with no navigate-type extra; this emptiness decides the back/home icons,
     * the round-trip layout and whether round-trip logic runs anywhere below.
     */
    private var navigateType = ""
    private var returnDate = ""
    /**
     * Guards the one-time creation of the two tabs, since success() runs again on every reload
     * from onResume.
     */
    private var isViewPagerInIt = false
    /**
     * Compared with the TAG values of PreviousFragment and CancelledFragment to choose which
     * actions the page offers.
     */
    private var bookingType: String = ""
    /**
     * These two flags are read in success() once the reloaded ticket details arrive; at most one
     * is true at a time, and onResume clears both so an ordinary reload opens neither screen.
     */
    private var navigateToUpdateBooking: Boolean = false
    private var navigateToCancelBooking: Boolean = false
    /**
     * Request string of the feedback call; success() compares the incoming url with it to
     * recognise that response.
     */
    private var rateUrl: String = ""
    /**
     * Stays null when no logged-in customer token is stored; a null or empty token hides the
     * view-my-bookings button.
     */
    private var authToken: String? = null
    /**
     * Request string of the tax-invoice call, used in success() to route that response to the
     * download step.
     */
    private var taxInvoiceUrl: String = ""
    private var transaction = Transaction()
    /**
     * Ticket received as a launch extra, kept apart from ticketObj; its status is the one checked
     * before opening the cancel screen, and its date is used by updateUiOnwards when there is no
     * navigate type.
     */
    private var ticketDetailsModel = TicketDetailsModel()
    private var colorCodes: AppColorCodes = AppColorCodes()
    /**
     * One list instance shared by all fare-breakup rows; it is cleared and refilled before each
     * redraw and handed to the adapter.
     */
    private var fareBreakupList: MutableList<FareBreakup>? = arrayListOf()
    /**
     * Kept so the previous tab listener can be removed before a new one is added on each reload.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Applies the stored colour theme to buttons, titles and toolbar icons; it needs the layout
     * already set, so onCreate calls it after init().
     */
    fun setColorTheme() {
        // A missing stored theme fails here at the non-null assertion, before the null check below
        // is reached.
        colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        if (colorCodes != null) {
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvLocateOrigin), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvLocateDesination), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvShareDetails), 10, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.text_round_trip_details), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvLocateOriginReturn), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvLocateDesinationReturn), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvOnwardJourneyTitle), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvRateService), 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<Button>(R.id.btnGoBack), 1, colorCodes.textTitleColor)
            findViewById<TextView>(R.id.tv_back).text = getString(R.string.ticket_details)
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
            // placeholder colour must be a valid colour string.
            val blue = Color.parseColor(colorCodes.textFieldPlaceholderColor)
            changeColorCode(colorCodes.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_roundtrip_tckdt), 0, colorCodes.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.img_home_toolbar).setColorFilter(blue,PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.img_back).setColorFilter(blue,PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.img_home).setColorFilter(blue,PorterDuff.Mode.SRC_IN)
            changeColorCode(colorCodes.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tvOriginDest), 0, colorCodes.textFieldPlaceholderColor)
            changeColorCode(colorCodes.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tvDate), 0, colorCodes.textFieldPlaceholderColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<Button>(R.id.btnBookAnotherTicket), 11, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<Button>(R.id.btnViewMyBookings), 11, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, findViewById<TextView>(R.id.tvTaxInvoice), 0, colorCodes.textTitleColor)
        }
    }

    /**
     * Sets the layout, reads extras and prefs in init(), then colours the views; the ticket data
     * itself arrives later from the request made in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_details)
        init()
        setColorTheme()
    }

    /**
     * Fills fields from preferences and launch extras, chooses which buttons and toolbars are
     * visible, shows the onward details carried by the Transaction extra, and wires the clicks.
     */
    private fun init() {
        // Without network only a toast is shown; setup goes on so the extras still appear.
        if (!isNetworkAvailable(this)) {
            noNetworkToast(this)
        }
        // Preferences are read first because returnDate and authToken feed the visibility checks
        // further down.
        getPrefData()

        // Any failure while reading or casting an extra is logged, and the extras after the
        // failing one are left unread with their defaults.
        try {
            if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION))) {
                sourceDest = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION)).toString()
            }
            if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
                journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)).toString()
            }
            if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)).toString()
            }
            if (intent.hasExtra(getString(R.string.TRANSACTION))) {
                // The cast throws if the extra holds another type, which lands in the catch below.
                transaction = intent.getSerializableExtra(getString(R.string.TRANSACTION)) as Transaction
            }
            if (intent.hasExtra(getString(R.string.NAVIGATE_TYPE))) {
                navigateType = intent.getStringExtra(getString(R.string.NAVIGATE_TYPE)).toString()
            }
            if (intent.hasExtra(getString(R.string.NAVIGATE_TYPE))) {
                ticketDetailsModel = intent.getSerializableExtra(getString(R.string.TICKET_DETAILS)) as TicketDetailsModel
            }
            if (intent.hasExtra(getString(R.string.BOOKING_TYPE))) {
                bookingType = intent.getStringExtra(getString(R.string.BOOKING_TYPE)).toString()
            }

            // The review sheet is requested only when the launch extra asks for it and the
            // app-wide rating switch is on.
            if (intent.hasExtra(getString(R.string.showGooglePlayInAppReview)) && intent.getBooleanExtra(getString(R.string.showGooglePlayInAppReview), false) && AppData.enableInAppStoreRating) {
                showGooglePlayInAppReviewSheet()
            }
            // Past trips offer rating instead of tracking; cancelled trips offer neither, nor the
            // tax invoice; any other booking type, including none, offers tracking.
            if (bookingType.isNotEmpty() && bookingType == PreviousFragment.TAG) {
                gone(findViewById<TextView>(R.id.tvTrackBus))
                visible(findViewById<TextView>(R.id.tvRateService))
            } else if (bookingType.isNotEmpty() && bookingType == CancelledFragment.TAG) {
                gone(findViewById<TextView>(R.id.tvTrackBus))
                gone(findViewById<TextView>(R.id.tvRateService))
                gone(findViewById<TextView>(R.id.tvTaxInvoice))
            } else {
                visible(findViewById<TextView>(R.id.tvTrackBus))
                gone(findViewById<TextView>(R.id.tvRateService))
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

        Log.d(TAG, "journeyDate===> $journeyDate")
        // The view-my-bookings button stays only when a navigate type was given and a login token
        // exists.
        if (navigateType.isEmpty()) {
            gone(findViewById<Button>(R.id.btnViewMyBookings))
        } else {
            if (authToken.isNullOrEmpty()) {
                gone(findViewById<Button>(R.id.btnViewMyBookings))
            }
        }

        // Opened from a list (no navigate type) the page has a back arrow; otherwise it shows a
        // home icon instead of back.
        if (navigateType.isEmpty()) {
            visible(findViewById<ImageView>(R.id.img_back))
            gone(findViewById<ImageView>(R.id.img_home))
            gone(findViewById<Button>(R.id.btnBookAnotherTicket))
        } else {
            gone(findViewById<ImageView>(R.id.img_back))
            visible(findViewById<ImageView>(R.id.img_home))

            // A round trip with a stored return date swaps the header card and main toolbar for
            // the round-trip toolbar and layout, and drops the tax-invoice action.
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                visible(findViewById<LinearLayout>(R.id.layout_round_trip))
                visible(findViewById<RelativeLayout>(R.id.layoutOnwardJourneyTitle))
                val toolbar: Toolbar = findViewById<View>(R.id.toolbar_round).findViewById(R.id.toolbar)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<View>(R.id.toolbar_round).findViewById<ImageView>(R.id.img_home_toolbar).setColorFilter(Color.WHITE)
                visible(findViewById<View>(R.id.toolbar_round))
                gone(findViewById<CardView>(R.id.card_view_header))
                gone(findViewById<View>(R.id.mainToolbar))
                gone(findViewById<TextView>(R.id.tvTaxInvoice))
            } else {
                gone(findViewById<LinearLayout>(R.id.layout_round_trip))
                gone(findViewById<RelativeLayout>(R.id.layoutOnwardJourneyTitle))
                gone(findViewById<View>(R.id.toolbar_round))
                // The round-trip toolbar is styled even while hidden, so it is ready when the
                // payment-details extra makes it visible below.
                val toolbar: Toolbar = findViewById<View>(R.id.toolbar_round).findViewById(R.id.toolbar)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<View>(R.id.toolbar_round).findViewById<ImageView>(R.id.img_home_toolbar).setColorFilter(Color.WHITE)
                if (intent.hasExtra(getString(R.string.is_payment_details_activity))) {
                    visible(findViewById<View>(R.id.toolbar_round))
                    gone(findViewById<View>(R.id.mainToolbar))
                }
            }
        }

        /*Set Onward Journey Details */
        findViewById<TextView>(R.id.tvOriginDest).text = sourceDest
        findViewById<TextView>(R.id.tvDate).text = journeyDate
        // Each Transaction field overwrites the default only when present, so missing fields keep
        // their layout text or the "0.0" coordinates.
        if (transaction.time != null) {
            findViewById<TextView>(R.id.tvTimeBoarding).text = transaction.time
        }
        if (transaction.originName != null) {
            findViewById<TextView>(R.id.tvOrigin).text = transaction.originName
        }
        if (transaction.landmark != null) {
            landmark = transaction.landmark!!
        }
        if (transaction.destinationName != null) {
            findViewById<TextView>(R.id.tvDestination).text = transaction.destinationName
        }
        if (transaction.boardingPoint != null) {
            boardingPoint = transaction.boardingPoint!!
        }
        if (transaction.latitude != null) {
            latitude = transaction.latitude!!
        }
        if (transaction.longitude != null) {
            longitude = transaction.longitude!!
        }
        // Click listeners are attached last, after the visibility choices above.
        clickListener()
    }

    /**
     * Loads the saved return date and the customer's login token; either stays at its default when
     * nothing is stored.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        // The token is copied only when the whole chain response, body, customer and token is
        // non-null, so authToken otherwise keeps its null.
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        val s = loginResponse?.body?.customer?.authenticationToken
        loginResponse?.body?.customer?.authenticationToken?.also { authToken = s }
    }

    /**
     * Routes all buttons, icons and layouts of the page to onClick(View); a view missing from the
     * layout would make its findViewById return null and fail here.
     */
    private fun clickListener() {
        findViewById<TextView>(R.id.tvShareDetails).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShareDetailsReturn).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLocateOrigin).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_image_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTrackBus).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRateService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLocateDesination).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_home).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_home_toolbar).setOnClickListener(this)
        findViewById<Button>(R.id.btnGoBack2).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancelBooking).setOnClickListener(this)
        findViewById<Button>(R.id.btnUpdateBooking).setOnClickListener(this)

        findViewById<Button>(R.id.btnBookAnotherTicket).setOnClickListener(this)
        findViewById<Button>(R.id.btnViewMyBookings).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTaxInvoice).setOnClickListener(this)
        findViewById<Button>(R.id.contactSupportTV).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.callIV).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.pickupMapTV).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.dropUpMapTV).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.shareTicket).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.downloadTicketIV).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.trackBusCL).setOnClickListener(this)
    }


    /**
     * Lists the passengers in rvPassengers with a fresh vertical layout manager and adapter each
     * call, replacing whatever the list showed before.
     */
    private fun setPassengersAdapter(
        passengerDetails: List<PassengerDetail>,
        ticketNumber: String,
    ) {
        // only the booked passengers are listed
        val filteredList = ArrayList<PassengerDetail>()
        // Keeps passengers whose status equals "Booked" ignoring case, so "BOOKED" stays while
        // "Cancelled" or a null status is left out; an all-cancelled ticket gives an empty list.
        for (i in passengerDetails.indices) {
            if ((passengerDetails[i].ticketStatus).equals("Booked", ignoreCase = true)) {
                filteredList.add(passengerDetails[i])
            }
        }

        layoutManager = LinearLayoutManager(this@BookingDetailsActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPassengers).layoutManager = layoutManager
        passengersBookingAdapter =
            PassengersBookingAdapter(
                this@BookingDetailsActivity,
                this@BookingDetailsActivity,
                filteredList,
                ticketNumber,
            )
        findViewById<RecyclerView>(R.id.rvPassengers).adapter = passengersBookingAdapter
    }

    /**
     * Same as setPassengersAdapter but fills rvPassengersReturn and passes every passenger through
     * without filtering by status.
     */
    private fun setPassengersAdapterReturn(
        passengerDetails: List<PassengerDetail>,
        ticketNumber: String,
    ) {
        layoutManager = LinearLayoutManager(this@BookingDetailsActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvPassengersReturn).layoutManager = layoutManager
        passengersBookingAdapter =
            PassengersBookingAdapter(
                this@BookingDetailsActivity,
                this@BookingDetailsActivity,
                passengerDetails,
                ticketNumber,
            )
        findViewById<RecyclerView>(R.id.rvPassengersReturn).adapter = passengersBookingAdapter
    }

    /**
     * Back key handling: with an "UPDATE" extra, back is taken only when it equals "update"
     * ignoring case; without that extra, back is taken only when no navigate type is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // when back button is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (intent.hasExtra("UPDATE")) {
                val updateString = intent.getStringExtra("UPDATE")
                if (updateString.equals("update", true)) {
                    onBackPressed()
                }
            } else {
                // Every path returns false, so the key event is never reported as consumed here.
                return if (navigateType.isNotEmpty()) {
                    false
                } else {
                    onBackPressed()
                    false
                }
            }
        }
        return false

    }

    /**
     * Single dispatcher for all views registered in clickListener(), chosen by view id.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            com.pelvemex.mba.charteredbus.R.id.img_back -> {
                // With an "UPDATE" extra holding any other value the arrow does nothing; both
                // navigate-type branches end in onBackPressed().
                if (intent.hasExtra("UPDATE")) {
                    val updateString = intent.getStringExtra("UPDATE")
                    if (updateString.equals("update", true)) {
                        onBackPressed()
                    }
                } else {
                    if (navigateType.isNotEmpty()) {
                        onBackPressed()
                    } else {
                        onBackPressed()
                    }
                }
            }
            // Coming from the payment-details screen, back leads to a fresh home screen and this
            // screen is closed instead of returning to payment.
            com.pelvemex.mba.charteredbus.R.id.toolbar_image_back -> {
                if (intent.hasExtra(getString(R.string.is_payment_details_activity))) {
                    // Replaces this activity's intent field with the home intent before starting
                    // it.
                    intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    onBackPressed()
                }
            }
            com.pelvemex.mba.charteredbus.R.id.tvShareDetails, com.pelvemex.mba.charteredbus.R.id.tvShareDetailsReturn -> shareVehicleDetails()
            // Needs both boarding coordinates non-empty and not "0.0"; the map screen then gets
            // the landmark, boarding point name and coordinates as extras.
            com.pelvemex.mba.charteredbus.R.id.tvLocateOrigin -> if ((latitude.isNotEmpty()) && (longitude.isNotEmpty()) && latitude != "0.0" && longitude != "0.0") {
                val intent = Intent(this@BookingDetailsActivity, LocateMapActivity::class.java)
                intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.BoardingPoint))
                intent.putExtra(getString(R.string.LANDMARK), landmark)
                intent.putExtra(getString(R.string.BoardingPoint), boardingPoint)
                intent.putExtra(getString(R.string.LATITUDE), latitude)
                intent.putExtra(getString(R.string.LONGITUDE), longitude)
                startActivity(intent)
            } else {
                toast(this, "No latitude longitude found")
            }
            // The text action and the track-bus layout both open the same tracking dialog.
            com.pelvemex.mba.charteredbus.R.id.tvTrackBus, com.pelvemex.mba.charteredbus.R.id.trackBusCL -> trackBusDialog()
            com.pelvemex.mba.charteredbus.R.id.tvRateService -> {
                val intent = Intent(this@BookingDetailsActivity, RateServiceActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
            // Drop-off coordinates are set only by the updateUi methods, so until then this branch
            // shows the no-coordinates toast.
            com.pelvemex.mba.charteredbus.R.id.tvLocateDesination -> if ((latitudeDest.isNotEmpty()) && (longitudeDest.isNotEmpty())) {
                val intent = Intent(this@BookingDetailsActivity, LocateMapActivity::class.java)
                intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.DroppingPoint))
                intent.putExtra(getString(R.string.LANDMARK), landmarkDest)
                intent.putExtra(getString(R.string.BoardingPoint), droppingPoint)
                intent.putExtra(getString(R.string.LATITUDE), latitudeDest)
                intent.putExtra(getString(R.string.LONGITUDE), longitudeDest)
                startActivity(intent)
            } else {
                toast(this, "No latitude longitude found")
            }
            // Both home icons start the home screen and close this one.
            com.pelvemex.mba.charteredbus.R.id.img_home, com.pelvemex.mba.charteredbus.R.id.img_home_toolbar -> {
                intent = Intent(this@BookingDetailsActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
            // For a round trip the phone-booking screen gets the journey of the selected tab (0
            // onward, 1 return); otherwise it gets the whole ticket. In every case the Transaction
            // goes along as JSON.
            com.pelvemex.mba.charteredbus.R.id.btnGoBack2 -> if (AppData.isRoundTrip && returnDate.isNotEmpty() && navigateType.isNotEmpty()) {
                when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    0 -> {
                        /*Onward*/
                        val intent = Intent(this@BookingDetailsActivity, PhoneBookingActivity::class.java)
                        intent.putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                        intent.putExtra("DATA", Gson().toJson(ticketObj.onwardJourney))
                        startActivity(intent)
                    }
                    1 -> {
                        /*Return*/
                        val intent = Intent(this@BookingDetailsActivity, PhoneBookingActivity::class.java)
                        intent.putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                        intent.putExtra("DATA", Gson().toJson(ticketObj.returnJourney))
                        startActivity(intent)
                    }
                }
            } else {
                // Single-trip case: both the Transaction and the full ticket are serialised with
                // Gson and sent as extras.
                val intent = Intent(this@BookingDetailsActivity, PhoneBookingActivity::class.java)
                intent.putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                intent.putExtra("DATA", Gson().toJson(ticketObj))
                startActivity(intent)
            }
            // Only records which action is wanted; the details request in callTicketDetailsApi()
            // (or its round-trip branch) decides what opens.
            com.pelvemex.mba.charteredbus.R.id.btnCancelBooking -> {
                navigateToUpdateBooking = false
                navigateToCancelBooking = true
                callTicketDetailsApi()
            }
            com.pelvemex.mba.charteredbus.R.id.btnUpdateBooking -> {
                navigateToUpdateBooking = true
                navigateToCancelBooking = false
                callTicketDetailsApi()
            }
            com.pelvemex.mba.charteredbus.R.id.contactSupportTV -> {
                val intent = Intent(this@BookingDetailsActivity, ContactUsActivity::class.java)
                startActivity(intent)
            }
            com.pelvemex.mba.charteredbus.R.id.btnBookAnotherTicket -> {
                intent = Intent(this@BookingDetailsActivity, HomeActivity::class.java)
                // CLEAR_TASK with NEW_TASK empties the back stack, so the home screen becomes the
                // only screen left.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            com.pelvemex.mba.charteredbus.R.id.btnViewMyBookings -> {
                intent = Intent(this@BookingDetailsActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                // Same reset as book-another-ticket, plus a flag telling the home screen to open
                // the bookings list.
                intent.putExtra("isViewMyBookings", true)
                startActivity(intent)
                finish()
            }
            com.pelvemex.mba.charteredbus.R.id.tvTaxInvoice -> {
                callTaxInvoiceApi()
            }

            com.pelvemex.mba.charteredbus.R.id.callIV -> {
                // ACTION_DIAL opens the dialer with the shown contact number filled in and does
                // not place the call.
                val callIntent = Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", findViewById<AppCompatTextView>(R.id.contactNumberTV).text.toString(), null))
                startActivity(callIntent)

            }

            com.pelvemex.mba.charteredbus.R.id.pickupMapTV -> {
                // Missing boarding coordinates fall back to 0.0 for both values before the map
                // helper is called.
                openGoogleMaps(this,
                    ticketObj.boardingDetails?.lat?.toDouble() ?: 0.0,
                    ticketObj.boardingDetails?.long?.toDouble() ?: 0.0, "")
            }

            com.pelvemex.mba.charteredbus.R.id.dropUpMapTV -> {
                openGoogleMaps(this,
                    ticketObj.dropOffDetails?.latitude?.toDouble() ?: 0.0,
                    ticketObj.dropOffDetails?.longitude?.toDouble() ?: 0.0, "")
            }

            com.pelvemex.mba.charteredbus.R.id.shareTicket -> shareUrl()

            // Storage permission is checked first; the download itself is done in
            // checkDownloadPermission().
            com.pelvemex.mba.charteredbus.R.id.downloadTicketIV -> checkDownloadPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Shares the ticket PDF link as plain text through the system chooser.
     */
    private fun shareUrl() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, ticketObj.pdfUrl.toString())
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ticket Pdf Link")
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Carries out a pending update or cancel. Round trips act at once on the journey of the
     * selected tab; single trips re-request the ticket details, and success() then opens the
     * screen named by the flags.
     */
    private fun callTicketDetailsApi() {
        // This condition matches the one success() uses to show the tabs, so the tab position read
        // here refers to those tabs.
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && navigateType.isNotEmpty()) {
            when (findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                0 -> {
                    /*Onward*/
                    if (navigateToUpdateBooking) {
                        // The first passenger's mobile is sent as the phone number, or the
                        // empty-string resource when there is no first passenger or no mobile.
                        val mobileno =
                            ticketObj.onwardJourney?.passengerDetails?.get(0)?.mobile
                                ?: this@BookingDetailsActivity.getString(R.string.empty)
                        run {
                            val intent: Intent = Intent(this@BookingDetailsActivity,
                                UpdateTicketDataActivity::class.java)
                            val gson = Gson()
                            intent.putExtra("DATA", gson.toJson(ticketObj.onwardJourney!!))
                            intent.putExtra("PHNUMBER", mobileno)
                            intent.putExtra("CITYID", ticketObj.onwardJourney?.originId.toString())
                            intent.putExtra("RESID", ticketObj.onwardJourney?.reservationId.toString())
                            startActivity(intent)
                        }

                    } else {
                        // The status checked is the one of the ticket passed in the launch extras;
                        // a cancelled ticket only shows a toast.
                        if ((ticketDetailsModel.ticketStatus).equals("Cancelled",
                                true)) {
                            toast(this@BookingDetailsActivity, getString(R.string.alreadyCancelled))
                        } else {
                            val intent: Intent = Intent(
                                this@BookingDetailsActivity,
                                CancelTicketDetailsActivity::class.java
                            )
                            intent.putExtra("DATA", Gson().toJson(ticketObj.onwardJourney))
                            startActivity(intent)
                        }
                    }
                }
                // Return tab mirrors the onward branch, using ticketObj.returnJourney for every
                // extra.
                1 -> {
                    /*Return*/
                    if (navigateToUpdateBooking) {
                        val mobileno =
                            ticketObj.returnJourney?.passengerDetails?.get(0)?.mobile
                                ?: this@BookingDetailsActivity.getString(R.string.empty)
                        run {
                            val intent: Intent = Intent(this@BookingDetailsActivity,
                                UpdateTicketDataActivity::class.java)
                            val gson = Gson()
                            intent.putExtra("DATA", gson.toJson(ticketObj.returnJourney))
                            intent.putExtra("PHNUMBER", mobileno)
                            intent.putExtra("CITYID", ticketObj.returnJourney?.originId.toString())
                            intent.putExtra("RESID", ticketObj.returnJourney?.reservationId.toString())
                            startActivity(intent)
                        }

                    } else {
                        if ((ticketDetailsModel.ticketStatus).equals("Cancelled",
                                true)) {
                            toast(this@BookingDetailsActivity, getString(R.string.alreadyCancelled))
                        } else {
                            val intent: Intent = Intent(
                                this@BookingDetailsActivity,
                                CancelTicketDetailsActivity::class.java
                            )
                            intent.putExtra("DATA", Gson().toJson(ticketObj.returnJourney))
                            startActivity(intent)
                        }
                    }
                }
            }
        } else {
            // Without a travel date nothing happens; the date is parsed with a pattern derived
            // from the date text itself and rewritten in the stored server date pattern.
            if (!ticketObj.travelDate.isNullOrEmpty()) {
                val fmtOut = SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
                val fmtIn =
                    SimpleDateFormat(getServerDateFormat(ticketObj.travelDate!!))
                val dtTravel =
                    fmtOut.format(fmtIn.parse(ticketObj.travelDate!!)!!)

                // The first passenger's email goes with the ticket number and reformatted date; an
                // empty passenger list sends no request.
                if (ticketObj.passengerDetails?.isNotEmpty()!!) {
                    val email = ticketObj.passengerDetails!![0].email
                    if (isNetworkAvailable(this)) {
                        ticketDetailsApi(pnrNumber, email!!, dtTravel)
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
        }
    }

    /**
     * Shares only the ticket number as plain text through the chooser.
     */
    private fun shareVehicleDetails() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT,
                "Ticket Number : $pnrNumber")
        }
        val shareIntent = Intent.createChooser(sendIntent,
            this@BookingDetailsActivity.getString(R.string.empty))
        startActivity(shareIntent)
    }

    /**
     * Ticket details API call
     */
    private fun ticketDetailsApi(ticketNum: String, email: String, travelDate: String) {
        /*clear variables */
        fareBreakupList?.clear()

        // A fresh client, Retrofit instance and service are built on every call.
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)

        // For a ticket number holding an underscore, only the part after the first one is sent;
        // for example "AB_1234" becomes "1234". Any other number is sent as it is.
        if (ticketNum.contains("_")) {
            val ticketNumber = ticketNum.substringAfter("_")
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketNumber")
            val call = service.ticketDetails(ticketNumber, email, travelDate)
            // success() recognises this response by the text "ticket_details" inside the url it
            // gets back, so that text must appear in the request string.
            ticketDetailUrl = call.request().toString()
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
            val listener: ApiListener = this
            ApiRepo.callRetrofit(call, listener, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        } else {
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketNum")
            val call = service.ticketDetails(ticketNum, email, travelDate)
            ticketDetailUrl = call.request().toString()
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
            val listener: ApiListener = this
            ApiRepo.callRetrofit(call, listener, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }
    }

    /**
     * Handles the successful API responses
     */
    override fun success(url: String, response: Any) {

        // Ticket-details response: shows the detail spinner, redraws from the new model, and hides
        // the spinner again at the end.
        if (url.contains("ticket_details")) {
            visible(findViewById<ProgressBar>(R.id.progress_bar_detail))
            // Casting to TicketDetailsModel relies on the url check above; this local model
            // shadows the field of the same name inside this block.
            val ticketDetailsModel: TicketDetailsModel = response as TicketDetailsModel
            journeyDate = ticketDetailsModel.travelDate.toString()

            /* shows the fare as incl. of taxes when a service tax is charged */
            try {
                // A tax amount such as " 18.00 " is trimmed and parsed to 18.0, which is above 0,
                // so the heading switches to the incl.-of-taxes text; text that cannot be parsed
                // throws, and the error is only logged.
                val serviceTax = ticketDetailsModel.serviceTaxAmount?.trim()
                val serviceTaxAmount: Double? = serviceTax?.toDouble()
                if (serviceTaxAmount != null && serviceTaxAmount > 0) {
                    findViewById<TextView>(R.id.tvFareHeading).text = getString(R.string.fareInclOfTaxes)
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error in ServiceTaxAmount : ${e.message}")
            }

            // Round-trip mode adds the onward and return tabs on the first response only, then
            // draws from the response without storing it whole in ticketObj.
            if (AppData.isRoundTrip && returnDate.isNotEmpty() && ((navigateType.isNotEmpty()))) {
                if (!isViewPagerInIt) {
                    isViewPagerInIt = true
                    val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                    visible(tabLayout)
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.onward)))
                    tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.transparent_white),
                        ContextCompat.getColor(this, R.color.yellow_bg))
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.returnJourney)))
                }
                // Re-registers the tab listener each time, so tab switches use the newest
                // response.
                setChartedFlavourUI(ticketDetailsModel)

            } else {
                /* For Charted Bus Specification */
                if (!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {
                    // A non-empty ticket number marks a usable response; it becomes the ticket on
                    // screen before any view or follow-up action reads it.
                    this.ticketObj = ticketDetailsModel
                    setChartedFlavourUI(ticketDetailsModel)

                    if (ticketObj.passengerDetails != null && ticketObj.passengerDetails!!.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvMobile).text = ticketObj.passengerDetails!![0].mobile
                        findViewById<TextView>(R.id.tvEmail).text = ticketObj.passengerDetails!![0].email
                        findViewById<TextView>(R.id.tvName).text = ticketObj.passengerDetails!![0].name
                    }

                    // The fare line shows the currency type, a space and the total, and hides the
                    // two round-trip fare blocks.
                    if (ticketObj.totalFare != null && ticketObj.totalFare.toString().isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.layout_fare).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.layout_fare_rv).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layout_fare_onward).visibility = View.GONE
                        findViewById<TextView>(R.id.tvFare).text =
                            "${AppData.currencyType} ${ticketObj.totalFare}"
                    }

                    // Reached after an update tap started a reload. The mobile sent to the update
                    // screen loses everything up to its first dash, so "44-12345" becomes "12345".
                    if (navigateToUpdateBooking) {
                        val mobileno = ticketDetailsModel.passengerDetails?.get(0)?.mobile ?:  this@BookingDetailsActivity.getString(R.string.empty)
                        run {
                            val intent = Intent(this, UpdateTicketDataActivity::class.java)
                            val gson = Gson()
                            intent.putExtra("DATA", gson.toJson(ticketDetailsModel))
                            if (mobileno.contains("-")) {
                                intent.putExtra("PHNUMBER", mobileno.substringAfter("-"));
                            } else {
                                intent.putExtra("PHNUMBER", mobileno);
                            }
                            intent.putExtra("CITYID", ticketDetailsModel.originId.toString())
                            intent.putExtra("RESID", ticketDetailsModel.reservationId.toString())
                            startActivity(intent);
                        }


                    } else if (navigateToCancelBooking) {
                        // Cancel opens the cancel screen with the fresh model unless its status is
                        // "Cancelled", ignoring case.
                        if ((ticketDetailsModel.ticketStatus).equals("Cancelled", true)) {
                            toast(this@BookingDetailsActivity, getString(R.string.alreadyCancelled))
                        } else {
                            val intent = Intent(
                                this@BookingDetailsActivity,
                                CancelTicketDetailsActivity::class.java
                            )
                            intent.putExtra("DATA", Gson().toJson(ticketDetailsModel))
                            startActivity(intent)
                        }
                    }

                } else {
                    // A response with no ticket number replaces the page by its message and hides
                    // tracking and rating; a null message fails at the assertion.
                    findViewById<NestedScrollView>(R.id.layout_bookingDetails).visibility = View.GONE
                    findViewById<TextView>(R.id.layout_bookingDetailsError).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.layout_bookingDetailsError).text =
                        ticketDetailsModel.message!!
                    findViewById<TextView>(R.id.tvRateService).visibility = View.GONE
                    findViewById<TextView>(R.id.tvTrackBus).visibility = View.GONE
                    toast(this@BookingDetailsActivity, ticketDetailsModel.message!!)
                }
            }
            // Hides the spinner shown at the top of this branch whichever path was taken.
            gone(findViewById<ProgressBar>(R.id.progress_bar_detail))
        }

        // Feedback response: the rate action is shown only for past trips and when the feedback
        // list has at least one entry; otherwise it is hidden.
        if (rateUrl == url) {
            try {
                val jsonArray = response as JsonArray
                Log.d(TAG, "jsonArray " + jsonArray.size())
                if (jsonArray.size() > 0 && (bookingType.isNotEmpty()) && (bookingType == PreviousFragment.TAG)) {
                    visible(findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.tvRateService))
                } else {
                    gone(findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.tvRateService))
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        }

        // Tax-invoice response: status 200 starts the PDF download; on any other status a code of
        // 500 shows the server's message, and other codes show the generic server-error text.
        if (taxInvoiceUrl == url) {
            try {
                val jsonResponse: TaxInvoiceResponse = response as TaxInvoiceResponse
                val issuccess = jsonResponse.status == 200
                if (issuccess) {
                    beginDownload(jsonResponse.pdfUrl.toString())
                } else {
                    if (jsonResponse.code == 500) {
                        toast(this, jsonResponse?.message.toString())
                    }else{
                        toast(this, getString(R.string.server_error))
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error occurred in taxInvoiceApi :${e.message}")
            }
        }

    }

    /**
     * Draws the ticket into the detail card. In round-trip mode the onward journey is drawn first
     * and the tab listener swaps journeys; otherwise the whole model is drawn and stored in
     * ticketObj.
     */
    private fun setChartedFlavourUI(ticketDetailsModel: TicketDetailsModel) {
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && ((navigateType.isNotEmpty()))) {
            // A null code marks a journey that can be shown; any code means the journey carries an
            // error message, which is toasted instead.
            if (ticketDetailsModel.onwardJourney?.code == null) {
                setChartedFlavourOnwardUiData(ticketDetailsModel.onwardJourney!!)
            } else {
                ticketDetailsModel.onwardJourney?.message?.let { toast(this, it) }
            }

            // Removing the old listener first stops listeners from piling up, which would redraw
            // the page once per reload on every tab switch.
            tabSelectedListener?.let { findViewById<TabLayout>(R.id.tabLayout).removeOnTabSelectedListener(it) }
            tabSelectedListener = object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tabs are told apart by their label text; any tab not labelled onward is
                    // treated as the return tab.
                    if (tab.text == getString(R.string.onward)) {
                        if (ticketDetailsModel.onwardJourney?.code == null) {
                            fareBreakupList!!.clear()
                            setChartedFlavourOnwardUiData(ticketDetailsModel.onwardJourney!!)
                        } else {
                            ticketDetailsModel.onwardJourney?.message?.let { toast(this@BookingDetailsActivity, it) }
                        }

                    } else {
                        if (ticketDetailsModel.returnJourney?.code == null) {
                            fareBreakupList!!.clear()
                            setChartedFlavourReturnUiData(ticketDetailsModel.returnJourney!!)
                        } else {
                            ticketDetailsModel.returnJourney?.message?.let { toast(this@BookingDetailsActivity, it) }
                        }

                    }


                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
            // The non-null assertion holds because the listener was assigned just above.
            findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(tabSelectedListener!!)

        } else {
            this.ticketObj = ticketDetailsModel

            gone(findViewById<TabLayout>(R.id.tabLayout))
            // The route codes are the first three characters of the origin and destination names,
            // for example "Nairobi" gives "Nai".
            findViewById<TextView>(R.id.sourceCodeTV).text = ticketDetailsModel.origin?.substring(0,3)
            findViewById<TextView>(R.id.destinationCodeTV).text = ticketDetailsModel.destination?.substring(0,3)
            findViewById<TextView>(R.id.sourceTV).text = ticketDetailsModel.origin
            findViewById<TextView>(R.id.destinationTV).text = ticketDetailsModel.destination
            findViewById<TextView>(R.id.tvDeptTime).text = ticketDetailsModel.depTime.toString()
            findViewById<TextView>(R.id.tvArrivalTime).text = ticketDetailsModel.arrTime.toString()
            findViewById<AppCompatTextView>(R.id.busNameTV).text = ticketDetailsModel.serviceNumber.toString()
            findViewById<AppCompatTextView>(R.id.busTypeTV).text = ticketDetailsModel.busType.toString()
            findViewById<TextView>(R.id.dateTV).text = getDateDMMMY(ticketDetailsModel.travelDate.toString())
            findViewById<TextView>(R.id.pnrTV).text = ticketDetailsModel.ticketNumber.toString()
            findViewById<AppCompatTextView>(R.id.pickupValueTV).text = ticketDetailsModel.boardingDetails?.address
            findViewById<AppCompatTextView>(R.id.dropUpValueTV).text = ticketDetailsModel.dropOffDetails?.address
            findViewById<AppCompatTextView>(R.id.contactNumberTV).text = ticketDetailsModel.boardingDetails?.contactNumbers.toString()
            findViewById<RecyclerView>(R.id.rvFareBreakup).setBackgroundColor(ContextCompat.getColor(this, R.color.lightGray))
            // Only this single-trip view adds " hrs" after the duration; the journey views show
            // the bare value.
            findViewById<TextView>(R.id.tvDuration).text = "${ticketDetailsModel.duration} hrs"

            if (ticketDetailsModel.passengerDetails != null) {
                if (ticketDetailsModel.passengerDetails != null && ticketDetailsModel.passengerDetails!!.isNotEmpty()) {
                    setPassengersAdapter(
                        ticketDetailsModel.passengerDetails!!,
                        ticketDetailsModel.ticketNumber!!,
                    )

                }
            }

            if (ticketDetailsModel.isEPhoneBooking != null) {
                if (ticketDetailsModel.isEPhoneBooking == true &&
                    !(ticketDetailsModel.ticketStatus).equals("Cancelled", true)
                ) {
                    setPhoneBookingView(true)
                } else {
                    setPhoneBookingView(false)
                }
            } else {
                setPhoneBookingView(false)
            }

            // Past trips lose tracking, cancel, update and support, and the contact block; this
            // runs after setPhoneBookingView so it hides those views whatever that call showed.
            if ((bookingType.isNotEmpty()) && (bookingType == PreviousFragment.TAG)) {
                gone(findViewById<ConstraintLayout>(R.id.trackBusCL))
                gone(findViewById<View>(R.id.divider4))
                gone(findViewById<Button>(R.id.btnCancelBooking))
                gone(findViewById<Button>(R.id.btnUpdateBooking))
                gone(findViewById<Button>(R.id.contactSupportTV))
                gone(findViewById<ConstraintLayout>(R.id.contactCL))
            }




            // The fare breakup object is required here; a ticket without one fails at the
            // assertion.
            prepareFareBreakupData(ticketDetailsModel.fareBreakUpHash!!)

            // Orderid for payment details
            gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
            // Order id views stay hidden in both branches below.
            gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))

            // Payment method and transaction id must be non-null; blank values hide their label
            // and value rows, and other values fill them.
            if (!ticketDetailsModel.paymentMethod!!.isBlank()) {
                gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
                gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))
                findViewById<AppCompatTextView>(R.id.payModeValueTV).text = ticketDetailsModel.paymentMethod
            } else {
                gone(findViewById<AppCompatTextView>(R.id.payModeTV))
                gone(findViewById<AppCompatTextView>(R.id.payModeValueTV))
            }

            if (!ticketDetailsModel.transactionId!!.isBlank()) {
                findViewById<AppCompatTextView>(R.id.transactionIdValueTV).text = ticketDetailsModel.transactionId
            } else {
                gone(findViewById<AppCompatTextView>(R.id.transactionIdTV))
                gone(findViewById<AppCompatTextView>(R.id.transactionIdValueTV))
            }
        }
    }

    /**
     * Builds the fare rows in a fixed order, base fare to total fare. A field is left out when
     * null or when its text starts with "0", so 0 and 0.00 are dropped while 150 becomes the
     * currency type followed by 150.
     */
    private fun prepareFareBreakupData(fareBrakeUpHashUnderscoce: FareBreakUpHashUnderscoce) {
        fareBreakupList!!.clear()

        if (fareBrakeUpHashUnderscoce.baseFare != null && !fareBrakeUpHashUnderscoce.baseFare.toString().startsWith("0")) {
            val baesFare = FareBreakup()
            baesFare.title = "Base Fare"
            baesFare.value = AppData.currencyType + fareBrakeUpHashUnderscoce.baseFare
            this.fareBreakupList!!.add(baesFare)
        }
        if (fareBrakeUpHashUnderscoce.ebookingDiscount != null && !fareBrakeUpHashUnderscoce.ebookingDiscount.toString().startsWith("0")) {
            val eDiscount = FareBreakup()
            eDiscount.title = "E Booking Discount"
            eDiscount.value = AppData.currencyType + fareBrakeUpHashUnderscoce.ebookingDiscount
            this.fareBreakupList!!.add(eDiscount)
        }
        if (fareBrakeUpHashUnderscoce.serviceTaxAmount != null && !fareBrakeUpHashUnderscoce.serviceTaxAmount.toString().startsWith("0")) {
            val serviceTaxAmount = FareBreakup()
            serviceTaxAmount.title = "Service Tax Amount"
            serviceTaxAmount.value = AppData.currencyType + fareBrakeUpHashUnderscoce.serviceTaxAmount
            this.fareBreakupList!!.add(serviceTaxAmount)
        }

        if (fareBrakeUpHashUnderscoce.ccCharges != null && !fareBrakeUpHashUnderscoce.ccCharges.toString().startsWith("0")) {
            val ccCharges = FareBreakup()
            ccCharges.title = "CC Charges"
            ccCharges.value = AppData.currencyType + fareBrakeUpHashUnderscoce.ccCharges
            this.fareBreakupList!!.add(ccCharges)
        }

        if (fareBrakeUpHashUnderscoce.offerDiscount != null && !fareBrakeUpHashUnderscoce.offerDiscount.toString().startsWith("0")) {
            val offerDiscount = FareBreakup()
            offerDiscount.title = "Offer Discount"
            offerDiscount.value = AppData.currencyType + fareBrakeUpHashUnderscoce.offerDiscount
            this.fareBreakupList!!.add(offerDiscount)
        }

        if (fareBrakeUpHashUnderscoce.previousPnrDiscount != null && !fareBrakeUpHashUnderscoce.previousPnrDiscount.toString().startsWith("0")) {
            val previousPnrDiscount = FareBreakup()
            previousPnrDiscount.title = "Previous Pnr Discount"
            previousPnrDiscount.value = AppData.currencyType + fareBrakeUpHashUnderscoce.previousPnrDiscount
            this.fareBreakupList!!.add(previousPnrDiscount)
        }

        if (fareBrakeUpHashUnderscoce.privilegeCardDiscount != null && !fareBrakeUpHashUnderscoce.privilegeCardDiscount.toString().startsWith("0")) {
            val pCardDiscount = FareBreakup()
            pCardDiscount.title = "Privilege Card Discount"
            pCardDiscount.value = AppData.currencyType + fareBrakeUpHashUnderscoce.privilegeCardDiscount
            this.fareBreakupList!!.add(pCardDiscount)
        }

        if (fareBrakeUpHashUnderscoce.cashCoupon != null && !fareBrakeUpHashUnderscoce.cashCoupon.toString().startsWith("0")) {
            val cashCoupon = FareBreakup()
            cashCoupon.title = "Cash Coupon"
            cashCoupon.value = AppData.currencyType + fareBrakeUpHashUnderscoce.cashCoupon
            this.fareBreakupList!!.add(cashCoupon)
        }

        if (fareBrakeUpHashUnderscoce.totalFare != null && !fareBrakeUpHashUnderscoce.totalFare.toString().startsWith("0")) {
            val totalFare = FareBreakup()
            totalFare.title = "Total Fare"
            totalFare.value = AppData.currencyType + fareBrakeUpHashUnderscoce.totalFare
            this.fareBreakupList!!.add(totalFare)
        }

        // The adapter is rebuilt after the list is filled so the new rows are drawn.
        setFareBreakupAdapter()
    }

    /**
     * Puts a new adapter over the shared fare list into rvFareBreakup; any exception while doing
     * so is logged and the old list display stays.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(this@BookingDetailsActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvFareBreakup).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rvFareBreakup).adapter = FareBreakupAdapterTicket(this@BookingDetailsActivity, this@BookingDetailsActivity, fareBreakupList!!)
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * Draws one onward journey into the shared detail views and stores it as
     * ticketObj.onwardJourney so later actions use the journey on screen.
     */
    private fun setChartedFlavourOnwardUiData(ReturnOnward: Onward) {
        this.ticketObj.onwardJourney = ReturnOnward

        findViewById<TextView>(R.id.sourceCodeTV).text = ReturnOnward.origin?.substring(0,3)
        findViewById<TextView>(R.id.destinationCodeTV).text = ReturnOnward.destination?.substring(0,3)
        findViewById<TextView>(R.id.sourceTV).text = ReturnOnward.origin
        findViewById<TextView>(R.id.destinationTV).text = ReturnOnward.destination
        // Departure and arrival times come from the boarding and drop-off details of the journey,
        // not from top-level fields.
        findViewById<TextView>(R.id.tvDeptTime).text = ReturnOnward.boardingDetails?.depTime.toString()
        findViewById<TextView>(R.id.tvArrivalTime).text = ReturnOnward.dropOffDetails?.arrTime.toString()
        findViewById<AppCompatTextView>(R.id.busNameTV).text = ReturnOnward.serviceNumber.toString()
        findViewById<AppCompatTextView>(R.id.busTypeTV).text = ReturnOnward.busType.toString()
        findViewById<TextView>(R.id.dateTV).text = getDateDMMMY(ReturnOnward.travelDate.toString())
        findViewById<TextView>(R.id.pnrTV).text = ReturnOnward.ticketNumber.toString()
        findViewById<AppCompatTextView>(R.id.pickupValueTV).text = ReturnOnward.boardingDetails?.address
        findViewById<AppCompatTextView>(R.id.dropUpValueTV).text = ReturnOnward.dropOffDetails?.address
        findViewById<AppCompatTextView>(R.id.contactNumberTV).text = ReturnOnward.boardingDetails?.contactNumbers.toString()
        findViewById<TextView>(R.id.tvDuration).text = "${ReturnOnward.duration.toString()}"

        // Onward passengers go through the filtered adapter, so only "Booked" passengers are
        // listed.
        if (ReturnOnward.passengerDetails != null) {
            if (ReturnOnward.passengerDetails != null && ReturnOnward.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(
                    ReturnOnward.passengerDetails!!,
                    ReturnOnward.ticketNumber!!,
                )
            }
        }

        if (ReturnOnward.isEPhoneBooking != null) {
            if (ReturnOnward.isEPhoneBooking == true &&
                !(ReturnOnward.ticketStatus).equals("Cancelled", true)
            ) {
                setPhoneBookingView(true)
            } else {
                setPhoneBookingView(false)
            }
        } else {
            setPhoneBookingView(false)
        }

        // Fare breakup, payment method and transaction id must be present on the journey, as in
        // the single-trip view.
        prepareFareBreakupData(ReturnOnward.fareBreakUpHash!!)
        // Orderid for payment details
        gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
        gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))

        if (!ReturnOnward.paymentMethod!!.isBlank()) {
            gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
            gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))
            findViewById<AppCompatTextView>(R.id.payModeValueTV).text = ReturnOnward.paymentMethod
        } else {
            gone(findViewById<AppCompatTextView>(R.id.payModeTV))
            gone(findViewById<AppCompatTextView>(R.id.payModeValueTV))
        }

        if (!ReturnOnward.transactionId!!.isBlank()) {
            findViewById<AppCompatTextView>(R.id.transactionIdValueTV).text = ReturnOnward.transactionId
        } else {
            gone(findViewById<AppCompatTextView>(R.id.transactionIdTV))
            gone(findViewById<AppCompatTextView>(R.id.transactionIdValueTV))
        }
    }


    /**
     * Switches between the phone-booking layout and the normal actions. With true the go-back
     * button and booking layout show while contact, download and tax invoice hide; trackBusCL
     * becomes invisible, so it keeps its space. With false the booking layout hides and track,
     * download and contact show.
     */
    private fun setPhoneBookingView(isSetPhoneBookingView: Boolean) {
        if (isSetPhoneBookingView) {
            visible(findViewById<Button>(R.id.btnGoBack2))
            gone(findViewById<TextView>(R.id.tvTaxInvoice))
            visible(findViewById<LinearLayout>(R.id.layout_booking))
            gone(findViewById<ConstraintLayout>(R.id.contactCL))
            invisible(findViewById<ConstraintLayout>(R.id.trackBusCL))
            gone(findViewById<ConstraintLayout>(R.id.bottomDownloadLL))
        } else {
            gone(findViewById<Button>(R.id.btnGoBack2))
            gone(findViewById<LinearLayout>(R.id.layout_booking))
            visible(findViewById<ConstraintLayout>(R.id.trackBusCL))
            visible(findViewById<ConstraintLayout>(R.id.bottomDownloadLL))
            visible(findViewById<ConstraintLayout>(R.id.contactCL))
        }
    }

    /**
     * Draws the return journey into the same views as the onward one and stores it as
     * ticketObj.returnJourney; its passengers also go to rvPassengers through the filtered
     * adapter.
     */
    private fun setChartedFlavourReturnUiData(ReturnJourney: Return) {
        this.ticketObj.returnJourney = ReturnJourney

        findViewById<TextView>(R.id.sourceCodeTV).text = ReturnJourney.origin?.substring(0,3)
        findViewById<TextView>(R.id.destinationCodeTV).text = ReturnJourney.destination?.substring(0,3)
        findViewById<TextView>(R.id.sourceTV).text = ReturnJourney.origin
        findViewById<TextView>(R.id.destinationTV).text = ReturnJourney.destination
        findViewById<TextView>(R.id.tvDeptTime).text = ReturnJourney.boardingDetails?.depTime.toString()
        findViewById<TextView>(R.id.tvArrivalTime).text = ReturnJourney.dropOffDetails?.arrTime.toString()
        findViewById<AppCompatTextView>(R.id.busNameTV).text = ReturnJourney.serviceNumber.toString()
        findViewById<AppCompatTextView>(R.id.busTypeTV).text = ReturnJourney.busType.toString()
        findViewById<TextView>(R.id.dateTV).text = getDateDMMMY(ReturnJourney.travelDate.toString())
        findViewById<TextView>(R.id.pnrTV).text = ReturnJourney.ticketNumber.toString()
        findViewById<AppCompatTextView>(R.id.pickupValueTV).text = ReturnJourney.boardingDetails?.address
        findViewById<AppCompatTextView>(R.id.dropUpValueTV).text = ReturnJourney.dropOffDetails?.address
        findViewById<AppCompatTextView>(R.id.contactNumberTV).text = ReturnJourney.boardingDetails?.contactNumbers.toString()
        findViewById<TextView>(R.id.tvDuration).text = "${ReturnJourney.duration.toString()}"

        if (ReturnJourney.passengerDetails != null) {
            if (ReturnJourney.passengerDetails != null && ReturnJourney.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(
                    ReturnJourney.passengerDetails!!,
                    ReturnJourney.ticketNumber!!,
                )
            }
        }

        if (ReturnJourney.isEPhoneBooking != null) {
            if (ReturnJourney.isEPhoneBooking == true &&
                !(ReturnJourney.ticketStatus).equals("Cancelled", true)
            ) {
                setPhoneBookingView(true)
            } else {
                setPhoneBookingView(false)
            }
        } else {
            setPhoneBookingView(false)
        }

        prepareFareBreakupData(ReturnJourney.fareBreakUpHash!!)

        // Orderid for payment details
        gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
        gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))

        if (!ReturnJourney.paymentMethod!!.isBlank()) {
            gone(findViewById<AppCompatTextView>(R.id.orderIdTV))
            gone(findViewById<AppCompatTextView>(R.id.orderIdValueTV))
            findViewById<AppCompatTextView>(R.id.payModeValueTV).text = ReturnJourney.paymentMethod
        } else {
            gone(findViewById<AppCompatTextView>(R.id.payModeTV))
            gone(findViewById<AppCompatTextView>(R.id.payModeValueTV))
        }

        if (!ReturnJourney.transactionId!!.isBlank()) {
            findViewById<AppCompatTextView>(R.id.transactionIdValueTV).text = ReturnJourney.transactionId
        } else {
            gone(findViewById<AppCompatTextView>(R.id.transactionIdTV))
            gone(findViewById<AppCompatTextView>(R.id.transactionIdValueTV))
        }
    }

    /**
     * Fills the round-trip return panel: route, times, landmarks, bus, both date texts,
     * passengers, drop-off coordinates and the return fare.
     */
    private fun updateUiReturn(returnJourneyResp: Return?) {
        this.ticketObj.returnJourney = returnJourneyResp
        findViewById<TextView>(R.id.tvOriginDest).text = "${returnJourneyResp?.origin} - ${returnJourneyResp?.destination}"
        findViewById<TextView>(R.id.tvOriginReturn).text = returnJourneyResp?.origin
        findViewById<TextView>(R.id.tvDestinationReturn).text = returnJourneyResp?.destination
        findViewById<TextView>(R.id.tvTimeBoardingReturn).text = (returnJourneyResp?.boardingDetails?.depTime
            ?: "-")
        // When the drop-off arrival time is null or empty, the journey's own arrival time is shown
        // instead.
        if ((returnJourneyResp?.dropOffDetails?.arrTime.isNullOrEmpty())) {
            findViewById<TextView>(R.id.tvTimeDroppingReturn).text = returnJourneyResp?.arrTime
        } else {
            findViewById<TextView>(R.id.tvTimeDroppingReturn).text = returnJourneyResp?.dropOffDetails?.arrTime
        }
        findViewById<TextView>(R.id.tvOriginLandmarkReturn).text = returnJourneyResp?.boardingDetails?.address
        findViewById<TextView>(R.id.tvDestLandmarkReturn).text =  returnJourneyResp?.dropOffDetails?.address
        findViewById<TextView>(R.id.tvBusTypeReturn).text = returnJourneyResp?.busType
        // The date pattern is derived from the travel date text; with no date both date views fall
        // back to the empty-string resource.
        val fmtIn: String? = returnJourneyResp?.travelDate?.let { getServerDateFormat(it) }
        val returnDateText = if (fmtIn != null) inputFormatToEDMY(returnJourneyResp?.travelDate!!, fmtIn) else null
        findViewById<TextView>(R.id.tvReturnDate).text = "Date: ${returnDateText ?: getString(R.string.empty)}"
        findViewById<TextView>(R.id.tvBusNoReturn).text = returnJourneyResp?.serviceNumber
        val fmtInDate: String? = returnJourneyResp?.travelDate?.let { getServerDateFormat(it) }
        val dateText = if (fmtInDate != null) inputFormatToEDMMMY(returnJourneyResp?.travelDate!!, fmtInDate) else null
        findViewById<TextView>(R.id.tvDate).text = (dateText ?: getString(R.string.empty)).toString()

        if (returnJourneyResp?.passengerDetails != null) {
            if (returnJourneyResp.passengerDetails != null && returnJourneyResp.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapterReturn(returnJourneyResp.passengerDetails!!, returnJourneyResp.ticketNumber!!)
            }
        }
        if (returnJourneyResp?.dropOffDetails != null) {
            // Drop-off target is stored only when both coordinates are non-empty; landmark and
            // address must then be non-null too.
            if (!returnJourneyResp.dropOffDetails!!.latitude.isNullOrEmpty() && !returnJourneyResp.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = returnJourneyResp.dropOffDetails!!.latitude!!
                longitudeDest = returnJourneyResp.dropOffDetails!!.longitude!!
                landmarkDest = returnJourneyResp.dropOffDetails!!.landmark!!
                droppingPoint = returnJourneyResp.dropOffDetails!!.address!!
            }
        }
        // The success dialog appears when the screen was launched with "UPDATE" set to "update",
        // ignoring case.
        if (intent.hasExtra("UPDATE")) {
            val updateString = intent.getStringExtra("UPDATE")
            if (updateString.equals("update", true)) {
                showDialog()
            }

        }

        // The return fare block replaces the single fare block; a null total shows as the text
        // "null".
        findViewById<LinearLayout>(R.id.layout_fare_rv).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_fare).visibility = View.GONE
        findViewById<TextView>(R.id.tvFare_rv).text = returnJourneyResp?.totalFare.toString()
    }

    /**
     * Fills the onward panel of a round trip, using the empty-string resource for missing origin,
     * destination, landmarks and bus type, and records the drop-off coordinates for the locate
     * button.
     */
    private fun updateUiOnwards(onwardsJourneyResp: Onward?) {
        this.ticketObj.onwardJourney = onwardsJourneyResp
        findViewById<TextView>(R.id.tvOriginDest).text = "${onwardsJourneyResp?.origin} - ${onwardsJourneyResp?.destination}"
        findViewById<TextView>(R.id.tvOrigin).text = onwardsJourneyResp?.origin ?: this@BookingDetailsActivity.getString(R.string.empty)
        findViewById<TextView>(R.id.tvDestination).text = onwardsJourneyResp?.destination ?: this@BookingDetailsActivity.getString(R.string.empty)
        findViewById<TextView>(R.id.tvTimeBoarding).text = (onwardsJourneyResp?.boardingDetails?.depTime
            ?: "-")
        if ((onwardsJourneyResp?.dropOffDetails?.arrTime.isNullOrEmpty())) {
            findViewById<TextView>(R.id.tvTimeDropping).text = onwardsJourneyResp?.arrTime
        } else {
            findViewById<TextView>(R.id.tvTimeDropping).text = onwardsJourneyResp?.dropOffDetails?.arrTime
        }
        findViewById<TextView>(R.id.tvOriginLandmark).text = (onwardsJourneyResp?.boardingDetails?.address
            ?: this@BookingDetailsActivity.getString(R.string.empty))
        findViewById<TextView>(R.id.tvDestLandmark).text = (onwardsJourneyResp?.dropOffDetails?.address
            ?: this@BookingDetailsActivity.getString(R.string.empty))
        findViewById<TextView>(R.id.tvBusType).text = (onwardsJourneyResp?.busType
            ?: this@BookingDetailsActivity.getString(R.string.empty))
        val fmtIn: String? = onwardsJourneyResp?.travelDate?.let { getServerDateFormat(it) }
        val onwardsDateText = if (fmtIn != null) inputFormatToEDMY(onwardsJourneyResp?.travelDate!!, fmtIn) else null
        findViewById<TextView>(R.id.tvOnwardsDate).text = "Date: ${onwardsDateText ?: getString(R.string.empty)}"
        findViewById<TextView>(R.id.tvBusNo).text = onwardsJourneyResp?.serviceNumber
        // With no navigate type the header date comes from the ticket passed in the extras;
        // otherwise from this onward journey.
        if (navigateType.isEmpty()) {
            val fmtInDate: String? = ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }
            val dateText = if (fmtInDate != null) inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, fmtInDate) else null
            findViewById<TextView>(R.id.tvDate).text = (dateText ?: this@BookingDetailsActivity.getString(R.string.empty)).toString()
        } else {
            val fmtInDate: String? = onwardsJourneyResp?.travelDate?.let { getServerDateFormat(it) }
            val dateText = if (fmtInDate != null) inputFormatToEDMMMY(onwardsJourneyResp?.travelDate!!, fmtInDate) else null
            findViewById<TextView>(R.id.tvDate).text = (dateText ?: this@BookingDetailsActivity.getString(R.string.empty)).toString()
        }

        if (onwardsJourneyResp?.passengerDetails != null) {
            if (onwardsJourneyResp.passengerDetails != null && onwardsJourneyResp.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(
                    onwardsJourneyResp.passengerDetails!!,
                    onwardsJourneyResp.ticketNumber!!,
                )
            }
        }
        if (onwardsJourneyResp?.dropOffDetails != null) {
            if (!onwardsJourneyResp.dropOffDetails!!.latitude.isNullOrEmpty() && !onwardsJourneyResp.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = onwardsJourneyResp.dropOffDetails!!.latitude!!
                longitudeDest = onwardsJourneyResp.dropOffDetails!!.longitude!!
                landmarkDest = onwardsJourneyResp.dropOffDetails!!.landmark!!
                droppingPoint = onwardsJourneyResp.dropOffDetails!!.address!!
            }
        }
        if (intent.hasExtra("UPDATE")) {
            val updateString = intent.getStringExtra("UPDATE")
            if (updateString.equals("update", true)) {
                showDialog()
            }
        }

        findViewById<LinearLayout>(R.id.layout_fare_onward).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layout_fare).visibility = View.GONE
        findViewById<TextView>(R.id.tvFare_onward).text = onwardsJourneyResp?.totalFare.toString()
    }

    /**
     * Fills the single-trip summary views from a whole ticket, records its drop-off coordinates,
     * may show the update-success dialog and sets the phone-booking layout.
     */
    private fun updateUi(ticketDetailsModel: TicketDetailsModel) {
        findViewById<TextView>(R.id.tvOriginDest).text = "${ticketDetailsModel.origin} - ${ticketDetailsModel.destination}"
        findViewById<TextView>(R.id.tvOrigin).text = ticketDetailsModel.origin
        findViewById<TextView>(R.id.tvDestination).text = ticketDetailsModel.destination
        findViewById<TextView>(R.id.tvTimeBoarding).text = (ticketDetailsModel.boardingDetails?.depTime
            ?: "-")
        if (ticketDetailsModel.dropOffDetails?.arrTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvTimeDropping).text = ticketDetailsModel.arrTime
        } else {
            findViewById<TextView>(R.id.tvTimeDropping).text = ticketDetailsModel.dropOffDetails?.arrTime
        }
        findViewById<TextView>(R.id.tvOriginLandmark).text = (ticketDetailsModel.boardingDetails?.address)
        findViewById<TextView>(R.id.tvDestLandmark).text = (ticketDetailsModel.dropOffDetails?.address)
        findViewById<TextView>(R.id.tvBusType).text = (ticketDetailsModel.busType)
        findViewById<TextView>(R.id.tvBusNo).text = ticketDetailsModel.serviceNumber
        val fmtInDate: String? = ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }
        val dateText = if (fmtInDate != null) inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, fmtInDate) else null
        findViewById<TextView>(R.id.tvDate).text = (dateText ?: this@BookingDetailsActivity.getString(R.string.empty)).toString()

        if (ticketDetailsModel.passengerDetails != null) {
            if (ticketDetailsModel.passengerDetails != null && ticketDetailsModel.passengerDetails!!.isNotEmpty()) {
                setPassengersAdapter(
                    ticketDetailsModel.passengerDetails!!,
                    ticketDetailsModel.ticketNumber!!,
                )
            }
        }
        if (ticketDetailsModel.dropOffDetails != null) {
            if (!ticketDetailsModel.dropOffDetails!!.latitude.isNullOrEmpty() && !ticketDetailsModel.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = ticketDetailsModel.dropOffDetails!!.latitude!!
                longitudeDest = ticketDetailsModel.dropOffDetails!!.longitude!!
                landmarkDest = ticketDetailsModel.dropOffDetails!!.landmark!!
                droppingPoint = ticketDetailsModel.dropOffDetails!!.address!!
            }
        }
        if (intent.hasExtra("UPDATE")) {
            val updateString = intent.getStringExtra("UPDATE")
            if (updateString.equals("update", true)) {
                showDialog()
            }
        }

        if (ticketDetailsModel.isEPhoneBooking != null) {
            if (ticketDetailsModel.isEPhoneBooking == true &&
                !(ticketDetailsModel.ticketStatus).equals("Cancelled", true)
            ) {
                setPhoneBookingView(true)
            } else {
                setPhoneBookingView(false)
            }
        } else {
            setPhoneBookingView(false)
        }
    }

    /**
     * Shows a cancelable "Updated successfully" dialog with one OK button.
     */
    private fun showDialog(): Unit {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("SUCCESS")
        builder.setTitle("SUCCESS")
        builder.setMessage("Updated successfully")
        builder.setCancelable(true)
        // The button handler returns at once; the dialog closes through the default button
        // behaviour.
        builder.setPositiveButton("OK") {
                dialog, which ->
            return@setPositiveButton
        }
        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }

    /**
     * Request errors are only logged; the screen keeps what it already shows.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
    }

    /**
     * Failures are only logged with their message; the url is not used.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
    }

    /**
     * Records a track-bus event, then opens a dialog whose two buttons each close it and open a
     * web page in the browser.
     */
    private fun trackBusDialog() {
        updateFirebase("trackbusbutton", "trackBusButton", this)

        val dialog: AlertDialog = AlertDialog.Builder(this).create()
        val li: LayoutInflater = layoutInflater
        val dialogView: View = li.inflate(R.layout.dialog_track_bus, null)
        dialog.setCancelable(true)
        // The download button gets the two theme colours in the opposite order from the page's own
        // buttons.
        if(colorCodes != null) {
            changeColorCode(
                colorCodes.textTitleColor,
                dialogView.findViewById<Button>(R.id.btn_download),
                11,
                colorCodes.iconsAndButtonsColor
            )
        }
        val btnOpenTargetTextView: Button = dialogView.findViewById(R.id.btn_open_browser)
        btnOpenTargetTextView.setOnClickListener {
            dialog.cancel()
            openUrl("http://www.bustracker.example/")
        }

        val btnDownloadApp: Button = dialogView.findViewById(R.id.btn_download)
        btnDownloadApp.setOnClickListener {
            dialog.cancel()
            openUrl("https://play.google.com/store/apps/details?id=com.example.bustracker&hl=en")
        }

        dialog.setView(dialogView)
        dialog.show()
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * For subDomainName "idn-stg" back opens a fresh home screen and closes this one; for any
     * other value the default back runs.
     */
    override fun onBackPressed() {
        if (AppData.subDomainName == "idn-stg") {
            Log.d(TAG, "onBackPressed: is called")
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Requests the feedback query list; rateUrl is stored before the call starts so success() can
     * match the reply.
     */
    private fun feedbackQueriesApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)
        val call = service.feedbackQueries()
        rateUrl = call.request().toString()
        Log.d(TAG, "feedbackQueriesCall: rateUrl $rateUrl")
        val listener: ApiListener = this
        ApiRepo.callRetrofit(call, listener, rateUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Requests the tax invoice for this ticket; a successful reply is downloaded by
     * beginDownload() from success().
     */
    private fun callTaxInvoiceApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)

        // falls back to the e-mail when no mobile number is shown
        var email = findViewById<TextView>(R.id.tvMobile).text.toString()
        val mobile = findViewById<TextView>(R.id.tvEmail).text.toString()
        // The tvMobile text is sent as the contact; only when it is empty is the tvEmail text
        // used, and with both empty the request is dropped after a toast.
        if (email.isEmpty()) {
            if (mobile.isEmpty()) {
                toast(this,"Mobile Number or Email Not Found")
                return;
            } else {
                email = mobile
            }
        }

        Log.d(TAG, "Journey Date DD/MM/YYYY $journeyDate ")
        // Slashes in journeyDate become dashes before getDateYMD converts it to the request date.
        val travelDate = getDateYMD((journeyDate).replace("/", "-"))
        Log.d(TAG, "Journey Date YYYY-MM-DD  $travelDate ")

        val call = service.taxInvoiceApi(
            authToken.toString(),
            pnrNumber,
            travelDate,
            email
        )
        // Saved so success() can recognise the invoice reply by its url.
        taxInvoiceUrl = call.request().toString()
        Log.d(TAG, "taxInvoiceCall: request created")
        val listener: ApiListener = this
        ApiRepo.callRetrofit(call, listener, taxInvoiceUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Saves the file at the url into the public Downloads folder through DownloadManager, with a
     * notification shown while running and after it completes.
     */
    private fun beginDownload(url: String) {
        val activity: Activity = this
        // On Android 13 and above the storage permission is not checked; below that the download
        // needs it already granted, else it is requested with code 1007 and no download starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
            // The file name is the text after the last slash with its first letter upper-cased, so
            // ".../invoice.pdf" is saved as "Invoice.pdf".
            val filename = url.substring(url.lastIndexOf('/') + 1)
            val firstCharUpperCase = filename.substring(0, 1).uppercase(Locale.getDefault())
            val fileNameFirstCapital = firstCharUpperCase + filename.substring(1)

            /*create the download request*/
            val request = DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileNameFirstCapital) // Title of the Download Notification
                .setDescription("Downloading") // Description of the Download Notification
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileNameFirstCapital
                ) // Uri of the destination file
                .setAllowedOverMetered(true) // Set if download is allowed on Mobile network
                .setAllowedOverRoaming(true) // Set if download is allowed on roaming network
            // enqueue returns at once; the download continues in the system service after this
            // screen closes.
            val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request) // enqueue puts the download request in the queue.
        } else {
            onRequestPermissionsResult(1007, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)
        }
    }

    /**
     * Downloads the ticket PDF from ticketObj.pdfUrl; on Android 13 and above it skips the
     * permission result, below that it requests the permission with code 1007 when not granted.
     */
    private fun checkDownloadPermission(permission: String) {
        val activity: Activity = this
        // The permission is looked up before the version check, even when the version check makes
        // the result unused.
        val isPermissionAllowed: Boolean = DownloadPdf.checkPermission(permission, activity)

        // Do not check for granted permission if device version is Android 13 or Tiramisu(Android 13)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DownloadPdf.downloadReportPdf(this, ticketObj.pdfUrl)
        } else if (isPermissionAllowed) {
            DownloadPdf.downloadReportPdf(this, ticketObj.pdfUrl)
        } else {
            DownloadPdf.onRequestPermissionsResult(1007, permission, activity)
        }
    }

    /**
     * To check permission already granted or not
     *
     */
    fun checkPermission(permission: String, activity: Activity): Boolean {
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so any
        // result other than -1 counts as granted.
        val result: Int = ContextCompat.checkSelfPermission(activity, permission)
        return result != -1
    }

    /**
     * Asks the system for the single given permission under the given request code.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permission: String,
        context: Activity,
    ) {
        ActivityCompat.requestPermissions(
            context,
            arrayOf(permission),
            requestCode,
        )
    }

    /**
     * Asks the Play review library for a review flow and, when that task succeeds, launches it
     * over this activity; an unsuccessful request is skipped silently.
     */
    private fun showGooglePlayInAppReviewSheet() {
        val manager = ReviewManagerFactory.create(this)
        val managerInfoTask = manager.requestReviewFlow()
        // requestReviewFlow completes asynchronously, so the sheet can appear some time after the
        // screen is drawn.
        managerInfoTask.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // the app flow continues whatever the result of the review flow
                }
                flow.addOnFailureListener {

                }
            }
        }
    }

    /**
     * Item taps from the passenger and fare adapters reach this listener and do nothing.
     */
    override fun onClick(view: View, position: Int) {

    }

    /**
     * Reloads the ticket on every resume, including the return from update, cancel or
     * phone-booking screens, so the page shows the current state.
     */
    override fun onResume() {
        super.onResume()

        // Cleared before the reload so this response does not reopen the update or cancel screen.
        navigateToUpdateBooking = false
        navigateToCancelBooking = false

        // Both branches make the same request with an empty email and date, sending the ticket
        // number alone.
        if (navigateType.isEmpty()) {
            if (isNetworkAvailable(this@BookingDetailsActivity)) {
                ticketDetailsApi(pnrNumber, "", "")
            } else {
                noNetworkToast(this@BookingDetailsActivity)
            }
        } else {
            if (isNetworkAvailable(this@BookingDetailsActivity)) {
                ticketDetailsApi(pnrNumber, "", "")
            } else {
                noNetworkToast(this@BookingDetailsActivity)
            }
        }
    }
}
