package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.charteredbus.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.google.android.material.bottomsheet.BottomSheetDialog

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    /**
     * lateinit: reading any of these fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private lateinit var dialog: Dialog

    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage

    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage

    private lateinit var fareBreakupList: ArrayList<FareBreakup>

    private lateinit var existingCustomerType: String
    private lateinit var journeyDateReturn: String

    private lateinit var validateMobileUrl: String
    private lateinit var signupUrl: String
    private lateinit var loginUrl: String
    private lateinit var confirmOtpUrl: String
    private lateinit var loginWithOtpUrl: String

    private var resId: String = ""
    private var returnResId: String = ""
    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""
    private val TAG = PassengerDetailsActivity::class.java.simpleName
    private var authToken: String = ""
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var firstName = ""
    private var age: String = ""
    private val emergencyName: String = "test"
    private var totalFare = "0.0"
    private var totalFareReturn = "0.0"
    private var returnDate = ""
    private var isGstApplicable = false
    private var gstNumber = ""
    private var registrationName = ""
    private var taxStatus = ""
    private var journeyDate: String = ""

    private var isRoundTrip = false

    private lateinit var travellersListReturn:  List<Travellers>

    private var isWakeupOn = false
    private var isWPSwitchOn = false

    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var travellersList:  List<Travellers>
    private var idCardList : List<FeedbackType> = ArrayList()
    private var idCardNames: List<String> = ArrayList()
    private var passportTag: String? = null
    private var passportPosition: Int? = null
    private var selectedTravellers : ArrayList<TravellersList> = ArrayList()
    private var alertBuilder: AlertDialog? = null
    /**
     * Non-null default, so colorCodes can be read even when no colour response has been stored.
     */
    private var colorCodes: AppColorCodes = AppColorCodes()
    private var source: String = ""
    private var destination: String = ""
    private val deviceId = ""
    private val platform = "Android"
    private var otpKey = ""
    private var otpKeySignup = ""
    private var buttonType = ""
    var stateList: List<State> = ArrayList()

    fun setColorTheme() {
        // With no stored colour response, no view is changed and colorCodes keeps its default
        // instance.
        if (ModelPreferencesManager.appColorResponse != null) {
            // The stored response must be an AppColorCodes; any other type makes this cast throw
            // ClassCastException.
            colorCodes =
                ModelPreferencesManager.appColorResponse as com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
            colorCodes.let {

                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                // The toolbar is always white; the colour codes are never applied to it.
                toolbar.setBackgroundColor(Color.WHITE)


                val sectionHeaderTextColor: String? = colorCodes?.sectionHeaderTextColor
                val contactDetails = findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_contact_details)

                changeColorCode(
                    sectionHeaderTextColor,
                    contactDetails,
                    0,
                    colorCodes?.sectionHeaderTextColor
                )

                val viewBgColor: String? = colorCodes?.viewBgColor

                val mainLayout = findViewById<LinearLayout>(com.pelvemex.mba.tsoperator.R.id.main_layout)
                changeColorCode(
                    viewBgColor,
                    mainLayout,
                    4,
                    colorCodes?.textFieldPlaceholderColor
                )

                // Parsed only to validate the placeholder colour; the value is not used
                Color.parseColor(colorCodes?.textFieldPlaceholderColor)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setColorTheme(), whose findViewById calls only find views once this
        // layout is set.
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_travellers)

        init()
        setColorTheme()
        countryCodeSpinner()
        setTravellersAdapter()
        setTravellersAdapterReturn()

        // Runs last, so the page event is sent only if every setup step above returned without
        // throwing.
        updateFirebase("passengerpage", "passengerPage", this)

    }

}
