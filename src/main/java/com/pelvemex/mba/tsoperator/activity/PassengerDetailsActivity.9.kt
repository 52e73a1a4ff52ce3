package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {
    private val TAG = "PassengerDetailsActivity"

    private var loginUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var validateMobileUrl: String? = null
    private var signupUrl: String? = null
    private var stateListUrl: String? = ""
    private var pinCodeApiUrl: String? = ""
    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var otpKey: String? = null
    private var otpKeySignup: String? = null
    private var buttonType: String? = null
    private var stateList: MutableList<State> = mutableListOf()
    private lateinit var alertBuilder: AlertDialog
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")
        // Matched by substring, unlike the other branches, which need the URL to equal a stored
        // one exactly.
        if (url.contains("fare_break_up")) {
            val data = response as FareBreakupModel
            /*Set Fare Breakup Data*/
            fareBreakupList = arrayListOf()
            prepareFareBreakupData(data)
            showFareBreakupDialog(data)
        } else if (url == loginWithOtpUrl) {
            val data = response as ForgotPasswordModel

            val code = data.code
            val message = data.message

            // This response's code is compared as the string "200", while the login responses
            // below use integer codes.
            if (code == "200") {
                toast(this, "OTP sent successfully")

                // The key returned here goes with the OTP the user types into the dialog opened
                // next.
                otpKey = data.body!!.key.toString()
                Log.d(TAG, "otpKey $otpKey")

                val title = getString(R.string.otpAuthentication)
                val desc = getString(R.string.otpAuthenticationMessage) + " $phoneNumber"
                val button = getString(R.string.login)
                DialogUtils.otpValidationDialog(
                    this,
                    R.drawable.ic_check_circle,
                    title,
                    desc,
                    button,
                    this
                )

            } else {
                toast(this, message!!)
            }
        } else if (url == confirmOtpUrl) {
            val data = response as LoginModel

            val code = data.code
            val message = data.body!!.message

            when (code) {
                200 -> {
                    data.body!!.message
                    // The token, the stored login response and the dialog cancel all come before
                    // the passenger data is saved.
                    authToken = data.body?.customer!!.authenticationToken!!

                    ModelPreferencesManager.putLoginResponse(data)
                    updateFirebase("login", "loginWithOtpSuccess", this)

                    // alertBuilder is only set in onLoginClick or onCloseClick, so it must have
                    // been assigned before this runs.
                    alertBuilder.cancel()
                    savePassengerData()
                }
                401 -> {
                    // A 401 reads the top-level message, while the other codes read the message
                    // inside the body.
                    if (data.message != null) {
                        toast(this, data.message!!)
                    }
                    updateFirebase(
                        "login",
                        "loginWithOtpFailure",
                        this
                    )

                }
                422 -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginWithOtpFailure", this)

                }
            }
        } else if (url == validateMobileUrl) {
            val data = response as ValidateMobileModel
            val code = data.code
            when (code) {
                200 -> {

                    // Kept for the signup request that runs once the user submits the OTP in the
                    // dialog below.
                    otpKeySignup = data.body?.otpKey!!

                    Log.d(TAG, "otpKeySignup==> $otpKeySignup")

                    DialogUtils.otpValidationDialog(
                        this,
                        R.drawable.ic_check_circle,
                        getString(R.string.otpAuthentication),
                        getString(R.string.otpAuthenticationMessage) + " $phoneNumber",
                        getString(R.string.login),
                        this
                    )

                }
                else -> {
                    if (data.body != null) {
                        if (data.body?.message != null) {
                            toast(this, data.body?.message!!)
                        }
                    }
                }
            }

        } else if (url == signupUrl) {
            val data = response as SignUpModel
            val code = data.code
            val message: String? = data.body?.message
            when (code) {
                200 -> {
                    Log.d(TAG, "message=======> $message")
                    // A successful signup goes straight on to a normal login, whose response is
                    // handled in the loginUrl branch.
                    if (isNetworkAvailable(this)) {
                        loginApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                }
            }
        }else if (url == stateListUrl) {
            // Any exception here, including a null response, ends in the generic server error
            // toast.
            try {
                val stateListResponse = response as StateListResponse?
                Log.d(
                    TAG,
                    "stateListCall: stateListResponse " + Gson().toJson(stateListResponse)
                )
                when (stateListResponse!!.code) {
                    200 -> {
                        // The old list is emptied, then the property is pointed at the states from
                        // the response.
                        stateList.clear()
                        stateList = stateListResponse!!.states as MutableList<State>
                    }
                    else -> {
                        toast(this, stateListResponse!!.message.toString())
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")

        }else if (url == pinCodeApiUrl) {
            // Any exception here, including a null response or a null message, ends in the generic
            // server error toast.
            try {
                val pinCodeResponse = response as PinCodeResponse?
                Log.d(
                    TAG,
                    "stateListCall: stateListResponse " + Gson().toJson(pinCodeResponse)
                )
                when (pinCodeResponse!!.code) {
                    200 -> {
                        setPinCodeData(pinCodeResponse!!)
                    }
                    else -> {
                        toast(this, pinCodeResponse.message!!.toString())
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")

        }

        // This check sits outside the chain above, so it is tested even when an earlier branch
        // already handled the URL.
        if (url == loginUrl) {
            val data = response as LoginModel
            Log.d(TAG, "loginCall code " + data.code)
            Log.d(TAG, "loginCall success " + data!!.success)
            Log.d(TAG, "loginCall body " + data!!.body)

            val code = data.code
            val message = data.body!!.message

            when (code) {
                200 -> {
                    authToken = data.body?.customer?.authenticationToken!!
                    ModelPreferencesManager.putLoginResponse(data)
                    updateFirebase("login", "loginSuccess", this)

                    alertBuilder.cancel()
                    savePassengerData()
                }
                401 -> {
                    if (data.message != null) {
                        toast(this, data.message!!)
                    }

                    updateFirebase("login", "loginFailure", this)

                }
                422 -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginFailure", this)

                }
                else -> {
                    if (message != null) {
                        toast(this, message)
                    }
                    updateFirebase("login", "loginFailure", this)

                }
            }
        }
    }

    /**
     * The state field is always overwritten, even with null, while the city is skipped only when
     * it is an empty string.
     */
    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse.result?.state)
        setSelectedState(pinCodeResponse.result?.state)
        if (pinCodeResponse.result?.city!=""){
        findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse.result?.city ?:null)
        }
    }

    /**
     * Selects only the state whose name equals stateName exactly and clears every other selection.
     * A null name clears all of them, unless a state's name is also null.
     */
    private fun setSelectedState(stateName:String?) {
        for (state in stateList) {
            state.isSelected = state.name == stateName

        }
    }



    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)

    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)

    }

    /**
     * The dialog is kept so that a later success response can cancel it.
     */
    override fun onLoginClick(str: String, builder: AlertDialog) {
        alertBuilder = builder
        if (str.isEmpty()) {
            toast(this, "Please Enter OTP")
        } else {
            if (isNetworkAvailable(this)) {
                // buttonType decides which request the OTP feeds. Any value other than "Login" or
                // "Signup" sends nothing.
                if (buttonType == "Login") {
                    confirmOtpApi(str)
                } else if (buttonType == "Signup") {
                    signupApi(str)
                }
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * A resend always goes through the login-with-OTP request.
     */
    override fun onResendClick() {
        if (isNetworkAvailable(this)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    override fun onCloseClick(builder: AlertDialog) {
        alertBuilder = builder
        alertBuilder.cancel()
    }

    private var bottomSheetDialog: BottomSheetDialog? = null
    private fun showGstInfoDialog() {
        bottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialog)
        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        // With cancelling turned off, the close view is the only way to dismiss the sheet.
        bottomSheetDialog!!.setCancelable(false)
        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener {
            bottomSheetDialog!!.dismiss()
        }
        bottomSheetDialog!!.show()
    }

    private var fareBreakupList: ArrayList<FareBreakup>? = null



}
