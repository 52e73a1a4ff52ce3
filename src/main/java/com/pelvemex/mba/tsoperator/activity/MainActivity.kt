/*
 * Logs in with an email or mobile number and a password. onClick checks the fields and the
 * network, then loginApi sends a LoginRequest through ApiRepo, and the reply arrives at success,
 * which matches it by loginUrl. The other buttons open other login or signup screens and finish
 * this one. updateFirebase is called with "login" when the screen opens and again after each
 * reply. The SCREEN_TAG extra read at start decides where Back leads.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_main.*

/**
 * Login with email (or mobile number) and password. A successful login is stored and the app
 * starts again on HomeActivity; a rejected one shows the server's message.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "MainActivity"
    private var loginUrl: String = ""
    // Empty when SCREEN_TAG is missing. It is compared with HomeFragment.TAG in onBackPressed.
    private var screenTag: String = ""
    // Sent as the first argument of the login call.
    private val platform = "Android"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tv_back.text = getString(R.string.login)
        screenTag = intent.getStringExtra(getString(R.string.SCREEN_TAG)) ?: ""
        // The login page logo URL is used when set; a null or empty value falls back to bigLogo.
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo)
        } else {
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
        btn_back.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        btnLoginWithOtp.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        updateFirebase("login", "login", this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnLogin -> {
                // Checks run in order, so an empty email is reported before an empty password, and
                // the network is checked only when both are filled.
                when {
                    etEmail.text.isNullOrEmpty() ->
                        toast(getString(R.string.pleaseEnterMobileEmail))
                    etPassword.text.isNullOrEmpty() ->
                        toast(getString(R.string.pleaseEnterPassword))
                    isNetworkAvailable() -> loginApi()
                    else -> noNetworkToast()
                }
            }
            R.id.btnLoginWithOtp -> {
                startActivity(Intent(this, LoginWithOtpActivity::class.java))
                // This screen is finished, so Back from the OTP, forgot-password or signup screen
                // does not return to it.
                finish()
            }
            R.id.tvForgotPassword -> {
                startActivity(Intent(this, ForgotPasswordActivity::class.java))
                finish()
            }
            R.id.tvSignUp -> {
                startActivity(Intent(this, SignupActivity::class.java))
                finish()
            }
        }
    }

    private fun loginApi() {
        val data = LoginRequest()
        val user = User()
        // The email or mobile number is trimmed, but the password is sent exactly as typed, spaces
        // included.
        user.email = etEmail.text.toString().trim()
        user.password = etPassword.text.toString()
        data.user = user
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).login(platform, data)
        // This request text is the key that success checks the reply's URL against.
        loginUrl = call.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(call, this, loginUrl, this, progress_bar, this)
    }

    /**
     * 200 stores the login and opens HomeActivity as a new task. 401 shows the top-level message,
     * other codes the message inside body.
     */
    override fun success(url: String, response: Any) {
        // Replies for any other request are ignored.
        if (url != loginUrl) return
        val loginModel = response as LoginModel
        when (loginModel.code) {
            200 -> {
                // The login is stored before HomeActivity starts, so the home screen can read it
                // when it opens.
                ModelPreferencesManager.putLoginResponse(loginModel)
                updateFirebase("login", "loginSuccess", this)
                val intent = Intent(this, HomeActivity::class.java)
                // CLEAR_TASK together with NEW_TASK drops every earlier screen, so Back from home
                // does not lead back to this login.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
            401 -> {
                loginModel.message?.let { toast(it) }
                updateFirebase("login", "loginFailure", this)
            }
            else -> {
                (loginModel.body?.message ?: loginModel.message)?.let { toast(it) }
                updateFirebase("login", "loginFailure", this)
            }
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    /**
     * Opened from the home screen's deals dialog the task was cleared, so Back returns to
     * HomeActivity instead of leaving the app.
     */
    override fun onBackPressed() {
        // Any other tag, including the empty default, takes the normal Back behaviour.
        if (screenTag == HomeFragment.TAG) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
