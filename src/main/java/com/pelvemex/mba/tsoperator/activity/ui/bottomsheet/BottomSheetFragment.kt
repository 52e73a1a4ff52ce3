/*
 * Bottom sheet where the user picks an origin city, a destination city, an onward date and an
 * optional return date, then starts a route search. City taps open CityActivity and date taps open
 * CalendarActivity, both through one result launcher. Its callback sends date replies to
 * getCalenderDate and city replies to getDataFromActivity. Picked cities are mirrored into
 * ModelPreferencesManager keys such as "pref source" and "pref dest id", and init reloads them on
 * every resume, so those preferences are the state shared across screens. The picker lists are
 * rebuilt from API pair data delivered to success. A search writes the preferences, records a
 * recent search, starts AvailableRoutesActivity and finishes the host activity.
 */
package com.pelvemex.mba.tsoperator.activity.ui.bottomsheet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changedFormatDT
import com.pelvemex.mba.tsoperator.util.common.changedFormatDTOne
import com.pelvemex.mba.tsoperator.util.common.getDateDMYFormat
import com.pelvemex.mba.tsoperator.util.common.getDateEEEDM
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDateYMDToDMY
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTodayDateDMMMYHm12
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

/**
 * The fragment is its own click listener for every view wired in clickListener and its own
 * ApiListener, so API replies arrive in success, failure or error of this instance.
 */
class BottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener, ApiListener {

    companion object {
        val TAG: String = BottomSheetFragment::class.java.simpleName
    }

    /**
     * Set when a source city is picked and reset when a destination is picked. While it is set,
     * init leaves tvDest alone instead of restoring the saved destination name, so the field
     * emptied by a source pick stays empty after the sheet resumes.
     */
    private var clear: Boolean = false
    /**
     * First assigned in createDestinationList, createDestinationListSingle or the rotate handler.
     * Each rebuild replaces it with a new list before it is stored with putDestinationCity.
     */
    private lateinit var destinationList: MutableList<Destination>

    /**
     * success compares the reply URL case-insensitively with these two strings to decide which
     * model the response is cast to.
     */
    private var destinationPairUrl = ""
    private var singleDestinationPairUrl = ""

    private var selectedReturnDate: String = ""
    private var isCustomerLoggedIn = false
    private lateinit var root: View
    private lateinit var tvCurrentDate: TextView

    private var source = ""
    private var authToken = ""
    private lateinit var tvSrc: TextView
    private var sourceId = ""
    private var destination = ""
    private lateinit var tvDest: TextView
    private var destinationId = ""

    /**
     * Holds "Single" or "Round", set just before CalendarActivity is launched; getCalenderDate
     * reads it to tell whether the returned date is the onward or the return date.
     */
    private var selectedDateType: String = ""
    /**
     * Saved under "pref return date" on search. It is filled from returnDateChangedFormat only
     * when the return label shows text, and emptied by the clear icon, the Today and Tomorrow
     * shortcuts and a new onward pick.
     */
    private var returnDate = ""

    private var appBimaEnabled: String = "false"
    private var responseFormat = "true"
    private lateinit var tvOptional: TextView
    private var deviceId: String = ""
    /**
     * Origin-destination pairs from the last successful pair reply; createSourceList and
     * createDestinationList derive the picker lists from it, so both lists stay empty until
     * success fills it.
     */
    private var resultList: List<Result> = ArrayList()
    private var singleDestinationPairList: List<SingleDestinationPair> = ArrayList()
    /**
     * Origins offered in the source picker, rebuilt either from resultList or from a single pair
     * reply; in autocomplete mode createDestinationListSingle derives destinations from it by
     * leaving out the chosen source.
     */
    private var originList: MutableList<Origin> = ArrayList()

    var changedFormat = ""
    /**
     * The full changedFormatDT form of the return date. It is kept untrimmed because getDateEEEDM
     * and getDateDMYFormat are later given this value, while the label shows it minus its last
     * four characters.
     */
    var returnDateChangedFormat = ""

