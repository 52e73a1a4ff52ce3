package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.phonepe.DeviceContext
import com.pelvemex.mba.tsoperator.pojo.phonepe.PaymentInstrument
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.razorpay.Checkout
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

// Handles the payment flow: coupon and OTP calls, PhonePe and Razorpay checkout,
// popup dialogs, and the hashing helpers.
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
        View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
        DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {


    private var dialog: AlertDialog? = null
    private var isSmartMiles: String? = null
    private var key: String? = null
    var saltIndex: String? = null
    var saltKey: String? = null
    var merchantTransactionID: String = ""
    private var deviceId: String? = null
    var merchantID: String = ""
    private var email: String? = null
    private var offerSelected: Boolean = false
    private var resendOtpUrl: String? = null
    private var couponOtpUrl: String? = null
    private var promoCoupon: String? = null
    private var couponCode: String? = null
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var offerCoupon: String? = null
    private var useEDiscount: String? = null
    private var phonepeStatusUrl: String? = null
    private var dialogType: String? = null

    private fun clearCoupon() {
        promoCoupon = ""
        previousPnrNumber = ""
        offerCoupon = ""
        offerSelected = false
        isSmartMiles = "false"
        phoneNumber = ""
        useEDiscount = "false"
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
        findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
        findViewById<TextView>(R.id.offer_clear).gone()
        if (this.isNetworkAvailable()) fareBreakupApi() else this.noNetworkToast()
        findViewById<AppCompatTextView>(R.id.moreOfferTV).visible()
        findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
    }


    // Method to initialize PhonePe SDK
    private fun initPhonePe(paymentGatewayDetails: JsonObject) {
        PhonePe.init(this)
        createUpiIntent(paymentGatewayDetails)
    }

    private val B2B_PG_REQUEST_CODE = 777

    // Method to create UPI Intent
    private fun createUpiIntent(paymentGatewayDetails: JsonObject) {
        val body = HashMap<String, Any>()
        body["merchantTransactionId"] = paymentGatewayDetails["pnr_number"].asString
        merchantTransactionID = paymentGatewayDetails["pnr_number"].asString
        body["merchantId"] = decryptMerchantId(paymentGatewayDetails["merchant_id"].asString)
        merchantID = decryptMerchantId(paymentGatewayDetails["merchant_id"].asString)
        body["merchantUserId"] = (paymentGatewayDetails["passenger_name"].asString + paymentGatewayDetails["pnr_number"].asString).replace(" ", "")
        body["amount"] = paymentGatewayDetails["amount"].asLong
        body["mobileNumber"] = paymentGatewayDetails["amount"].asString
        body["callbackUrl"] = paymentGatewayDetails["callback_url"].asString.replace("=", "=")

        val paymentInstrumentShared = PaymentInstrument()
        paymentInstrumentShared.type = "UPI_INTENT"
        paymentInstrumentShared.targetApp = "com.phonepe.simulator"
        body["paymentInstrument"] = paymentInstrumentShared

        val deviceContextShared = DeviceContext()
        deviceContextShared.deviceOS = "ANDROID"
        body["deviceContext"] = deviceContextShared


        val json = Gson().toJson(body)
        val message = encryptToBase64(json) //base64Body

        saltKey = decryptMerchantId(paymentGatewayDetails["salt"].asString)
        // checksum is sha256(payload + endpoint + salt) followed by "###" and the salt index
        val checksum = getSha256Hash(message + "/pg/v1/pay" + decryptMerchantId(paymentGatewayDetails["salt"].asString)) + "###1"
        // updating message and checksum in B2BPGRequest

        val b2BPGRequest = B2BPGRequestBuilder()
            .setData(message)
            .setChecksum(checksum)
             .setUrl("/pg/v1/pay")
            .build()
        try {
            // starting activity for result
            @Suppress("DEPRECATION")
            startActivityForResult(
                PhonePe.getImplicitIntent(this, b2BPGRequest, "com.phonepe.simulator"),
                B2B_PG_REQUEST_CODE)
        } catch (e: PhonePeInitException) {
            Log.d("PhonePe Failed", e.message!!)
        }
    }

    // Handle activity result
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == B2B_PG_REQUEST_CODE) {
            getPhonepeTransactionsStatus()
        }
    }

    private fun getPhonepeTransactionsStatus() {
        getPhonepeTransactionsStatusAPI()
    }

    private fun getPhonepeTransactionsStatusAPI() {
        val client = getClient()
        val service = client!!.create(ApiInterface::class.java)
        val apiEndpoint = "/pg/v1/status/" + merchantID + "/" + this.merchantTransactionID + saltKey
        val checksum = getSha256Hash(apiEndpoint) + "###1"
        val call: Call<PhonepeStatus> = service.getPhonepeTransactionStatus(checksum, "YOUR_MERCHANT_ID", "YOUR_MERCHANT_ID", merchantTransactionID)
        phonepeStatusUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, phonepeStatusUrl!!, this, mProgressBar, this)

    }



    fun getClient(): Retrofit? {
        val BASE_URL = "https://api-preprod.phonepe.com/"
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder().baseUrl(BASE_URL).client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(APIClient.gson)).build()
    }

    fun getSha256Hash(password: String): String? {
        try {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            }
            digest?.reset()
            return bin2hex(digest?.digest(password.toByteArray())!!)
        } catch (ex: Exception) {
        }
        return null
    }

    // Lower-case hex encoding, two digits per byte
    private fun bin2hex(data: ByteArray): String {
        val builder = StringBuilder(data.size * 2)
        for (b in data) {
            builder.append(String.format("%02x", b and 0xFF.toByte()))
        }
        return builder.toString()
    }
    private fun showPopUpDetailsDialog() {
        if (AppData.isPopUpEnabled) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.preferences.getString("popupDetails", null),
                    PopupDetails::class.java
                ) != null
            ) {
                val popupModel: PopupDetails? = GsonBuilder().create()
                    .fromJson(ModelPreferencesManager.preferences.getString("popupDetails", null), PopupDetails::class.java)


                if (popupModel?.id != null) {
                    dialogType = getString(R.string.popupDetailsDialog)
                    dialog = DialogUtils.alertFunction(this, popupModel.title.toString(), popupModel.message.toString(), getString(R.string.Continue), getString(R.string.cancel), this)

                } else {
                    showPopUpDetailsOnReturnTrip()
                }
            } else {
                showPopUpDetailsOnReturnTrip()
            }
        } else {
            showDialog()
        }
    }

    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.isPopUpEnabled) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.preferences.getString("isRoundTripPopupDetails", null),
                    PopupDetails::class.java
                ) != null
            ) {
                val popupModel: PopupDetails? = GsonBuilder().create()
                    .fromJson(ModelPreferencesManager.preferences.getString("isRoundTripPopupDetails", null), PopupDetails::class.java)

                if (popupModel?.id != null) {
                    dialogType = getString(R.string.popupDetailsReturnTripDialog)
                    dialog = DialogUtils.alertFunction(this, popupModel.title.toString(), popupModel.message.toString(), getString(R.string.Continue), getString(R.string.cancel), this)

                } else {
                    showDialog()
                }
            } else {
                showDialog()
            }
        } else {
            showDialog()
        }
    }

    private fun razorPayPayment(razorpay_key: String, merchant_name: String, description: String, merchant_logo: String, razorpay_color: String, currency: String, pnr_number: String, amount: String, email: String, mobile_number: String) {
        val activity: Activity = this


        val razorPay = Checkout()
        razorPay.setKeyID(razorpay_key)

        try {
            val options = JSONObject()
            options.put("name", merchant_name)
            options.put("description", description)
            options.put("image", merchant_logo)
            options.put("theme.color", razorpay_color)
            options.put("currency", currency)
            options.put("order_id", pnr_number)
            options.put("amount", amount)

            val prefill = JSONObject()
            prefill.put("email", email)
            prefill.put("contact", mobile_number)
            options.put("prefill", prefill)

            razorPay.open(activity, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialog() {
        showChartedConfirmationDialog()
    }

    private fun validateCouponOtpApi(otpp: String) {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, mProgressBar, this)
    }

    private fun resendOtpApi() {
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        val mProgressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        ApiRepo.callRetrofit(call, this, resendOtpUrl!!, this, mProgressBar, this)
    }

}
