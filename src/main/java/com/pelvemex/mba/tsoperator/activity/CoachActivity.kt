/*
 * Shows the seat map of one bus service, lets the user pick seats with a gender and hands the
 * selection to the next booking step. On each resume, unless the user is coming back from
 * BoardingDroppingActivity, it clears the selection and requests service details from one of three
 * endpoints. success then splits the cells into lower and upper decks, builds the colour legends,
 * stage lists and fare filter, and draws each deck as a GridLayout through coachlistMakeNew. Each
 * seat view carries a SeatStatusData tag and an id that indexes seatInfoL or seatInfoU, and
 * onClick uses both to find the SeatDetail and add or remove it in selectedSeatDetails. Filter
 * chips, seat clicks and the done button all read and redraw from the shared fields
 * serviceDetails, selectedFilterPrice and selectedSeatDetails.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateDMY2
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import android.widget.RelativeLayout
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.util.common.setBoarding
import com.pelvemex.mba.tsoperator.util.common.setCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.setDropping
import com.pelvemex.mba.tsoperator.util.common.setIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.setPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.setStageDetails
import com.pelvemex.mba.tsoperator.util.extentions.toast
import java.util.Locale
import android.view.Gravity
import android.widget.GridLayout
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import android.content.Context
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import android.os.Build
import android.view.ContextThemeWrapper
import android.widget.PopupMenu
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DESTINATION
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_SOURCE

/**
 * The activity is its own click listener for the fixed buttons and every seat cell. It is also the
 * ApiListener for the three service-details calls and the fare-breakup call, and the
 * OnItemClickListener for the fare chips. The two onClick overloads are told apart only by their
 * parameters.
 */
class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {
    private val TAG = "CoachActivity"
    /**
     * Holds the request URL of the last service-details call. It is set just before each call is
     * handed to ApiRepo, so it only has a value after one of the three *ServiceDetailsApi methods
     * has run.
     */
    private lateinit var serviceDetailsUrl: String
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerGrid: GridLayoutManager? = null
    /**
     * True when this screen picks seats for the return leg. It is read from the SCREEN_IS_ROUND
     * extra and, together with returnDate, turns on the round-trip rules in the seat-limit check,
     * the done button and navigation.
     */
    private var isRound = false
    /**
     * Set just before BoardingDroppingActivity is started. onResume sees it once, clears it and
     * returns early, so the selection and the drawn seat map survive the trip back.
     */
    private var gotoBPDP = false
    /**
     * Filled from the stored login response in getPrefData. init runs getPrefData in onCreate,
     * before onResume sends the first request with this token.
     */
    private var authToken = ""
    private var sourceId = ""
    private var destinationId = ""
    private var journeyDate: String? = null
    private var source = ""
    private var destination = ""
    private var busType = ""
    private var busName = ""
    private var departureTime = ""
    /**
     * Sent as a string flag with every service-details and fare-breakup request; nothing in this
     * class assigns it another value.
     */
    private var isRoundTrip = "false"
    private var selectedFilterPrice = ""
    private var selectedTabColor = ""
    private var isEPhoneBooking = "false"
    private var isWalletBooking = "false"
    private var smartMilesDiscount = ""
    private var isGSTAvailale = false
    private var isCancelProtect = true
    private var isGstApplicable = false
    /**
     * Status codes stored in each seat view's SeatStatusData tag. coachlistMakeNew reassigns
     * STATUS_AVAILABLE to 1 for the lower deck or 3 for the upper deck, so an available seat's tag
     * tells onClick and seatSelection which deck list to index. 2 marks booked seats and 4 marks
     * social-distancing seats.
     */
    var STATUS_AVAILABLE = 0
    var LOWER_STATUS_AVAILABLE = 1
    var UPPER_STATUS_AVAILABLE = 3
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    /**
     * Copied from the response before drawing. When it is true, seats flagged isSocialDistancing
     * are drawn with an "X" and status 4, and tapping them only shows a message.
     */
    private var isSocialDistancingGuaranteed = false
    /**
     * Available-seat counts shown on the deck tabs. Every redraw path sets them to 0 first,
     * because serviceDetailsResponse only adds to them.
     */
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    /**
     * Nothing in this class sets this to true, so whether the driver icon appears depends only on
     * whether the seat data has a DR_IMG cell.
     */
    private var is_hide_driver_seat = false
    private var upperAvalibility: Boolean? = false
    private lateinit var fareBreakupList: ArrayList<FareBreakup>
    /**
     * Points at seatInfoL or seatInfoU. It is chosen from the tapped seat's tag status just before
     * it is indexed.
     */
    var seatInfoDetails = ArrayList<SeatDetail>()
    /**
     * Non-gangway seats of one deck in draw order, replaced on each coachlistMakeNew pass. Entry
     * n-1 belongs to the seat view with id n. Both decks number their views from 1, so the right
     * deck must be chosen before indexing.
     */
    var seatInfoL = ArrayList<SeatDetail>()
    var seatInfoU = ArrayList<SeatDetail>()
    var selectedIds = ""
    private var viaCityList = ArrayList<ViaCityDetail>()
    /**
     * Entries are matched to drawn seats by seat number to show the selected look.
     *
     * The done button and seat clicks read this list, so it must be set before they can fire.
     */
    var selectedSeatDetails = ArrayList<SeatDetail>()
    var selectedSeatNumbers = ArrayList<String>()
    var selectedSeatColor = ""
    /**
     * Rebuilt on each successful service-details response. Its order is the order in which the
     * legend dialog shows the entries.
     */
    private lateinit var colorLegendsList: MutableList<ColorLegends>
    private var colorLegendsAdapter: ColorLegendsAdapter? = null
    private var adapter: FareBreakupAdapter? = null
    /**
     * Index in filterPriceList of the highlighted fare chip; 0 is the "ALL" chip. setFilterViews
     * sets it. A newly picked seat's fare is compared against the chips to decide whether the
     * highlight moves.
     */
    var seletedFareTab = 0
    /**
     * Sum of netAmount over selectedSeatDetails, recomputed by getSelectedSeatNumbers_2 and
     * written to preferences by the done button. When the last seat is removed, only the shown
     * total is reset; this field keeps its previous sum.
     */
    var totalFare = 0.0
    private var totalPayableFare = 0.0
    private var returnDate = ""
    private var taxStatus = ""
    private var boardingAt = ""
    private var dropOff = ""
    private var boardingPt = ""
    private var droppingPt = ""
    private var description = ""
    /**
     * Set once a selection is cleared on resume or a boarding/dropping picker is launched. While
     * it is true, later service-details responses do not rebuild the bottom sheet tabs. Nothing in
     * this class sets it back to false.
     */
    private var reset = false
    private var is_show_description = false
    private var journeyDuration: String? = null
    private var filterPriceAdapter: FilterPriceAdapter? = null
    /**
     * Fare chips built from the response's cost string, with "ALL" inserted at index 0. Index 0
     * therefore means "no price filter" everywhere in the class.
     */
    private var filterPriceList = mutableListOf<FilterPriceModel>()
    private var resId = ""
    private var deviceId = ""
    /**
     * White by default. setColorTheme replaces it with the theme's title colour only if every
     * parse before that assignment succeeds.
     */
    var buttonTextColor = 0

    /**
     * Latest successful service-details response. Filter changes and deselections call
     * serviceDetailsResponse with this object, so the seat map is redrawn without a new request.
     */
    var serviceDetails = ServiceDetails()
    /**
     * Shared with the bottom-bar fragment opened in onClick, so both show the same tabs once
     * showBottomDialog has filled it.
     */
    private var tabsList = mutableListOf<Tabs>()

