package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ViaCityDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoarding
import com.pelvemex.mba.tsoperator.util.common.setCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.setDropping
import com.pelvemex.mba.tsoperator.util.common.setIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.setPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.setStageDetails
import com.pelvemex.mba.tsoperator.util.extentions.toast

class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {

    private lateinit var serviceDetailsUrl: String

    private var authToken: String? = null
    private var sourceId: String? = null
    private var destinationId: String? = null
    private var isRound: Boolean = false
    private var isRoundTrip: String? = null
    private var returnDate: String? = null
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    private var taxStatus: String? = null
    private var boardingAt: String? = null
    private var dropOff: String? = null
    private var deviceId: String? = null
    private var isSocialDistancingGuaranteed: Boolean = false
    private var viaCityList = ArrayList<ViaCityDetail>()

    private lateinit var colorLegendsList: MutableList<ColorLegends>
    private var reset: Boolean = false
    private var resId: String? = null
    private var journeyDuration: String? = null
    private lateinit var filterPriceList: MutableList<FilterPriceModel>
    private var serviceDetails: ServiceDetails? = null

    private var fareBreakupList: ArrayList<FareBreakup>? = null

    private val TAG: String = CoachActivity::class.java.simpleName
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
        // Each preference is copied only when present, so a missing key leaves the field at its
        // previous value.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus = ModelPreferencesManager.getString("pref tax status")!!
            // tvTaxStatus is only updated when a tax status is stored. Otherwise it keeps the text
            // it already has.
            findViewById<TextView>(R.id.tvTaxStatus).text = taxStatus
        }
    }

    private fun clickListener() {

        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnSeats).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnDone).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.bottombar).setOnClickListener(this)
        findViewById<Button>(R.id.lowertab).setOnClickListener(this)
        findViewById<Button>(R.id.uppertab).setOnClickListener(this)

    }

    private fun serviceDetailsApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        // authToken!! throws if getPrefData found no token in the stored login response.
        val call = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java).serviceDetails(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken!!,
        )
        // The full request string is passed to callRetrofit as the URL, and success matches on it
        // later, so the endpoint path decides which branch handles the reply.
        serviceDetailsUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, serviceDetailsUrl, this, findViewById(R.id.progress_bar), this)
    }

    private fun bpdpServiceDetailsApi() {
        if (AppData.isAllowBpDpFare()) {
            // These values are read with !! only when BP/DP fares are allowed, so a missing
            // preference throws here. When they are not allowed, boardingAt and dropOff keep
            // whatever they held before, which is null until set.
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

    override fun success(url: String, response: Any) {

        // Dispatch is by substring of the request URL. Any URL containing "fare_break_up" is cast
        // to FareBreakupModel, every other one to ServiceDetails, so a new call routed here needs
        // its own branch or the cast throws.
        if (url.contains("fare_break_up")) {
            val data = response as FareBreakupModel
            // A fresh list is created before prepareFareBreakupData runs, so entries from an
            // earlier fare breakup response are not carried over.
            fareBreakupList = ArrayList()
            prepareFareBreakupData(data)
            showFareBreakupDialog(data)
        } else {
            val data = response as ServiceDetails
            viaCityList = data.viaCityDetail
            // A non-empty message marks a failed lookup. It is only toasted, and none of the state
            // below is touched.
            if (data.message.isNullOrEmpty()) {
                setPaymentPageBannerURL(data.paymentPageBanner ?: "")

                // Both seat counts are zeroed before serviceDetailsResponse runs, so each response
                // starts from zero instead of keeping the counts of an earlier one.
                upperAvailableSeat = 0
                lowerAvailableSeat = 0
                isSocialDistancingGuaranteed = data.isSocialDistancingGuaranteed
                serviceDetails = data
                serviceDetailsResponse(data, 0)
                journeyDuration = data.duration
                // The return leg of a round trip keeps its popup under its own key, so it never
                // overwrites the onward leg's popup.
                if (AppData.isRoundTrip() && isRound) {
                    if (data.popupDetails?.id != null) {
                        // The old entry is removed before the new one is stored. A response
                        // without a popup id then clears any popup left by an earlier service
                        // instead of leaving it in place.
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

                data.stageDetails?.let { setStageDetails(it) }
                data.isGstApplicable?.let { setIsGSTApplicable(it) }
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

                // The two "Selected" legends are added first, so they lead the list ahead of
                // Available and Reserved.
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

                // The social distancing legend is added last, and only when this service
                // guarantees it.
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
                    val boarding = ArrayList<StageDetail>()
                    val dropping = ArrayList<StageDetail>()
                    // A stage whose type is neither 0 nor 1 goes into neither list.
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

                if (data.cost != null) {
                    // Cost is a comma-separated list that is deduplicated and stripped of empty
                    // entries. For example, "500,700,500," splits to 500, 700, 500 and an empty
                    // entry, and becomes ALL, 500, 700. Entries are not trimmed, so " 700" and
                    // "700" stay separate.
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
                    // "ALL" is always inserted at index 0, after the filtering, so it stays first
                    // whatever order the prices arrive in.
                    filterPriceList.add(0, all)
                    setFilterAdapter()
                }
                // When reset is set, the lists are rebuilt but the bottom dialog is not reopened.
                if (!reset) { showBottomDialog() }

            } else {
                toast(this, data.message!!)
            }
        }
    }

}
