package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Implements both the Razorpay and the WLCheckout result listeners, so either payment gateway
 * reports its outcome back to this activity.
 */
class PaymentDetailsActivity : AppCompatActivity(),
    OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)

        // Reset on every creation, before init() and the deals request run.
        AppData.selectFirstOption = true

        init()

        updateFirebase("paymentpage", "paymentPage", this)

        // Without a network the deals request is skipped and only a toast is shown; nothing here
        // retries it later.
        if (this.isNetworkAvailable()) {
            dealsForReservationApi()
        } else {
            this.noNetworkToast()
        }

    }

    /**
     * Applies the stored app colours to this screen. If no colour response is stored, nothing
     * changes and no toast appears.
     */
    fun setColorTheme() {
        // Any exception stops the recolouring at that call and shows the error toast. Views
        // already recoloured keep their new colours.
        try {
            ModelPreferencesManager.getAppColorResponse()?.let {
                val primaryColor = it.bookingBgColor
                val iconColor= it.iconsAndButtonsColor
                val undefinedColor=it.textTitleColor
                val secondaryColor=it.bookingTxtColor
                val placeholderColor =it.textFieldPlaceholderColor
                val viewBgColor=it.viewBgColor

                changeColorCode(primaryColor,findViewById<LinearLayout>(R.id.payment_toolbar),4,it.textTitleColor)
                // Caught on its own, so a failure on this view still lets the remaining views be
                // coloured.
                try {
                    changeColorCode(iconColor,findViewById<TextView>(R.id.item_seat_number),0,it.textTitleColor)
                }catch (e:Exception){}
                changeColorCode(iconColor,findViewById<TextView>(R.id.coupon_details),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_return_journey),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.offer_type),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_payment_options_details),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_payment_method),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_select_offer_coupon),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_privilege_card),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.offer_clear),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_select_offer_coupon1),0,it.textTitleColor)
                changeColorCode(iconColor,findViewById<TextView>(R.id.text_previous_pnr),0,it.textTitleColor)

                changeColorCode(iconColor,findViewById<LinearLayout>(R.id.btnContinue),4,it.textTitleColor)
                changeColorCode(iconColor,findViewById<ImageView>(R.id.imgPrePnr),7,it.textTitleColor)
                changeColorCode(iconColor,findViewById<Button>(R.id.btnCancel),11,it.textTitleColor)
                changeColorCode(iconColor,findViewById<Button>(R.id.btnValidateCoupon),11,it.textTitleColor)
                // Unlike the other buttons, this one takes the title colour first and the
                // icons-and-buttons colour last.
                changeColorCode(undefinedColor,findViewById<Button>(R.id.btnValidateCard),11,it.iconsAndButtonsColor)

                changeColorCode(viewBgColor,findViewById<LinearLayout>(R.id.main_layout_box),4,it.textFieldPlaceholderColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.toolbar_header_text_title),0,it.textTitleColor)

                changeColorCode(secondaryColor,findViewById<TextView>(R.id.text_source),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.text_dest),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDeptTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDuration),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.arrivalTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDateTime),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvDateTime2),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvPayTitle),0,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvViewDetails),10,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<TextView>(R.id.tvHideToolbar),10,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<ImageView>(R.id.imgSrcDest),1001,it.textTitleColor)
                changeColorCode(secondaryColor,findViewById<ImageView>(R.id.toolbar_image_left),1001,it.textTitleColor)

                // The parsed value is not kept. A placeholder colour that Color.parseColor rejects
                // throws here, after every view above is already coloured, and ends in the error
                // toast.
                Color.parseColor(placeholderColor)
            }
        } catch (e: java.lang.Exception) {
            toast(getString(R.string.something_went_wrong))
        }
    }
}
