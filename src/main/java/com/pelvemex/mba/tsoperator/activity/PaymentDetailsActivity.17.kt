package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var alertDialog: AlertDialog? = null
    /**
     * Every access is guarded by isInitialized, because no dialog exists until one is first shown.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var payGayType: String? = null
    //payment method
    private var payMethodId: String? = null
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var totalPayableFare: Double = 0.0
    private var walletBalance: Double = 0.0

    private val TAG = PaymentDetailsActivity::class.java.simpleName

    /**
     * Kept as the text "true" or "false" rather than a Boolean.
     */
    private var isEPhoneBooking: String? = "false"
    private var isWalletBooking: String? = null
    /**
     * Index into paymentMethodList that the adapter marks as selected.
     */
    private var lastSelectedPositionPaymentMethod: Int = 0
    private var promoCouponList: MutableList<PromotionCoupon> = mutableListOf()
    private var returnDate: String = ""
    /**
     * Holds one of the dialog string resources and routes okClick and cancelClick.
     */
    private var dialogType: String? = null

    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {

        try {
            // A null message throws here and is only logged, so no dialog appears, but the coupon
            // reset and fare re-fetch below still run.
            val message = fareBreakupModel.message!!
            alertDialog = DialogUtils.showOkDialog(
                this,
                "",
                message,
                true,
                "OK",
                this
            )

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)

        }
        setPromoCouponAdapter(promoCouponList)
        if (isNetworkAvailable(this)) {
            fareBreakupApi()
        } else {
            noNetworkToast(
                this
            )
        }
    }

    override fun error(error: String) {
        toast(this, error)
        // Ids "1", "2" and "3" map to online, phone and wallet failure events; any other id, or
        // null, logs nothing.
        if (payMethodId != null && payMethodId.equals("1")) {
            updateFirebase(
                "bookonline",
                "bookOnlineFailure", this
            )
        } else if (payMethodId != null && payMethodId.equals("2")) {
            updateFirebase(
                "phonebooking",
                "phoneBookingFailure", this
            )
        } else if (payMethodId != null && payMethodId.equals("3")) {
            updateFirebase(
                "walletbooking",
                "walletBookingFailure", this
            )
        }
        try {
            // The dialog is lateinit and an error can arrive before one was ever built, so the
            // initialization check must come first.
            if (this::dialog.isInitialized && dialog.isShowing) dialog.cancel()

        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)

        }
    }

    override fun failure(message: String, url: String) {
        // failures reported from a "conpay" url are ignored
        if (!url.contains("conpay")){
            toast(this, message)
            if (payMethodId != null && payMethodId.equals("1")) {
                updateFirebase(
                    "bookonline",
                    "bookOnlineFailure", this
                )
            } else if (payMethodId != null && payMethodId.equals("2")) {
                updateFirebase(
                    "phonebooking",
                    "phoneBookingFailure", this
                )
            } else if (payMethodId != null && payMethodId.equals("3")) {
                updateFirebase(
                    "walletbooking",
                    "walletBookingFailure", this
                )
            }
            try {
                if (this::dialog.isInitialized && dialog.isShowing) dialog.cancel()

            } catch (e: java.lang.Exception) {

            }
        }
    }

    // OK button on dialog
    override fun okClick() {
        // Each dialog reuses one OK callback, and dialogType decides the action. The popup chain
        // only advances while the current dialog is still showing.
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()

                showPopUpDetailsOnReturnTrip()

            }
        } else if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
                showDialog()
            }
        } else if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            onConfirmBookingPressed()
        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            setPaymentMethodAdpater()
            // Falls back to the first payment option, or null when there are none.
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            // Both flags go back to "false" so the next fare breakup treats this as a plain online
            // booking.
            isWalletBooking = "false"
            isEPhoneBooking = "false"
            visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(
                    this
                )
            }

        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }

    private fun onConfirmBookingPressed() {
        if (AppData.isRoundTrip()) {
            // A round trip with no return date yet is booked as a single e-ticket.
            if (returnDate.isNotEmpty()) {
                if (isNetworkAvailable(this)) {
                    roundTripApi()
                } else {
                    noNetworkToast(
                        this
                    )
                }
            } else {
                if (isNetworkAvailable(this)) {
                    bookETicketApi()
                } else {
                    noNetworkToast(
                        this
                    )
                }
            }
        } else {
            if (isNetworkAvailable(this)) {
                bookETicketApi()
            } else {
                noNetworkToast(
                    this
                )
            }
        }
    }

    // Cancel button on Dialog
    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
        // Separate checks, not an else-if chain, so these cases also fall through to the chain
        // below.
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
        if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }

        } else if (dialogType == getString(R.string.ERROR_BOOKING)) {
            // This assigns the activity's own intent property, so later intent reads in this
            // activity return the AddMoneyActivity intent.
            intent = Intent(this, AddMoneyActivity::class.java)
            // The full payable fare is sent as a Double so the top-up can cover the booking.
            intent.putExtra("amount", totalPayableFare)
            intent.putExtra("isFromBooking", true)
            startActivityForResult(intent, RESULT_OK)
        } else if (dialogType == getString(R.string.EXCLUDE_WALLET)) {
            // Excluding the wallet resets selection to the first method. The adapter is rebuilt so
            // its highlighted row matches position 0.
            lastSelectedPositionPaymentMethod = 0
            isWalletBooking = "false"
            isEPhoneBooking = "false"
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList,
                lastSelectedPositionPaymentMethod,walletBalance.toString()
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            // With an empty list, payMethodId keeps whatever value it held before.
            if (paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }
            // The option layout is only worth showing when there is more than one option to pick
            // from.
            if (paymentOptionList.size > 1) {
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            } else {
                gone(findViewById<LinearLayout>(R.id.layout_payment_option))
            }

            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast(
                    this
                )
            }
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }

        } else {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
        }
    }
}
