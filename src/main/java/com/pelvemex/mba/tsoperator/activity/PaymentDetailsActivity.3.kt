package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

/**
 * The activity passes itself to ApiRepo.callRetrofit below, so the fare breakup result comes back
 * through the listener interfaces it implements.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private var fareBreakupUrl: String? = null
    private var offerSelected:Boolean=false
    private var seats: String = ""
    private lateinit var seatDetails: SeatDetails
    private var seatNumber: String? = null
    private lateinit var resId: String
    private lateinit var boardingAt: String
    private lateinit var boardingAtReturn: String
    private lateinit var dropOff: String
    private lateinit var dropOffReturn: String
    private lateinit var seatsReturn: String
    private lateinit var nativeAppType: String
    private lateinit var isMobileApp: String
    private lateinit var isRoundTrip: String
    private lateinit var isSmartMiles: String
    private lateinit var returnResId: String
    private lateinit var deviceId: String
    private lateinit var isEPhoneBooking: String
    private lateinit var isWalletBooking: String
    private var authToken: String? = null
    private lateinit var phoneNumber: String
    private lateinit var previousPnrNumber: String
    private lateinit var offerCoupon: String
    private lateinit var promoCoupon: String
    private lateinit var promoCouponUserID: String
    private lateinit var privilegeCardNumber: String
    private lateinit var returnDate: String
    private lateinit var isBima: String
    private var isCancelProtect: Boolean = false
    private lateinit var couponDetails: List<CouponDetails>
    /**
     * Builds and sends the fare breakup request. Every lateinit field used here must already be
     * set, and authToken and the stored source and destination ids must be non-null, or this
     * throws before any request is made.
     */
    private fun fareBreakupApi() {
        val retrofit = APIClient.getClient(APIClient.provideOkHttpClient())
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        val fareBreakUpRequest: FareBreakupRequest = FareBreakupRequest()
        val seatNumbers: MutableList<String> = java.util.ArrayList()

        // With no seats, an empty list is still sent. Each listed seat must have a non-null
        // seatNumber.
        if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty()) {
            for (seats in seatDetails.seats!!) {
                seatNumbers.add(seats.seatNumber!!)
            }
        }
        fareBreakUpRequest.setSeatNumbers(seatNumbers)

        // seats holds a seat count as text. When it is empty, no count is set. When it is not
        // empty it must be numeric, or toInt throws NumberFormatException.
        if (seats.isNotEmpty()) {
            fareBreakUpRequest.setNoOfSeats(seats.toInt())
        }

        val returnSeatNumbers: MutableList<String> = java.util.ArrayList()
        // Return-leg seats are collected only for a round trip with a return date. Otherwise the
        // list stays empty.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (seatDetails.seatsReturn != null && seatDetails.seatsReturn!!.isNotEmpty()) {
                for (seats in seatDetails.seatsReturn!!) {
                    returnSeatNumbers.add(seats.seatNumber!!)
                }
            }
        }
        fareBreakUpRequest.setReturnSeatNumbers(returnSeatNumbers)

        val passengerTitles = PassengerTitles()
        fareBreakUpRequest.setPassengerTitles(passengerTitles)

        val previousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.setPhoneNumber(phoneNumber)
        previousPnrDetails.setPreviousPnr(previousPnrNumber)
        fareBreakUpRequest.setPreviousPnrDetails(previousPnrDetails)

        fareBreakUpRequest.setBoardingAt(boardingAt)
        fareBreakUpRequest.setDropOff(dropOff)

        // Return boarding and drop-off follow the same round-trip rule and are sent as empty
        // strings otherwise.
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            fareBreakUpRequest.setReturnBoardingAt(boardingAtReturn)
        } else {
            fareBreakUpRequest.setReturnBoardingAt("")
        }

        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            fareBreakUpRequest.setReturnDropoff(dropOffReturn)
        } else {
            fareBreakUpRequest.setReturnDropoff("")
        }

        fareBreakUpRequest.setOfferCoupon(offerCoupon)

        val promoCouponModelV2 = PromoCoupon()
        if (promoCoupon.isNotEmpty()) {
            promoCouponModelV2.setCouponCode(promoCoupon)
            promoCouponModelV2.setIdProofDetails(promoCouponUserID)
        }
        // Both branches attach the PromoCoupon. When promoCoupon is empty, it is sent with no code
        // or id proof set.
        val promotionBoolean: Boolean = ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!
        if (promotionBoolean && offerSelected) {
            fareBreakUpRequest.setPromoCoupon(promoCouponModelV2)
        } else {
            fareBreakUpRequest.setPromoCoupon(promoCouponModelV2)
        }

        fareBreakUpRequest.setUseSmartMiles(isSmartMiles)
        fareBreakUpRequest.setPrivCardNumber(privilegeCardNumber)
        // E-discount is requested on every call.
        fareBreakUpRequest.setUseEDiscount("true")
        fareBreakUpRequest.setCouponDetails(couponDetails)

        var sourceIdStr = ModelPreferencesManager.getString("pref source id copy")!!
        var destinationIdStr = ModelPreferencesManager.getString("pref destination id copy")!!

        // Stored ids may carry a prefix before ':'; only the part after it is sent
        if (sourceIdStr.contains(":")){
            // Only the second segment is kept. For example, "x:12" becomes "12", and "x:12:y" also
            // becomes "12".
            sourceIdStr = sourceIdStr.split(":")[1]
        }
        if (destinationIdStr.contains(":")){
            destinationIdStr = destinationIdStr.split(":")[1]
        }
        val call: Call<FareBreakupModel> =
            apiInterface.fareBreakup(
                resId,
                sourceIdStr,
                destinationIdStr,
                boardingAt,
                dropOff,
                seats,
                nativeAppType,
                isMobileApp,
                isRoundTrip,
                isBima,
                deviceId,
                returnResId,
                authToken!!,
                isWalletBooking,
                isEPhoneBooking,
                isCancelProtect,
                fareBreakUpRequest
            )

        // request() builds the request without executing it. Its text form is kept and passed to
        // ApiRepo along with the call.
        fareBreakupUrl = call.request().toString()
        ApiRepo.callRetrofit(
            call, this,
            fareBreakupUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }
}
