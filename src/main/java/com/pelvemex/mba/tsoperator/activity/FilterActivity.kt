/*
 * Shows the sort and filter options for a bus list, seeded from intent extras, lets the user
 * toggle them, and hands the choices back as an activity result. onCreate fixes the flavor name,
 * then init reads the caller's sort type and saved lists, styles the tiles, wires clicks and
 * builds the sort, departure, arrival and bus-type data. Selection state lives in the isSelected
 * flags of the FilterBy and BusType items and in sortType, shared by both onClick methods. The row
 * adapters report taps through onClick(view, position), and the fixed bus tiles report through
 * onClick(View?). Apply gathers the flagged items, returns them with the full lists and finishes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByDepartureAdapter
import com.pelvemex.mba.tsoperator.adapter.SortByAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_filter.*

class FilterActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {

    // Log tag for the bus-type and click traces below.
    private val TAG = "FilterActivity"

    // Rebuilt by every setSortAdapter call, which clears it first so Clear does not stack
    // duplicate rows. It always ends with three entries.
    private val sortList = arrayListOf<SortBy>()
    // Starts as the four default time slots. If the caller sent a non-empty saved list, that list
    // replaces it, and both the adapter and Apply then work on the caller's items with their
    // flags.
    private var departureList = arrayListOf<FilterBy>()
    private var arrivalList = arrayListOf<FilterBy>()
    private var busTypeList = arrayListOf<BusType>()
    // These three are filled only on Apply, from the items whose isSelected is true, and returned
    // in the result.
    private var selectedDepartureList = arrayListOf<FilterBy>()
    private var selectedArrivalList = arrayListOf<FilterBy>()
    private var selectedBusTypeList = arrayListOf<BusType>()
    private lateinit var sortByAdapter: SortByAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var filterByDepartureAdapter: FilterByDepartureAdapter
    private lateinit var filterByAdapter: FilterByAdapter
    private var busTypeAdapter: BusTypeAdapter? = null
    // Chooses the icon set, layout manager and selected-tile colouring. It must be assigned before
    // init, because every setup method branches on it.
    private lateinit var name: String
    // Title of the chosen sort option, or empty for none. setSortAdapter matches it against the
    // row titles, and Apply returns it.
    private var sortType: String = ""
    // Index of sortType in sortList, or -1. Only a matching title overwrites it, so Clear resets
    // it to -1 itself.
    private var selectedPosition: Int = -1
    // Passed from the incoming intent to the result unchanged.
    private var busTypeSingle: String = ""
    private var selectedPositionBusType: Int = -1
    // The caller's saved lists. They stay empty when the extra is absent, and an empty list makes
    // the setup methods keep their defaults.
    private var deptList = arrayListOf<FilterBy>()
    private var arrList = arrayListOf<FilterBy>()
    private var busList = arrayListOf<BusType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        // Fixed here so that init and abcTravelsBusType, which both read it, see a value.
        name = "chartBusFlavor"

        init()

        // setColorTheme runs after init has built the lists, and abcTravelsBusType runs last so
        // its labels and tints are applied once the views are wired.
        setColorTheme()
        abcTravelsBusType()
    }

    // Sets the text and icons of the sleeper and seater tiles: sprinter and shuttle for the abc
    // subdomain, and sleeper and seater otherwise. In the second case the icon set depends on
    // name. Whatever the branch, the tints that follow are the same for every subdomain.
    private fun abcTravelsBusType() {
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            tvSleeperUnselected.text = getString(R.string.sprinter)
            tvSleeperSelected.text = getString(R.string.sprinter)
            tvSeaterUnselected.text = getString(R.string.shuttle)
            tvSeaterSelected.text = getString(R.string.shuttle)
            imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))
            imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))
        } else {
            tvSleeperUnselected.text = getString(R.string.sleeper)
            tvSleeperSelected.text = getString(R.string.sleeper)
            tvSeaterUnselected.text = getString(R.string.seater)
            tvSeaterSelected.text = getString(R.string.seater)
            // If name matches neither flavor, the images keep whatever the layout declares.
            if (name == "chartBusFlavor") {
                btnApply.setBackgroundResource(R.drawable.round_corner_button)
                imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.sleeper_icons_one))
                imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.sleeper_icons_one))
                imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.seater_icons_one))
                imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.seater_icons_one))
            } else if (name == "mainFlavor") {
                imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
                imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
                imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
                imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
            }
        }
        // Each tile is a pair of views, one selected and one unselected. Both are styled up front,
        // so onClick only swaps their visibility to show the state.
        imgSleeperSelected.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        imgSeaterSelected.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        imgAcSelected.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        imgNonAcSelected.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
        imgSleeperUnselected.setColorFilter(ContextCompat.getColor(this, R.color.blackColorShades))
        imgSeaterUnselected.setColorFilter(ContextCompat.getColor(this, R.color.blackColorShades))
        imgAcUnSelected.setColorFilter(ContextCompat.getColor(this, R.color.blackColorShades))
        imgNonAcUnselected.setColorFilter(ContextCompat.getColor(this, R.color.blackColorShades))
        tvSleeperUnselected.setTextColor(resources.getColor(R.color.blackColorShades))
        tvSeaterUnselected.setTextColor(resources.getColor(R.color.blackColorShades))
        tvAcUnSelected.setTextColor(resources.getColor(R.color.blackColorShades))
        tvNonAcUnselected.setTextColor(resources.getColor(R.color.blackColorShades))
        tvSleeperSelected.setTextColor(resources.getColor(R.color.colorPrimary))
        tvSeaterSelected.setTextColor(resources.getColor(R.color.colorPrimary))
        tvAcSelected.setTextColor(resources.getColor(R.color.colorPrimary))
        tvNonAcSelected.setTextColor(resources.getColor(R.color.colorPrimary))
    }

    // Reads the extras, normalises bus-type names, then builds the views. setBusAdapter depends on
    // the renaming loop having already run over busList.
    private fun init() {
        tv_back.text = getString(R.string.sortAndFilter)

        if (intent.hasExtra(getString(R.string.SORT_TYPE)))
            // hasExtra only guards against a missing key. The !! expects a present key to carry a
            // non-null string.
            sortType = intent.getStringExtra(getString(R.string.SORT_TYPE))!!
        if (intent.hasExtra(getString(R.string.BUS_TYPE_SINGLE)))
            busTypeSingle = intent.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
        if (intent.hasExtra(getString(R.string.DEPARTURE_LIST))) {
            // The caller must put an ArrayList of FilterBy here. Any other serialized type fails
            // this cast.
            deptList = intent.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.ARRIVAL_LIST))) {
            arrList = intent.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE_LIST))) {
            busList = intent.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as ArrayList<BusType>
        }
        // Renames the caller's items in place. For example, on the abc subdomain an item whose
        // busType equals the sleeper string resource becomes the sprinter string. setBusAdapter
        // and setFilterSelection then find it under the names they compare against.
        busList.forEach {
            Log.d(TAG, "selectedBusList ${it.busType} ${it.isSelected}")
            // this subdomain labels sleeper/seater as sprinter/shuttle
            if (AppData.subDomainName == getString(R.string.abc_subdomain)){
                if (it.busType == getString(R.string.sleeper)) {
                    it.busType = getString(R.string.sprinter)
                }
                if (it.busType == getString(R.string.seater)) {
                    it.busType = getString(R.string.shuttle)
                }
            }
        }

        // Listeners are wired before the data is built. setSortAdapter needs sortType from the
        // extras above.
        selectedLayoutBackgroundColor()
        clickListener()
        setSortAdapter()
        setDepartureAdapter()
        setArrivalAdapter()
        setBusAdapter()
    }

    // Recolors the four selected-tile backgrounds only when a stored app color response exists.
    // With none, the layouts keep their own drawables.
    private fun selectedLayoutBackgroundColor() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        appColorResponse?.let {
            if (name == "chartBusFlavor") {
                // The cast requires each selected tile's background to be a GradientDrawable; any
                // other drawable throws here.
                val shapeDrawable = (layout_ac_selected.background as GradientDrawable)
                // SRC_IN paints the fixed color only where the shape is opaque, so the rounded
                // outline is kept and its fill color is replaced.
                shapeDrawable.setColorFilter(PorterDuffColorFilter(Color.parseColor("#F2C21A"), PorterDuff.Mode.SRC_IN))
                val shapeDrawable1 = (layout_sleeper_selected.background as GradientDrawable)
                shapeDrawable1.setColorFilter(PorterDuffColorFilter(Color.parseColor("#F2C21A"), PorterDuff.Mode.SRC_IN))
                val shapeDrawable2 = (layout_seater_selected.background as GradientDrawable)
                shapeDrawable2.setColorFilter(PorterDuffColorFilter(Color.parseColor("#F2C21A"), PorterDuff.Mode.SRC_IN))
                val shapeDrawable3 = (layout_single_selected.background as GradientDrawable)
                shapeDrawable3.setColorFilter(PorterDuffColorFilter(Color.parseColor("#F2C21A"), PorterDuff.Mode.SRC_IN))
            } else if (name == "mainFlavor") {
                // Passes the response's icon-and-button and title colors, with the value 4, to
                // changeColorCode for each selected tile.
                changeColorCode(it.iconsAndButtonsColor, layout_ac_selected, 4, it.textTitleColor)
                changeColorCode(it.iconsAndButtonsColor, layout_sleeper_selected, 4, it.textTitleColor)
                changeColorCode(it.iconsAndButtonsColor, layout_seater_selected, 4, it.textTitleColor)
                changeColorCode(it.iconsAndButtonsColor, layout_single_selected, 4, it.textTitleColor)
            }
        }
    }

    // Routes all eleven buttons and tiles to onClick(View?). Rows inside the lists report through
    // the adapters instead.
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnClear.setOnClickListener(this)
        btnApply.setOnClickListener(this)
        layout_sleeper_selected.setOnClickListener(this)
        layout_sleeper_unselected.setOnClickListener(this)
        layout_seater_selected.setOnClickListener(this)
        layout_seater_unselected.setOnClickListener(this)
        layout_ac_selected.setOnClickListener(this)
        layout_ac_unselected.setOnClickListener(this)
        layout_single_selected.setOnClickListener(this)
        layout_single_unselected.setOnClickListener(this)
    }

    // Builds three unchecked options, then looks for the row whose title equals sortType. For
    // example, a sortType equal to the earlyDeparture string gives selectedPosition 1. The index
    // is handed to the adapter so that row starts marked.
    private fun setSortAdapter() {
        sortList.clear()
        sortList.add(SortBy().apply {
            sortByTitle = getString(R.string.cheapestFirst)
            checked = false
        })
        sortList.add(SortBy().apply {
            sortByTitle = getString(R.string.earlyDeparture)
            checked = false
        })
        sortList.add(SortBy().apply {
            sortByTitle = getString(R.string.lateDeparture)
            checked = false
        })


        for (i in 0 until sortList.size) {
            if (sortList[i].sortByTitle == sortType) {
                selectedPosition = i
            }
        }

        // layoutManager is a shared field. Later setters overwrite it, but each RecyclerView keeps
        // the instance it was given.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSortOptions.layoutManager = layoutManager
        sortByAdapter = SortByAdapter(this, this, sortList, selectedPosition)
        rvSortOptions.adapter = sortByAdapter
    }

    // Four six-hour windows covering the day. This method appends without clearing, so it is meant
    // to run once, from init.
    private fun setDepartureAdapter() {
        departureList.add(FilterBy().apply {
            time = "00:00 - 06:00"
            if (name == "chartBusFlavor") {
                icon = R.drawable.early_morning_sun_icon
            } else if (name == "mainFlavor") {
                icon = R.drawable.ic_early_morning
            }
            byText = getString(R.string.early_morning)
            byTimeText = getString(R.string.early_morning_time)
        })
        departureList.add(FilterBy().apply {
            time = "06:00 - 12:00"
            if (name == "chartBusFlavor") {
                icon = R.drawable.morning_sun_icon
            } else if (name == "mainFlavor") {
                icon = R.drawable.ic_morning
            }
            byText = getString(R.string.morning)
            byTimeText = getString(R.string.morning_time)
        })
        departureList.add(FilterBy().apply {
            time = "12:00 - 18:00"
            if (name == "chartBusFlavor") {
                icon = R.drawable.afternoon_sun_icon
            } else if (name == "mainFlavor") {
                icon = R.drawable.ic_noon
            }
            byText = getString(R.string.after_noon)
            byTimeText = getString(R.string.after_noon_time)
        })
        departureList.add(FilterBy().apply {
            time = "18:00 - 24:00"
            if (name == "chartBusFlavor") {
                icon = R.drawable.night_moon_icon
            } else if (name == "mainFlavor") {
                icon = R.drawable.ic_evening
            }
            byText = getString(R.string.night)
            byTimeText = getString(R.string.night_time)
        })

        // Both branches do the same swap to the caller's list. They differ only in layout: a
        // two-column vertical grid, or one horizontal row.
        if (name == "chartBusFlavor") {
            if (deptList.isNotEmpty())
                departureList = deptList

            // A span count of 2 with vertical orientation lays the four slots out as a 2 by 2
            // grid.
            rvDeparture.layoutManager = GridLayoutManager(this@FilterActivity, 2, GridLayoutManager.VERTICAL, false)
            filterByDepartureAdapter = FilterByDepartureAdapter(
                this, this,
                getString(R.string.DEPARTURE), departureList
            )
            rvDeparture.adapter = filterByDepartureAdapter
        } else if (name == "mainFlavor") {
            if (deptList.isNotEmpty())
                departureList = deptList
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvDeparture.layoutManager = layoutManager
            filterByDepartureAdapter = FilterByDepartureAdapter(
                this, this,
                getString(R.string.DEPARTURE), departureList
            )
            rvDeparture.adapter = filterByDepartureAdapter
        }
    }

    // Arrival slots carry only a time and an icon, with none of the text fields the departure
    // slots have.
    private fun setArrivalAdapter() {
        arrivalList.add(FilterBy().apply {
            time = "00:00 - 06:00"
            icon = R.drawable.ic_early_morning
        })
        arrivalList.add(FilterBy().apply {
            time = "06:00 - 12:00"
            icon = R.drawable.ic_morning
        })
        arrivalList.add(FilterBy().apply {
            time = "12:00 - 18:00"
            icon = R.drawable.ic_noon
        })
        arrivalList.add(FilterBy().apply {
            time = "18:00 - 24:00"
            icon = R.drawable.ic_evening
        })

        if (name == "chartBusFlavor") {
            if (arrList.isNotEmpty())
                arrivalList = arrList

            // With horizontal orientation the span count of 2 means two rows, so four slots form
            // two columns of two.
            rvArrival.layoutManager = GridLayoutManager(this@FilterActivity, 2, GridLayoutManager.HORIZONTAL, false)
            filterByAdapter = FilterByAdapter(this, this, getString(R.string.ARRIVAL), arrivalList)
            rvArrival.adapter = filterByAdapter
        } else if (name == "mainFlavor") {
            if (arrList.isNotEmpty())
                arrivalList = arrList
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvArrival.layoutManager = layoutManager
            filterByAdapter = FilterByAdapter(this, this, getString(R.string.ARRIVAL), arrivalList)
            rvArrival.adapter = filterByAdapter
        }

    }

    // The default names must equal the strings used in onClick and setFilterSelection: literal
    // Seater and Sleeper, or the shuttle and sprinter resources on the abc subdomain.
    private fun setBusAdapter() {
        busTypeList.add(BusType().apply {
            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                busType = getString(R.string.shuttle)
            } else {
                busType = "Seater"
            }
            icon = R.drawable.ic_seater
        })
        busTypeList.add(BusType().apply {
            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                busType = getString(R.string.sprinter)
            } else {
                busType = "Sleeper"
            }
            icon = R.drawable.ic_sleeper_seat
        })
        busTypeList.add(BusType().apply {
            busType = "AC"
            icon = R.drawable.ic_ac
        })
        busTypeList.add(BusType().apply {
            busType = "Non-AC"
            icon = R.drawable.ic_no_ac
        })

        // The caller's list replaces the defaults, and its flags restore the tiles. A flagged item
        // shows its selected view, and an unflagged one leaves the layout's initial visibility.
        // For example, Sleeper and AC flagged shows the selected sleeper and AC tiles. The !!
        // requires every passed item to have a non-null flag.
        if (busList.isNotEmpty()) {
            busTypeList = busList
            for (bus in busTypeList) {
                if (bus.isSelected!!) {
                    if (bus.busType == "Sleeper" || bus.busType == getString(R.string.sprinter)) {
                        layout_sleeper_unselected.gone()
                        layout_sleeper_selected.visible()
                    }
                    if (bus.busType == "Seater" || bus.busType == getString(R.string.shuttle)) {
                        layout_seater_unselected.gone()
                        layout_seater_selected.visible()
                    }
                    if (bus.busType == "AC") {
                        layout_ac_unselected.gone()
                        layout_ac_selected.visible()
                    }
                    if (bus.busType == "Non-AC") {
                        layout_single_unselected.gone()
                        layout_single_selected.visible()
                    }
                }
            }
        }

    }

    // Handles the activity's own buttons and the fixed bus tiles. Taps on list rows arrive through
    // onClick(view, position).
    override fun onClick(v: View?) {
        when (v?.id) {
            // The ids come from com.pelvemex.mba.charteredbus.R rather than the imported R. The views
            // inflated from activity_filter must carry these same ids, or no branch matches.
            com.pelvemex.mba.charteredbus.R.id.btn_back -> {
                onBackPressed()
            }
            com.pelvemex.mba.charteredbus.R.id.btnClear -> {
                // The sort list is reset by rebuilding its adapter with position -1. The departure
                // and arrival flags are cleared in place and their adapters refreshed. The bus
                // tiles have no adapter, so their flags and views are reset here one by one. The
                // screen stays open.
                sortType = ""
                selectedPosition = -1
                setSortAdapter()
                toast(this, getString(R.string.filter_cleared))

                for (de in departureList) {
                    de.isSelected = false
                }
                filterByDepartureAdapter.notifyDataSetChanged()
                for (ar in arrivalList) {
                    ar.isSelected = false
                }
                filterByAdapter.notifyDataSetChanged()
                for (bus in busTypeList) {
                    bus.isSelected = false
                }
                layout_sleeper_unselected.visible()
                layout_seater_unselected.visible()
                layout_ac_unselected.visible()
                layout_single_unselected.visible()

                layout_sleeper_selected.gone()
                layout_seater_selected.gone()
                layout_ac_selected.gone()
                layout_single_selected.gone()
            }
            // Tapping a selected tile deselects only that type.
            com.pelvemex.mba.charteredbus.R.id.layout_sleeper_selected -> {
                layout_sleeper_selected.gone()
                layout_sleeper_unselected.visible()
                Log.d(TAG, "onClick: Sleeper Is selected")
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                } else {
                    setFilterSelection("Sleeper", false)
                }
            }
            // Sleeper and seater exclude each other. Picking one shows the other as unselected and
            // clears its flag before setting this one. The AC and Non-AC pair below follows the
            // same pattern.
            com.pelvemex.mba.charteredbus.R.id.layout_sleeper_unselected -> {
                layout_sleeper_selected.visible()
                layout_sleeper_unselected.gone()
                layout_seater_selected.gone()
                layout_seater_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle), false)
                    setFilterSelection(getString(R.string.sprinter), true)
                } else {
                    setFilterSelection("Seater", false)
                    setFilterSelection("Sleeper", true)
                }
            }
            com.pelvemex.mba.charteredbus.R.id.layout_seater_selected -> {
                layout_seater_selected.gone()
                layout_seater_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle), false)
                } else {
                    setFilterSelection("Seater", false)
                }
            }
            com.pelvemex.mba.charteredbus.R.id.layout_seater_unselected -> {
                layout_seater_selected.visible()
                layout_seater_unselected.gone()
                layout_sleeper_selected.gone()
                layout_sleeper_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                    setFilterSelection(getString(R.string.shuttle), true)
                } else {
                    setFilterSelection("Sleeper", false)
                    setFilterSelection("Seater", true)
                }
            }
            com.pelvemex.mba.charteredbus.R.id.layout_ac_selected -> {
                layout_ac_selected.gone()
                layout_ac_unselected.visible()
                setFilterSelection("AC", false)
            }
            com.pelvemex.mba.charteredbus.R.id.layout_ac_unselected -> {
                layout_ac_selected.visible()
                layout_ac_unselected.gone()
                layout_single_selected.gone()
                layout_single_unselected.visible()
                setFilterSelection("Non-AC", false)
                setFilterSelection("AC", true)
            }
            com.pelvemex.mba.charteredbus.R.id.layout_single_selected -> {
                layout_single_selected.gone()
                layout_single_unselected.visible()
                setFilterSelection("Non-AC", false)
            }
            com.pelvemex.mba.charteredbus.R.id.layout_single_unselected -> {
                layout_single_selected.visible()
                layout_single_unselected.gone()
                layout_ac_selected.gone()
                layout_ac_unselected.visible()
                setFilterSelection("AC", false)
                setFilterSelection("Non-AC", true)
            }
            // Collects the flagged items in list order. The full lists with their flags are
            // returned too, under the same keys init reads, next to the selected subsets. The !!
            // calls require each item's flag to be non-null.
            com.pelvemex.mba.charteredbus.R.id.btnApply -> {
                for (de in departureList) {
                    if (de.isSelected!!)
                        selectedDepartureList.add(de)
                }
                for (ar in arrivalList) {
                    if (ar.isSelected!!)
                        selectedArrivalList.add(ar)
                }
                for (bus in busTypeList) {
                    if (bus.isSelected!!)
                        selectedBusTypeList.add(bus)
                }

                val intent = Intent()
                // Marks the result as coming from the apply action.
                intent.putExtra(getString(R.string.SCREEN_TAG), getString(R.string.apply))
                intent.putExtra(getString(R.string.SORT_BY), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), selectedDepartureList)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList)
                intent.putExtra(getString(R.string.ARRIVAL_TIME), selectedArrivalList)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList)
                intent.putExtra(getString(R.string.BUS_TYPE), selectedBusTypeList)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busTypeList)
                // Back instead goes through onBackPressed without calling setResult, which leaves
                // the caller with Android's default cancelled result and no data.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    // Sets the flag on every item whose busType equals the given name, so duplicate names all
    // change and an unmatched name changes nothing. This is why the names must match exactly,
    // including after the renaming in init.
    private fun setFilterSelection(bus: String, isSelected: Boolean) {
        for (type in busTypeList) {
            if (type.busType == bus) {
                type.isSelected = isSelected
            }
        }
    }

    // Callback from the row adapters, where the view's tag tells which list was tapped. A sort tap
    // stores that row's title; a position outside sortList would throw. A bus-type tap is only
    // logged. Other tags are ignored here, and the departure and arrival flags are read straight
    // from the items on Apply.
    override fun onClick(view: View, position: Int) {
        val tag = view.tag
        if (tag != null) {
            if (tag == getString(R.string.SORT_BY)) {
                sortType = sortList[position].sortByTitle!!
            }
            if (tag == getString(R.string.BUS_TYPE)) {
                val busTag = busTypeList[position].busType!!
                Log.d(TAG, "busTag $busTag")
            }
        }
    }

    // Called from onCreate. Its body is empty, so the theming comes from
    // selectedLayoutBackgroundColor and abcTravelsBusType.
    fun setColorTheme() {
    }
}
