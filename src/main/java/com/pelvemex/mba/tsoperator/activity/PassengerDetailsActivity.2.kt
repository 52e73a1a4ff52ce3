package com.pelvemex.mba.tsoperator.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.common.schedule
import com.pelvemex.mba.tsoperator.util.common.scheduleReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG: String = PassengerDetailsActivity::class.java.simpleName
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersAdapter: TravellersAdapter
    private var idCardNames: MutableList<String> = ArrayList()
    private var idCardList: MutableList<FeedbackType> = ArrayList()
    private var isRoundTrip = false
    private var isWPSwitchOn = false
    private var isWakeupOn = false
    private var phoneNumber: String? = null
    private var emailAddress: String? = null
    private var authToken: String = ""
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var colorCodes: AppColorCodes? = null
    private var source: String = ""
    private var destination: String = ""
    private var totalFare: String = ""
    private var registrationName: String? = null
    private var gstNumber: String? = null
    private var returnDate: String = ""
    private var journeyDate: String? = null
    private var journeyDateReturn: String? = null
    private var totalFareReturn: String = ""
    /**
     * Fills the booking summary and wires the form. getPrefData must run before totalFare,
     * authToken, gstNumber and the dates are read, and the business-travel listener must be set
     * before the GST pre-check near the end.
     */
    private fun init() {
        findViewById<TextView>(R.id.viewBreakupTV).setOnClickListener {
            fareBreakupApi()
        }

        firebaseLogEvent(
            this,
            "passenger_details",
            "passenger_details",
            "passenger details page"
        )

        // Limits the mobile field length to the configured digit count before the saved number is
        // set into it.
        AppData.phoneNumCount.mobileNumberLengthSet(findViewById<TextInputEditText>(R.id.etMobileNumber))

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        ModelPreferencesManager.removeString("pref journey date changed")

        getPrefData()

        schedules = schedule

        // Falls back to the source and destination passed in the intent when the schedule lacks
        // them.
        findViewById<TextView>(R.id.tvSourceDest).setText(((schedules.origin
            ?: source) + " - " + (schedules.destination ?: destination)))
        findViewById<TextView>(R.id.tvDeptTime).setText(schedules.depTime)
        findViewById<TextView>(R.id.tvArrivalTime).setText(schedules.arrTime)

        // "%.2f" rounds to two decimals, so 1234.5 becomes 1234.50. It uses the default locale, so
        // the separator can be a comma.
        findViewById<TextView>(R.id.tvFare).setText(
            AppData.currencyType + " " + String.format(
                "%.2f",
                totalFare.toDouble()
            )
        )

        findViewById<TextView>(R.id.tvDateTime).setText(journeyDate)

        findViewById<TextView>(R.id.tvTotalFare).text =
            AppData.currencyType + String.format(
                "%.2f",
                totalFare.toDouble()
            )

        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)
        clickListener()
        if (AppData.sendBookingViaWhatsapp) findViewById<RelativeLayout>(R.id.layout_whatsapp).visible() else findViewById<RelativeLayout>(
            R.id.layout_whatsapp
        ).gone()

        // Captures the switch's starting state, because the listener below only fires on later
        // changes.
        if (findViewById<Switch>(R.id.switchWhatsapp).isChecked) {
            isWPSwitchOn = true
        } else {
            isWPSwitchOn = false
        }

        findViewById<Switch>(R.id.switchWhatsapp).setOnCheckedChangeListener { _, isChecked ->
            isWPSwitchOn = isChecked
        }

        findViewById<Switch>(R.id.switchWakeup).setOnCheckedChangeListener { _, isChecked ->
            isWakeupOn = isChecked
        }

        findViewById<CheckBox>(R.id.chkBusinessTravel).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_gst).visible()
                // Saved GST details are pre-filled only when authToken is non-empty. Otherwise the
                // fields start blank.
                if (authToken.isNotEmpty()) {
                    findViewById<TextInputEditText>(R.id.etGst).setText(gstNumber)
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText(registrationName)
                } else {
                    findViewById<TextInputEditText>(R.id.etGst).setText("")
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                }
            } else {
                // Clearing the fields before hiding them keeps hidden GST values from being
                // carried forward.
                findViewById<TextInputEditText>(R.id.etGst).setText("")
                findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                findViewById<LinearLayout>(R.id.layout_gst).gone()
            }
        }

        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {
                // The lookup runs each time an edit leaves exactly 6 characters, so retyping one
                // digit triggers it again.
                if (s!!.length == 6) {
                    getPinCodeDetailAPI(s,true)
                }
            }
        })

        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {
                // Same lookup as the pincode field, but with false as the flag, fired at exactly
                // 15 characters.
                if (s!!.length == 15) {
                    getPinCodeDetailAPI(s,false)
                }
            }
        })

        // Copies onward traveller i into child i of the return list. getChildAt only indexes rows
        // that are currently attached, so rows scrolled off screen are not filled. Any exception,
        // such as a null gender or a non-numeric card type, is caught and only logged.
        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { _, isChecked ->
            try {
                if (isChecked) {
                    if (travellersList.isNotEmpty()) {
                        for (i in 0 until travellersList.size) {
                            if (findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i) != null) {
                                val view =
                                    findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(
                                        i
                                    )
                                val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                                val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                                val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                                val etCardNumber =
                                    view.findViewById<TextInputEditText>(R.id.etCardNumber)
                                val spinnerCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
                                val radioMale = view.findViewById<RadioButton>(R.id.rb_male)
                                val radioFemale = view.findViewById<RadioButton>(R.id.rb_female)
                                etFirstName.setText(travellersList[i].firstName)
                                etLastName.setText(travellersList[i].lastName)
                                etAge.setText(travellersList[i].age)
                                etCardNumber.setText(travellersList[i].idCardNumber)
                                val idCardType = travellersList[i].idCardType
                                if (idCardType != null) {
                                    // The stored card type is used directly as a spinner position,
                                    // with the "Select Card" placeholder at position 0.
                                    spinnerCardType.setSelection(idCardType.toInt(), true)
                                }
                                Log.d(TAG, "travellersList====> ${travellersList[i].gender}")

                                // Gender text containing "mr" in any case selects male. Any other
                                // value selects female.
                                if (travellersList[i].gender!!.contains("Mr",true)) {
                                    radioMale.isChecked = true
                                    radioFemale.isChecked = false
                                } else {
                                    radioMale.isChecked = false
                                    radioFemale.isChecked = true
                                }
                                // Clears validation messages left from earlier attempts so copied
                                // rows do not show stale errors.
                                etFirstName.error = null
                                etLastName.error = null
                                etAge.error = null
                                etCardNumber.error = null
                            }

                        }
                    }

                } else {
                    for (i in 0 until travellersList.size) {
                        val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                        val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                        val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                        val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                        val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                        etFirstName.setText("")
                        etLastName.setText("")
                        etAge.setText("")
                        etCardNumber.setText("")
                    }
                    // Rebinds all return rows after their fields are cleared.
                    travellersAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }

        // When GST does not apply, the business-travel, tax and pincode sections are all hidden.
        if (!getIsGSTApplicable()) {
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
            findViewById<View>(R.id.forthV).gone()
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        }

        // The return section is used only when the round-trip flag is set and a return date
        // exists.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
            isRoundTrip = true

            schedulesReturn = scheduleReturn
            // The fallbacks are swapped compared with the onward leg: the return leg starts at the
            // onward destination.
            findViewById<TextView>(R.id.tvSourceDestReturn).setText(((schedulesReturn.origin
                ?: destination) + " - " + (schedulesReturn.destination ?: source)))
            findViewById<TextView>(R.id.tvDeptTimeReturn).setText(schedulesReturn.depTime)
            findViewById<TextView>(R.id.tvArrivalTimeReturn).setText(schedulesReturn.arrTime)

            findViewById<TextView>(R.id.tvFareReturn).setText(
                AppData.currencyType + " " + totalFareReturn
            )

            findViewById<TextView>(R.id.tvDateTimeReturn).setText(journeyDateReturn)

            // Both fares must parse as numbers. For example, 450 + 380.5 displays as 830.50.
            val totalFareVal = totalFare.toDouble() + totalFareReturn.toDouble()
            findViewById<TextView>(R.id.tvTotalFare).text = (AppData.currencyType + " " + (String.format("%.2f", totalFareVal)))
            findViewById<TextView>(R.id.tv_back).setText(getString(R.string.passenger_details))
            findViewById<TextView>(R.id.tv_back).setTextColor(ContextCompat.getColor(this, R.color.charted_blue))
        } else {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
            findViewById<TextView>(R.id.tv_back).setText(getString(R.string.passenger_details))
            findViewById<TextView>(R.id.tv_back).setTextColor(ContextCompat.getColor(this, R.color.charted_blue))
        }

        if (authToken.isNotEmpty()) {
            findViewById<TextView>(R.id.tvExistingCustomer).visible()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
        } else {
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        }

        // The placeholder always takes index 0 with id 0, so real card types start at index 1.
        // idCardNames is built in the same order as idCardList, so their indexes match.
        FeedbackType().apply {
            id = 0
            name = "Select Card"
        }.also {
            idCardList.add(it)
        }

        if (AppData.idCardTypes.isNotEmpty()) {
            for (i in AppData.idCardTypes) {
                FeedbackType().apply {
                    id = i.cardId
                    name = i.cardType
                }.also {
                    idCardList.add(it)
                }
            }
        }

        for (j in idCardList)
            // Throws if any card type has a null name.
            idCardNames.add(j.name!!)

        // Setting the box to true fires the business-travel listener set above, which shows the
        // GST layout and fills it when authToken is non-empty. Setting false on a box that is
        // already unchecked fires nothing.
        if (gstNumber != null && gstNumber!!.isNotEmpty()) {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = false
        }
        callStateListApi()
    }

}
