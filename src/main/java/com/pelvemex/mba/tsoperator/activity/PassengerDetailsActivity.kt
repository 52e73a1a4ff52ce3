/*
 * Collects passenger details for the seats picked earlier and hands them on as a SeatDetails extra
 * to PaymentDetailsActivity, for an onward trip and, when a return date is stored, a return trip.
 * onCreate builds the screen in a fixed order: init reads intent extras and stored preferences and
 * fills the card-type lists, then the theme, the country-code spinner and the two traveller lists
 * are set up. travellersList and travellersListReturn hold one Travellers per seat, and save code
 * pairs entry i with child i of the matching RecyclerView. For the Auto and Forced login types,
 * the proceed button first opens a sign-up dialog whose OTP login or sign-up calls end back in
 * savePassengerData. Every network call goes through ApiRepo.callRetrofit with this activity as
 * listener, and success routes each response by comparing its url with the request URL stored when
 * that call was made.
 */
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
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.common.schedule
import com.pelvemex.mba.tsoperator.util.common.scheduleReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import android.graphics.Typeface
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import android.content.Intent
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.adapter.StateListAdapter
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.util.common.boardingPoint as boardingPointSeatLayout
import com.pelvemex.mba.tsoperator.util.common.boardingPointReturn as boardingPointReturnSeatLayout
import com.pelvemex.mba.tsoperator.util.common.droppingPoint as droppingPointSeatLayout
import com.pelvemex.mba.tsoperator.util.common.droppingPointReturn as droppingPointReturnSeatLayout
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
import com.google.gson.Gson
import java.io.Serializable
import java.math.BigInteger
import java.security.SecureRandom
import retrofit2.Call
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import android.app.Activity
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_EXISTING_CUSTOMER
import com.pelvemex.mba.tsoperator.util.constants.RESULT_CODE_PASSPORT
import android.view.LayoutInflater
import android.widget.ImageView
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel

/**
 * Plays several listener roles at once: OnItemClickListener receives row clicks from the adapters
 * (state rows and passport date fields), View.OnClickListener handles the screen's buttons,
 * DialogMultiButtonListener receives the three buttons of the sign-up dialog, ApiListener receives
 * every network result, and AlertOTPDialogListener receives the OTP dialog's submit, resend and
 * close actions.
 */
