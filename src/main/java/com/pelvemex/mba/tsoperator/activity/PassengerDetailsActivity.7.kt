package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.google.android.material.textfield.TextInputEditText

class PassengerDetailsActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener, ApiListener,
        DialogMultiButtonListener, AlertOTPDialogListener {

    private val TAG: String = PassengerDetailsActivity::class.java.simpleName

    private lateinit var travellersAdapter : TravellersAdapter
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>
    /**
     * Index of the card whose passport date is being picked, set before the calendar result
     * returns.
     */
    private var passportPosition: Int? = null
    private var passportTag: String? = null
    private var buttonType: String? = null
    private var phoneNumber: String? = null
    private var age: String? = null
    private var returnDate: String? = null
    private var existingCustomerType: String? = null
    private lateinit var selectedTravellers: ArrayList<TravellersList>

    private val deviceId = ""
    private val platform = ""
    private var otpKey: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var validateMobileUrl: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries a screen tag is handled, and the tag tells which screen
        // sent it back.
        if (resultCode == Activity.RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
            val strScreenTag = data?.getStringExtra(getString(R.string.SCREEN_TAG))!!
            if (strScreenTag.equals(ExistingCustomerActivity.TAG, ignoreCase =  true)){
                // The cast is unchecked. If the extra is missing, casting null to this non-null
                // type throws.
                selectedTravellers = data?.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>
                // When existingCustomerType is null, no row is filled, but the adapter is still
                // refreshed below.
                if (existingCustomerType != null) {
                    // "Single" fills the outbound list rvTravellers. Any other non-null value
                    // fills rvTravellersReturn.
                    if (existingCustomerType == "Single") {
                        for (i in 0..(selectedTravellers.size-1)) {
                            // getChildAt returns only attached rows. If there are more selected
                            // travellers than attached cards, cardView is null and the next line
                            // throws.
                            val cardView = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)
                            val etFirstName = cardView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = cardView.findViewById<TextInputEditText>(R.id.etAge)
                            val rbMale = cardView.findViewById<RadioButton>(R.id.rb_male)
                            val rbFemale = cardView.findViewById<RadioButton>(R.id.rb_female)

                            etFirstName.setText(selectedTravellers[i].name ?: getString(R.string.empty))
                            etAge.setText(selectedTravellers[i].age?.toString() ?: getString(R.string.empty))
                            // A title containing "Mr" checks the male button, and anything else
                            // checks female. A null title makes the !! throw.
                            val isMale = !(selectedTravellers[i]?.title?.contains("Mr")!!)
                            travellersList[i].gender = selectedTravellers[i]?.title
                            if(isMale) {
                                rbFemale.isChecked = true
                                rbMale.isChecked = false
                            }else{
                                rbFemale.isChecked = false
                                rbMale.isChecked = true
                            }

                            etFirstName.error = null
                            etAge.error = null
                        }
                    } else {
                        for (i in 0..(selectedTravellers.size-1)) {
                            val cardView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                            val etFirstName = cardView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = cardView.findViewById<TextInputEditText>(R.id.etAge)
                            val rbMale = cardView.findViewById<RadioButton>(R.id.rb_male)
                            val rbFemale = cardView.findViewById<RadioButton>(R.id.rb_female)

                            etFirstName.setText(selectedTravellers[i].name ?: getString(R.string.empty))
                            etAge.setText(selectedTravellers[i].age?.toString() ?: getString(R.string.empty))
                            travellersList[i].gender = selectedTravellers[i]?.title
                            val isMale = !(selectedTravellers[i]?.title?.contains("Mr")!!)
                            if(isMale) {
                                rbMale.isChecked = false
                                rbFemale.isChecked = true
                            }else{
                                rbMale.isChecked = true
                                rbFemale.isChecked = false
                            }

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }
                }
                // Tells the adapter about the gender values written into travellersList above.
                travellersAdapter.notifyDataSetChanged()
            } else if (strScreenTag.equals(CalendarActivity.TAG, ignoreCase = true)) {
                // Kotlin's toString on a null String? gives the text "null", so a missing date
                // becomes the string "null" rather than failing.
                val selectedDate = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")
                // The date is applied only when passportTag and passportPosition were both set
                // before the calendar opened. Otherwise it is dropped.
                if(passportTag != null){
                    if (passportTag!!.isNotEmpty()) {
                        if (passportPosition != null) {
                            // On a round trip, returnDate must be non-null or the !! throws. An
                            // empty returnDate routes to the outbound list.
                            if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
                                // A tag containing "Single" targets the outbound traveller. Any
                                // other tag targets the return list.
                                if (passportTag?.contains("Single")!!){
                                    getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!), selectedDate)
                                }else{
                                    getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(passportPosition!!), selectedDate, true)
                                }
                            } else {
                                getRecyclerView(findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!), selectedDate)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the chosen date into both the card's view and the matching list entry, so the two
     * stay in step. A tag containing the passportIssueDate string sets the issue date, and any
     * other tag sets the expiry date. isRound picks travellersListReturn over travellersList.
     */
    private fun getRecyclerView(cardView: View, selectedDate: String, isRound: Boolean = false) {
        val tvIssueDate = cardView.findViewById<TextView>(R.id.tvIssueDate)
        val tvExpiryDate = cardView.findViewById<TextView>(R.id.tvExpiryDate)
        if (passportTag?.contains(getString(R.string.passportIssueDate))!!) {
            tvIssueDate.text = selectedDate
            if(isRound) {
                travellersListReturn[passportPosition!!].passportIssueDate = selectedDate
            }else {
                travellersList[passportPosition!!].passportIssueDate = selectedDate
            }
        } else {
            tvExpiryDate.text = selectedDate
            if(isRound) {
                travellersListReturn[passportPosition!!].passportExpiryDate = selectedDate
            }else {
                travellersList[passportPosition!!].passportExpiryDate = selectedDate
            }
        }
    }

    override fun onCenterButtonClick(name: String, email: String, mobile: String) {
        phoneNumber = mobile

        // buttonType records which flow, "Login" or "Signup", started the pending request.
        buttonType = "Login"
        if (isNetworkAvailable(this)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    override fun onRightButtonClick(str: String, builder: AlertDialog, name: String, email: String, phone: String) {
        phoneNumber = phone

        buttonType = "Signup"
        if (isNetworkAvailable(this)) {
            validateMobileApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * The left button saves passenger data without any login or signup call.
     */
    override fun onLeftButtonClick() {
        savePassengerData()
    }

    private fun loginWithOtpApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.loginWithOtp(phoneNumber, deviceId)
        // OkHttp's Request.toString() includes the method and the full URL with its query. That
        // string is logged and passed to ApiRepo along with the call.
        loginWithOtpUrl = call.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        // The results come back to this activity through its ApiListener methods, and the progress
        // bar is handed over with the call.
        ApiRepo.callRetrofit(call, this, loginWithOtpUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun confirmOtpApi(otp: String?) {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.confirmLoginWithOtp(
            platform,
            phoneNumber,
            deviceId,
            otp,
            platform,
            "json",
            otpKey
        )
        // The request string is kept in confirmOtpUrl and passed to ApiRepo like the other calls,
        // but it is not logged.
        confirmOtpUrl = call.request().toString()
        // The request carries the OTP, so its URL is not logged
        Log.d(TAG, "confirmOtpCallCall")
        ApiRepo.callRetrofit(call, this, confirmOtpUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun validateMobileApi() {
        val okhttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(okhttpClient)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.validateMobileNumber(phoneNumber)
        validateMobileUrl = call.request().toString()
        Log.d(TAG, "validateMobileCall: validateMobileUrl $validateMobileUrl")
        ApiRepo.callRetrofit(call, this, validateMobileUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this)
    }
}
