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
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.voucherActivityPojo1
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Screen that builds and sends a round-trip booking; it also implements the click, dialog, API and
 * payment-result listeners declared here.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var schedules: Result
    private var payGayType: String? = null
    private var passengerList: List<Seats> = ArrayList()
    private var passengerListReturn: List<Seats> = ArrayList()
    private var couponDetails: List<CouponDetails> = ArrayList()
    private var originId: String = ""
    private var gstName: String? = ""
    private var gstId: String? = ""
    private var contactDetails: Contacts = Contacts()
    private var isWhatsappEnabled: Boolean = false
    private var isWakeupOn: Boolean = false
    private var destinationId: String = ""
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private var v_bank: String = ""
    private var resId: String = ""
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    private var seats: String = ""
    private var seatsReturn: String = ""
    private var referralCode: String = ""
    private var nativeAppType: String = ""
    private var offerCoupon: String = ""
    private var imgUrl: String? = ""
    private var isEPhoneBooking: String = ""
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var isBima: String = ""
    private var authToken: String? = ""
    private var roundTripUrl: String? = ""
    private var totalFare: String? = ""
    /**
     * Fixed at false, so every seat in the request is sent with primary false.
     */
    private val isPrimary: Boolean = false
    private var isRoundTrip: String = ""
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var source: String = ""
    private var isWalletBooking: String = ""
    private var promoCoupon: String = ""
    private var destination: String = ""
    private var smartMilesDiscount: String? = ""
    private var isSmartMiles: String = ""
    private var previousPnrNumber: String = ""
    private var isCancelProtect: Boolean = false
    private var totalPayableFare: Double = 0.0

    /**
     * Builds the round-trip request from this screen's fields and sends it through ApiRepo, with
     * the progress bar shown while it runs. payGayType and authToken must be non-null by the time
     * the call is built, or the !! operators throw.
     */
    private fun roundTripApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val ai = APIClient.getClient(okhttpClient)!!.create(ApiInterface::class.java)

        val roundTripRequest = RoundTripRequest()

        //seat details
        val seatDetails = ArrayList<Seats>()

        // Onward seats go into the shared list first, then return seats, so the request lists
        // seats in that order.
        if (!this.passengerList.isEmpty()) {
            for (i in 0..this.passengerList.size - 1) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = this.passengerList[i].seatNumber
                if (this.isBima == "true") {
                    // Bima bookings take the fare from totalFare. A null totalFare gives a null
                    // fare, and a non-numeric one throws NumberFormatException. Return-leg seats
                    // below always use totalPayableFare.
                    seat.fare = this.totalFare?.toDouble()
                } else {
                    seat.fare = this.totalPayableFare
                }
                seat.sex = this.passengerList[i].sex
                seat.name = this.passengerList[i].name
                seat.age = this.passengerList[i].age
                // Onward seats are always flagged as not round-trip. Return seats take the flag
                // from isRoundTrip.
                seat.isRoundTripSeat = false
                // A null id card field leaves the seat's default value in place.
                if (this.passengerList[i].idCardNumber != null) {
                    seat.idCardNumber = this.passengerList[i].idCardNumber ?: getString(R.string.empty)
                }
                if (this.passengerList[i].idCardType != null) {
                    seat.idCardType = this.passengerList[i].idCardType ?: getString(R.string.empty)
                }
                seat.passportIssueDate = this.passengerList[i].passportIssueDate
                seat.passportExpiryDate = this.passengerList[i].passportExpiryDate
                seat.placeOfIssue = this.passengerList[i].placeOfIssue
                seatDetails.add(seat)
            }
        }

        if (!this.passengerListReturn.isEmpty()) {
            for (i in 0..this.passengerListReturn.size - 1) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = this.passengerListReturn[i].seatNumber
                seat.fare = this.totalPayableFare
                seat.sex = this.passengerListReturn[i].sex
                seat.name = this.passengerListReturn[i].name
                seat.age = this.passengerListReturn[i].age
                // String.toBoolean is true only for "true", ignoring case. Any other value,
                // including "", gives false.
                seat.isRoundTripSeat = this.isRoundTrip.toBoolean()
                if (this.passengerListReturn[i].idCardNumber != null) {
                    seat.idCardNumber = this.passengerListReturn[i].idCardNumber ?: getString(R.string.empty)
                }
                if (this.passengerListReturn[i].idCardType != null) {
                    seat.idCardType = this.passengerListReturn[i].idCardType ?: getString(R.string.empty)
                }
                // Passport fields are copied only when non-null, so null values leave the seat's
                // default. Onward seats copy them as they are.
                if (this.passengerListReturn[i].passportIssueDate != null) {
                    seat.passportIssueDate = this.passengerListReturn[i].passportIssueDate ?: ""
                }
                if (this.passengerListReturn[i].passportExpiryDate != null) {
                    seat.passportExpiryDate = this.passengerListReturn[i].passportExpiryDate ?: ""
                }
                if (this.passengerListReturn[i].placeOfIssue != null) {
                    seat.placeOfIssue = this.passengerListReturn[i].placeOfIssue ?: ""
                }
                seatDetails.add(seat)
            }
        }

        roundTripRequest.setSeatDetails(seatDetails)

        //contact details
        val contacts = ContactDetail()
        contacts.emergencyName = contactDetails.emergencyName
        contacts.email = contactDetails.email
        contacts.mobileNumber = contactDetails.mobileNumber
        roundTripRequest.setContactDetail(contacts)

        //passenger gst details
        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        roundTripRequest.setPassengerGstDetails(passengerGstDetails)

        //coupon details
        roundTripRequest.setCouponDetails(this.couponDetails)

        //smart miles
        val smartMilesDetailsList = ArrayList<SmartMilesDetails>()
        // The list is always sent: it is empty unless smart miles are on, and then holds one entry
        // with the discount.
        if (isSmartMiles == "true") {
            val milesDetail = SmartMilesDetails()
            milesDetail.setDiscountAmount(smartMilesDiscount)
            smartMilesDetailsList.add(milesDetail)
        }
        roundTripRequest.setSmartMilesDetails(smartMilesDetailsList)

        //previous pnr number
        if (previousPnrNumber.isNotEmpty()) {
            val previousPnr = PreviousPnrDetail()
            previousPnr.pnrNumber = previousPnrNumber
            roundTripRequest.setPreviousPnrDetail(previousPnr)
        }

        //promotion coupon
        if (promoCoupon.isNotEmpty()) {
            val promoCouponRequest = PromotionCouponDetail()
            promoCouponRequest.coupon_code = promoCoupon
            roundTripRequest.setPromotionCouponDetail(promoCouponRequest)
        }

        //offer coupon
        var isOfferCoupon = offerCoupon.isNotEmpty()
        if (isOfferCoupon) {
            val offerCouponList = ArrayList<OfferCouponDetailsParams>()
            val offerCouponDetail = OfferCouponDetailsParams()
            offerCouponDetail.couponCode = offerCoupon
            offerCouponList.add(offerCouponDetail)
            roundTripRequest.setOfferCouponDetails(offerCouponList)
        }

        //Gst info
        var isGstInfo = intent.hasExtra("pin_code_info")
        if (isGstInfo) {
            roundTripRequest.setGst_info(getGstInfo())
        }

        // Wallet and e-phone bookings overwrite payGayType with the first listed option, when
        // there is one. Other bookings keep the value chosen earlier.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }

        val call = ai.roundTripTicket(
            this.resId,
            this.originId,
            this.destinationId,
            this.boardingAt,
            this.dropOff,
            this.isWhatsappEnabled.toString(),
            this.seats,
            this.referralCode,
            this.payGayType!!,
            this.returnResId,
            this.boardingAtReturn,
            this.dropOffReturn,
            this.seatsReturn,
            this.nativeAppType,
            this.isEPhoneBooking,
            this.isWalletBooking,
            this.deviceId,
            this.isBima,
            this.authToken!!, AppData.isPromotionalWallet().toString(),
            this.isWakeupOn.toString(),
            this.v_bank,
            this.isCancelProtect,
            roundTripRequest
        )

        // This is the string form of the OkHttp request, read before sending. It is passed as the
        // URL argument to callRetrofit, so it must be set first.
        roundTripUrl = call.request().toString()

        ApiRepo.callRetrofit(call, this, roundTripUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun getGstInfo(): PinCodeDetailsResponse? {
        val gson = Gson()
        // Gson returns null when the extra is missing. A malformed JSON string throws instead.
        return gson.fromJson(intent.getStringExtra("pin_code_info"), PinCodeDetailsResponse::class.java)
    }

    /**
     * Fills the voucher data for the journey from the schedule, stored preferences and this
     * screen's fields.
     */
    private fun setVoucherActivityPojo(){
        voucherActivityPojo = voucherActivityPojo1
        // The schedule's origin and destination take priority. The screen's source and destination
        // are used only when those are null.
        voucherActivityPojo.origin = schedules.origin ?: source
        voucherActivityPojo.destination = schedules.destination ?: destination
        voucherActivityPojo.dayOfJourney = ModelPreferencesManager.getString("pref journey date day").toString()
        voucherActivityPojo.departureTime = ModelPreferencesManager.getString("pref departure time").toString()
        voucherActivityPojo.arrivalTime = ModelPreferencesManager.getString("pref arrival time").toString()
        // toString turns a null bus type or number into the text "null".
        voucherActivityPojo.busType = schedules.busType.toString()
        voucherActivityPojo.phoneNumber = ModelPreferencesManager.getPhoneNumber()
        voucherActivityPojo.imgURL = imgUrl
        voucherActivityPojo.busName = schedules.number.toString()
    }
}
