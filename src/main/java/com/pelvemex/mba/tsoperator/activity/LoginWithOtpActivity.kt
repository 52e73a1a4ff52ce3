/*
 * Runs the phone-number OTP login screen: the user enters a mobile number, the server sends an OTP
 * and returns a key, and the typed OTP plus that key are confirmed to get an auth token. Each
 * server call is built with APIClient, and its request text is stored in a field before
 * ApiRepo.callRetrofit runs it. Replies come back to success, which picks a handler by comparing
 * the returned url with those fields. A confirmed login chains the FCM token upload and operator
 * configuration, then recent searches, and then HomeActivity opens and this screen finishes. A 491
 * reply offers account reactivation through an alert dialog, and configuration values are copied
 * into AppData and ModelPreferencesManager for other screens.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_login_with_otp.*

import retrofit2.Call

/**
 * Acts as its own click listener, as the ApiListener for every request it starts and as the
 * AlertDialogListener for the reactivation dialog, so all callbacks land in this one instance and
 * share its fields.
 */
open class LoginWithOtpActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    AlertDialogListener {

    /**
     * Request text of the latest OTP confirmation, set before the call is handed to ApiRepo so the
     * reply can be matched in success.
     */
    private lateinit var confirmOtpUrl: String
    /**
     * Request text of the latest send-OTP request, rebuilt on every send or resend tap.
     */
    private lateinit var loginWithOtpUrl: String
    private val TAG = "LoginWithOtpActivity"
    private lateinit var angularMetaUrl: String
    /**
     * Key taken from a successful send-OTP reply and sent back with the OTP on confirmation; it
     * stays empty until then.
     */
    private var otpKey: String = ""
    /**
     * Empty until a 491 reply or a successful confirmation fills it. The FCM upload,
     * configuration, recent-search and activation calls each send whatever value it holds when
     * they are built.
     */
    private var authToken: String = ""
    /**
     * lateinit, so apiCall must assign it from the input field before confirmOtpApi reads it.
     */
    private lateinit var mobileNumber: String
    /**
     * Per-install identifier built in init and sent with every FCM token upload.
     */
    private var androidUniqueID: String = ""
    private var resend: Boolean = false
    private lateinit var recentSearchApiUrl: String
    /**
     * Empty until chatconfig runs; the chat branch in success checks it for emptiness before
     * casting the reply.
     */
    private var chatConfigUrl: String = ""
    /**
     * Starts empty and is set by deactivateAccountApi so the activation reply can be routed.
     */
    private var activateAccountUrl: String = ""
    private val deviceId = ""
    /**
     * Holds the reactivation prompt returned by DialogUtils.alertFunction after a 491 reply.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Sent both as the platform argument and as os.
     */
    private val platform = "Android"

    /**
     * Inflates the layout and prepares the screen through init. The logo comes from the operator's
     * login-page URL in AppData, with bigLogo as the fallback when that URL is null or empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)
        init()
        setColorTheme()
        updateFirebase("login", "loginWithOtp", this)
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo)
        } else {
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
    }

    /**
     * Prepares identifiers and input rules before any tap. When a network is available, an FCM
     * token upload starts here while authToken is still empty.
     */
    private fun init() {
        tv_back.text = "Login with OTP"
        // ANDROID_ID is joined with the package name so the value also depends on the app's
        // package, and the result is then passed through encryptToBase64.
        androidUniqueID = Settings.Secure.getString(
            this.contentResolver,
            Settings.Secure.ANDROID_ID
        ) + applicationContext.packageName
        androidUniqueID = androidUniqueID.encryptToBase64()
        // The mobile field's length follows the configured digit count in AppData, which the
        // configuration reply may later overwrite after this screen has already applied it.
        val phoneNumCount = AppData.phoneNumCount
        mobileNumberLengthSet(phoneNumCount, etMobileNumber)
        if (isNetworkAvailable()) {
            sendFCMTokenApi()
        } else {
            noNetworkToast()
        }
        clickListener()
    }

