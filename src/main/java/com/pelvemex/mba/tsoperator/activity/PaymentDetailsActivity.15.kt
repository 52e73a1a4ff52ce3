package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.passengerDetailsArrayList
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private lateinit var schedules: com.pelvemex.mba.tsoperator.pojo.available_routes.Result
    private var dealForReservation: DealForReservation? = null
    private var passengerList: List<Seats>? = null

    private lateinit var voucherActivityPojo: VoucherActivityPojo
    var paymentpagehtml: String = ""
    var paymentinnerpagehtml: String = ""
    var ppnnr: String = ""
    var resId: String = ""
    var seatsWithComma: String = ""

    var authToken: String? = null
    var pnrNumber: String = ""
    private var payCharges: List<PayGayType> = ArrayList()

    val isAndroid: String = ""
    private var previousPnrUrl: String? = null
    private var dealsUrl: String? = null
    private var payGayUrl: String? = null
    private var phonePePaymentSuccessUrl: String? = null
    private val couponType = ""
    private var deviceId: String = ""
    private var useEDiscount = "false"

    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""


    private fun getSuccessPopup() {

        val retrofitClient = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = retrofitClient.create(ApiInterface::class.java)
        val call: retrofit2.Call<String> = apiInterface.phonePeSuccess(pnrNumber.replace("\"", ""), "true")
        phonePePaymentSuccessUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, phonePePaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        showTicketBookedDialog()

    }

    /** <h1>Open Tech Process GateWay</h1>
     * this method is used to open Tech Process payment Gateway*/
    private fun openTechProcess3GateWay(it: JsonObject) {
        val token: String = it["token"].asString.toString()
        val merchantId: String = it["merchant_id"].asString.toString()
        val custId: String = it["consumer_id"].asString.toString()
        val customerMob: String = it["consumer_mobile_no"].asString.toString()
        val customerEmail: String = it["consumer_email_id"].asString.toString()
        val amount: String = it["amount"].asString.toString()
        val paymentModStr: String = it["payment_mode"].asString.toString()
        val pnrNumber: String = it["pnr_number"].asString.toString()
        val travelDate: String = it["travel_date"].asString.toString()
        val transactionId: String = it["txn_id"].asString.toString()

        val decryptID = decryptMerchantId(merchantId)
        val baseObj = JSONObject()
        val featureObj = JSONObject()
        featureObj.put("enableAbortResponse", true)
        featureObj.put("enableMerTxnDetails", true)
        baseObj.put("features", featureObj);
        val key = "AndroidSH2"
        val consumerObj = JSONObject()
        consumerObj.put("deviceId", key)
        consumerObj.put("token", token)
        consumerObj.put("paymentMode", paymentModStr)
        consumerObj.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerObj.put("merchantId", decryptID)
        consumerObj.put("currency", "INR")
        consumerObj.put("consumerId", custId)
        consumerObj.put("consumerMobileNo", customerMob)
        consumerObj.put("consumerEmailId", customerEmail)
        consumerObj.put("txnId", transactionId)
        val items = JSONArray()
        val item = JSONObject()
        item.put("itemId", "FIRST")
        item.put("amount", amount)
        item.put("comAmt", "0")
        items.put(item)
        consumerObj.put("items", items)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff")
        consumerObj.put("customStyle", customStyle)

        baseObj.put("consumerData", consumerObj)
        WLCheckoutActivity.Init_2.open(this, baseObj)

    }

    private fun getUseETicket(): String {
        if (dealForReservation?.eTicketDiscount?.dealType != null) {
            useEDiscount = "true"
        } else {
            useEDiscount = "false"
        }
        return useEDiscount
    }

    private fun previousPnrApi() {
        val retrofitClient = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = retrofitClient.create(ApiInterface::class.java)
        val previousPnrCall: retrofit2.Call<JsonObject> = apiInterface.getPreviousPnr(authToken!!, previousPnrNumber, resId, seatsWithComma, phoneNumber)
        previousPnrUrl = previousPnrCall.request().toString()
        ApiRepo.callRetrofit(previousPnrCall, this, previousPnrUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun dealsForReservationApi() {
        val clientInstance = APIClient.getClient(APIClient.provideOkHttpClient())!!
        val apiInterface = clientInstance.create(ApiInterface::class.java)
        val dealsRequest: retrofit2.Call<DealForReservation> =
            apiInterface.dealForReservation(schedules.reservationId.toString(),
                couponType, deviceId, authToken!!, isAndroid)
        dealsUrl = dealsRequest.request().toString()
        ApiRepo.callRetrofit(dealsRequest, this, dealsUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }


    /** <h1>To Start The Payment API</h1>
     * Passing JSON Object to get params for PAYMENT API
     * Getting String as a Response */
    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder().setLenient().create()
        val retrofit = Retrofit.Builder()
                .baseUrl("http://203.0.113.2:3000/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson)).build()
        val hm: HashMap<String, String> = HashMap()
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            if (!payCharges.any { it.payGayTypeName == "Rb Pass" }) {

                paymentpagehtml = "<html>" +
                        "<head>" +
                        "<meta " +
                        "http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'>" +
                        "</head>" +
                        "<body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
            }
        } else {

            paymentpagehtml = "<html>" +
                    "<head>" +
                    "<meta " +
                    "http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'>" +
                    "</head>" +
                    "<body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        }

        payCharges.forEach {
        }

        for (key in jsonObject.keySet()) {
            if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            } else {

                if (key == "pay_gay_url") {
                    paymentpagehtml = paymentpagehtml +
                            "<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(jsonObject[key].toString().replace("\"","")) + "'>"
                } else {
                    paymentinnerpagehtml = paymentinnerpagehtml +
                            "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject[key].toString().replace("\"","")) + "'>"
                }

                if (key == "pnr_number") {
                    ppnnr = jsonObject[key].toString().replace("\"","")
                }
            }

            if (jsonObject[key].toString().contains("{")) {
                val valueSplitter = jsonObject.get(key).asString.trim()
                val jsonObjValue = URLEncoder.encode(valueSplitter, "utf-8")
                hm[key] = jsonObjValue
            } else {
                hm[key] = if (jsonObject[key].toString() != "null") jsonObject[key].toString().trim().replace("\"","")
                else getString(R.string.empty).replace("\"","")
            }
        }

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            val paymentCall: retrofit2.Call<String> = apiInterface.payment(payGayUrl!!, hm)
            payGayUrl = paymentCall.request().toString()
            ApiRepo.callRetrofit(paymentCall, this, payGayUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        } else {

            // The page posts the collected fields to the gateway as soon as it loads
            paymentpagehtml += paymentinnerpagehtml
            paymentpagehtml += "</form>" +
                    "<script type='text/javascript'>document.getElementById('payment-form').submit();</script></body></html>"

            intent = Intent(this, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            val passengerList: ArrayList<Seats> = passengerList as ArrayList<Seats>
            setVoucherActivityPojo()
            passengerDetailsArrayList = passengerList
            htmlResponse.htmlBody = paymentpagehtml
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), ppnnr)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", passengerDetailsArrayList)
            startActivity(intent)

        }

    }



}
