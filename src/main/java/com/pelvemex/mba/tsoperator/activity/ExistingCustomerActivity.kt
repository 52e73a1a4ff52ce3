/*
 * Lets the customer pick saved travellers for the seats being booked. onCreate reads MAX_SELECTION
 * and any earlier picks, then fetches the list with getExistingTravellers. success shows the list
 * and ticks earlier picks up to the limit, and the click listener keeps taps within that limit.
 * Done walks the list's checked positions and returns the matching travellers with SCREEN_TAG set
 * to TAG, so the caller can tell which screen answered.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Lists the customer's saved travellers and returns the ones picked, at most MAX_SELECTION of
 * them, as SELECTED_TRAVELLERS.
 */
class ExistingCustomerActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    companion object {
        /**
         * Besides logging, this value is returned as SCREEN_TAG in the result.
         */
        var TAG: String = ExistingCustomerActivity::class.java.simpleName
    }

    /**
     * Stays 0 when MAX_SELECTION is missing. Then any tap makes the checked count 1, which is
     * above 0, so the tap is undone.
     */
    private var maxSelection = 0
    private var authToken = ""
    /**
     * Replaced by success. Its indices match the list rows, which Done relies on.
     */
    private var travellers: List<TravellersList> = ArrayList()
    private var preselected: ArrayList<TravellersList> = ArrayList()
    private lateinit var lvTravellers: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_existing_customer)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.saved_travellers)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        lvTravellers = findViewById(R.id.lvTravellers)
        // The ListView itself holds the checked state, so there is no separate selection set to
        // keep in sync.
        lvTravellers.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        lvTravellers.emptyView = findViewById(R.id.tvNoTravellers)
        lvTravellers.setOnItemClickListener { _, _, position, _ ->
            // A pick beyond the number of seats is undone at once.
            if (lvTravellers.checkedItemCount > maxSelection) {
                lvTravellers.setItemChecked(position, false)
                toast(this, getString(R.string.max_travellers_selected, maxSelection))
            }
        }

        maxSelection = intent.getIntExtra(getString(R.string.MAX_SELECTION), 0)
        (intent.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as? ArrayList<TravellersList>)?.let {
            preselected = it
        }
        // Without a stored login the token stays empty and the request is still sent.
        ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken?.let {
            authToken = it
        }

        if (isNetworkAvailable(this))
            travellersApi()
        else
            noNetworkToast(this)
    }

    private fun travellersApi() {
        val apiInterface = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        val call = apiInterface.getExistingTravellers(authToken)
        val travellersUrl = call.request().toString()
        Log.d(TAG, "travellersCall: travellersUrl $travellersUrl")
        ApiRepo.callRetrofit(call, this, travellersUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnDone -> {
                val selected = ArrayList<TravellersList>()
                // Pressing Done before the reply arrives returns an empty list.
                for (i in travellers.indices) {
                    if (lvTravellers.isItemChecked(i)) selected.add(travellers[i])
                }
                val data = Intent()
                data.putExtra(getString(R.string.SCREEN_TAG), TAG)
                data.putExtra(getString(R.string.SELECTED_TRAVELLERS), selected)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * No URL check is made; every success reply is treated as the traveller list.
     */
    override fun success(url: String, response: Any) {
        @Suppress("UNCHECKED_CAST")
        travellers = response as List<TravellersList>
        lvTravellers.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_multiple_choice,
            travellers.map { "${it.title ?: ""} ${it.name ?: ""}, ${it.age ?: ""}".trim() }
        )
        // Travellers picked earlier on the passenger screen stay ticked.
        for (i in travellers.indices) {
            // An earlier pick matches on equal name and age. Matches are ticked in list order
            // until the limit is reached, so with a limit of 1 and two matches only the first is
            // ticked.
            if (preselected.any { it.name == travellers[i].name && it.age == travellers[i].age }
                && lvTravellers.checkedItemCount < maxSelection)
                lvTravellers.setItemChecked(i, true)
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
