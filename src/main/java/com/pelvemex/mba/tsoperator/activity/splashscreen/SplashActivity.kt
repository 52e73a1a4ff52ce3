/*
 * Runs the launch screen: it saves push-notification extras, makes sure a Firebase messaging token
 * exists and is sent to the server, then fetches the operator's configuration and the customer's
 * recent searches before moving on. The configuration goes out through the view model and the
 * other requests through ApiRepo. Every reply comes back to success(), which tells them apart by
 * comparing its url with the request strings saved in angularMetaUrlTemp, recentSearchApiUrl and
 * chatConfigUrl. The configuration reply is copied into AppData and preferences and checked
 * against the installed version, and it then decides whether HomeActivity or ForcedLoginActivity
 * opens after SPLASH_DELAY.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.constants.SPLASH_DELAY
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity(), ApiListener, DialogInterface.OnClickListener {

    private var angularMetaUrl: String? = null
    private val TAG = "SplashActivity"
    /**
     * Full request URL of the configuration call, set when its HTTP reply arrives; success()
     * compares against it to recognise that reply.
     */
    private var angularMetaUrlTemp: String? = null
    /**
     * Kept so onPause can dismiss the failure dialog.
     */
    private var dialog: AlertDialog? = null
    private var apiListener: ApiListener? = null
    /**
     * Customer token from the saved login, or empty when there is none; it is sent with each
     * request and read again when choosing the login route.
     */
    private var authToken = ""
    /**
     * Device id sent along with the FCM token; built once in onCreate.
     */
    private var androidUniqueID = ""
    /**
     * Set in recentSearchApi just before the request is queued, then read in success() to match
     * the reply.
     */
    private lateinit var recentSearchApiUrl: String
    /**
     * Stays empty until chatconfig() runs; success() checks that it is non-empty before comparing,
     * so an empty url can never match it.
     */
    private var chatConfigUrl = ""
    /**
     * Notification title, message and image taken from the launch intent.
     */
    private var NOTIFICATION_TITLE = ""
    private var NOTIFICATION_MESSAGE = ""
    private var NOTIFICATION_IMAGE = ""
    private  lateinit var splashActivityViewModel:SplashActivityViewModel
    /**
     * Order matters here: getPrefData must fill authToken before the requests are made, because
     * each request sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splashActivityViewModel = ViewModelProvider(this).get(SplashActivityViewModel::class.java)

        // FirebaseLogEvent
        firebaseLogEvent(this,
            "splash_screen",
            "splash_screen",
            "splash activity")

        // Each extra is copied to preferences only when present and non-empty, so a launch without
        // a notification leaves earlier stored values in place.
        if (!intent.getStringExtra("noti_title").isNullOrEmpty()) {
            NOTIFICATION_TITLE = intent.getStringExtra("noti_title")!!
            ModelPreferencesManager.putString("pref cloud title", NOTIFICATION_TITLE)
        }
        if (!intent.getStringExtra("noti_message").isNullOrEmpty()) {
            NOTIFICATION_MESSAGE = intent.getStringExtra("noti_message")!!
            ModelPreferencesManager.putString("pref cloud message", NOTIFICATION_MESSAGE)
        }
        if (!intent.getStringExtra("noti_image").isNullOrEmpty()) {
            NOTIFICATION_IMAGE = intent.getStringExtra("noti_image")!!
            ModelPreferencesManager.putString("pref cloud image", NOTIFICATION_IMAGE)
        }

        setDealsDialogVisibility(true)

        // A token is requested only when none is stored, and a non-empty result is saved under the
        // same key. This listener runs later, so sendFCMTokenApi, called just below, may still
        // find the key empty and start its own token request.
        val fcmToken = ModelPreferencesManager.getString("pref fcm token")
        if (fcmToken.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            // A failed task is only logged; nothing is saved and no retry happens.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("TAG", "getInstanceId failed", task.exception)
                            return@OnCompleteListener
                        }

                        val token = task.result
                        if (token != null) {
                            if (token.length > 0) {
                                ModelPreferencesManager.putString("pref fcm token", token)
                            }
                        }
                        Log.d(TAG, " token $token")
                    })
        }

        // ANDROID_ID joined with the package name, passed through encryptToBase64, becomes the
        // device id sent with the FCM token.
        androidUniqueID = encryptToBase64(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) + applicationContext.packageName)

        // Must run before the requests below, which all read authToken.
        getPrefData()

        // With no network none of the requests go out. The screen changes only from success() or
        // the update dialog, so the splash then stays with just a toast.
        val networkAvailable = isNetworkAvailable(this)
        if (networkAvailable) {
            sendFCMTokenApi()

            tempAngularMetaApi()
            recentSearchApi()
        } else {
            noNetworkToast(this)
        }

        // Shows the logo layout in place of the plain splash image.
        findViewById<RelativeLayout>(R.id.withlogo).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.onlysplash).visibility = View.GONE
    }

    /**
     * Copies the authentication token from the stored login; a null anywhere in that chain leaves
     * authToken empty.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val data: LoginModel?
            data = ModelPreferencesManager.getLoginResponse()
            data?.body?.customer?.authenticationToken?.let { authToken = it }
        }
    }

    /**
     * Asks the view model for the configuration with the platform name "Android" and the current
     * token; any exception while setting this up is ignored.
     */
    private fun tempAngularMetaApi() {
        try {
            splashActivityViewModel.loadLiveDataOfAngularMeta(
                "Android",
                authToken
            )

            // The observer is bound to this activity's lifecycle. A successful HTTP reply saves
            // its URL first, so that when the view model passes the response back with this
            // activity as listener, success() can recognise it; any other HTTP status shows the
            // failure dialog.
            splashActivityViewModel.angularMetaList.observe(this
            ) { response ->
                if (response.isSuccessful) {
                    angularMetaUrlTemp =
                        response.raw().request.url.toString()
                    splashActivityViewModel.getAngularDataResponse(
                        response,
                        this
                    )
                } else {
                    showFailureDialog()
                }
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Builds a Retrofit call for recent searches. Its request string is saved first because that
     * same string is the key given to ApiRepo and compared in success().
     */
    private fun recentSearchApi() {
        try {
            val httpClient = APIClient.provideOkHttpClient()
            val retrofit = APIClient.getClient(httpClient)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)
            val call = apiInterface.getRecentSearch(authToken)
            recentSearchApiUrl = call.request().toString()
            Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")

            ApiRepo.callRetrofit(call, this, recentSearchApiUrl, this, findViewById(R.id.progress_bar), this)
        } catch (e: Exception) {
        }
    }

    /**
     * Dispatches on url: the configuration reply first, then recent searches, then chat
     * configuration. Any other url, such as the FCM token reply, leaves this method doing nothing.
     */
    override fun success(url: String, response: Any) {
        Log.d("ApiListener Success", url)
        if (url == angularMetaUrlTemp) {
            val model = response as AngularMetaModel
            // A body code other than 200 counts as failure even though the HTTP call succeeded.
            if (model.code != 200) {
                showFailureDialog()
            } else {
                // Only the first result entry is read. Fields taken with !! must be present or a
                // NullPointerException ends this method; the others accept null or get a fallback.
                AppData.subDomainName = model.result!![0].subdomain!!
                AppData.generalLogin = model.result!![0].isGeneralLogin!!
                AppData.operatorName = model.result!![0].travelsName!!
                AppData.headOfficeNumber = model.result!![0].headOfficeNumber!!

                AppData.smallLogo = model.result!![0].favicon!!
                AppData.bigLogo = model.result!![0].bigLogo!!
                AppData.maxSeats = model.result!![0].maxseatsPerEticket!!
                AppData.hideBusTicketText = model.result!![0].hideBusTicketText

                AppData.hideHomeBackgroundColor = model.result!![0].hideHomeBackgroundColor
                AppData.mobileHomeLogoCenterURL = model.result!![0].mobileHomeLogoCenterURL
                AppData.mobileHomeLogoURL = model.result!![0].mobileHomeLogoURL
                AppData.mobileNavigationLogoURL = model.result!![0].mobileNavigationLogoURL
                AppData.mobileLoginPageLogoURL = model.result!![0].mobileLoginPageLogoURL
                AppData.enableInAppStoreRating = model.result!![0].enableInAppStoreRating

                AppData.androidUrl = model.result!![0].androidUrl!!
                AppData.iosUrl = model.result!![0].iosUrl!!
                AppData.currencyType = model.result!![0].currencyType!!
                AppData.offerMessage = model.result!![0].offerMessage.toString()
                AppData.bimaEnabled = model.result!![0].isBimaEnabled!!
                AppData.isWhatsappChatEnabled = model.result!![0].showWhatsappChatInPublic!!
                AppData.nationalityList = model.result!![0].nationality
                AppData.allowCashCouponValidationWithPhoneNumber = model.result!![0].allowCashCouponValidationWithPhoneNumber

                // Chat configuration is requested only when the WhatsApp flag is set. The phone
                // count is parsed from text, and a non-numeric value makes toInt throw; it is
                // caught here together with the chat request so the settings below still apply.
                try {
                    if (AppData.isWhatsappChatEnabled) {
                        chatconfig()
                    }

                    if (model.result!![0].phoneNumberCount.toString().isNotEmpty()) {
                        AppData.phoneNumCount = model.result!![0].phoneNumberCount
                            .toString().toInt()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // Nullable flags are compared with true, so null counts as false; a missing
                // percentage becomes 0.0.
                AppData.cancelProtect = model.result!![0].isCancelProtect == true
                AppData.cancelProtectMandatory = model.result!![0].isCancelProtectMandatory == true
                AppData.popUpEnabled = model.result!![0].isPopUpEnabled == true
                AppData.cancelProtectPercentage = model.result!![0].cancelProtectPercentage ?: 0.0
                AppData.advanceBookingDays = model.result!![0].advanceBookingDays
                AppData.roundTrip = model.result!![0].isRoundTrip!!
                AppData.enableOtpOnSignUp = model.result!![0].enableOtpOnSignup!!

                AppData.feedbackTypesHash = model.result!![0].feedbackType!!
                AppData.offerDropDown = model.result!![0].offersDropdown!!
                AppData.hidePostPone = model.result!![0].hidePrepostPone!!
                AppData.offerPages = model.result!![0].offerPages!!
                AppData.sendBookingViaWhatsapp = model.result!![0].sendBookingViaWhatsapp!!
                AppData.passengerDetailsConfig = model.result!![0].passengerDetailsConfig!!
                AppData.allowedCountryCodes = model.result!![0].allowedCountryCodes!!
                AppData.passportDetailEnabled = model.result!![0].isPassportDetailEnabled!!
                AppData.allowCashCredit = model.result!![0].isAllowCashCreditInPublicSide!!
                AppData.chargesInclusive = model.result!![0].chargesInclusive!!
                AppData.phoneBookingAllowed = model.result!![0].isPhoneBookingAllowed!!
                AppData.walletBooking = model.result!![0].walletBooking!!
                AppData.couponAllowed = model.result!![0].isCouponAllowed!!
                AppData.allowBpDpFare = model.result!![0].allowBpDpFare!!
                AppData.removeCancelOptionFromPublicSide = model.result!![0].isRemoveCancelOptionFromPublicSide!!
                AppData.promotionalWallet = model.result!![0].isPromotionalWallet
                AppData.payment_types = model.result!![0].paymentTypes

                // Derives the virtual payment preference from the raw payment type string.
                isVirtualPaymentEnabled(AppData.payment_types)

                AppData.couponValidateWithOtp = model.result!![0].isCouponValidateWithOtp!!
                AppData.customerHelplineNumber = model.result!![0].customerHelplineNumber!!
                AppData.operatorEmail = model.result!![0].operatorEmail!!

                // A missing or empty login type defaults to "Manual", which takes the plain
                // HomeActivity route below.
                if (!model.result!![0].loginType.isNullOrEmpty()) {
                    AppData.loginType = model.result!![0].loginType!!
                } else {
                    AppData.loginType = "Manual"
                }

                AppData.searchAutocomplete = model.result!![0].searchAutocomplete ?: false
                AppData.recentSearches = model.result!![0].isRecentSearches ?: false
                AppData.sortWithCity = model.result!![0].sortWithCity ?: false

                AppData.allowSmartMiles = model.result!![0].isAllowSmartMiles ?: false

                // The list is cleared first so that a repeated reply does not duplicate banks,
                // then it is refilled and handed to setRbVirtualBanks1.
                AppData.rbVirtualBanks.clear()
                for (virtual in model.result!![0].rbVirtualBanks!!) {
                    AppData.rbVirtualBanks.add(virtual)
                    Log.d("TAG", "success: " + virtual.name)
                }
                setRbVirtualBanks1(AppData.rbVirtualBanks)


                // A separate try: a null backgroundImage throws before allowPackageRequest is set,
                // so both keep their previous values while the rest carries on.
                try {
                    AppData.backgroundImage = model.result!![0].backgroundImage!!
                    AppData.allowPackageRequest = model.result!![0].allowPackageRequest!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                AppData.showContactUs = model.result!![0].showContactUs ?: false

                AppData.razorPayPGUsed = model.result!![0].isRazorPayPGUsed

                AppData.serverDate = model.result!![0].serverDate.toString()

                // The tracking URL and key are stored only as a pair; if either is missing, both
                // keep their previous values.
                if ( !model.result!![0].trackingoUrl.isNullOrEmpty() &&
                    !model.result!![0].trackingoApiKey.isNullOrEmpty()) {
                    AppData.trackingo_url = model.result!![0].trackingoUrl!!
                    AppData.trackingo_api_key = model.result!![0].trackingoApiKey!!
                }

                // The ID card list is replaced only by a non-empty list.
                if (!model.result!![0].idCardTypes.isNullOrEmpty()) {
                    val idCardList = model.result!![0].idCardTypes!!
                    if (idCardList.size > 0) {
                        AppData.idCardTypes = idCardList
                    }
                }

                if (model.result!![0].appColorCodes != null) {
                    ModelPreferencesManager.putAppColorCodes(model.result!![0].appColorCodes!!)
                }

                if (model.result!![0].serverDateFormat != null)
                    ModelPreferencesManager.putServerDateFormat(
                        model.result!![0].serverDateFormat!!.getServerDateFormat()
                    )

                // Always written, with false when the detail is absent, so an earlier true does
                // not carry over.
                if (model.result!![0].couponIdDetails != null) {
                    ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon",
                        model.result!![0].couponIdDetails!!
                    )
                } else {
                    ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon",
                        false
                    )
                }

                if (model.result!![0].pgCharges != null) {
                    setPgCharges(model.result!![0].pgCharges!!)
                }

                // Entries are comma-separated "id:name" pairs, and any name containing "EBS" in
                // any letter case is dropped. For example, "3:Card,5:ebs" yields one PayGayType
                // with id "3" and name "Card".
                if (!model.result!![0].paymentTypes.isNullOrEmpty()) {
                    val listTypes: List<String> = model.result!![0].paymentTypes!!.split(",")
                    val listForPayGayType = ArrayList<PayGayType>()
                    for (str in listTypes) {
                        val subList: List<String> = str.split(":")
                        val type = PayGayType()
                        if (subList[1].uppercase(Locale.getDefault()).contains("EBS")) {

                        } else {
                            type.payGayTypeId = subList[0]
                            type.payGayTypeName = subList[1]
                            listForPayGayType.add(type)
                        }
                    }
                    setPayGateWay(listForPayGayType)
                    for (type in listForPayGayType) {
                        Log.d(TAG, "PayGayType List: " + type.payGayTypeName)
                    }
                }

                // Both terms texts are stored as received, including null.
                ModelPreferencesManager.putString(
                    "pref open_tic_tnc",
                    model.result!![0].openTicTnc
                )

                ModelPreferencesManager.putString(
                    "pref pre_post_tnc",
                    model.result!![0].prePostTnc
                )

                AppData.hideBusTicketText = model.result!![0].hideBusTicketText

                // Stays false unless the comparison below finishes. An empty version name, a
                // missing latest version or a non-numeric part (toInt throws and is caught) all
                // mean no update is offered.
                var updateAvailable = false
                try {
                    val pInfo = this.packageManager.getPackageInfo(packageName, 0)
                    val versionName = pInfo.versionName

                    if (versionName != "") {
                        val latestVersion = model.result!![0].isCheckForUpdate!!.version
                        if (latestVersion != null) {

                            // Compared part by part as numbers, so "8.10" is after "8.9" and a missing part counts as 0
                            val installedParts = versionName.split(".").map { it.toInt() }
                            val latestParts = latestVersion.split(".").map { it.toInt() }

                            Log.d(
                                TAG,
                                "versionName " + versionName + " latestVersion " + latestVersion
                            )
                            // The first unequal part decides. For installed "8.9" against latest
                            // "8.10", index 0 gives 0 and index 1 compares 9 with 10 for -1, so
                            // updateAvailable is true. For "8.9" against "8.9.1", the missing
                            // third part counts as 0 against 1, which is also true. Equal versions
                            // give no non-zero part, so the result is 0 and false.
                            updateAvailable = ((0 until maxOf(installedParts.size, latestParts.size))
                                .map { installedParts.getOrElse(it) { 0 }.compareTo(latestParts.getOrElse(it) { 0 }) }
                                .firstOrNull { it != 0 } ?: 0) < 0
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The dialog appears only when the update info, its isCritical flag and
                // updateAvailable are all present. The return skips the navigation below, so the
                // user moves on only through the dialog.
                model.result!![0].isCheckForUpdate?.let { newVersion ->
                    val isCriticalUpdate = newVersion.isCritical
                    isCriticalUpdate?.let { critical ->
                        if (updateAvailable) {
                            showUpdateDialog(critical, newVersion.appStoreUrl!!)
                            return
                        }
                    }
                }

                // For forced login the token is read again from the stored login. A non-empty
                // token goes to HomeActivity and an empty one to ForcedLoginActivity. Every route
                // calls finish() after startActivity, so the splash leaves the back stack.
                if (AppData.loginType == "Forced Signup with OTP Login") {
                    if (ModelPreferencesManager.getLoginResponse() != null) {
                        val data: LoginModel? = ModelPreferencesManager.getLoginResponse()
                        authToken = data?.body?.customer?.authenticationToken!!
                    }

                    if (authToken.isNotEmpty()) {
                        Handler().postDelayed({
                            intent = Intent(this, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, SPLASH_DELAY)
                    } else {
                        Handler().postDelayed({
                            intent = Intent(this, ForcedLoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, SPLASH_DELAY)
                    }
                } else {
                    Handler().postDelayed({
                        intent = Intent(this, HomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, SPLASH_DELAY)
                }
            }
        } else {
            // Stores the recent search list in AppData; a null list leaves the previous value.
            if (url == recentSearchApiUrl) {
                val model = response as RecentSearchModel
                model.recentSearch?.let { recentFromApi ->
                    AppData.recentSearch = recentFromApi as MutableList<RecentSearch>
                }
            } else {
                // Stores the WhatsApp chat configuration in preferences.
                if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
                    val model = response as WhatsappConfiguration
                    ModelPreferencesManager.putChatConfig(model)
                }
            }
        }
    }

    /**
     * Every error, whichever request caused it, ends in the same failure dialog.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        showFailureDialog()
    }

    /**
     * Failures show the same dialog as errors.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        showFailureDialog()
    }

    /**
     * Builds a dialog that can't be cancelled. A critical update gets only the Update button, so
     * there is no way forward except updating or leaving. A non-critical one adds Cancel, which
     * after 100 ms routes the same way as success(). Update opens the link in AppData.androidUrl;
     * if no app can handle it, a toast appears and the splash stays.
     */
    private fun showUpdateDialog(isCritical: Boolean, updateUrl: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(false)
        alertDialog.setTitle(title)

        if (isCritical) {
            alertDialog.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            alertDialog.setCancelable(false)
        } else {
            alertDialog.setMessage("A new version is available for your Device. Would you like to update?")
            alertDialog.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                Handler().postDelayed(
                    {
                        // Same rule as in success(): forced login with no token goes to
                        // ForcedLoginActivity, and every other case goes to HomeActivity.
                        intent = if (AppData.loginType == "Forced Signup with OTP Login" && authToken.isEmpty()) {
                            Intent(this, ForcedLoginActivity::class.java)
                        } else {
                            Intent(this, HomeActivity::class.java)
                        }
                        startActivity(intent)
                        finish()
                    }, 100
                )
            }
        }
        alertDialog.setPositiveButton("Update") { _, _ ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppData.androidUrl))
            try {
                startActivity(intent)
            } catch (e: Exception) {
                toast(this, "Unable to find the application")
            }
        }
        alertDialog.create().show()
    }

    /**
     * Skipped when the activity is finishing, so no window is shown on a closing activity. The OK
     * button calls onClick, which closes the activity.
     */
    private fun showFailureDialog() {
        if (!isFinishing) {
            dialog = DialogUtils.showOkDialog(
                this,
                "Error",
                "Something went wrong",
                false,
                "OK",
                this
            )
        }
    }

    /**
     * Hides the system bars again whenever the window regains focus, for example after a dialog
     * closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Any dialog button that uses this listener cancels its dialog and closes the splash.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    /**
     * Closes a failure dialog that is still showing, so it is not left on a paused activity; an
     * exception here only shows a toast.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            toast(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Requests the chat configuration with "true". The request string is saved first so that
     * success() can recognise the reply by it.
     */
    private fun chatconfig() {
        val httpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(httpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")

        ApiRepo.callRetrofit(call, this, chatConfigUrl, this, findViewById(R.id.progress_bar), this)
    }

    /**
     * Plain substring test on the raw string: "Rb Pass" anywhere sets the preference to true, and
     * null or its absence sets it to false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: " + payment_types?.contains("Rb Pass"))
        if (payment_types != null && payment_types.contains("Rb Pass")) {
            ModelPreferencesManager.putVirtualPayment(true)
        } else
            ModelPreferencesManager.putVirtualPayment(false)
    }

    /**
     * Sends a stored token right away. With no stored token, it first fetches one from Firebase
     * and sends it from inside the listener. Exceptions while building the request are ignored.
     */
    private fun sendFCMTokenApi() {
        try {
            val fcmToken = ModelPreferencesManager.getString("pref fcm token")
            if (!fcmToken.isNullOrEmpty()) {
                val httpClient = APIClient.provideOkHttpClient()
                val retrofit = APIClient.getClient(httpClient)
                val apiInterface = retrofit!!.create(ApiInterface::class.java)
                val call = apiInterface.sendFCMToken(fcmToken, authToken, androidUniqueID)
                val fcmApiUrl = call.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

                ApiRepo.callRetrofit(call,
                    this,
                    fcmApiUrl,
                    this,
                    findViewById(R.id.progress_bar),
                    this)
            } else {
                FirebaseMessaging.getInstance().isAutoInitEnabled = true
                FirebaseMessaging.getInstance().token.addOnCompleteListener(
                    OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("TAG", "getInstanceId failed", task.exception)
                            return@OnCompleteListener
                        }

                        val token = task.result
                        if (token != null) {
                            if (token.length > 0) {
                                ModelPreferencesManager.putString("pref fcm token", token)
                            }
                        }
                        Log.d("TAG", token!!)

                        val httpClient = APIClient.provideOkHttpClient()
                        val retrofit = APIClient.getClient(httpClient)
                        val apiInterface = retrofit!!.create(ApiInterface::class.java)
                        // The request is built only after the token arrives, so it carries the new
                        // token together with authToken and androidUniqueID.
                        val call = apiInterface.sendFCMToken(token, authToken, androidUniqueID)
                        val fcmApiUrl = call.request().toString()
                        Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

                        ApiRepo.callRetrofit(call,
                            this,
                            fcmApiUrl,
                            this,
                            findViewById(R.id.progress_bar),
                            this)
                    })
            }
        } catch (e: Exception) {
        }
    }
}