    /**
     * Onward date as last set. It may hold dd-MM-yyyy text or another form, so every reader first
     * tests it with isDateValid and converts it with getDateYMD or getDateYMDToDMY where needed.
     */
    var formatDt = ""
    var returnDateData = ""

    var journeyDateData = ""

    // Flavor name, decides the search button text
    private lateinit var name: String

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts,
     * which registerForActivityResult requires. Results with any code other than RESULT_OK are
     * ignored.
     */
    private val fragmentActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // A SCREEN_TAG from a screen other than CalendarActivity matches neither branch
                // and is dropped.
                if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                    if (CalendarActivity.TAG == result.data?.getStringExtra(getString(R.string.SCREEN_TAG))) {
                        getCalenderDate(result.data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString())
                    }
                } else {
                    // A missing extra becomes the text "null" through toString on a null String.
                    // Such a type matches neither selection string, and getDataFromActivity then
                    // handles it as a destination.
                    val selectedCityType: String =
                        result.data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE))
                            .toString()
                    val selectedCityName: String =
                        result.data?.getStringExtra(getString(R.string.SELECTED_CITY_NAME))
                            .toString()
                    val selectedCityId: String =
                        result.data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

                    // The pick is written to preferences before getDataFromActivity runs, so the
                    // reload in init on resume shows the same city instead of the old one.
                    if (selectedCityType == getString(R.string.selectSource)) {
                        ModelPreferencesManager.putString("pref source", selectedCityName)
                        ModelPreferencesManager.putString("pref source id", selectedCityId)
                    } else if (selectedCityType == getString(R.string.selectDestination)) {
                        ModelPreferencesManager.putString("pref dest", selectedCityName)
                        ModelPreferencesManager.putString("pref dest id", selectedCityId)
                    }
                    Log.d(
                        TAG,
                        "selectedCityName=> $selectedCityName selectedCityId $selectedCityId selectedCityType $selectedCityType"
                    )

                    getDataFromActivity(selectedCityId, selectedCityName, selectedCityType)
                }

            }
        }

    /**
     * Makes the header background transparent
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()
        root.findViewById<LinearLayout>(R.id.layout_home_header).setBackgroundColor(
            android.graphics.Color.TRANSPARENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Fixed to "chartBusFlavor" here, which makes init put the searchBuses text on the search
        // button.
        name = "chartBusFlavor"

        // Inflated with attachToRoot false because the dialog attaches the returned view itself.
        root = inflater.inflate(R.layout.layout_bottom_sheet_dialog, container, false)
        root.setBackgroundResource(R.drawable.two_side_round_corner)

        tvCurrentDate = root.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        tvOptional = root.findViewById(R.id.tvOptional)

        // Arguments are optional; a missing key falls back to an empty string, which sends the
        // date setup below to today's date.
        journeyDateData = arguments?.getString(getString(R.string.JOURNEY_DATE)) ?: ""
        returnDateData = arguments?.getString(getString(R.string.JOURNEY_RETURN_DATE)) ?: ""

        if (journeyDateData.isNotEmpty()) {
            formatDt = journeyDateData
            // The label drops the last four characters of the formatted text, while formatDt keeps
            // the raw argument for later conversion.
            tvCurrentDate.text = changedFormatDTOne(formatDt).dropLast(4)
        } else {
            formatDt = getTodayDate()
            tvCurrentDate.text = getTodayDate()
        }

        // A return date argument fills the return label and shows its clear icon; without one the
        // label is emptied and the icon hidden.
        if (returnDateData.isNotEmpty()) {
            root.findViewById<TextView>(R.id.tvSelectReturnDate).text =
                changedFormatDTOne(returnDateData).dropLast(4)
            returnDateChangedFormat = changedFormatDTOne(returnDateData)

            root.findViewById<ImageView>(R.id.img_clear).visible()

        } else {
            root.findViewById<TextView>(R.id.tvSelectReturnDate).text = ""
            root.findViewById<ImageView>(R.id.img_clear).gone()

        }

        // The same test runs again. Its else branch replaces the raw today string set above with
        // the changedFormatDT form minus four characters, so this block decides what the date
        // label finally shows.
        if (journeyDateData.isNotEmpty()) {
            formatDt = journeyDateData
            tvCurrentDate.text = changedFormatDTOne(formatDt).dropLast(4)
        } else {
            formatDt = getTodayDate()
            changedFormat = changedFormatDT(formatDt)
            tvCurrentDate.text = changedFormat.dropLast(4)
        }

        // init and setColorTheme use root and the TextViews found above, so they must run after
        // those findViewById calls.
        init()
        setColorTheme()
        getPrefData()
        root.let { clickListener(it) }

        return root
    }

    /**
     * Runs each time the sheet returns to the foreground, for example after CityActivity or
     * CalendarActivity closes, so the labels are refreshed from preferences.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    /**
     * Copies the saved cities into the labels, drops two popup keys from preferences, shows or
     * hides the return row, notes whether a customer token exists and sets the search button text.
     */
    private fun init() {

        getPrefData()

        tvSrc.text = source
        if (!clear) {
            tvDest.text = destination
        }

        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
        ModelPreferencesManager.removeString("popupDetails")

        // Only an explicit true shows the return-date row; any other value hides it.
        if (AppData.isRoundTrip == true) {
            root.findViewById<LinearLayout>(R.id.layout_return).visible()
        } else {
            root.findViewById<LinearLayout>(R.id.layout_return).gone()
        }

        appBimaEnabled = AppData.isBimaEnabled.toString()
        Log.d(HomeFragment.TAG, "appBimaEnabled $appBimaEnabled")

        //Customer Logged In
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        // This local shadows the authToken field. isCustomerLoggedIn is set to true when a token
        // exists and is never set back to false here.
        val authToken: String? = loginResponse?.body?.customer?.authenticationToken

        if (authToken != null) {
            isCustomerLoggedIn = true
            Log.d(HomeFragment.TAG, "RecentSearch Customer Logged in")
        } else {
            Log.d(HomeFragment.TAG, "RecentSearch Customer Not Logged in")
        }

        if (name == "chartBusFlavor") {
            val newButtonText = getString(R.string.searchBuses)
            root.findViewById<Button>(R.id.btnSearch).text = newButtonText
        } else if (name == "mainFlavor") {
            val newButtonText = getString(R.string.search)
            root.findViewById<Button>(R.id.btnSearch).text = newButtonText
        }


    }

    /**
     * Get Shared Pref Data
     */
    private fun getPrefData() {
        // The !! operator throws NullPointerException if any of the four keys yields null, so each
        // key must hold a value, even an empty string, before this runs.
        source = ModelPreferencesManager.getString("pref source")!!
        sourceId = ModelPreferencesManager.getString("pref source id")!!

        destination = ModelPreferencesManager.getString("pref dest")!!
        destinationId = ModelPreferencesManager.getString("pref dest id")!!

        val loginResponse = ModelPreferencesManager.getLoginResponse()
        val authToken: String? = loginResponse?.body?.customer?.authenticationToken
        // The token field is overwritten only when a token is present; otherwise it keeps its
        // previous value.
        if (authToken != null) {
            this.authToken = authToken
        }
    }


    /**
     * Click Listener
     */
    private fun clickListener(root: View) {
        // Every tap goes to onClick, which branches on the view id.
        root.findViewById<FrameLayout>(R.id.btnRotate).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSource).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDestination).setOnClickListener(this)

        root.findViewById<TextView>(R.id.tvTodayDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTomorrowDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectDate).setOnClickListener(this)

        root.findViewById<TextView>(R.id.tvSelectReturnDate).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_clear).setOnClickListener(this)

        root.findViewById<ImageView>(R.id.img_clear_bottom_sheet).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.btnRotate -> {
                // The swap only happens when both labels have text. Names, ids and the four
                // preference keys are swapped together so the next reload in init keeps the new
                // order.
                source = requireView().findViewById<TextView>(R.id.tvSource).text.toString()
                destination = requireView().findViewById<TextView>(R.id.tvDestination).text.toString()
                if (source.isNotEmpty() && destination.isNotEmpty()) {
                    val sourceEdited = destination
                    destination = source
                    source = sourceEdited

                    val srcEdited = destinationId
                    destinationId = sourceId
                    sourceId = srcEdited

                    requireView().findViewById<TextView>(R.id.tvSource).text = source
                    requireView().findViewById<TextView>(R.id.tvDestination).text = destination
                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    val rotate = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise)
                    requireView().findViewById<ImageView>(R.id.imgRotate).startAnimation(rotate)

                    // Without autocomplete, both picker lists are derived again from resultList.
                    // With autocomplete, destinations become every stored single pair except the
                    // new source.
                    if (!AppData.searchAutocomplete) {
                        createSourceList()
                        createDestinationList()
                    } else {
                        destinationList = arrayListOf()
                        if (ModelPreferencesManager.getSingleDestinationPairList() != null) {
                            singleDestinationPairList =
                                ModelPreferencesManager.getSingleDestinationPairList()!!
                        }
                        Log.d(HomeFragment.TAG, "singleDestinationPairList==> ${singleDestinationPairList.size}")
                        for (i in singleDestinationPairList.indices) {
                            Log.d(
                                HomeFragment.TAG,
                                "${singleDestinationPairList[i].id.toString().replace(".0", "")} ----- ${
                                    sourceId.replace(
                                        ".0", ""
                                    )
                                }"
                            )
                            // ".0" is removed on both sides, so an id whose text is "12.0" matches
                            // a sourceId of "12" and is left out.
                            if (singleDestinationPairList[i].id.toString().replace(".0", "") != sourceId.replace(".0", "")) {
                                val data = Destination()
                                data.id = singleDestinationPairList[i].id
                                data.name = singleDestinationPairList[i].name
                                destinationList.add(data)
                            }
                        }

                        // An empty result leaves the previously saved destination list in place.
                        if (destinationList.size > 0) {
                            ModelPreferencesManager.putDestinationCity(destinationList)
                        }
                    }

                }
            }

            com.pelvemex.mba.charteredbus.R.id.tvSource -> {
                // In autocomplete mode this tap starts nothing; the source picker then opens from
                // createSourceListSingle once a single pair reply arrives.
                if (!AppData.searchAutocomplete) {
                    val intentData = Intent(activity, CityActivity::class.java)
                    intentData.putExtra(
                        getString(R.string.CITY_SELECTION_TYPE),
                        getString(R.string.SOURCE_SELECTION)
                    )
                    fragmentActivityResultLauncher.launch(intentData)
                }

            }

            com.pelvemex.mba.charteredbus.R.id.tvDestination -> {

                // A destination cannot be chosen before a source, because the destination list is
                // built from the chosen source.
                if (requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceFirst))
                } else {
                    if (!AppData.searchAutocomplete) {
                        val intentData = Intent(activity, CityActivity::class.java)
                        intentData.putExtra(
                            getString(R.string.CITY_SELECTION_TYPE),
                            getString(R.string.DESTINATION_SELECTION)
                        )
                        fragmentActivityResultLauncher.launch(intentData)
                    } else {
                        // This path opens the picker through fragmentActivityResultLauncher, so
                        // its result reaches the launcher callback.
                        createDestinationListSingle()
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnSearch -> {
                // Checks run in order (source, destination, date), and the first empty one stops
                // with a toast. The dismiss call below runs after every branch, so the sheet
                // closes whether or not a search starts.
                if (requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.selectSourceCity))
                } else {
                    if (requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
                        activity?.toast(resources.getString(R.string.selectDestinationCity))
                    } else {
                        if (tvCurrentDate.text.isEmpty()) {
                            activity?.toast(resources.getString(R.string.pleaseSelectDate))
                        } else {

                            // formatDt keeps the yyyy-MM-dd journey date it was opened with
                            // until another date is picked.
                            val dateApi = if (isDateValid(formatDt)) getDateYMD(formatDt) else formatDt
                            // returnDate is only refreshed when the return label has text;
                            // otherwise it keeps the value left by the clearing paths.
                            if (requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.isNotEmpty()) {
                                returnDate = getDateEEEDM(returnDateChangedFormat)
                            }
                            navigateToAvailableRoute(dateApi)
                        }
                    }
                }
                dismiss()
            }

            // Today and Tomorrow both change the onward date and start a search at once when both
            // cities are set.
            com.pelvemex.mba.charteredbus.R.id.tvTodayDate -> {
                setTodayDate()
            }


            com.pelvemex.mba.charteredbus.R.id.tvTomorrowDate -> {
                setTomorrowDate()
            }

            // CalendarActivity receives "Single" and the current onward date in dd-MM-yyyy form;
            // its reply comes back through the launcher to getCalenderDate.
            com.pelvemex.mba.charteredbus.R.id.tvSelectDate -> {
                selectedDateType = "Single"

                val intentData = Intent(activity, CalendarActivity::class.java)
                intentData.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                if (isDateValid(formatDt)) {
                    intentData.putExtra("selected_date", formatDt)
                } else {
                    val formateDate = getDateYMDToDMY(formatDt)
                    intentData.putExtra("selected_date", formateDate)
                }

                fragmentActivityResultLauncher.launch(intentData)
            }

            com.pelvemex.mba.charteredbus.R.id.tvSelectReturnDate -> {

                // The calendar gets the onward date as a lower bound in dd-MM-yyyy form, plus the
                // current return date when one is shown.
                selectedDateType = "Round"

                val intentData = Intent(activity, CalendarActivity::class.java)
                intentData.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)

                if(isDateValid(formatDt))
                {
                    intentData.putExtra(getString(R.string.ONWARDS_DATE), formatDt)
                }else {
                    val formateDate = getDateYMDToDMY(formatDt)
                    intentData.putExtra(getString(R.string.ONWARDS_DATE), formateDate)
                }


                if (requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.toString().isNotEmpty()) {
                    intentData.putExtra("selected_date", getDateDMYFormat(returnDateChangedFormat))
                }

                fragmentActivityResultLauncher.launch(intentData)
            }


            com.pelvemex.mba.charteredbus.R.id.img_clear -> {
                // Resets every piece of return-date state and hides the icon; the return row
                // itself stays visible.
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                returnDate = ""
                tvOptional.gone()
                selectedReturnDate = ""
                root.findViewById<ImageView>(R.id.img_clear).gone()
            }

            com.pelvemex.mba.charteredbus.R.id.img_clear_bottom_sheet -> {
                dismiss()
            }


        }
    }

    /**
     * matches() needs the whole string to fit, so only two digits, dash, two digits, dash, four
     * digits pass. The digit values are not checked, so "99-99-9999" returns true, while a
     * one-digit day fails.
     */
    fun isDateValid(inputString: String): Boolean {
        val pattern = "\\d{2}-\\d{2}-\\d{4}"
        val r: Pattern = Pattern.compile(pattern)

        val m = r.matcher(inputString)
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With a source, each pair whose origin id equals sourceId adds its destination, without
     * removing duplicates. For pairs A→B, A→C and D→B with source A, the result is [B, C]. Without
     * a source, destinations are de-duplicated by id text, giving [B, C] for the same pairs, and
     * the list is saved even when empty. The !! throws if a kept pair has no destination.
     */
    private fun createDestinationList() {
        if (source.isNotEmpty()) {
            destinationList = arrayListOf()
            for (i in resultList.indices) {
                val replace = resultList[i].origin?.id.toString().replace(".0", "")
                if (replace == sourceId.replace(".0", "")) {
                    destinationList.add(resultList[i].destination!!)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
        } else {
            destinationList = arrayListOf()

            val cityIds = ArrayList<String>()
            for (i in resultList.indices) {
                if (!cityIds.contains(resultList[i].destination?.id.toString())) {
                    cityIds.add(resultList[i].destination?.id.toString())
                    destinationList.add(resultList[i].destination!!)
                }
            }
            ModelPreferencesManager.putDestinationCity(destinationList)
        }

    }

    /**
     * Autocomplete variant: every origin except the chosen source becomes a destination, then the
     * destination picker opens. With no source set, nothing happens.
     */
    private fun createDestinationListSingle() {
        if (source.isNotEmpty()) {
            destinationList = arrayListOf()
            for (i in originList.indices) {
                Log.d(
                    TAG,
                    "${originList[i].id.toString().replace(".0", "")} ----- ${
                        sourceId.replace(
                            ".0", ""
                        )
                    }"
                )
                if (originList[i].id.toString().replace(".0", "") != sourceId.replace(".0", "")) {

                    val data = Destination()
                    data.id = originList[i].id
                    data.name = originList[i].name
                    destinationList.add(data)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }

            val intentData = Intent(activity, CityActivity::class.java)
            intentData.putExtra(
                getString(R.string.CITY_SELECTION_TYPE),
                getString(R.string.DESTINATION_SELECTION)
            )
            fragmentActivityResultLauncher.launch(intentData)
        }

    }


    /**
     * Keeps the first pair for each origin id, in reply order; pairs A→B, A→C and D→B give [A, D].
     * The list is saved even when empty.
     */
    private fun createSourceList() {
        originList = arrayListOf()
        val originId = ArrayList<String?>()
        for (i in resultList.indices) {
            val toString = resultList[i].origin?.id?.toString()

            if (!originId.contains(toString)) {
                originId.add(resultList[i].origin?.id.toString())
                originList.add(resultList[i].origin!!)
            }
        }
        ModelPreferencesManager.putOriginCity(originList)
    }

    /**
     * Both error paths only show the message; no list or label is changed.
     */
    override fun error(error: String) {
        activity?.toast(error)
    }

    override fun failure(message: String, url: String) {
        activity?.toast(message)
    }

    /**
     * Any exception while handling a reply, such as a cast mismatch or a null reached through !!,
     * is caught and only logged; the user sees no message.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url.equals(destinationPairUrl, ignoreCase = true)) {
                response as DestinationPairModel
                if (response.getCode() == 200) {
                    // A 200 reply with an empty result changes nothing, so the earlier lists are
                    // kept.
                    if (response.getResult()!!.isNotEmpty()) {
                        resultList = response.getResult()!!
                        createSourceList()
                        createDestinationList()
                    }
                }
            } else if (url.equals(singleDestinationPairUrl, ignoreCase = true)) {
                // This cast checks only that response is a List; element types are checked when
                // createSourceListSingle reads them, which still happens inside this try.
                response as MutableList<SingleDestinationPair>
                if (response.isNotEmpty()) {
                    createSourceListSingle(response)
                    // The raw pair list is stored so the rotate handler can rebuild destinations
                    // from it later without a new request.
                    ModelPreferencesManager.putSingleDestinationPairList(response)
                }
            }

        } catch (e: Exception) {
            Log.d(HomeFragment.TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Each single pair becomes an Origin with the same id and name; after saving the list, the
     * source picker opens directly, so this reply drives the source selection.
     */
    private fun createSourceListSingle(response: MutableList<SingleDestinationPair>) {
        originList = arrayListOf()
        for (i in response.indices) {
            val data = Origin()
            data.id = response[i].id
            data.name = response[i].name
            originList.add(data)
        }

        ModelPreferencesManager.putOriginCity(originList)
        Log.d(HomeFragment.TAG, "originList====> ${originList.size}")

        val intentData2 = Intent(activity, CityActivity::class.java)
        intentData2.putExtra(
            getString(R.string.CITY_SELECTION_TYPE),
            getString(R.string.SOURCE_SELECTION)
        )
        fragmentActivityResultLauncher.launch(intentData2)
    }

    /**
     * Select Tomorrow Date Clicked
     */
    private fun setTomorrowDate() {

        // The date label changes even when a city is missing; the return date is cleared only when
        // the search actually starts.
        formatDt = getTomorrowDate()
        changedFormat = changedFormatDT(formatDt)
        tvCurrentDate.text = changedFormat.dropLast(4)

        if (requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else {
            if (requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
                activity?.toast(resources.getString(R.string.selectDestinationCity))
            } else {
                if (tvCurrentDate.text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.pleaseSelectDate))
                } else {
                    val dateApi = getDateYMD(formatDt)
                    requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text =
                        getString(R.string.empty)
                    returnDate = getString(R.string.empty)
                    navigateToAvailableRoute(dateApi)
                }
            }
        }

    }


    /**
     * Select Today Date Clicked
     */
    private fun setTodayDate() {

        // Same flow as setTomorrowDate with today's date: the label updates first, and the search
        // starts only when both cities are set.
        formatDt = getTodayDate()
        changedFormat = changedFormatDT(formatDt)
        tvCurrentDate.text = changedFormat.dropLast(4)

        if (requireView().findViewById<TextView>(R.id.tvSource).text.isEmpty()) {
            activity?.toast(resources.getString(R.string.selectSourceCity))
        } else {
            if (requireView().findViewById<TextView>(R.id.tvDestination).text.isEmpty()) {
                activity?.toast(resources.getString(R.string.selectDestinationCity))
            } else {
                if (tvCurrentDate.text.isEmpty()) {
                    activity?.toast(resources.getString(R.string.pleaseSelectDate))
                } else {
                    val dateApi = getDateYMD(formatDt)
                    returnDate = getString(R.string.empty)
                    requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text =
                        getString(R.string.empty)
                    navigateToAvailableRoute(dateApi)
                }
            }
        }

    }

    /**
     * Applies a city picked in CityActivity: input is id, name and selection type
     */
    fun getDataFromActivity(vararg input: String) {
        // At least three arguments (id, name, type) are needed, or input[2] throws
        // ArrayIndexOutOfBoundsException. The body uses only fixed indexes, so each pass repeats
        // the same assignments. A source pick empties the destination and rebuilds destinations
        // for the new source; any other type is taken as a destination and rebuilds the origin
        // list.
        for (i in input.indices) {
            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                createSourceList()
            }
        }
    }

    /**
     * Applies a date picked in CalendarActivity
     */
    fun getCalenderDate(date: String) {
        // A new onward date always drops the return date, its clear icon and the optional hint.
        if (selectedDateType == "Single") {
            if (returnDateChangedFormat != "") {
                getDateEEEDM(returnDateChangedFormat)
            }
            formatDt = date
            changedFormat = changedFormatDT(date)
            tvCurrentDate.text = changedFormat.dropLast(4)
            requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text =
                getString(R.string.empty)
            returnDate = ""
            tvOptional.gone()
            selectedReturnDate = ""
            root.findViewById<ImageView>(R.id.img_clear).gone()
        } else {
            // date must be in dd-MM-yyyy form; otherwise parse throws ParseException, which is
            // not caught here. formatDt is brought to that form first.
            val singleJourney = if (isDateValid(formatDt)) formatDt else getDateYMDToDMY(formatDt)
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            val singleJourneyDate: Date = sdf.parse(singleJourney)
            val returnJourneyDate: Date = sdf.parse(date)
            // Return date before the onward date moves the onward date to it
            if (singleJourneyDate.after(returnJourneyDate)) {
                // For example, if the onward date is later than the picked return date, the onward
                // date becomes the picked date and the return date becomes the day after it,
                // through setDate.
                setDate(date)
            } else {
                // Equal onward and return dates land here, because after() is false for the same
                // day.
                returnDateChangedFormat = changedFormatDT(date)
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text =
                    returnDateChangedFormat.dropLast(4)
            }
            root.findViewById<ImageView>(R.id.img_clear).visible()
            tvOptional.gone()
        }
    }

    /**
     * Uses the given date as onward date and the next day as return date
     */
    @Throws(ParseException::class)
    private fun setDate(date: String) {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val selectedDate = sdf.parse(date)
        // The deprecated day setter is lenient, so the last day of a month plus one rolls over to
        // day 1 of the next month.
        selectedDate.date = selectedDate.date + 1
        val afterDate = sdf.format(selectedDate)
        formatDt = date
        changedFormat = changedFormatDT(date)
        tvCurrentDate.text = changedFormat.dropLast(4)
        returnDateChangedFormat = changedFormatDT(afterDate)
        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text =
            returnDateChangedFormat.dropLast(4)
        root.findViewById<ImageView>(R.id.img_clear).visible()
        tvOptional.gone()
    }

    private fun navigateToAvailableRoute(dateApi: String) {

        // The return date travels only through this preference; the intent below always carries
        // SCREEN_IS_ROUND as false.
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)

        Log.d("attest", sourceId.toString())

        AppData.isBimaEnabled
        if (AppData.isBimaEnabled) {
            // Ids lose ".0" before being stored under both the main keys and the copy keys, so
            // AvailableRoutesActivity and later reads see ids such as "12" rather than "12.0".
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        } else {
            sourceId = sourceId.replace(".0", "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }


        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", dateApi)


        val isRoundTrip = false
        addOfflineRecentSearch(sourceId, destinationId, source, destination)

        val intentData = Intent(context?.applicationContext, AvailableRoutesActivity::class.java)
        intentData.putExtra(getString(R.string.SCREEN_IS_ROUND), isRoundTrip)
        intentData.putExtra(getString(R.string.SOURCE), source)
        intentData.putExtra(getString(R.string.DESTINATION), destination)
        intentData.putExtra(getString(R.string.SOURCE_ID), sourceId)
        intentData.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        intentData.putExtra(getString(R.string.JOURNEY_DATE), dateApi)
        startActivity(intentData)
        // The host activity is finished after the results screen starts.
        activity?.finish()
    }


    /**
     * Looks up a saved search with the same origin and destination ids, ignoring case. The last
     * match wins, and its searchTime is refreshed in place; with no match, a new entry is
     * appended. The whole list is then saved, with no limit on its length here.
     */
    private fun addOfflineRecentSearch(
        sourceID: String,
        destinationID: String,
        sourceLabel: String,
        destinationLabel: String,

        ) {
        var itemRemoved = false
        var recentSearchIndex = 0
        var recentSearch: MutableList<RecentSearch> = ArrayList()
        var exceptionMessage: Exception? = null
        try {
            // If no list is stored, the !! throws, the catch logs it, and recentSearch stays the
            // new empty list, so a list holding just this search is saved.
            recentSearch = ModelPreferencesManager.getOfflineRecentSearch()!!
            if (!recentSearch.isEmpty()) {
                for (i in 0..recentSearch.size - 1) {
                    val sourceIdAvailable = recentSearch[i].originId.equals(sourceID, true)
                    val destinationIdAvailable = recentSearch[i].destId.equals(destinationID, true)
                    if (sourceIdAvailable && destinationIdAvailable) {
                        itemRemoved = true
                        recentSearchIndex = i
                    }
                }
            }

        } catch (e: Exception) {
            exceptionMessage = e
        }
        if (exceptionMessage != null) {
            Log.d(HomeFragment.TAG, "RecentSearch exceptionMessage ${exceptionMessage.message}")
        }
        if (!itemRemoved) {
            val newRecentSearch = RecentSearch()
            newRecentSearch.originId = sourceID
            newRecentSearch.destId = destinationID
            newRecentSearch.originName = sourceLabel
            newRecentSearch.destName = destinationLabel
            newRecentSearch.searchTime = getTodayDateDMMMYHm12()
            recentSearch!!.add(newRecentSearch)
            Log.d(
                HomeFragment.TAG,
                "RecentSearch Data Added ${newRecentSearch!!.originName} ${getTodayDateDMMMYHm12()}"
            )
        } else {
            val newRecentSearch = recentSearch[recentSearchIndex]
            newRecentSearch.searchTime = getTodayDateDMMMYHm12()

        }
        ModelPreferencesManager.putOfflineRecentSearch(recentSearch)

    }

    /**
     * The dialog window uses NoBackgroundDialogTheme, while the sheet's rounded background comes
     * from the drawable set on root in onCreateView.
     */
    override fun getTheme(): Int {
        return R.style.NoBackgroundDialogTheme
    }

}
