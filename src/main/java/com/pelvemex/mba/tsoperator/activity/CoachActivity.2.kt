package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateDMY2
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

/**
 * Screen that shows a coach's trip details and a tabbed bottom sheet, and requests a fare breakup
 * for the selected seats. It passes itself to ApiRepo.callRetrofit as context and listener.
 */
class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {
    private val TAG = CoachActivity::class.java.simpleName
    private var isRound: Boolean = false
    private var reset: Boolean = false
    private var sourceId: String? = null
    private var destinationId: String? = null
    private var source: String? = null
    private var destination: String? = null
    private var journeyDate: String? = null
    private var busType: String? = null
    private var busName: String? = null
    private var departureTime: String? = null
    private var resId: String? = null
    private var deviceId: String? = null
    private var authToken: String? = null
    private var isRoundTrip: String? = null

    private fun fareBreakupApi() {
        val apiInterface: ApiInterface =
            APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        val fareBreakupRequest = FareBreakupRequest()
        var seatNumbers = ""
        val seatNumbers1 = ArrayList<String>()
        // The range 0..size-1 is empty when no seats are selected. In that case seatNumbers stays
        // "" and noOfSeats is 0. A null selectedSeatDetails throws here instead.
        for (i in 0..selectedSeatDetails?.size!! - 1) {
            seatNumbers1.add(selectedSeatDetails!![i].number!!)
            // Builds the same seats two ways: a comma-joined string for the query and a list for
            // the body. Seats "A1" and "A2" give "A1,A2" and [A1, A2], with noOfSeats 2.
            if (i == 0) {
                seatNumbers += selectedSeatDetails!![i].number
            } else
                seatNumbers += "," + selectedSeatDetails!![i].number
        }
        fareBreakupRequest.seatNumbers = seatNumbers1
        fareBreakupRequest.noOfSeats = seatNumbers1.size
        // A null authToken throws before any request is built. The other nullable ids are passed
        // through as they are.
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
        // The request is read before the call is handed to callRetrofit, so the logged URL and the
        // one passed along are the same.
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

    private var tabsList = mutableListOf<Tabs>()


    private var viaCityList =ArrayList<ViaCityDetail>()
    private var selectedSeatDetails: ArrayList<SeatDetail>? = null
    private var boardingAt:String?=null
    private var dropOff:String?=null
    private var description:String=""
    private var is_show_description:Boolean=false


    private fun showBottomDialog() {
        // Tabs are appended to a field list, so each call adds three more tabs. Their order (0, 1,
        // 2) must match the icon branches in onTabSelected.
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
        // setupWithViewPager rebuilds the tabs from the adapter. Custom tab views must be set
        // after it, or they are lost.
        tabsBus.setupWithViewPager(viewPagerBus)
        // Every tab gets a custom view here, which onTabUnselected relies on when it dereferences
        // customView with !!.
        for (i in 0 until tabsBus.tabCount) {
            val tab: TabLayout.Tab = tabsBus.getTabAt(i)!!
            tab.customView = null
            tab.customView = adapter.getTabView(i)
        }


        val sheetBehavior = BottomSheetBehavior.from(bottomSheetView)

        sheetBehavior.apply {
            // Half expansion only takes effect when fit-to-contents is off. The ratio 0.5 stops
            // the sheet at half the parent's height.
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
                // Choosing a tab opens the sheet fully from either the collapsed or the
                // half-expanded state.
                if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

                val single_tab_view: View = tab.customView!!
                single_tab_view.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.tvTab)
                    .setTextColor(ContextCompat.getColor(this@CoachActivity, R.color.charted_blue))

            }

            // Tapping the current tab again also expands the sheet, since no selection change
            // fires for it.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        })
        viewPagerBus.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swiping pages only lifts a hidden or collapsed sheet to half height. It never
                // expands the sheet fully.
                if (sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN || sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }

            }
        })

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The info message and close button are hidden when the sheet expands or
                // collapses. Other states leave their visibility unchanged.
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

    private fun init() {
        firebaseLogEvent(this, "coach_layout", "coach_layout", "coach layout page")

        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener {
            fareBreakupApi()
        }


        val toolbar = findViewById<View>(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.tv_back).text = getString(R.string.select_seat)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        toolbar.findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        // Extras are read only when present, so a missing extra keeps the field's default.
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            // Prefixing with "" turns a present but null string extra into the text "null" rather
            // than null.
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
            // Unlike the other extras, journeyDate has no prefix, so it can stay null.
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

        // The boarding and dropping selectors are shown and wired only when AppData allows BP/DP
        // fares.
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
                // Request code 1002 marks a destination pick and 1001 a source pick. reset is set
                // once either picker is launched.
                startActivityForResult(i, 1002)
                reset = true
            }
            findViewById<LinearLayout>(R.id.source_layout).setOnClickListener {
                val i = Intent(this, BoardingDroppingPointActivity::class.java)
                i.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                startActivityForResult(i, 1001)
                reset = true
            }
        } else {
            findViewById<View>(R.id.BPDPlayout).gone()
        }
        val tv_descriptioninner = findViewById<TextView>(R.id.tv_descriptioninner)
        if (is_show_description) {
            // A description of only whitespace counts as empty and hides the view.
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

        // The DMYY form is set first as a fallback. If getDateDMY2 throws, that text stays on
        // screen. A null journeyDate renders as "null".
        findViewById<TextView>(R.id.tvDateTime).text =
            "${journeyDate?.let { getDateDMYY(it) }} - $departureTime"
        try {
            findViewById<TextView>(R.id.tvDateTime).text =
                "${journeyDate?.let { getDateDMY2(it) }} - $departureTime"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<ImageView>(R.id.img_info).visible()




        getPrefData()
        clickListener()
        findViewById<LinearLayout>(R.id.btnSeats).gone()

    }

}
