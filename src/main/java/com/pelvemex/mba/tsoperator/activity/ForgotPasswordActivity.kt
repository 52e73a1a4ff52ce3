/*
 * Runs the password recovery screen. The user types an email or a mobile number, and the activity
 * sends a forgot-password request through ApiRepo.callRetrofit, with itself as the ApiListener.
 * For an email, a dialog reports that instructions were sent and leads back to MainActivity. For a
 * mobile number, the returned key reveals an OTP and new-password form, and submitting that form
 * sends a reset request. success tells the two replies apart by matching the url argument against
 * the request strings stored when each call was made. The generate step must run before submit,
 * because it sets emailOrMobile, resetWithOtp and otpKey, which later steps read.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.User
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_forgot_password.*

import okhttp3.OkHttpClient

/**
 * Acts as its own click handler for every button and as the listener for both network replies, so
 * all screen state lives in the fields below.
 */
class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    /**
     * Set only when the generate-OTP button is pressed. It feeds both the forgot request (as email
     * or mobile number) and the reset request (as mobile number).
     */
    private lateinit var emailOrMobile: String
    /**
     * Hold each call's request rendered as a string. success compares its url argument with these
     * to decide which response type to cast to.
     */
    private lateinit var forgotPasswordUrl: String
    private lateinit var resetPasswordUrl: String
    /**
     * True for the mobile path. It decides which User field forgotPasswordApi fills and whether
     * success shows the OTP form or the email dialog.
     */
    private var resetWithOtp = false
    private var isPassVisible = false
    private var isConfirmPassVisible = false

    /**
     * Key returned by a successful forgot request and echoed back in the reset request. It is
     * reset to empty when submit finds no email or mobile value.
     */
    private var otpKey = ""
    /**
     * Fixed values copied into every ResetPasswordRequest.
     */
    private var action = "reset_password_with_mobile_number"
    private var controller = "api2"
    private var format: String = "json"

    /**
     * The layout must be set before init, because init and the click wiring reach the views
     * through synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        init()
        setColorTheme()
    }

    /**
     * Shows the server-provided login logo when its URL is non-empty, and falls back to
     * AppData.bigLogo otherwise.
     */
    private fun init() {
        tv_back.text = getString(R.string.forgotPassword_)
        clickListener()
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(
                img_logo
            )
        } else {
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
    }

    /**
     * One listener serves every button, and onClick dispatches on the view id.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnGenerateOtp.setOnClickListener(this)
        btnResetSubmit.setOnClickListener(this)
        btnLoginWithOtp.setOnClickListener(this)
        tv_having_account.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        passIV.setOnClickListener(this)
        confirmPassIV.setOnClickListener(this)
    }

    /**
     * Handles each control by id: the visibility toggles, validation and dispatch of both
     * requests, the input-mode switch, and navigation.
     */
    override fun onClick(v: View?) {
        // Matches any single ASCII letter. It is used only to decide whether the entered text is
        // an email.
        val regex = Regex("[a-zA-Z]")
        when (v?.id) {
            R.id.passIV -> {
                if (isPassVisible) {
                    // Switching back to a masked password type. Setting the selection afterwards
                    // puts the cursor at the end of the text after the input type changes.
                    etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    etPassword.setSelection(etPassword.length())
                    isPassVisible = false
                } else {
                    etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    etPassword.setSelection(etPassword.length())
                    isPassVisible = true
                }
            }
            R.id.confirmPassIV -> {
                if (isConfirmPassVisible) {
                    etConfirmPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    etConfirmPassword.setSelection(etConfirmPassword.length())
                    isConfirmPassVisible = false
                } else {
                    etConfirmPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    etConfirmPassword.setSelection(etConfirmPassword.length())
                    isConfirmPassVisible = true
                }
            }
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnGenerateOtp -> {
                emailOrMobile = txtInputMobile.text.toString()
                if (emailOrMobile.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterMobileEmail))
                } else {
                    // Any letter means an email was entered, otherwise it is a mobile number
                    if (regex.containsMatchIn(emailOrMobile)) {
                        resetWithOtp = false
                        if (!isEmailValid(emailOrMobile)) {
                            toast(this, resources.getString(R.string.enterValidEmail))
                        } else {
                            if (this.isNetworkAvailable()) {
                                forgotPasswordApi()
                            } else noNetworkToast(this)
                        }
                    } else {
                        // Set before the length check, so the mobile mode stays chosen even when
                        // the toast rejects the input.
                        resetWithOtp = true
                        // Only a minimum is enforced here. With phoneNumCount 10, a 9-digit entry
                        // is rejected and any entry of 10 or more characters is sent.
                        if (emailOrMobile.length < AppData.phoneNumCount) {
                            toast(
                                this,
                                "${resources.getString(R.string.pleaseEnter)} ${AppData.phoneNumCount} ${
                                    resources.getString(
                                        R.string.digitMobileNumber
                                    )
                                }"
                            )
                        } else {
                            if (this.isNetworkAvailable()) {
                                forgotPasswordApi()
                            } else noNetworkToast(this)
                        }
                    }
                }
            }


            // Checks run in order and the first failure shows its toast: identifier, OTP, empty
            // password, length under 8, empty confirm, mismatch. For example, "abc1234" (7
            // characters) stops at the length rule.
            R.id.btnResetSubmit -> {
                if (emailOrMobile.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterMobileEmail))
                    otpKey = ""
                } else if (this.etOtp.text!!.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterOtp))
                } else if (this.etPassword.text!!.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterNewPassword))
                } else if (etPassword.text.toString().length < 8) {
                    toast(this, resources.getString(R.string.passwordLength8Characters))
                } else if (etConfirmPassword.text!!.isEmpty()) {
                    toast(this, resources.getString(R.string.pleaseEnterConfirmPassword))
                } else if (this.etPassword.text.toString() != this.etConfirmPassword.text.toString()) {
                    toast(this, resources.getString(R.string.passwordConfirmMismatch))
                } else {
                    // The request always fills the mobile-number field with emailOrMobile and
                    // carries otpKey from the earlier forgot response.
                    val resetPasswordRequest =
                        ResetPasswordRequest()
                    resetPasswordRequest.setKey(otpKey)
                    resetPasswordRequest.setNewPassword(etPassword.text.toString())
                    resetPasswordRequest.setConfirmPassword(etConfirmPassword.text.toString())
                    resetPasswordRequest.setNewOtp(etOtp.text.toString())
                    resetPasswordRequest.setMobileNumber(emailOrMobile)
                    resetPasswordRequest.setAction(action)
                    resetPasswordRequest.setController(controller)
                    resetPasswordRequest.setFormat(format)
                    if (this.isNetworkAvailable()) {
                        resetPasswordApi(resetPasswordRequest)
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            // Flips between the email and mobile prompts. It swaps the button label and hint and
            // sets the maximum input length to 100 or 10 characters. btnGenerateOtp decides
            // resetWithOtp again from the typed text, so this toggle mainly shapes the input.
            R.id.btnLoginWithOtp -> {
                var changeInputFilter = 100
                if (resetWithOtp) {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithOtp)
                    txtInputMobile.hint = resources.getString(R.string.email_id)
                    changeInputFilter = 100
                    resetWithOtp = false
                } else {
                    btnLoginWithOtp.text = resources.getString(R.string.loginWithUsername)
                    txtInputMobile.hint = resources.getString(R.string.mobileNumber)
                    changeInputFilter = 10
                    resetWithOtp = true
                }
                val filter = InputFilter.LengthFilter(changeInputFilter)
                // Assigning a new array replaces any filters already on the field, leaving only
                // the length limit.
                txtInputMobile.filters = arrayOf<InputFilter>(filter)
            }

            // Both links open their screen and finish this one, so back does not return here.
            R.id.tv_having_account -> {
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Builds a Retrofit client per call, creates the reset call, and records its request string so
     * success can recognise the reply. ApiRepo then runs the call with this activity as context
     * and listener and progress_bar as the loading indicator.
     */
    private fun resetPasswordApi(resetPasswordRequest: ResetPasswordRequest) {
        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val ai = retrofit!!.create(ApiInterface::class.java)
        val resetPasswordCall = ai.resetPassword(resetPasswordRequest)
        resetPasswordUrl = resetPasswordCall.request().toString()
        Log.d(TAG, "resetPasswordCall: resetPasswordUrl $resetPasswordUrl")
        resetPasswordCall?.let {
            ApiRepo.callRetrofit(
                it,
                this,
                resetPasswordUrl,
                this,
                progress_bar,
                this
            )
        }
    }

    /**
     * Fills exactly one of the User fields, chosen by resetWithOtp, wraps it in
     * ForgotPasswordRequest and runs it through ApiRepo like the reset call.
     */
    private fun forgotPasswordApi() {
        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val ai = retrofit!!.create(ApiInterface::class.java)
        val forgotPasswordRequest = ForgotPasswordRequest()
        val forgotPasswordUser = User()
        if(resetWithOtp) {
            forgotPasswordUser.mobileNumber = emailOrMobile
        } else {
            forgotPasswordUser.email = emailOrMobile
        }
        forgotPasswordRequest.user = forgotPasswordUser
        val forgotPasswordCall = ai.forgotPassword(forgotPasswordRequest)
        // Stored before the call starts so the value is in place when success compares against it.
        forgotPasswordUrl = forgotPasswordCall.request().toString()
        Log.d(TAG, "forgotPasswordCall: forgotPasswordUrl $forgotPasswordUrl")
        ApiRepo.callRetrofit(
            forgotPasswordCall,
            this,
            forgotPasswordUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Routes a reply by comparing url with the stored request strings, checking forgotPasswordUrl
     * first. Any other url is ignored.
     */
    override fun success(url: String, response: Any) {
        if (url == forgotPasswordUrl) {
            val forgotPasswordModel = response as ForgotPasswordModel
            // The status code arrives as text and is compared with the string "200".
            if (forgotPasswordModel.code == "200") {
                otpKey = forgotPasswordModel.body!!.key.toString()
                if (resetWithOtp) {
                    // A non-empty key swaps the identifier form for the OTP and new-password form.
                    // An empty key keeps or restores the identifier form.
                    if (otpKey.length > 0) {
                        main_layout.gone()
                        layoutResetPassword.visible()
                        createaNewPassword.visible()
                        createPasswordSubText.visible()
                        btnGenerateOtp.gone()
                    } else {
                        main_layout.visible()
                        layoutResetPassword.gone()
                        createaNewPassword.gone()
                        createPasswordSubText.gone()
                        btnGenerateOtp.visible()
                    }
                } else {
                    // Email path: the dialog cannot be dismissed by back or an outside tap, so
                    // only OK leaves it, which opens MainActivity and finishes this screen.
                    val alertDialog: AlertDialog?
                    val dialogBuilder = AlertDialog.Builder(this)
                    dialogBuilder.setTitle(resources.getString(R.string.success))
                    dialogBuilder.setMessage(resources.getString(R.string.passwordResetInstructionSent))
                    dialogBuilder.setPositiveButton(
                        resources.getString(R.string.ok)
                    ) { _, _ ->
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    alertDialog = dialogBuilder.create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }


            } else {
                // Non-200 reply: the top-level message and the body message are each toasted when
                // present, and the identifier form is shown again. Exceptions here are only
                // logged.
                try {
                    if (forgotPasswordModel.message != null) {
                        toast(this, forgotPasswordModel.message!!)
                    }
                    if (forgotPasswordModel.body != null) {
                        if (forgotPasswordModel.body?.message != null) {
                            toast(this, forgotPasswordModel.body?.message!!)
                        }
                    }
                    main_layout.visible()
                    layoutResetPassword.gone()
                    createaNewPassword.gone()
                    createPasswordSubText.gone()
                    btnGenerateOtp.visible()
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg ${e.message}")
                }
            }
        } else if (url == resetPasswordUrl) {
            // Reads the reply's code and body as strings. body stays empty when the reply has no
            // body.
            try {
                var statusCode = ""
                var body = ""
                response as ResetPasswordModel
                statusCode = response.code.toString()
                response.message
                if (response.body != null) {
                    body = response.body.toString()
                }
                Log.d(TAG, "statusCode $statusCode body $body")
                // Code "200" shows the success toast and starts MainActivity without finishing
                // this activity.
                when (statusCode)
                {
                    "200" -> {
                        toast(this, resources.getString(R.string.passwordChangedSuccess))
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                        // Any other code still counts as success when the body text is exactly
                        // "Password Changed". Otherwise the top-level message is toasted, or
                        // failing that a non-empty body.
                        if (body == "Password Changed") {
                            toast(this, resources.getString(R.string.passwordChangedSuccess))
                            intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        } else if (response.message != null) {
                            toast(this, response.message.toString())
                        } else if (body.isNotEmpty()) {
                            toast(this, body)
                        }
                    }
                }

            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }

        }

    }

    /**
     * Shows the error text as a toast.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    fun setColorTheme() {
    }

    /**
     * Shows the failure message. The url argument is not used.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    companion object {
        /**
         * Log tag for the request strings, status codes and caught exceptions.
         */
        private const val TAG = "ForgotPasswordActivity"
    }
}
