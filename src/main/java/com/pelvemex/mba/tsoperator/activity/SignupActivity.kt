/*
 * Collects a new customer's details, validates them and registers the account. It then chains the
 * calls that sign the customer in and load the operator's settings, and finally opens the home
 * screen. Every request goes through ApiRepo.callRetrofit with this activity as listener. success
 * tells responses apart by comparing the given url with the request string stored in loginUrl,
 * signupUrl, angularMetaUrl, recentSearchApiUrl or chatConfigUrl when that call was built. The
 * usual chain is signup, then either an in-place login (forced OTP mode) or a dialog whose OK
 * button leads on, then the token and meta calls, then recent searches, which opens HomeActivity.
 * The email, password and authToken fields carry values between these steps, so each must be set
 * before the call that reads it.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.*
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_signup.*

import java.security.SecureRandom
import java.util.Locale

/**
 * Serves as its own click listener for the form, as the ApiListener for every request it starts,
 * and as the DialogButtonListener of the signup confirmation dialog.
 */
@Suppress("CAST_NEVER_SUCCEEDS")
@SuppressLint("HardwareIds")
class SignupActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
        DialogInterface.OnClickListener, DialogButtonListener {

    private val TAG = "SignupActivity"
    /**
     * Request strings of the calls this screen starts. success matches an incoming url against
     * them, so each is assigned before its call is handed to ApiRepo.
     */
    private lateinit var signupUrl: String
    private var loginUrl: String = ""
    private lateinit var angularMetaUrl: String
    private var recentSearchApiUrl: String = ""
    private var chatConfigUrl: String = ""
    private var dialog: AlertDialog? = null
    /**
     * Sent as user.gender. It is "M" until the radio group reports a change, see init.
     */
    private var selectedGender = "M"
    /**
     * Starts as a default AppColorCodes and is replaced by setColorTheme when stored colours
     * exist. showCalendar reads it to colour the dialog buttons.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()
    /**
     * Tracks whether each password field currently shows its text. Each icon tap flips the flag.
     */
    private var isPassVisible = false
    private var isConfirmPassVisible = false
    /**
     * OTP values passed in by the launching intent. They stay empty when it has no "otp" extra and
     * are sent with the signup user either way.
     */
    private var otpKey: String = ""
    private var otp: String = ""
    /**
     * Set from the intent or, at the latest, from the field when signupApi runs.
     */
    private lateinit var mobileNumber: String
    /**
     * Filled from the login response and then sent by the token, meta and recent-search calls.
     */
    private var authToken: String = ""
    private var referralCode: String = ""
    /**
     * Credentials of the last signup attempt, including generated ones from the skip path, kept so
     * loginApi can sign in with the same values.
     */
    var email: String = ""
    var password: String = ""
    /**
     * Built in init from the device's ANDROID_ID and the package name, and sent with the push
     * token.
     */
    private var androidUniqueID: String = ""
    private val platform: String = "Android"
    private val deviceId: String = ""

    /**
     * Reads preferences twice. The stored value replaces the default only when the first read is
     * non-null.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()
        }
    }

    /**
     * The layout must be set before init, which reaches the views through synthetic properties.
     * The screen is then reported through updateFirebase with the names "signup" and "SignUp".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        init()
        setColorTheme()
        updateFirebase("signup", "SignUp", this@SignupActivity)
    }

    /**
     * Wires the password toggles, title, prefilled OTP values, logo, gender choice and
     * mobile-number length limit. Button clicks are routed to onClick through clickListener.
     */
    private fun init() {

        // Each tap swaps the field between two fixed input types, then puts the cursor back at the
        // end of the text.
        passIV.setOnClickListener {
            if (isPassVisible) {
                etPassword.inputType = (129)
                etPassword.setSelection(etPassword.length())
                isPassVisible = false
            } else {
                etPassword.inputType = (144)
                etPassword.setSelection(etPassword.length())
                isPassVisible = true
            }
        }
        confirmPassIV.setOnClickListener {
            if (isConfirmPassVisible) {
                etConfirmPassword.inputType = (129)
                etConfirmPassword.setSelection(etConfirmPassword.length())
                isConfirmPassVisible = false
            } else {
                etConfirmPassword.inputType = (144)
                etConfirmPassword.setSelection(etConfirmPassword.length())
                isConfirmPassVisible = true
            }
        }
        // The title depends on the login mode. The same string is compared again below and in
        // signupApi, success and onOkButtonClick.
        if (AppData.loginType == "Forced Signup with OTP Login") {
            tv_back.text = getText(R.string.personal_details)
        } else {
            tv_back.text = getText(R.string.sign_up)
        }

        // The !! calls require that an intent carrying "otp" also carries "otp_key" and
        // "mobile_number". A missing one throws.
        if (intent.hasExtra("otp")) {
            if (intent != null) {
                otp = intent.getStringExtra("otp")!!
                otpKey = intent.getStringExtra("otp_key")!!
                mobileNumber = intent.getStringExtra("mobile_number")!!
                etMobileNumber.setText(mobileNumber)
            }
        }
        clickListener()
        // In forced mode the prefilled number cannot be edited and the skip link appears. The
        // login link, referral field and OTP signup button are hidden.
        if (AppData.loginType == "Forced Signup with OTP Login") {
            etMobileNumber.isFocusable = false
            etMobileNumber.isFocusableInTouchMode = false
            skipLL.visible()
            alreadyAccountLL.gone()
            btnSignUp.text = getString(R.string.submit)
            etReferalCode.gone()
            btnOtpSignUps.gone()
        }
        // The device ID is concatenated with the package name and the result is passed through
        // encryptToBase64. The output is sent with the push token in sendFCMTokenApi.
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val deviceUUID = android_id + applicationContext.packageName
        androidUniqueID = encryptToBase64(deviceUUID)
        // The navigation logo is preferred and bigLogo is the fallback. The view is made visible
        // in both branches.
        if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this@SignupActivity).load(AppData.mobileNavigationLogoURL).into(operator_logo)
        } else {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this@SignupActivity).load(AppData.bigLogo).into(operator_logo)
        }

        // Gender is decided from the checked button's label. Exactly "Male" gives "M", and every
        // other label gives "F".
        radioGender.setOnCheckedChangeListener { _, checkedId ->
            val radio: RadioButton = findViewById(checkedId)
            if (radio.text.toString() == "Male") {
                selectedGender = "M"
            } else {
                selectedGender = "F"
            }
        }
        // Applies the operator's phone-number length to the field. isValidMobileNo uses the same
        // count in onClick.
        val phoneCount = AppData.phoneNumCount
        mobileNumberLengthSet(phoneCount, etMobileNumber)
    }

    /**
     * Registers this activity for the clickable views. onClick dispatches on the view id.
     */
    private fun clickListener() {
        tvLogin.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        tvDob.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
        btnOtpSignUps.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tvLogin -> {
                // Opens MainActivity without finishing, so back returns to this form.
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
            }
            R.id.btnSignUp -> {
                // Checks run top to bottom, and only the first failing one shows a toast.
                // signupApi is reached only when every earlier check passes and isValidMobileNo
                // returns true. For example, a 7-character password stops at the length check even
                // if the confirmation also differs.
                when {
                    etFirstName.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.enterFirstName))
                    }
                    etLastName.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.enterLastName))
                    }
                    etEmail.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.enterEmail))
                    }
                    !isEmailValid(etEmail.text.toString()) -> {
                        toast(resources.getString(R.string.enterValidEmail))
                    }
                    etPassword.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.enterPassword))
                    }
                    etPassword.text!!.length < 8 -> {
                        toast(resources.getString(R.string.passwordLength8Characters))
                    }
                    etConfirmPassword.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.pleaseEnterConfirmPassword))
                    }
                    // Compared as exact strings, so letter case and spaces count.
                    etConfirmPassword.text.toString() != etPassword.text.toString() -> {
                        toast(resources.getString(R.string.passwordDoesntMatch))
                    }
                    tvDob.text!!.isEmpty() -> {
                        toast(resources.getString(R.string.chooseDateOfBirth))
                    }
                    // No branch follows this one. A false result ends the click without a toast
                    // from this method.
                    isValidMobileNo(AppData.phoneNumCount, etMobileNumber.text.toString(), baseContext)
                    -> {
                        if (isNetworkAvailable()) {
                            signupApi(false)
                        } else {
                            noNetworkToast()
                        }
                    }
                }
            }
            R.id.tvDob -> showCalendar()
            // Skip bypasses the form checks. signupApi(true) supplies the email and password
            // itself, and the other fields are sent as they are, possibly empty.
            R.id.tvSkip -> {
                signupApi(true)
            }
        }
    }

    /**
     * Builds a SignupRequest from the form, or from generated credentials when isSkipLogin is
     * true, and sends it with the referral code. The reply comes back to success under signupUrl.
     */
    private fun signupApi(isSkipLogin: Boolean) {
        // Assigning here also initialises the lateinit field when no OTP intent set it.
        mobileNumber = etMobileNumber.text.toString()
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val data = SignupRequest()
        val user = User()
        if (isSkipLogin) {
            // Skipping signs up with a generated temporary email and password
            val password = randomPassword(8)
            // The email and password fields are kept because loginApi later signs in with them.
            user.email = "test${getRandomString(8)}@tmp-signup.example"
            email = user.email!!
            user.password = password
            this.password = password
            user.passwordConfirmation = password
        } else {
            user.email = etEmail.text.toString()
            email = etEmail.text.toString()
            user.password = etPassword.text.toString()
            password = etPassword.text.toString()
            user.passwordConfirmation = etConfirmPassword.text.toString()
        }
        user.firstName = etFirstName.text.toString()
        user.lastName = etLastName.text.toString()
        user.mobileNumber = mobileNumber
        user.dob = tvDob.text.toString()
        user.gender = selectedGender
        // otp and otpKey are empty strings unless the launching intent supplied them.
        user.otp = otp
        user.otpKey = otpKey
        data.user = user
        // In forced mode the referral field is hidden, so the code comes from the "referral_code"
        // intent extra. Otherwise it comes from the field. Either way, absence gives an empty
        // string.
        val referralCode = if (AppData.loginType == "Forced Signup with OTP Login") {
            if (intent?.hasExtra("referral_code")!!) {
                intent.getStringExtra("referral_code")!!
            } else ""
        } else {
            if (etReferalCode.text!!.isEmpty()) ""
            else etReferalCode.text.toString()
        }

        val call = apiInterface.signup(referralCode, data)
        // The request's string form is the key success matches, so it is stored before the call is
        // queued.
        signupUrl = call.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl ")

        ApiRepo.callRetrofit(call, this, signupUrl, this, progress_bar, this@SignupActivity)
    }

    /**
     * Draws each character independently from 62 letters and digits with SecureRandom. Length 8
     * gives 62^8, about 2.18e14, possible passwords.
     */
    private fun randomPassword(length: Int): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        return (1..length).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    /**
     * Dispatches on url. Each branch casts response to the model of the call stored under that
     * url, handles it, and returns.
     */
    override fun success(url: String, response: Any) {

        // Login branch, answering loginApi, which onOkButtonClick calls in forced mode.
        if (url == loginUrl) {
            response as LoginModel
            Log.d(TAG, "loginCall code ${response.code}")
            Log.d(TAG, "loginCall success ${response.success}")
            Log.d(TAG, "loginCall body ${response.body}")
            // The message is read before the code is checked, and is null when the response has
            // no body.
            val message = response.body?.message
            if (response.code == 200) {
                // The language is read before clearAll wipes preferences and is written back
                // afterwards. Reversing the order loses it. A language never chosen is read as
                // empty.
                val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()
                ModelPreferencesManager.clearAll()
                // authToken must be set here, before sendFCMTokenApi and angularMetaApi, because
                // both send it.
                authToken = response.body?.customer?.authenticationToken!!
                ModelPreferencesManager.putLoginResponse(response)
                ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                if (isNetworkAvailable())
                {
                    // Both calls start together. The meta response drives the rest of the chain.
                    sendFCMTokenApi()
                    angularMetaApi()
                }
                else
                    noNetworkToast()

                updateFirebase("login", "loginSuccess",this@SignupActivity)
            } else if (response.code == 401) {
                // For 401 the top-level message is shown. Other codes show the body message read
                // above.
                response.message?.let { toast(it) }
                updateFirebase("login", "loginFailure",this@SignupActivity)
            } else {
                message?.let { toast(it) }
                updateFirebase("login", "loginFailure",this@SignupActivity)
            }
            return
        } else if (url == signupUrl) {
            response as SignUpModel
            // Only a 200 with a non-empty body message continues, and only while the activity is
            // not finishing. A 200 without a message does nothing.
            if (response.code == 200) {
                response.body?.let {
                    it.message?.let { message ->
                        if (message.isNotEmpty() && !isFinishing) {
                            // Forced mode treats the signup reply as a login. It copies code,
                            // success and body into a LoginModel and repeats the login-success
                            // steps, so no separate login request is made.
                            if (AppData.loginType == "Forced Signup with OTP Login") {
                                val loginModel=LoginModel()
                                loginModel.code=response.code
                                loginModel.success=response.success
                                loginModel.body=response.body

                                // Same order as the login branch: read the language, clear
                                // preferences, store the login, restore the language.
                                val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()
                                ModelPreferencesManager.clearAll()
                                authToken = loginModel.body?.customer?.authenticationToken!!
                                ModelPreferencesManager.putLoginResponse(loginModel)
                                ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                                if (isNetworkAvailable())
                                {
                                    sendFCMTokenApi()
                                    angularMetaApi()
                                }
                                else
                                    noNetworkToast()

                                updateFirebase("login", "loginSuccess",this@SignupActivity)
                            } else {
                                // Other modes show the message in a one-button dialog. Its OK
                                // lands in onOkButtonClick.
                                DialogUtils.customSingleButtonDialog(this@SignupActivity, message, "Ok", R.drawable.ic_check, this@SignupActivity)
                            }
                        }
                    }
                }
            } else {
                // Non-200 signup replies show the body message, if any, as a toast.
                response.body?.message?.let { toast(it) }
            }
            return
        } else if (url == angularMetaUrl) {
            // Every setting is read from the first element of result. result must hold at least
            // one entry and the !! fields must be non-null, or an exception stops the branch
            // partway and the later settings keep their old values.
            response as AngularMetaModel
            if (response.code == 200) {
                // recentSearchApi starts before the settings below are written. Its reply later
                // opens HomeActivity.
                if (isNetworkAvailable())
                    recentSearchApi()
                else
                    noNetworkToast()

                AppData.subDomainName = response.result!![0].subdomain!!
                AppData.operatorName = response.result!![0].travelsName!!
                AppData.headOfficeNumber = response.result!![0].headOfficeNumber!!
                AppData.smallLogo = response.result!![0].favicon!!
                AppData.maxSeats = response.result!![0].maxseatsPerEticket!!
                AppData.hideBusTicketText = response.result!![0].hideBusTicketText
                AppData.hideHomeBackgroundColor = (response.result!![0].hideHomeBackgroundColor)
                AppData.mobileHomeLogoCenterURL = response.result!![0].mobileHomeLogoCenterURL
                AppData.mobileHomeLogoURL = response.result!![0].mobileHomeLogoURL
                AppData.mobileNavigationLogoURL = response.result!![0].mobileNavigationLogoURL
                AppData.mobileLoginPageLogoURL = response.result!![0].mobileLoginPageLogoURL
                try {
                    // A null count turns into the text "null", which is not empty. The !! then
                    // throws, and the catch keeps the previous phoneNumCount.
                    val phoneNumberCount = response.result!![0].phoneNumberCount.toString()
                    if (phoneNumberCount.isNotEmpty()) {
                        AppData.phoneNumCount = response.result!![0].phoneNumberCount!!
                    }
                } catch (ex: java.lang.Exception) {
                    Log.d(TAG, "Exception in angularMeta ${ex.message}")
                }
                AppData.androidUrl = response.result!![0].androidUrl!!
                AppData.iosUrl = response.result!![0].iosUrl!!
                AppData.operatorEmail = response.result!![0].operatorEmail!!
                AppData.currencyType = response.result!![0].currencyType!!
                AppData.offerMessage = response.result!![0].offerMessage.toString()
                AppData.bimaEnabled = response.result!![0].isBimaEnabled!!
                AppData.isWhatsappChatEnabled = response.result!![0].showWhatsappChatInPublic!!
                AppData.nationalityList = response.result!![0].nationality
                AppData.allowCashCouponValidationWithPhoneNumber = response.result!![0].allowCashCouponValidationWithPhoneNumber
                try {
                    // The chat configuration is requested only when the flag just read is set. Its
                    // reply is stored by the last branch of success.
                    if (AppData.isWhatsappChatEnabled) {
                        chatconfig()
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                // Comparing with true maps both null and false to false.
                AppData.cancelProtect = response.result!![0].isCancelProtect == true
                AppData.cancelProtectMandatory = response.result!![0].isCancelProtectMandatory == true
                AppData.popUpEnabled = response.result!![0].isPopUpEnabled == true
                // A missing percentage becomes 0.0.
                AppData.cancelProtectPercentage = if (response.result!![0].cancelProtectPercentage != null) {
                    response.result!![0].cancelProtectPercentage!!
                } else {
                    0.0
                }
                AppData.roundTrip = response.result!![0].isRoundTrip!!
                AppData.enableOtpOnSignUp = response.result!![0].enableOtpOnSignup!!
                AppData.feedbackTypesHash = response.result!![0].feedbackType!!
                AppData.offerDropDown = response.result!![0].offersDropdown!!
                AppData.hidePostPone = response.result!![0].hidePrepostPone!!
                AppData.roundTrip = response.result!![0].isRoundTrip!!
                AppData.offerPages = response.result!![0].offerPages!!
                AppData.sendBookingViaWhatsapp = response.result!![0].sendBookingViaWhatsapp!!
                AppData.passengerDetailsConfig = response.result!![0].passengerDetailsConfig!!
                AppData.allowedCountryCodes = response.result!![0].allowedCountryCodes!!
                AppData.passportDetailEnabled = response.result!![0].isPassportDetailEnabled!!

                AppData.chargesInclusive = response.result!![0].chargesInclusive!!
                AppData.phoneBookingAllowed = response.result!![0].isPhoneBookingAllowed!!
                AppData.walletBooking = response.result!![0].walletBooking!!
                AppData.couponAllowed = response.result!![0].isCouponAllowed!!
                AppData.allowBpDpFare = response.result!![0].allowBpDpFare!!
                AppData.removeCancelOptionFromPublicSide = response.result!![0].isRemoveCancelOptionFromPublicSide!!
                AppData.promotionalWallet = response.result!![0].isPromotionalWallet
                AppData.payment_types = response.result!![0].paymentTypes
                // Stores a virtual-payment flag derived from the same paymentTypes string, see
                // isVirtualPaymentEnabled.
                isVirtualPaymentEnabled(AppData.payment_types)
                AppData.couponValidateWithOtp = response.result!![0].isCouponValidateWithOtp!!
                AppData.customerHelplineNumber = response.result!![0].customerHelplineNumber!!
                // A null or empty loginType falls back to "Manual".
                if (!response.result!![0].loginType.isNullOrEmpty()) {
                    AppData.loginType = (response.result!![0].loginType!!)
                } else {
                    AppData.loginType = ("Manual")
                }

                // Each flag in this group defaults to false when missing.
                AppData.searchAutocomplete = (response.result!![0].searchAutocomplete ?: false)
                AppData.recentSearches = (response.result!![0].isRecentSearches ?: false)
                AppData.sortWithCity = (response.result!![0].sortWithCity ?: false)
                AppData.allowSmartMiles = (response.result!![0].isAllowSmartMiles ?: false)

                // Cleared first so repeated meta replies replace the banks instead of adding to
                // them.
                AppData.rbVirtualBanks.clear()
                for (rb in response.result!![0].rbVirtualBanks) {
                    AppData.rbVirtualBanks.add(rb)
                    Log.d("TAG", "success: " + rb.name)
                }
                setRbVirtualBanks1(AppData.rbVirtualBanks)

                // backgroundImage and allowPackageRequest share one try. A null backgroundImage
                // therefore also leaves allowPackageRequest unchanged.
                try {
                    AppData.backgroundImage = response.result!![0].backgroundImage!!
                    AppData.allowPackageRequest = response.result!![0].allowPackageRequest!!
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                AppData.showContactUs = (response.result!![0].showContactUs ?: false)
                AppData.razorPayPGUsed = response.result!![0].isRazorPayPGUsed
                AppData.serverDate = response.result!![0].serverDate.toString()
                AppData.enableInAppStoreRating = response.result!![0].enableInAppStoreRating

                // Tracking values are copied only when both url and key are present, so one is
                // never set without the other.
                if ((response.result!![0].trackingoUrl.isNullOrEmpty()).not() && (response.result!![0].trackingoApiKey.isNullOrEmpty()).not()) {
                    AppData.trackingo_url = response.result!![0].trackingoUrl!!
                    AppData.trackingo_api_key = response.result!![0].trackingoApiKey!!
                }
                if (response.result!![0].pgCharges != null)
                    setPgCharges(response.result!![0].pgCharges!!)

                // paymentTypes is a comma-separated list of id:name pairs. For example,
                // "1:Cash,2:Card" becomes two PayGayType entries with ids "1" and "2". An entry
                // whose upper-cased name contains "EBS" is left out. Each entry must contain a
                // colon, because values2[1] is read without a check.
                val payGaywayType = response.result!![0].paymentTypes

                if (!payGaywayType.isNullOrEmpty()) {
                    val values = payGaywayType.split(",".toRegex()).toTypedArray()
                    val listPayGayway = ArrayList<PayGayType>()
                    for (i in values.indices) {
                        val values2 = values[i].split(":".toRegex()).toTypedArray()
                        val payType = PayGayType()
                        if (values2[1].toUpperCase(Locale.getDefault()).contains("EBS")) {
                            continue
                        }
                        payType.payGayTypeId = values2[0]
                        payType.payGayTypeName = values2[1]
                        listPayGayway.add(payType)
                    }
                    setPayGateWay(listPayGayway)
                }
                // A null or empty list keeps the previous idCardTypes.
                if (!response.result!![0].idCardTypes.isNullOrEmpty() && response.result!![0].idCardTypes!!.size > 0) {
                    AppData.idCardTypes = response.result!![0].idCardTypes!!
                }
                if (response.result!![0].appColorCodes != null) {
                    ModelPreferencesManager.putAppColorCodes(response.result!![0].appColorCodes)
                }
                if (response.result!![0].serverDateFormat != null) {
                    ModelPreferencesManager.putServerDateFormat(getServerDateFormat(response.result!![0].serverDateFormat!!))
                }
                // A null couponIdDetails is stored as false.
                if (response.result!![0].couponIdDetails != null) {
                    ModelPreferencesManager.putPromotionBoolean("promotion coupon", response.result!![0].couponIdDetails!!)
                } else {
                    ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                }
                ModelPreferencesManager.putString("pref open_tic_tnc", response.result!![0].openTicTnc)
                ModelPreferencesManager.putString("pref pre_post_tnc", response.result!![0].prePostTnc)
                AppData.hideBusTicketText = response.result!![0].hideBusTicketText

            } else {
                response.message?.let { toast(it) }
            }
            return
        } else if (url == recentSearchApiUrl) {
            response as RecentSearchModel
            if (response.recentSearch != null) {
                // The cast requires the list to be a MutableList<RecentSearch>.
                AppData.recentSearch = response.recentSearch as MutableList<RecentSearch>
            }
            intent = Intent(this@SignupActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
            return
        } else if (url == chatConfigUrl) {
            response as WhatsappConfiguration
            ModelPreferencesManager.putChatConfig(response)
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

    /**
     * Both error callbacks only show the message. No step of the chain is retried.
     */
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    /**
     * Signs in with the email and password saved by the last signupApi call, sending platform
     * "Android". The reply is matched in success through loginUrl.
     */
    private fun loginApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val data = LoginRequest()
        val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
        user.email = email
        user.password = password
        data.user = user

        val call = apiInterface.login(platform, data)
        loginUrl = call.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")

        ApiRepo.callRetrofit(call, this, loginUrl, this, progress_bar, this@SignupActivity)
    }

    /**
     * OK of the signup dialog. Forced mode logs in with the stored credentials. Any other mode
     * opens MainActivity and finishes this screen.
     */
    override fun onOkButtonClick() {
        if (AppData.loginType == "Forced Signup with OTP Login") {
            loginApi()
        } else {
            intent = Intent(this@SignupActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }


    /**
     * Sends the push token with authToken and androidUniqueID. A non-empty stored token is sent at
     * once. Otherwise auto-init is switched on and a token is fetched asynchronously, stored, then
     * sent. A failed fetch is logged and nothing is sent.
     */
    private fun sendFCMTokenApi() {
        var firebaseToken = ModelPreferencesManager.getString("pref fcm token")

        if (firebaseToken != null && firebaseToken.isNotEmpty()) {
            val okHttpClient = APIClient.provideOkHttpClient()
            val retrofit = APIClient.getClient(okHttpClient)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)

            val call = apiInterface.sendFCMToken(firebaseToken, authToken, androidUniqueID)
            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this@SignupActivity)

        } else {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("TAG", "getInstanceId failed", task.exception)
                            return@OnCompleteListener
                        }

                        // Store the new FCM token
                        firebaseToken = task.result
                        // Only a non-empty token is saved, so an empty one leads to another fetch
                        // on the next call.
                        if (firebaseToken != null) {
                            if (firebaseToken!!.isNotEmpty())
                                ModelPreferencesManager.putString("pref fcm token",firebaseToken)
                        }
                        Log.d("TAG", firebaseToken!!)

                        val okHttpClient = APIClient.provideOkHttpClient()
                        val retrofit = APIClient.getClient(okHttpClient)
                        val apiInterface = retrofit!!.create(ApiInterface::class.java)

                        val call = apiInterface.sendFCMToken(firebaseToken!!, authToken, androidUniqueID)
                        val fcmApiUrl = call.request().toString()
                        Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                        ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this@SignupActivity)
                    })
        }
    }

    /**
     * Requests operator settings for "Android" with authToken. The meta branch of success applies
     * them and continues the chain.
     */
    private fun angularMetaApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getAngularMeta("Android", authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(call, this, angularMetaUrl, this, progress_bar, this@SignupActivity)

    }

    /**
     * Requests the chat configuration. The meta branch calls this only when isWhatsappChatEnabled
     * is set.
     */
    private fun chatconfig() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(call, this, chatConfigUrl, this, progress_bar, this@SignupActivity)
    }

    /**
     * Substring test. Any paymentTypes text containing "Rb Pass" stores true, and null or any
     * other text stores false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}")
        if (payment_types != null && payment_types.contains("Rb Pass")) {
            ModelPreferencesManager.putVirtualPayment(true)
        } else {
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }

    /**
     * Needs authToken from the login step. Its reply ends the chain by opening HomeActivity.
     */
    private fun recentSearchApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(call, this, recentSearchApiUrl, this, progress_bar, this@SignupActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result whose SCREEN_TAG extra equals CalendarActivity.TAG updates the birth
        // date.
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                val SCREEN_TAG = data.getStringExtra(getString(R.string.SCREEN_TAG))
                if (CalendarActivity.TAG == SCREEN_TAG) {
                    val dateGot = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    tvDob.setText(dateGot)
                }
            }
        }
    }

    /**
     * Shows a date picker dialog anchored to the bottom and writes the chosen date into tvDob as
     * day-month-year.
     */
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        // maxDate is the current time, so future birth dates cannot be picked.
        dialog.findViewById<DatePicker>(R.id.datePicker).maxDate = System.currentTimeMillis()
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        // Clears only that bit and keeps the other flags, so the screen behind is not darkened.
        params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv() // Remove flag FLAG_DIM_BEHIND
        window.attributes = params
        // iconsAndButtonsColor must parse with Color.parseColor. An unparsable or null value
        // throws, and the buttons keep their layout colours.
        colorCodes?.apply {
            try {
                dialog.findViewById<TextView>(R.id.cancel_button).setTextColor(Color.parseColor(iconsAndButtonsColor))
                dialog.findViewById<TextView>(R.id.done_button).setTextColor(Color.parseColor(iconsAndButtonsColor))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        dialog.findViewById<TextView>(R.id.done_button).setOnClickListener {
            // DatePicker months count from 0, hence the +1. For example, 5 March 2001 gives month
            // 2+1=3 and day 5, padded to "05-03-2001".
            var month = (dialog.findViewById<DatePicker>(R.id.datePicker).month + 1).toString()
            if (month.length == 1) {
                month = "0$month"
            }

            var day = dialog.findViewById<DatePicker>(R.id.datePicker).dayOfMonth.toString()
            if (day.length == 1) {
                day = "0$day"
            }
            tvDob.setText(day + "-" + month + "-" + "" + dialog.findViewById<DatePicker>(R.id.datePicker).year)
            dialog.cancel()
        }

        // Cancel closes the dialog without touching tvDob.
        dialog.findViewById<TextView>(R.id.cancel_button).setOnClickListener { dialog.cancel() }
        dialog.show()
    }

}
