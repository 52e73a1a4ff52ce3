/*
 * Renders payment options as a radio list and reports the chosen option to the caller's
 * OnItemClickListener. lastSelectedPosition holds the selection and starts from the value passed
 * in. A click on the radio, the row or either info icon sets it to that row, redraws the whole
 * list and then calls onClick with the radio button and position. The radio's tag tells the
 * listener what was tapped: TAG for a selection, or one of two string resources for the info
 * icons. Binding also shows info icons and the wallet balance for certain option names.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class PaymentMethodAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var paymentOptionList: List<PayGayType>,
    private var lastSelectedPositionPayment: Int,
    private val walletBalance: String? = "0.0",
) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {


    /**
     * Mutable copy of the starting selection, which click handlers overwrite.
     */
    private var lastSelectedPosition = lastSelectedPositionPayment
    companion object{
        var TAG = "PaymentMethodAdapter"
    }
    /**
     * Default colors, kept when no saved color response exists.
     */
    private var colorCodes: AppColorCodes = AppColorCodes()

    init {
        if (ModelPreferencesManager.getAppColorResponse() != null)
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
    }

    /**
     * Inner, so the click handlers can change lastSelectedPosition and reach the adapter's
     * context, listener and notifyDataSetChanged.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val radioPayOptions: RadioButton = view.findViewById(R.id.radioPayOptions)
        val layoutPayment: RelativeLayout = view.findViewById(R.id.layout_payment)
        val imgInfo: ImageView = view.findViewById(R.id.img_info)
        val imgInfoPhoneBook: ImageView = view.findViewById(R.id.img_info_phonebook)
        val walletBalance: AppCompatTextView = view.findViewById(R.id.walletInfoTV)

        init {
            radioPayOptions.setOnClickListener {
                // The tag is set before onClick so the listener can tell a plain selection apart
                // from an info-icon tap.
                radioPayOptions.tag = TAG

                // notifyDataSetChanged rebinds every row, which moves the checked state from the
                // old row to the clicked one.
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)


            }

            layoutPayment.setOnClickListener {
                radioPayOptions.tag = TAG

                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)


            }

            imgInfo.setOnClickListener {

                // Tapping the info icon also selects its row, and the tag marks the tap as a
                // request for promotional info.
                radioPayOptions.tag = context.getString(R.string.PROMOTIONAL_INFO)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)

            }

            imgInfoPhoneBook.setOnClickListener {

                radioPayOptions.tag = context.getString(R.string.PHONEBOOKING_INFO)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_payment_options, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = paymentOptionList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val paymentOption = paymentOptionList[position]
        Log.d(TAG, "lastSelectedPosition $lastSelectedPosition")
        holder.radioPayOptions.text = paymentOption.payGayTypeName.toString()
        // Checked when the row matches the selection. For example, with lastSelectedPosition 2,
        // row 2 is checked and rows 0, 1 and 3 are not.
        holder.radioPayOptions.isChecked = lastSelectedPosition == position

        // While AppData.selectFirstOption is true, row 0 is checked in addition to the matching
        // row. This branch only sets the checked state and never clears it.
        if (AppData.selectFirstOption) {
            if (position == 0) {
                holder.radioPayOptions.isChecked = true
            }
        }

        colorCodes?.let {
            // Passes the icon-and-button color, the size 14 and the title text color to
            // changeColorCode for this radio.
            changeColorCode(
                it.iconsAndButtonsColor,
                holder.radioPayOptions,
                14,
                this.colorCodes.textTitleColor
            )
        }

        // All three extras are hidden first because holders are recycled, and a row bound earlier
        // as a wallet option would otherwise keep its icon or balance.
        holder.imgInfo.gone()
        holder.imgInfoPhoneBook.gone()
        holder.walletBalance.gone()

        //to show the info icon for pay from wallet
        if (paymentOption.payGayTypeName.equals("Pay From Wallet",true)) {
            holder.imgInfo.visible()
        }

        // Name matching ignores case. The balance is shown with AppData.currencyType in front
        // unless walletBalance is exactly "0.0". For example, "125.50" with "₹" shows "₹125.50",
        // while "0.00" is not equal to "0.0" and is still shown.
        if (paymentOption.payGayTypeName.equals("Chartered Wallet",true)) {
            holder.imgInfo.visible()
            if(walletBalance!="0.0"){
                holder.walletBalance.visible()
                holder.walletBalance.text = AppData.currencyType+walletBalance
            }else
                holder.walletBalance.gone()
        }

        if (paymentOption.payGayTypeName.equals("Phone Booking",true)) {
            holder.imgInfoPhoneBook.visible()
        }


        // Set custom RadioButton tint color using a ColorStateList
        val normalColor = ContextCompat.getColor(context, R.color.colorPrimary)
        // Both the checked and the unchecked state resolve to colorPrimary, so the radio circle
        // keeps one color in either state.
        val checkedColor = ContextCompat.getColor(context, R.color.colorPrimary)
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(normalColor, checkedColor)
        )

        holder.radioPayOptions.buttonTintList = colorStateList
    }
}
