package com.pelvemex.mba.tsoperator.activity

import android.graphics.Typeface
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.google.android.material.textfield.TextInputEditText

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * This activity is its own listener for clicks, item clicks, dialogs, OTP alerts and API results,
 * and passes itself to ApiRepo.callRetrofit.
 */
class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener ,
    View.OnClickListener, DialogMultiButtonListener,
    ApiListener, AlertOTPDialogListener {

    private val TAG: String = PassengerDetailsActivity::class.java.simpleName


    private var countryCode = ""
    private var emailAddress: String? = null
    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var age: String? = null
    private var firstName: String? = null
    private var resId = ""
    private var journeyDate: String? = null
    private var returnResId = ""
    private var journeyDateReturn: String? = null
    private var totalFare: String? = null
    private var totalFareReturn: String? = null
    private var returnDate: String? = null
    private var stateListUrl = ""
    private var pinCodeApiUrl = ""
    private var gstNumber: String? = null
    private var registrationName: String? = null
    private var taxStatus: String? = null
    private var isGstApplicable = false
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var travellersAdapter: TravellersAdapter? = null
    private var travellersList: MutableList<Travellers>? = null
    private var idCardList: List<FeedbackType>? = null
    private var idCardNames: MutableList<String>? = null


    /**
     * Loads the customer and the saved booking values. Any exception, including a missing customer
     * field hitting !!, is only logged. Fields read before the failure keep their new values and
     * later ones keep their defaults.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
                authToken = loginResponse?.body?.customer?.authenticationToken!!
                emailAddress = loginResponse?.body?.customer?.email!!.toString()
                phoneNumber = loginResponse?.body?.customer?.mobileNumber!!.toString()
                // Unlike the other customer fields, a missing age falls back to R.string.empty
                // instead of throwing.
                age = loginResponse?.body?.customer?.age?.toString() ?: getString(R.string.empty)
                firstName = loginResponse?.body?.customer?.firstName!!.toString()
            }
            ModelPreferencesManager.getString("pref journey date day")?.let {
                journeyDate = getDateEDMYY(it)!!


            }
            ModelPreferencesManager.getString("pref reservation id")?.let {
                resId = it
            }
            ModelPreferencesManager.getString("pref reservation id return")?.let {
                returnResId = it
            }
            ModelPreferencesManager.getString("pref journey date day return")?.let {
                // The return date is parsed only when the stored value is non-empty, so
                // journeyDateReturn stays null otherwise.
                if (it.isNotEmpty()) journeyDateReturn = getDateEDMYY(it)!!
            }
            Log.d(TAG, "totalFare=====> ${ModelPreferencesManager.getString("pref total fare")}")
            ModelPreferencesManager.getString("pref total fare")?.let {
                totalFare = it
                // An empty stored fare becomes "0.0", while a missing key leaves totalFare null.
                if(it.isEmpty()){
                    totalFare = "0.0"
                }
            }
            ModelPreferencesManager.getString("pref total fare return")?.let {
                totalFareReturn = it
                if(it.isEmpty()){
                    totalFareReturn = "0.0"
                }
            }
            ModelPreferencesManager.getString("pref return date")?.let {
                returnDate = it
            }
            ModelPreferencesManager.getString("pref gst number")?.let {
                gstNumber = it
            }
            ModelPreferencesManager.getString("pref registration name")?.let {
                registrationName = it
            }
            ModelPreferencesManager.getString("pref tax status")?.let {
                taxStatus = it
            }
            ModelPreferencesManager.getBoolean("pref gst applicable")?.let {
                isGstApplicable = it
            }

            // The business section is only ever shown here, never hidden, so its initial
            // visibility comes from the layout.
            if (isGstApplicable) {
                findViewById<LinearLayout>(R.id.layout_business).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    private fun countryCodeSpinner() {
        try {
            val countryCodeList = ArrayList<String>()
            countryCodeList.addAll(getCountryCodes())
            // Fall back to the Indian dialling code when no codes are available
            if (countryCodeList.size <= 0) {
                countryCodeList.add("91")
            }

            val adapter = ArrayAdapter(this, R.layout.spinner_layout_mobile, countryCodeList)
            findViewById<Spinner>(R.id.spinnerCountryCode).adapter = adapter

            // For the abc subdomain the second code is preselected. The size check keeps
            // setSelection(1) in range when only the fallback code exists.
            if (AppData.subDomainName == getString(R.string.abc_subdomain) && countryCodeList.size > 1) {
                findViewById<Spinner>(R.id.spinnerCountryCode).setSelection(1)
            }
            findViewById<Spinner>(R.id.spinnerCountryCode).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // countryCode changes only through this callback and stays "" until a
                    // selection is reported.
                    countryCode = parent.getItemAtPosition(position).toString()
                    // The selected row view can be null, so styling is skipped then.
                    view?.let {
                        (it as TextView).setTypeface(null, Typeface.BOLD)
                        (it as TextView).setTextColor(ContextCompat.getColor(applicationContext, R.color.pelvemex_background_color_support_operator))
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.proceed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomerReturn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etStateList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.gstInfoIV).setOnClickListener(this)
    }

    private fun callStateListApi() {

        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        val call = apiInterface.getStateListWithGST(authToken, ":IN", true)
        // The request string is kept in a field and passed to callRetrofit. Both requests report
        // to this same listener, and this string is what differs between them.
        stateListUrl = call.request().toString()
        Log.d(TAG, "stateListCall: stateListUrl $stateListUrl")
        ApiRepo.callRetrofit(call, this, stateListUrl, this, findViewById(R.id.progress_bar), this)
    }

    // When isPinCode is true, text is the pin code and the GST number comes from the form;
    // otherwise text is the GST number and the pin code comes from the form.
    private fun getPinCodeDetailAPI(text:Editable,isPinCode:Boolean){
        val client: OkHttpClient = APIClient.provideOkHttpClient()
        val retrofit = APIClient.getClient(client)
        val apiInterface = retrofit!!.create(ApiInterface::class.java)
        // Both branches call getPinCodeDetails with the pin code first and the GST number second.
        // Only the source of each value changes.
        if (isPinCode){
            val call = apiInterface.getPinCodeDetails(text.toString(),findViewById<TextInputEditText>(R.id.etGst).text.toString())
            pinCodeApiUrl = call.request().toString()
            ApiRepo.callRetrofit(call, this, pinCodeApiUrl, this, findViewById(R.id.progress_bar), this)
        }else{
            val call = apiInterface.getPinCodeDetails(findViewById<TextInputEditText>(R.id.etPincode).text.toString(),text.toString())
            pinCodeApiUrl = call.request().toString()
            ApiRepo.callRetrofit(call, this, pinCodeApiUrl, this, findViewById(R.id.progress_bar), this)
        }
        Log.d(TAG,"getPinCodeDetailsCall: getPinCodeDetails $pinCodeApiUrl")
    }



    /**
     * This builds its own Retrofit on a fixed base URL, independent of the APIClient used by the
     * other calls.
     */
    fun initRetrofit(): Retrofit {

        return Retrofit.Builder()
            .baseUrl("http://staging.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // The first traveller is prefilled with the logged-in customer's name and age
    private fun setTravellersAdapter() {
        // The list is rebuilt from scratch on each call, with one traveller per selected seat in
        // the order getSelectedSeats returns. No selected seats gives an empty list and an empty
        // adapter.
        travellersList = ArrayList<Travellers>()
        val selectedSeats = getSelectedSeats()
        val size = selectedSeats.size

        // With three seats, the first traveller gets the customer's first name and age and the
        // other two start blank. Every entry gets the journey type "Single" and its seat's ladies
        // flag and gender.
        for (i in 0 until size) {
            if(i==0){
                val travellers = Travellers()
                travellers?.firstName = firstName
                travellers?.lastName = ""
                travellers?.age = age
                travellers?.seatNumber = selectedSeats[i].number
                travellers?.journeyType = "Single"
                travellers?.ladiesSeat = selectedSeats[i]?.isLadiesSeat
                travellers?.selectedGender = selectedSeats[i]?.selectedGender
                travellersList?.add(travellers!!)
            }else {

                val travellers = Travellers()
                travellers?.firstName = ""
                travellers?.lastName = ""
                travellers?.age = ""
                travellers?.seatNumber = selectedSeats[i].number
                travellers?.journeyType = "Single"
                travellers?.ladiesSeat = selectedSeats[i]?.isLadiesSeat
                travellers?.selectedGender = selectedSeats[i]?.selectedGender
                travellersList?.add(travellers!!)
            }
        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTravellers).layoutManager = layoutManager
        travellersAdapter =
            TravellersAdapter(this, this, travellersList!!,idCardList,idCardNames)
        findViewById<RecyclerView>(R.id.rvTravellers).adapter = travellersAdapter


    }
}
