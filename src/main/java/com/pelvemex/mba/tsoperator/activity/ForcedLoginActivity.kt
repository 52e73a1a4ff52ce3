package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_login_with_otp.*

/**
 * The mandatory login of the "Forced Signup with OTP Login" operators: the mobile-number and OTP
 * login of LoginWithOtpActivity, where a mobile number the server does not know is checked with
 * validateMobileNumber instead, and its OTP opens SignupActivity with the otp, otp_key,
 * mobile_number and referral_code extras it reads.
 */
class ForcedLoginActivity : LoginWithOtpActivity() {

    private val TAG = "ForcedLoginActivity"
    private var validateMobileUrl: String = ""
    private var signupOtpKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_back.text = getString(R.string.login_signup)
        etReferralCode.visible()
        btnLoginWithUsername.gone()
        tvForgotPassword.gone()
        tvSignUp.gone()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.btnLogin && signupOtpKey.isNotEmpty()) {
            if (etOtp.text.isNullOrEmpty()) {
                toast("Please Enter OTP")
            } else {
                val intent = Intent(this, SignupActivity::class.java)
                intent.putExtra("otp", etOtp.text.toString())
                intent.putExtra("otp_key", signupOtpKey)
                intent.putExtra("mobile_number", etMobileNumber.text.toString())
                intent.putExtra("referral_code", etReferralCode.text.toString())
                startActivity(intent)
            }
        } else {
            super.onClick(view)
        }
    }

    /**
     * A send-OTP reply other than 200 (sent) or 491 (deactivated) means the mobile number has no
     * account, so it is validated for signup. Every other reply is the login screen's.
     */
    override fun success(url: String, response: Any) {
        if (url == validateMobileUrl) {
            val model = response as ValidateMobileModel
            if (model.code == 200 && !model.body?.otpKey.isNullOrEmpty()) {
                signupOtpKey = model.body?.otpKey!!
                toast(getString(R.string.otpSentSuccess))
                etOtp.visible()
                btnLogin.visible()
                btnSendOtp.gone()
                btnResendOtp.visible()
            } else {
                model.body?.message?.let { toast(it) }
            }
        } else if (response is ForgotPasswordModel && response.code != "200" && response.code != "491") {
            validateMobileApi()
        } else {
            if (response is ForgotPasswordModel) signupOtpKey = ""
            super.success(url, response)
        }
    }

    private fun validateMobileApi() {
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).validateMobileNumber(etMobileNumber.text.toString())
        validateMobileUrl = call.request().toString()
        Log.d(TAG, "validateMobileCall: validateMobileUrl $validateMobileUrl")
        ApiRepo.callRetrofit(call, this, validateMobileUrl, this, progress_bar, this)
    }
}
