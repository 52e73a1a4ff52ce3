package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import java.io.Serializable

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG = PassengerDetailsActivity::class.java.simpleName
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private val emergencyName: String = ""
    private var authToken: String = ""
    private var isWakeupOn = false
    private var isWPSwitchOn = false
    private var source: String = ""
    private var destination: String = ""
    private lateinit var travellersList: List<Travellers>
    private lateinit var travellersListReturn: List<Travellers>
    private var returnDate: String = ""
    private var firstName: String = ""

    private fun savePassengerData() {
        val idNo = AppData.passengerDetailsConfig?.idNo
            ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType
            ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name
            ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age
            ?: getString(R.string.empty)
        val gstValidation = ModelPreferencesManager.getGSTValidation()
        val etEmail = findViewById<TextInputEditText>(R.id.etEmail)
        val etMobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber)
        val layout_gst = findViewById<LinearLayout>(R.id.layout_gst)
        val etGst = findViewById<TextInputEditText>(R.id.etGst)
        val etResistrationName = findViewById<TextInputEditText>(R.id.etResistrationName)
        val etPincode = findViewById<TextInputEditText>(R.id.etPincode)
        val etStateList = findViewById<TextInputEditText>(R.id.etStateList)
        val etCity = findViewById<TextInputEditText>(R.id.etCity)
        val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
        val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
        // Contact checks run before any traveller row is read. Each failure shows one toast and
        // leaves the whole method through the labelled return, which works from inside the inline
        // apply blocks. So only the first failing rule is reported.
        etEmail.text!!.apply {
            if (isNotEmpty() && isEmailValid(etEmail.text.toString())) {
                etMobileNumber.text!!.apply {
                    // The length rule is a minimum: a number longer than AppData.phoneNumCount
                    // also passes.
                    if (isNotEmpty() && etMobileNumber.text.toString().length >= AppData.phoneNumCount) {
                        // The GST number and registration name are required only while the GST
                        // layout is shown. A hidden layout skips all three checks.
                        if (layout_gst.visibility == View.VISIBLE) {
                            if (etGst.text!!.isEmpty()) {
                                toast("Please enter GST number")
                                return@savePassengerData
                            }
                        }
                        if (layout_gst.visibility == View.VISIBLE) {
                            // Fewer than 15 characters is rejected; 15 or more is accepted, so
                            // this is a minimum length, not an exact one.
                            if (etGst.text!!.length < 15) {
                                toast("Please enter valid GST ID")
                                return@savePassengerData
                            }
                        }
                        if (layout_gst.visibility == View.VISIBLE) {
                            if (etResistrationName.text!!.isEmpty()) {
                                toast("Please enter Registration Name")
                                return@savePassengerData
                            }
                        }
                        // Pincode, state and city are each checked only when GST applies and that
                        // field's rule is the lowercase string "mandatory". Any other value, or a
                        // null validation config, makes the field optional.
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.pinCode == "mandatory") {
                                // A pincode needs at least 6 characters; its content is not
                                // checked here.
                                if (etPincode.text!!.length < 6) {
                                    toast("Please enter valid pincode")
                                    return@savePassengerData
                                }
                            }
                        }
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.state == "mandatory") {
                                if (etStateList.text.isNullOrBlank()) {
                                    toast("Please enter valid state name")
                                    return@savePassengerData
                                }
                            }
                        }
                        if (getIsGSTApplicable()) {
                            if (gstValidation?.city == "mandatory") {
                                if (etCity.text.isNullOrBlank()) {
                                    toast("Please enter valid city name")
                                    return@savePassengerData
                                }
                            }
                        }

                        // The phone number and email are stored only after every contact rule has
                        // passed. The phone number is also written to preferences at that point.
                        phoneNumber = etMobileNumber.text.toString()
                        ModelPreferencesManager.phoneNumber = phoneNumber
                        emailAddress = etEmail.text.toString()
                    } else {
                        toast("Please enter ${AppData.phoneNumCount} digit mobile number")
                        return@savePassengerData
                    }
                }
            } else {
                toast("Please enter a valid email id")
                return@savePassengerData
            }
        }
        // Starts true and turns false at the first failing traveller row. It is never reset, so
        // one bad row blocks navigation even though the other rows are still built.
        var validation = true
        val seatList: ArrayList<Seats> = ArrayList()
        val seatListReturn: ArrayList<Seats> = ArrayList()
        val contacts = Contacts()
        val seatDetails = SeatDetails()
        /**
         * Build the onward seat details from each traveller row; an invalid row is marked and skipped
         */
        for (i in 0..travellersList.size - 1) {
            val traveller = rvTravellers.getChildAt(i)
            val firstNameOnward =
                traveller.findViewById<TextInputEditText>(R.id.etFirstName)
            val lastNameOnward = traveller.findViewById<TextInputEditText>(R.id.etAge)
            val cardNumber =
                traveller.findViewById<TextInputEditText>(R.id.etCardNumber)
            val spinnerCardType =
                traveller.findViewById<Spinner>(R.id.spinnerCardType)
            val issueDate = traveller.findViewById<TextView>(R.id.tvIssueDate)


            // The passenger config rules are compared with "Mandatory" (capital M). Each failure
            // marks the row and uses continue, so that row shows only its first error and gets no
            // Seats entry.
            if (name.isNotEmpty()) {
                if (name == "Mandatory") {
                    if (firstNameOnward.text!!.isEmpty()) {
                        firstNameOnward.error = "Please enter name"
                        validation = false
                        continue
                    }
                }

            }
            // The gender check applies to onward rows only; return rows have no such check.
            if (!traveller.findViewById<RadioButton>(R.id.rb_male).isChecked && !traveller.findViewById<RadioButton>(
                    R.id.rb_female
                ).isChecked
            ) {
                traveller.findViewById<TextView>(R.id.text_gender)
                    .setError("Please select gender")
                validation = false
                continue
            }

            if (age.isNotEmpty()) {
                if (age == "Mandatory") {
                    if (lastNameOnward.text!!.isEmpty()) {
                        lastNameOnward.error =
                            "Please enter age"
                        validation = false
                        continue
                    }
                }
            }

            if (idType.isNotEmpty()) {
                if (idType == "Mandatory") {
                    // A card type counts as missing only when the spinner has a selection whose
                    // text equals "Select Card", ignoring case. A spinner with no selection
                    // passes.
                    if (spinnerCardType.selectedItem != null) {
                        if (spinnerCardType.selectedItem.toString()
                                .equals("Select Card", true)
                        ) {
                            toast("Please select card type")
                            validation = false
                            continue
                        }
                    }
                }
            }

            if (idNo.isNotEmpty()) {
                if (idNo == "Mandatory") {
                    if (cardNumber.text!!.isEmpty()) {
                        cardNumber.error =
                            "Please enter card number"
                        validation = false
                        continue
                    }
                }
            }


            // The seat values come from travellersList, not from the edit fields just checked. The
            // passport issue date is the one exception and is taken from the row's TextView.
            val seats = Seats()
            seats.primary = true
            seats.seatNumber = travellersList[i].seatNumber
            seats.sex = travellersList[i].gender
            seats.name = "${travellersList[i].firstName ?: ""} ${travellersList[i].lastName ?: ""}"
            seats.age = travellersList[i].age ?: ""
            seats.additionalFare = 0.0
            seats.discountAmount = 0.0
            seats.roundTripSeat = false
            // When the traveller has no ID card type, "1" is sent.
            seats.idCardType = (travellersList[i].idCardType ?: "1").toString()
            seats.idCardNumber = travellersList[i].idCardNumber ?: ""
            seats.nationality = ""
            seats.fare = 0.0
            seats.passportIssueDate = issueDate.text!!.toString()
            seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
            seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""
            seatList.add(seats)

            Log.d(TAG, "seatList ${seatList.size}")
        }
        /**
         * If round trip then the return seat details are built according to the travellersListReturn count
         */
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            for (i in 0..travellersListReturn.size - 1) {
                val userReturn = rvTravellersReturn.getChildAt(i)
                val firstNameReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etFirstName)
                val lastNameReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etAge)
                val cardNumberReturn =
                    userReturn.findViewById<TextInputEditText>(R.id.etCardNumber)
                val spinnerCardType =
                    userReturn.findViewById<Spinner>(R.id.spinnerCardType)
                // These are the same rules as the onward rows, read from rvTravellersReturn by
                // index, but without the gender check.
                if (name.isNotEmpty()) {
                    if (name == "Mandatory") {
                        if (firstNameReturn.text!!.isEmpty()) {
                            firstNameReturn.error = "Please enter name"
                            validation = false
                            continue
                        }
                    }
                }
                if (age.isNotEmpty()) {
                    if (age == "Mandatory") {
                        if (lastNameReturn.text!!.isEmpty()) {
                            lastNameReturn.error = "Please enter age"
                            validation = false
                            continue
                        }
                    }
                }

                if (idType.isNotEmpty()) {
                    if (idType == "Mandatory") {
                        if (spinnerCardType.selectedItem != null) {
                            if (spinnerCardType.selectedItem.toString()
                                    .equals("Select Card", true)
                            ) {
                                toast("Please select card type")
                                validation = false
                                continue
                            }
                        }
                    }
                }

                if (idNo.isNotEmpty()) {
                    if (idNo == "Mandatory") {
                        if (cardNumberReturn.text!!.isEmpty()) {
                            cardNumberReturn.error =
                                "Please enter card number"
                            validation = false
                            continue
                        }
                    }
                }

                val travellersReturn = Seats()
                travellersReturn.primary = true
                travellersReturn.seatNumber = travellersListReturn[i].seatNumber
                travellersReturn.sex = travellersListReturn[i].gender
                travellersReturn.name =
                    "${travellersListReturn[i].firstName ?: ""} ${travellersListReturn[i].lastName ?: ""}"
                travellersReturn.age = travellersListReturn[i].age ?: ""
                travellersReturn.additionalFare = 0.0
                travellersReturn.discountAmount = 0.0
                travellersReturn.roundTripSeat = false
                travellersReturn.idCardType = (travellersListReturn[i].idCardType ?: "1").toString()
                travellersReturn.idCardNumber = travellersListReturn[i].idCardNumber ?: ""
                travellersReturn.nationality = ""
                travellersReturn.fare = 0.0
                // Unlike the onward seat, the issue date here comes from the traveller data, not
                // from a view.
                travellersReturn.passportIssueDate = travellersListReturn[i].passportIssueDate ?: ""
                travellersReturn.passportExpiryDate = travellersListReturn[i].passportExpiryDate ?: ""
                travellersReturn.placeOfIssue = travellersListReturn[i].placeOfIssue ?: ""

                seatListReturn.add(travellersReturn)
            }
        }

        if (validation) {

            // The GST number and registration name are saved to preferences only when an auth
            // token is present and the GST layout is visible.
            if (authToken.isNotEmpty() && layout_gst.visibility == View.VISIBLE) {
                ModelPreferencesManager.putString(
                    "pref gst number",
                    etGst.text.toString()
                )
                ModelPreferencesManager.putString(
                    "pref registration name",
                    etResistrationName.text.toString()
                )
            }
            // emergencyName is a val initialised to "", so this field is always sent empty.
            contacts.emergencyName = emergencyName
            contacts.mobileNumber = phoneNumber
            contacts.email = emailAddress
            seatDetails.seats = seatList
            seatDetails.seatsReturn = seatListReturn
            seatDetails.contacts = contacts
            // This assigns the activity's own intent property, so it replaces the intent that
            // started this screen.
            intent = Intent(this@PassengerDetailsActivity, PaymentDetailsActivity::class.java)
            intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails as Serializable)
            intent.putExtra(getString(R.string.SOURCE), source)
            intent.putExtra(getString(R.string.DESTINATION), destination)
            intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
            // gst_id is added only when a GST number was typed, while gst_name is always added and
            // may be empty.
            if (etGst.text!!.isNotEmpty())
                intent.putExtra("gst_id", etGst.text.toString())
            intent.putExtra("gst_name", etResistrationName.text.toString())
            intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
            val pincodeDetailsResponse = PinCodeDetailsResponse()
            pincodeDetailsResponse.pinCode = etPincode.text.toString()
            pincodeDetailsResponse.state = etStateList.text.toString()
            pincodeDetailsResponse.city = etCity.text.toString()
            val pincodeInfo = Gson().toJson(pincodeDetailsResponse)
            // The pincode, state and city are sent as JSON text, and only when GST applies. The
            // JSON is built even when it is not sent.
            if (getIsGSTApplicable()) {
                intent.putExtra("pin_code_info", pincodeInfo)
            }
            startActivity(intent)
        }
    }


}
