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

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {
    private val TAG = "CoachActivity"
    private var serviceDetailsUrl: String? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerGrid: GridLayoutManager? = null
    private var isRound = false
    private var gotoBPDP = false
    private var authToken = ""
    private var sourceId = ""
    private var destinationId = ""
    private var journeyDate: String? = null
    private var source = ""
    private var destination = ""
    private var busType = ""
    private var busName = ""
    private var departureTime = ""
    private var isRoundTrip = "false"
    private var selectedFilterPrice = ""
    private var selectedTabColor = ""
    private var isEPhoneBooking = "false"
    private var isWalletBooking = "false"
    private var smartMilesDiscount = ""
    private var isGSTAvailale = false
    private var isCancelProtect = true
    private var isGstApplicable = false
    var STATUS_AVAILABLE = 0
    var LOWER_STATUS_AVAILABLE = 1
    var UPPER_STATUS_AVAILABLE = 3
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    private var isSocialDistancingGuaranteed = false
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    private var is_hide_driver_seat = false
    private var upperAvalibility: Boolean? = false
    private lateinit var fareBreakupList: ArrayList<FareBreakup>
    var seatInfoDetails = ArrayList<SeatDetail>()
    var seatInfoL = ArrayList<SeatDetail>()
    var seatInfoU = ArrayList<SeatDetail>()
    var selectedIds = ""
    private var viaCityList = ArrayList<ViaCityDetail>()
    var selectedSeatDetails = ArrayList<SeatDetail>()
    var selectedSeatNumbers = ArrayList<String>()
    var selectedSeatColor = ""
    private var colorLegendsList: List<ColorLegends>? = null
    private var colorLegendsAdapter: ColorLegendsAdapter? = null
    private var adapter: FareBreakupAdapter? = null
    var seletedFareTab = 0
    var totalFare = 0.0
    private var totalPayableFare = 0.0
    private var returnDate = ""
    private var taxStatus = ""
    private var boardingAt = ""
    private var dropOff = ""
    private var boardingPt = ""
    private var droppingPt = ""
    private var description = ""
    private var reset = false
    private var is_show_description = false
    private var journeyDuration: String? = null
    private var filterPriceAdapter: FilterPriceAdapter? = null
    var filterPriceList: List<FilterPriceModel> = ArrayList()
    private var resId = ""
    private var deviceId = ""
    var buttonTextColor = 0

    var serviceDetails = ServiceDetails()
    private var tabsList: List<Tabs> = ArrayList()

    /**
     * Starts as the colorWhite resource, so buttons keep white text when no color response is
     * stored or parsing fails before the last step.
     */
    fun setColorTheme() {
        buttonTextColor = resources.getColor(R.color.colorWhite)
        // Color.parseColor throws on a malformed code. The catch only logs it, so any colors
        // applied before the failure stay in place.
        try {
            val appColorCodes = ModelPreferencesManager.appColorResponse
            if (appColorCodes != null) {
                selectedTabColor = appColorCodes.iconsAndButtonsColor
                // Clears the lower tab's drawable so the themed tab color can show instead.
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
                // SRC_IN replaces the icon's own colors with the placeholder color and keeps only
                // its shape.
                findViewById<ImageView>(R.id.img_back).setColorFilter(Color.parseColor(appColorCodes.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
                buttonTextColor =
                    Color.parseColor(appColorCodes.textTitleColor)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * setContentView must run first: init, the margin reset and the theme all look up views in
     * this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
        setColorTheme()

    }

    /**
     * Returns the popup so the caller can dismiss it. The anchor view is also passed on to
     * seatSelection as the seat that was tapped.
     */
    private fun showSeatSelectPopup(pop: View): PopupWindow {
        findViewById<View>(R.id.dimView).visibility = View.VISIBLE
        val inflater = this
            .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.gender_popup_menu, null)

        val maleIV = view.findViewById<AppCompatImageView>(R.id.maleIV)
        val femaleIV = view.findViewById<AppCompatImageView>(R.id.femaleIV)
        // UNSPECIFIED lets the content report its natural size before the popup wraps it.
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // The last argument makes the popup focusable, so an outside tap or back press dismisses
        // it.
        val popup = PopupWindow(
            view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        // genderType 1 is sent for the male icon and 2 for the female icon.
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
        // Hides the dim overlay however the popup closes, including outside taps that skip the
        // icon handlers.
        popup.setOnDismissListener {
            findViewById<View>(R.id.dimView).visibility = View.GONE
        }
        // Opens 5 px right of and 5 px below the anchor's bottom-left corner.
        popup.showAsDropDown(pop, 5, 5)
        return popup
    }

    override fun onResume() {
        super.onResume()
        // Coming back from boarding/dropping selection keeps the current seat state
        if (gotoBPDP) {
            // One-shot flag: it is cleared here so the next resume from anywhere else reloads
            // seats again.
            gotoBPDP = false
            return
        }
        try {
            if (selectedSeatDetails != null && selectedSeatDetails.size > 0) {
                // Any selection from before leaving the screen is dropped, and the summary goes
                // back to "no seat" with a fare of currency plus 0.
                selectedSeatDetails.clear()
                findViewById<TextView>(R.id.tvSelectedSeats).text =
                    getString(R.string.noSeatSelected)
                findViewById<TextView>(R.id.tvTotalFare).setText(AppData.currencyType + "0")
                findViewById<View>(R.id.bottom_sheet).visible()
                resetBottomMargin(false, findViewById<CoordinatorLayout>(R.id.mainParentLayout))
                findViewById<LinearLayout>(R.id.btnSeats).gone()
                // Records that this resume cleared an existing selection.
                reset = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only one details API runs. BP/DP fare takes priority over Bima, and the plain service
        // call is the fallback. With no network a toast is shown and the seat map is not reloaded.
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
     * fareBreakupList is lateinit and must be assigned before this runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private fun showFareBreakupDialog(data: FareBreakupModel) {
        val view = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_breakup, null)
        val totalPayableValueTV = view.findViewById<TextView>(R.id.totalPayableValueTV)
        val cancelIcon = view.findViewById<ImageView>(com.pelvemex.mba.charteredbus.R.id.cancelIV)

        val fareRV = view.findViewById<RecyclerView>(R.id.fareRV)

        // If fareBreakUpHash or paybleAmount is null, the string template shows the text "null"
        // after the currency symbol.
        totalPayableValueTV.text =
            "${AppData.currencyType}${data.fareBreakUpHash?.paybleAmount}"

        // A new adapter is created on every open, which replaces the one kept in the field.
        adapter = FareBreakupAdapter(this,this, fareBreakupList)
        fareRV.adapter = adapter

        val dialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
        dialog.setContentView(view)
        dialog.show()

        cancelIcon.setOnClickListener {
            dialog.dismiss()
        }
    }

}
