/*
 * Screen where a passenger picks a pick-up stage and then a drop-off stage for one journey leg,
 * shown as two tabs over a pager. onCreate reads trip details from the intent, fills the header,
 * builds the tab adapter, loads the origin id and return date from preferences, stores the journey
 * date and duration under leg-specific keys, and then splits the shared stage details into
 * boardingList and droppingList. Pager fragments report picks through selectedPoint, which
 * rebuilds the adapter on the drop-off page. Pressing back on a round trip with a return date
 * clears the task and opens HomeActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingPagerAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateMD
import com.pelvemex.mba.tsoperator.util.common.getStageDetails
import com.pelvemex.mba.tsoperator.util.custom_view_pager.SwipeLockableViewPager
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_boarding_dropping.*

class BoardingDroppingActivity : AppCompatActivity(), View.OnClickListener, FragmentListener {
    private val TAG = BoardingDroppingActivity::class.java.simpleName

    // True when this screen serves the return leg of a round trip; read from the intent and used
    // by getPrefData, the preference writes in init and the adapter.
    private var isRound = false
    private var source: String = ""
    private var destination: String = ""
    private var sourceId: String = ""
    private var destinationId: String = ""
    private var busType: String = ""
    private var departureTime: String = ""
    private var journeyDate: String? = null
    private var resId: String = ""
    private var journeyDuration: String? = null
    private var returnDate: String = ""
    // Latest picks reported through selectedPoint; both hold "Select" until a fragment reports a
    // choice.
    private var selectedBoardingPoint: String = "Select"
    private var selectedDroppingPoint: String = "Select"
    // Filled by the stage loop in init after the adapter has already been given these list
    // objects; each stage is added to exactly one of the two.
    private var boardingList: ArrayList<Stage> = arrayListOf()
    private var droppingList: ArrayList<Stage> = arrayListOf()
    private var tabsList: MutableList<Tabs> = arrayListOf()
    // Origin id from preferences; its text may carry ":" or "@" separators, which the stage loop
    // in init splits to find the city id of the boarding side.
    private var prefOriginId: String = ""
    // Kept so setTabAdapter can remove the listener it added last time before adding a new one,
    // leaving only one of each on the pager and the tab layout.
    private var pageChangeListener: TabLayout.TabLayoutOnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    // Paints the header background and the bus type, route and date texts with fixed colours; it
    // runs after init, so those views already hold their text.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()
        mainLinLayout.setBackgroundColor(Color.parseColor("#191966"))
        tvBusType.setTextColor(Color.parseColor("#FFFFFF"))
        tvSourceDest.setTextColor(Color.parseColor("#FFFFFF"))
        tvDateTime.setTextColor(Color.parseColor("#FFFFFF"))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping)
        init()
        setColorTheme()
    }

    private fun init() {
        // Each extra is read only when present, so missing ones keep the defaults above;
        // journeyDate stays nullable and is passed to getDateMD as an empty string when absent.
        intent.apply {
            if (hasExtra(getString(R.string.SCREEN_IS_ROUND)))
                isRound = getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
            if (hasExtra(getString(R.string.SOURCE)))
                source = getStringExtra(getString(R.string.SOURCE)).toString()
            if (hasExtra(getString(R.string.DESTINATION)))
                destination = getStringExtra(getString(R.string.DESTINATION)).toString()
            if (hasExtra(getString(R.string.SOURCE_ID)))
                sourceId = getStringExtra(getString(R.string.SOURCE_ID)).toString()
            if (hasExtra(getString(R.string.DESTINATION_ID)))
                destinationId = getStringExtra(getString(R.string.DESTINATION_ID)).toString()
            if (hasExtra(getString(R.string.JOURNEY_DATE)))
                journeyDate = getStringExtra(getString(R.string.JOURNEY_DATE))
            if (hasExtra(getString(R.string.BUS_TYPE)))
                busType = getStringExtra(getString(R.string.BUS_TYPE)).toString()
            if (hasExtra(getString(R.string.DEPARTURE_TIME)))
                departureTime = getStringExtra(getString(R.string.DEPARTURE_TIME)).toString()
            if (hasExtra(getString(R.string.RESERVATION_ID)))
                resId = getStringExtra(getString(R.string.RESERVATION_ID)).toString()
            if (hasExtra(getString(R.string.DURATION)))
                journeyDuration = getStringExtra(getString(R.string.DURATION)).toString()
        }

        tvSourceDest.text = "$source - $destination"
        tvBusType.text = getDateMD(journeyDate ?: "") + " - " + busType

        // set date/time
        tvDateTime.gone()

        // Pick-up tab at index 0 and drop-off tab at index 1; selectedPoint rebuilds the same
        // pair.
        tabsList.add(Tabs().apply {
            title = "Select Pick-up"
            selectedPoint = ""
        })
        tabsList.add(Tabs().apply {
            title = "Select Drop-off"
            selectedPoint = ""
        })
        // Both stage lists are still empty at this point; the loop further down fills them.
        setTabAdapter(true)

        clickListener()

        // Must come after the intent is read, because getPrefData branches on isRound, and before
        // the code below, which needs returnDate and prefOriginId.
        getPrefData()

        // Return leg of a round trip stores date and duration under the return keys, the outbound
        // leg stores only the date, and a trip without a return date stores date and duration
        // under the plain keys.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (isRound) {
                ModelPreferencesManager.putString("pref journey date day return", journeyDate)
                ModelPreferencesManager.putString("pref journey duration return", journeyDuration)
            } else {
                ModelPreferencesManager.putString("pref journey date day", journeyDate)
            }
        } else {
            ModelPreferencesManager.putString("pref journey date day", journeyDate)
            ModelPreferencesManager.putString("pref journey duration", journeyDuration)
        }
        // getStageDetails is called again for every field of every stage; for an empty list the
        // range 0..-1 is empty and nothing is added.
        val stageSize = getStageDetails().size

        if (stageSize >= 0) {
                for (i in 0..stageSize - 1) {
                var flag: Boolean
                Log.d(TAG, "getStageDetailsId " + getStageDetails()[i].cityId + " == prefOriginId " + prefOriginId+" isBimaEnabled "+AppData.isBimaEnabled())

                    // Without Bima, a ":" id with BP/DP fares allowed is compared by the part
                    // after ":" and clears flag so the second test is skipped; otherwise the part
                    // before "@" is compared. Example: "12:34" boards stages of city 34, while
                    // "12@34" boards city 12.
                    if (!AppData.isBimaEnabled()) {
                        flag = true
                        if (AppData.isAllowBpDpFare()) {
                            if (prefOriginId.contains(":")) {
                                val spliter = prefOriginId.split(":")
                                flag = false
                                if (getStageDetails()[i].cityId.toString() == spliter[1]) {
                                    generateBoardingList(i)
                                } else
                                    generateDroppingList(i)
                            }
                        }
                        if (flag) {
                            if (prefOriginId.contains("@")) {
                                val spliter = prefOriginId.split("@")
                                // Overwrites the field itself, so later iterations see only the
                                // part before "@".
                                prefOriginId = spliter[0]
                            }
                            if (getStageDetails()[i].cityId.toString() == prefOriginId) {
                                generateBoardingList(i)
                            } else
                                generateDroppingList(i)
                        }
                    } else {
                        // With Bima the city id comes from after the separator: "12:34@" gives
                        // "34" when BP/DP fares are allowed, and "12@34" gives "34" when there is
                        // no ":". An id with ":" but BP/DP fares off sets nothing here.
                        var htmlCode=""

                        if (AppData.isAllowBpDpFare()) {
                            if (prefOriginId.contains(":")) {
                                val spliter = prefOriginId.split(":")
                                if(spliter[1].contains("@")){
                                    htmlCode = spliter[1].replace("@", "");
                                    htmlCode=htmlCode.trim()
                                }
                                else{
                                    htmlCode=spliter[1];
                                }
                            }
                        }
                        if (prefOriginId.contains("@") && !prefOriginId.contains(":")) {
                            val spliter = prefOriginId.split("@")
                            htmlCode = spliter[1]
                        }
                        // Stages whose city matches htmlCode go to boarding; all others go to
                        // dropping.
                        if (getStageDetails()[i].cityId.toString() == htmlCode) {
                            generateBoardingList(i)
                        } else
                            generateDroppingList(i)
                    }

            }
        }

    }

    // Copies one stage-details entry into a new Stage, turning its id into text;
    // generateBoardingList copies the same fields but appends to boardingList.
    private fun generateDroppingList(index: Int) {
        val stage = Stage()
        stage.id = getStageDetails()[index].id.toString()
        stage.name = getStageDetails()[index].name
        stage.landMark = getStageDetails()[index].landmark
        stage.time = getStageDetails()[index].time
        stage.latitude = getStageDetails()[index].latitude
        stage.longitude = getStageDetails()[index].longitude
        stage.nextDay = getStageDetails()[index].isNextDay
        stage.travelDate = getStageDetails()[index].travelDate
        stage.contactNumbers = getStageDetails()[index].contactNumbers
        droppingList.add(stage)
    }

    private fun generateBoardingList(index: Int) {
        val stage = Stage()
        stage.id = getStageDetails()[index].id.toString()
        stage.name = getStageDetails()[index].name
        stage.latitude = getStageDetails()[index].latitude
        stage.longitude = getStageDetails()[index].longitude
        stage.landMark = getStageDetails()[index].landmark
        stage.time = getStageDetails()[index].time
        stage.nextDay = getStageDetails()[index].isNextDay
        stage.travelDate = getStageDetails()[index].travelDate
        stage.contactNumbers = getStageDetails()[index].contactNumbers
        boardingList.add(stage)
    }

    // Sets returnDate when that preference exists, then picks prefOriginId: the destination id on
    // the return leg of a round trip with a non-empty return date, the source id in every other
    // case. A missing preference leaves the field unchanged.
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!

            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                if (isRound) {
                    if (ModelPreferencesManager.getString("pref dest id") != null) {
                        prefOriginId = ModelPreferencesManager.getString("pref dest id")!!
                    }
                } else {
                    if (ModelPreferencesManager.getString("pref source id") != null) {
                        prefOriginId = ModelPreferencesManager.getString("pref source id")!!
                    }
                }
            } else {
                if (ModelPreferencesManager.getString("pref source id") != null) {
                    prefOriginId = ModelPreferencesManager.getString("pref source id")!!
                }
            }
        } else {
            if (ModelPreferencesManager.getString("pref source id") != null) {
                prefOriginId = ModelPreferencesManager.getString("pref source id")!!
            }
        }
    }

    // Builds a fresh adapter over the current lists and tabs on every call; isInit opens the
    // pick-up page (0), otherwise the drop-off page (1).
    private fun setTabAdapter(isInit: Boolean) {
        val pagerAdapter =
            BoardingDroppingPagerAdapter(
                this,
                supportFragmentManager,
                viewpager_boarding_destination,
                boardingList,
                droppingList,
                isRound,
                tabsList,source,destination
            )

        viewpager_boarding_destination.adapter = pagerAdapter

        if (isInit) {
            viewpager_boarding_destination.currentItem = 0
        } else {
            viewpager_boarding_destination.currentItem = 1
        }

        tabs_boarding_destination.setupWithViewPager(viewpager_boarding_destination)
        // The drop-off tab view is disabled so it does not respond to taps; selectedPoint opens
        // that page by calling this method with isInit false.
        disableTab(tabs_boarding_destination, 1)

        // Replaces each tab's view with the adapter's custom view, sets the font, and colours the
        // tab of the opened page with the primary colour and the other tab gray.
        val tabCount = tabs_boarding_destination.tabCount - 1
        for (index in 0..tabCount) {
            val tab = tabs_boarding_destination.getTabAt(index)!!
            tab.customView = null
            tab.customView = pagerAdapter.getTabView(index)
            val typeface = ResourcesCompat.getFont(this, R.font.roboto_medium)

            val textView = tab.customView!!.findViewById<TextView>(R.id.tvTab)
            textView.typeface = typeface
            if (tab.customView != null) {
                if (isInit) {
                    if (index == 0) {
                        tab.customView!!.findViewById<TextView>(R.id.tvTab)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                    } else {
                        tab.customView!!.findViewById<TextView>(R.id.tvTab)
                            .setTextColor(resources.getColor(R.color.grayColor))
                    }
                } else {
                    if (index == 1) {
                        tab.customView!!.findViewById<TextView>(R.id.tvTab)
                            .setTextColor(resources.getColor(R.color.colorPrimary))
                    } else {
                        tab.customView!!.findViewById<TextView>(R.id.tvTab)
                            .setTextColor(resources.getColor(R.color.grayColor))
                    }
                }
            }
        }

        // Removing the previous listener first keeps a single pager listener across repeated
        // rebuilds.
        pageChangeListener?.let { viewpager_boarding_destination.removeOnPageChangeListener(it) }
        pageChangeListener = TabLayout.TabLayoutOnPageChangeListener(tabs_boarding_destination)
        viewpager_boarding_destination.addOnPageChangeListener(
            pageChangeListener!!
        )

        tabSelectedListener?.let { tabs_boarding_destination.removeOnTabSelectedListener(it) }
        // Recolours tabs as the selection changes so the selected tab uses the primary colour; the
        // object is stored in tabSelectedListener for removal on the next rebuild.
        tabs_boarding_destination.addOnTabSelectedListener(object :
                                                               TabLayout.OnTabSelectedListener {
            override fun onTabSelected(it: TabLayout.Tab?) {
                it?.customView?.let {
                    with(it.findViewById<TextView>(R.id.tvTab)) {
                        setTextColor(this@BoardingDroppingActivity.resources.getColor(R.color.colorPrimary))
                    }
                }
            }

            override fun onTabUnselected(it: TabLayout.Tab?) {
                it?.customView?.let {
                    with(it.findViewById<TextView>(R.id.tvTab)) {
                        setTextColor(this@BoardingDroppingActivity.resources.getColor(R.color.grayColor))
                    }
                }
            }

            override fun onTabReselected(it: TabLayout.Tab?) {

            }

        }.also { tabSelectedListener = it })
    }

    private fun clickListener() {
        img_back.setOnClickListener(this)
    }

    // The back arrow is the only view given this listener, and it just runs onBackPressed.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.img_back -> {
                onBackPressed()
            }
        }
    }

    // Treats the first child of the TabLayout as the strip holding one view per tab in tab order,
    // and disables the view at index.
    private fun disableTab(tabLayout: TabLayout, index: Int) {
        val tabStrip = tabLayout.getChildAt(0) as ViewGroup
        tabStrip.getChildAt(index).isEnabled = false
    }

    // Only logs the position; nothing else here reacts to it.
    override fun sendData(position: Int) {
        Log.d(TAG, "sendData $position")
    }

    // Called by a pager fragment with the chosen point; a tag equal to BoardingPointFragment.TAG
    // stores the pick-up choice, any other tag the drop-off choice. The tabs are rebuilt with the
    // same titles and the adapter is recreated on the drop-off page.
    override fun selectedPoint(str: String, tag: String) {
        tabsList.clear()
        if (tag == BoardingPointFragment.TAG) {
            selectedBoardingPoint = str
        } else {
            selectedDroppingPoint = str
        }
        tabsList.add(Tabs().apply {
            title = "Select Pick-up"
            selectedPoint = ""
        })
        tabsList.add(Tabs().apply {
            title = "Select Drop-off"
            selectedPoint = ""
        })
        setTabAdapter(false)
    }

    // super runs first; then, on a round trip with a return date, the return-type preference is
    // set to the FALSE string and HomeActivity starts in a cleared task, so no earlier screen
    // stays on the back stack.
    override fun onBackPressed() {
        super.onBackPressed()
        if (AppData.isRoundTrip()) {
            if (returnDate.isNotEmpty()) {
                ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
                val intent = Intent(this@BoardingDroppingActivity, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
        }
    }

}