    /**
     * Applies colours from a stored app-colour response to the header card, the three header texts
     * and the back arrow. Color.parseColor throws on a malformed or null colour string. The catch
     * only logs it, so views after the failing call and buttonTextColor keep their earlier look.
     * When no colours are stored, nothing changes.
     */
    fun setColorTheme() {
        buttonTextColor = resources.getColor(R.color.colorWhite)
        try {
            val appColorCodes = ModelPreferencesManager.appColorResponse
            if (appColorCodes != null) {
                selectedTabColor = appColorCodes.iconsAndButtonsColor ?: ""
                findViewById<Button>(R.id.lowertab).setBackgroundResource(0)
                changeColorCode(
                    appColorCodes.navBgColor, findViewById<CardView>(R.id.card_view_header), 6,
                    appColorCodes.textTitleColor
                )
                changeColorCode(
                    appColorCodes.textFieldPlaceholderColor, findViewById<TextView>(R.id.tvSourceDest), 0,
                    appColorCodes.textFieldPlaceholderColor
                )
                changeColorCode(
                    appColorCodes.textFieldPlaceholderColor, findViewById<TextView>(R.id.tvBusType), 0,
                    appColorCodes.textFieldPlaceholderColor
                )
                changeColorCode(
                    appColorCodes.textFieldPlaceholderColor, findViewById<TextView>(R.id.tvDateTime), 0,
                    appColorCodes.textFieldPlaceholderColor
                )
                findViewById<ImageView>(R.id.img_back).setColorFilter(Color.parseColor(appColorCodes.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
                buttonTextColor =
                    Color.parseColor(appColorCodes.textTitleColor)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * init must run first, because it reads the intent, wires the views and loads preferences that
     * the later calls rely on. The first service-details request is not made here but in onResume,
     * which follows onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        // The margin starts at 0 because no seat is picked yet.
        resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
        setColorTheme()

    }

    /**
     * Asks for a gender when a seat is neither a ladies nor a gents seat. Each icon hides the dim
     * overlay, passes the seat view to seatSelection with genderType 1 for male or 2 for female,
     * and closes the popup. The dismiss listener also hides the overlay, so it clears when the
     * popup closes any other way.
     */
    private fun showSeatSelectPopup(pop: View): PopupWindow {
        findViewById<View>(R.id.dimView).visibility = View.VISIBLE
        val inflater = this
            .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.gender_popup_menu, null)

        val maleIV = view.findViewById<AppCompatImageView>(R.id.maleIV)
        val femaleIV = view.findViewById<AppCompatImageView>(R.id.femaleIV)
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // The last argument makes the popup focusable, so it takes input away from the seat map
        // while it is open.
        val popup = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        maleIV.setOnClickListener {
            findViewById<View>(R.id.dimView).visibility = View.GONE
            seatSelection(context = this, v = pop, genderType = 1)
            popup.dismiss()
        }
        femaleIV.setOnClickListener {
            findViewById<View>(R.id.dimView).visibility = View.GONE
            seatSelection(context = this, v = pop, genderType = 2)
            popup.dismiss()
        }
        popup.setOnDismissListener {
            findViewById<View>(R.id.dimView).visibility = View.GONE
        }
        // Anchored below the tapped seat view, offset 5 px right and 5 px down.
        popup.showAsDropDown(pop, 5, 5)
        return popup
    }

    /**
     * Every resume clears any selected seats and the fare text, shows the bottom sheet again and
     * refetches the seat map, so seats booked in the meantime appear. The only exception is a
     * return from BoardingDroppingActivity. The endpoint is chosen in order: the per-stage-fare
     * variant when AppData allows it, else the Bima variant when enabled, else the plain call. All
     * three report back to success.
     */
    override fun onResume() {
        super.onResume()
        // Coming back from boarding/dropping selection keeps the current seat state
        if (gotoBPDP) {
            gotoBPDP = false
            return
        }
        try {
            if (selectedSeatDetails != null && selectedSeatDetails.size > 0) {
                selectedSeatDetails.clear()
                findViewById<TextView>(R.id.tvSelectedSeats).text =
                    getString(R.string.noSeatSelected)
                findViewById<TextView>(R.id.tvTotalFare).setText(AppData.currencyType + "0")
                findViewById<View>(R.id.bottom_sheet).visible()
                resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
                findViewById<LinearLayout>(R.id.btnSeats).gone()
                // Tells the coming response not to rebuild the bottom sheet tabs, which already
                // exist.
                reset = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (AppData.isAllowBpDpFare()) {
            if (isNetworkAvailable(this))
                bpdpServiceDetailsApi()
            else
                noNetworkToast(this)
        } else {
            AppData.isBimaEnabled()
            if (AppData.isBimaEnabled()) {
                if (isNetworkAvailable(this))
                    bimaServiceDetailsApi()
                else
                    noNetworkToast(this)
            } else {
                if (isNetworkAvailable(this))
                    serviceDetailsApi()
                else
                    noNetworkToast(this)
            }
        }
        Log.d("val", "0")
    }

    /**
     * Shows the fare components in a bottom sheet. It reads fareBreakupList, so success must run
     * prepareFareBreakupData before calling it. The payable amount comes straight from the
     * response; it is not summed from the list.
     */
    private fun showFareBreakupDialog(data: FareBreakupModel) {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_breakup, null)
        val totalPayableValueTV = view.findViewById<TextView>(R.id.totalPayableValueTV)
        val cancelIcon = view.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.cancelIV)

        val fareRV = view.findViewById<RecyclerView>(R.id.fareRV)

        // Example: with currencyType "Rs." and paybleAmount 1050.0, the text is "Rs.1050.0".
        totalPayableValueTV.text =
            "${AppData.currencyType}${data.fareBreakUpHash?.paybleAmount}"

        adapter = FareBreakupAdapter(this,this, fareBreakupList)
        fareRV.adapter = adapter

        val dialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)
        dialog.show()

        cancelIcon.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Requests the fare breakup for the current selection and sends the seat numbers twice: joined
     * with commas as a call argument, and as a list with its count in the request body. Example:
     * seats A1 and B2 give "A1,B2" and a body with seatNumbers [A1, B2] and noOfSeats 2. success
     * treats any response whose URL contains fare_break_up as a breakup.
     */
    private fun fareBreakupApi() {
        val apiInterface: ApiInterface =
            APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        val fareBreakupRequest = FareBreakupRequest()
        var seatNumbers = ""
        val seatNumbers1 = ArrayList<String>()
        // With no seats selected, the range 0..-1 is empty, so an empty string and a count of 0
        // are sent.
        for (i in 0..selectedSeatDetails?.size!! - 1) {
            seatNumbers1.add(selectedSeatDetails!![i].number!!)
            if (i == 0) {
                seatNumbers += selectedSeatDetails!![i].number
            } else
                seatNumbers += "," + selectedSeatDetails!![i].number
        }
        fareBreakupRequest.seatNumbers = seatNumbers1
        fareBreakupRequest.noOfSeats = seatNumbers1.size
        var fareBreakupCall = apiInterface.fareBreakup(
            resId,
            sourceId,
            destinationId,
            boardingAt,
            dropOff,
            seatNumbers,
            "",
            "true",
            isRoundTrip,
            "",
            deviceId,
            "",
            authToken!!, "", "", false, fareBreakupRequest
        )
        // The URL Retrofit builds for the call is logged and passed on with the call, next to this
        // activity as listener and the shared progress bar.
        var fareBreakupUrl = fareBreakupCall.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")
        ApiRepo.callRetrofit(
            fareBreakupCall,
            this,
            fareBreakupUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )

    }

    /**
     * Builds the three-tab sheet (boarding and dropping, amenities, via cities) over the
     * bottom_sheet view, backed by a ViewPager, and replaces each tab with a custom view from
     * BusPagerAdapter. Tapping a tab expands the sheet fully. Swiping pages opens it halfway from
     * hidden or collapsed. The close icon collapses it.
     */
    private fun showBottomDialog() {
        // Tabs are rebuilt in a field list on each call. Their order (0, 1, 2) must match the
        // icon branches in onTabSelected.
        tabsList.clear()
        tabsList.add(Tabs().apply {
            title = getString(R.string.boardingAndDropping)
            icon = R.drawable.ic_boarding_dropping_blue
        })



        tabsList.add(Tabs().apply {
            title = getString(R.string.busAmenities)
            icon = R.drawable.ic_amenities_black
        })
        tabsList.add(Tabs().apply {
            title = getString(R.string.via_city)
            icon = R.drawable.ic_via_city_black
        })

        val bottomSheetView = findViewById<View>(R.id.bottom_sheet)
        val viewPagerBus = bottomSheetView.findViewById<ViewPager>(R.id.viewpager_bus)
        val tabsBus = bottomSheetView.findViewById<TabLayout>(R.id.tabs_bus)
        val infoMessage = bottomSheetView.findViewById<TextView>(R.id.info_message)
        val closeSlider = bottomSheetView.findViewById<ImageView>(R.id.close_slider)

        var adapter =
            BusPagerAdapter(this, tabsList, supportFragmentManager,viaCityList)
        viewPagerBus.adapter = adapter
        tabsBus.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary))
        tabsBus.setTabTextColors(
            ContextCompat.getColor(
                this,
                R.color.charted_blue
            ), ContextCompat.getColor(this, R.color.colorPrimary)
        )
        // Old listeners are removed before setupWithViewPager and the new ones are added
        // afterwards, so calling this again after another response does not stack duplicate
        // listeners.
        tabsBus.clearOnTabSelectedListeners()
        viewPagerBus.clearOnPageChangeListeners()
        tabsBus.setupWithViewPager(viewPagerBus)
        // setupWithViewPager recreates the tabs from the adapter, so the custom views must be set
        // after it. Setting null first detaches any previous custom view.
        for (i in 0 until tabsBus.tabCount) {
            val tab: TabLayout.Tab = tabsBus.getTabAt(i)!!
            tab.customView = null
            tab.customView = adapter.getTabView(i)
        }


        val sheetBehavior = BottomSheetBehavior.from(bottomSheetView)

        sheetBehavior.apply {
            // With isFitToContents off, halfExpandedRatio 0.5 adds a half-expanded state at half
            // the parent height, between collapsed and expanded.
            isFitToContents = false
            halfExpandedRatio = 0.5f
        }

        closeSlider.setOnClickListener {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        tabsBus.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.customView != null) {
                    val single_tab_view: View = tab.customView!!
                    // The tab text and icon ids are looked up through
                    // com.pelvemex.mba.charteredbus.R, not this package's R.
                    single_tab_view.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.tvTab)
                        .setTextColor(ContextCompat.getColor(this@CoachActivity, R.color.colorPrimary))
                    // Highlight the icon of the newly selected tab
                    when (tabsBus.selectedTabPosition) {
                        0 ->{ tab.customView!!.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.imgTab).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@CoachActivity,
                                R.drawable.ic_boarding_dropping_blue
                            )
                        )
                        }
                        1 -> { tab.customView!!.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.imgTab).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@CoachActivity,
                                R.drawable.ic_amenities_selected
                            )
                        )
                        }
                        2 -> { tab.customView!!.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.imgTab).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@CoachActivity,
                                R.drawable.ic_via_city_selected
                            )
                        )
                        }

                    }
                }
                // Selecting a tab while the sheet is collapsed or half open expands it fully.
                if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

                // Restores the plain icon from tabsList by tab position; getOrNull skips a
                // position outside the list.
                val single_tab_view: View = tab.customView!!
                single_tab_view.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.tvTab)
                    .setTextColor(ContextCompat.getColor(this@CoachActivity, R.color.charted_blue))
                tabsList.getOrNull(tab.position)?.icon?.let {
                    single_tab_view.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.imgTab).setImageResource(it)
                }

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })
        viewPagerBus.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            // A swipe only opens the sheet halfway from hidden or collapsed; an expanded sheet
            // stays expanded.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN || sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }

            }
        })

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Both settled states hide the info message and the close icon. Half-expanded and
                // any other state leave their visibility as it was.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        infoMessage.visibility = View.GONE
                        closeSlider.visibility = View.GONE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        infoMessage.visibility = View.GONE
                        closeSlider.visibility = View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

        })
    }

    /**
     * Keeps the seat map clear of the fare bar: once a seat is picked the main layout ends above
     * the bar, and before that it reaches the bottom.
     */
    private fun resetBottomMargin(isSeatSelected: Boolean, layout: CoordinatorLayout) {
        val params = layout.layoutParams as ViewGroup.MarginLayoutParams
        // bottom_sheet reports a height of 0 until it has been laid out, so a call before the
        // first layout gives no margin even for a selected seat.
        params.bottomMargin = if (isSeatSelected) findViewById<View>(R.id.bottom_sheet).height else 0
        layout.layoutParams = params
    }

    /**
     * Reads the route and service values from the intent and sets up the toolbar. When per-stage
     * fares are allowed it also sets up the boarding and dropping pickers. Then it fills the
     * description and date line, loads stored preferences and registers click listeners. Each
     * extra is read only when present, so a missing extra keeps the field's default.
     */
    private fun init() {
        firebaseLogEvent(this, "coach_layout", "coach_layout", "coach layout page")

        // The breakup can be requested at any time, even with no seat selected.
        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener {
            fareBreakupApi()
        }


        val toolbar = findViewById<View>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.tv_back).text = getString(R.string.select_seat)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar.findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            // Concatenating with "" turns the nullable extra into a String; an extra that is
            // present but null becomes the text "null".
            source = "" + intent.getStringExtra(getString(R.string.SOURCE))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = "" + intent.getStringExtra(getString(R.string.DESTINATION))

        }
        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = "" + intent.getStringExtra(getString(R.string.SOURCE_ID))
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = "" + intent.getStringExtra(getString(R.string.DESTINATION_ID))
        }

        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE))) {
            busType = "" + intent.getStringExtra(getString(R.string.BUS_TYPE))
        }
        if (intent.hasExtra(getString(R.string.BUS_NAME))) {
            busName = "" + intent.getStringExtra(getString(R.string.BUS_NAME))

        }
        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME))) {
            departureTime = "" + intent.getStringExtra(getString(R.string.DEPARTURE_TIME))
        }

        if (intent.hasExtra(getString(R.string.RESERVATION_ID))) {
            resId = "${intent.getStringExtra(getString(R.string.RESERVATION_ID))}"
        }

        if (intent.hasExtra(getString(R.string.BOARDING_AT))) {
            boardingAt = "${intent.getStringExtra(getString(R.string.BOARDING_AT))}"
        }
        if (intent.hasExtra(getString(R.string.DROP_OFF))) {
            dropOff = "${intent.getStringExtra(getString(R.string.DROP_OFF))}"
        }

        if (intent.hasExtra(getString(R.string.DESCRIPTION))) {
            description = "${intent.getStringExtra(getString(R.string.DESCRIPTION))}"
        }
        if (intent.hasExtra(getString(R.string.IS_SHOW_DESCRIPTION))) {
            is_show_description =
                intent.getBooleanExtra(getString(R.string.IS_SHOW_DESCRIPTION), false)
        }

        // With per-stage fares, the boarding and dropping texts start from the intent and can be
        // changed through BoardingDroppingPointActivity. navigateBoardingDroppingActivity refuses
        // to continue while either text is empty.
        if (AppData.isAllowBpDpFare()) {
            findViewById<View>(R.id.BPDPlayout).visible()
            if (intent.hasExtra(getString(R.string.BOARDING_DETAILS))) {
                findViewById<TextView>(R.id.tv_source).text =
                    intent.getStringExtra(getString(R.string.BOARDING_DETAILS))
            }
            if (intent.hasExtra(getString(R.string.DROPPING_DETAILS))) {
                findViewById<TextView>(R.id.tv_destination).text =
                    intent.getStringExtra(getString(R.string.DROPPING_DETAILS))
            }

            findViewById<LinearLayout>(R.id.destination_layout).setOnClickListener {
                val i = Intent(this, BoardingDroppingPointActivity::class.java)
                i.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.DESTINATION_SELECTION))
                // Request code RESULT_CODE_DESTINATION marks a destination pick and RESULT_CODE_SOURCE a
                // source pick. reset is set once either picker is launched.
                startActivityForResult(i, RESULT_CODE_DESTINATION)
                reset = true
            }
            findViewById<LinearLayout>(R.id.source_layout).setOnClickListener {
                val i = Intent(this, BoardingDroppingPointActivity::class.java)
                i.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                startActivityForResult(i, RESULT_CODE_SOURCE)
                reset = true
            }
        } else {
            findViewById<View>(R.id.BPDPlayout).gone()
        }
        val tv_descriptioninner = findViewById<TextView>(R.id.tv_descriptioninner)
        if (is_show_description) {
            // Blank or whitespace-only descriptions hide the text view, the same as when showing
            // is turned off.
            if (description.trim().isNullOrEmpty()) {
                tv_descriptioninner.visibility = View.GONE
            } else {
                tv_descriptioninner.visibility = View.VISIBLE
                tv_descriptioninner.text = description
            }
        } else {
            tv_descriptioninner.visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvSourceDest).gone()
        findViewById<TextView>(R.id.tvBusType).text = busType

        // The date is first formatted with getDateDMYY. The try then overwrites it using
        // getDateDMY2, and if that call throws, the first text stays.
        findViewById<TextView>(R.id.tvDateTime).text =
            "${journeyDate?.let { getDateDMYY(it) }} - $departureTime"
        try {
            findViewById<TextView>(R.id.tvDateTime).text =
                "${journeyDate?.let { getDateDMY2(it) }} - $departureTime"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<ImageView>(R.id.img_info).visible()




        // getPrefData writes to tvTaxStatus and clickListener registers this activity on existing
        // views, so both need the layout set in onCreate. The seats button stays hidden until a
        // seat is picked.
        getPrefData()
        clickListener()
        findViewById<LinearLayout>(R.id.btnSeats).gone()

    }

    /**
     * Copies the authentication token, return date and tax status from preferences. Each field is
     * overwritten only when the stored value exists, otherwise it keeps its default. A non-empty
     * returnDate, together with AppData.isRoundTrip(), is what turns on the round-trip rules
     * later.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus = ModelPreferencesManager.getString("pref tax status")!!
            findViewById<TextView>(R.id.tvTaxStatus).text = taxStatus
        }
    }

    /**
     * Routes the back, info, seats, done, bottom-bar and both deck-tab views to onClick(View?),
     * which checks these ids before it looks at seat tags.
     */
    private fun clickListener() {

        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnSeats).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnDone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.bottombar).setOnClickListener(this)
        findViewById<Button>(R.id.lowertab).setOnClickListener(this)
        findViewById<Button>(R.id.uppertab).setOnClickListener(this)

    }

    /**
     * Plain seat-map request for the route and service. Like the other two variants, it stores the
     * URL in serviceDetailsUrl and hands the call to ApiRepo with this activity as listener and
     * the shared progress bar.
     */
    private fun serviceDetailsApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val call = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java).serviceDetails(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken!!,
        )
        serviceDetailsUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, serviceDetailsUrl, this, findViewById(R.id.progress_bar), this)
    }

    /**
     * Seat-map request that also sends the boarding and dropping ids. When per-stage fares are on,
     * both ids are first reloaded from the stored boarding and dropping preferences with !!, so
     * those keys must exist. onActivityResult runs before onResume, so an id chosen in the picker
     * is replaced here by the stored value.
     */
    private fun bpdpServiceDetailsApi() {
        if (AppData.isAllowBpDpFare()) {
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }

        val okHttpClient = APIClient.provideOkHttpClient()
        val call = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
            .serviceDetailsBPDP(
                resId,
                sourceId,
                destinationId,
                isRoundTrip,
                deviceId,
                authToken!!,
                boardingAt,
                dropOff,
                )

        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(
            call, this, serviceDetailsUrl, this, findViewById(R.id.progress_bar), this)
    }

    /**
     * Same request as serviceDetailsApi but through the Bima call of ApiInterface. onResume
     * chooses it when AppData.isBimaEnabled() is true and per-stage fares are off.
     */
    private fun bimaServiceDetailsApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val call = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
            .serviceDetailsBima(
                resId,
                sourceId,
                destinationId,
                isRoundTrip,
                deviceId,
                authToken!!,
            )
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(
            call, this, serviceDetailsUrl, this, findViewById(R.id.progress_bar), this)
    }

    /**
     * Single callback for every request this activity makes. It tells the two kinds apart only by
     * whether the URL contains fare_break_up; any other URL is cast to ServiceDetails. A
     * service-details response with an empty message counts as success. Otherwise the message is
     * shown and nothing is redrawn.
     */
    override fun success(url: String, response: Any) {

        if (url.contains("fare_break_up")) {
            val data = response as FareBreakupModel
            // A fresh list for each response, so rows from an earlier breakup are not repeated.
            fareBreakupList = ArrayList()
            prepareFareBreakupData(data)
            showFareBreakupDialog(data)
        } else {
            val data = response as ServiceDetails
            // Via cities are taken before the message check, so they update even when the response
            // carries an error message.
            viaCityList = data.viaCityDetail
            if (data.message.isNullOrEmpty()) {
                setPaymentPageBannerURL(data.paymentPageBanner ?: "")

                // The counts restart here because serviceDetailsResponse only increments them.
                upperAvailableSeat = 0
                lowerAvailableSeat = 0
                isSocialDistancingGuaranteed = data.isSocialDistancingGuaranteed
                // Stored before drawing, so later filter changes and deselections redraw from this
                // response.
                serviceDetails = data
                // Draws both decks at position 0, that is, without a price filter. When the
                // response has a cost string, setFilterAdapter below draws them once more.
                serviceDetailsResponse(data, 0)
                journeyDuration = data.duration
                // The return leg stores its popup details under a separate key. A response without
                // a popup id removes the stored entry, so an earlier popup is not kept.
                if (AppData.isRoundTrip() && isRound) {
                    if (data.popupDetails?.id != null) {
                        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                        ModelPreferencesManager.put(
                            data.popupDetails,
                            "isRoundTripPopupDetails"
                        )
                    } else {
                        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                    }
                } else {
                    if (data.popupDetails?.id != null) {
                        ModelPreferencesManager.removeString("popupDetails")
                        ModelPreferencesManager.put(data.popupDetails, "popupDetails")
                    } else {
                        ModelPreferencesManager.removeString("popupDetails")
                    }
                }

                // Stage details, the GST flag and cancellation policies are passed on only when
                // present; an absent field skips its call.
                data.stageDetails?.let { setStageDetails(it) }
                data.isGstApplicable?.let { setIsGSTApplicable(it) }
                // Entries are added in display order: the selected ladies and gents entries, then
                // available, reserved, reserved ladies, the available gents and available ladies
                // entries, and finally social distancing when it applies.
                colorLegendsList = ArrayList()
                val colorLegend1 = ColorLegends()
                colorLegend1.key = getString(R.string.available)
                colorLegend1.value = resources.getString(R.color.colorAvailable)
                val colorLegendLR = ColorLegends()
                colorLegendLR.key = "Selected Ladies"
                colorLegendLR.value = resources.getString(R.color.colorSelectedLadies)
                val colorLegendGR = ColorLegends()
                colorLegendGR.key = "Selected Gents"
                colorLegendGR.value = resources.getString(R.color.colorSelectedGents)

                colorLegendsList.add(colorLegendLR)
                colorLegendsList.add(colorLegendGR)
                val colorLegend2 = ColorLegends()
                colorLegend2.key = getString(R.string.reserved)
                colorLegend2.value = resources.getString(R.color.colorReserved)

                val colorLegend2L = ColorLegends()
                colorLegend2L.key = getString(R.string.reservedL)
                colorLegend2L.value = resources.getString(R.color.colorReservedLadies)

                val colorLegend2G = ColorLegends()
                colorLegend2G.key = getString(R.string.availableG)
                colorLegend2G.value = resources.getString(R.color.colorAvailableGents)

                val colorLegendA = ColorLegends()
                colorLegendA.key = getString(R.string.availableL)
                colorLegendA.value = resources.getString(R.color.colorAvailableLadies)

                val colorSelected = ColorLegends()
                colorSelected.key = "Selected Ladies"
                colorSelected.value = resources.getString(R.color.colorSelectedLadies)

                val colorSelectedGent = ColorLegends()
                colorSelectedGent.key = "Selected Gents"
                colorSelectedGent.value = resources.getString(R.color.colorSelectedGents)


                colorLegendsList.add(colorLegend1)
                colorLegendsList.add(colorLegend2)
                colorLegendsList.add(colorLegend2L)
                colorLegendsList.add(colorLegend2G)
                colorLegendsList.add(colorLegendA)

                // Only services that guarantee social distancing get this legend, matching the "X"
                // seats drawn by coachlistMakeNew.
                if (data.isSocialDistancingGuaranteed) {
                    val colorLegendSocialDistancing = ColorLegends()
                    colorLegendSocialDistancing.key =
                        resources.getString(R.string.socialDistancingTitle)
                    colorLegendSocialDistancing.value =
                        resources.getString(R.color.colorSocialDistancing)
                    colorLegendsList.add(colorLegendSocialDistancing)
                }

                data.cancellationPolicies?.let { setCancellationPolicies(it) }

                // Stage type 0 is a boarding point, type 1 a dropping point
                if (data.stageDetails!= null) {
                    // Stages whose type is neither 0 nor 1 go into neither list.
                    val boarding = ArrayList<StageDetail>()
                    val dropping = ArrayList<StageDetail>()
                    for (i in data.stageDetails!!.indices) {
                        if (data.stageDetails!![i].type == 0) {
                            boarding.add(data.stageDetails!![i])
                        } else if (data.stageDetails!![i].type == 1) {
                            dropping.add(data.stageDetails!![i])
                        }
                    }
                    setBoarding(boarding)

                    setDropping(dropping)
                }

                // Example: cost "450,600,450," gives the distinct parts 450, 600 and an empty
                // part. The empty part is dropped and "ALL" is put in front, giving ALL, 450, 600,
                // and setFilterAdapter then selects index 0. Without a cost string,
                // filterPriceList keeps the chips from the previous response.
                if (data.cost != null) {
                    val priceList = data.cost!!.split(",")
                    filterPriceList = ArrayList()
                    priceList.distinct().forEach {
                        val model = FilterPriceModel()
                        if (it != "") {
                            model.price = it.toString()
                            filterPriceList.add(model)
                        }
                    }
                    val all = FilterPriceModel()
                    all.price = "ALL"
                    filterPriceList.add(0, all)
                    setFilterAdapter()
                }
                // Tabs are built only while reset is false, so once a selection has been cleared
                // or a picker launched, the existing sheet is kept.
                if (!reset) { showBottomDialog() }

            } else {
                toast(this, data.message!!)
            }
        }
    }

    // Adds an entry for each fare component that is present and does not start with "0".
    private fun prepareFareBreakupData(data: FareBreakupModel) {
        // The check is on the value's text: 0 or 0.0 is skipped, and 120.0 is added as
        // currencyType followed by 120.0. Rows always follow this fixed order, whatever order the
        // response uses.
        if (data.fareBreakUpHash?.ticketFare != null) {
            if (!data.fareBreakUpHash?.ticketFare.toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                fareBreakup.value = AppData.currencyType + data.fareBreakUpHash?.ticketFare
                fareBreakupList.add(fareBreakup)
            }
        }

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

    /**
     * Both failure paths only show the text; the seat map and the selection stay as they were.
     */
    override fun error(error: String) {
        toast(error)
    }

    /**
     * The URL is not used, so a failed breakup and a failed seat-map request look the same to the
     * user.
     */
    override fun failure(message: String, url: String) {
        toast(message)
    }

    /**
     * Splits the seats of the service into the lower and upper deck, counts the available seats
     * (only those matching the selected price filter when one is selected) and draws both decks.
     */
    private fun serviceDetailsResponse(response: ServiceDetails?, selectedPosition: Int) {
        // Nothing is drawn for a response without an origin, but the GST flag at the end is still
        // read.
        if (response?.origin != null) {
            val layoutRow = response.coachDetails?.noOfCols?.plus(3)
            layoutRow!!
            // Grid rows are the coach's noOfRows plus 4, and coachlistMakeNew adds one more. With
            // 10 rows the GridLayout gets 15, which leaves room for the driver row 0 and for
            // berths that span two rows.
            val layoutColumn = response.coachDetails?.noOfRows?.plus(4)!!
            val seatListUpper = ArrayList<SeatDetail>()
            val seatListLower = ArrayList<SeatDetail>()
            var isLowerScroll: Int
            var isUpperScroll: Int
            var isDriverAvailable = false
            var deckAvaliable = false
            // highest column id among all seats
            var rowVal = 0

            // A null driver position becomes the text "null", which coachlistMakeNew treats as
            // "not left" and so uses the right-hand column.
            var s = response.coachDetails?.driverPosition.toString()
            with(response) {
                // The response must carry coachDetails.seatDetails, since their size is taken with
                // !!.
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
                    // Every cell needs a colId. The largest one sets the column count of both
                    // decks.
                    val colId = availableSeats.colId!!
                    if (rowVal < colId) {
                        rowVal = colId
                    }
                    // A DR_IMG cell means the driver is already part of the data, so
                    // coachlistMakeNew does not add its own driver icon.
                    if (availableSeats.number?.contains("DR_IMG")!!) {
                        isDriverAvailable = true
                    }

                    // reservable copies the availability flag. Each cell starts on the lower deck
                    // until its type or floor says otherwise.
                    availableSeats.reservable = availableSeats.available
                    availableSeats.isUpper = false
                    // A type containing berth, ub, lb or window single lower (case ignored) is a
                    // sleeper: it gets rowSpan 2 and is not a seat. Example: "SUB" contains "ub"
                    // and becomes a berth.
                    if (couchType?.lowercase(Locale.getDefault())?.contains("berth") == true || couchType?.lowercase(Locale.getDefault())?.contains("ub") == true || couchType?.lowercase(Locale.getDefault())?.contains("lb") == true || couchType?.lowercase(Locale.getDefault())?.contains("window single lower") == true || couchType?.lowercase(Locale.getDefault())?.contains("window single lower") == true) {
                        availableSeats.berth = true
                        availableSeats.rowSpan = 2
                        availableSeats.seat = false
                    } else {
                        availableSeats.berth = false
                        availableSeats.rowSpan = 1
                    }

                    // A cell is on the upper deck when its lowercased type contains upper or is
                    // exactly ub, sub or dub. Failing that, a floorType containing 2 also makes it
                    // upper. Example: type "LB" with floorType "2" is an upper berth; "Seater"
                    // with no floor type stays lower.
                    if (couchType?.lowercase(Locale.getDefault())?.contains("upper") == true || couchType?.lowercase(Locale.getDefault()) == "ub" || couchType?.lowercase(Locale.getDefault()) == "sub" || couchType?.lowercase(Locale.getDefault()) == "dub" ) {
                        availableSeats.isUpper = true
                        upperAvalibility = availableSeats.isUpper
                        // One upper cell is enough to draw the upper grid and show the deck tabs.
                        deckAvaliable = true
                    } else if (!availableSeats.floorType.isNullOrBlank() && availableSeats.floorType!!.contains("2") == true) {
                        availableSeats.isUpper = true
                        upperAvalibility = availableSeats.isUpper
                        deckAvaliable = true
                    }
                    availableSeats.isLower = !availableSeats.isUpper!!
                    // A cell is a gangway if the data says so or its type mentions Gang, .GY,
                    // Break or Un Reservable Seat. Gangways are added to both deck lists below, so
                    // both grids draw them.
                    availableSeats.isGangway = availableSeats.isGangway == true || couchType?.contains("Gang", ignoreCase = true) == true || couchType?.contains(".GY", ignoreCase = true) == true ||
                            couchType?.contains("Break", ignoreCase = true) == true || couchType?.contains("Un Reservable Seat", ignoreCase = true) == true
                    availableSeats.isBreak = couchType?.equals("Break", ignoreCase = true) == true

                    // Available cells are counted per deck. At position 0 every available cell
                    // counts. With a fare filter, a cell counts only when its fare equals
                    // selectedFilterPrice as a number; the fare is taken from base_fare, then
                    // base_fare_filter, then fare. Example: filter "450" counts base_fare 450.0
                    // but not 600.0. An available gangway adds to both counts.
                    if (availableSeats.isLower == true || availableSeats.isGangway == true) {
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
                                    lowerAvailableSeat++
                                }
                            } else {
                                lowerAvailableSeat++
                            }
                        }
                        // The first lower cell seeds the row position, and every later change of
                        // rowId is counted as a new row.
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

            // Columns are the highest colId plus 2. Example: colIds 0 to 4 give 6 columns. The
            // upper deck uses the same count, so both grids line up.
            isLowerScroll = rowVal + 2

                // The lower grid is drawn whatever the deck mix; with only upper cells, it holds
                // just the gangways.
                coachlistMakeNew(findViewById<RelativeLayout>(R.id.seatlayout).findViewById<RelativeLayout>(R.id.layoutSeatlower), seatListLower, true, isLowerScroll, layoutColumn, response, s, isDriverAvailable)

            // Without any upper cell, the deck tabs are hidden and only the lower grid shows. The
            // filter title is hidden either way.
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
            // These labels show the counts from this pass and replace the lower label that
            // coachlistMakeNew has just written.
            findViewById<Button>(R.id.lowertab).text = "${getString(R.string.lower)} ($lowerAvailableSeat)"
            findViewById<Button>(R.id.uppertab).text = "${getString(R.string.upper)} ($upperAvailableSeat)"
        }


        selectedSeatColor =  resources.getString(R.color.colorSelected)

        // Runs for every response, drawn or not. The response and its isServiceTaxApplicable flag
        // must be non-null here.
        isGstApplicable = response?.isServiceTaxApplicable!!
        ModelPreferencesManager.putBoolean("pref gst applicable", isGstApplicable)

    }

    // Builds the seat grid of one deck and sets each seat's look, tag and click handling
    fun coachlistMakeNew(layout: ViewGroup, listArray: ArrayList<SeatDetail>, isLower: Boolean, noOfCol: Int, noOfRow: Int, fullServiceResponse : ServiceDetails, driverPos: String,
                         isDriverExistSeat: Boolean = true) {
        // The deck container is emptied first, so each redraw (filter change, deselection or new
        // response) replaces the old grid instead of adding to it.
        layout.removeAllViews()
        layout.removeAllViewsInLayout()
        var gridlayout: GridLayout? = null
        lateinit var seat_info1: TextView

        val serviceList = ArrayList<SeatDetail>()

        // A new GridLayout per call. Its row count is one more than noOfRow, because seat rows are
        // shifted down by one below.
        gridlayout = GridLayout(applicationContext)
        gridlayout.alignmentMode = GridLayout.ALIGN_BOUNDS
        gridlayout.columnCount = noOfCol

        gridlayout.rowCount = noOfRow + 1

        // From here on, every available seat tagged in this pass carries this deck's code: 1 for
        // lower, 3 for upper.
        STATUS_AVAILABLE = if (isLower) LOWER_STATUS_AVAILABLE else UPPER_STATUS_AVAILABLE
        var driverPosition = DriverPosition()

        // A driver on the left takes the column of the deck's first cell, so the list must not be
        // empty in that case. Otherwise it takes the second-to-last column; with 6 columns that is
        // column 4.
        if (driverPos.lowercase(Locale.getDefault()).contains("left")) {
            driverPosition.col = listArray[0].colId
        } else {
            driverPosition.col = noOfCol - 2
        }

        // The icon is inserted at child index 0 in grid row 0 with a fixed square size; a null
        // column is passed as -1.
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

        // Running id for non-gangway cells. View id n maps to serviceList[n-1], which becomes
        // seatInfoL or seatInfoU, so onClick can go from a view back to its SeatDetail.
        var seatslist = 0

        for (i in listArray.indices) {
            val availability = listArray[i].available
            val isLadiesSeat = listArray[i].isLadiesSeat
            val isGentsSeat = listArray[i].isGentsSeat
            val seatno = listArray[i].number
            val isgangway = listArray[i].isGangway
            val isHorizontal = listArray[i].isHorizontal ?: false
            val berth = listArray[i].isBerth
            val isSocialDistancing = listArray[i].isSocialDistancing
            val farevalue = listArray[i].fare
            var rowpos = listArray[i].rowId ?: -1
            var colpos = listArray[i].colId ?: -1
            val textView = TextView(this)
            textView.setPadding(10, 10, 10, 10)
            textView.gravity = Gravity.CENTER
            textView.textSize = 10.0f


            // Only non-gangway cells get an id, a tag and a seat look. Gangway cells keep the
            // default id and have no tag, so onClick ignores them.
            if (isgangway == false) {
                textView.text = ""
                seatslist++
                val id = seatslist
                textView.id = id
                serviceList.add(id - 1, listArray[i])

                // Available cell: the base look depends on whether it is horizontal, a berth or a
                // seat; social distancing or the ladies/gents flag then overrides it. Every branch
                // sets a SeatStatusData tag with the status and the fare as text.
                if (availability == true) {
                    textView.setTextColor(Color.BLACK)
                    if (isHorizontal) {
                        textView.setBackgroundResource(R.drawable.b_available_horizontal)
                    } else if (berth == true) {
                        textView.setBackgroundResource(R.drawable.ic_sleeper_unselected_clean)

                    } else {
                        textView.setBackgroundResource(R.drawable.s_available)
                    }
                    // Applies only when the service guarantees distancing. Such a seat gets status
                    // 4 and cannot be picked.
                    if (isSocialDistancingGuaranteed && isSocialDistancing!!) {
                        textView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                        textView.text = "X"
                        val tag: SeatStatusData = SeatStatusData()
                        tag.status = STATUS_SOCIAL_DISTANCING
                        tag.value = farevalue.toString()
                        textView.tag = tag
                    } else {
                        if (isLadiesSeat == true) {
                            if (isHorizontal) {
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
                            if (isHorizontal) {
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
                            if (isHorizontal) {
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

                    // With any chip other than ALL, seatFilterColor recomputes the look and dims
                    // seats whose fare differs.
                    if (selectedFilterPrice.isNotEmpty() && selectedFilterPrice != "ALL") {
                        seatFilterColor(
                                textView,
                                i,
                                selectedFilterPrice,
                                isHorizontal,
                                berth,
                                fullServiceResponse,
                                seatno,
                                isLadiesSeat,
                                isGentsSeat,
                        )
                    }

                    // Seats already in selectedSeatDetails get their selected look back after a
                    // redraw, matched by number. Gender 0 is neutral, 1 male and 2 female. The
                    // loop stops at the first match.
                    try {
                        if (selectedSeatDetails != null && selectedSeatDetails?.size!! > 0 && seatno != null) {
                            for (j in 0..selectedSeatDetails?.size!! - 1) {
                                if (selectedSeatDetails?.get(j)?.number == seatno) {
                                    if (isHorizontal) {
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
                        // Any exception here is swallowed, leaving the available look on the view.
                        exception.message

                    }


                } else {

                    // Unavailable cell: booked seats get status 2 and a reserved look, and ladies
                    // seats get their own reserved look. Social-distancing seats still get status
                    // 4.
                    try {

                        if (isHorizontal) {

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
                                if (isHorizontal) {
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
                                if (isHorizontal) {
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
                        // If anything in this block throws, the view can be left without a tag,
                        // and onClick then treats it as a non-seat.
                        if (e.message != null) e.message
                    }
                }
            } else {
                // Gangway-type cells show a facility icon picked by a marker in the seat number,
                // such as DR_IMG for the driver. Cells without a known marker stay blank.
                textView.setTextColor(Color.WHITE)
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

            // Height is set first by berth or seat; horizontal cells then override both width and
            // height, and gangways get their own width.
            if (berth == true) {
                params.height = resources.getDimension(R.dimen.is_birth_true_height).toInt()
            } else {
                params.height = resources.getDimension(R.dimen.is_birth_false_height).toInt()
            }
            if (isHorizontal) {
                params.width = resources.getDimension(R.dimen.is_horizontal_width).toInt()
                params.height = resources.getDimension(R.dimen.is_horizontal_height).toInt()
            } else if (isgangway != false) {
                params.width = resources.getDimension(R.dimen.gangway_true_width).toInt()
            } else {
                params.width = resources.getDimension(R.dimen.gangway_false_width).toInt()
            }
            params.rightMargin = 5
            params.topMargin = 5
            params.leftMargin = 5
            params.bottomMargin = 5
            params.setGravity(Gravity.CENTER)
            // Horizontal cells span two columns starting at colId.
            if (isHorizontal) {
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
                // Example: a seat with rowId 3 lands in row 4. A vertical berth with rowId 3 spans
                // rows 4 and 5. A horizontal berth with rowId 3 sits in row 4 only.
                if (isHorizontal) {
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
            // Every cell, gangway or not, sends clicks to onClick, which sorts them by tag.
            textView.setOnClickListener(this)
        }

        // The deck's lookup list is replaced only after the whole grid has been built.
        if (isLower) {
            seatInfoL = serviceList
            if (findViewById<Button>(R.id.lowertab).isSelected) {
                // When this runs from serviceDetailsResponse, the lower label is rewritten right
                // after the call returns.
                findViewById<Button>(R.id.lowertab).text =
                        getString(R.string.lower).uppercase(Locale.getDefault()) + " (" + lowerAvailableSeat + ")"
            } else {
                findViewById<Button>(R.id.lowertab).text = getString(R.string.lower).uppercase(Locale.getDefault())
            }
        } else {
            seatInfoU = serviceList
        }

        // The grid is attached last, and then the seat layout is made visible.
        layout.addView(gridlayout)
        layout.setBackgroundResource(R.drawable.available_border)
        findViewById<RelativeLayout>(R.id.seatlayout).visible()
    }

    /**
     * Exact match against the comma-separated list, with no trimming. Example: "A1,A2,B3" with
     * "A2" gives true, with "A" false, and "A1, A2" with "A2" false because of the space.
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
     * Returns the list with every exact occurrence of selectedSeat removed. Example: "A1,A2,A1"
     * without "A1" gives "A2"; a seat not in the list gives back the same entries.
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
     * Toggles one seat in selectedSeatDetails and redraws its view. A seat already in the list,
     * matched by number, is removed and its available look restored. Otherwise it is added with
     * genderType as selectedGender, unless the return-leg seat count is already reached. price is
     * the fare text from the seat's tag. The seat line and total are then refreshed through
     * getSelectedSeatNumbers_2.
     */
    fun seatNumberAddRemove(
        currentseat: SeatDetail,
        view: View,
        price: String,
        genderType: Int
    ) {
        Log.d(TAG, "selectedSeatDetails==> ${selectedSeatDetails?.size}")
        // Any selection change hides the info sheet and shows the seats button;
        // getSelectedSeatNumbers_2 reverses this if the list ends up empty.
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
                // The available look is restored in steps: base look, colour filter cleared, then
                // the ladies or gents look if the seat has one.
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
                view.background.colorFilter = null
                // After this, setFilterViews redraws both grids with the current chip, rebuilding
                // every seat view from serviceDetails.
                if (currentseat.isLadiesSeat == true) {
                    view.setBackgroundResource(if (currentseat.isHorizontal == true) R.drawable.b_ladies_available_horizontal else if (currentseat.isBerth == true) R.drawable.b_ladies_available else R.drawable.s_ladies_available)
                } else {
                    if (currentseat.isGentsSeat == true) {
                        view.setBackgroundResource(if (currentseat.isHorizontal == true) R.drawable.b_gents_available_horizontal else if (currentseat.isBerth == true) R.drawable.b_gents_available else R.drawable.s_gents_available)
                    }
                }
                //--------update prices------------
                setFilterViews(seletedFareTab)
            } else {
                //---------show a message if more seats are added for the return journey---------
                val isReturnReachedMaxIndex: Boolean = try {
                    // On the return leg, no more seats may be picked than on the onward leg.
                    // Example: with 2 onward seats and 2 already picked here, a third pick only
                    // shows the note. If getSelectedSeats throws, the limit counts as not reached.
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
                    // The SeatDetail from the deck list itself is stored, so selectedGender is
                    // also visible through seatInfoL or seatInfoU; onClick reads it back from
                    // there when the seat is tapped again.
                    selectedSeatDetails!!.add(currentseat)
                    //---------add selected seat--------------------
                    when (genderType) {
                        // Gender 0 and -1 give the neutral berth or seat look.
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
                        // Moves the chip highlight to the chip whose price equals the seat's fare,
                        // compared as numbers. Example: with chips ALL, 450, 600 and a seat price
                        // "600.0", index 2 is chosen. If no chip matches, the current one stays.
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
            // With no seats picked yet, the seat is added directly. A genderType of -1 matches no
            // branch below, so the view keeps its look.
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
                // Same chip switch as above. Switching redraws both grids, and the new pick keeps
                // its selected look because it is already in selectedSeatDetails.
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

        // Runs after every add or remove to refresh the seat line and the total.
        getSelectedSeatNumbers_2()
    }

    /**
     * Joins the selected seat numbers and sums their netAmount values, each converted to text and
     * parsed as Double. From four seats up, only the first three are listed. Example: A1 to A5
     * shows "A1,A2,A3 +2more"; net amounts 500.0 and 450.5 show a total of 950.50. The joined
     * numbers are stored under "pref seats with comma".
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
            if (selectedNumbers.size >= 4) {
                var selectedSeats: String =
                    selectedNumbers[0] + "," + selectedNumbers[1] + "," + selectedNumbers[2] + " +" + (selectedNumbers.size - 3) + "more"
                findViewById<TextView>(R.id.tvSelectedSeats).text = "Seat(s) | $selectedSeats"
            } else {
                findViewById<TextView>(R.id.tvSelectedSeats).text = "Seats(s) | $Seats"
            }
            findViewById<TextView>(R.id.tvTotalFare).text = AppData.getCurrencyType() + String.format("%.2f", totalFare)

            ModelPreferencesManager.putString(
                "pref seats with comma", Seats
            )

        } else {

            // Empty list: the texts reset, the info sheet returns and the seat map reaches the
            // bottom again.
            findViewById<TextView>(R.id.tvSelectedSeats).text = getString(R.string.noSeatSelected)
            findViewById<TextView>(R.id.tvTotalFare).text = AppData.getCurrencyType() + "0"
            //-----show available seat details------
            findViewById<View>(R.id.bottom_sheet).visible()
            resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
            findViewById<LinearLayout>(R.id.btnSeats).gone()
        }
    }

    /**
     * Resolves a seat view to its SeatDetail: the tag's status picks the deck and the view id
     * picks the entry. The seat is then toggled with the given gender; -1 is the default when no
     * gender was chosen. A status other than the two deck codes leaves seatInfoDetails on its
     * previous list. Any failure, such as a view without a SeatStatusData tag, is only logged.
     */
    fun seatSelection(context: Context, v: View, genderType: Int = -1) {
        try {
            val seatStatusData = v.tag as SeatStatusData
            when (seatStatusData.status) {
                LOWER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoL
                }
                UPPER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoU
                }
            }
            val seatDetailsPerFloor = seatInfoDetails.get(v.id - 1)
            seatNumberAddRemove(seatDetailsPerFloor, v, seatStatusData.value!!, genderType)
        } catch (e: Exception) {
            Log.d("line661", e?.message!!)
        }
    }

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
        if (view.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL
        } else if (view.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU
        }

        // Scans every seat of the response for this seat's number, skipping gangways and empty
        // numbers, and recolours the view for each match.
        for (indexNum in 0 until fullServiceResponse.coachDetails!!.seatDetails!!.size) {
            Log.d(
                TAG,
                "seatNumber1 " + seatNumber + " seatNumber2 " + fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number
            )
            if (seatNumber == fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number && fullServiceResponse.coachDetails!!.seatDetails!![indexNum].number!!.isNotEmpty() && !fullServiceResponse.coachDetails!!.seatDetails!![indexNum].isGangway!!) {
                // A fare equal to the chip price, compared as Double, keeps full opacity; any
                // other fare gets alpha 0.2. Both stay enabled, so a dimmed seat can still be
                // picked, and picking it moves the chip to its fare.
                if (selectedFilterPrice.toDouble() == fullServiceResponse.coachDetails!!.seatDetails!![indexNum].fare) {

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

                // The ladies or gents look replaces the plain look set above; any dimming alpha
                // stays.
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

    /**
     * Dispatches in order: fixed views by id, then untagged views, which are ignored, then seat
     * views by the status in their tag. An available seat is toggled: an already selected seat is
     * removed with its stored gender, a ladies seat is added with gender 2, a gents seat with 1,
     * and any other seat first asks for a gender in a popup.
     */
    override fun onClick(v: View?) {
        var flag = false
        when {
            v?.id == R.id.img_back -> {
                onBackPressed()
            }

            v?.id == R.id.img_info -> {
                legendColorsDialog()
            }

            v?.id == R.id.bottombar -> {
                // The fragment gets the same tab list and via cities as the bottom sheet; before
                // the first response both can be empty.
                val bottomSheet = ActionBottomDialogFragment(tabsList, viaCityList)
                bottomSheet.show(supportFragmentManager, "ActionBottomDialog")
            }

            v?.id == R.id.btnDone -> {
                // More than 10 selected seats blocks the next step; exactly 10 is allowed.
                if (selectedSeatDetails.size > 10) {
                    toast(getString(R.string.selectSeatRestrictionMsg))
                } else {
                    // Round trip with a return date: the return leg stores its total and seats
                    // under the return keys and may continue only with exactly as many seats as
                    // the onward selection. The onward leg stores its own and continues. The
                    // return seats are stored before the count check, so a mismatch still
                    // overwrites them.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRound) {
                            ModelPreferencesManager.putString("pref total fare return", "$totalFare")
                            setSelectedSeatsReturn(selectedSeatDetails)
                            var mainList = getSelectedSeats()
                            if (selectedSeatDetails.size > mainList.size) {
                                toast(getString(R.string.returnJourneySeatCountMoreNote))
                            } else if (selectedSeatDetails.size < mainList.size) {
                                toast(getString(R.string.returnJourneySeatCountLessNote))
                            } else {
                                navigateBoardingDroppingActivity()
                            }
                        } else {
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

            // The deck tabs switch which grid is visible and recolour the tab texts and underline
            // views. The counts shown come from the last serviceDetailsResponse.
            v?.id == R.id.lowertab -> {
                Log.d(TAG, "selectedTabColor lower $selectedTabColor")
                findViewById<Button>(R.id.lowertab).setBackgroundResource(0)
                findViewById<Button>(R.id.lowertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                findViewById<Button>(R.id.uppertab)
                    .setTextColor(ContextCompat.getColor(this, R.color.lightBlackShade))
                findViewById<View>(R.id.upperV)
                    .background = ContextCompat.getDrawable(this, R.color.lightBlackShade)
                findViewById<View>(R.id.lowerV)
                    .background = ContextCompat.getDrawable(this, R.color.colorPrimary)
                findViewById<Button>(R.id.lowertab).text =
                    getString(R.string.lower) + " ($lowerAvailableSeat)"
                findViewById<Button>(R.id.uppertab).text =
                    getString(R.string.upper).toUpperCase() + " ($upperAvailableSeat)"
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
            v?.tag == null -> {
                // Views without seat data are ignored
            }
            (v.tag as SeatStatusData).status == UPPER_STATUS_AVAILABLE ||
                    (v.tag as SeatStatusData).status == LOWER_STATUS_AVAILABLE -> {
                // The margin is set as soon as a seat is tapped, before it is known whether the
                // seat ends up selected. getSelectedSeatNumbers_2 clears it again when the list
                // becomes empty.
                val cl = findViewById<CoordinatorLayout>(R.id.mainParentLayout)
                resetBottomMargin(true, cl)

                if (selectedSeatDetails.size > 0) {
                    if ((v.tag as SeatStatusData).status == LOWER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoL
                    } else if ((v.tag as SeatStatusData).status == UPPER_STATUS_AVAILABLE) {
                        seatInfoDetails = seatInfoU
                    }
                    // flag records whether this seat is already selected, compared by number.
                    for (i in selectedSeatDetails.indices) {
                        if (seatInfoDetails[v.id.minus(1)].number.equals(
                                selectedSeatDetails[i].number
                            )
                        ) {
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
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
                        // Passes back the gender stored when the seat was picked, so seatSelection
                        // removes it with the same gender.
                        val gender = seatInfoDetails[v.id.minus(1)].selectedGender!!
                        seatSelection(this, v, gender)
                    }
                } else {
                    // Empty selection: same deck lookup, without the already-selected check.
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
                // Booked and social-distancing seats only show a message and change no state.
                toast(getString(R.string.seatIsBooked))
            }

            (v.tag as SeatStatusData).status == STATUS_SOCIAL_DISTANCING -> {
                toast(getString(R.string.socialDistanceBlockMsg))
            }
        }
    }

    /**
     * A second gender chooser using a themed PopupMenu anchored to the seat view. Male maps to 1
     * and female to 2, the same codes as the gender popup; any other item is not consumed.
     */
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

	/**
	 * Moves on once at least one seat is picked. Without per-stage fares it opens
	 * BoardingDroppingActivity with the route values. With them, both stage texts must be filled;
	 * the stored boarding and dropping stages are then saved as points, and the flow opens
	 * passenger details, or the routes list for the onward leg of a round trip.
	 */
	private fun navigateBoardingDroppingActivity() {
		if (selectedSeatDetails.isNotEmpty()) {
			if (!AppData.isAllowBpDpFare) {
				// Only this branch sets gotoBPDP. In the per-stage branch, coming back runs
				// onResume's reset and refetch.
				gotoBPDP = true
				var intent = Intent(
					this@CoachActivity,
					BoardingDroppingActivity::class.java
				)
				intent.putExtra(
					getString(R.string.SCREEN_IS_ROUND),
					isRound
				)
				intent.putExtra(
					getString(R.string.SOURCE),
					source
				)
				intent.putExtra(
					getString(R.string.DESTINATION),
					destination
				)
				intent.putExtra(
					getString(R.string.SOURCE_ID),
					sourceId
				)
				intent.putExtra(
					getString(R.string.DESTINATION_ID),
					destinationId
				)
				intent.putExtra(
					getString(R.string.DURATION),
					journeyDuration
				)
				intent.putExtra(
					getString(R.string.JOURNEY_DATE),
					journeyDate
				)
				intent.putExtra(
					getString(R.string.BUS_TYPE),
					busType
				)
				intent.putExtra(
					getString(R.string.BUS_NAME),
					busName
				)
				intent.putExtra(
					getString(R.string.DEPARTURE_TIME),
					departureTime
				)
				intent.putExtra(
					getString(R.string.RESERVATION_ID),
					resId
				)
				startActivity(intent)
			} else {
				if (findViewById<TextView>(R.id.tv_source).text.isEmpty()) {
					val pleaseSelectBP: String = getString(R.string.pleaseSelectBP)
					toast(this@CoachActivity, pleaseSelectBP)
				} else if (findViewById<TextView>(R.id.tv_destination).text.isEmpty()) {
					val pleaseSelectDP: String = getString(R.string.pleaseSelectDP)
					toast(this@CoachActivity, pleaseSelectDP)
				} else {
					// Stage names and ids are read from preferences with !!, so all four keys must
					// be set before this point.
					if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
						var boarding: Stage = Stage()
						boarding.id = ModelPreferencesManager.getString("pref boarding id")!!
						boarding.name = ModelPreferencesManager.getString("pref boarding")!!
						var dropping: Stage = Stage()
						dropping.id =
							ModelPreferencesManager.getString("pref dropping id")!!
						dropping.name = ModelPreferencesManager.getString("pref dropping")!!
						// Return leg: the points go to the return setters and passenger details
						// open. Onward leg: the points go to the onward setters, the return type
						// is stored as TRUE, and the routes list opens with SCREEN_IS_ROUND true.
						if (isRound) {
							setBoardingPointReturn(boarding)
							setDroppingPointReturn(dropping)
							var intent = Intent(
								this@CoachActivity,
								PassengerDetailsActivity::class.java
							)
							intent.putExtra(
								getString(R.string.SOURCE),
								boardingPt
							)
							intent.putExtra(
								getString(R.string.DESTINATION),
								droppingPt
							)
							startActivity(intent)
						} else {
							setBoardingPoint(boarding)
							setDroppingPoint(dropping)
							ModelPreferencesManager.putString(
								"pref journey date day",
								journeyDate
							)
							ModelPreferencesManager.putString(
								"pref is return type",
								getString(R.string.TRUE)
							)
							var intent = Intent(
								this@CoachActivity,
								AvailableRoutesActivity::class.java
							)
							intent.putExtra(
								getString(R.string.SCREEN_IS_ROUND),
								true
							)
							startActivity(intent)
						}
					} else {
						var boarding: Stage = Stage()
						boarding.id = ModelPreferencesManager.getString("pref boarding id")!!
						boarding.name = ModelPreferencesManager.getString("pref boarding")!!
						setBoardingPoint(boarding)
						var dropping: Stage = Stage()
						dropping.id =
							ModelPreferencesManager.getString("pref dropping id")!!
						dropping.name = ModelPreferencesManager.getString("pref dropping")!!
						setDroppingPoint(dropping)
						// One-way: the stage names above were read before "pref boarding" and
						// "pref dropping" are overwritten here with boardingAt and dropOff.
						ModelPreferencesManager.putString("pref source id", sourceId)
						ModelPreferencesManager.putString("pref dest id", destinationId)
						ModelPreferencesManager.putString("pref boarding", boardingAt)
						ModelPreferencesManager.putString("pref dropping", dropOff)
						ModelPreferencesManager.putString("pref journey date day", journeyDate)
						ModelPreferencesManager.putString(
							"pref is return type",
							getString(R.string.FALSE)
						)
						var intent = Intent(
							this@CoachActivity,
							PassengerDetailsActivity::class.java
						)
						intent.putExtra(
							getString(R.string.SOURCE),
							boardingPt
						)
						intent.putExtra(
							getString(R.string.DESTINATION),
							droppingPt
						)
						startActivity(intent)
					}
				}
			}
		} else {
			val pleaseSelectSeat: String = getString(R.string.pleaseSelectSeat)
			toast(this@CoachActivity, pleaseSelectSeat)
		}
	}

	/**
	 * Handles results of the boarding and dropping pickers started in init. The returned type
	 * text, not the request code, decides whether the source or destination text and id are
	 * updated. Results other than RESULT_OK change nothing.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			var selectedType: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
			var selectedDetails: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
			var selectedId: String = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

			if (selectedType == getString(R.string.selectBoarding)) {
				findViewById<TextView>(R.id.tv_source).text = selectedDetails
				boardingAt = selectedId
			} else if (selectedType == getString(R.string.selectDropping)) {
				findViewById<TextView>(R.id.tv_destination).text = selectedDetails
				dropOff = selectedId
			}
		}
	}

	/**
	 * Shows the colour legend in a title-less dialog with a transparent window background. It
	 * closes on a touch outside, or by itself after 5000 ms. The close button is hidden but still
	 * wired to cancel.
	 */
	private fun legendColorsDialog() {
		val dialog = Dialog(this)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_legend_colors)
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(true)

		// colorLegendsList is lateinit, so it is only read once it has been assigned.
		Log.d(TAG, "colorLegendsList " + if (::colorLegendsList.isInitialized) colorLegendsList.size else 0)
		// Set the adapter only when there are color legends to show
		if (::colorLegendsList.isInitialized && colorLegendsList.isNotEmpty()) {
			setColorLegendAdapter(dialog)
		}

		gone(dialog.findViewById(R.id.button_close))
		dialog.findViewById<ImageView>(R.id.button_close).setOnClickListener { dialog.cancel() }

		dialog.show()
		Handler().postDelayed({ dialog.dismiss() }, 5000)
	}

	/**
	 * Three legend entries per row; each dialog gets a new adapter built from colorLegendsList.
	 */
	private fun setColorLegendAdapter(dialog: Dialog) {
		layoutManagerGrid = GridLayoutManager(this, 3)
		dialog.findViewById<RecyclerView>(R.id.rvLegendColors).layoutManager = layoutManagerGrid
		colorLegendsAdapter = ColorLegendsAdapter(this@CoachActivity, colorLegendsList)
		dialog.findViewById<RecyclerView>(R.id.rvLegendColors).adapter = colorLegendsAdapter
	}

	/**
	 * Attaches the horizontal chip list for filterPriceList, then calls setFilterViews(0). That
	 * selects ALL and redraws both decks without a price filter.
	 */
	private fun setFilterAdapter() {
		layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
		findViewById<RecyclerView>(R.id.rvFilter).layoutManager = layoutManager
		filterPriceAdapter = FilterPriceAdapter(
			this@CoachActivity,
			this@CoachActivity,
			filterPriceList
		)
		findViewById<RecyclerView>(R.id.rvFilter).adapter = filterPriceAdapter

		setFilterViews(0)
	}

	/**
	 * Rebuilds the fare chip row from filterPriceList and highlights selectedPosition. While
	 * building that chip it resets the counts, sets selectedFilterPrice and redraws both decks.
	 * Example: position 1 with chips ALL, 450, 600 sets the filter to "450", and the redraw counts
	 * and dims by that fare. With an empty list, the chips are left as they are.
	 */
	private fun setFilterViews(selectedPosition: Int) {
		if (filterPriceList.size > 0) {
			seletedFareTab = selectedPosition

			findViewById<LinearLayout>(R.id.layout_filter_price).visibility
			findViewById<LinearLayout>(R.id.layout_filter_price).removeAllViews()
			findViewById<LinearLayout>(R.id.layout_filter_price).visibility

			val num_tabs: Int = filterPriceList.size - 1
			for (i in 0..num_tabs) {

				val itemView = layoutInflater.inflate(R.layout.item_fare_list, null)

				var textView: TextView = itemView.findViewById(R.id.tvFilterPrice)
				var layoutFilter: LinearLayout = itemView.findViewById(R.id.layoutFilter)

				// Only the ALL chip is shown without the currency prefix.
				if (filterPriceList.get(i).price == "ALL") {
					textView.text = filterPriceList.get(i).price.toString()
				} else {
					textView.text = AppData.currencyType + " " + filterPriceList.get(i).price
				}

				if (selectedPosition == i) {
					layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
					textView.setTextColor(resources.getColor(R.color.colorWhite))
					lowerAvailableSeat = 0
					upperAvailableSeat = 0
					selectedFilterPrice = filterPriceList.get(selectedPosition).price.toString()
					this.serviceDetailsResponse(serviceDetails, selectedPosition)
				} else {
					layoutFilter.background =
						resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
					textView.setTextColor(resources.getColor(R.color.colorBlackShadow))
				}

				//passing index of the button for click function
				layoutFilter.tag = i

				//click listener
				layoutFilter.setOnClickListener {

					// Tapping the chip that is already selected does nothing. A different chip
					// calls setFilterViews, which already redraws; the lines after it set the same
					// values and redraw once more.
					if (seletedFareTab != layoutFilter.tag as Int) {
						setFilterViews(layoutFilter.tag as Int)

						lowerAvailableSeat = 0
						upperAvailableSeat = 0
						selectedFilterPrice = filterPriceList.get(layoutFilter.tag as Int)
							.price.toString()
						this.serviceDetailsResponse(serviceDetails, layoutFilter.tag as Int)
					}
				}

				findViewById<LinearLayout>(R.id.layout_filter_price).addView(itemView)

				if (i == num_tabs) {
					return
				}
			}
		} else {
			findViewById<LinearLayout>(R.id.layout_filter_price).visibility
		}
	}

	/**
	 * Chip taps from the filter adapter: the counts reset and both decks redraw with that chip's
	 * price. Unlike setFilterViews, this path leaves seletedFareTab as it was.
	 */
	override fun onClick(view: View, position: Int) {
		lowerAvailableSeat = 0
		upperAvailableSeat = 0
		selectedFilterPrice = filterPriceList[position].price.toString()
		this.serviceDetailsResponse(serviceDetails, position)
	}
}
