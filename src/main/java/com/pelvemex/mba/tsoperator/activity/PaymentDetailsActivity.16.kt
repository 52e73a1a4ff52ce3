package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    // var
    private lateinit var privilegeCardNumber: String
    private lateinit var promoCoupon: String
    private lateinit var promoCouponUserID: String
    private lateinit var offerCoupon: String
    private lateinit var useEDiscount: String
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private lateinit var couponDetails: MutableList<CouponDetails>
    private var totalPayableFare: Double = 0.0
    private lateinit var promoCouponList: MutableList<PromotionCoupon>
    private var totalPhoneBookingFare = 0.0
    private var isWalletBooking = ""
    private var isFareBreakupFail = false
    private var offerSelected = false
    private var isAlreadyPopShowing = false
    private var isEPhoneBooking = "false"
    private var smartMilesDiscount = "0"
    private var walletBalance = 0.0
    private var isCancelProtect = false

    /*
    Creating fare breakup list
    */

    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        // A null or empty message means success. Any message, even with amounts present, takes the
        // error path below.
        if (fareBreakupModel.message == null || fareBreakupModel.message!!.isEmpty()) {

            // The list is rebuilt on every response, so rows from an earlier call never carry
            // over.
            fareBreakupList = arrayListOf()

            findViewById<TextView>(R.id.tv_fare_break).text = "${fareBreakupModel.paybleAmount}"

            totalPhoneBookingFare = 0.0

            // The amount inside fareBreakUpHash wins over the top-level one. Both must be Double
            // at runtime, because `as Double` throws for any other boxed type, and this cast sits
            // outside the try below.
            totalPayableFare = if (fareBreakupModel.fareBreakUpHash == null) {
                fareBreakupModel.paybleAmount as Double
            } else {
                fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double
            }

            // A cash coupon larger than the fare can make the payable amount negative. It is shown
            // as zero, so -120.0 becomes 0.0.
            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }

            // For phone bookings this text is overwritten below with the net phone-booking amount.
            findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType}$totalPayableFare"

            // A failed cast here only skips the phone-booking section. The rest of the breakup is
            // still built.
            try {
                // As with the payable amount, the value inside fareBreakUpHash is preferred over
                // the top-level one. If neither exists, or this is not a phone booking, the
                // section is hidden.
                if (isEPhoneBooking == "true" && fareBreakupModel.fareBreakUpHash != null &&
                    fareBreakupModel.fareBreakUpHash!!.netPaybleAmountPhonebooking != null
                ) {
                    totalPhoneBookingFare =
                        fareBreakupModel.fareBreakUpHash!!.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        "${AppData.currencyType} $totalPhoneBookingFare"
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType + totalPhoneBookingFare
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.VISIBLE
                } else if (isEPhoneBooking == "true" && fareBreakupModel.netPaybleAmountPhonebooking != null) {
                    totalPhoneBookingFare = fareBreakupModel.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        "${AppData.currencyType} $totalPhoneBookingFare"
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType + totalPhoneBookingFare
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.VISIBLE
                } else
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility =
                        View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }

            setFareBreakupAdapter()

            // This is always filled, with 0.0 when the tax is null. The "Bus Operator GST" row
            // further down may still be left out.
            findViewById<TextView>(R.id.operator_gst).text =
                AppData.currencyType + " " + (fareBreakupModel.serviceTaxAmount ?: 0.0)

            // base fare
            if (!(fareBreakupModel.ticketFare?.toString().isNullOrEmpty()) &&
                fareBreakupModel.ticketFare != null &&
                fareBreakupModel.ticketFare.toString() != "0" &&
                fareBreakupModel.ticketFare.toString() != "0.0"
            ) {
                // Each optional row below is skipped when its amount is zero. Zero is detected by
                // string form, so only "0" and "0.0" count; "0.00" would still produce a row. Row
                // order follows the order of these checks.
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ticketFare.toString()
                fareBreakupList.add(fareBreakup)

                // Only the base fare also fills its own dedicated text view besides the list row.
                findViewById<TextView>(R.id.base_fare).text =
                    AppData.currencyType + " " + fareBreakupModel.ticketFare.toString()
            }

            // ebookingdiscount
            if (fareBreakupModel.ebookingDiscount != null &&
                fareBreakupModel.ebookingDiscount.toString() != "0" &&
                fareBreakupModel.ebookingDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ebookingDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // cash coupon
            if (fareBreakupModel.cashCoupon != null &&
                fareBreakupModel.cashCoupon.toString() != "0" &&
                fareBreakupModel.cashCoupon.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Cash Coupon"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.cashCoupon.toString()
                fareBreakupList.add(fareBreakup)
            }

            // offer coupon / promo coupon
            if (fareBreakupModel.offerDiscount != null &&
                fareBreakupModel.offerDiscount.toString() != "0" &&
                fareBreakupModel.offerDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Offer Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.offerDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // previous pnr discount
            if (fareBreakupModel.previousPnrDiscount != null &&
                fareBreakupModel.previousPnrDiscount.toString() != "0" &&
                fareBreakupModel.previousPnrDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Prev PNR Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.previousPnrDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // smart miles discount
            if (fareBreakupModel.smartMilesDisc != null &&
                fareBreakupModel.smartMilesDisc.toString() != "0" &&
                fareBreakupModel.smartMilesDisc.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Smart Miles Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.smartMilesDisc.toString()
                // This is updated only when the discount is non-zero. Otherwise the field keeps
                // its previous value, which starts as "0".
                smartMilesDiscount = fareBreakupModel.smartMilesDisc.toString()
                fareBreakupList.add(fareBreakup)
            }

            // privilege card discount
            if (fareBreakupModel.privilegeCardDiscount != null &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0" &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Privilege Card Discount"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.privilegeCardDiscount.toString()
                fareBreakupList.add(fareBreakup)
            }

            // Bus Operator GST
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                if (fareBreakupModel.serviceTaxAmount != null &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0" &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Bus Operator GST"
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.serviceTaxAmount.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // transactionCharges
            if (fareBreakupModel.transactionCharges != null &&
                fareBreakupModel.transactionCharges.toString().trim() != "0" &&
                fareBreakupModel.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Transaction Charges"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.transactionCharges.toString()
                fareBreakupList.add(fareBreakup)
            }

            // convenience charge
            if (fareBreakupModel.ccCharges != null &&
                fareBreakupModel.ccCharges.toString() != "0" &&
                fareBreakupModel.ccCharges.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Convenience Charges"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.ccCharges.toString()
                fareBreakupList.add(fareBreakup)
            }

            // promotional wallet
            if (fareBreakupModel.usablePromotionalBalance != null &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0" &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Promotional Balance"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.usablePromotionalBalance.toString()
                fareBreakupList.add(fareBreakup)
            }

            // pre post balance
            if (fareBreakupModel.prePostBalance != null &&
                fareBreakupModel.prePostBalance.toString().trim() != "0" &&
                fareBreakupModel.prePostBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Pre Post Balance"
                fareBreakup.value = AppData.currencyType + " " +
                        fareBreakupModel.prePostBalance.toString()
                fareBreakupList.add(fareBreakup)
            }

            // wallet balance
            if (isWalletBooking == "true") {
                if (fareBreakupModel.walletBalance != null &&
                    fareBreakupModel.walletBalance.toString().trim() != "0" &&
                    fareBreakupModel.walletBalance.toString().trim() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Wallet Balance"
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.walletBalance.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // cancel protect
            if (isCancelProtect) {
                // Unlike the other rows, this one is added whenever the charge is non-null,
                // including a zero charge.
                if (fareBreakupModel.cancelProtectCharge != null) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.cancelProtect)
                    fareBreakup.value = AppData.currencyType + " " +
                            fareBreakupModel.cancelProtectCharge.toString()
                    fareBreakupList.add(fareBreakup)
                }
            }

            // if fare adjusted greater than ticket price
            if (fareBreakupModel.fareBreakUpHash != null &&
                (fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double) < 0.0 &&
                fareBreakupModel.cashCoupon != null &&
                (fareBreakupModel.cashCoupon as Double) > 0.0
            ) {
                // This shows how far the cash coupon exceeded the fare. It uses the unclamped hash
                // amount negated, so -120.0 shows as 120.0, while the total above shows 0.0.
                val fareBreakup = FareBreakup()
                fareBreakup.title = getString(R.string.adjustedAmount)
                fareBreakup.value = AppData.currencyType + " " +
                        ((fareBreakupModel.fareBreakUpHash!!.paybleAmount as Double) * -1)
                fareBreakupList.add(fareBreakup)
            }

            // total fare
            val fareBreakup = FareBreakup()
            // "Total Fare" is always the last row. It shows the clamped totalPayableFare, not the
            // phone-booking amount.
            fareBreakup.title = "Total Fare"
            fareBreakup.value = "${AppData.currencyType} $totalPayableFare"
            fareBreakupList.add(fareBreakup)

            findViewById<TextView>(R.id.total_payable).text =
                "${AppData.currencyType} $totalPayableFare"

        } else {
            // Error path: the message is shown and any applied offer, card or coupon is cleared
            // before fare breakup is requested again.
            val context: Context = this
            toast(context, fareBreakupModel.message.toString())

            // If the privilege card section is open, the entered number is cleared and the message
            // is shown a second time.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(context, fareBreakupModel.message.toString())
            }

            if (offerSelected) {
                try {
                    // With no promoCouponUserID, the coupon list is shown again, or the "not
                    // found" text if the list is empty. The validation dialog then appears only
                    // after a breakup failure. With a user ID, the dialog appears only for an
                    // entered promo code and only if no popup is already open.
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text =
                                getString(R.string.promotion_coupons_not_found)
                        }
                        // Clearing the code and offerSelected here keeps the later reset from
                        // reopening the same coupon flow.
                        promoCoupon = ""

                        offerSelected = false
                        useEDiscount = getUseETicket()
                        if (isFareBreakupFail)
                            showPromotionValidation(fareBreakupModel)
                    } else if (promoCoupon.isNotEmpty() && !isAlreadyPopShowing) {
                        showPromotionValidation(fareBreakupModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Every applied discount input is reset. The next request then asks for the plain fare
            // without the rejected coupon, card or offer.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseETicket()
            // couponDetails must already be initialised; a lateinit that was never set throws
            // here.
            couponDetails.clear()

            // The "more offers" entry comes back and the applied-coupon banner is hidden to match
            // the cleared state.
            findViewById<AppCompatTextView>(R.id.moreOfferTV).visible()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()

            // Code 412 stops here with no new request. Any other error triggers a fresh fare
            // breakup call with the cleared inputs, or a no-network toast when offline.
            if (fareBreakupModel.code != 412) {
                if (context.isNetworkAvailable())
                    fareBreakupApi()
                else
                    context.noNetworkToast()
            }
        }
    }
}
