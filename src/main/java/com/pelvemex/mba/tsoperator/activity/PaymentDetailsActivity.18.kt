package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.io.Serializable

/**
 * Payment screen that handles both the Razorpay and the WL checkout results, and the promo coupon,
 * OTP and cancel protect dialogs.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private lateinit var dialog: AlertDialog
    private var isFareBreakupFail: Boolean = false
    private var orderId: String? = ""
    private var alertBuilder: AlertDialog? = null
    private var useEDiscount: String? = null
    private var promoCoupon: String? = null
    private var offerSelected: Boolean = false
    private var promoCouponUserID: String? = null
    private lateinit var promoCouponList: List<PromotionCoupon>
    private var ticketDetailsModel: TicketDetailsModel? = null
    private lateinit var boardingDestination: String
    private lateinit var pnrNumber: String
    private var isEPhoneBooking: String? = null
    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var isCancelProtect: Boolean = false

    /**
     * Any button on a plain alert just cancels it.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    override fun onOkButtonClick() {
        intent = Intent(this, BookingDetailsActivity::class.java)
        // boardingDestination and pnrNumber are lateinit, so this throws if they were never set.
        // Quotes are stripped from the destination only.
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"", ""))
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable?)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
        intent.putExtra(getString(R.string.is_payment_details_activity), true)
        startActivity(intent)
    }

    fun showpromoDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etNumber = dialogView.findViewById<TextInputEditText>(R.id.etIDNumber)
        val tvSave = dialogView.findViewById<TextView>(R.id.text_save)
        val tvCancel = dialogView.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.text_cancel)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)

        tvSave.setOnClickListener {
            if (this.isNetworkAvailable()) {
                // The entered id is kept as it was typed, and an empty field is accepted.
                promoCouponUserID = etNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
        }
        tvCancel.setOnClickListener {
            // promoCouponList is lateinit, so pressing Cancel before it is set throws
            // UninitializedPropertyAccessException.
            if (promoCouponList.isNotEmpty()) { // in case coupons are available
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else { // in case coupons are empty
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text =
                    getString(R.string.promotion_coupons_not_found)
            }
            // Cancel clears the chosen coupon and asks for the fare again with the e-ticket
            // discount setting.
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            // The dialog closes even when there is no network and the fare was not fetched again.
            dialog.dismiss()
        }
        // The click listeners read the dialog field when clicked, not when created, so it only has
        // to be assigned before show().
        dialog = dialogBuilder.create()
        dialog.show()
    }

    fun showPaymentConfirmDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etNumber = dialogView.findViewById<TextInputEditText>(R.id.etIDNumber)
        val tvSave = dialogView.findViewById<TextView>(R.id.text_save)
        val tvCancel = dialogView.findViewById<TextView>(com.pelvemex.mba.charteredbus.R.id.text_cancel)
        dialogBuilder.setCancelable(false)
        dialogBuilder.setView(dialogView)

        // This works the same way as the promo dialog, using the same layout and the same fields.
        tvSave.setOnClickListener {
            if (this.isNetworkAvailable()) {
                promoCouponUserID = etNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
        }
        tvCancel.setOnClickListener {
            if (promoCouponList.isNotEmpty()) { // in case coupons are available
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else { // in case coupons are empty
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
            }
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        dialog = dialogBuilder.create()
        dialog.show()
    }

    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (isNetworkAvailable()) {
            resendOtpApi()
        } else {
            noNetworkToast()
        }
    }

    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        // The builder is stored before the OTP is checked, so the latest dialog is held even when
        // the OTP is empty.
        alertBuilder = builder

        if (otp.isEmpty()) {
            toast("Please enter OTP")
        } else {
            if (isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                noNetworkToast()
            }
        }

    }

    private fun cancelProtectLayout() {
        // Phone bookings never offer cancel protect, whatever the AppData setting says.
        if (isEPhoneBooking == "true") {
            findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
            findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
            isCancelProtect = false
        } else {

            if (!AppData.isCancelProtect()) {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
                isCancelProtect = false
            } else {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).visible()
                isCancelProtect = true
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = true

                // A mandatory cancel protect stays checked and cannot be unticked. Nothing here
                // enables the checkbox again.
                if (AppData.isCancelProtectMandatory()) {
                    findViewById<CheckBox>(R.id.chkCancelProtect).isEnabled = false
                }
            }
        }


    }


    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        firebaseLogEvent(this, "payment_details", "payment_success", "razorpay payment success")
        val request = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        // Quotes are stripped from the PNR before sending. If paymentData is null, the payment id
        // is sent as the text "null".
        val callRazorPaySuccess = request.razorPaySuccess(
            pnrNumber.replace("\"", ""),
            paymentData?.paymentId.toString(),
            "true"
        )
        razorPayPaymentSuccessUrl = callRazorPaySuccess.request().toString()
        ApiRepo.callRetrofit(
            callRazorPaySuccess, this, razorPayPaymentSuccessUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this
        )

        // The booked dialog is shown in this callback straight after the success report is handed
        // to ApiRepo.
        showTicketBookedDialog()
    }


    override fun onPaymentError(p0: Int, p1: String?, paymentData: PaymentData?) {
        firebaseLogEvent(this, "payment_details", "payment_failed", "razorpay payment failed")
        val request = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java)
        // If orderId is null it is sent as "null". Razorpay's error code and message are not used.
        val callRazorPayFailure = request.razorPayFailure(
            pnrNumber.replace("\"", ""),
            orderId.toString(),
            "true"
        )
        razorPayPaymentFailureUrl = callRazorPayFailure.request().toString()
        ApiRepo.callRetrofit(
            callRazorPayFailure, this, razorPayPaymentFailureUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this
        )

        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = LayoutInflater.from(this)
        val alertView = inflater.inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)
        alertView.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        alertView.findViewById<TextView>(R.id.tvContent)
            .setText(getString(R.string.paymentFailed))
        alertView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        alertView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.setView(alertView)
        alertDialog.show()
    }

    private fun decryptToBase64(encrypted: String): String {
        // This is a plain Base64 decode with no key. Input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        val decryptedByteArray = Base64.decode(encrypted.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        return String(decryptedByteArray, Charsets.UTF_8)
    }

    private fun encryptToBase64(encrypted: String): String {
        // DEFAULT wraps the output every 76 characters and ends it with a newline, so callers trim
        // the result.
        val encryptedByteArray = Base64.encode(encrypted.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        return String(encryptedByteArray, Charsets.UTF_8)
    }


    // Decodes the id and strips the base64 of sub domain plus server date from it
    private fun decryptMerchantId(encrypted: String): String {
        // Base64.DEFAULT adds a trailing newline, so the trim on the encoded suffix is needed for
        // it to match.
        val suffix = encryptToBase64(
            AppData.subDomainName.trim().toString() + AppData.serverDate.replace("-", "")
                .trim().toString()
        ).trim().toString()

        return decryptToBase64(encrypted).trim().toString().replace(suffix, "")
    }
}
