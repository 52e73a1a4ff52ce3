package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.LinearLayout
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
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private lateinit var travellersList: List<Travellers>
    private lateinit var travellersListReturn: List<Travellers>
    private val TAG = PassengerDetailsActivity::class.java.simpleName

    private var phoneNumber: String? = null
    private var emailAddress: String? = null
    private var returnDate: String = ""

    private var firstName: String? = null

    /*
     * Validates the contact, GST and passenger entries on screen, collects the
     * seat records for the outbound and return trips, and then offers the
     * sign-up dialog chosen by the login type.
     */
    private fun savePassengerDataAutoSignup( loginType: String) {

        // A missing config falls back to the empty string, so no passenger field is treated as
        // mandatory below.
        val idNo = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

        // The email is checked before the mobile number, so only the first failing message is
        // shown. The mobile check enforces a minimum length of AppData.phoneNumCount only, not an
        // exact length.
        if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isEmpty() || !findViewById<TextInputEditText>(R.id.etEmail).text!!.toString()
                .isEmailValid()
        ) toast("Please enter a valid email id") else if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount) {
            toast("Please enter ${AppData.phoneNumCount} digit mobile number")
        } else {

            // The GST checks run only while layout_gst is visible, and each returns at once, so
            // only one GST message appears per attempt. A GST entry needs at least 15 characters.
            if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etGst).text!!.length == 0) {
                toast("Please enter GST number")
                return
            } else if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etGst).text!!.length < 15) {
                toast("Please enter valid GST ID")
                return
            }else if (findViewById<LinearLayout>(R.id.layout_gst).visibility == View.VISIBLE && findViewById<TextInputEditText>(R.id.etResistrationName).text!!.length == 0) {
                toast("Please enter Registration Name")
                return
            }

            // Phone and email are kept in fields so the sign-up dialog below can prefill them.
            phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
            emailAddress = findViewById<TextInputEditText>(R.id.etEmail).text.toString()


            val seatList = ArrayList<Seats>()

            val seatListReturn = ArrayList<Seats>()

            Contacts()
            SeatDetails()

            // A single failed traveller blocks the dialog, even though the seats of valid
            // travellers are still collected.
            var allValuesValid = true

            // Traveller i is read from the i-th child view of rvTravellers, so the travellers list
            // and the on-screen rows must be in the same order.
            for (i in 0..travellersList!!.size - 1) {

                val itemView = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i) as View

                var etFirstNameEdit: TextInputEditText = itemView.findViewById(R.id.etFirstName) as TextInputEditText
                var etLastNameEdit: TextInputEditText = itemView.findViewById(R.id.etLastName) as TextInputEditText
                var etAgeEdit: TextInputEditText = itemView.findViewById(R.id.etAge) as TextInputEditText
                var etCardNumberEdit: TextInputEditText = itemView.findViewById(R.id.etCardNumber) as TextInputEditText
                var spinnerCardType: Spinner = itemView.findViewById(R.id.spinnerCardType) as Spinner
                var tvIssueDateEdit: TextView = itemView.findViewById(R.id.tvIssueDate) as TextView
                var tvExpiryDateEdit: TextView = itemView.findViewById(R.id.tvExpiryDate) as TextView
                var etPlaceEdit: TextInputEditText = itemView.findViewById(R.id.etPlace) as TextInputEditText


                // A traveller that fails a check is skipped; the rest are still checked
                if (name.isNotEmpty() && name == "Mandatory" && etFirstNameEdit.text!!.isEmpty()) {
                    etFirstNameEdit.setError("Please enter name")
                    allValuesValid = false
                    continue
                }
                if (age.isNotEmpty() && age == "Mandatory" && etAgeEdit.text!!.isEmpty()) {
                    etAgeEdit.setError("Please enter age")
                    allValuesValid = false
                    continue
                }
                // The card type check fires only when an item is selected and it equals "Select
                // Card", ignoring case; a spinner with no selection passes.
                if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString()
                        .equals("Select Card", true)
                ) {
                    toast("Please select card type")
                    allValuesValid = false
                    continue
                }
                if (idNo.isNotEmpty() && idNo == "Mandatory" && etCardNumberEdit.text!!.isEmpty()) {
                    etCardNumberEdit.setError("Please enter card number")
                    allValuesValid = false
                    continue
                }

                // The seat is built from the travellers list, not from the edit fields read above,
                // so those fields only gate validation here.
                val seat = Seats()
                seat.isPrimary = true
                seat.seatNumber = travellersList!![i].seatNumber
                seat.sex = travellersList!![i].gender
                // First and last name are joined with a space, so a traveller with neither gives a
                // single space.
                seat.name = (travellersList!![i].firstName ?: "") + " " + (travellersList!![i].lastName
                    ?: "")
                seat.age = travellersList!![i].age ?: ""
                // Fare, additional fare and discount are all sent as 0.0 here.
                seat.fare = 0.0
                seat.additionalFare = 0.0
                seat.discountAmount = 0.0
                seat.isRoundTripSeat = false
                // A null card type falls back to "1", while the other ID fields fall back to the
                // empty string.
                seat.idCardType = (travellersList!![i].idCardType ?: "1").toString()
                seat.idCardNumber = (travellersList!![i].idCardNumber ?:"").toString()
                seat.nationality = ""
                seat.passportIssueDate = (travellersList!![i].passportIssueDate ?:"").toString()
                seat.passportExpiryDate = (travellersList!![i].passportExpiryDate ?:"").toString()

                seat.placeOfIssue = (travellersList!![i].placeOfIssue ?: "").toString()

                seatList.add(seat)

                Log.d(TAG, "seatList " + seatList.size.toString())

            }

            // Return seats are collected only for a round trip with a non-empty returnDate;
            // otherwise seatListReturn stays empty.
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                for (i in 0..travellersListReturn!!.size - 1) {

                    // The same index mapping applies here: return traveller i must match the i-th
                    // child of rvTravellers.
                    val itemView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i) as View

                    var etFirstNameReturn: TextInputEditText =
                        itemView.findViewById(R.id.etFirstName) as TextInputEditText
                    var etLastNameReturn: TextInputEditText =
                        itemView.findViewById(R.id.etLastName) as TextInputEditText
                    var etAgeReturn: TextInputEditText = itemView.findViewById(R.id.etAge) as TextInputEditText
                    var etCardNumberRetrun: TextInputEditText =
                        itemView.findViewById(R.id.etCardNumber) as TextInputEditText
                    var spinnerCardTypeReturn: Spinner = itemView.findViewById(R.id.spinnerCardType) as Spinner

                    if (name.isNotEmpty() && name == "Mandatory" && etFirstNameReturn.text!!.isEmpty()) {
                        etFirstNameReturn.setError("Please enter name")
                        allValuesValid = false
                        continue
                    }
                    if (age.isNotEmpty() && age == "Mandatory" && etAgeReturn.text!!.isEmpty()) {
                        etAgeReturn.setError("Please enter age")
                        allValuesValid = false
                        continue
                    }
                    if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardTypeReturn.selectedItem != null && spinnerCardTypeReturn.selectedItem.toString()
                            .equals("Select Card", true)
                    ) {
                        toast("Please select card type")
                        allValuesValid = false
                        continue
                    }

                    if (idNo.isNotEmpty() && idNo == "Mandatory" && etCardNumberRetrun.text!!.isEmpty()) {
                        etCardNumberRetrun.setError("Please enter card number")
                        allValuesValid = false
                        continue
                    }

                    val seat = Seats()
                    seat.isPrimary = true
                    seat.seatNumber = travellersListReturn!![i].seatNumber
                    seat.sex = travellersListReturn!![i].gender
                    seat.name = (travellersListReturn!![i].firstName ?: "") + " " + (travellersListReturn!![i].lastName
                        ?: "")
                    seat.age = travellersListReturn!![i].age ?: ""
                    seat.fare = 0.0
                    seat.additionalFare = 0.0
                    seat.discountAmount = 0.0
                    // Return-trip seats are also marked with isRoundTripSeat set to false.
                    seat.isRoundTripSeat = false

                    seat.idCardType = (travellersListReturn!![i].idCardType ?: "1").toString()
                    seat.idCardNumber = (travellersListReturn!![i].idCardNumber ?:"").toString()
                    seat.nationality = ""
                    seat.passportIssueDate = (travellersListReturn!![i].passportIssueDate ?:"").toString()
                    seat.passportExpiryDate = (travellersListReturn!![i].passportExpiryDate ?:"").toString()
                    seat.placeOfIssue = (travellersListReturn!![i].placeOfIssue ?: "").toString()

                    seatListReturn.add(seat)
                }
            }

            // The dialog is shown only when every outbound and return traveller passed all checks.
            if (allValuesValid) {
                // The Auto dialog uses the check icon and passes true. The Forced dialog uses the
                // alert icon and passes false. Any other login type shows nothing.
                if (loginType == "Auto") {
                    DialogUtils.autoSignupDialog(
                        this,
                        R.drawable.ic_right,
                        true,
                        getString(R.string.createLogin),
                        getString(R.string.autoSignupMessage1) + " " + getString(R.string.app_name) + " " + getString(R.string.autoSignupMessage2),
                        firstName, phoneNumber, emailAddress,
                        getString(R.string.skip), getString(R.string.login), getString(R.string.signUpAndProceed), this
                    )
                }
                if (loginType == "Forced") {
                    DialogUtils.autoSignupDialog(
                        this,
                        R.drawable.ic_alert,
                        false,
                        getString(R.string.login_signup),
                        getString(R.string.please_login) + " \n \n " + getString(R.string.no_login),
                        firstName, phoneNumber, emailAddress,
                        getString(R.string.skip), getString(R.string.login), getString(R.string.signUpAndProceed), this
                    )
                }

            }

        }


    }
}
