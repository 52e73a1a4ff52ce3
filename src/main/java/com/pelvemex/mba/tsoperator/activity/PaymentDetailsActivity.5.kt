package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

/**
 * The screen acts as its own listener for clicks, API results, dialogs and both checkout SDKs'
 * payment results, so every registration below passes this.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    var totalFare: String? = null
    var originId: String? = null
    var destinationId: String? = null
    var resId: String? = null
    var returnResId: String? = null
    var authToken: String? = null
    private var phoneNumber: String? = null
    private var isBima: String? = null
    var seatsWithComma: String? = null
    var journeyDate: String? = null
    var returnDate: String? = null
    var journeyDateReturn: String? = null
    private var walletBalanceUrl: String? = null
    private lateinit var paymentOptionList: MutableList<PayGayType>

    private fun getCustomerWalletBalance() {

        val apiInterface: ApiInterface =
            APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        // Throws if authToken is null; the caller in getPrefData checks it first.
        val call: Call<Wallet> = apiInterface.getCustomerBalance(authToken!!)
        // The request's string form is stored in walletBalanceUrl and passed to
        // ApiRepo.callRetrofit with the call.
        walletBalanceUrl = call.request().toString()
        ApiRepo.callRetrofit(call, this, walletBalanceUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }
    
    fun setPassengerData(layout_passenger: LinearLayout, pArray: List<Seats>) {

        // Existing rows are cleared first, so calling this again replaces the list instead of
        // appending to it.
        layout_passenger.removeAllViews()

        // An empty list leaves the layout with no rows.
        if (pArray.size > 0) {

            for (i in 0..pArray.size - 1) {
                val inflater = layoutInflater
                val addView: View = inflater.inflate(R.layout.item_passenger_name_view, null)

                val passangerName =
                    addView.findViewById(R.id.item_passenger_name) as TextView
                val item_seat_number =
                    addView.findViewById(R.id.item_seat_number) as TextView

                // Seat-number colors are applied only when an app color response is cached;
                // otherwise the layout's own colors stay.
                ModelPreferencesManager.appColorResponse?.let {
                    changeColorCode(
                        it.iconsAndButtonsColor,
                        item_seat_number,
                        0,
                        it.textTitleColor
                    )
                }
                passangerName.text = pArray[i].name
                item_seat_number.text = pArray[i].seatNumber

                layout_passenger.addView(addView)
            }
        }

    }

    // Bima bookings hide the payment method list; the payment options show only when there is a choice.
    private fun checkBimaEnableCase() {
        // Only the exact string "true" counts as Bima; null or any other value shows the payment
        // method list.
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            // paymentOptionList must be assigned before this runs, or the lateinit access throws.
            if (paymentOptionList.size > 1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            } else
                findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    private fun getPrefData() {
        // Any exception stops the remaining reads and only shows a toast, so fields not yet
        // reached keep their earlier values.
        try {
            if (ModelPreferencesManager.loginResponse != null) {
                // If the customer has no mobile number, this throws and the catch below skips
                // every later read, including the auth token and the wallet fetch.
                phoneNumber = ModelPreferencesManager.loginResponse?.body?.customer?.mobileNumber!!.toString()
            }
            if (ModelPreferencesManager.getString("pref source id") != null) {
                originId = ModelPreferencesManager.getString("pref source id")!!
            }
            if (ModelPreferencesManager.getString("pref dest id") != null) {
                destinationId = ModelPreferencesManager.getString("pref dest id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id") != null) {
                resId = ModelPreferencesManager.getString("pref reservation id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id return") != null) {
                returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
            }
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                // A null result from getDateEDMY throws here and is handled by the catch below.
                journeyDate =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }

            // An empty return-date string is skipped, leaving journeyDateReturn unchanged, as it
            // is when the key is absent.
            if (ModelPreferencesManager.getString("pref journey date day return") != null && ModelPreferencesManager.getString(
                    "pref journey date day return"
                )?.length!! > 0
            ) {
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
            }
            if (ModelPreferencesManager.loginResponse != null) {
                authToken = ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken
            }

            // The balance is requested only for a non-empty token; getCustomerWalletBalance
            // dereferences authToken with !! and relies on this check.
            if (authToken != null && authToken?.length != 0)
                // This runs before the fare, seats and return date below are read, so those fields
                // are not yet loaded from preferences for this call.
                getCustomerWalletBalance()

            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
            }
            if (ModelPreferencesManager.getString("pref seats with comma") != null) {
                seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
            }
            if (ModelPreferencesManager.getString("pref return date") != null) {
                this.returnDate = ModelPreferencesManager.getString("pref return date")!!
            }



            findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)
        } catch (e: Exception) {
            toast(this, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Most views route to onClick through this; the detail show/hide toggles below are handled
     * inline.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
        findViewById<TextView>(R.id.coupon_details).setOnClickListener(this)


        // Each show/hide pair keeps the "show" label and its details panel opposite, with one
        // visible and the other gone.
        findViewById<AppCompatTextView>(R.id.showDetailsTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsCL).visible()
            findViewById<AppCompatTextView>(R.id.showDetailsTV).gone()
        }
        findViewById<AppCompatTextView>(R.id.showLessDetailsTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsCL).gone()
            findViewById<AppCompatTextView>(R.id.showDetailsTV).visible()
        }

        findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsReturnCL).visible()
            findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).gone()
        }
        findViewById<AppCompatTextView>(R.id.showLessDetailsReturnTV).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.passengerDetailsReturnCL).gone()
            findViewById<AppCompatTextView>(R.id.showDetailsReturnTV).visible()
        }
        //region click events
        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.moreOfferTV).setOnClickListener(this)
        findViewById<TextView>(R.id.tvApplied).setOnClickListener(this)
        findViewById<Button>(R.id.cancellationPolicyTV).setOnClickListener(this)
        findViewById<Button>(R.id.bookingPolicyTV).setOnClickListener(this)
        //endregion
    }
    
}
