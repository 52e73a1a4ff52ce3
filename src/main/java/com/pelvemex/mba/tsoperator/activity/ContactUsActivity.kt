/*
 * Shows the operator's contact screen in one of two modes, chosen by AppData.sortWithCity.
 * onCreate runs init(), which starts one of two fetches through ApiRepo.callRetrofit: a flat
 * contact list or a list grouped by city. success() compares the returned url with the request
 * string saved when each call was built, fills the matching list and attaches its adapter. In flat
 * mode a helpline and email entry is added to contactList as a row. In city mode the same details
 * go into the fixed layout_normal views instead. Taps on rows or on the phone and email text open
 * the dialer or an email app chooser.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.adapter.ContactUsExpandedAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.common.getColoredSpanned
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_contact_us.*

import retrofit2.Call
import retrofit2.Retrofit

class ContactUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private val TAG = "ContactUsActivity"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var contactUsAdapter: ContactUsAdapter
    private lateinit var contactUsExpandedAdapter: ContactUsExpandedAdapter
    /**
     * Request strings used as keys in success(). Each is set only by its own API method, and
     * init() starts only one of the two per launch.
     */
    private var contactUsUrl = ""
    private var contactUsSortWithCityUrl = ""
    /**
     * Backs ContactUsAdapter; success() appends fetched items after any locally added helpline
     * entry.
     */
    private var contactList: MutableList<ContactUs> = mutableListOf()
    private var contactListSortWithCity: MutableList<ContactUsCity> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        updateFirebase("contactus", "contactUs", this)

        init()

        setColorTheme()

        // The local entry is added only when both the helpline and the email are non-empty and
        // flat mode is on. The fetch already started in init(), so this entry comes first only if
        // the response arrives after onCreate returns.
        if (AppData.customerHelplineNumber.length > 0
            && AppData.operatorEmail.length > 0 && !AppData.sortWithCity
        ) {
            contactList.add(
                ContactUs().apply {
                    name = "E-ticket & E-Payment related issues"
                    address = "Email : " + AppData.operatorEmail
                    contactDetails = "" + AppData.customerHelplineNumber
                }
            )
        }

        if (AppData.sortWithCity) {
            layout_location.gone()
            layout_normal.visible()

            tvName.text = "E-ticket & E-Payment related issues"
            val emailText = "Email : " + AppData.operatorEmail
            tvAddress.setTextColor(resources.getColor(R.color.colorBlue))
            val s: List<String> = emailText.split(":")


            val spanTxt1 = getColoredSpanned("Email :", "#7e7e8c")
            val spanTxt2 = getColoredSpanned(s[1].trim(), "#1034d9")

            tvAddress.text = Html.fromHtml("$spanTxt1  $spanTxt2")

            tvAddress.setOnClickListener {
                sendEmail(AppData.operatorEmail)
            }

            val number = AppData.customerHelplineNumber
            if (number != null) {
                val spanTxt1 = getColoredSpanned("Phone No. :", "#7e7e8c")
                // Only a list of exactly two numbers is handled. For "111,222", tvPhoneNo shows
                // 111 and dials it, and tvPhoneNo1 shows ",222" and dials 222. Three or more parts
                // leave both phone views unset.
                if (number.contains(",")) {
                    val phoneNumbers = number.split(",")
                    if(phoneNumbers.size ==2){
                        val phoneNumber1 = phoneNumbers[0]
                        val phoneNumber2 = phoneNumbers[1]
                        val spanTxt2 = getColoredSpanned(phoneNumber1, "#1034d9")
                        tvPhoneNo.text = Html.fromHtml("$spanTxt1  $spanTxt2")
                        if(phoneNumber1.isNotEmpty()){
                            tvPhoneNo1.visible()
                            tvPhoneNo1.text = ",$phoneNumber2"
                        }

                        tvPhoneNo.setOnClickListener {
                            call(phoneNumber1)
                        }

                        tvPhoneNo1.setOnClickListener {
                            call(phoneNumber2)
                        }
                    }

                } else {
                    val spanTxt2 = getColoredSpanned(AppData.customerHelplineNumber, "#1034d9")
                    tvPhoneNo.text = Html.fromHtml("$spanTxt1  $spanTxt2")
                    tvPhoneNo.setOnClickListener {
                        call(AppData.customerHelplineNumber)
                    }
                }
            }
        } else {
            layout_normal.gone()
        }
    }

    /**
     * When a stored app color response exists, the toolbar background is forced to white.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            val toolbar = findViewById<Toolbar>(com.pelvemex.mba.charteredbus.R.id.toolbar)
            toolbar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }
    }

    /**
     * Sets the title, wires the back button and picks the endpoint by sortWithCity. Without a
     * network it only shows a toast, so the list stays empty.
     */
    private fun init() {

        tv_back.text = getString(R.string.contactUs)
        clickListener()

        if (isNetworkAvailable()) {
            if (AppData.sortWithCity) {
                contactUsSortWithCityApi()
            } else {
                contactUsApi()
            }

        } else {
            noNetworkToast()
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    /**
     * Rebuilt on each success; the adapter wraps contactList itself, so later changes to that list
     * reach the adapter.
     */
    private fun setContactUsAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContactUs.layoutManager = layoutManager
        contactUsAdapter = ContactUsAdapter(this, contactList, this)
        rvContactUs.adapter = contactUsAdapter
    }

    /**
     * City mode counterpart of setContactUsAdapter, built over contactListSortWithCity.
     */
    private fun setContactUsSortWithCityAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContactUs.layoutManager = layoutManager
        contactUsExpandedAdapter =
            ContactUsExpandedAdapter(this, contactListSortWithCity, this)
        rvContactUs.adapter = contactUsExpandedAdapter
    }

    // ApiCall
    private fun contactUsApi() {
        // A client and Retrofit instance are created per call. getClient's result is
        // force-unwrapped, so a null there throws here.
        val okHttpClient = APIClient.provideOkHttpClient();
        val retrofit: Retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)
        val call: Call<List<ContactUs>> = service.contactUs()
        // request().toString() becomes the url key passed to ApiRepo and checked again in
        // success().
        contactUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: contactUsUrl $contactUsUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            contactUsUrl,
            this,
            progress_bar,
            this
        )
    }

    // ApiCall
    private fun contactUsSortWithCityApi() {
        val okHttpClient = APIClient.provideOkHttpClient();
        val retrofit: Retrofit = APIClient.getClient(okHttpClient)!!
        val service = retrofit.create(ApiInterface::class.java)
        val call: Call<List<ContactUsCity>> = service.contactUsSortWithCity()
        contactUsSortWithCityUrl = call.request().toString()
        Log.d(TAG, "contactUsSortWithCityCall: contactUsSortWithCityUrl $contactUsSortWithCityUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            contactUsSortWithCityUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Only the back button is registered with this listener, so any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.charteredbus.R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Item callback from both adapters. The view tag's string decides the action: one containing
     * "phone" is dialed, any other is treated as an email. Only the part before the first comma is
     * used, e.g. "12345,phone" dials 12345. Exceptions are only logged.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if (view.tag.toString().contains("phone")) {
                val mobile = view.tag.toString().split(",")
                if (mobile[0].isNotEmpty()) {
                    call(mobile[0])
                }
            } else {
                val email = view.tag.toString().split(",")
                if (email[0].isNotEmpty()) {
                    sendEmail(email[0])
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

    }

    /**
     * Both checks run independently, and each casts the response unchecked to its list type. A
     * wrong payload type surfaces as a ClassCastException here.
     */
    override fun success(url: String, response: Any) {
        if (contactUsUrl == url) {
            contactList.addAll(response as MutableList<ContactUs>)

            setContactUsAdapter()
        }

        if (contactUsSortWithCityUrl == url) {
            contactListSortWithCity.addAll(response as MutableList<ContactUsCity>)

            setContactUsSortWithCityAdapter()
        }
    }

    /**
     * Shows the error text as a toast; the list stays as it was.
     */
    override fun error(error: String) {
        this.toast(error)
    }

    override fun failure(message: String, url: String) {
        this.toast(message)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It places no call, so no call
     * permission is needed.
     */
    private fun call(mobile: String) {
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$mobile")
        startActivity(callIntent)
    }

    /**
     * ACTION_SENDTO with a mailto Uri targets email apps. The subject, body and chooser title all
     * come from the same string resource.
     */
    fun sendEmail(emailAddress: String) {
        val intent = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null
            )
        )
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.empty))
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.empty))
        startActivity(Intent.createChooser(intent, getString(R.string.empty)))

    }
}
