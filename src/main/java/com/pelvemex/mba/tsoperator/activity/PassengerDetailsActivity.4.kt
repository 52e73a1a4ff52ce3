package com.pelvemex.mba.tsoperator.activity

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.charteredbus.R
import com.pelvemex.mba.tsoperator.adapter.StateListAdapter
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.boardingPoint as boardingPointSeatLayout
import com.pelvemex.mba.tsoperator.util.common.boardingPointReturn as boardingPointReturnSeatLayout
import com.pelvemex.mba.tsoperator.util.common.droppingPoint as droppingPointSeatLayout
import com.pelvemex.mba.tsoperator.util.common.droppingPointReturn as droppingPointReturnSeatLayout
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import java.io.Serializable
import retrofit2.Call
import retrofit2.Retrofit

class PassengerDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, DialogMultiButtonListener,
    ApiListener, AlertOTPDialogListener {
    /**
     * Request code for `CalendarActivity` date picks. It must stay different from 1010, which is
     * used for `ExistingCustomerActivity`, so the two results can be told apart.
     */
    companion object {
        const val PASSPORT_TAG = 1011
    }

    private var resId: String = ""
    private var returnResId: String = ""
    private val TAG: String = ""
    private var authToken: String = ""

    private var emailAddress: String? = null
    private var phoneNumber: String? = null
    private var firstName: String? = null


    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>
    private var passportPosition: Int? = null


    private var selectedTravellers: ArrayList<TravellersList>? = null
    private var idCardNames: List<String> = ArrayList()
    private var idCardList: List<FeedbackType> = ArrayList()

    // whether round trip or not
    private var isRoundTrip: Boolean = false
    private var returnDate: String = ""

    private lateinit var boardingPoint: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPointReturn: Stage

    private val deviceId: String = ""
    private var passportTag: String? = null
    private var existingCustomerType: String? = null

    private var dialog: Dialog? = null

    // states shown in the state dialog
    private var stateList: List<State> = ArrayList()

    private fun fareBreakupApi() {
        val client = APIClient.provideOkHttpClient()
        // A null client from `getClient` throws here.
        val retrofit: Retrofit = APIClient.getClient(client)!!
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)

        var fareBreakupRequest = FareBreakupRequest()
        var totalSelectedSeats: String = ""
        var selectedSeatItem: ArrayList<String> = ArrayList()
        // selectedSeats
        for (i in 0..selectedSeats?.size!! - 1) {
            // Builds the same seat numbers twice: as a comma-joined string for the query argument
            // and as a list for the request body. For example, seats "3" and "7" give "3,7" and
            // ["3", "7"].
            totalSelectedSeats = when (i == 0) {
                true -> "${selectedSeats!![i]?.number!!}"
                else -> "$totalSelectedSeats,${selectedSeats!![i]?.number!!}"
            }
            selectedSeatItem.add(selectedSeats!![i]?.number!!)
        }
        fareBreakupRequest?.seatNumbers = selectedSeatItem
        fareBreakupRequest?.noOfSeats = selectedSeatItem?.size
        // `returnSeatNumbers` is set only when return seats exist. It is filled only for a round
        // trip with a non-empty `returnDate`; otherwise an empty list is sent.
        if (selectedSeatsReturn != null && selectedSeatsReturn.size > 0) {
            var totalSelectedSeatsReturn: ArrayList<String> = ArrayList()
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                for (i in 0..selectedSeatsReturn.size - 1) {
                    totalSelectedSeatsReturn.add(selectedSeatsReturn[i].number!!)
                }
            }
            fareBreakupRequest?.returnSeatNumbers = totalSelectedSeatsReturn
        }

        // The shared stops are copied into the `lateinit` fields here, before they are read.
        // Reading any of these fields before this assignment throws.
        boardingPoint = boardingPointSeatLayout
        dropOffPoint = droppingPointSeatLayout
        boardingPointReturn = boardingPointReturnSeatLayout
        dropOffPointReturn = droppingPointReturnSeatLayout

        fareBreakupRequest?.boardingAt = boardingPoint?.id
        fareBreakupRequest?.dropOff = dropOffPoint?.id
        fareBreakupRequest?.returnBoardingAt = boardingPointReturn?.id
        fareBreakupRequest?.returnBoardingAt = dropOffPointReturn?.id
        // pref source/destination
        val id: String = ModelPreferencesManager.getString("pref source id")!!
        val id2: String = ModelPreferencesManager.getString("pref dest id")!!
        //fareBreakupRequest is built, time to call the API
        val call: Call<FareBreakupModel> = apiInterface.fareBreakup(
            resId,
            id,
            id2,
            "",
            "",
            totalSelectedSeats,
            "",
            "true",
            isRoundTrip.toString(),
            "",
            deviceId,
            returnResId,
            authToken!!,
            "",
            "",
            false,
            fareBreakupRequest
        )
        // The rendered request is logged and also passed to `ApiRepo` along with the call.
        val call2 = call.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $call2")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")
        ApiRepo.callRetrofit(
            call, this, call2, this, findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
            this
        )
    }

    /**
     * Rebuilds the return list on every call, one blank `Travellers` per return seat, marked
     * "Round". `travellersAdapter` is reassigned to this return adapter.
     */
    private fun setTravellersAdapterReturn() {
        travellersListReturn = ArrayList()
        var selectedSeatsReturn = com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
        // The travel-detail and return headings are shown only when there are return seats.
        if (selectedSeatsReturn.size > 0) {
            findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_travel_detail).visible()
            findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_travel_return).visible()
        }

        for (i in 0..selectedSeatsReturn.size - 1) {
            val travellers = Travellers()
            travellers.firstName = ""
            travellers.lastName = ""
            travellers.age = ""
            travellers.seatNumber = selectedSeatsReturn[i].number
            travellers.journeyType = "Round"
            travellers.ladiesSeat = selectedSeatsReturn[i]?.isLadiesSeat
            travellers.selectedGender = selectedSeatsReturn[i]?.selectedGender
            travellersListReturn.add(travellers)
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).layoutManager = layoutManager
        travellersAdapter = TravellersAdapter(
            this, this, travellersListReturn,
            idCardList, idCardNames
        )
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapter
    }


    /**
     * Row clicks from the adapters arrive here. The state radio button fills the state field; any
     * other view is treated as a passport date field.
     */
    override fun onClick(view: View, position: Int) {
        if (view.id == R.id.stateRB) {
            // `position` indexes `stateList`, the same list given to `StateListAdapter` in
            // `showStateDialog`.
            findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etStateList).setText(stateList.get(position).name)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        } else {
            Log.d(TAG, "tag==> ${view.tag}")
            // The tag and row position are kept in fields because the picked date comes back
            // later, not to this call.
            passportTag = view.tag.toString()
            passportPosition = position
            val intent = Intent(this, CalendarActivity::class.java)
            // Any view other than `AppCompatTextView` reaching this branch throws
            // `ClassCastException`.
            var view = (view as AppCompatTextView)
            // Only the exact hint "Expiry date" asks for an expiry date. A null or different hint
            // asks for an issue date.
            if ((view.hint != null) && (view.hint.toString() == "Expiry date")) {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_EXPIRY_DATE)
                )
            } else {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_ISSUE_DATE)
                )
            }

            startActivityForResult(
                intent,
                PASSPORT_TAG
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.proceed -> {
                val mobileNumberText = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text!!
                val phoneNumCount: Int = AppData.phoneNumCount
                val mobileNumber = mobileNumberText.toString()
                if (isValidMobileNo(phoneNumCount, mobileNumber, baseContext)) {
                    // A non-empty `authToken` saves directly, whatever the login type. `loginType`
                    // is compared ignoring case, and a null or unknown type also saves directly.
                    // "Auto" and "Forced" differ only in the string passed on.
                    if (authToken.isNotEmpty()) {
                        savePassengerData()
                    } else if (AppData.loginType?.equals(other = "Manual", ignoreCase = true) == true) {
                        savePassengerData()
                    } else if (AppData.loginType?.equals(other = "Auto", ignoreCase = true) == true) {
                        // The first traveller's first name is used; the `!!` throws if it is null.
                        // With no travellers, `firstName` keeps its previous value.
                        if (travellersList.isNotEmpty()) {
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = mobileNumberText.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()
                        savePassengerDataAutoSignup("Auto")
                    } else if (AppData.loginType?.equals(other = "Forced", ignoreCase = true) == true) {
                        if (travellersList.isNotEmpty()) {
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = mobileNumberText.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()
                        savePassengerDataAutoSignup("Forced")
                    } else {
                        savePassengerData()
                    }
                }
            }

            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tvExistingCustomer -> {
                // Both the single and return paths use request code 1010. `existingCustomerType`
                // records which list the result belongs to.
                existingCustomerType = "Single"
                for (i in 0..travellersList.size - 1) {
                    // rows that are not laid out have no child view
                    var viewTravellers: View =
                        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).getChildAt(i) ?: continue
                    val etFirstName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge: TextInputEditText = viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }
                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                // The number of seats caps how many existing customers can be picked.
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersList.size)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.SELECTED_TRAVELLERS),
                    selectedTravellers as Serializable?
                )
                startActivityForResult(intent, 1010)
            }

            R.id.tvExistingCustomerReturn -> {
                // Unlike the single path, no previously selected travellers are sent.
                existingCustomerType = "Round"
                for (i in 0..travellersListReturn.size - 1) {
                    // rows that are not laid out have no child view
                    var viewTravellers: View =
                        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).getChildAt(i) ?: continue
                    val etFirstName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName: TextInputEditText =
                        viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge: TextInputEditText = viewTravellers.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }
                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION),
                    travellersListReturn.size
                )
                startActivityForResult(intent, 1010)
            }

            R.id.gstInfoIV -> showGstInfoDialog()

            R.id.etStateList -> showStateDialog()
        }
    }

    /**
     * A new dialog replaces the field each time. Picking a state dismisses the current one through
     * that field, and this activity receives the row clicks.
     */
    private fun showStateDialog() {
        dialog = Dialog(this)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)
        val adapter: StateListAdapter =
            StateListAdapter(CancelledFragment.TAG, this, this, stateList)
        dialog!!.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.stateRV).adapter = adapter
        dialog?.show()
    }

}
