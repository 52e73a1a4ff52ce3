package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.charteredbus.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.google.android.material.bottomsheet.BottomSheetDialog

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private var emailAddress: String? = null
    private var phoneNumber: String? = null
    private var firstName: String? = null
    private var loginUrl: String? = null
    private val TAG: String = PassengerDetailsActivity::class.java.simpleName
    private val platform: String = "android"
    private var signupUrl: String? = null
    private lateinit var fareBreakupList: java.util.ArrayList<FareBreakup>
    private var otpKeySignup: String? = null

    private fun signupApi(otp: String) {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val loginRequest = SignupRequest()
        val user = User()
        Log.d(TAG, "emailAddress==> $emailAddress")
        user.setFirstName(firstName)
        user.setEmail(emailAddress)
        user.setMobileNumber(phoneNumber)
        user.setOtpKey(otpKeySignup)
        // The mobile number doubles as the account password
        user.setPassword(phoneNumber)
        user.setPasswordConfirmation(phoneNumber)
        user.setOtp(otp)
        loginRequest.setUser(user)

        val signupCall = apiInterface.signup("", loginRequest)
        signupUrl = signupCall.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")

        ApiRepo.callRetrofit(
            signupCall, this, signupUrl!!, this,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    private fun loginApi() {
        val client = APIClient.provideOkHttpClient()
        val apiInterface = APIClient.getClient(client)!!.create(ApiInterface::class.java)
        val loginRequest = LoginRequest()
        val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
        user.setEmail(emailAddress)
        user.setPassword(phoneNumber)
        loginRequest.setUser(user)

        val loginCall = apiInterface.login(platform, loginRequest)
        loginUrl = loginCall.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(
            loginCall, this, loginUrl!!, this,
            findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    private fun prepareFareBreakupData(data: FareBreakupModel) {
        if(data.getFareBreakUpHash()?.getTicketFare() != null) {
            if(!data.getFareBreakUpHash()?.getTicketFare().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Ticket Fare")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getTicketFare())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getServiceTaxAmount() != null) {
            if(!data.getFareBreakUpHash()?.getServiceTaxAmount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Service Tax Amount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getServiceTaxAmount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getCcCharges() != null) {
            if(!data.getFareBreakUpHash()?.getCcCharges().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("CC Charges")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getCcCharges())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getEBookingDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getEBookingDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("e-Booking Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getEBookingDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getOfferDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getOfferDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Offer Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getOfferDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getPreviousPnrDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getPreviousPnrDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Previous Pnr Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getPreviousPnrDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getSmartMilesDisc() != null) {
            if(!data.getFareBreakUpHash()?.getSmartMilesDisc().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Smart Miles Disc")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getSmartMilesDisc())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getPrivilegeCardDiscount() != null) {
            if(!data.getFareBreakUpHash()?.getPrivilegeCardDiscount().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Privilege Card Discount")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getPrivilegeCardDiscount())
                fareBreakupList.add(fareBreakup)
            }
        }

        if(data.getFareBreakUpHash()?.getCashCoupon() != null) {
            if(!data.getFareBreakUpHash()?.getCashCoupon().toString().startsWith("0")) {
                val fareBreakup = FareBreakup()
                fareBreakup.setTitle("Cash Coupon")
                fareBreakup.setValue(AppData.getCurrencyType() + data.getFareBreakUpHash()?.getCashCoupon())
                fareBreakupList.add(fareBreakup)
            }
        }
    }
    private fun showFareBreakupDialog(data: FareBreakupModel) {
        val view = LayoutInflater.from(this).inflate(com.pelvemex.mba.tsoperator.R.layout.bottomsheet_fare_breakup, null)
        val totalPayableValueTV = view.findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.totalPayableValueTV)
        val cancel = view.findViewById<ImageView>(R.id.cancelIV)
        val fareRecycler = view.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.fareRV)
        totalPayableValueTV.text = AppData.getCurrencyType() +data.getFareBreakUpHash()?.getPaybleAmount()
        fareRecycler.adapter = FareBreakupAdapter(this,
            this,fareBreakupList )

        val bottomSheetDialog = BottomSheetDialog(this, com.pelvemex.mba.tsoperator.R.style.BottomSheetDialogTheme)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        cancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }
}
