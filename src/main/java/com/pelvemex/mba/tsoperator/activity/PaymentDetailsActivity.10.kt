package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Every click on this screen goes through onClick, which picks the action by view id. The listener
 * interfaces let dialogs, list items, API calls and payment gateways call back into this activity.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    // Variables
    private var payGayType: String? = null
    /**
     * "1" is the default method and is the only one that needs payGayType before continuing. Every
     * other non-null id goes straight to the details pop-up.
     */
    private var payMethodId: String? = "1"
    private var previousPnrNumber: String? = ""
    private var phoneNumber: String? = ""
    private var email: String? = ""
    private var couponCode: String? = ""
    private var promoCoupon: String? = ""
    private var privilegeCardNumber: String? = ""
    /**
     * -1 means no offer position is selected. The cancel button resets it to -1 before rebuilding
     * the offers list.
     */
    private var lastPositionOfferType: Int = -1

    /**
     * This holds the text "false" rather than a Boolean. offer_clear sets it back to that string.
     */
    private var useEDiscount = "false"
    private var offerCoupon: String? = ""
    private var offerSelected: Boolean = false
    /**
     * Like useEDiscount, this is a string flag. offer_clear resets it to "false".
     */
    private var isSmartMiles: String? = "false"

    private var appliedCouponList: List<AppliedCoupon> = arrayListOf()
    private var isAlreadyApplied: Boolean = false
    private var promoCouponList: List<PromotionCoupon> = arrayListOf()

    // Date Return Trip
    private var returnDate: String = ""

    // Cancel Protect
    private var isCancelProtect: Boolean = false

    override fun onClick(v: View?) {
        when (v?.id) {

            com.pelvemex.mba.charteredbus.R.id.toolbar_image_left -> {
                onBackPressed()
            }

            com.pelvemex.mba.charteredbus.R.id.btn_back -> onBackPressed()

            com.pelvemex.mba.charteredbus.R.id.img_offer_expand_more -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_more))
                visible(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<RecyclerView>(R.id.rvOffers))
                // The promotion coupon block is shown only when there are promotion coupons, so an
                // empty list keeps it hidden. Clicking layout_offers never shows it.
                if (promoCouponList.size > 0) {
                    visible(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.layout_offers -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_more))
                visible(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<RecyclerView>(R.id.rvOffers))
            }

            com.pelvemex.mba.charteredbus.R.id.img_offer_expand_less -> {
                gone(findViewById<ImageView>(R.id.img_offer_expand_less))
                visible(findViewById<ImageView>(R.id.img_offer_expand_more))
                gone(findViewById<RecyclerView>(R.id.rvOffers))
                gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_show_details -> {
                gone(findViewById<LinearLayout>(R.id.layout_main_container))
                visible(findViewById<RelativeLayout>(R.id.layout_payment_details1))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_hide_details -> {
                visible(findViewById<LinearLayout>(R.id.layout_main_container))
                gone(findViewById<RelativeLayout>(R.id.layout_payment_details1))
            }

            com.pelvemex.mba.charteredbus.R.id.layout_payment_view_details -> {
                // The current visibility of rvPassengers decides the direction, so one click
                // toggles between the expanded and collapsed views.
                if (findViewById<RecyclerView>(R.id.rvPassengers).visibility != View.VISIBLE) {
                    visible(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_payment_details))
                    gone(findViewById<TextView>(R.id.tvViewDetails))
                    visible(findViewById<TextView>(R.id.tvHideDetails))
                    gone(findViewById<TextView>(R.id.text_inclusive_tax))
                    // Return traveller details appear only on a round trip that already has a
                    // return date. An empty returnDate keeps them hidden.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        visible(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    } else {
                        gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                    }
                } else {
                    visible(findViewById<TextView>(R.id.tvViewDetails))
                    gone(findViewById<TextView>(R.id.tvHideDetails))
                    gone(findViewById<RecyclerView>(R.id.rvPassengers))
                    visible(findViewById<LinearLayout>(R.id.layout_payment_details))
                    visible(findViewById<TextView>(R.id.text_inclusive_tax))
                    gone(findViewById<RecyclerView>(R.id.rvFareBreakup))
                    gone(findViewById<LinearLayout>(R.id.layout_traveller_details_return))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.tvTermsAndCondition -> {
                intent = (Intent(
                    this,
                    TermsAndConditionActivity::class.java
                ))
                startActivity(intent)
            }

            com.pelvemex.mba.charteredbus.R.id.btnPreviousPnr -> {
                when {
                    // The PNR is checked before the mobile number, so at most one message shows
                    // per tap.
                    findViewById<TextInputEditText>(R.id.etPnrNumber).text!!.isEmpty() ->{
                        toast(this, "Please enter the pnr number")
                    }
                    // Numbers shorter than AppData.phoneNumCount are rejected. Longer ones pass
                    // this check.
                    findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount  -> {
                        toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
                    }
                    else ->{
                        // The PNR and phone number are stored only after both checks pass. Invalid
                        // input leaves the earlier values unchanged.
                        previousPnrNumber = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                        phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                        if (isNetworkAvailable(this))
                            previousPnrApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnContinue -> {
                // When the payment method section is hidden, a gateway type is always required
                // before the pop-up opens.
                if (findViewById<LinearLayout>(R.id.layout_payment_method).isGone) {
                    // A null or empty payGayType counts as no selection.
                    if (payGayType != null && payGayType!!.isNotEmpty()) {
                        showPopUpDetailsDialog()
                    } else {
                        toast(this, getString(R.string.please_select_payment_option))
                    }
                } else if (payMethodId != null) {
                    if (payMethodId == "1") {
                        if (payGayType != null && payGayType!!.isNotEmpty()) {
                            showPopUpDetailsDialog()
                        } else {
                            toast(this, getString(R.string.please_select_payment_option))
                        }
                    } else {
                        showPopUpDetailsDialog()
                    }
                } else {
                    toast(this, getString(R.string.please_select_payment_option))
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidateCoupon -> {

                // Both values are read before the checks run, so couponCode and email hold the
                // latest input even when validation fails.
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                // Trimming makes an email of only spaces count as empty.
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim()

                // The duplicate check uses the code exactly as typed and is case-sensitive. Its
                // result is used only after the empty-code and empty-email checks.
                isAlreadyApplied = appliedCouponList.any { it.couponCode == couponCode }

                when {
                    // The checks run in order: empty code, then missing email, then duplicate.
                    // Only the first failure is reported, and the API is called only when none
                    // fail.
                    findViewById<TextInputEditText>(R.id.etCouponCode).text?.isEmpty()!! -> {
                        toast(this, "Please enter coupon code")
                    }

                    email.isNullOrEmpty() -> {
                        // With phone validation allowed, the message also asks for a mobile
                        // number. An email is still required by this check either way.
                        if (AppData.allowCashCouponValidationWithPhoneNumber) {
                            toast(this, getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                        } else {
                            toast(this, getString(R.string.pleaseEnterValidEmail))
                        }
                    }

                    isAlreadyApplied -> {
                        toast(this, "Coupon already applied")
                    }

                    else -> {
                        if (isNetworkAvailable(this))
                            validateCouponApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnCancel -> {
                couponCode = ""
                email = ""
                findViewById<TextInputEditText>(R.id.etEmail).setText("")
                findViewById<TextInputEditText>(R.id.etCouponCode).setText("")
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                // Resetting to -1 before setOffersAdapter makes the rebuilt list start with no
                // offer position selected.
                lastPositionOfferType = -1
                setOffersAdapter()
            }

            com.pelvemex.mba.charteredbus.R.id.btnRemoveCoupon -> {
                gone(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                visible(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidateCard -> {
                when {
                    findViewById<TextInputEditText>(R.id.etCardNumber).text?.isEmpty()!! -> {
                        toast(this, "Please enter card number")
                    }

                    else -> {
                        // The card number is stored before fareBreakupApi is called. An empty
                        // field leaves the previous value in place.
                        privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                        if (isNetworkAvailable(this))
                            fareBreakupApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.btnValidatePromoCoupon -> {
                when {
                    findViewById<TextInputEditText>(R.id.etPromoCoupon).text?.isEmpty()!! -> {
                        toast(this, "Please enter coupon code")
                    }

                    else -> {
                        // The promo code is stored only when the field is not empty, and it is
                        // stored before the fare is requested again.
                        promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()
                        if (isNetworkAvailable(this))
                            fareBreakupApi()
                        else
                            noNetworkToast(this)
                    }
                }
            }

            com.pelvemex.mba.charteredbus.R.id.imgRemovePnrDiscount -> {
                // Clearing both values and unchecking chkPnr before fetching the fare again keeps
                // the PNR discount out of the new request.
                previousPnrNumber = ""
                phoneNumber = ""
                findViewById<TextInputEditText>(R.id.etPnrNumber).setText("")
                gone(findViewById<LinearLayout>(R.id.layout_chk_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_applied_pnr))
                findViewById<CheckBox>(R.id.chkPnr).isChecked = false
                if (isNetworkAvailable(this))
                    fareBreakupApi()
                else
                    noNetworkToast(this)
            }

            com.pelvemex.mba.charteredbus.R.id.layout_add_more_coupon -> {
                gone(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                visible(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                visible(findViewById<LinearLayout>(R.id.layout_cash_coupon))
            }

            com.pelvemex.mba.charteredbus.R.id.offer_clear -> {
                // Every offer-related field is reset first. The offers list is then rebuilt, and
                // only after that is the fare requested again, so no earlier discount carries into
                // the new fare.
                promoCoupon = ""
                previousPnrNumber = ""
                offerCoupon = ""
                offerSelected = false
                isSmartMiles = "false"
                phoneNumber = ""
                useEDiscount = "false"
                privilegeCardNumber = ""
                gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                gone(findViewById<TextView>(R.id.offer_clear))
                setOffersAdapter()
                if (isNetworkAvailable(this))
                    fareBreakupApi()
                else
                    noNetworkToast(this)
            }

            com.pelvemex.mba.charteredbus.R.id.chkCancelProtect -> {
                // The checkbox has already changed state when this runs, so isChecked is the new
                // choice that the next fare request uses.
                isCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect).isChecked
                fareBreakupApi()
            }

            // Tapping the coupon details does nothing
            com.pelvemex.mba.charteredbus.R.id.coupon_details -> {
            }

            com.pelvemex.mba.charteredbus.R.id.viewBreakupTV ->{
                showFareBreakupDialog()
            }

            com.pelvemex.mba.charteredbus.R.id.moreOfferTV ->{
                showOffersDialog()
            }

            com.pelvemex.mba.charteredbus.R.id.cancellationPolicyTV ->{
                val intent = (Intent(
                    this,
                    CancellationPoliciesActivity::class.java
                ))
                startActivity(intent)
            }

            com.pelvemex.mba.charteredbus.R.id.tvApplied -> {
                clearCoupon()
            }

            com.pelvemex.mba.charteredbus.R.id.bookingPolicyTV ->{
                val intent = (Intent(
                    this,
                    TermsAndConditionActivity::class.java
                ))
                startActivity(intent)
            }
        }
    }


}