    /**
     * Every clickable view shares this activity as its listener, and onClick tells them apart by
     * view id.
     */
    private fun clickListener() {
        btnSendOtp.setOnClickListener(this)
        btnResendOtp.setOnClickListener(this)
        btnLoginWithUsername.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        resendOtpNew.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    /**
     * Send, resend and the newer resend link all go through apiCall, so a resend is just another
     * send-OTP request with the number currently typed. The three navigation taps replace this
     * activity's intent, open the target screen and finish this one.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnSendOtp -> {
                apiCall()
            }
            R.id.btnResendOtp -> {
                apiCall()
            }
            R.id.resendOtpNew -> {
                apiCall()
            }
            R.id.btnLogin -> {
                // Only emptiness is checked here; whether the OTP is right is decided by the
                // server reply handled in the confirmOtpUrl branch.
                if (etOtp.text!!.isEmpty()) {
                    toast("Please Enter OTP")
                } else {
                    if (isNetworkAvailable())
                        confirmOtpApi(etOtp.text.toString())
                    else
                        noNetworkToast()

                }
            }
            R.id.btnLoginWithUsername -> {
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Sends the mobile number, the OTP and the otpKey from the send-OTP reply. The platform value
     * fills both platform and os, and type asks for json.
     */
    private fun confirmOtpApi(otpNum: String) {
        val confirmOtp: Call<LoginModel> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).confirmLoginWithOtp(
                platform,
                mobileNumber,
                deviceId,
                otpNum,
                os = platform,
                type = "json",
                key = otpKey
            )

        confirmOtpUrl = confirmOtp.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        ApiRepo.callRetrofit(
            confirmOtp,
            this@LoginWithOtpActivity,
            confirmOtpUrl,
            this@LoginWithOtpActivity,
            progress_bar,
            this
        )
    }

    /**
     * Reads the number again on every tap and checks it against AppData.phoneNumCount with
     * isValidMobileNo. An OTP is requested only when the number passes that check and a network is
     * available.
     */
    private fun apiCall() {
        mobileNumber = etMobileNumber.text.toString()
        val phoneNumCount = AppData.phoneNumCount
        if (isValidMobileNo(
                phoneNumCount, mobileNumber,
                baseContext
            )
        ) {
            if (isNetworkAvailable())
                loginWithOtpApi()
            else
                noNetworkToast()
        }
    }

    /**
     * Requests an OTP for mobileNumber; the reply is a ForgotPasswordModel and is handled in the
     * loginWithOtpUrl branch of success.
     */
    private fun loginWithOtpApi() {
        val loginWithOtp: Call<ForgotPasswordModel> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).loginWithOtp(mobileNumber, deviceId)

