/*
 * Activity that sends a bus, car or package-hire booking request. Boolean intent extras choose the
 * screen title, the type label and the numeric package type. init then sets up the captcha image,
 * the click listeners and the bus type spinner. Submit first checks the math captcha answer, and
 * only a correct answer builds a JSON body from the form fields and posts it through
 * ApiRepo.callRetrofit. The result comes back through the ApiListener callbacks, and success
 * matches it to the submit call by comparing the URL string saved when that call was built.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText

import kotlinx.android.synthetic.main.activity_package_booking.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Retrofit

class PackageBooking : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "PackageBooking"
    /**
     * Created in captchaGenerate, which init calls, so it exists before any click reaches onClick.
     */
    private lateinit var mathCaptcha: MathCaptcha
    private var bushirepackage = false
    private var carhirepackage = false
    private var packagehire = false
    private var authToken = ""
    private var spamEncodeAnswer: String = ""
    private lateinit var packageFormVerificationUrl: String
    /**
     * Set only in packageSubmit and read in success to recognise the submit response; reading it
     * before a submit has been built throws, and the catch in success logs that.
     */
    private lateinit var packageSubmitUrl: String
    /**
     * Chosen once in init from the intent flags and sent as package_type.
     */
    private var packageId = 0 // Bus Type . 1 , Car Type . 2, Package Hire . 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_booking)
        init()
        setColorTheme()
        // The token is only filled in when a stored login response exists; otherwise the initial
        // value is sent to the API.
        if (ModelPreferencesManager.getLoginResponse() != null)
            authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken.toString()
    }

    fun setColorTheme() {
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        if (colorResponse != null){

            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(colorResponse.navBgColor, toolbar, 3, colorResponse.textTitleColor)
            changeColorCode(colorResponse.textFieldPlaceholderColor, tv_back, 0, colorResponse.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(Color.parseColor(colorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN);
            changeColorCode(colorResponse.iconsAndButtonsColor, packaeSubmit, 11, colorResponse.textTitleColor)
            changeColorCode(colorResponse.textTitleColor, btn_cancel, 11, colorResponse.iconsAndButtonsColor)
        }
    }

    private fun init() {
        // Each flag is read only when its extra is present, so missing extras leave it false.
        if (intent.hasExtra(getString(R.string.bushirepackage)))
            bushirepackage = intent.getBooleanExtra(getString(R.string.bushirepackage), false)
        if (intent.hasExtra(getString(R.string.carhirepackage)))
            carhirepackage = intent.getBooleanExtra(getString(R.string.carhirepackage), false)

        if (intent.hasExtra(getString(R.string.packagehire)))
            packagehire = intent.getBooleanExtra(getString(R.string.packagehire), false)

        // Bus hire takes precedence over car hire, and any other case, including no extras at all,
        // falls to package hire; for example, with both bus and car flags true the screen shows
        // bus hire with packageId 1.
        if (bushirepackage) {
            tv_back.text = getString(R.string.bushirepackage)
            packageId = 1
            text_bustype.text = "Bus Type"
        } else if (carhirepackage) {
            tv_back.text = getString(R.string.carhirepackage)
            text_bustype.text = "Car Type"
            packageId = 2
        } else {
            tv_back.text = getString(R.string.packagehire)
            packageId = 4
            text_bustype.text = "Bus Type"
        }
        // Must run before clickListener can deliver a submit click, because onClick uses
        // mathCaptcha.
        captchaGenerate()
        clickListener()
        // pass the bus type list to the drop down
        val busType = resources.getStringArray(R.array.BusTypes)
        val spinner_country_adapter =
            ArrayAdapter(this, R.layout.spinner_layout, busType)
        val spinnerBusType: Spinner = findViewById(R.id.spinner_bustype)
        spinnerBusType.adapter = spinner_country_adapter
        // Only warns the user; the form stays usable with no network.
        if (!isNetworkAvailable(this)) {
            noNetworkToast(this)
        }
    }

    private fun captchaGenerate() {
        // Each call replaces the previous captcha, so an answer to the old image no longer passes
        // checkAnswer.
        mathCaptcha = MathCaptcha(600, 150, MathCaptcha.MathOptions.PLUS_MINUS)
        ivMathCaptcha.setImageBitmap(mathCaptcha.image)
    }

    /**
     * call package form verification api
     * */
    private fun packageFormVerificationApi() {
        val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
        val apiClient: Retrofit = APIClient.getClient(okHttpClient)!!
        val apiInterface: ApiInterface = apiClient.create(ApiInterface::class.java)
        val busfiltersCall = apiInterface.getpackageFormVerification(authToken)
        // The request string is kept as the key ApiRepo hands back to success to identify this
        // call.
        packageFormVerificationUrl = busfiltersCall.request().toString()
        Log.d(TAG, "packageFormVerificationCall: packageFormVerificationUrl $packageFormVerificationUrl")
        ApiRepo.callRetrofit(
            busfiltersCall,
            this, packageFormVerificationUrl, this, progress_bar, this
        )
    }

    /**
     * click listeners
     * */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        packaeSubmit.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        refreshBtn.setOnClickListener(this)
    }

    /**
     * Package Hire Submit API
     * */
    private fun packageSubmit() {
        val okHttpClient: OkHttpClient = APIClient.provideOkHttpClient()
        val apiClient: Retrofit = APIClient.getClient(okHttpClient)!!
        val apiInterface: ApiInterface = apiClient.create(ApiInterface::class.java)
        val jsonObject = JSONObject()
        // Sends 0 when the selected item's text equals the R.string.ac text and 1 for any other
        // choice; for example, picking the AC entry gives bus_type 0.
        val busType = if (!spinner_bustype.selectedItem.toString()
                .equals(getString(R.string.ac))
        ) {
            1
        } else {
            0
        }
        jsonObject.put("passenger_name", etPackName.text.toString())
        jsonObject.put("mobile_number", etPackPhone.text.toString())
        jsonObject.put("email", etPackEmail.text.toString())
        jsonObject.put("package_type", packageId)
        jsonObject.put("from", etPackFrom.text.toString())
        jsonObject.put("to", etPackTo.text.toString())
        // Sent as the raw text from the field, not as a number.
        jsonObject.put("no_of_seats", etPackseat.text.toString())
        jsonObject.put("bus_type", busType)
        jsonObject.put("remarks", etPackspcrqst.text.toString())

        // Name, phone and email are added to the debug log line below.
        val logTxt = "passenger_name => ${etPackName.text}" +
                " mobile_number=>${etPackPhone.text} email${etPackEmail.text}"


        // The JSON object is serialised into the request body as UTF-8 JSON.
        val body = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            jsonObject.toString()
        )
        val packageSubmitCall = apiInterface.package_booking(authToken, body)
        // Saved before the call starts so that success can compare the returned URL against it.
        packageSubmitUrl = packageSubmitCall.request().toString()
        Log.d(TAG, "packageSubmitCall: packageSubmitUrl $packageSubmitUrl $logTxt")
        ApiRepo.callRetrofit(
            packageSubmitCall,
            this, packageSubmitUrl, this, progress_bar, this
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_cancel -> onBackPressed()
            // The typed answer is trimmed before checking; a wrong answer marks the field with an
            // error and draws a new captcha, so the user has to solve a fresh image.
            R.id.packaeSubmit ->
                if (!mathCaptcha.checkAnswer(verificationAnsw.text.toString().trim())) {
                    verificationAnsw.error = getString(R.string.captchaDoesNotMatch)
                    captchaGenerate()
                } else packageSubmit()
            R.id.refreshBtn -> captchaGenerate()
        }
    }

    override fun success(url: String, response: Any) {
        try {
            when {
                // Responses for any other URL fall through without action.
                url.equals(packageSubmitUrl, ignoreCase = true) -> {
                    val packageBookingResponse = response as PackageBookingSuccess

                    if (packageBookingResponse.code != null) {
                        // Only a 200 code whose message contains the thank-you phrase counts as
                        // booked: it shows the message, closes the activity and returns early.
                        // Every other outcome only shows the message. A null message on a 200 code
                        // throws at the !! check and ends in the catch below.
                        if (packageBookingResponse.code == 200) {
                            if (packageBookingResponse.message!!.contains("Thank you for posting")) {

                                toast(
                                    this, packageBookingResponse.message.toString()
                                )
                                finish()
                                return
                            } else toast(
                                this, packageBookingResponse.message.toString()
                            )

                        } else toast(
                            this, packageBookingResponse.message.toString()
                        )
                    } else toast(
                        this, packageBookingResponse.message.toString()
                    )

                    // Reached on every outcome that did not finish the activity, so a failed
                    // booking also tells the user when the network is down.
                    if (!isNetworkAvailable(this)) {
                        noNetworkToast(this)
                    }
                }

            }


        } catch (e: Exception) {
            // Casting or parsing problems are only logged, under HomeFragment's tag, and the user
            // sees nothing.
            Log.d(HomeFragment.TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * ApiRepo errors are shown to the user as a toast and nothing else happens.
     */
    override fun error(error: String) {
        toast(this, error)

    }

    /**
     * Failures are shown as a toast, and the URL is not used to tell one call from another.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
    }

}
