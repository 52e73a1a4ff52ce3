package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
  private var lastSelectedPositionOffers = -1
  private var offerLastSelectedPosition = -1
  private var contactDetails: Contacts ? = null

  private var bottomSheetOfferDialog: BottomSheetDialog ? = null
  private var dialog: AlertDialog? = null
  private lateinit var selectedOfferType: String
  private lateinit var pnrNumber: String

  private lateinit var fareBreakupList: MutableList<FareBreakup>
  private var totalPhoneBookingFare = 0.0
  private var totalPayableFare = 0.0

  private lateinit var offerCouponList: MutableList<OfferCoupon>
  private lateinit var promoCouponList: MutableList<PromotionCoupon>


  override fun wlCheckoutPaymentError(response: JSONObject) {
    // Code to be  executed on Payment faliure
    try {
      val errorResponse = response.get("msg").toString()
      val list = errorResponse.split("|")
      val encryptValue = encryptToBase64(errorResponse)

      val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
      val api: ApiInterface = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
      pnrNumber = list[3]
      val request: Call<String> = api.conPayTechProcess3Api(list[3], encryptValue, true)
      request.request().toString()
      request.enqueue(object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
        }
      })

      val builder = AlertDialog.Builder(this)
      val dialog = builder.create()
      val layout = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
      dialog.setCancelable(false)
      val ivIcon = layout.findViewById<ImageView>(R.id.img_icon)
      ivIcon.setImageResource(R.drawable.ic_right)
      val tvContent = layout.findViewById<TextView>(R.id.tvContent)
      tvContent.text = getString(R.string.paymentFailed)
      val btnOkay = layout.findViewById<Button>(R.id.btn_okay)
      btnOkay.text = getString(R.string.okay)
      layout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
        dialog.cancel()
      }
      dialog.setView(layout)
      dialog.show()
    } catch (e: Exception) {
    }
  }

  override fun wlCheckoutPaymentResponse(response: JSONObject) {
    val errorResponse = response.get("msg").toString()
    val list = errorResponse.split("|")
    val encryptValue = encryptToBase64(errorResponse)

    val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
    val api: ApiInterface = APIClient.getClient(okHttpClient)!!.create(ApiInterface::class.java)
    pnrNumber = list[3]
    val request: Call<String> = api.conPayTechProcess3Api(pnrNumber, encryptValue, true)
    request.request().toString()
    request.enqueue(object : Callback<String> {
      override fun onResponse(call: Call<String>, response: Response<String>) {
      }

      override fun onFailure(call: Call<String>, t: Throwable) {
      }
    })

    // "0300" is the status code of a successful transaction
    if (list[0] == "0300") {
      showTicketBookedDialog()
    } else {
      val builder = AlertDialog.Builder(this)
      val dialog = builder.create()
      val layout = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
      dialog.setCancelable(false)
      val ivIcon = layout.findViewById<ImageView>(R.id.img_icon)
      ivIcon.setImageResource(R.drawable.ic_right)
      val tvContent = layout.findViewById<TextView>(R.id.tvContent)
      tvContent.text = getString(R.string.paymentFailed)

      val btnOkay = layout.findViewById<Button>(R.id.btn_okay)
      btnOkay.text = getString(R.string.okay)
      layout.findViewById<Button>(R.id.btn_okay).setOnClickListener {
        dialog.cancel()
      }
      dialog.setView(layout)
      dialog.show()
    }
  }

  override fun onResume() {
    super.onResume()

    GlobalScope.launch(Dispatchers.Main) {
      delay(2000)
      fareBreakupApi()
    }

  }

  private fun showFareBreakupDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_breakup,null)

    // UI objects
    val totalPayableValueTV : TextView = view.findViewById(R.id.totalPayableValueTV)
    val cancelIV : ImageView = view.findViewById(com.pelvemex.mba.charteredbus.R.id.cancelIV)
    val fareRV : RecyclerView = view.findViewById(R.id.fareRV)

    totalPayableValueTV.text =  AppData.currencyType + " " + totalPayableFare

    // adapter
    fareRV.adapter = FareBreakupAdapter(this,this,fareBreakupList)
    if(totalPhoneBookingFare != 0.0)
    {
      visible(view.rootView.findViewById(R.id.layout_netpayable_phonebook))
      view.rootView.findViewById<TextView>(R.id.total_payable_phonebook).text = totalPhoneBookingFare.toString()
    }

    // bottom sheet view
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()

    cancelIV.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }
  }

  private fun showOffersDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_offers,null)

    // UI objects
    val fareRV : RecyclerView = view.findViewById(R.id.fareRV)

    // adapter

    if (offerCouponList.size > 0) {
      selectedOfferType = "Offer Coupons"
      fareRV.adapter = OfferCouponAdapterNew(this,this,offerCouponList,lastSelectedPositionOffers)
    }
    if (promoCouponList.size > 0) {
      selectedOfferType = "Promotion Coupons"
      fareRV.adapter = PromotionalCouponAdapterNew(this,this,promoCouponList,offerLastSelectedPosition)
    }

    // bottom sheet view
    bottomSheetOfferDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog!!.setContentView(view)
    bottomSheetOfferDialog!!.show()

    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.cancelIV)!!.setOnClickListener {
      bottomSheetOfferDialog!!.dismiss()
    }


    if(offerCouponList.size > 0 || promoCouponList.size > 0)
      visible(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.moreOfferTV)!!)
    else
      gone(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.moreOfferTV)!!)

    // apply button
    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.addTextChangedListener(object :
      TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        if(p0.toString().isNotEmpty())
          bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setTextColor(ContextCompat.getColor(this@PaymentDetailsActivity,R.color.charted_blue))
        else
          bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setTextColor(ContextCompat.getColor(this@PaymentDetailsActivity,R.color.light_greyish))
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }

    })
    bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.applyTV)!!.setOnClickListener {
      if(bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.text!!.isBlank())
      {
        toast(this@PaymentDetailsActivity,getString(R.string.please_enter_coupon_code))
      } else {
        val text = bottomSheetOfferDialog!!.findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.couponET)!!.text!!.toString()
        applyCouponeCode(text)
      }
    }
  }

  private fun showChartedConfirmationDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_fare_confirm_ticket,null)
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()
    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.messageTV)!!.text =
      Html.fromHtml("Note: This booking is valid for <b>10 min</b> only. Please complete the payment to avoid cancellation.<br><br>On confirmation, you will receive the details on your registered mail ID <b>"+
      (contactDetails?.email ?: getString(R.string.empty)) +"</b> and number <b>"+
      (contactDetails?.mobileNumber ?: getString(R.string.empty)) +"</b>")

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.cancelIV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.closeTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
    }

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.okayTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
      onConfirmBookingPressed()
    }

  }

  private fun showTicketBookedDialog() {
    val view : View = LayoutInflater.from(this).inflate(R.layout.bottomsheet_booked_successfully,null)
    val bottomSheetOfferDialog : BottomSheetDialog = BottomSheetDialog(this,R.style.BottomSheetDialogTheme)
    bottomSheetOfferDialog.setContentView(view)
    bottomSheetOfferDialog.show()
    bottomSheetOfferDialog.setCancelable(false)

    bottomSheetOfferDialog.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.viewTicketTV)!!.setOnClickListener {
      bottomSheetOfferDialog.dismiss()
      onOkButtonClick()
    }
  }
}
