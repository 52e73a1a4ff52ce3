/*
 * Lets the signed-in user change their password. onCreate loads the layout, passes a screen event
 * to updateFirebase, reads the stored auth token and wires the back and submit buttons. A tap on
 * submit runs the field checks in order; only when all pass and a network is available are the
 * three fields copied into properties and sent by changePasswordApi. The call goes through
 * ApiRepo.callRetrofit with this activity as its ApiListener, so the result comes back through
 * success, error or failure. Each of these shows any message as a toast and passes a success or
 * failure event to updateFirebase.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.pelvemex.mba.charteredbus.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.change_password.User
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    // Log tag for the request description written in changePasswordApi.
    private val TAG: String = ChangePasswordActivity::class.java.simpleName

    // These three are set only in onClick, once every check has passed, and are read by
    // changePasswordApi to build the request body.
    private var oldPassword = ""
    private var password = ""
    private var confirmPassword = ""
    // Sent with every request; stays empty when no stored login response carries a token.
    private var authToken = ""
    private var deviceId = ""
    // lateinit: assigned in changePasswordApi just before it is handed to callRetrofit, so reading
    // it before the first request throws.
    private lateinit var changePasswordUrl: String

    // Only checks that a color config is stored; none of its values are used, and the toolbar gets
    // the fixed white color. With no config, the toolbar keeps its layout color.
    fun setColorTheme() {
        val appColorPref = ModelPreferencesManager.appColorResponse
        if (appColorPref != null) {
            findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                    ContextCompat.getColor(this, com.pelvemex.mba.tsoperator.R.color.white)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_change_password)
        updateFirebase("changepassword","changePassword", this)
        init()
        setColorTheme()
    }

    // getPrefData runs before clickListener, so the token is loaded before any submit tap can
    // build a request.
    private fun init() {
        tv_back.text = getString(com.pelvemex.mba.tsoperator.R.string.changePassword)
        getPrefData()
        clickListener()
    }

    // The null check and safe calls mean that a missing level anywhere in the chain leaves
    // authToken unchanged.
    private fun getPrefData() {
        if (ModelPreferencesManager.loginResponse != null) {
            val loginResponse = ModelPreferencesManager.loginResponse
            loginResponse?.body?.customer?.authenticationToken?.let {
                authToken = it
            }
        }
    }


    private fun changePasswordApi() {
        val changePasswordRequest = ChangePasswordRequest()
        val user = User()
        user.oldPassword = oldPassword
        user.password = password
        user.passwordConfirmation = confirmPassword
        changePasswordRequest.user = user

        // A new client and Retrofit instance are built on every submit; the !! throws if getClient
        // returns null.
        val okHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okHttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        val changePasswordCall =
                apiInterface.changePassword(deviceId, authToken, changePasswordRequest)

        // The request's string form, which includes its URL, is kept so callRetrofit can report it
        // back as the url argument.
        changePasswordUrl = changePasswordCall.request().toString()
        Log.d(
                TAG,

                "changePasswordCall: changePasswordUrl ${changePasswordUrl}"
        )
        ApiRepo.callRetrofit(
                changePasswordCall,
                this,
                changePasswordUrl,
                this,
                progress_bar,
                this
        )
    }

    // The cast throws ClassCastException if the repository delivers any type other than
    // LoginModel.
    override fun success(url: String, response: Any) {
        val changePasswordResponse = response as LoginModel
        if (changePasswordResponse.code == 200) {
            changePasswordResponse.body!!.message?.let {
                toast(this@ChangePasswordActivity, it)
            }
            // finish only schedules the close, so the success event below is still sent.
            finish()
            updateFirebase("changepassword","changePasswordSuccess", this)
        } else if (changePasswordResponse.code == 422 && changePasswordResponse.success.toString()
                        .isNotEmpty()
        ) {
            // For a 422 the body's message is shown and the screen stays open, so the user can
            // correct the fields and retry.
            changePasswordResponse.body!!.message?.let {
                toast(this@ChangePasswordActivity, it)
            }
            updateFirebase("changepassword","changePasswordFailure", this)
        } else {
            // Any other code shows the top-level message rather than the body's.
            changePasswordResponse.message?.let { toast(this@ChangePasswordActivity, it) }
            updateFirebase("changepassword","changePasswordFailure", this)
        }
    }

    override fun error(error: String) {
        toast(this@ChangePasswordActivity, error)
        updateFirebase("changepassword","changePasswordFailure", this)
    }

    // Handled the same way as error: toast the message and send the failure event.
    override fun failure(message: String, url: String) {
        toast(this@ChangePasswordActivity, message)
        updateFirebase("changepassword","changePasswordFailure", this)
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Button ids are matched against the charteredbus R class, not the tsoperator R class used
        // for layouts and strings.
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnChangePassword -> {
                // Checks run in order, and only the first failing one is reported. For example,
                // old "abc" and new "abc1234" (7 characters) give the minimum-8 message even when
                // the confirm field is empty.
                if (etOldPassword.text!!.length == 0) {
                    toast(this, getString(com.pelvemex.mba.tsoperator.R.string.pleaseEnterOldPassword))
                } else if (etPassword.text!!.length == 0) {
                    toast(this, getString(com.pelvemex.mba.tsoperator.R.string.pleaseEnterPassword))
                } else if (etPassword.text!!.toString().length < 8) {
                    toast(
                            this,
                            getString(com.pelvemex.mba.tsoperator.R.string.passwordMinimum8Characters)
                    )
                } else if (etConfirmPassword.text!!.length == 0) {
                    toast(
                            this,
                            getString(com.pelvemex.mba.tsoperator.R.string.pleaseEnterConfirmPassword)
                    )
                } else if (etPassword.text.toString() != etConfirmPassword.text.toString()) {
                    // Exact, case-sensitive comparison of the new password and its confirmation.
                    toast(this, getString(com.pelvemex.mba.tsoperator.R.string.passwordMismatch))
                } else {
                    oldPassword = etOldPassword.text.toString()
                    password = etPassword.text.toString()
                    confirmPassword = etConfirmPassword.text.toString()
                    // The fields are copied before the network check, so an offline tap still
                    // updates the properties.
                    if (isNetworkAvailable(this)) {
                        changePasswordApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
        }
    }
}
