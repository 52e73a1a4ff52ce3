/*
 * Edits the logged-in customer's name, email and mobile number. The fields are first filled from
 * the stored login, which has no email, and are then overwritten by the getPersonalInfoApi reply.
 * Save checks the fields in order and sends updatePersonalInfo. Both replies arrive at success,
 * which tells them apart by the request text kept in personalInfoUrl and updateUrl. A successful
 * update patches the stored login and closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_edit_personal_details.*

/**
 * Edits the logged-in customer's first and last name, email and mobile number. The fields are
 * filled from the personal info call; a saved profile is also written into the stored login.
 */
class EditPersonalDetails : AppCompatActivity(), ApiListener {

    private val TAG = "EditPersonalDetails"
    private var personalInfoUrl: String = ""
    private var updateUrl: String = ""
    // Read once in onCreate and used by both the fetch and the update. It is empty when no login
    // is stored.
    private var authToken: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_personal_details)
        tv_back.text = getString(R.string.personal_details)
        // AppData.phoneNumCount is also the count that save passes to isValidMobileNo.
        mobileNumberLengthSet(AppData.phoneNumCount, etMobileNumber)
        val customer = ModelPreferencesManager.getLoginResponse()?.body?.customer
        authToken = customer?.authenticationToken ?: ""
        // Email is left blank here and is filled only by the personal info reply.
        etFirstName.setText(customer?.firstName)
        etLastName.setText(customer?.lastName)
        etMobileNumber.setText(customer?.mobileNumber)
        btn_back.setOnClickListener { onBackPressed() }
        btnSave.setOnClickListener { save() }
        // Without a network connection the fields keep the stored values and the email stays
        // empty.
        if (isNetworkAvailable()) personalInfoApi() else noNetworkToast()
    }

    private fun personalInfoApi() {
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
            .create(ApiInterface::class.java).getPersonalInfoApi(authToken)
        personalInfoUrl = call.request().toString()
        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")
        ApiRepo.callRetrofit(call, this, personalInfoUrl, this, progress_bar, this)
    }

    private fun save() {
        // The checks run top to bottom and the first failure shows its message. When
        // isValidMobileNo returns false, no branch runs and nothing is sent.
        when {
            etFirstName.text.isNullOrEmpty() -> toast(getString(R.string.enterFirstName))
            etLastName.text.isNullOrEmpty() -> toast(getString(R.string.enterLastName))
            etEmail.text.isNullOrEmpty() -> toast(getString(R.string.enterEmail))
            !isEmailValid(etEmail.text.toString()) -> toast(getString(R.string.enterValidEmail))
            isValidMobileNo(AppData.phoneNumCount, etMobileNumber.text.toString(), baseContext) -> {
                if (isNetworkAvailable()) {
                    val call = APIClient.getClient(APIClient.provideOkHttpClient())!!
                        .create(ApiInterface::class.java).updatePersonalInfo(
                            authToken,
                            etFirstName.text.toString(),
                            etLastName.text.toString(),
                            etEmail.text.toString(),
                            etMobileNumber.text.toString()
                        )
                    updateUrl = call.request().toString()
                    Log.d(TAG, "updatePersonalInfoCall: updateUrl $updateUrl")
                    ApiRepo.callRetrofit(call, this, updateUrl, this, progress_bar, this)
                } else {
                    noNetworkToast()
                }
            }
        }
    }

    override fun success(url: String, response: Any) {
        val info = response as PersonalInfoResponse
        // Any code other than 200 shows the message and stops, for either call. A null message is
        // shown as the text "null".
        if (info.code != 200) {
            toast(info.message.toString())
            return
        }
        // Replies whose URL matches neither request are ignored.
        if (url == personalInfoUrl) {
            etFirstName.setText(info.name)
            etLastName.setText(info.lastName)
            etEmail.setText(info.email)
            etMobileNumber.setText(info.mobileNumber)
        } else if (url == updateUrl) {
            // The stored login is re-read and patched in place. Only the names and mobile number
            // are copied, and a missing server value is stored as empty text.
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            loginResponse?.body?.customer?.firstName = info.name ?: ""
            loginResponse?.body?.customer?.lastName = info.lastName ?: ""
            loginResponse?.body?.customer?.mobileNumber = info.mobileNumber ?: ""
            // The login is saved back only when one was stored. The email is never written into
            // it.
            loginResponse?.let { ModelPreferencesManager.putLoginResponse(it) }
            toast(info.message ?: getString(R.string.profileUpdated))
            finish()
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