class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    /**
     * Onward schedule copied from the shared schedule value in init; being lateinit, reading it
     * before init runs throws.
     */
    private lateinit var schedules: Result
    /**
     * Assigned only in init's round-trip branch, so it stays uninitialized on a one-way booking.
     */
    private lateinit var schedulesReturn: Result

    /**
     * Replaced by a new sheet each time showGstInfoDialog runs; the fare breakup sheet uses its
     * own local variable instead.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog

    /**
     * Assigned only by showStateDialog; state rows exist only inside that dialog, so it is already
     * set by the time onClick(view, position) dismisses it for a state row.
     */
    private lateinit var dialog: Dialog

    /**
     * This and the three Stage fields below are copied from the shared seat-layout values each
     * time fareBreakupApi runs, and only their ids are sent.
     */
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage

    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage

    /**
     * Replaced with a new empty list in success before prepareFareBreakupData fills it, so each
     * breakup sheet shows only the latest response's lines.
     */
    private lateinit var fareBreakupList: ArrayList<FareBreakup>

    /**
     * "Single" or "Round", set just before ExistingCustomerActivity is started; onActivityResult
     * fills the onward rows for "Single" and the return rows for any other non-null value.
     */
    private var existingCustomerType: String? = null
    /**
     * Return journey date already formatted by getDateEDMYY; set only when the stored return date
     * is non-empty.
     */
    private var journeyDateReturn: String? = null

    /**
     * These five fields hold the string form of the last request of each kind; success compares
     * its url argument with them to decide how to cast and handle a response, and each is
     * overwritten by the next call of its kind.
     */
    private var validateMobileUrl: String? = null
    private var signupUrl: String? = null
    private var loginUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var loginWithOtpUrl: String? = null

    /**
     * Onward reservation id read from preferences and sent first in the fare breakup request;
     * returnResId below is sent in the same request.
     */
    private var resId: String = ""
    private var returnResId: String = ""
    /**
     * Same routing role as the URL fields above, for the state list and the pin code lookup.
     */
    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""
    private val TAG = PassengerDetailsActivity::class.java.simpleName
    /**
     * Empty means no customer is logged in. That decides whether GST fields are prefilled and
     * whether proceed saves directly or goes through the sign-up flow. It is filled from the
     * stored login response, or after a successful OTP or password login.
     */
    private var authToken: String = ""
    /**
     * Start from the stored login response; savePassengerData and savePassengerDataAutoSignup
     * overwrite them with what is on screen once the contact checks pass.
     */
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    // The password of an account made here: random, so that knowing the mobile number does not open it
    private val accountPassword: String by lazy { BigInteger(130, SecureRandom()).toString(32) }
    /**
     * Prefills the first onward traveller; for the Auto and Forced login types it is replaced by
     * that traveller's first name and then sent in the sign-up request.
     */
    private var firstName = ""
    private var age: String = ""
    /**
     * Never assigned after declaration; savePassengerData copies it into Contacts.emergencyName.
     */
    private val emergencyName: String = ""
    private var totalFare = "0.0"
    private var totalFareReturn = "0.0"
    /**
     * Non-empty together with AppData.isRoundTrip turns on every return-trip path: the return
     * section, the return seat list and the return validation loops.
     */
    private var returnDate = ""
    /**
     * Loaded from preferences; when true, getPrefData shows the business-travel section, and init
     * may hide it again when getIsGSTApplicable is false.
     */
    private var isGstApplicable = false
    /**
     * Stored GST details of a logged-in customer; copied into the GST fields only when the
     * business-travel box is ticked and authToken is non-empty.
     */
    private var gstNumber = ""
    private var registrationName = ""
    private var taxStatus = ""
    private var journeyDate: String = ""

    // whether round trip or not
    private var isRoundTrip = false

    /**
     * One "Round" entry per return seat, built by setTravellersAdapterReturn; entry i belongs to
     * child i of rvTravellersReturn.
     */
    private lateinit var travellersListReturn: MutableList<Travellers>

    /**
     * Both flags follow their switches and are passed to PaymentDetailsActivity as extras.
     */
    private var isWakeupOn = false
    private var isWPSwitchOn = false

    /**
     * Assigned twice during onCreate; setTravellersAdapterReturn runs last, so afterwards this
     * refers to the return list's adapter, and rvTravellers keeps its own onward adapter. The same
     * holds for layoutManager below.
     */
    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * One "Single" entry per selected seat, in the order getSelectedSeats returns them; list index
     * i matches child i of rvTravellers.
     */
    private lateinit var travellersList: MutableList<Travellers>
    /**
     * Filled in init with a "Select Card" placeholder at position 0 followed by
     * AppData.idCardTypes; idCardNames holds the matching names. init runs before the adapters are
     * built, so both adapters receive the filled lists.
     */
    private var idCardList: MutableList<FeedbackType> = ArrayList()
    private var idCardNames: MutableList<String> = ArrayList()
    /**
     * Set when a passport date field is clicked, before CalendarActivity starts. onActivityResult
     * reads them to find the row and the list, and getRecyclerView reads them to decide whether
     * the issue or the expiry date is written.
     */
    private var passportTag: String? = null
    private var passportPosition: Int? = null
    /**
     * Travellers returned by ExistingCustomerActivity; passed back to it on the next onward pick
     * and used to fill the rows by index.
     */
    private var selectedTravellers : ArrayList<TravellersList> = ArrayList()
    /**
     * The OTP dialog, stored by onLoginClick or onCloseClick; it is cancelled after a successful
     * OTP or password login, which can only follow an onLoginClick, so it is set by then.
     */
    private lateinit var alertBuilder: AlertDialog
    private var colorCodes: AppColorCodes = AppColorCodes()
    /**
     * From the SOURCE and DESTINATION extras; shown when the schedule has no origin or destination
     * and passed on to PaymentDetailsActivity.
     */
    private var source: String = ""
    private var destination: String = ""
    /**
     * Sent as the device id in the fare breakup and OTP login requests.
     */
    private val deviceId = ""
    private val platform = "Android"
    /**
     * Key returned with the login OTP and sent back by confirmOtpApi; otpKeySignup plays the same
     * role for the sign-up OTP from validateMobileApi.
     */
    private var otpKey = ""
    private var otpKeySignup = ""
    /**
     * "Login" or "Signup", set by the sign-up dialog's centre and right buttons; onLoginClick uses
     * it to send the entered OTP to confirmOtpApi or to signupApi.
     */
    private var buttonType = ""
    // states shown in the state dialog
    private var stateList: MutableList<State> = mutableListOf()

    /**
     * Applies the stored app colours and leaves the screen unchanged when none are stored. The
     * section-header colour goes to the contact-details heading and the view background colour to
     * the main layout, with the mode numbers and the placeholder colour passed to changeColorCode.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.appColorResponse != null) {
            colorCodes =
                ModelPreferencesManager.appColorResponse as com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
            colorCodes.let {

                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                // The toolbar is set to white whatever colour codes are stored.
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
            }
        }
    }


    /**
     * The order of calls matters: init must load the login name and age and fill the card-type
     * lists before setTravellersAdapter builds the rows, and setTravellersAdapterReturn runs last,
     * which leaves travellersAdapter pointing at the return adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_travellers)

        init()
        setColorTheme()
        countryCodeSpinner()
        setTravellersAdapter()
        setTravellersAdapterReturn()

        updateFirebase("passengerpage", "passengerPage", this)

    }

    /**
     * Reads the intent and preferences, fills the trip header, wires every field listener, shows
     * or hides the GST and return-trip sections, builds the card-type lists and finally requests
     * the state list.
     */
    private fun init() {
        // Tapping the breakup text asks the server for a fare breakup; the sheet opens only when
        // that response reaches success.
        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener {
            fareBreakupApi()
        }

        firebaseLogEvent(
            this,
            "passenger_details",
            "passenger_details",
            "passenger details page"
        )

        // Uses AppData.phoneNumCount, the same count that proceed validation checks, on the mobile
        // number field through mobileNumberLengthSet.
        AppData.phoneNumCount.mobileNumberLengthSet(findViewById<TextInputEditText>(R.id.etMobileNumber))

        // An extra replaces the empty default only when it is present; the !! throws if the extra
        // exists but holds null.
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        // Clears the stored journey-date-changed flag every time this screen opens.
        ModelPreferencesManager.removeString("pref journey date changed")

        // Must run before the header and contact fields below, since they show the fare, date,
        // email and phone it loads.
        getPrefData()

        // From here on, schedules must hold the shared schedule; its origin and destination fall
        // back to the intent's source and destination when null.
        schedules = schedule

        findViewById<TextView>(R.id.tvSourceDest).setText(((schedules.origin
            ?: source) + " - " + (schedules.destination ?: destination)))
        findViewById<TextView>(R.id.tvDeptTime).setText(schedules.depTime)
        findViewById<TextView>(R.id.tvArrivalTime).setText(schedules.arrTime)

        // Two-decimal formatting: a stored fare of "1234.5" shows as the currency, a space and
        // "1234.50". The total below uses the same format without the space, and round trips
        // overwrite it later.
        findViewById<TextView>(R.id.tvFare).setText(
            AppData.currencyType + " " + String.format(
                "%.2f",
                totalFare.toDouble()
            )
        )

        findViewById<TextView>(R.id.tvDateTime).setText(journeyDate)

        findViewById<TextView>(R.id.tvTotalFare).text =
            AppData.currencyType + String.format(
                "%.2f",
                totalFare.toDouble()
            )

        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        clickListener()
        // The WhatsApp row is shown only when AppData.sendBookingViaWhatsapp is set.
        if (AppData.sendBookingViaWhatsapp) findViewById<RelativeLayout>(R.id.layout_whatsapp).visible() else findViewById<RelativeLayout>(
            R.id.layout_whatsapp
        ).gone()

        // Takes the switch's initial state; the listener below keeps isWPSwitchOn in step
        // afterwards.
        if (findViewById<Switch>(R.id.switchWhatsapp).isChecked) {
            isWPSwitchOn = true
        } else {
            isWPSwitchOn = false
        }

        findViewById<Switch>(R.id.switchWhatsapp).setOnCheckedChangeListener { _, isChecked ->
            isWPSwitchOn = isChecked
        }

        findViewById<Switch>(R.id.switchWakeup).setOnCheckedChangeListener { _, isChecked ->
            isWakeupOn = isChecked
        }

        // Ticking shows the GST section and prefills the stored GST number and name only for a
        // logged-in customer; unticking clears both fields and hides the section, so the GST
        // checks on save no longer apply.
        findViewById<CheckBox>(R.id.chkBusinessTravel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_gst).visible()
                if (authToken.isNotEmpty()) {
                    findViewById<TextInputEditText>(R.id.etGst).setText(gstNumber)
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText(registrationName)
                } else {
                    findViewById<TextInputEditText>(R.id.etGst).setText("")
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                }
            } else {
                findViewById<TextInputEditText>(R.id.etGst).setText("")
                findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                findViewById<LinearLayout>(R.id.layout_gst).gone()
            }
        }

        // Runs the pin code lookup only when the text length becomes exactly 6. Typing a seventh
        // digit does not call it again, but deleting back to six digits does.
        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 6) {
                    getPinCodeDetailAPI(s,true)
                }
            }
        })

        // Runs the same lookup keyed on the GST number when its length reaches exactly 15, so a
        // completed GST number can fill state and city too.
        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 15) {
                    getPinCodeDetailAPI(s,false)
                }
            }
        })

        // Copies onward traveller i into child i of the return list; the lists sit in a
        // NestedScrollView, so every row is laid out and has its child. Any exception,
        // such as a non-numeric card type, is caught and only logged.
        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { _, isChecked ->
            try {
                // Copying writes only into the return rows' views, row by row, for as many rows as
                // there are onward travellers; travellersListReturn itself is not changed here.
                if (isChecked) {
                    if (travellersList.isNotEmpty()) {
                        for (i in 0 until travellersList.size) {
                            if (findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i) != null) {
                                val view =
                                    findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(
                                        i
                                    )
                                val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                                val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                                val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                                val etCardNumber =
                                    view.findViewById<TextInputEditText>(R.id.etCardNumber)
                                val spinnerCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
                                val radioMale = view.findViewById<RadioButton>(R.id.rb_male)
                                val radioFemale = view.findViewById<RadioButton>(R.id.rb_female)
                                etFirstName.setText(travellersList[i].firstName)
                                etLastName.setText(travellersList[i].lastName)
                                etAge.setText(travellersList[i].age)
                                etCardNumber.setText(travellersList[i].idCardNumber)
                                // The stored card type is turned into an Int and used as a spinner
                                // position, where position 0 is the "Select Card" entry.
                                val idCardType = travellersList[i].idCardType
                                if (idCardType != null) {
                                    spinnerCardType.setSelection(idCardType.toInt(), true)
                                }
                                Log.d(TAG, "travellersList====> ${travellersList[i].gender}")

                                // Gender text containing "mr" but not "mrs", in any case, selects
                                // male. Any other value selects female; a missing one selects neither.
                                val gender = travellersList[i].gender
                                if (gender == null) {
                                    radioMale.isChecked = false
                                    radioFemale.isChecked = false
                                } else if (gender.contains("Mr",true) && !gender.contains("Mrs",true)) {
                                    radioMale.isChecked = true
                                    radioFemale.isChecked = false
                                } else {
                                    radioMale.isChecked = false
                                    radioFemale.isChecked = true
                                }
                                // Clears any errors left by an earlier save attempt on the copied
                                // fields.
                                etFirstName.error = null
                                etLastName.error = null
                                etAge.error = null
                                etCardNumber.error = null
                            }

                        }
                    }

                } else {
                    // Unticking clears only the name, age and card number fields of the return
                    // rows; the card spinner and gender buttons keep their values.
                    for (i in 0 until travellersList.size) {
                        val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                        val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                        val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                        val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                        val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                        etFirstName.setText("")
                        etLastName.setText("")
                        etAge.setText("")
                        etCardNumber.setText("")
                    }
                    // travellersAdapter is the return adapter at this point, so the return list is
                    // rebound.
                    travellersAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }

        // Without GST, the business-travel, tax-status and pin code sections and their divider are
        // hidden, and savePassengerData skips the pin code, state and city checks.
        if (!getIsGSTApplicable()) {
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
            findViewById<View>(R.id.forthV).gone()
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        }

        // Both AppData.isRoundTrip and a non-empty stored return date are needed; with them,
        // isRoundTrip becomes true and the return header is shown with origin and destination
        // swapped as fallbacks.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
            isRoundTrip = true

            schedulesReturn = scheduleReturn
            findViewById<TextView>(R.id.tvSourceDestReturn).setText(((schedulesReturn.origin
                ?: destination) + " - " + (schedulesReturn.destination ?: source)))
            findViewById<TextView>(R.id.tvDeptTimeReturn).setText(schedulesReturn.depTime)
            findViewById<TextView>(R.id.tvArrivalTimeReturn).setText(schedulesReturn.arrTime)

            // The return fare is shown as stored, without two-decimal formatting.
            findViewById<TextView>(R.id.tvFareReturn).setText(
                AppData.currencyType + " " + totalFareReturn
            )

            findViewById<TextView>(R.id.tvDateTimeReturn).setText(journeyDateReturn)

            // The total adds both fares: "500" and "450.5" give 950.5, shown as "950.50".
            val totalFareVal = totalFare.toDouble() + totalFareReturn.toDouble()
            findViewById<TextView>(R.id.tvTotalFare).text = (AppData.currencyType + " " + (String.format("%.2f", totalFareVal)))
            findViewById<TextView>(R.id.tv_back).setText(getString(R.string.passenger_details))
            findViewById<TextView>(R.id.tv_back).setTextColor(ContextCompat.getColor(this, R.color.charted_blue))
        } else {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
            findViewById<TextView>(R.id.tv_back).setText(getString(R.string.passenger_details))
            findViewById<TextView>(R.id.tv_back).setTextColor(ContextCompat.getColor(this, R.color.charted_blue))
        }

        if (authToken.isNotEmpty()) {
            findViewById<TextView>(R.id.tvExistingCustomer).visible()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
        } else {
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        }

        // The placeholder goes in first so it always sits at spinner position 0; validation treats
        // a selected "Select Card" entry as no card chosen.
        FeedbackType().apply {
            id = 0
            name = "Select Card"
        }.also {
            idCardList.add(it)
        }

        // Each server card type is turned into a FeedbackType with its id and name, after the
        // placeholder.
        if (AppData.idCardTypes.isNotEmpty()) {
            for (i in AppData.idCardTypes) {
                FeedbackType().apply {
                    id = i.cardId
                    name = i.cardType
                }.also {
                    idCardList.add(it)
                }
            }
        }

        // Keeps idCardNames index-aligned with idCardList; the !! throws if a card type has no
        // name.
        for (j in idCardList)
            idCardNames.add(j.name!!)

        // Ticking the box here fires its listener (the box changes from unticked), which shows the
        // GST section and, when logged in, fills the stored GST number and name. Setting false on
        // an unticked box fires nothing.
        if (gstNumber != null && gstNumber!!.isNotEmpty()) {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = false
        }
        // Requested last, after authToken has been loaded, because the token goes into the
        // request.
        callStateListApi()
    }

    /**
     * Set to the text of the item picked in the country-code spinner.
     */
    private var countryCode = ""

    /**
     * Every read sits in one try, so an exception stops the remaining reads and leaves their
     * defaults. For example, a stored login whose customer has no token throws at the first !!,
     * and then the journey date, fares and GST values are not loaded either.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
                // A missing customer or token makes this !! throw; the catch below logs it.
                authToken = loginResponse?.body?.customer?.authenticationToken!!
                emailAddress = loginResponse?.body?.customer?.email?.toString() ?: getString(R.string.empty)
                phoneNumber = loginResponse?.body?.customer?.mobileNumber?.toString() ?: getString(R.string.empty)
                // Like email and mobile number, a missing age falls back to R.string.empty
                // instead of throwing.
                age = loginResponse?.body?.customer?.age?.toString() ?: getString(R.string.empty)
                // Unlike email, phone and age, a missing first name throws here rather than
                // falling back.
                firstName = loginResponse?.body?.customer?.firstName!!.toString()
            }
            // The stored day is reformatted for display; the !! throws when getDateEDMYY returns
            // null.
            ModelPreferencesManager.getString("pref journey date day")?.let {
                journeyDate = getDateEDMYY(it)!!


            }
            ModelPreferencesManager.getString("pref reservation id")?.let {
                resId = it
            }
            ModelPreferencesManager.getString("pref reservation id return")?.let {
                returnResId = it
            }
            ModelPreferencesManager.getString("pref journey date day return")?.let {
                // An empty stored return date leaves journeyDateReturn null.
                if (it.isNotEmpty()) journeyDateReturn = getDateEDMYY(it)!!
            }
            Log.d(TAG, "totalFare=====> ${ModelPreferencesManager.getString("pref total fare")}")
            // A missing preference keeps "0.0"; an empty one is replaced with "0.0".
            ModelPreferencesManager.getString("pref total fare")?.let {
                totalFare = it
                if(it.isEmpty()){
                    totalFare = "0.0"
                }
            }
            ModelPreferencesManager.getString("pref total fare return")?.let {
                totalFareReturn = it
                if(it.isEmpty()){
                    totalFareReturn = "0.0"
                }
            }
            ModelPreferencesManager.getString("pref return date")?.let {
                returnDate = it
            }
            ModelPreferencesManager.getString("pref gst number")?.let {
                gstNumber = it
            }
            ModelPreferencesManager.getString("pref registration name")?.let {
                registrationName = it
            }
            ModelPreferencesManager.getString("pref tax status")?.let {
                taxStatus = it
            }
            ModelPreferencesManager.getBoolean("pref gst applicable")?.let {
                isGstApplicable = it
            }

            // Only shows the business section; init's later GST check can hide it again, since
            // init runs that check after this method.
            if (isGstApplicable) {
                findViewById<LinearLayout>(R.id.layout_business).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Fills the country-code spinner from getCountryCodes; any exception is logged and leaves the
     * spinner as it was.
     */
    private fun countryCodeSpinner() {
        try {
            val countryCodeList = ArrayList<String>()
            countryCodeList.addAll(getCountryCodes())
            // Fall back to the Indian dialling code when no codes are available
            if (countryCodeList.size <= 0) {
                countryCodeList.add("91")
            }

            val adapter = ArrayAdapter(this, R.layout.spinner_layout_mobile, countryCodeList)
            findViewById<Spinner>(R.id.spinnerCountryCode).adapter = adapter

            // For the subdomain matching abc_subdomain, the second code is preselected when at
            // least two exist; otherwise the spinner starts on the first.
            if (AppData.subDomainName == getString(R.string.abc_subdomain) && countryCodeList.size > 1) {
                findViewById<Spinner>(R.id.spinnerCountryCode).setSelection(1)
            }
            findViewById<Spinner>(R.id.spinnerCountryCode).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Stores the picked code and shows the selected view bold in the support colour;
                // the view can be null, so it is styled only when present.
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    countryCode = parent.getItemAtPosition(position).toString()
                    view?.let {
                        (it as TextView).setTypeface(null, Typeface.BOLD)
                        it.setTextColor(ContextCompat.getColor(applicationContext, R.color.pelvemex_background_color_support_operator))
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Every screen button listed here goes to onClick(View?), which switches on the view id.
     */
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.proceed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomerReturn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etStateList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.gstInfoIV).setOnClickListener(this)
    }

    /**
     * Builds the state list call with the auth token, keeps its URL so success can recognise the
     * response, and runs it through ApiRepo with the shared progress bar.
     */
    private fun callStateListApi() {

        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getStateListWithGST(authToken, ":IN", true)
        stateListUrl = call.request().toString()
        Log.d(TAG, "stateListCall: stateListUrl $stateListUrl")
        ApiRepo.callRetrofit(call, this, stateListUrl, this, findViewById(R.id.progress_bar), this)
    }

    // When isPinCode is true, text is the pin code and the GST number comes from the form;
    // otherwise text is the GST number and the pin code comes from the form.
    private fun getPinCodeDetailAPI(text:Editable,isPinCode:Boolean){
        // Both branches send the pin code first and the GST number second; only the source of each
        // value differs.
        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        // Example: with "123456" typed as the pin code and an empty GST field, the request carries
        // "123456" and "".
        if (isPinCode){
            val call = apiInterface.getPinCodeDetails(text.toString(),findViewById<TextInputEditText>(R.id.etGst).text.toString())
            // Stored so that success can compare its url argument with it and handle the response
            // as pin code data.
            pinCodeApiUrl = call.request().toString()
            ApiRepo.callRetrofit(call, this, pinCodeApiUrl, this, findViewById(R.id.progress_bar), this)
        }else{
            val call = apiInterface.getPinCodeDetails(findViewById<TextInputEditText>(R.id.etPincode).text.toString(),text.toString())
            pinCodeApiUrl = call.request().toString()
            ApiRepo.callRetrofit(call, this, pinCodeApiUrl, this, findViewById(R.id.progress_bar), this)
        }
        Log.d(TAG,"getPinCodeDetailsCall: getPinCodeDetails $pinCodeApiUrl")
    }

    /**
     * Builds a separate Retrofit instance with a Gson converter.
     */
    fun initRetrofit(): Retrofit {

        return Retrofit.Builder()
            .baseUrl("http://staging.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // The first traveller is prefilled with the logged-in customer's name and age
    private fun setTravellersAdapter() {
        // Builds one "Single" traveller per selected seat, copying the seat number, the
        // ladies-seat flag and the selected gender, and binds them to rvTravellers.
        travellersList = ArrayList<Travellers>()
        val selectedSeats = getSelectedSeats()
        val size = selectedSeats.size

        for (i in 0 until size) {
            // Only the first traveller gets the logged-in name and age; every other row starts
            // with empty name and age.
            if(i==0){
                val travellers = Travellers()
                travellers?.firstName = firstName
                travellers?.lastName = ""
                travellers?.age = age
                travellers?.seatNumber = selectedSeats[i].number
                travellers?.journeyType = "Single"
                travellers?.ladiesSeat = selectedSeats[i]?.isLadiesSeat
                travellers?.selectedGender = selectedSeats[i]?.selectedGender
                travellersList?.add(travellers!!)
            }else {

                val travellers = Travellers()
                travellers?.firstName = ""
                travellers?.lastName = ""
                travellers?.age = ""
                travellers?.seatNumber = selectedSeats[i].number
                travellers?.journeyType = "Single"
                travellers?.ladiesSeat = selectedSeats[i]?.isLadiesSeat
                travellers?.selectedGender = selectedSeats[i]?.selectedGender
                travellersList?.add(travellers!!)
            }
        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTravellers).layoutManager = layoutManager
        // The adapter receives this activity both as context and as item-click listener, so its
        // clicks come back to onClick(view, position).
        travellersAdapter =
            TravellersAdapter(this, this, travellersList!!,idCardList,idCardNames)
        findViewById<RecyclerView>(R.id.rvTravellers).adapter = travellersAdapter


    }

    /**
     * Request code for `CalendarActivity` date picks. It must stay different from
     * RESULT_CODE_EXISTING_CUSTOMER, which is used for `ExistingCustomerActivity`, so the two
     * results can be told apart.
     */
    companion object {
        /**
         * Request code used when CalendarActivity is started for a passport date; onActivityResult
         * routes by the SCREEN_TAG extra rather than by this code.
         */
        const val PASSPORT_TAG = RESULT_CODE_PASSPORT
    }

    /**
     * Builds a fare breakup request from the shared seat selections and boarding and dropping
     * stages, sends it with the reservation ids and token, and lets success show the result.
     */
    private fun fareBreakupApi() {
        val client = APIClient.provideOkHttpClient()
        val retrofit: Retrofit = APIClient.getClient(client)!!
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)

        var fareBreakupRequest = FareBreakupRequest()
        var totalSelectedSeats: String = ""
        var selectedSeatItem: ArrayList<String> = ArrayList()
        // selectedSeats
        for (i in 0..selectedSeats?.size!! - 1) {
            totalSelectedSeats = when (i == 0) {
                true -> "${selectedSeats!![i]?.number!!}"
                else -> "$totalSelectedSeats,${selectedSeats!![i]?.number!!}"
            }
            selectedSeatItem.add(selectedSeats!![i]?.number!!)
        }
        fareBreakupRequest?.seatNumbers = selectedSeatItem
        fareBreakupRequest?.noOfSeats = selectedSeatItem?.size
        // Return seats are added only on a round trip with a return date; if return seats exist
        // otherwise, an empty list is set instead.
        if (selectedSeatsReturn != null && selectedSeatsReturn.size > 0) {
            var totalSelectedSeatsReturn: ArrayList<String> = ArrayList()
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                for (i in 0..selectedSeatsReturn.size - 1) {
                    totalSelectedSeatsReturn.add(selectedSeatsReturn[i].number!!)
                }
            }
            fareBreakupRequest?.returnSeatNumbers = totalSelectedSeatsReturn
        }

        // These lateinit fields are first assigned here, from the shared seat-layout selections,
        // each time a breakup is requested.
        boardingPoint = boardingPointSeatLayout
        dropOffPoint = droppingPointSeatLayout
        boardingPointReturn = boardingPointReturnSeatLayout
        dropOffPointReturn = droppingPointReturnSeatLayout

        fareBreakupRequest?.boardingAt = boardingPoint?.id
        fareBreakupRequest?.dropOff = dropOffPoint?.id
        fareBreakupRequest?.returnBoardingAt = boardingPointReturn?.id
        fareBreakupRequest?.returnDropoff = dropOffPointReturn?.id
        // pref source/destination
        val originId: String = ModelPreferencesManager.getString("pref source id")!!
        val destinationId: String = ModelPreferencesManager.getString("pref dest id")!!
        //fareBreakupRequest is built, time to call the API
        val call: Call<FareBreakupModel> = apiInterface.fareBreakup(
            resId,
            originId,
            destinationId,
            "",
            "",
            totalSelectedSeats,
            "",
            "true",
            isRoundTrip.toString(),
            "",
            deviceId,
            returnResId,
            authToken!!,
            "",
            "",
            false,
            fareBreakupRequest
        )
        // The request's string form is only logged here; success recognises this response by the
        // "fare_break_up" text in its url.
        val fareBreakupUrl = call.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")
        ApiRepo.callRetrofit(
            call, this, fareBreakupUrl, this, findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    /**
     * Builds one "Round" traveller per return seat, with empty name and age, and binds them to
     * rvTravellersReturn, replacing the shared layoutManager and travellersAdapter.
     */
    private fun setTravellersAdapterReturn() {
        travellersListReturn = ArrayList()
        // The local copy shadows the imported selectedSeatsReturn for the rest of this method.
        var selectedSeatsReturn = com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
        // The onward and return headings appear only when return seats exist.
        if (selectedSeatsReturn.size > 0) {
            findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_travel_detail).visible()
            findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_travel_return).visible()
        }

        // With no return seats the range is empty and the return list stays empty.
        for (i in 0..selectedSeatsReturn.size - 1) {
            val travellers = Travellers()
            travellers.firstName = ""
            travellers.lastName = ""
            travellers.age = ""
            travellers.seatNumber = selectedSeatsReturn[i].number
            travellers.journeyType = "Round"
            travellers.ladiesSeat = selectedSeatsReturn[i]?.isLadiesSeat
            travellers.selectedGender = selectedSeatsReturn[i]?.selectedGender
            travellersListReturn.add(travellers)
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).layoutManager = layoutManager
        travellersAdapter = TravellersAdapter(
            this, this, travellersListReturn,
            idCardList, idCardNames
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapter
    }

    /**
     * Handles row clicks from the adapters: a state radio button fills the state field and closes
     * the dialog, and any other view is treated as a passport date field and opens
     * CalendarActivity.
     */
    override fun onClick(view: View, position: Int) {
        if (view.id == R.id.stateRB) {
            findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etStateList).setText(stateList.get(position).name)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        } else {
            Log.d(TAG, "tag==> ${view.tag}")
            // The view's tag is kept as text; onActivityResult checks it for "Single" to pick the
            // list, and getRecyclerView checks it for the passportIssueDate string to pick the
            // date.
            passportTag = view.tag.toString()
            passportPosition = position
            val intent = Intent(this, CalendarActivity::class.java)
            // The clicked view must be an AppCompatTextView, or the cast throws; its hint text
            // "Expiry date" selects the expiry-date extra, and any other hint selects the issue
            // date.
            var view = (view as AppCompatTextView)
            if ((view.hint != null) && (view.hint.toString() == "Expiry date")) {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_EXPIRY_DATE)
                )
            } else {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_ISSUE_DATE)
                )
            }

            startActivityForResult(
                intent,
                PASSPORT_TAG
            )
        }
    }

    /**
     * Dispatches the screen buttons registered in clickListener by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.proceed -> {
                val mobileNumberText = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text!!
                val phoneNumCount: Int = AppData.phoneNumCount
                val mobileNumber = mobileNumberText.toString()
                // The mobile number must pass isValidMobileNo before any save path runs; a failing
                // number does nothing more here.
                if (isValidMobileNo(phoneNumCount, mobileNumber, baseContext)) {
                    // A logged-in customer or the Manual login type saves directly; Auto and
                    // Forced open the sign-up dialog first; any other or null login type also
                    // saves directly.
                    if (authToken.isNotEmpty()) {
                        savePassengerData()
                    } else if (AppData.loginType?.equals(other = "Manual", ignoreCase = true) == true) {
                        savePassengerData()
                    } else if (AppData.loginType?.equals(other = "Auto", ignoreCase = true) == true) {
                        if (travellersList.isNotEmpty()) {
                            // The first traveller's name becomes the sign-up name; rows start with
                            // "" names, so the !! only throws if an entry's name was later set to
                            // null.
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = mobileNumberText.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()
                        savePassengerDataAutoSignup("Auto")
                    } else if (AppData.loginType?.equals(other = "Forced", ignoreCase = true) == true) {
                        if (travellersList.isNotEmpty()) {
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = mobileNumberText.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()
                        savePassengerDataAutoSignup("Forced")
                    } else {
                        savePassengerData()
                    }
                }
            }

            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tvExistingCustomer -> {
                // Both the single and return paths use request code RESULT_CODE_EXISTING_CUSTOMER.
                // `existingCustomerType` records which list the result belongs to.
                existingCustomerType = "Single"
                // Clears the name and age of each attached onward row before the pick, so the
                // chosen travellers replace rather than mix with typed values.
                for (i in 0..travellersList.size - 1) {
                    // rows that are not laid out have no child view
                    var viewTravellers: View =
                        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).getChildAt(i) ?: continue
                    val etFirstName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge: TextInputEditText = viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }
                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                // The number of seats caps how many travellers can be picked; the current
                // selection is sent so the picker can show it.
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersList.size)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.SELECTED_TRAVELLERS),
                    selectedTravellers as Serializable?
                )
                startActivityForResult(intent, RESULT_CODE_EXISTING_CUSTOMER)
            }

            // Same flow for the return rows; no current selection is sent for the return pick.
            R.id.tvExistingCustomerReturn -> {
                existingCustomerType = "Round"
                for (i in 0..travellersListReturn.size - 1) {
                    // rows that are not laid out have no child view
                    var viewTravellers: View =
                        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).getChildAt(i) ?: continue
                    val etFirstName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge: TextInputEditText = viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }
                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION),
                    travellersListReturn.size
                )
                startActivityForResult(intent, RESULT_CODE_EXISTING_CUSTOMER)
            }

            R.id.gstInfoIV -> showGstInfoDialog()

            R.id.etStateList -> showStateDialog()
        }
    }

    /**
     * Opens a title-less dialog listing stateList as it is at that moment; a row click comes back
     * to onClick(view, position), which fills the field and dismisses it.
     */
    private fun showStateDialog() {
        dialog = Dialog(this)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)
        val adapter: StateListAdapter =
            StateListAdapter(CancelledFragment.TAG, this, this, stateList)
        dialog!!.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.stateRV).adapter = adapter
        dialog?.show()
    }

    /**
     * Checks contact details, then every onward row and, on a round trip, every return row, and
     * starts PaymentDetailsActivity only if all checks pass. The local age and name here are the
     * passenger config's field rules, which shadow the activity's age field.
     */
    private fun savePassengerData() {
        // Each config value switches a check on only when it equals "Mandatory"; a missing config
        // gives the empty string, which leaves the check off.
        val idNo = AppData.passengerDetailsConfig?.idNo
            ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType
            ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name
            ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age
            ?: getString(R.string.empty)
        val gstValidation = ModelPreferencesManager.getGSTValidation()
        val etEmail = findViewById<TextInputEditText>(R.id.etEmail)
        val etMobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber)
        val layout_gst = findViewById<LinearLayout>(R.id.layout_gst)
        val etGst = findViewById<TextInputEditText>(R.id.etGst)
        val etResistrationName = findViewById<TextInputEditText>(R.id.etResistrationName)
        val etPincode = findViewById<TextInputEditText>(R.id.etPincode)
        val etStateList = findViewById<TextInputEditText>(R.id.etStateList)
        val etCity = findViewById<TextInputEditText>(R.id.etCity)
        val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
        val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
        // The contact checks run in order (email, mobile length, GST section, then pin code, state
        // and city) and the first failure shows a toast and returns.
        etEmail.text!!.apply {
            if (isNotEmpty() && isEmailValid(etEmail.text.toString())) {
                etMobileNumber.text!!.apply {
                    // With phoneNumCount 10, a number of five digits fails here with "Please enter
                    // 10 digit mobile number".
                    if (isNotEmpty() && etMobileNumber.text.toString().length >= AppData.phoneNumCount) {
                        // The three GST checks apply only while the GST section is visible: the
                        // number must be present and at least 15 characters long, and a
                        // registration name must be present.
                        if (layout_gst.visibility == View.VISIBLE) {
                            if (etGst.text!!.isEmpty()) {
                                toast("Please enter GST number")
                                return@savePassengerData
                            }
                        }
                        if (layout_gst.visibility == View.VISIBLE) {
                            if (etGst.text!!.length < 15) {
                                toast("Please enter valid GST ID")
                                return@savePassengerData
                            }
                        }
                        if (layout_gst.visibility == View.VISIBLE) {
                            if (etResistrationName.text!!.isEmpty()) {
                                toast("Please enter Registration Name")
                                return@savePassengerData
                            }
                        }
                        // Pin code, state and city are checked only when GST applies and the
                        // stored GST validation marks that field "mandatory".
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.pinCode == "mandatory") {
                                if (etPincode.text!!.length < 6) {
                                    toast("Please enter valid pincode")
                                    return@savePassengerData
                                }
                            }
                        }
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.state == "mandatory") {
                                if (etStateList.text.isNullOrBlank()) {
                                    toast("Please enter valid state name")
                                    return@savePassengerData
                                }
                            }
                        }
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.city == "mandatory") {
                                if (etCity.text.isNullOrBlank()) {
                                    toast("Please enter valid city name")
                                    return@savePassengerData
                                }
                            }
                        }

                        // The checked number is also saved to ModelPreferencesManager.phoneNumber.
                        phoneNumber = etMobileNumber.text.toString()
                        ModelPreferencesManager.phoneNumber = phoneNumber
                        emailAddress = etEmail.text.toString()
                    } else {
                        toast("Please enter ${AppData.phoneNumCount} digit mobile number")
                        return@savePassengerData
                    }
                }
            } else {
                toast("Please enter a valid email id")
                return@savePassengerData
            }
        }
        // A failing row sets an error and skips to the next row, so every row is checked and
        // marked in one pass, but any failure leaves this false and blocks navigation.
        var validation = true
        val seatList: ArrayList<Seats> = ArrayList()
        val seatListReturn: ArrayList<Seats> = ArrayList()
        val contacts = Contacts()
        val seatDetails = SeatDetails()
        /**
         * Build the onward seat details from each traveller row; an invalid row is marked and skipped
         */
        for (i in 0..travellersList.size - 1) {
            // Child i of rvTravellers is paired with travellersList[i].
            val traveller = rvTravellers.getChildAt(i)
            val firstNameOnward =
                traveller.findViewById<TextInputEditText>(R.id.etFirstName)
            // This variable holds the row's etAge field; the age check below reads it.
            val lastNameOnward = traveller.findViewById<TextInputEditText>(R.id.etAge)
            val cardNumber =
                traveller.findViewById<TextInputEditText>(R.id.etCardNumber)
            val spinnerCardType =
                traveller.findViewById<Spinner>(R.id.spinnerCardType)
            val issueDate = traveller.findViewById<TextView>(R.id.tvIssueDate)


            // Per row the checks run as name, gender, age, card type, card number, and only the
            // first failure in a row is marked.
            if (name.isNotEmpty()) {
                if (name == "Mandatory") {
                    if (firstNameOnward.text!!.isEmpty()) {
                        firstNameOnward.error = "Please enter name"
                        validation = false
                        continue
                    }
                }

            }
            // Gender is required for every onward row regardless of config; the return loop has no
            // gender check.
            if (!traveller.findViewById<RadioButton>(R.id.rb_male).isChecked && !traveller.findViewById<RadioButton>(
                    R.id.rb_female
                ).isChecked
            ) {
                traveller.findViewById<TextView>(R.id.text_gender)
                    .setError("Please select gender")
                validation = false
                continue
            }

            if (age.isNotEmpty()) {
                if (age == "Mandatory") {
                    if (lastNameOnward.text!!.isEmpty()) {
                        lastNameOnward.error =
                            "Please enter age"
                        validation = false
                        continue
                    }
                }
            }

            if (idType.isNotEmpty()) {
                if (idType == "Mandatory") {
                    // A null selection passes; a selected item whose text is "Select Card", in any
                    // case, counts as no card type.
                    if (spinnerCardType.selectedItem != null) {
                        if (spinnerCardType.selectedItem.toString()
                                .equals("Select Card", true)
                        ) {
                            toast("Please select card type")
                            validation = false
                            continue
                        }
                    }
                }
            }

            if (idNo.isNotEmpty()) {
                if (idNo == "Mandatory") {
                    if (cardNumber.text!!.isEmpty()) {
                        cardNumber.error =
                            "Please enter card number"
                        validation = false
                        continue
                    }
                }
            }


            // Seat data comes from the travellersList entries, not from the row's fields, except
            // the passport issue date, which is read from the row's tvIssueDate text.
            val seats = Seats()
            seats.primary = true
            seats.seatNumber = travellersList[i].seatNumber
            seats.sex = travellersList[i].gender
            seats.name = "${travellersList[i].firstName ?: ""} ${travellersList[i].lastName ?: ""}"
            seats.age = travellersList[i].age ?: ""
            seats.additionalFare = 0.0
            seats.discountAmount = 0.0
            seats.roundTripSeat = false
            // A traveller without a card type is sent with type "1".
            seats.idCardType = (travellersList[i].idCardType ?: "1").toString()
            seats.idCardNumber = travellersList[i].idCardNumber ?: ""
            seats.nationality = ""
            seats.fare = 0.0
            seats.passportIssueDate = issueDate.text!!.toString()
            seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
            seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""
            seatList.add(seats)

            Log.d(TAG, "seatList ${seatList.size}")
        }
        /**
         * If round trip then the return seat details are built according to the travellersListReturn count
         */
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            // Return rows get the same name, age and card checks without the gender check, and
            // their seats take the passport issue date from the list entry.
            for (i in 0..travellersListReturn.size - 1) {
                val userReturn = rvTravellersReturn.getChildAt(i)
                val firstNameReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etFirstName)
                val lastNameReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etAge)
                val cardNumberReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etCardNumber)
                val spinnerCardType =
                    userReturn.findViewById<Spinner>(R.id.spinnerCardType)
                if (name.isNotEmpty()) {
                    if (name == "Mandatory") {
                        if (firstNameReturn.text!!.isEmpty()) {
                            firstNameReturn.error = "Please enter name"
                            validation = false
                            continue
                        }
                    }
                }
                if (age.isNotEmpty()) {
                    if (age == "Mandatory") {
                        if (lastNameReturn.text!!.isEmpty()) {
                            lastNameReturn.error = "Please enter age"
                            validation = false
                            continue
                        }
                    }
                }

                if (idType.isNotEmpty()) {
                    if (idType == "Mandatory") {
                        if (spinnerCardType.selectedItem != null) {
                            if (spinnerCardType.selectedItem.toString()
                                    .equals("Select Card", true)
                            ) {
                                toast("Please select card type")
                                validation = false
                                continue
                            }
                        }
                    }
                }

                if (idNo.isNotEmpty()) {
                    if (idNo == "Mandatory") {
                        if (cardNumberReturn.text!!.isEmpty()) {
                            cardNumberReturn.error =
                                "Please enter card number"
                            validation = false
                            continue
                        }
                    }
                }

                val travellersReturn = Seats()
                travellersReturn.primary = true
                travellersReturn.seatNumber = travellersListReturn[i].seatNumber
                travellersReturn.sex = travellersListReturn[i].gender
                travellersReturn.name =
                    "${travellersListReturn[i].firstName ?: ""} ${travellersListReturn[i].lastName ?: ""}"
                travellersReturn.age = travellersListReturn[i].age ?: ""
                travellersReturn.additionalFare = 0.0
                travellersReturn.discountAmount = 0.0
                travellersReturn.roundTripSeat = false
                travellersReturn.idCardType = (travellersListReturn[i].idCardType ?: "1").toString()
                travellersReturn.idCardNumber = travellersListReturn[i].idCardNumber ?: ""
                travellersReturn.nationality = ""
                travellersReturn.fare = 0.0
                travellersReturn.passportIssueDate = travellersListReturn[i].passportIssueDate ?: ""
                travellersReturn.passportExpiryDate = travellersListReturn[i].passportExpiryDate ?: ""
                travellersReturn.placeOfIssue = travellersListReturn[i].placeOfIssue ?: ""

                seatListReturn.add(travellersReturn)
            }
        }

        if (validation) {

            // A logged-in customer's GST number and registration name are stored when the GST
            // section is shown, so init can prefill them next time.
            if (authToken.isNotEmpty() && layout_gst.visibility == View.VISIBLE) {
                ModelPreferencesManager.putString(
                    "pref gst number",
                    etGst.text.toString()
                )
                ModelPreferencesManager.putString(
                    "pref registration name",
                    etResistrationName.text.toString()
                )
            }
            contacts.emergencyName = emergencyName
            contacts.mobileNumber = phoneNumber
            contacts.email = emailAddress
            seatDetails.seats = seatList
            seatDetails.seatsReturn = seatListReturn
            seatDetails.contacts = contacts
            // Assigning intent replaces the activity's own intent, so later intent reads in this
            // activity see this payment intent.
            intent = Intent(this@PassengerDetailsActivity, PaymentDetailsActivity::class.java)
            intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails as Serializable)
            intent.putExtra(getString(R.string.SOURCE), source)
            intent.putExtra(getString(R.string.DESTINATION), destination)
            intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
            // gst_id is added only when a GST number was typed; gst_name is always added, possibly
            // empty.
            if (etGst.text!!.isNotEmpty())
                intent.putExtra("gst_id", etGst.text.toString())
            intent.putExtra("gst_name", etResistrationName.text.toString())
            intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
            // The pin code, state and city travel as JSON text, and only when GST applies.
            val pincodeDetailsResponse = PinCodeDetailsResponse()
            pincodeDetailsResponse.pinCode = etPincode.text.toString()
            pincodeDetailsResponse.state = etStateList.text.toString()
            pincodeDetailsResponse.city = etCity.text.toString()
            val pincodeInfo = Gson().toJson(pincodeDetailsResponse)
            if (getIsGSTApplicable()) {
                intent.putExtra("pin_code_info", pincodeInfo)
            }
            startActivity(intent)
        }
    }

    /*
     * Validates the contact, GST and passenger entries on screen, collects the
     * seat records for the outbound and return trips, and then offers the
     * sign-up dialog chosen by the login type.
     */
    private fun savePassengerDataAutoSignup( loginType: String) {

        // The same config rules as savePassengerData, read here again.
        val idNo = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

        // An invalid email or a too-short mobile number shows a toast and the method ends without
        // a dialog.
        if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isEmpty() || !findViewById<TextInputEditText>(R.id.etEmail).text!!.toString()
                .isEmailValid()
        ) toast("Please enter a valid email id") else if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount) {
            toast("Please enter ${AppData.phoneNumCount} digit mobile number")
        } else {

            // The GST checks match savePassengerData's: present, at least 15 characters, and a
            // registration name, all only while the GST section is visible.
            if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etGst).text!!.length == 0) {
                toast("Please enter GST number")
                return
            } else if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etGst).text!!.length < 15) {
                toast("Please enter valid GST ID")
                return
            }else if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etResistrationName).text!!.length == 0) {
                toast("Please enter Registration Name")
                return
            }

            phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
            emailAddress = findViewById<TextInputEditText>(R.id.etEmail).text.toString()


            val seatList = ArrayList<Seats>()

            val seatListReturn = ArrayList<Seats>()

            Contacts()
            SeatDetails()

            // Tracks whether every row passed; only then is a sign-up dialog shown.
            var allValuesValid = true

            for (i in 0..travellersList!!.size - 1) {

                // Each onward row must be attached; a missing child makes the cast to View throw.
                val itemView = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i) as View

                var etFirstNameEdit: TextInputEditText = itemView.findViewById(R.id.etFirstName)
                var etLastNameEdit: TextInputEditText = itemView.findViewById(R.id.etLastName)
                var etAgeEdit: TextInputEditText = itemView.findViewById(R.id.etAge)
                var etCardNumberEdit: TextInputEditText = itemView.findViewById(R.id.etCardNumber)
                var spinnerCardType: Spinner = itemView.findViewById(R.id.spinnerCardType)
                var tvIssueDateEdit: TextView = itemView.findViewById(R.id.tvIssueDate)
                var tvExpiryDateEdit: TextView = itemView.findViewById(R.id.tvExpiryDate)
                var etPlaceEdit: TextInputEditText = itemView.findViewById(R.id.etPlace)


                // A traveller that fails a check is skipped; the rest are still checked
                if (name.isNotEmpty() && name == "Mandatory" && etFirstNameEdit.text!!.isEmpty()) {
                    etFirstNameEdit.setError("Please enter name")
                    allValuesValid = false
                    continue
                }
                // This loop checks name, age, card type and card number but not gender.
                if (age.isNotEmpty() && age == "Mandatory" && etAgeEdit.text!!.isEmpty()) {
                    etAgeEdit.setError("Please enter age")
                    allValuesValid = false
                    continue
                }
                if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString()
                        .equals("Select Card", true)
                ) {
                    toast("Please select card type")
                    allValuesValid = false
                    continue
                }
                if (idNo.isNotEmpty() && idNo == "Mandatory" && etCardNumberEdit.text!!.isEmpty()) {
                    etCardNumberEdit.setError("Please enter card number")
                    allValuesValid = false
                    continue
                }

                // Built from travellersList entries the same way as in savePassengerData, with the
                // passport dates taken from the list.
                val seat = Seats()
                seat.isPrimary = true
                seat.seatNumber = travellersList!![i].seatNumber
                seat.sex = travellersList!![i].gender
                seat.name = (travellersList!![i].firstName ?: "") + " " + (travellersList!![i].lastName
                    ?: "")
                seat.age = travellersList!![i].age ?: ""
                seat.fare = 0.0
                seat.additionalFare = 0.0
                seat.discountAmount = 0.0
                seat.isRoundTripSeat = false
                seat.idCardType = (travellersList!![i].idCardType ?: "1").toString()
                seat.idCardNumber = (travellersList!![i].idCardNumber ?:"").toString()
                seat.nationality = ""
                seat.passportIssueDate = (travellersList!![i].passportIssueDate ?:"").toString()
                seat.passportExpiryDate = (travellersList!![i].passportExpiryDate ?:"").toString()

                seat.placeOfIssue = (travellersList!![i].placeOfIssue ?: "").toString()

                seatList.add(seat)

                Log.d(TAG, "seatList " + seatList.size.toString())

            }

            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                for (i in 0..travellersListReturn!!.size - 1) {

                    // The same index mapping applies here: return traveller i must match the i-th
                    // child of rvTravellersReturn.
                    val itemView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i) as View

                    var etFirstNameReturn: TextInputEditText =
                        itemView.findViewById(R.id.etFirstName)
                    var etLastNameReturn: TextInputEditText =
                        itemView.findViewById(R.id.etLastName)
                    var etAgeReturn: TextInputEditText = itemView.findViewById(R.id.etAge)
                    var etCardNumberRetrun: TextInputEditText =
                        itemView.findViewById(R.id.etCardNumber)
                    var spinnerCardTypeReturn: Spinner = itemView.findViewById(R.id.spinnerCardType)

                    if (name.isNotEmpty() && name == "Mandatory" && etFirstNameReturn.text!!.isEmpty()) {
                        etFirstNameReturn.setError("Please enter name")
                        allValuesValid = false
                        continue
                    }
                    if (age.isNotEmpty() && age == "Mandatory" && etAgeReturn.text!!.isEmpty()) {
                        etAgeReturn.setError("Please enter age")
                        allValuesValid = false
                        continue
                    }
                    if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardTypeReturn.selectedItem != null && spinnerCardTypeReturn.selectedItem.toString()
                            .equals("Select Card", true)
                    ) {
                        toast("Please select card type")
                        allValuesValid = false
                        continue
                    }

                    if (idNo.isNotEmpty() && idNo == "Mandatory" && etCardNumberRetrun.text!!.isEmpty()) {
                        etCardNumberRetrun.setError("Please enter card number")
                        allValuesValid = false
                        continue
                    }

                    val seat = Seats()
                    seat.isPrimary = true
                    seat.seatNumber = travellersListReturn!![i].seatNumber
                    seat.sex = travellersListReturn!![i].gender
                    seat.name = (travellersListReturn!![i].firstName ?: "") + " " + (travellersListReturn!![i].lastName
                        ?: "")
                    seat.age = travellersListReturn!![i].age ?: ""
                    seat.fare = 0.0
                    seat.additionalFare = 0.0
                    seat.discountAmount = 0.0
                    seat.isRoundTripSeat = false

                    seat.idCardType = (travellersListReturn!![i].idCardType ?: "1").toString()
                    seat.idCardNumber = (travellersListReturn!![i].idCardNumber ?:"").toString()
                    seat.nationality = ""
                    seat.passportIssueDate = (travellersListReturn!![i].passportIssueDate ?:"").toString()
                    seat.passportExpiryDate = (travellersListReturn!![i].passportExpiryDate ?:"").toString()
                    seat.placeOfIssue = (travellersListReturn!![i].placeOfIssue ?: "").toString()

                    seatListReturn.add(seat)
                }
            }

            // The two login types open the same dialog with different icons, titles, messages and
            // a true or false third argument; the button labels are skip, login and
            // sign-up-and-proceed, and this activity receives their callbacks.
            if (allValuesValid) {
                if (loginType == "Auto") {
                    DialogUtils.autoSignupDialog(
                        this,
                        R.drawable.ic_right,
                        true,
                        getString(R.string.createLogin),
                        getString(R.string.autoSignupMessage1) + " " + getString(R.string.app_name) + " " + getString(R.string.autoSignupMessage2),
                        firstName, phoneNumber, emailAddress,
                        getString(R.string.skip), getString(R.string.login), getString(R.string.signUpAndProceed), this
                    )
                }
                if (loginType == "Forced") {
                    DialogUtils.autoSignupDialog(
                        this,
                        R.drawable.ic_alert,
                        false,
                        getString(R.string.login_signup),
                        getString(R.string.please_login) + " \n \n " + getString(R.string.no_login),
                        firstName, phoneNumber, emailAddress,
                        getString(R.string.skip), getString(R.string.login), getString(R.string.signUpAndProceed), this
                    )
                }

            }

        }


    }

    /**
     * Only OK results carrying a SCREEN_TAG are handled, and they are routed by that tag:
     * ExistingCustomerActivity fills traveller rows, CalendarActivity fills a passport date.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
            val strScreenTag = data?.getStringExtra(getString(R.string.SCREEN_TAG))!!
            if (strScreenTag.equals(ExistingCustomerActivity.TAG, ignoreCase =  true)){
                // Replaces the kept selection, so the next onward pick starts from it.
                selectedTravellers = data?.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>
                if (existingCustomerType != null) {
                    if (existingCustomerType == "Single") {
                        // Picked traveller i fills row i: with three seats and two travellers
                        // picked, rows 0 and 1 are filled and row 2 keeps its values.
                        for (i in 0..(selectedTravellers.size-1)) {
                            // getChildAt returns only attached rows; the list lays out a card
                            // for every seat, and no more travellers than seats can be selected.
                            val cardView = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)
                            val etFirstName = cardView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = cardView.findViewById<TextInputEditText>(R.id.etAge)
                            val rbMale = cardView.findViewById<RadioButton>(R.id.rb_male)
                            val rbFemale = cardView.findViewById<RadioButton>(R.id.rb_female)

                            etFirstName.setText(selectedTravellers[i].name ?: getString(R.string.empty))
                            etAge.setText(selectedTravellers[i].age?.toString() ?: getString(R.string.empty))
                            // A title containing "Mr" but not "Mrs" checks the male button, and
                            // anything else checks female. A null title makes the !! throw.
                            val isFemale = !(selectedTravellers[i]?.title?.contains("Mr")!!) || selectedTravellers[i]?.title!!.contains("Mrs")
                            // The title text is stored as the traveller's gender, and save later
                            // sends it as the seat's sex.
                            travellersList[i].gender = selectedTravellers[i]?.title
                            if(isFemale) {
                                rbFemale.isChecked = true
                                rbMale.isChecked = false
                            }else{
                                rbFemale.isChecked = false
                                rbMale.isChecked = true
                            }

                            etFirstName.error = null
                            etAge.error = null
                        }
                    } else {
                        // Same filling for the return rows and travellersListReturn.
                        for (i in 0..(selectedTravellers.size-1)) {
                            val cardView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                            val etFirstName = cardView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = cardView.findViewById<TextInputEditText>(R.id.etAge)
                            val rbMale = cardView.findViewById<RadioButton>(R.id.rb_male)
                            val rbFemale = cardView.findViewById<RadioButton>(R.id.rb_female)

                            etFirstName.setText(selectedTravellers[i].name ?: getString(R.string.empty))
                            etAge.setText(selectedTravellers[i].age?.toString() ?: getString(R.string.empty))
                            travellersListReturn[i].gender = selectedTravellers[i]?.title
                            val isFemale = !(selectedTravellers[i]?.title?.contains("Mr")!!) || selectedTravellers[i]?.title!!.contains("Mrs")
                            if(isFemale) {
                                rbMale.isChecked = false
                                rbFemale.isChecked = true
                            }else{
                                rbMale.isChecked = true
                                rbFemale.isChecked = false
                            }

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }
                }
                // Tells the adapter about the gender values written into the traveller lists above.
                travellersAdapter.notifyDataSetChanged()
            } else if (strScreenTag.equals(CalendarActivity.TAG, ignoreCase = true)) {
                // A missing date extra becomes the text "null", because toString is called on a
                // null String.
                val selectedDate = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")
                if(passportTag != null){
                    if (passportTag!!.isNotEmpty()) {
                        if (passportPosition != null) {
                            // On a round trip, a tag containing "Single" targets the onward row,
                            // and any other tag the return row; otherwise the onward row is always
                            // used.
                            if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
                                if (passportTag?.contains("Single")!!){
                                    getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!), selectedDate)
                                }else{
                                    getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(passportPosition!!), selectedDate, true)
                                }
                            } else {
                                getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!), selectedDate)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the picked date into the row's issue or expiry view and into the matching traveller
     * entry at passportPosition, so the date is kept in the list and not only on screen.
     */
    private fun getRecyclerView(cardView: View, selectedDate: String, isRound: Boolean = false) {
        val tvIssueDate = cardView.findViewById<TextView>(R.id.tvIssueDate)
        val tvExpiryDate = cardView.findViewById<TextView>(R.id.tvExpiryDate)
        // A tag that contains the passportIssueDate string sets the issue date, and any other tag
        // sets the expiry date.
        if (passportTag?.contains(getString(R.string.passportIssueDate))!!) {
            tvIssueDate.text = selectedDate
            if(isRound) {
                travellersListReturn[passportPosition!!].passportIssueDate = selectedDate
            }else {
                travellersList[passportPosition!!].passportIssueDate = selectedDate
            }
        } else {
            tvExpiryDate.text = selectedDate
            if(isRound) {
                travellersListReturn[passportPosition!!].passportExpiryDate = selectedDate
            }else {
                travellersList[passportPosition!!].passportExpiryDate = selectedDate
            }
        }
    }

    /**
     * Starts login with OTP for the entered number; buttonType "Login" makes onLoginClick send the
     * OTP to confirmOtpApi.
     */
    override fun onCenterButtonClick(name: String, email: String, mobile: String) {
        phoneNumber = mobile

        buttonType = "Login"
        if (isNetworkAvailable(this)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Starts sign-up: buttonType "Signup" routes the later OTP to signupApi, after
     * validateMobileApi has fetched the sign-up OTP key.
     */
    override fun onRightButtonClick(str: String, builder: AlertDialog, name: String, email: String, phone: String) {
        phoneNumber = phone

        buttonType = "Signup"
        if (isNetworkAvailable(this)) {
            validateMobileApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Continues without an account, running the normal save and navigation.
     */
    override fun onLeftButtonClick() {
        savePassengerData()
    }

    /**
     * Requests a login OTP for phoneNumber; a 200 response stores otpKey and opens the OTP dialog.
     * onResendClick also calls this.
     */
    private fun loginWithOtpApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.loginWithOtp(phoneNumber, deviceId)
        loginWithOtpUrl = call.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(call, this, loginWithOtpUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Sends the typed OTP with the key saved from loginWithOtpApi; platform is passed in two
     * argument positions.
     */
    private fun confirmOtpApi(otp: String?) {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.confirmLoginWithOtp(
            platform,
            phoneNumber,
            deviceId,
            otp,
            platform,
            "json",
            otpKey
        )
        confirmOtpUrl = call.request().toString()
        // The request carries the OTP, so its URL is not logged
        Log.d(TAG, "confirmOtpCallCall")
        ApiRepo.callRetrofit(call, this, confirmOtpUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Asks the server to validate phoneNumber for sign-up; a 200 response stores otpKeySignup and
     * opens the OTP dialog.
     */
    private fun validateMobileApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.validateMobileNumber(phoneNumber)
        validateMobileUrl = call.request().toString()
        Log.d(TAG, "validateMobileCall: validateMobileUrl $validateMobileUrl")
        ApiRepo.callRetrofit(call, this, validateMobileUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Registers an account from the name, email and number taken on proceed, the sign-up OTP key
     * and the typed OTP; a 200 response leads to loginApi.
     */
    private fun signupApi(otp: String) {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val loginRequest = SignupRequest()
        val user = User()
        Log.d(TAG, "emailAddress==> $emailAddress")
        user.setFirstName(firstName)
        user.setEmail(emailAddress)
        user.setMobileNumber(phoneNumber)
        user.setOtpKey(otpKeySignup)
        // accountPassword is lazy and computed once per activity instance, so the sign-up password
        // and the following loginApi password are the same value.
        user.setPassword(accountPassword)
        user.setPasswordConfirmation(accountPassword)
        user.setOtp(otp)
        loginRequest.setUser(user)

        val signupCall = apiInterface.signup("", loginRequest)
        signupUrl = signupCall.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")

        ApiRepo.callRetrofit(
            signupCall, this, signupUrl!!, this,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    /**
     * Logs in with the email and the random password just used for sign-up; this only matches
     * within the same activity instance, since each instance makes a new password.
     */
    private fun loginApi() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val loginRequest = LoginRequest()
        val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
        user.setEmail(emailAddress)
        user.setPassword(accountPassword)
        loginRequest.setUser(user)

        val loginCall = apiInterface.login(platform, loginRequest)
        loginUrl = loginCall.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(
            loginCall, this, loginUrl!!, this,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    /**
     * Adds one line per fare component that is non-null and whose text does not start with "0":
     * "0.0" is left out, while "45.0" shows as the currency followed by 45.0.
     */
    private fun prepareFareBreakupData(data: FareBreakupModel) {
        if(data.getFareBreakUpHash()?.getTicketFare() != null) {
            if(!data.getFareBreakUpHash()?.getTicketFare().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Ticket Fare")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getTicketFare())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getServiceTaxAmount() != null) {
            if(!data.getFareBreakUpHash()?.getServiceTaxAmount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Service Tax Amount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getServiceTaxAmount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getCcCharges() != null) {
            if(!data.getFareBreakUpHash()?.getCcCharges().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("CC Charges")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getCcCharges())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getEBookingDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getEBookingDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("e-Booking Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getEBookingDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getOfferDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getOfferDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Offer Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getOfferDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getPreviousPnrDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getPreviousPnrDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Previous Pnr Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getPreviousPnrDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getSmartMilesDisc() != null) {
            if(!data.getFareBreakUpHash()?.getSmartMilesDisc().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Smart Miles Disc")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getSmartMilesDisc())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getPrivilegeCardDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getPrivilegeCardDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Privilege Card Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getPrivilegeCardDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getCashCoupon() != null) {
            if(!data.getFareBreakUpHash()?.getCashCoupon().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Cash Coupon")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getCashCoupon())
                fareBreakupList.add(fareBreakup)
            }
        }
    }

    /**
     * Shows the breakup lines and the payable amount in a new bottom sheet, held in a local
     * variable, that the cancel icon dismisses.
     */
    private fun showFareBreakupDialog(data: FareBreakupModel) {
        val view = LayoutInflater.from(this).inflate(com.pelvemex.mba.tsoperator.R.layout.bottomsheet_fare_breakup, null)
        val totalPayableValueTV = view.findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.totalPayableValueTV)
        val cancel = view.findViewById<ImageView>(R.id.cancelIV)
        val fareRecycler = view.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.fareRV)
        totalPayableValueTV.text = AppData.getCurrencyType() +data.getFareBreakUpHash()?.getPaybleAmount()
        fareRecycler.adapter = FareBreakupAdapter(this,
            this,fareBreakupList )

        val bottomSheetDialog = BottomSheetDialog(this, com.pelvemex.mba.tsoperator.R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        cancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Routes each response by url: the fare breakup by the "fare_break_up" text, every other kind
     * by equality with its stored URL. The login response is checked in a separate if after the
     * chain. Each branch casts the response to its model, which throws on a different type.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")
        if (url.contains("fare_break_up")) {
            val data = response as FareBreakupModel
            /*Set Fare Breakup Data*/
            fareBreakupList = arrayListOf()
            prepareFareBreakupData(data)
            showFareBreakupDialog(data)
        } else if (url == loginWithOtpUrl) {
            val data = response as ForgotPasswordModel

            val code = data.code
            val message = data.message

            // The OTP response code is compared as the text "200".
            if (code == "200") {
                toast(this, "OTP sent successfully")

                otpKey = data.body!!.key.toString()
                Log.d(TAG, "otpKey $otpKey")

                val title = getString(R.string.otpAuthentication)
                val desc = getString(R.string.otpAuthenticationMessage) + " $phoneNumber"
                val button = getString(R.string.login)
                // The dialog's submit reaches onLoginClick, which, with buttonType "Login", sends
                // the OTP to confirmOtpApi.
                DialogUtils.otpValidationDialog(
                    this,
                    R.drawable.ic_check_circle,
                    title,
                    desc,
                    button,
                    this
                )

            } else {
                toast(this, message!!)
            }
        } else if (url == confirmOtpUrl) {
            val data = response as LoginModel

            val code = data.code
            val message = data.body?.message

            when (code) {
                200 -> {
                    data.body!!.message
                    // The new token and login response are stored before savePassengerData runs,
                    // so that save takes the logged-in path.
                    authToken = data.body?.customer!!.authenticationToken!!

                    ModelPreferencesManager.putLoginResponse(data)
                    updateFirebase("login", "loginWithOtpSuccess", this)

                    // alertBuilder was set by the onLoginClick that sent this OTP, so the dialog
                    // can be closed here.
                    alertBuilder.cancel()
                    savePassengerData()
                }
                401 -> {
                    if (data.message != null) {
                        toast(this, data.message!!)
                    }
                    updateFirebase(
                        "login",
                        "loginWithOtpFailure",
                        this
                    )

                }
                422 -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginWithOtpFailure", this)

                }
            }
        } else if (url == validateMobileUrl) {
            val data = response as ValidateMobileModel
            val code = data.code
            when (code) {
                200 -> {

                    // The !! throws when a 200 response has no OTP key.
                    otpKeySignup = data.body?.otpKey!!

                    Log.d(TAG, "otpKeySignup==> $otpKeySignup")

                    // The same OTP dialog; with buttonType "Signup", its submit goes to signupApi.
                    DialogUtils.otpValidationDialog(
                        this,
                        R.drawable.ic_check_circle,
                        getString(R.string.otpAuthentication),
                        getString(R.string.otpAuthenticationMessage) + " $phoneNumber",
                        getString(R.string.login),
                        this
                    )

                }
                else -> {
                    if (data.body != null) {
                        if (data.body?.message != null) {
                            toast(this, data.body?.message!!)
                        }
                    }
                }
            }

        } else if (url == signupUrl) {
            val data = response as SignUpModel
            val code = data.code
            val message: String? = data.body?.message
            when (code) {
                200 -> {
                    Log.d(TAG, "message=======> $message")
                    // Sign-up success does not log in by itself; a password login follows when the
                    // network is available.
                    if (isNetworkAvailable(this)) {
                        loginApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                }
            }
        }else if (url == stateListUrl) {
            try {
                val stateListResponse = response as StateListResponse?
                Log.d(
                    TAG,
                    "stateListCall: stateListResponse " + Gson().toJson(stateListResponse)
                )
                // A 200 response replaces stateList with the response's states, so the next state
                // dialog shows them; any other code shows the server message, and any exception
                // shows the server-error toast.
                when (stateListResponse!!.code) {
                    200 -> {
                        stateList.clear()
                        stateList = stateListResponse!!.states as MutableList<State>
                    }
                    else -> {
                        toast(this, stateListResponse!!.message.toString())
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")

        }else if (url == pinCodeApiUrl) {
            try {
                val pinCodeResponse = response as PinCodeResponse?
                Log.d(
                    TAG,
                    "stateListCall: stateListResponse " + Gson().toJson(pinCodeResponse)
                )
                // A 200 response fills state and city; any other code shows its message.
                when (pinCodeResponse!!.code) {
                    200 -> {
                        setPinCodeData(pinCodeResponse!!)
                    }
                    else -> {
                        toast(this, pinCodeResponse.message!!.toString())
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")

        }

        // loginUrl stays null until loginApi runs, so before that no url can equal it.
        if (url == loginUrl) {
            val data = response as LoginModel
            Log.d(TAG, "loginCall code " + data.code)
            Log.d(TAG, "loginCall success " + data!!.success)
            Log.d(TAG, "loginCall body " + data!!.body)

            val code = data.code
            val message = data.body?.message

            when (code) {
                200 -> {
                    // Stores the token and login response and then saves, so savePassengerData
                    // sees a logged-in customer.
                    authToken = data.body?.customer?.authenticationToken!!
                    ModelPreferencesManager.putLoginResponse(data)
                    updateFirebase("login", "loginSuccess", this)

                    alertBuilder.cancel()
                    savePassengerData()
                }
                401 -> {
                    if (data.message != null) {
                        toast(this, data.message!!)
                    }

                    updateFirebase("login", "loginFailure", this)

                }
                422 -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginFailure", this)

                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginFailure", this)

                }
            }
        }
    }

    /**
     * Writes the returned state, null included, into the state field and marks it in stateList.
     * City is written unless it equals ""; a null city is written too, which clears the field.
     */
    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse.result?.state)
        setSelectedState(pinCodeResponse.result?.state)
        if (pinCodeResponse.result?.city!=""){
        findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse.result?.city ?:null)
        }
    }

    /**
     * Only states whose name equals stateName are marked; a null name marks none unless a state
     * also has a null name.
     */
    private fun setSelectedState(stateName:String?) {
        for (state in stateList) {
            state.isSelected = state.name == stateName

        }
    }

    /**
     * Both error paths log the text and show it as a toast.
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
     * Stores the dialog first so a later success can cancel it, rejects an empty OTP, and routes
     * the OTP by buttonType; with buttonType still empty nothing is sent.
     */
    override fun onLoginClick(str: String, builder: AlertDialog) {
        alertBuilder = builder
        if (str.isEmpty()) {
            toast(this, "Please Enter OTP")
        } else {
            if (isNetworkAvailable(this)) {
                if (buttonType == "Login") {
                    confirmOtpApi(str)
                } else if (buttonType == "Signup") {
                    signupApi(str)
                }
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * Requests a new login OTP, which replaces otpKey when it succeeds.
     */
    override fun onResendClick() {
        if (isNetworkAvailable(this)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Closing keeps a reference to the dialog and cancels it.
     */
    override fun onCloseClick(builder: AlertDialog) {
        alertBuilder = builder
        alertBuilder.cancel()
    }

    /**
     * Opens a new GST information sheet that cannot be cancelled by back or outside touch, so only
     * the close icon dismisses it.
     */
    private fun showGstInfoDialog() {
        bottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialog)
        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        bottomSheetDialog!!.setCancelable(false)
        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener {
            bottomSheetDialog!!.dismiss()
        }
        bottomSheetDialog!!.show()
    }
}
