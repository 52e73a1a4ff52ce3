package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * The screen is the callback target for its adapters, dialogs, Razorpay results and
 * WLCheckoutActivity payment responses.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
  private val TAG = PaymentDetailsActivity::class.java.simpleName.toString()
  private lateinit var paymentMethodList: List<PayGayType>
  private lateinit var paymentOptionList: List<PayGayType>
  private var payMethodId: String? = null
  private var payGayType: String? = null
  private var dialog: AlertDialog? = null
  private var alertDialog: AlertDialog? = null
  private var isAlreadyPopShowing = false
  private var isFareBreakupFail = false
  /**
   * Booking flags here are kept as "true"/"false" text and compared as strings, not Booleans.
   */
  private var isEPhoneBooking: String? = null
  private var isWalletBooking: String? = null
  private var isWalletPromotional: String? = null
  private var phoneNumber: String? = null
  private var previousPnrNumber: String? = null
  private var offerCoupon: String? = null
  private var promoCoupon: String? = null
  private var selectedOfferType: String? = null
  private var offerSelected = false
  /**
   * Set to -1 before a coupon adapter is rebuilt after a rejected coupon.
   */
  private var offerLastSelectedPosition = 0
  private var lastSelectedPositionOffers = 0
  private var isSmartMiles: String? = null
  private var useEDiscount: String? = null
  private lateinit var offerTypeList: List<OffersDropdown>
  private lateinit var offerCouponList: List<OfferCoupon>
  private lateinit var promoCouponList: List<PromotionCoupon>
  private lateinit var smartMilesList: List<SmartMile>
  private lateinit var appliedCouponList: MutableList<AppliedCoupon>
  private lateinit var returnDate: String
  private var isRoundTripForOffer: String? = null
  private var isAllTrip: String? = null
  private var excludeWallet: String? = null
  private lateinit var appliedCouponAdapter: AppliedCouponAdapter
  private var dialogType: String? = null
  /**
   * Kept index-aligned with appliedCouponList; entries are removed at the same position.
   */
  private var couponDetails = mutableListOf<CouponDetails>()

  private var bottomSheetOfferDialog: BottomSheetDialog? = null
  private lateinit var phoneBookHintList: MutableList<PhoneBookHint>
  private lateinit var layoutManagerPhoneBooking: RecyclerView.LayoutManager
  private lateinit var phoneBookingHintAdapter: PhoneBookingHintAdapter
  private lateinit var virtualBanksList: List<rb_virtual_banks>
  /**
   * Selected virtual bank as "id,s_Id".
   */
  private var v_bank: String? = null
  private var imgUrl: String? = null

  /**
   * A single handler serves every adapter and view here; the branch is chosen by the tapped view's
   * tag, and position indexes the list behind that tag.
   */
  override fun onClick(view: View, position: Int) {
    try {
      if (view.tag == PaymentOptionsAdapter.TAG) {
        // Changing the payment option or virtual bank discards any coupon details built for the
        // previous choice.
        couponDetails.clear()
        payGayType = paymentOptionList[position].payGayTypeId
      } else if (view.tag == VirtualPaymentBankAdapter.TAG) {
        couponDetails.clear()
        // Stored as "id,s_Id"; for example id 12 and s_Id 3 give "12,3".
        v_bank = virtualBanksList[position].id + "," + virtualBanksList[position].s_Id
        imgUrl = virtualBanksList[position].imageUrl.toString()
      } else if (view.tag == PaymentMethodAdapter.TAG) {
        AppData.setSelectFirstOption(false)
        payMethodId = paymentMethodList[position].payGayTypeId
        // Method "1" is online payment: all wallet and phone-booking flags go back to "false" and
        // the first payment option becomes the default.
        if (payMethodId == "1") {
          isAlreadyPopShowing = false
          isEPhoneBooking = "false"
          isWalletBooking = "false"
          isWalletPromotional = "false"
          findViewById<LinearLayout>(R.id.layout_payment_option).visible()
          // Defaults to the first option, or null when there are no options.
          payGayType = if (paymentOptionList.isNotEmpty()) {
            // first option is selected
            paymentOptionList[0].payGayTypeId
          } else {
            null
          }
          // Showing a dialog on a finishing activity would fail because its window is going away,
          // so the prompt is skipped then.
          if (!isFinishing) {
            alertDialog = DialogUtils.showOkDialog(context = this,
                title = "",
                message = resources.getString(R.string.BookOnline).toString(),
                cancelableValue = true, positiveButtonTitle = "OK", clickPositive = this)
          }
          // The options layout was made visible above; it is hidden again when there is at most
          // one option, since the first one is already selected.
          if (paymentOptionList.size > 1) {
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
          } else {
            findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          }
        } else if (payMethodId == "2") {
          // excludeWallet.equals on a null String is false, so the warning appears only after a
          // coupon set it to "true" and the promotion layout is visible. The dialog does not stop
          // the wallet selection below, which proceeds regardless of the answer.
          if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
            // dialogType is set before the dialog is shown so the shared dialog click callbacks
            // can tell which dialog was answered.
            dialogType = getString(R.string.EXCLUDE_WALLET)
            alertDialog = DialogUtils.alertFunction(context = this,
                title = "Booking Failed",
                message = resources.getString(R.string.CouponNotApplicable).toString(),
                positiveButtontitle = "OK",
                negativeButtontitle = "CANCEL",
                clickListener = this)
          }
          findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          // Method "2" books by phone via the wallet, non-promotional. Any other method is treated
          // as a promotional wallet booking.
          isEPhoneBooking = "true"
          isWalletBooking = "true"
          isWalletPromotional = "false"
          payGayType = ""
          isAlreadyPopShowing = true
          isFareBreakupFail = false
        } else {
          if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
            dialogType = getString(R.string.EXCLUDE_WALLET)
            alertDialog = DialogUtils.alertFunction(
                this, "Booking Failed",
                resources.getString(R.string.CouponNotApplicable).toString(),
                "OK", "CANCEL",
                this
            )
          }
          findViewById<LinearLayout>(R.id.layout_payment_option).gone()
          isEPhoneBooking = "false"
          isWalletBooking = "true"
          isWalletPromotional = "true"
          payGayType = ""
          isAlreadyPopShowing = true
          isFareBreakupFail = false
        }
        // Every payment method change recalculates the fare. Without a network only a toast is
        // shown and the previous breakup stays on screen.
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == getString(R.string.PROMOTIONAL_INFO)) {
        AppData.setSelectFirstOption(false)
        if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
          dialogType = getString(R.string.EXCLUDE_WALLET)
          alertDialog = DialogUtils.alertFunction(
              this, "Booking Failed",
              resources.getString(R.string.CouponNotApplicable).toString(),
              "OK", "CANCEL",
              this
          )
        }
        findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        isEPhoneBooking = "false"
        isWalletBooking = "true"
        isWalletPromotional = "true"
        // Promotional wallet is the only method that fixes payGayType to "3", and it fetches the
        // customer balance instead of a fare breakup.
        payGayType = "3"
        isAlreadyPopShowing = true
        isFareBreakupFail = false
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          getCustomerBalance()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == getString(R.string.PHONEBOOKING_INFO)) {
        AppData.setSelectFirstOption(false)
        if (excludeWallet.equals("true") && findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
          dialogType = getString(R.string.EXCLUDE_WALLET)
          alertDialog = DialogUtils.alertFunction(
              this, "Booking Failed",
              resources.getString(R.string.CouponNotApplicable).toString(),
              "OK", "CANCEL",
              this
          )
        }
        findViewById<LinearLayout>(R.id.layout_payment_option).gone()
        isEPhoneBooking = "true"
        isWalletBooking = "true"
        isWalletPromotional = "false"
        payGayType = ""
        isAlreadyPopShowing = true
        isFareBreakupFail = false
        // This local view shadows the onClick parameter, so from here on view means the inflated
        // bottom-sheet layout, not the tapped view.
        val view = layoutInflater.inflate(R.layout.dialog_phonebooking, null)
        val bottomSheetphone = BottomSheetDialog(this)
        bottomSheetphone.setContentView(view)
        val btnPhoneClose = view.findViewById<TextView>(R.id.tvClosePhone)
        btnPhoneClose.setOnClickListener { bottomSheetphone.dismiss() }
        val cross = view.findViewById<ImageView>(R.id.crossIV)
        cross.setOnClickListener { bottomSheetphone.dismiss() }
        var appColorCodes: AppColorCodes? =
            ModelPreferencesManager.appColorResponse
        // The four how-to steps are rebuilt on every tap, in display order.
        phoneBookHintList = ArrayList()
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_1
          pbhText = getString(R.string.phoneBookA)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_2
          pbhText = getString(R.string.phoneBookB)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_3
          pbhText = getString(R.string.phoneBookC)
        })
        phoneBookHintList.add(PhoneBookHint().apply {
          pbhBanner = R.drawable.ic_step_4
          pbhText = getString(R.string.phoneBookD)
        })
        layoutManagerPhoneBooking = LinearLayoutManager(
            applicationContext,
            LinearLayoutManager.HORIZONTAL, false
        )
        view.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager = layoutManagerPhoneBooking
        phoneBookingHintAdapter =
            PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
        view.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter = phoneBookingHintAdapter
        bottomSheetphone.show()
        // Button colours are applied only when a colour response was saved earlier; otherwise the
        // layout's own colours remain.
        if (appColorCodes != null) {
          changeColorCode(
              appColorCodes.iconsAndButtonsColor,
              btnPhoneClose as View,
              10,
              appColorCodes.textTitleColor
          )
        }
        // The fare breakup starts while the how-to sheet is still open.
        if (isNetworkAvailable()) {
          cancelProtectLayout()
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      } else if (view.tag == OfferTypeAdapter.TAG) {
        // Any previously applied coupon is cleared before the new offer type's state is set up.
        findViewById<TextView>(R.id.offer_clear).visible()
        clearCoupon()
        // Branches match on the offer type's display name. A name that differs in any character
        // falls through to else, which hides every offer layout.
        when (offerTypeList[position].name) {
          "Redeem Smart Miles points" -> {
            // Every offer type first resets the Smart Miles flag, offer coupon, previous PNR,
            // phone number and e-discount. This keeps only one kind of offer feeding the next fare
            // breakup.
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
            selectedOfferType = offerTypeList[position].name
            // With an empty Smart Miles list, neither the coupon list nor the "No Offer available"
            // text is touched, so whatever was shown before stays.
            if (smartMilesList.isNotEmpty()) {
              // This local list shadows the offerCouponList field. Smart Miles points are shown as
              // OfferCoupon descriptions, while the field keeps the real offer coupons that
              // APPLY_OFFER indexes into.
              val offerCouponList = mutableListOf<OfferCoupon>()
              smartMilesList.forEach { smartMiles ->
                offerCouponList.add(OfferCoupon().apply {
                  description = smartMiles.usedPoints.toString()
                })
              }
              if (offerCouponList.isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
                findViewById<TextView>(R.id.tvNoOffer).gone()
                offerTypeList[position]?.name?.let { setOfferCouponAdapter(offerCouponList, it) }
              } else {
                findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                findViewById<TextView>(R.id.tvNoOffer).visible()
                findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
              }
            }
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
          }

          "Quote your previous PNR" -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).visible()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }

          "Have Privilege Card" -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).visible()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<TextView>(R.id.offer_clear).visible()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }

          "Offer Coupons" -> {
            setOfferCouponesView(position)
          }

          "Promotion Coupons" -> {
            setPromotionCouponsView(position)
          }

          "Promo Coupons" -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
          }

          else -> {
            isSmartMiles = "false"
            offerCoupon = ""
            previousPnrNumber = ""
            phoneNumber = ""
            useEDiscount = "false"
            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
            findViewById<AppCompatTextView>(R.id.moreOfferTV).gone()
            findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
          }
        }
      } else if (view.tag == getString(R.string.APPLY_OFFER)) {
        if (selectedOfferType == "Offer Coupons") {
          findViewById<TextView>(R.id.offer_clear).visible()
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
          findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = offerCouponList[position].couponCode
          offerCoupon = offerCouponList[position].couponCode.toString()
          isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
          // A round trip is assumed only when AppData reports one and returnDate is non-empty.
          // returnDate must be initialised before this runs, or the access throws and the outer
          // catch only logs it.
          if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            if (isRoundTripForOffer == "true") {
              findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
              findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
              findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                  offerCouponList[position].couponCode + " " + getString(R.string.applied)
              if (bottomSheetOfferDialog != null) {
                if (bottomSheetOfferDialog!!.isShowing) {
                  bottomSheetOfferDialog!!.dismiss()
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            } else {
              toast("This offer coupon is not applicable for round trip")
              // The selection is reset to -1 and the adapter rebuilt so the rejected coupon no
              // longer appears chosen.
              lastSelectedPositionOffers = -1
              if (offerCouponList.isNotEmpty()) {
                offerTypeList[position]?.name?.let {
                  setOfferCouponAdapter(
                      offerCoupon = offerCouponList,
                      offerType = it
                  )
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            }
          } else {
            try {
              if (isRoundTripForOffer == "true") {
                toast("This offer coupon is not applicable for one way trip")
                lastSelectedPositionOffers = -1
                if (offerCouponList.isNotEmpty()) {
                  setOfferCouponAdapter(
                      offerCoupon = offerCouponList,
                      offerType = offerCouponList[position].couponCode!!
                  )
                }
              }
              findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
              findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
              findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                  offerCouponList[position].couponCode + " " + getString(R.string.applied)
              if (bottomSheetOfferDialog != null) {
                if (bottomSheetOfferDialog!!.isShowing) {
                  bottomSheetOfferDialog!!.dismiss()
                }
              }
              if (isNetworkAvailable()) {
                fareBreakupApi()
              } else {
                noNetworkToast()
              }
            } catch (e: Exception) {
              Log.d(TAG, "exceptionMsg " + e.message)
            }
          }
        } else if (selectedOfferType == "Redeem Smart Miles points") {
          // For Smart Miles, applying only turns the flag on; position is not used.
          isSmartMiles = "true"
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        }
        if (selectedOfferType == "Promotion Coupons") {
          try {
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
            findViewById<TextView>(R.id.offer_clear).visible()
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                promoCouponList[position].couponCode
            promoCoupon = promoCouponList[position].couponCode.toString()
            isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
            // excludeWallet and isAllTrip are only overwritten when the coupon carries a value, so
            // a coupon without them inherits the previous coupon's setting.
            if (promoCouponList[position].excludeWallet != null) {
              excludeWallet = promoCouponList[position].excludeWallet.toString()
            }
            if (promoCouponList[position].isAllTrip != null) {
              isAllTrip = promoCouponList[position].isAllTrip.toString()
            }
            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
              if (isRoundTripForOffer == "true") {
                // The cast throws if the preference yields null. The surrounding try then logs it
                // and the coupon is neither applied nor rejected. When the flag is true, the promo
                // dialog is shown instead, and no fare breakup is requested here.
                val isPromoShown =
                    ModelPreferencesManager.getPromotionBoolean("promotion coupon") as Boolean
                if (isPromoShown) {
                  showpromoDialog()
                } else {
                  findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                  findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                  findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                      promoCouponList[position].couponCode + " " + getString(R.string.applied)
                  if (bottomSheetOfferDialog != null) {
                    if (bottomSheetOfferDialog!!.isShowing) {
                      bottomSheetOfferDialog!!.dismiss()
                    }
                  }
                  // Both flags are set before the request is sent so they are already true when
                  // the fare breakup runs.
                  offerSelected = true
                  isFareBreakupFail = true
                  if (isNetworkAvailable()) {
                    fareBreakupApi()
                  } else {
                    noNetworkToast()
                  }
                }
              } else {
                toast(getString(R.string.this_offer_coupon_is_not_applicable_for_round_trip))
                offerLastSelectedPosition = -1
                setPromoCouponAdapter(promoCouponList)
                if (isNetworkAvailable()) {
                  fareBreakupApi()
                } else {
                  noNetworkToast()
                }
              }
            } else {
              // On a one-way trip, a round-trip coupon is rejected only when isAllTrip is exactly
              // "false". A null or other value lets it apply.
              if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                toast(getString(R.string.this_offer_coupon_is_not_applicable_for_one_way_trip))
                offerLastSelectedPosition = -1
                setPromoCouponAdapter(promoCouponList)
              } else {
                val isPromoShown =
                    ModelPreferencesManager.getPromotionBoolean("promotion coupon") as Boolean
                if (isPromoShown) {
                  showpromoDialog()
                } else {
                  findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                  findViewById<AppCompatTextView>(R.id.moreOfferTV).visibility = View.INVISIBLE
                  findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                      promoCouponList[position].couponCode + " " + getString(R.string.applied)
                  if (bottomSheetOfferDialog != null) {
                    if (bottomSheetOfferDialog!!.isShowing) {
                      bottomSheetOfferDialog!!.dismiss()
                    }
                  }
                  offerSelected = true
                  isFareBreakupFail = true
                  if (isNetworkAvailable()) {
                    fareBreakupApi()
                  } else {
                    noNetworkToast()
                  }
                }
              }
            }
          } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
          }
        }
      } else if (view.tag == getString(R.string.REMOVE_OFFER)) {
        // Removing clears only the field for the current offer type and restores useEDiscount from
        // getUseETicket before recalculating.
        if (selectedOfferType == "Offer Coupons") {
          offerCoupon = ""
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        } else if (selectedOfferType == "Promotion Coupons") {
          promoCoupon = ""
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
          // This is cleared only after fareBreakupApi has been called, so anything it reads
          // synchronously still sees true.
          offerSelected = false
        } else if (selectedOfferType == "Redeem Smart Miles points") {
          isSmartMiles = "false"
          useEDiscount = getUseETicket()
          if (isNetworkAvailable()) {
            fareBreakupApi()
          } else {
            noNetworkToast()
          }
        }
      } else if (view.tag == AppliedCouponAdapter.TAG) {
        // appliedCouponList and couponDetails are removed at the same position, so the two lists
        // must stay the same length and order. If they drift apart, the second removeAt throws
        // after the first has already run, and the outer catch only logs it.
        if (appliedCouponList.isNotEmpty()) {
          appliedCouponList.removeAt(position)
          couponDetails.removeAt(position)
          appliedCouponAdapter.notifyData(appliedCouponList)
        }
        // When the last applied coupon is gone, the screen returns to plain cash-coupon entry with
        // the checkbox unchecked.
        if (appliedCouponList.size == 0) {
          findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
          findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
          findViewById<LinearLayout>(R.id.btnRemoveCoupon).gone()
          findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
          findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
        }
        if (isNetworkAvailable()) {
          fareBreakupApi()
        } else {
          noNetworkToast()
        }
      }
    } catch (e: Exception) {
      Log.d(TAG, "Error in onclick: " + e.message)
      e.printStackTrace()
    }
  }
}
