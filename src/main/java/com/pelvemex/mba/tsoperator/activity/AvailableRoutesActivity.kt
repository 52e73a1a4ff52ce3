/*
 * Shows the bus routes found between a source and a destination on one journey date. The user can
 * change the date, filter and sort the routes, and open CoachActivity for a chosen one. onCreate
 * runs init, which reads intent extras and then stored preferences, wires listeners, creates the
 * adapter and starts the search; setDateLists then builds the date strip. success stores the full
 * result through setAvailableRoutes, so later sorts and filters can reread it with
 * getAvailableRoutes. Date changes search again, while the bottom radio groups and FilterActivity
 * results narrow the shown list through availableRoutesList, filteredList, listForFilter and
 * updatedList.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.bottomsheet.BottomSheetFragment
import com.pelvemex.mba.tsoperator.adapter.AvailableRoutesAdapter
import com.pelvemex.mba.tsoperator.adapter.DatesListAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnDateItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.booking.StageData
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getAvailableRoutes
import com.pelvemex.mba.tsoperator.util.common.getDateMD
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDateYMDToDMY
import com.pelvemex.mba.tsoperator.util.common.getNextDate
import com.pelvemex.mba.tsoperator.util.common.getNextDate2
import com.pelvemex.mba.tsoperator.util.common.getPreviousDate
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isNextDate
import com.pelvemex.mba.tsoperator.util.common.isPreviousDate
import com.pelvemex.mba.tsoperator.util.common.setAvailableRoutes
import com.pelvemex.mba.tsoperator.util.common.setBusAmenities
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.sortFarePrice
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_DATE_AVAILABLE_ROUTE
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_FILTER

import kotlinx.android.synthetic.main.activity_available_routes.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import retrofit2.Call

class AvailableRoutesActivity : AppCompatActivity(), OnItemClickListener,
    OnDateItemClickListener, View.OnClickListener, ApiListener,
    RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

    private val TAG = "AvailableRoutesActivity"

    /**
     * Created anew on each tap of editImgVW and shown as a bottom sheet seeded with the current
     * search values.
     */
    lateinit var bottomSheetFragment: BottomSheetFragment
    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager
    /**
     * Routes from the last successful search, bound to the list adapter. onClick(view, position)
     * replaces it with filteredList when a filter result exists, so item positions match the rows
     * shown.
     */
    private var availableRoutesList: MutableList<Result> = ArrayList()
    private lateinit var searchListAdapter: AvailableRoutesAdapter
    private lateinit var layoutDatesList: RecyclerView.LayoutManager
    /**
     * Request text of the last search call, passed to ApiRepo together with the call.
     */
    private lateinit var availableRoutesUrl: String

    /**
     * Date being searched, kept in yyyy-MM-dd form as the date strip and valueInterchange expect.
     * Many paths use journeyDate!!, so the intent extra or the "pref journey date" preference must
     * supply it.
     */
    private var journeyDate: String? = null
    /**
     * Chooses between the chartBusFlavor date strip and the mainFlavor previous/next arrows;
     * onCreate assigns it before any check reads it.
     */
    private lateinit var name: String
    private lateinit var datesListAdapter: DatesListAdapter

    private var source: String = ""
    private var destination: String = ""
    private var sourceId: String = ""
    private var destinationId: String = ""
    private var returnDate: String = ""
    /**
     * True when this screen searches the return leg of a round trip. It makes init swap source and
     * destination through valueInterchange, and onClick store the chosen service under the return
     * keys.
     */
    private var isRound: Boolean = false
    /**
     * Sort choice and single bus type returned by FilterActivity and sent back to it on the next
     * open, so its choices persist.
     */
    private var sortType: String = ""
    private var busTypeSingle: String = ""
    /**
     * Full departure and arrival option lists as FilterActivity returned them, sent back on the
     * next open; the chosen windows are kept separately in departureTime and arrivalTime.
     */
    private var departureList: ArrayList<FilterBy> = ArrayList()
    private var arrivalList: ArrayList<FilterBy> = ArrayList()
    /**
     * Bus-type options shown by FilterActivity. init fills four defaults, and onActivityResult
     * replaces the list with FilterActivity's, whose isSelected flags mark its choices.
     */
    private var busList: ArrayList<BusType> = ArrayList()
    /**
     * Bus types last picked in the bottom radio groups, in getSelectedFilter order; used to mark
     * busList before FilterActivity opens.
     */
    private var selectedBusType: ArrayList<String> = ArrayList()
    /**
     * Login token; when empty the search uses availableRoutes, otherwise availableRoutesWithToken.
     */
    private var authToken: String = ""
    private var travelDate: String? = null
    /**
     * Result of the latest filter or reset; onClick(view, position) uses it in place of
     * availableRoutesList only when it is non-empty.
     */
    private var filteredList: MutableList<Result> = ArrayList()
    /**
     * Starting list for the time filters and the single bus-type filter. onActivityResult sets it
     * to availableRoutesList, then to the departure result when arrival windows are also applied.
     */
    private var listForFilter: MutableList<Result> = ArrayList()
    /**
     * Null until a FilterActivity bus-type result sets it; while it is null and listForFilter is
     * empty, a single radio choice filters availableRoutesList.
     */
    private var individualList: MutableList<Result>? = null
    /**
     * Starting list for the two-choice pass in setFilterSelection. Each pass ends by setting it to
     * availableRoutesList, or to filteredList when time windows are active.
     */
    private var updatedList: MutableList<Result> = ArrayList()
    /**
     * Windows chosen in FilterActivity, each time text in "HH:mm - HH:mm" form; a non-empty list
     * means that filter is in force.
     */
    private var departureTime: ArrayList<FilterBy> = ArrayList()
    private var arrivalTime: ArrayList<FilterBy> = ArrayList()
    private var selectedColorBg: String = ""
    private var selectedColor: String = ""
    /**
     * First boarding and drop-off point ids of the chosen route, used when BP/DP fare is off; a
     * route with no id keeps the previous value.
     */
    private var boardingAt: String = ""
    private var dropOff: String = ""
    /**
     * Day before the first strip date; starts as today and is recomputed in setDateLists.
     */
    private var sevenDaysDate: String = getTodayDate()

    /**
     * Parallel lists for the date strip: the same seven days at the same indexes. sevenDatesList
     * holds "EEE, d MMM" text for display; sevenDatesListCopy holds yyyy-MM-dd, which onCardClick
     * reads by the tapped position.
     */
    var sevenDatesList: MutableList<StageData> = ArrayList()
    var sevenDatesListCopy: MutableList<StageData> = ArrayList()

    /**
     * init must run first, because it loads the journeyDate, source and destination that
     * setDateLists and the date checks use. The Firebase event name tells a return-leg search from
     * a plain one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_routes)

        // name is fixed here, so of the two branches below only the chartBusFlavor one runs; the
        // mainFlavor branch applies only for that value.
        name = "chartBusFlavor"
        setColorTheme()
        init()
        if (name == "chartBusFlavor") {
            setDateLists()
        }
        if (name == "mainFlavor") {
            setPreNextDateVisibility()
            if (isPreviousDate(journeyDate!!)) {
                imgPreDate.gone()
            } else {
                imgPreDate.visible()
            }
        }

        if (isRound) {
            updateFirebase("tripSearch", "roundTripSearch", this)
        } else {
            updateFirebase("tripSearch", "homeTripSearch", this)
        }
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()
    }

    /**
     * Builds the seven-day strip and attaches it to rvDateList. getPreviousDate moves one day back
     * and getNextDates starts one day after that, so for travel day D the strip shows D through
     * D+6. Both lists are rebuilt together to keep their indexes matched. The previous/next arrows
     * are hidden because the strip takes their place. journeyDate must not be null.
     */
    private fun setDateLists() {
        travelDate = journeyDate
        // The date strip starts on the day before the travel date
        if (journeyDate!!.isNotEmpty()) {
            if (travelDate!!.isNotEmpty()) {
                sevenDaysDate = getPreviousDate(travelDate!!)
            }
            sevenDatesList.clear()
            sevenDatesListCopy.clear()
            sevenDatesList = getNextDates(sevenDaysDate)
            sevenDatesListCopy = getNextDatesCopy(sevenDaysDate)
        } else {
            // Fall back to today when no travel date is set
            val date = if (travelDate!!.isEmpty()) getTodayDate() else travelDate
            // When journeyDate is empty, travelDate is empty too, so date is today and the strip
            // starts today.
            if (date!!.isNotEmpty()) {
                sevenDaysDate = getPreviousDate(date)
            }
            sevenDatesList = getNextDates(sevenDaysDate)
            sevenDatesListCopy = getNextDatesCopy(sevenDaysDate)

        }

        // Hide buttons for previous and next day navigation
        imgPreDate.gone()
        imgNextDate.gone()

        // Setup the RecyclerView
        layoutDatesList =
            LinearLayoutManager(this@AvailableRoutesActivity, LinearLayoutManager.HORIZONTAL, false)
        linLayout_in_dateRecycleHorizontal.findViewById<RecyclerView>(R.id.rvDateList).layoutManager =
            layoutDatesList
        datesListAdapter =
            DatesListAdapter(this@AvailableRoutesActivity, this, sevenDatesList)
        linLayout_in_dateRecycleHorizontal.findViewById<RecyclerView>(R.id.rvDateList).adapter =
            datesListAdapter
    }

    // Next 7 dates after startDate, formatted for display
    private fun getNextDates(startDate: String): MutableList<StageData> {
        // Parsing is pinned to Locale.US, while the display formatter below uses the device
        // default locale, so day and month names follow the device.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val outPutFormat = SimpleDateFormat("EEE, d MMM", Locale.US)
        // parse throws ParseException unless startDate is in yyyy-MM-dd form.
        val strDate = dateFormat.parse(startDate)
        val parsedDate = dateFormat.parse(startDate)

        val calendar = Calendar.getInstance()
        calendar.time = strDate
        val formatter = SimpleDateFormat("EEE, d MMM")
        val cal = Calendar.getInstance()
        cal.time = dateFormat.parse(startDate)

        val dateList: MutableList<StageData> = ArrayList()

        // Each offset from 1 to 7 is added to a fresh copy of the start day, so the entries are
        // the seven days after startDate; month and year ends roll over through Calendar.
        for (i in 1..7) {
            calendar.time = cal.time
            calendar.add(Calendar.DATE, i)
            val date = formatter.format(calendar.time)
            dateList.add(StageData(date))
        }
        return dateList
    }

    // Next 7 dates after startDate in yyyy-MM-dd form
    private fun getNextDatesCopy(startDate: String): MutableList<StageData> {
        // Same loop as getNextDates in the storage format, so each index names the same day in
        // both lists.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        val cal = Calendar.getInstance()
        cal.time = formatter.parse(startDate)

        val dateList: MutableList<StageData> = ArrayList()

        for (i in 1..7) {
            calendar.time = cal.time
            calendar.add(Calendar.DATE, i)
            val date = formatter.format(calendar.time)
            dateList.add(StageData(date))
        }
        return dateList
    }

    /**
     * Reads the search inputs, fills the header and bus-type options, sets up the round-trip tabs,
     * creates the adapter and starts the first search. getPrefData runs after the intent extras,
     * so any stored preference value overrides the matching extra.
     */
    private fun init() {

        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION)).toString()
        }
        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }
        Log.d(TAG, "journeyDate==> $journeyDate")
        if (isRound) {
            editImgVW.gone()
        } else {
            editImgVW.visible()
        }
        getPrefData()
        tv_back.text = source + "-" + destination

        // With BP/DP fare on, the header shows only the last comma-separated part of each place
        // name, unless its id starts with "-1:" or the name has no comma; for source "Stop,Town"
        // it shows "Town".
        if (AppData.isAllowBpDpFare()) {
            var s = ""
            if (sourceId.startsWith("-1:") || !source.contains(",")) {
                s += source
            } else {
                s += source.split(",").last()
            }

            if (destinationId.startsWith("-1:") || !destination.contains(",")) {
                s = s + "-" + destination
            } else {
                s = s + "-" + destination.split(",").last()
            }
            tv_back.text = s
        }


        // journeyDate!! throws here if neither the extra nor the preference supplied a date.
        if (journeyDate!!.isNotEmpty())
            tvDate.text = getDateMD(journeyDate!!) // date set

        // The four options are added in a fixed order: seater, sleeper, AC, Non-AC. Under the abc
        // subdomain the first two become shuttle and sprinter. setFilterSelection and
        // getSelectedFilter compare against these same names, so they must change together.
        busList.clear()

        var modelType = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            modelType.busType = getString(R.string.shuttle)
        } else {
            modelType.busType = "Seater"
        }
        modelType.icon = R.drawable.ic_seater
        busList.add(modelType)

        modelType = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            modelType.busType = getString(R.string.sprinter)
        } else {
            modelType.busType = "Sleeper"
        }
        modelType.icon = R.drawable.ic_sleeper_seat
        busList.add(modelType)

        modelType = BusType()
        modelType.busType = "AC"
        modelType.icon = R.drawable.ic_ac
        busList.add(modelType)

        modelType = BusType()
        modelType.busType = "Non-AC"
        modelType.icon = R.drawable.ic_no_ac
        busList.add(modelType)
        clickListener()

        // The depart/return tabs are only shown for a round trip with a return date;
        // the return leg is selected when isRound is set
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            layout_journey_type.visible()
            if (isRound) {
                // valueInterchange swaps the stored places and picks the return date, so the
                // header and date label are redrawn after it. Both tab buttons are disabled in
                // either case, so the tabs only show which leg is being searched.
                valueInterchange()
                tv_back.text = source + "-" + destination
                if (journeyDate!!.isNotEmpty())
                    tvDate.text = getDateMD(journeyDate!!) // date set
                img_tick.visible()
                btn_return.setBackgroundResource(R.drawable.tab_button_selected_one)
                btn_return.setTextColor(resources.getColor(R.color.colorPrimary))
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselecteds_one)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                btn_return.isEnabled = false
                btn_depart.isEnabled = false
            } else {
                // Outbound leg: the stored outbound values are read again and the tick stays
                // hidden.
                getPrefData()
                img_tick.gone()
                btn_return.isEnabled = false
                btn_depart.isEnabled = false
            }
        } else {
            layout_journey_type.gone()
        }

        // The adapter must exist before the search starts, since success and every filter call
        // searchListAdapter.
        setSearchListAdapter()
        // check internet
        if (isNetworkAvailable(this)) {
            availableRoutesApi()
        } else {
            noNetworkToast(this)
        }
    }

    // Swaps source and destination for the return leg and picks its journey date
    private fun valueInterchange() {
        // Source takes the stored destination and destination the stored source, ids included; a
        // missing preference leaves the current value.
        ModelPreferencesManager.getString("pref dest")?.let { source = it }
        ModelPreferencesManager.getString("pref dest id")?.let { sourceId = it }
        ModelPreferencesManager.getString("pref source")?.let { destination = it }
        ModelPreferencesManager.getString("pref source id")?.let { destinationId = it }
        // The date stored under "pref journey date changed" by date changes on the outbound search
        // is read first.
        ModelPreferencesManager.getString("pref journey date changed")?.let { journeyDate = it }
        ModelPreferencesManager.getString("pref return date")?.let { it ->
            Log.d(
                TAG,
                "journeyDate===> " + journeyDate + " returnJourneyDate " + it
            )
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            // When that date falls after the return date, it is moved one day later. Otherwise
            // the return date is used. Both strings must be yyyy-MM-dd, or parse throws.
            if (journeyDate != null && journeyDate!!.isNotEmpty()) {
                // Example: an outbound date of D+3 with a return date of D+2 gives D+4; outbound D
                // with return D+2 gives D+2; equal dates give the return date.
                if (dateFormat.parse(journeyDate).after(dateFormat.parse(it))) {
                    journeyDate = journeyDate?.let { getNextDate(it) }
                } else {
                    journeyDate = it
                }
            } else {
                journeyDate = it
            }
        }
    }

    /**
     * Loads the login token and the stored search values. Each value is assigned only when the
     * preference returns non-null, so missing keys keep what init read from the intent.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken?.let { it1 ->
                authToken = it1
            }

        }

        ModelPreferencesManager.getString("pref source")?.let { source = it }
        ModelPreferencesManager.getString("pref source id")?.let { sourceId = it }
        ModelPreferencesManager.getString("pref dest")?.let { destination = it }
        ModelPreferencesManager.getString("pref dest id")?.let { destinationId = it }
        ModelPreferencesManager.getString("pref journey date")?.let { journeyDate = it }
        ModelPreferencesManager.getString("pref return date")?.let { returnDate = it }
        Log.d(
            TAG,
            "destination=> pref  $destination destinationId $destinationId sourceId $sourceId"
        )

    }

    /**
     * Both radio groups share one checked-change handler. The four buttons share onTouch, which
     * lets a checked button be unchecked by tapping it again. The sort/filter bar and the floating
     * button both open FilterActivity.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        imgPreDate.setOnClickListener(this)
        imgNextDate.setOnClickListener(this)
        layout_sort_filter.setOnClickListener(this)
        btn_depart.setOnClickListener(this)
        btn_return.setOnClickListener(this)
        tvDate.setOnClickListener(this)
        calender_ImgView.setOnClickListener(this)
        editImgVW.setOnClickListener(this)

        rg1.setOnCheckedChangeListener(this)
        rg2.setOnCheckedChangeListener(this)
        layout_sleeper.setOnTouchListener(this)
        layout_seater.setOnTouchListener(this)
        layout_ac.setOnTouchListener(this)
        layout_non_ac.setOnTouchListener(this)

        filterFab.setOnClickListener(this)
    }

    /**
     * Get the availableRoutes list to show the details of the particular dates which you have
     * selected.
     */

    private fun availableRoutesApi() {
        // A new client is built for each search.
        val apiClient: ApiInterface =
            APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        // The token decides the endpoint: without one the plain call is used, with one the token
        // is sent as well. A null journeyDate leaves call null and call!! throws, so journeyDate
        // must be set before any search.
        val call: Call<AvailableRoutesModel>?
        if (authToken.isEmpty()) {
            call = journeyDate?.let { apiClient.availableRoutes(sourceId, destinationId, it) }
            availableRoutesUrl = call!!.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            // This activity is passed as the ApiListener, so the outcome comes back through
            // success, error or failure below; progress_bar is passed along with the call.
            ApiRepo.callRetrofit(
                call, this, availableRoutesUrl, this, progress_bar,
                this
            )
        } else {
            call = journeyDate?.let {
                apiClient.availableRoutesWithToken(
                    sourceId, destinationId,
                    it, authToken
                )
            }
            availableRoutesUrl = call!!.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            ApiRepo.callRetrofit(
                call, this, availableRoutesUrl, this,
                progress_bar, this
            )
        }
    }

    /**
     * Initialise the Main list adapter to show the search result of routes and buses from the source and
     * destination.
     */

    private fun setSearchListAdapter() {
        // Default highlight colour. It is replaced by the stored iconsAndButtonsColor when the
        // stored textTitleColor is a seven-character string such as "#RRGGBB".
        var highlightColor = "#3e4095"
        val textTitleC = ModelPreferencesManager.getAppColorResponse()
        if (textTitleC != null && textTitleC.textTitleColor != null) {
            if (textTitleC.textTitleColor!!.length == 7) {
                highlightColor =
                    textTitleC.iconsAndButtonsColor.toString()
            }
        }

        layoutManagerBooking = LinearLayoutManager(
            this@AvailableRoutesActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        rvSearchList.layoutManager = layoutManagerBooking
        // The adapter holds the list object passed here. success builds a new adapter when a fresh
        // non-empty result replaces availableRoutesList, and filters swap its rows with
        // filterList.
        searchListAdapter = AvailableRoutesAdapter(
            this@AvailableRoutesActivity,
            this, availableRoutesList, highlightColor
        )
        rvSearchList.adapter = searchListAdapter
    }

    /**
     * Handles a tap in the date strip. position indexes sevenDatesListCopy, so the picked day
     * arrives in yyyy-MM-dd form. The date is stored under "pref journey date changed", which
     * valueInterchange reads for the return leg. Radio filters are cleared and bus-type marks
     * reset before the new search, so FilterActivity next opens with nothing selected.
     */
    override fun onCardClick(view: View, position: Int) {
        journeyDate = sevenDatesListCopy.get(position).dates
        ModelPreferencesManager.putString("pref journey date changed", journeyDate)
        if (name == "chartBusFlavor") {

        } else if (name == "mainFlavor") {
            setPreNextDateVisibility()
        }
        bottomLayoutVisibility()
        for (i in busList.indices) {
            busList[i].isSelected = false
        }
        if (isNetworkAvailable(this)) {
            availableRoutesApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Handles a tap on a route. position comes from the rows shown, so availableRoutesList is
     * first replaced by filteredList when a filter result exists. A route with
     * isAllowMultiStationBlockedService set only shows a toast with its allowed time. Otherwise
     * the schedule and route details are stored in preferences and CoachActivity starts; any
     * exception inside the try is logged and nothing opens.
     */
    override fun onClick(view: View, position: Int) {
        if (filteredList.isNotEmpty()) {
            availableRoutesList = filteredList
        }
        if (availableRoutesList[position].isAllowMultiStationBlockedService != null &&
            availableRoutesList[position].isAllowMultiStationBlockedService == true
        ) {
            Toast.makeText(
                this, "${getString(R.string.bookingAvailableLabel)} " +
                        "${availableRoutesList[position].multiStationAllowedTime} ${getString(R.string.for_this_route)}",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            try {
                Log.d(
                    TAG, "originId====> " + availableRoutesList[position].originId
                            + " destinationId " + availableRoutesList[position].destinationId
                            + " reservationId " + availableRoutesList[position].reservationId
                            + " filteredList " + filteredList.size
                )
                // two reservation id if round
                if (!AppData.isRoundTrip() || returnDate.isEmpty()) {
                    setSchedule(availableRoutesList[position])
                    ModelPreferencesManager.putString(
                        "pref reservation id",
                        availableRoutesList[position].reservationId.toString()
                    )
                } else {
                    if (isRound) {
                        setScheduleReturn(availableRoutesList[position])
                        ModelPreferencesManager.putString(
                            "pref reservation id return",
                            availableRoutesList[position].reservationId.toString()
                        )
                    } else {
                        setSchedule(availableRoutesList[position])
                        ModelPreferencesManager.putString(
                            "pref reservation id",
                            availableRoutesList[position].reservationId.toString()
                        )
                    }
                }
                // A null amenities list is stored as an empty one.
                val list = availableRoutesList[position].busAmenities
                if (list != null) {
                    setBusAmenities(list)
                } else {
                    setBusAmenities(ArrayList())
                }
                ModelPreferencesManager.putString(
                    "pref tax status",
                    availableRoutesList[position].taxStatus
                )
                AppData.setBimaEnabled(availableRoutesList[position].isBima == true)
                // The route's own origin and destination ids replace the searched ones for the
                // next screen.
                if (availableRoutesList[position].originId != null)
                    sourceId = availableRoutesList[position].originId.toString()
                if (availableRoutesList[position].destinationId != null)
                    destinationId = availableRoutesList[position].destinationId.toString()
                // FireBase Event
                updateFirebase("serviceselection", "serviceSelection", this)
                // A failure in getNextDate2 is caught here, so it does not stop the navigation.
                try {
                    AppData.setNextDate(journeyDate?.let { getNextDate2(it) }.toString())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                ModelPreferencesManager.putString(
                    "pref bus name",
                    availableRoutesList[position].number
                )
                ModelPreferencesManager.putString(
                    "pref bus type",
                    availableRoutesList[position].busType
                )
                val intent = Intent(this, CoachActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(
                    getString(R.string.BUS_TYPE),
                    availableRoutesList[position].busType
                )
                intent.putExtra(
                    getString(R.string.DESCRIPTION),
                    availableRoutesList[position].description
                )
                intent.putExtra(
                    getString(R.string.IS_SHOW_DESCRIPTION),
                    availableRoutesList[position].is_show_description
                )
                intent.putExtra(
                    getString(R.string.BUS_NAME),
                    availableRoutesList[position].number
                )
                intent.putExtra(
                    getString(R.string.DEPARTURE_TIME),
                    availableRoutesList[position].depTime
                )
                intent.putExtra(
                    getString(R.string.RESERVATION_ID),
                    availableRoutesList[position].reservationId.toString()
                )

                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
                intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
                if (AppData.isAllowBpDpFare()) {
                    // With BP/DP fare on, the boarding point is the one whose name equals the text
                    // before the first comma of source, and the drop point likewise for
                    // destination. For source "Stop,Town", the point named "Stop" is chosen. A
                    // match is stored in preferences and sent as "name,origin - time"; with no
                    // match nothing is stored or sent.
                    val bpDetails = availableRoutesList[position].boardingPointDetails
                    if (bpDetails != null && bpDetails.size > 0) {
                        val boardingDetails =
                            bpDetails.firstOrNull { source.split(",")[0] == it.name.toString() }
                        boardingDetails?.let {
                            ModelPreferencesManager.putString(
                                "pref boarding",
                                it.name.toString()
                            )
                            ModelPreferencesManager.putString(
                                "pref boarding id",
                                it.id.toString()
                            )

                            intent.putExtra(
                                getString(R.string.BOARDING_DETAILS),
                                it.name + "," + availableRoutesList[position].origin + " - " + it.time
                            )
                        }
                    }

                    val dpDetails = availableRoutesList[position].dropOffDetails
                    if (dpDetails != null && dpDetails.size > 0) {
                        val dropDetails =
                            dpDetails.firstOrNull { destination.split(",")[0] == it.name.toString() }
                        dropDetails?.let {
                            ModelPreferencesManager.putString(
                                "pref dropping id",
                                it.id.toString()
                            )
                            ModelPreferencesManager.putString(
                                "pref dropping",
                                it.name.toString()
                            )

                            intent.putExtra(
                                getString(R.string.DROPPING_DETAILS),
                                it.name + "," + availableRoutesList[position].destination + " - " + it.time
                            )
                        }
                    }
                } else {
                    // Otherwise the first boarding and drop-off points are sent. An empty list
                    // throws here, and the outer catch skips the navigation.
                    availableRoutesList[position].boardingPointDetails?.get(0)?.id?.let {
                        boardingAt = it.toString()
                    }
                    availableRoutesList[position].dropOffDetails?.get(0)?.id?.let {
                        dropOff = it.toString()
                    }

                    intent.putExtra(
                        getString(R.string.BOARDING_AT),
                        boardingAt
                    )
                    intent.putExtra(getString(R.string.DROP_OFF), dropOff)
                }
                startActivity(intent)

            } catch (exception: Exception) {
                Log.d(TAG, "exceptionMsg " + exception.message)
            }
        }
    }

    /**
     * Dispatches taps on the header, tab, date and filter controls.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // The arrows move journeyDate one day back or forward and store it under "pref journey
            // date changed". They then redraw the label, clear the radio filters and bus-type
            // marks, and search again. setDateLists hides them in the chartBusFlavor path.
            R.id.imgPreDate -> {
                journeyDate = journeyDate?.let { getPreviousDate(it) }
                ModelPreferencesManager.putString(
                    "pref journey date changed",
                    journeyDate
                )
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) } // date set
                bottomLayoutVisibility()
                for (i in busList.indices) {
                    busList[i].isSelected = false
                }
                if (isNetworkAvailable(this)) {
                    availableRoutesApi()
                } else {
                    noNetworkToast(this)
                }
            }
            R.id.imgNextDate -> {
                journeyDate = journeyDate?.let { getNextDate(it) }
                ModelPreferencesManager.putString(
                    "pref journey date changed",
                    journeyDate
                )
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) } // date set
                bottomLayoutVisibility()
                for (i in busList.indices) {
                    busList[i].isSelected = false
                }
                if (isNetworkAvailable(this)) {
                    availableRoutesApi()
                } else {
                    noNetworkToast(this)
                }
            }
            // Before FilterActivity opens, each busList entry is marked selected when its name
            // appears in selectedBusType, so the bottom-bar choice shows there. The current sort,
            // single type and option lists are sent too. The answer arrives in onActivityResult.
            R.id.layout_sort_filter, R.id.filterFab -> {
                if (selectedBusType.isNullOrEmpty()) {
                    for (i in busList.indices) {
                        busList[i].isSelected = false
                    }
                } else {
                    for (i in busList.indices) {
                        busList[i].isSelected = false
                    }

                    for (i in busList.indices) {
                        for (j in selectedBusType.indices) {
                            if (busList[i].busType == selectedBusType[j]) {
                                busList[i].isSelected = true
                            }
                        }
                    }
                }
                intent = Intent(this, FilterActivity::class.java)
                intent.putExtra(
                    getString(R.string.BOARDING_DESTINATION),
                    tv_back.text.toString()
                )
                intent.putExtra(getString(R.string.SORT_TYPE), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busList)
                startActivityForResult(intent, RESULT_CODE_FILTER)
            }
            // The tabs only restyle and show or hide layout_depart; no search runs.
            R.id.btn_depart -> {
                txt_depart.setTextColor(resources.getColor(R.color.colorPrimary))
                txt_depart.setBackgroundResource(R.drawable.tab_button_selected_one)

                btn_return.setBackgroundResource(R.drawable.tab_button_unselecteds_one)
                btn_return.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.visible()
            }
            R.id.btn_return -> {
                btn_return.setTextColor(resources.getColor(R.color.colorPrimary))
                btn_return.setBackgroundResource(R.drawable.tab_button_selected_one)
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselecteds_one)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.gone()
            }
            R.id.tvDate -> {
                // Both calendar entries use request code RESULT_CODE_DATE_AVAILABLE_ROUTE.
                // onActivityResult tells results apart by SCREEN_TAG, not by request code.
                startActivityForResult(Intent(this, CalendarActivity::class.java), RESULT_CODE_DATE_AVAILABLE_ROUTE)
            }
            // The calendar receives the current date in day-month-year form through
            // getDateYMDToDMY; journeyDate must be set.
            R.id.calender_ImgView -> {
                val intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra("selected_date", getDateYMDToDMY(journeyDate!!))
                startActivityForResult(intent, RESULT_CODE_DATE_AVAILABLE_ROUTE)
            }
            // Opens a bottom sheet seeded with the current places, ids and both dates, so the
            // search can be edited.
            R.id.editImgVW -> {
                bottomSheetFragment = BottomSheetFragment()
                val bundle = Bundle()
                bundle.putString(getString(R.string.SOURCE), source)
                bundle.putString(getString(R.string.DESTINATION), destination)
                bundle.putString(getString(R.string.SOURCE_ID), sourceId)
                bundle.putString(getString(R.string.DESTINATION_ID), destinationId)
                bundle.putString(getString(R.string.JOURNEY_DATE), journeyDate)
                bundle.putString(getString(R.string.JOURNEY_RETURN_DATE), returnDate)
                bottomSheetFragment.arguments = bundle
                bottomSheetFragment.show(supportFragmentManager, "BSDialogFragment")
            }
        }
    }

    /**
     * To clear all the checked radio button from radio group
     */

    private fun bottomLayoutVisibility() {
        // Each clearCheck reports -1 to onCheckedChanged, so the list is refiltered with whatever
        // remains checked.
        rg1.clearCheck()
        rg2.clearCheck()
    }

    /**
     * Filters the routes by the bus types checked in the bottom radio groups and refreshes the
     * list and the no service text.
     */

    private fun setFilterSelection(selectedFilters: ArrayList<String>) {
        // selectedFilters holds the rg1 choice first (seater, sleeper, shuttle or sprinter) and
        // the rg2 choice second (AC or Non-AC), as getSelectedFilter builds it.
        selectedBusType = selectedFilters
        filteredList = ArrayList()

        // Both groups checked: a route from updatedList passes when one comma-separated part of
        // its busType matches the berth choice and another part equals the AC choice, ignoring
        // case. "Semi" parts count as seater, never as sleeper. Example with Seater and Non-AC:
        // "Semi Sleeper, Non-AC" passes, since "Semi Sleeper" sets the first flag and "Non-AC" the
        // second; "Sleeper, AC" does not.
        if (selectedFilters.isNotEmpty() && selectedFilters.size > 1) {
            val seatBedStr: MutableList<String> = mutableListOf()

            Log.d(
                TAG,
                "selectedFilters0===> " + selectedFilters[0] + " selectedFilters1===> "
                        + selectedFilters[1]
            )
            for (i in updatedList.indices) {
                val allList = updatedList[i].busType?.split(",")
                var isFirstFilterAvailable = false
                var isSecondFilterAvailable = false
                if (allList != null) {
                    for (element in allList) {
                        // A part is checked against the second choice only when it matches none of
                        // the first-choice tests. Each berth-like part may overwrite the first
                        // flag, so the last such part decides it.
                        if (element.trim().equals(selectedFilters[0], true)) {
                            isFirstFilterAvailable = true
                        } else if (element.trim().contains(selectedFilters[0], true)) {
                            if (selectedFilters[0] == "Sleeper") {
                                if (!element.trim().contains("Semi", true)) {
                                    isFirstFilterAvailable = true
                                } else {
                                    isFirstFilterAvailable = false
                                }
                            } else {
                                isFirstFilterAvailable = true
                            }
                        } else if (element.trim().contains("Semi", true)
                            && selectedFilters[0] == "Seater"
                        ) {
                            if ((selectedFilters[0] == "Seater") && element.trim()
                                    .contains("Semi", true)
                            ) {
                                isFirstFilterAvailable = true
                            } else {
                                isFirstFilterAvailable = false
                            }
                        } else {
                            if (element.trim().equals(selectedFilters[1], true)) {
                                isSecondFilterAvailable = true
                            }
                        }
                    }
                }
                Log.d(
                    TAG,
                    "isFirstFilterAvailable $isFirstFilterAvailable isSecondFilterAvailable $isSecondFilterAvailable"
                )
                // contains keeps a route from being added twice.
                if (isFirstFilterAvailable && isSecondFilterAvailable && !filteredList.contains(
                        updatedList[i]
                    )
                ) {
                    filteredList.add(updatedList[i])
                }
            }
        } else {
            // Nothing checked: the full stored result from getAvailableRoutes is shown again.
            if (selectedFilters.isEmpty()) {
                filteredList = getAvailableRoutes().toMutableList()
            } else {
                // One choice: filtering starts from listForFilter, which falls back to
                // availableRoutesList until a FilterActivity result sets individualList or
                // listForFilter.
                if (individualList == null && listForFilter.isEmpty()) {
                    listForFilter = availableRoutesList
                }

                for (j in listForFilter.indices) {
                    var type = ""
                    // type ends as the last part of the route's busType that contains the choice,
                    // ignoring case, or empty when none does.
                    val allList = listForFilter[j].busType?.split(",")
                    if (allList != null) {
                        for (element in allList) {
                            if (element.trim().contains(selectedFilters[0], true)) {
                                type = element.trim()
                            }
                        }
                    }
                    for (i in busList.indices) {
                        // Sleeper or sprinter: the route passes when type has no "Semi" and
                        // contains any busList name. Seater or shuttle: it passes when type
                        // contains any busList name, or the raw busType contains "Semi". Example
                        // with Sleeper: "Sleeper, AC" gives type "Sleeper" and passes; "Semi
                        // Sleeper, AC" gives "Semi Sleeper" and fails.
                        if (selectedFilters[0] == "Sleeper" || selectedFilters[0] == getString(R.string.sprinter)) {
                            if (!(type.contains("Semi", true)) && type.contains(busList[i].busType!!)) {
                                if (!filteredList.contains(listForFilter[j])) {
                                    filteredList.add(listForFilter[j])
                                }
                            }
                        } else if (selectedFilters[0] == "Seater" || selectedFilters[0] == getString(R.string.shuttle)) {
                            if (type.contains(busList[i].busType!!) || listForFilter[j].busType!!.contains(
                                    "Semi"
                                )
                            ) {
                                if (!filteredList.contains(listForFilter[j])) {
                                    filteredList.add(listForFilter[j])
                                }
                            }
                        } else {
                            // AC or Non-AC: only a part equal to the choice, ignoring case,
                            // counts, so "Non-AC" never matches an AC choice. The route passes
                            // when a busList name equals that part.
                            var type = ""
                            if (allList != null) {
                                for (element1 in allList) {
                                    if (element1.trim().equals(selectedFilters[0], true)) {
                                        type = element1.trim()
                                    }
                                }
                            }
                            if (busList[i].busType.equals(type, true)) {
                                if (!filteredList.contains(listForFilter[j])) {
                                    filteredList.add(listForFilter[j])
                                }
                            }
                        }
                    }
                }
            }
        }

        if (filteredList.isNotEmpty()) {
            updatedList = filteredList
        }
        layoutVisibility(filteredList)
        // The adapter is created in init before the first search.
        searchListAdapter.filterList(filteredList)
        // The next two-choice pass starts from availableRoutesList when no time windows are set,
        // and from this result otherwise.
        if (departureTime.isEmpty() && arrivalTime.isEmpty()) {
            updatedList = availableRoutesList
        } else {
            updatedList = filteredList
        }
    }

    /**
     * Filters the routes whose bus type contains the given type and sets the list after updating
     * the layout visibility of list and no service text.
     */

    private fun setFilterSingleSelection(busTypeSingle: String) {
        this.busTypeSingle = busTypeSingle
        filteredList = ArrayList()
        for (i in availableRoutesList.indices) {
            val busType: String = availableRoutesList[i].busType!!
            // The match is case-sensitive and runs over the whole busType text; a null busType
            // throws at the !! above.
            if (busType.contains(busTypeSingle, false)) {
                if (!filteredList.contains(availableRoutesList[i])) {
                    filteredList.add(availableRoutesList[i])
                }
            }

        }
        layoutVisibility(filteredList)
        searchListAdapter.filterList(filteredList)
    }

    /**
     * To set previous and next date visibilities
     */

    private fun setPreNextDateVisibility() {
        // journeyDate must be set. The previous arrow is hidden when isPreviousDate reports true
        // for it, and the next arrow when isNextDate does.
        if (isPreviousDate(journeyDate!!)) {
            imgPreDate.gone()
        } else {
            imgPreDate.visible()
        }
        if (isNextDate(journeyDate!!)) {
            imgNextDate.gone()
        } else {
            imgNextDate.visible()
        }
        Log.d(TAG, "journeyDate => $journeyDate getTodayDate() => ${getTodayDate()}")
    }

    /**
     * Handles the search answer. Only code 200 shows the route area; any other or null code shows
     * the bottom no-service layout. A non-null result replaces availableRoutesList and is stored
     * through setAvailableRoutes for later sorts and filters. It also clears filteredList, so
     * route taps index the new list. A non-empty list gets a new adapter; an empty one is pushed
     * to the existing adapter to remove the old rows.
     */
    override fun success(url: String, response: Any) {
        val availableRoutesModel = response as AvailableRoutesModel
        if (availableRoutesModel.code != null && availableRoutesModel.code == 200) {
            layout_available_route.visible()
            layout_no_service_bottom.gone()
            if (availableRoutesModel.result != null) {
                val routes = availableRoutesModel.result
                // set the List and adapter to Recycler
                availableRoutesList.clear()
                availableRoutesList = routes as MutableList<Result>
                setAvailableRoutes(availableRoutesList)
                filteredList = ArrayList()

            }
            layoutVisibility(availableRoutesList)
            if (availableRoutesList.isNotEmpty()) {
                setSearchListAdapter()
            } else {
                searchListAdapter.filterList(availableRoutesList)
            }
        } else {
            layout_available_route.gone()
            layout_no_service_bottom.visible()
        }
    }

    /**
     * Visibility of listResult text and the no service available top and bottom text.
     */

    private fun layoutVisibility(list: MutableList<Result>) {
        if (list.isNotEmpty()) {
            rvSearchList.visible()
            showResultText.visible()
            val size = list.size
            // The wording is singular or plural: one route uses showingResult with "1", three use
            // showingResults with "3".
            if (size == 1) {
                showResultText.text =
                    getString(R.string.showingResult, size.toString())
            } else if (size > 1) {
                showResultText.text =
                    getString(R.string.showingResults, size.toString())
            }
            tvNoService.gone()
            layout_no_service.gone()
        } else {
            // An empty list shows layout_no_service; tvNoService stays hidden but its text is
            // refreshed.
            layout_no_service.visible()
            rvSearchList.gone()
            showResultText.gone()
            tvNoService.gone()
            tvNoService.text = getString(R.string.NO_SERVICE_AVAILABLE)
        }
    }

    /**
     * Both error callbacks log and toast the message, leaving the list as it was.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }

    /**
     * Applies the result from FilterActivity (sort and filters) or CalendarActivity (journey date)
     * to the list.
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result is ignored. On OK the radio groups are cleared first, and then
        // SCREEN_TAG decides the branch: "Apply" from FilterActivity, CalendarActivity.TAG from
        // the calendar, and any other non-null tag resets the filters.
        if (resultCode == Activity.RESULT_OK) {
            bottomLayoutVisibility()
            val type = data?.getStringExtra(getString(R.string.SCREEN_TAG))
            if (type?.equals("Apply", true) == true) {
                // filteredList is emptied, and listForFilter takes the current list before a sort
                // can replace availableRoutesList.
                filteredList = ArrayList()
                listForFilter = availableRoutesList

                // Every extra read below is required; a missing one throws at !! or at the cast.
                sortType = data?.getStringExtra(getString(R.string.SORT_BY))!!
                busTypeSingle = data?.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
                departureTime =
                    data?.getSerializableExtra(getString(R.string.DEPARTURE_TIME)) as ArrayList<FilterBy>
                departureList =
                    data?.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
                arrivalTime =
                    data?.getSerializableExtra(getString(R.string.ARRIVAL_TIME)) as ArrayList<FilterBy>
                arrivalList =
                    data?.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
                val busType = data?.getSerializableExtra(getString(R.string.BUS_TYPE)) as ArrayList<BusType>
                busList.clear()
                // busList is replaced by FilterActivity's list, keeping its isSelected marks for
                // the next open.
                busList = data?.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as ArrayList<BusType>

                Log.d(
                    TAG, "sortType===> " + sortType + " busType==> " + busType.size +
                            " arrivalTime===> " + arrivalTime.size + " departureTime===> "
                            + departureTime.size
                )


                // A sort always starts from the full stored result, so an earlier filter is
                // dropped from availableRoutesList.
                if (sortType.isNotEmpty()) {
                    Log.d(TAG, "getAvailableRoutes " + getAvailableRoutes().size)
                    availableRoutesList = getAvailableRoutes() as MutableList<Result>
                    // Cheapest first orders by the number sortFarePrice reads from fareStr, lowest
                    // first.
                    if (sortType == "Cheapest first") {
                        availableRoutesList = sort(availableRoutesList)
                        layoutVisibility(availableRoutesList)
                        searchListAdapter.filterList(availableRoutesList)
                    } else if (sortType == "Early departure") {
                        // When any depTime carries AM or PM, the first key puts AM times before
                        // the rest and the later keys add no order. The sort is stable, so the
                        // list order stays within each group. depTime must be non-null for the any
                        // check.
                        if (availableRoutesList.any { it.depTime!!.contains("AM", true) || it.depTime!!.contains("PM", true) }) {
                            availableRoutesList.sortWith(compareBy<Result> {
                                it.depTime?.contains("AM", true) == false
                            }.thenBy {
                                it.depTime?.contains("AM", true) == true
                            }.thenBy {
                                it.depTime?.contains("PM", true) == false
                            }.thenBy {
                                it.depTime?.contains("PM", true) == true
                            })
                        } else {
                            // 24-hour times are grouped by digits: times containing any digit from
                            // 5 to 9 come first, then times containing 10 to 14, then the rest,
                            // each group in string order. Example: "06:00" and "20:15" both
                            // contain such a digit and come first, then "13:00", then "21:40".
                            availableRoutesList.sortWith(compareBy<Result> {
                                it.depTime?.contains("5", true) == false &&
                                        it.depTime?.contains("6", true) == false &&
                                        it.depTime?.contains("7", true) == false &&
                                        it.depTime?.contains("8", true) == false &&
                                        it.depTime?.contains("9", true) == false
                            }.thenBy {
                                it.depTime?.contains("5", true) == false &&
                                        it.depTime?.contains("6", true) == false &&
                                        it.depTime?.contains("7", true) == false &&
                                        it.depTime?.contains("8", true) == false &&
                                        it.depTime?.contains("9", true) == false
                            }.thenBy {
                                it.depTime?.contains("10", true) == false &&
                                        it.depTime?.contains("11", true) == false &&
                                        it.depTime?.contains("12", true) == false &&
                                        it.depTime?.contains("13", true) == false &&
                                        it.depTime?.contains("14", true) == false
                            }.thenBy {
                                it.depTime
                            })
                        }
                        layoutVisibility(availableRoutesList)
                        searchListAdapter.filterList(availableRoutesList)
                    } else {

                        // Any other sort with AM/PM times puts PM times before AM ones, keeping
                        // the list order within each group.
                        if (availableRoutesList.any { it.depTime!!.contains("AM", true) || it.depTime!!.contains("PM", true) }) {
                            availableRoutesList.sortWith(compareByDescending<Result> {
                                it.depTime?.contains("PM", true) == true
                            }.thenBy {
                                it.depTime?.contains("PM", true) == false
                            }.thenBy {
                                it.depTime?.contains("AM", true) == true
                            }.thenBy {
                                it.depTime?.contains("AM", true) == false
                            })
                        } else {
                            // 24-hour "HH:mm" times order as strings, so the latest comes first.
                            availableRoutesList.sortByDescending { it.depTime }
                        }
                        layoutVisibility(availableRoutesList)
                        searchListAdapter.filterList(availableRoutesList)
                    }
                }

                // Departure windows: a route from listForFilter passes when its depTime lies in
                // any window, after conversion to 24-hour form if it has AM or PM. The start is
                // included and the end excluded. Example: window "06:00 - 12:00" keeps 06:00 and
                // 11:59 but not 12:00. A parse error ends the loop and keeps what passed so far.
                if (departureTime.isNotEmpty()) {
                    try {
                        for (j in listForFilter.indices) {
                            val one = listForFilter[j].depTime

                            for (k in departureTime.indices) {
                                if (departureTime[k].time != null) {
                                    val two = departureTime[k].time!!.split("-")
                                    val frameOne = two[0].trim()
                                    val frameTwo = two[1].trim()
                                    val dateFormat = SimpleDateFormat("HH:mm")
                                    val dateCompareOne: Date =
                                        if (one!!.contains("AM", true) ||
                                            one.contains("PM", true)
                                        ) {
                                            dateFormat.parse(amPmToTwentyFour(one))
                                        } else {
                                            dateFormat.parse(one)
                                        } // actual value
                                    val dateCompareTwoOne: Date =
                                        dateFormat.parse(frameOne)
                                    val dateCompareTwoTwo: Date =
                                        dateFormat.parse(frameTwo)
                                    if (dateCompareOne.equals(dateCompareTwoOne) || dateCompareOne.after(
                                            dateCompareTwoOne
                                        )
                                    ) {
                                        if (dateCompareOne.before(dateCompareTwoTwo)) {
                                            if (!filteredList.contains(listForFilter[j])) {
                                                filteredList.add(listForFilter[j])
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (exception: Exception) {
                        Log.d(TAG, "exceptionMsg " + exception.message)
                    }

                    // The departure result is shown even when no route passed.
                    layoutVisibility(filteredList)
                    searchListAdapter.filterList(filteredList)
                }
                if (arrivalTime.isNotEmpty()) {
                    // Arrival windows work the same way on arrTime. When departure windows are
                    // set, they narrow the departure result, so both must match; otherwise they
                    // start from availableRoutesList.
                    listForFilter = if (departureTime.isNotEmpty()) {
                        filteredList
                    } else {
                        availableRoutesList
                    }
                    filteredList = ArrayList()
                    try {

                        for (j in listForFilter.indices) {
                            val one = listForFilter[j].arrTime
                            for (k in arrivalTime.indices) {
                                if (arrivalTime[k].time != null) {
                                    val two = arrivalTime[k].time!!.split("-")
                                    val frameOne = two[0].trim()
                                    val frameTwo = two[1].trim()
                                    val dateFormat = SimpleDateFormat("HH:mm")
                                    val dateCompareOne: Date =
                                        if (one!!.contains("AM", true) ||
                                            one.contains("PM", true)
                                        ) {
                                            dateFormat.parse(amPmToTwentyFour(one))
                                        } else {
                                            dateFormat.parse(one)
                                        } // actual value
                                    val dateCompareTwoOne: Date =
                                        dateFormat.parse(frameOne)
                                    val dateCompareTwoTwo: Date =
                                        dateFormat.parse(frameTwo)
                                    if (dateCompareOne.equals(dateCompareTwoOne) || dateCompareOne.after(
                                            dateCompareTwoOne
                                        )
                                    ) {
                                        if (dateCompareOne.before(dateCompareTwoTwo)) {
                                            if (!filteredList.contains(listForFilter[j])) {
                                                filteredList.add(listForFilter[j])
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        Log.d(TAG, "exceptionMsg " + exception.message)
                    }
                    layoutVisibility(filteredList)
                    searchListAdapter.filterList(filteredList)
                }
                // Bus types chosen in FilterActivity are applied by checking the matching radio
                // buttons, which fires onCheckedChanged and setFilterSelection. listForFilter and
                // individualList are set first, so that pass starts from the time-filtered list
                // when windows exist.
                if (!busType.isNullOrEmpty()) {
                    listForFilter =
                        if (departureTime.isEmpty() && arrivalTime.isEmpty()) {
                            availableRoutesList
                        } else {
                            filteredList
                        }

                    val tempfilteredList: MutableList<Result> = ArrayList()
                    individualList = listForFilter
                    Log.d(TAG, "listForFilter " + listForFilter.size)
                    // One type checks its button; sprinter shares the sleeper button and shuttle
                    // the seater button.
                    if (busType.size == 1) {
                        when {
                            busType[0].busType == "Sleeper" -> {
                                findViewById<RadioButton>(R.id.layout_sleeper).isChecked =
                                    true
                            }
                            busType[0].busType == getString(R.string.sprinter) -> {
                                findViewById<RadioButton>(R.id.layout_sleeper).isChecked =
                                    true
                            }
                            busType[0].busType == "Seater" -> {
                                findViewById<RadioButton>(R.id.layout_seater).isChecked =
                                    true
                            }
                            busType[0].busType == getString(R.string.shuttle) -> {
                                findViewById<RadioButton>(R.id.layout_seater).isChecked =
                                    true
                            }
                            busType[0].busType == "AC" -> {
                                findViewById<RadioButton>(R.id.layout_ac).isChecked = true
                            }
                            busType[0].busType == "Non-AC" -> {
                                findViewById<RadioButton>(R.id.layout_non_ac).isChecked =
                                    true
                            }
                        }
                    } else {
                        // Two or more types: only the first two entries are read, and each name
                        // checks its button. The berth group is checked before the AC group, so
                        // the second change sees both choices and runs the two-choice pass.
                        val one = busType[0].busType
                        val two = busType[1].busType
                        if (getString(R.string.sprinter).equals(one, true) ||
                            getString(R.string.sprinter).equals(two, true) ||
                            "Sleeper".equals(one, true) ||
                            "Sleeper".equals(two, true)
                        ) {
                            findViewById<RadioButton>(R.id.layout_sleeper).isChecked =
                                true
                        }
                        if (getString(R.string.shuttle).equals(one, true) ||
                            getString(R.string.shuttle).equals(two, true) ||
                            "Seater".equals(one, true) ||
                            "Seater".equals(two, true)
                        ) {
                            findViewById<RadioButton>(R.id.layout_seater).isChecked =
                                true
                        }
                        if ("AC".equals(one, true) ||
                            "AC".equals(two, true)
                        ) {
                            findViewById<RadioButton>(R.id.layout_ac).isChecked = true
                        }
                        if ("Non-AC".equals(one, true) ||
                            "Non-AC".equals(two, true)
                        ) {
                            findViewById<RadioButton>(R.id.layout_non_ac).isChecked =
                                true
                        }
                    }
                }

                // With no sort, time window or bus type chosen, the full stored result is shown.
                if (sortType.isEmpty() && busType.isNullOrEmpty() &&
                    arrivalTime.isEmpty() && departureTime.isEmpty()
                ) {
                    availableRoutesList = getAvailableRoutes() as MutableList<Result>
                    layoutVisibility(availableRoutesList)
                    searchListAdapter.filterList(availableRoutesList)
                }
            } else if (type == CalendarActivity.TAG) {
                // The calendar returns its own date format, which getDateYMD converts to
                // yyyy-MM-dd. Only the chartBusFlavor branch rebuilds the strip around the new
                // date and stores it under "pref journey date changed".
                journeyDate = (data?.getStringExtra(getString(R.string.CALENDER_DATE))).toString()
                journeyDate = getDateYMD(journeyDate!!) // date format
                if (name == "chartBusFlavor") {
                    setDateLists()
                    ModelPreferencesManager.putString("pref journey date changed", journeyDate)
                }
                if (name == "mainFlavor") {
                    if (isPreviousDate(journeyDate!!)) {
                        imgPreDate.gone()
                    } else {
                        imgPreDate.visible()
                    }
                }
                // Either flavour then shows the picked date and searches it.
                tvDate.text = getDateMD(journeyDate!!) // date set
                for (i in busList.indices) {
                    busList[i].isSelected = false
                }
                if (isNetworkAvailable(this)) {
                    availableRoutesApi()
                } else {
                    noNetworkToast(this)
                }
            } else if (type != null) {
                // Any other tag clears the sort, the single type and the option lists and shows
                // the full stored result. busList is emptied here; init is the only place that
                // fills it with the four defaults.
                sortType = ""
                busTypeSingle = ""
                departureList.clear()
                arrivalList.clear()
                busList.clear()
                availableRoutesList = getAvailableRoutes() as MutableList<Result>
                layoutVisibility(availableRoutesList)
                searchListAdapter.filterList(availableRoutesList)
            }
        }
    }

    /**
     * Sort the list of available routes by fare
     */

    private fun sort(availableRoutes: MutableList<Result>): MutableList<Result> {

        // Sorts in place, lowest fare first, using the number sortFarePrice reads from each
        // fareStr text, and returns the same list.
        availableRoutes.sortWith(Comparator { obj1: Result, obj2: Result ->
            java.lang.Double.compare(
                sortFarePrice(obj1.fareStr.toString()).toDouble(),
                sortFarePrice(obj2.fareStr.toString()).toDouble()
            )
        })
        return availableRoutes
    }

    /**
     * Refilters the list whenever a radio button in either group is checked or cleared.
     */

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // getSelectedFilter reads the state of both groups, so a change in either group refilters
        // with both choices.
        setFilterSelection(getSelectedFilter(checkedId))
    }

    /**
     * Lets a checked radio button be unchecked by touching it again: the touch clears its group
     * and is consumed, so the button does not re-check itself. Seater and sleeper sit in rg1, AC
     * and Non-AC in rg2. An unchecked button returns false and checks normally. Every view
     * registered here is a RadioButton, as the cast requires.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val radioButton = view as RadioButton
        if (radioButton.isChecked) {
            when (radioButton.id) {
                R.id.layout_seater, R.id.layout_sleeper -> {
                    rg1.clearCheck()
                    return true
                }
                R.id.layout_ac, R.id.layout_non_ac -> {
                    rg2.clearCheck()
                    return true
                }
                else -> {

                }
            }
        }
        return false
    }

    /**
     * Collects the bus types checked in both radio groups and returns them in an ArrayList.
     */

    private fun getSelectedFilter(checkedId: Int): ArrayList<String> {
        val selectedGroup = ArrayList<String>()
        // -1 means nothing is checked in that group. The rg1 choice is added before the rg2
        // choice, the order setFilterSelection relies on. Example: sleeper and AC checked give
        // ["Sleeper", "AC"], and only Non-AC gives ["Non-AC"]. Under the abc subdomain, sleeper
        // reads as sprinter and seater as shuttle.
        if (rg1.checkedRadioButtonId != -1) {
            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                if (layout_sleeper.isChecked) selectedGroup.add(getString(R.string.sprinter)) else selectedGroup.add(
                    getString(R.string.shuttle)
                )
            } else {
                if (layout_sleeper.isChecked) selectedGroup.add("Sleeper") else selectedGroup.add("Seater")
            }
        }

        if (rg2.checkedRadioButtonId != -1) {
            if (layout_ac.isChecked) selectedGroup.add("AC") else selectedGroup.add("Non-AC")
        }
        return selectedGroup
    }
}