        loginWithOtpUrl = loginWithOtp.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(
            loginWithOtp,
            this@LoginWithOtpActivity,
            loginWithOtpUrl,
            this@LoginWithOtpActivity,
            progress_bar,
            this
        )
    }

    /**
     * Fetches operator configuration using the token from a successful confirmation. Its reply
     * fills AppData and starts recentSearchApi.
     */
    private fun angularMetaApi() {
        val angularMeta: Call<AngularMetaModel> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).getAngularMeta(platform, authToken)

        angularMetaUrl = angularMeta.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(
            angularMeta,
            this@LoginWithOtpActivity,
            angularMetaUrl,
            this@LoginWithOtpActivity,
            progress_bar,
            this
        )
    }

    /**
     * Last call of the login chain; its reply is what opens HomeActivity.
     */
    private fun recentSearchApi() {
        val recentSearch: Call<RecentSearchModel> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).getRecentSearch(authToken)

        recentSearchApiUrl = recentSearch.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
            recentSearch,
            this@LoginWithOtpActivity,
            recentSearchApiUrl,
            this@LoginWithOtpActivity,
            progress_bar,
            this
        )
    }

    /**
     * Routes each successful reply by comparing url with the stored request texts from top to
     * bottom, and the first match wins. Replies that match no field, such as the FCM upload, only
     * get logged. The whole body sits in one try, so a failed cast, a !! on a missing value or a
     * bad index ends handling of that reply with a log line. Reading a lateinit url field that was
     * never assigned throws into the same catch.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url $url")
        try {
            when (url) {
                loginWithOtpUrl -> {
                    val forgotPasswordModel: ForgotPasswordModel =
                        response as ForgotPasswordModel
                    // This model carries its code as text, so the cases compare against strings,
                    // unlike the numeric codes of LoginModel below.
                    val code = forgotPasswordModel.code
                    val message = forgotPasswordModel.message
                    when (code) {
                        "200" -> {
                            toast(resources.getString(R.string.otpSentSuccess))
                            btnSendOtp.gone()
                            // The key is kept for confirmOtpApi. A reply with a null body throws
                            // here, and the outer catch skips the rest of this branch.
                            otpKey = forgotPasswordModel.body!!.key.toString()
                            Log.d(TAG, "otp sent")
                            // A non-empty key switches the screen to OTP entry by hiding the
                            // number field, while an empty key keeps the number field and hides
                            // the OTP controls. In both cases the send button is hidden and resend
                            // is shown afterwards.
                            if (otpKey.isNotEmpty()) {
                                etOtp.visible()
                                btnSendOtp.text = getString(R.string.resendOtp)
                                resendOtpNew.visible()
                                btnLogin.visible()
                                txtInputMobile.gone()
                            } else {
                                etOtp.gone()
                                btnSendOtp.text = getString(R.string.login)
                                btnLogin.gone()
                                txtInputMobile.visible()
                            }
                            btnSendOtp.gone()
                            btnResendOtp.visible()
                        }
                        "491" -> {
                            // A 491 reply means the account is deactivated. Its authToken is kept
                            // because the activation request started from okClick needs it.
                            authToken = forgotPasswordModel.body?.authToken!!
                            updateFirebase("login", "loginWithOtpFailure", this)
                            dialog = DialogUtils.alertFunction(
                                this@LoginWithOtpActivity,
                                "Account Deactivated!",
                                "Your account is deactivated!\n Do you want to activate it?",
                                "Yes",
                                "No",
                                this@LoginWithOtpActivity
                            )
                        }
                        else -> {
                            // Any other code shows the server message and puts the screen back
                            // into number entry with the send button visible.
                            toast(message!!)
                            etOtp.gone()
                            btnLogin.gone()
                            txtInputMobile.visible()
                            btnSendOtp.visible()
                            btnResendOtp.gone()
                        }
                    }
                }
                // Reply to deactivateAccountApi: code 200 confirms activation, and any other code
                // shows the server message. Nothing else follows, so the screen stays as it was.
                activateAccountUrl -> {
                    val personalInfoResponse: LoginModel = response as LoginModel
                    Log.d(
                        TAG,
                        "personalInfoCall: personalInfoResponse ${Gson().toJson(personalInfoResponse)}"
                    )
                    when (personalInfoResponse.code) {
                        200 -> {
                            toast(getString(R.string.account_activated_successfully))
                        }
                        else -> toast(personalInfoResponse.message.toString())
                    }
                }
                confirmOtpUrl -> {
                    // Codes here are numbers, and 200 is the only case that continues the login
                    // chain.
                    val loginModel: LoginModel = response as LoginModel
                    val code = loginModel.code
                    // body is read before the code is checked and may be missing, so it is not
                    // forced here.
                    val body = loginModel.body
                    val message = body?.message

                    when (code) {
                        200 -> {
                            val message1 = loginModel.body!!.message

                            // The customer token replaces any token from an earlier 491 reply and
                            // is used by every later call in the chain. The whole LoginModel is
                            // persisted before the follow-up calls start.
                            authToken = loginModel.body?.customer!!.authenticationToken!!
                            ModelPreferencesManager.putLoginResponse(loginModel)
                            updateFirebase("login", "loginWithOtpSuccess", this)

                            // The FCM upload runs again now that authToken is set; the startup
                            // upload sent it empty. angularMetaApi then starts the configuration
                            // step.
                            if (isNetworkAvailable()) {
                                sendFCMTokenApi()
                                angularMetaApi()
                            }
                        }
                        // 401 shows the top-level message of the model, not the one inside body.
                        401 -> {
                            val message1 = loginModel.message
                            message1?.let { toast(it) }
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                        // 422 and unlisted codes show the message inside body, which is null when
                        // body is missing, and then nothing is shown.
                        422 -> {
                            message?.let { toast(it) }
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                        491 -> {
                            // Same reactivation prompt as the send-OTP 491 case; the token from
                            // this reply is used by the activation request.
                            authToken = loginModel.body?.authToken!!
                            updateFirebase("login", "loginWithOtpFailure", this)
                            dialog = DialogUtils.alertFunction(
                                this@LoginWithOtpActivity,
                                "Account Deactivated!",
                                "Your account is deactivated!\n Do you want to activate it?",
                                "Yes",
                                "No",
                                this@LoginWithOtpActivity
                            )
                        }
                        else -> {
                            message?.let { toast(it) }
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                    }
                }
                activateAccountUrl -> {
                    val personalInfoResponse: LoginModel = response as LoginModel
                    Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(personalInfoResponse)}")
                    when (personalInfoResponse.code) {
                        200 -> toast("Account activated successfully!")
                        else -> toast(personalInfoResponse.message.toString())
                    }
                }
                angularMetaUrl -> {
                    val angularMetaModel: AngularMetaModel =
                        response as AngularMetaModel
                    val code = angularMetaModel.code
                    when (code) {
                        200 -> {
                            // recentSearchApi is issued before the configuration below is copied,
                            // and its reply is what leaves this screen.
                            if (isNetworkAvailable())
                                recentSearchApi()
                            else
                                noNetworkToast()
                            // Only the first result entry is read. Most fields use !!, so a
                            // missing required value throws and the outer catch skips every
                            // assignment after it. That leaves AppData partly updated while the
                            // recent-search request has already been issued.
                            val subDomain = angularMetaModel.result!![0].subdomain
                            AppData.subDomainName = subDomain!!
                            AppData.operatorName = angularMetaModel.result!![0].travelsName!!
                            AppData.headOfficeNumber =
                                angularMetaModel.result!![0].headOfficeNumber!!
                            AppData.smallLogo = angularMetaModel.result!![0].favicon!!
                            AppData.maxSeats = angularMetaModel.result!![0].maxseatsPerEticket!!
                            AppData.hideBusTicketText = angularMetaModel.result!![0].hideBusTicketText
                            AppData.hideHomeBackgroundColor = angularMetaModel.result!![0].hideHomeBackgroundColor
                            AppData.mobileHomeLogoCenterURL = angularMetaModel.result!![0].mobileHomeLogoCenterURL
                            AppData.mobileHomeLogoURL = angularMetaModel.result!![0].mobileHomeLogoURL
                            AppData.mobileNavigationLogoURL = angularMetaModel.result!![0].mobileNavigationLogoURL
                            AppData.mobileLoginPageLogoURL = angularMetaModel.result!![0].mobileLoginPageLogoURL
                            // A null count becomes the text "null", which is not empty, so the !!
                            // then throws. This inner catch logs it, and phoneNumCount keeps its
                            // earlier value instead of the branch stopping.
                            try {
                                if (angularMetaModel.result!![0].phoneNumberCount.toString()
                                        .isNotEmpty()
                                ) {
                                    AppData.phoneNumCount =
                                        angularMetaModel.result!![0].phoneNumberCount!!

                                }
                            } catch (e: java.lang.Exception) {
                                Log.d(
                                    TAG,
                                    "Exception in angularMeta ${e.message}"
                                )
                            }
                            AppData.androidUrl = angularMetaModel.result!![0].androidUrl!!
                            AppData.iosUrl = angularMetaModel.result!![0].iosUrl!!
                            AppData.operatorEmail = angularMetaModel.result!![0].operatorEmail!!
                            AppData.currencyType = angularMetaModel.result!![0].currencyType!!
                            AppData.offerMessage =
                                angularMetaModel.result!![0].offerMessage.toString()
                            AppData.bimaEnabled = angularMetaModel.result!![0].isBimaEnabled!!
                            AppData.isWhatsappChatEnabled =
                                angularMetaModel.result!![0].showWhatsappChatInPublic!!
                            AppData.nationalityList =
                                angularMetaModel.result!![0].nationality

                            AppData.allowCashCouponValidationWithPhoneNumber = angularMetaModel.result!![0].allowCashCouponValidationWithPhoneNumber

                            // chat api code
                            try {
                                if (AppData.isWhatsappChatEnabled) {
                                    chatconfig()
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                            // Comparing with true turns a null flag into false.
                            AppData.cancelProtect = angularMetaModel.result!![0].isCancelProtect == true
                            AppData.cancelProtectMandatory = angularMetaModel.result!![0].isCancelProtectMandatory == true
                            AppData.popUpEnabled=angularMetaModel.result!![0].isPopUpEnabled == true
                            // A missing percentage is stored as 0.0 rather than keeping an older
                            // value.
                            if (angularMetaModel.result!![0].cancelProtectPercentage != null) {
                                AppData.cancelProtectPercentage =
                                    angularMetaModel.result!![0].cancelProtectPercentage!!
                            } else {
                                AppData.cancelProtectPercentage = 0.0
                            }
                            AppData.roundTrip =
                                    angularMetaModel.result!![0].isRoundTrip!!

                            AppData.enableOtpOnSignUp = angularMetaModel.result!![0].enableOtpOnSignup!!

                            AppData.feedbackTypesHash = angularMetaModel.result!![0].feedbackType!!

                            AppData.offerDropDown = angularMetaModel.result!![0].offersDropdown!!

                            AppData.hidePostPone = angularMetaModel.result!![0].hidePrepostPone!!

                            AppData.roundTrip = angularMetaModel.result!![0].isRoundTrip!!

                            AppData.offerPages = angularMetaModel.result!![0].offerPages!!

                            AppData.sendBookingViaWhatsapp =
                                angularMetaModel.result!![0].sendBookingViaWhatsapp!!

                            AppData.passengerDetailsConfig =
                                angularMetaModel.result!![0].passengerDetailsConfig!!

                            AppData.allowedCountryCodes =
                                angularMetaModel.result!![0].allowedCountryCodes!!
                            AppData.passportDetailEnabled =
                                angularMetaModel.result!![0].isPassportDetailEnabled!!
                            AppData.chargesInclusive =
                                angularMetaModel.result!![0].chargesInclusive!!
                            AppData.phoneBookingAllowed =
                                angularMetaModel.result!![0].isPhoneBookingAllowed!!
                            AppData.walletBooking =
                                angularMetaModel.result!![0].walletBooking!!
                            AppData.couponAllowed =
                                angularMetaModel.result!![0].isCouponAllowed!!
                            AppData.allowBpDpFare = angularMetaModel.result!![0].allowBpDpFare!!

                            AppData.removeCancelOptionFromPublicSide = angularMetaModel.result!![0].isRemoveCancelOptionFromPublicSide!!

                            AppData.promotionalWallet =
                                angularMetaModel.result!![0].isPromotionalWallet

                            // The raw payment-type text is kept and also checked for the virtual
                            // payment flag.
                            AppData.payment_types = angularMetaModel.result!![0].paymentTypes
                            isVirtualPaymentEnabled(AppData.payment_types)
                            AppData.couponValidateWithOtp =
                                    angularMetaModel.result!![0].isCouponValidateWithOtp!!
                            AppData.customerHelplineNumber =
                                    angularMetaModel.result!![0].customerHelplineNumber!!
                            // A null or empty login type falls back to "Manual".
                            if (!angularMetaModel.result!![0].loginType.isNullOrEmpty()) {
                                AppData.loginType = angularMetaModel.result!![0].loginType!!
                            } else {
                                AppData.loginType = "Manual"
                            }
                            // The ?: false defaults turn missing flags into false instead of
                            // throwing.
                            AppData.searchAutocomplete = angularMetaModel.result!![0].searchAutocomplete ?: false
                            AppData.recentSearches = angularMetaModel.result!![0].isRecentSearches ?: false
                            AppData.sortWithCity = angularMetaModel.result!![0].sortWithCity ?: false
                            AppData.allowSmartMiles =
                                    angularMetaModel.result!![0].isAllowSmartMiles ?: false

                            // The bank list is cleared first so a repeated configuration reply
                            // replaces the entries rather than appending to them.
                            AppData.rbVirtualBanks.clear()
                            for(bank in angularMetaModel.result!![0].rbVirtualBanks){
                                AppData.rbVirtualBanks.add(bank)
                                Log.d("TAG", "success: ${bank.name}")
                            }
                            setRbVirtualBanks1(AppData.rbVirtualBanks)

                            // Both values share one local try: a missing backgroundImage also
                            // skips allowPackageRequest, but the rest of the branch continues.
                            try{
                                AppData.backgroundImage = angularMetaModel.result!![0].backgroundImage!!
                                AppData.allowPackageRequest =
                                    angularMetaModel.result!![0].allowPackageRequest!!
                            }catch (e :Exception){
                                e.printStackTrace()
                            }
                            AppData.showContactUs = angularMetaModel.result!![0].showContactUs ?: false

                            AppData.razorPayPGUsed =
                                    angularMetaModel.result!![0].isRazorPayPGUsed
                            AppData.serverDate = angularMetaModel.result!![0].serverDate.toString()

                            AppData.enableInAppStoreRating =
                                    angularMetaModel.result!![0].enableInAppStoreRating

                            // Tracking settings change only when both the URL and the key are
                            // present; otherwise the earlier AppData values stay.
                            if(!angularMetaModel.result!![0].trackingoUrl.isNullOrEmpty()
                                && !angularMetaModel.result!![0].trackingoApiKey.isNullOrEmpty()){
                                AppData.trackingo_url = angularMetaModel.result!![0].trackingoUrl!!
                                AppData.trackingo_api_key = angularMetaModel.result!![0].trackingoApiKey!!
                            }

                            if(angularMetaModel.result!![0].pgCharges != null)
                                setPgCharges(angularMetaModel.result!![0].pgCharges!!)

                            // paymentTypes is a comma list of id:name pairs. For "3:Card,7:Ebs
                            // Wallet" the split gives two pairs, and the second name contains
                            // "EBS" once uppercased, so it is dropped; setPayGateWay then gets one
                            // item with id "3" and name "Card". Each pair needs a colon, because
                            // arrString[1] is always read, and a pair without one throws into the
                            // outer catch.
                            if(!angularMetaModel.result!![0].paymentTypes.isNullOrEmpty()) {
                                val array =
                                    angularMetaModel.result!![0].paymentTypes?.split(",")
                                val gatewayList = ArrayList<PayGayType>()
                                if (array != null) {
                                    for (string in array) {
                                        val arrString = string.split(":")
                                        val gatewayItem = PayGayType().apply {
                                            payGayTypeId = arrString[0]
                                            payGayTypeName = arrString[1]
                                        }
                                        if (!gatewayItem.payGayTypeName?.uppercase()
                                                .toString().contains("EBS")
                                        ) {
                                            gatewayList.add(gatewayItem)
                                        }
                                    }
                                }
                                setPayGateWay(gatewayList)
                            }

                            // idCardTypes is replaced only when the server sends a non-empty list;
                            // otherwise the earlier list stays.
                            if (!angularMetaModel.result!![0].idCardTypes.isNullOrEmpty()) {
                                if (angularMetaModel.result!![0].idCardTypes!!.size > 0)
                                    AppData.idCardTypes =
                                        angularMetaModel.result!![0].idCardTypes!!
                            }

                            if(angularMetaModel.result!![0].appColorCodes != null)
                                ModelPreferencesManager.putAppColorCodes(angularMetaModel.result!![0].appColorCodes)

                            // The server date format is converted through getServerDateFormat
                            // before it is saved.
                            if(angularMetaModel.result!![0].serverDateFormat != null)
                                ModelPreferencesManager.putServerDateFormat(getServerDateFormat(angularMetaModel.result!![0].serverDateFormat!!))

                            // A missing coupon flag is stored as false under the same key, so an
                            // older true value is overwritten.
                            if(angularMetaModel.result!![0].couponIdDetails != null)
                                ModelPreferencesManager.putPromotionBoolean("promotion coupon", angularMetaModel.result!![0].couponIdDetails!!)
                            else ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)

                            // Both terms texts are saved as received under their preference keys.
                            ModelPreferencesManager.putString("pref open_tic_tnc", angularMetaModel.result!![0].openTicTnc)
                            ModelPreferencesManager.putString("pref pre_post_tnc", angularMetaModel.result!![0].prePostTnc)
                            AppData.hideBusTicketText = angularMetaModel.result!![0].hideBusTicketText

                        }
                        else -> {
                            angularMetaModel.message?.let { toast(it) }
                        }
                    }
                }
                // Stores the recent searches when present. It then swaps this activity's intent
                // for one that targets HomeActivity, so startActivity(intent) opens it, and
                // finishes this screen.
                recentSearchApiUrl -> {
                    val model = response as RecentSearchModel
                    if (model.recentSearch != null)
                        AppData.recentSearch = model.recentSearch as MutableList<RecentSearch>

                    setIntent(Intent(this@LoginWithOtpActivity, HomeActivity::class.java))
                    startActivity(intent)
                    finish()
                }
                // Saves the chat configuration. The emptiness check means a reply only counts here
                // once chatconfig has stored a request text.
                chatConfigUrl -> {
                    if (chatConfigUrl.isNotEmpty()) {
                        val configuration = response as WhatsappConfiguration
                        ModelPreferencesManager.putChatConfig(configuration)
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(
                TAG,
                "exceptionMsg ${e.message}"
            )
        }
    }

    /**
     * Both error callbacks only log and show the text. No screen state is reset, so the user can
     * simply tap again.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(message)
    }

    /**
     * Uses the token cached under "pref fcm token" when there is one. Otherwise it turns on
     * automatic FCM initialization, asks Firebase for a token asynchronously, caches it and then
     * uploads it. A failed token task returns early and nothing is sent. Both paths send the
     * current authToken and androidUniqueID, and no branch of success handles the reply.
     */
    private fun sendFCMTokenApi() {
        var refreshedToken = ModelPreferencesManager.getString("pref fcm token")
        if (refreshedToken.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            // This listener runs later, so authToken and androidUniqueID are read when the token
            // arrives, not when this method was called.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                refreshedToken = task.result
                if (!refreshedToken.isNullOrEmpty())
                    if (refreshedToken!!.isNotEmpty())
                        ModelPreferencesManager.putString(
                            "pref fcm token",
                            refreshedToken
                        )
                Log.d("TAG", refreshedToken!!)
                val fcmApiCall: Call<CancelDataPojo> = APIClient.getClient(APIClient.provideOkHttpClient())!!
                    .create(ApiInterface::class.java)
                    .sendFCMToken(refreshedToken!!, authToken, androidUniqueID)
                val fcmApiUrl = fcmApiCall.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                ApiRepo.callRetrofit(
                    fcmApiCall,
                    this@LoginWithOtpActivity,
                    fcmApiUrl,
                    this@LoginWithOtpActivity,
                    progress_bar,
                    this
                )
            }
        } else {
            val fcmApiCall: Call<CancelDataPojo> = APIClient.getClient(APIClient.provideOkHttpClient())!!
                .create(ApiInterface::class.java)
                .sendFCMToken(refreshedToken!!, authToken, androidUniqueID)
            val fcmApiUrl = fcmApiCall.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(
                fcmApiCall,
                this@LoginWithOtpActivity,
                fcmApiUrl,
                this@LoginWithOtpActivity,
                progress_bar,
                this
            )
        }
    }

    /**
     * Requests chat settings with "true" as its argument and stores the request text so the reply
     * reaches the chatConfigUrl branch.
     */
    private fun chatconfig() {
        val chatConfig: Call<WhatsappConfiguration> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).getChatConfig("true")
        chatConfigUrl = chatConfig.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(
            chatConfig,
            this@LoginWithOtpActivity,
            chatConfigUrl,
            this@LoginWithOtpActivity,
            progress_bar,
            this
        )
    }

    /**
     * Called from onCreate after init and has an empty body.
     */
    fun setColorTheme() {
    }

    /**
     * Looks for the case-sensitive substring "Rb Pass" in the raw payment-type text and saves the
     * result as a boolean. For "2:Card,5:Rb Pass" it saves true; for null or "2:Card" it saves
     * false.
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
     * Confirming the reactivation dialog sends the activation request, while cancelling does
     * nothing and leaves the screen as it is.
     */
    override fun okClick() {
        deactivateAccountApi()
    }

    override fun cancelClick() {

    }

    /**
     * Builds the request with the authToken saved from the 491 reply and status "1", and sends it
     * with an empty first argument. The request text is stored so the reply reaches the
     * activateAccountUrl branch.
     */
    private fun deactivateAccountApi() {
        val deactivateAccountRequest = DeactivateAccountRequest()
        deactivateAccountRequest.setAuthTtoken(authToken!!)
        deactivateAccountRequest.setStatus("1")

        val activateDeactivateAccount: Call<LoginModel> = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
            .activateDeactivateAccountApi("", deactivateAccountRequest)
        activateAccountUrl = activateDeactivateAccount.request().toString()
        Log.d(TAG, "activateDeactivateAccountCall: activateAccountUrl $activateAccountUrl")
        ApiRepo.callRetrofit(
            activateDeactivateAccount,
            this@LoginWithOtpActivity,
            activateAccountUrl!!,
            this,
            progress_bar,
            this
        )
    }
}
