/*
 * Binds one editable form per traveller in travellersList and writes every edit straight back into
 * the matching Travellers object, so the list itself holds the entered data. Each ViewHolder
 * attaches its text watchers, spinner listener and gender listener once, when it is created. These
 * listeners find their traveller through adapterPosition at event time, so a recycled holder
 * writes to whichever traveller it currently shows. onBindViewHolder pushes the stored values into
 * the views, sets and may lock the gender title, rebuilds the ID card spinner and restores its
 * choice, and shows or hides the card fields from config read at construction. Taps on the
 * passport dates go to onItemClickListener, with a tag that names the field.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Adapter for rendering dynamic list of passengers and their details along with its seat details.
 */

class TravellersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    var travellersList: List<Travellers>,
    var idCardList: List<FeedbackType>,
    private var idCardNames: List<String>
) :
    RecyclerView.Adapter<TravellersAdapter.ViewHolder>() {

    /**
     * Runtime class name, used as the log tag in onBindViewHolder.
     */
    var TAG = this::class.java.simpleName

    /**
     * Starts as a new AppColorCodes so the gender buttons always get colours; init replaces it
     * with the stored response when one exists.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()

    /**
     * Only a starting value: onBindViewHolder replaces it with a new adapter on the
     * spinner_layout_new layout each time a row is bound.
     */
    private var arrayAdapter: ArrayAdapter<String> = ArrayAdapter(context, R.layout.spinner_layout, idCardNames)

    /**
     * Read once from AppData at construction, falling back to a string resource. onBindViewHolder
     * hides the card number field only when this equals "Hide" and passport details are disabled.
     */
    var idCardNumber = AppData.passengerDetailsConfig?.idNo ?: context.getString(R.string.empty)
    /**
     * Same rule as idCardNumber, applied to the card type spinner layout.
     */
    var idCardType = AppData.passengerDetailsConfig?.idType ?: context.getString(R.string.empty)

    init {
        if (ModelPreferencesManager.getAppColorResponse() != null)
            colorCodes = ModelPreferencesManager.getAppColorResponse()
    }

    /**
     * Holds the views of one traveller form. Its listeners are created once per holder, not once
     * per bind, and they look up the traveller by adapterPosition when they fire.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val etFirstName: TextInputEditText = view.findViewById(R.id.etFirstName)
        val etLastName: TextInputEditText = view.findViewById(R.id.etLastName)
        val etAge: TextInputEditText = view.findViewById(R.id.etAge)
        val etCardNumber: TextInputEditText = view.findViewById(R.id.etCardNumber)
        val spinnerCardType: Spinner = view.findViewById(R.id.spinnerCardType)
        val txtCardNumber: TextInputLayout = view.findViewById(R.id.txtCardNumber)
        val layoutCardSpinner: LinearLayout = view.findViewById(R.id.layoutCardSpinner)
        val layoutPassportInfo: LinearLayout = view.findViewById(R.id.layoutPassportInfo)
        val tvGender: TextView = view.findViewById(R.id.text_gender)
        val rgGender: RadioGroup = view.findViewById(R.id.rg_gender)
        val tvMale: RadioButton = view.findViewById(R.id.rb_male)
        val tvFemale: RadioButton = view.findViewById(R.id.rb_female)
        val tvPassengerNumber: TextView = view.findViewById(R.id.tvPassengerNumber)
        val tvSeatNo: TextView = view.findViewById(R.id.tvSeatNo)
        val tvIssueDate: TextView = view.findViewById(R.id.tvIssueDate)
        val tvExpiryDate: TextView = view.findViewById(R.id.tvExpiryDate)
        val etPlace: TextView = view.findViewById(R.id.etPlace)
        val vieww: View = view.findViewById(R.id.firstV)
        val maleFemaleIV  = view.findViewById<ImageView>(R.id.maleFemaleIV)


        //  Listener for selection of ID Card type from Spinner
        /**
         * This listener will be set in the init block while initialising the variables
         */
        open inner class CardTypeSelectedListener : AdapterView.OnItemSelectedListener {
            // The hint entry, matched against the select_id_card string, marks no card as chosen.
            // Any other name is looked up in idCardList and its id is stored as idType. If names
            // repeat, the last match wins. If nothing matches, idType keeps its old value, but
            // isCardSelected still becomes true.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (parent.getItemAtPosition(position).equals(context.getString(R.string.select_id_card)))
                    travellersList[adapterPosition].isCardSelected = false
                else {
                    idCardList.forEach {
                        if (it.name.contentEquals(spinnerCardType.selectedItem as String))
                            travellersList[adapterPosition].idType = it.id
                    }
                    travellersList[adapterPosition].isCardSelected = true
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


        //  Text watcher for First name
        /**
         * This listener will be set in the init block while initialising the variables
         */
        open inner class FirstNameWatcher : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            /**
             * Copies the field text into the traveller at the holder's current position; the size
             * check stops a write past the end after the list shrinks.
             */
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (travellersList.size > adapterPosition && travellersList[adapterPosition] != null) {
                    travellersList[adapterPosition].firstName = etFirstName.text.toString()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }


        //  Text watcher for Last name
        /**
         * This listener will be set in the init block while initialising the variables
         */

        open inner class LastNameWatcher : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            /**
             * Same write-back as the first name watcher, but into lastName.
             */
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (travellersList.size > adapterPosition && travellersList[adapterPosition] != null) {
                    travellersList[adapterPosition].lastName = etLastName.text.toString()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }


        //  Text watcher for Age
        /**
         * This listener will be set in the init block while initialising the variables
         */
        open inner class AgeWatcher : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            /**
             * Empty text stores "0". Otherwise the text is parsed and printed again, so leading
             * zeros drop: "007" is stored as "7".
             */
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (travellersList.size > adapterPosition && travellersList[adapterPosition] != null) {

                    if (etAge.text.isNullOrEmpty()) {
                        travellersList[adapterPosition].age = "0"
                    } else {
                        travellersList[adapterPosition].age =
                            etAge.text.toString().toInt().toString()
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }
        }


        //  TextWatcher to listen Passport Card number
        /**
         * This listener will be set in the init block while initialising the variables
         */
        open inner class CardNumberWatcher : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            /**
             * Writes the card number back to the traveller at the current position.
             */
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (travellersList.size > adapterPosition && travellersList[adapterPosition] != null)
                    travellersList[adapterPosition].cardNumber = etCardNumber.text.toString()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }


        //  TextWatcher to listen Passport Card place
        /**
         * This listener will be set in the init block while initialising the variables
         */
        open inner class PlaceWatcher : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            /**
             * Writes the place of issue back to the traveller at the current position.
             */
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (travellersList.size > adapterPosition && travellersList[adapterPosition] != null)
                    travellersList[adapterPosition].cardPlaceOfIssue = etPlace.text.toString()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }

        // Stores the title matching the checked gender button and clears the gender error
        private fun onGenderChecked(
            viewHolder: ViewHolder, adapter: TravellersAdapter,
            group: RadioGroup?, checkedId: Int
        ) {
            // Maps the checked button to a title: male gives "Mr" and female gives "Ms". If
            // neither is checked, the stored gender stays as it is, but the error on tvGender is
            // cleared either way.
            when {
                viewHolder.tvMale.isChecked -> {
                    adapter.travellersList[viewHolder.adapterPosition].gender = "Mr"
                }
                viewHolder.tvFemale.isChecked -> {
                    adapter.travellersList[viewHolder.adapterPosition].gender = "Ms"
                }
            }

            viewHolder.tvGender.error = null
        }

        /**
         * Listeners are attached only here, so binding just sets values. The setText and isChecked
         * calls in onBindViewHolder also fire them.
         */
        init {
            etFirstName.addTextChangedListener(FirstNameWatcher())
            etLastName.addTextChangedListener(LastNameWatcher())
            etAge.addTextChangedListener(AgeWatcher())
            etCardNumber.addTextChangedListener(CardNumberWatcher())
            spinnerCardType.onItemSelectedListener = CardTypeSelectedListener()
            etPlace.addTextChangedListener(PlaceWatcher())
            // Events from a holder with no adapter position are ignored, so the list is never
            // indexed with NO_POSITION.
            rgGender.setOnCheckedChangeListener { group, checkedId ->
                if (adapterPosition != RecyclerView.NO_POSITION)
                    onGenderChecked(this, this@TravellersAdapter, group, checkedId)
            }

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_travellers, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return travellersList.size
    }

    /**
     * Writes the stored values into the views. Each setText here fires the matching watcher, which
     * writes the text back into the traveller.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val travellers = travellersList[position]
        holder.etFirstName.setText(travellers.firstName.toString())
        holder.etLastName.setText(travellers.lastName ?: "")
        holder.etCardNumber.setText(travellers.cardNumber ?: "")
        holder.etPlace.setText(travellers.cardPlaceOfIssue ?: "")
        holder.etAge.setText(travellers.age.toString())


        // Any selectedGender other than 1, including null, shows the female choice and sets gender
        // to "Ms"; only 1 gives "Mr". Checking a button also runs onGenderChecked, which stores
        // the same title.
        if (travellersList[position].selectedGender?.toInt() != 1) {
            travellersList[position].gender = "Ms"
            holder.tvFemale.isChecked = true
            holder.tvMale.isChecked = false


            holder.maleFemaleIV.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.female_icon))
        } else {
            travellersList[position].gender = "Mr"
            holder.tvMale.isChecked = true
            holder.tvFemale.isChecked = false

            holder.maleFemaleIV.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.group_204))
        }
        Log.d(TAG,"Selected Seat Fare" + travellersList[position])
        // Labels count from one: position 0 shows "Passenger 1" and position 2 shows "Passenger
        // 3".
        if (position == 0)
            holder.tvPassengerNumber.text = "Passenger 1"
        else
            holder.tvPassengerNumber.text = "Passenger " + (position + 1)

        holder.tvSeatNo.text = travellersList[position].seatNumber


        // Only an explicit false leaves the gender buttons editable. Any other value locks the row
        // to "Ms", with the female button checked and both buttons disabled.
        if (travellers.isLadiesSeat == false) {
            holder.rgGender.isEnabled = true
            holder.tvFemale.isEnabled = true
            holder.tvMale.isEnabled = true
        } else {
            holder.rgGender.isEnabled = false
            travellersList[position].gender = "Ms"
            holder.tvFemale.isChecked = true
            holder.tvFemale.isEnabled = false
            holder.tvMale.isEnabled = false
        }
        // Passes the icon/button colour and the title colour to changeColorCode for both gender
        // buttons; nothing is applied when colorCodes is null.
        colorCodes?.let {
            changeColorCode(it.iconsAndButtonsColor, holder.tvFemale, 14, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, holder.tvMale, 14, it.textTitleColor)
        }

        // A new adapter is built for each bind. Position 0 is the hint: it is disabled in the
        // drop-down and its text is drawn in colorDim.
        arrayAdapter =
            object : ArrayAdapter<String>(context, R.layout.spinner_layout_new, idCardNames) {
                override fun isEnabled(position: Int): Boolean {
                    // The first entry is a hint and cannot be selected
                    return position != 0
                }

                override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view as TextView
                    if (position == 0) {
                        // Set the disable item text color
                        tv.setTextColor(context.resources.getColor(R.color.colorDim))
                    }
                    return view
                }
            }
        holder.spinnerCardType.adapter = arrayAdapter
        // Assigning the adapter above resets the spinner, so a saved card is selected again here.
        // idType is mapped to a name through idCardList, then to an index in idCardNames. An index
        // of 0 (the hint) or -1 (not found) leaves the selection as it is.
        if (travellers.isCardSelected == true) {
            val cardName = idCardList.firstOrNull { it.id == travellers.idType }?.name
            val cardIndex = idCardNames.indexOfFirst { it == cardName }
            if (cardIndex > 0)
                holder.spinnerCardType.setSelection(cardIndex)
        }


        // When the config value is empty, the field keeps whatever visibility the recycled view
        // already had.
        if (idCardNumber.isNotEmpty()) {
            if (idCardNumber == "Hide" && !AppData.isPassportDetailEnabled())
                gone(holder.txtCardNumber)
            else
                visible(holder.txtCardNumber)
        }

        if (idCardType.isNotEmpty()) {
            if (idCardType == "Hide" && !AppData.isPassportDetailEnabled())
                gone(holder.layoutCardSpinner)
            else
                visible(holder.layoutCardSpinner)
        }

        // The tag joins the field label with the traveller's journeyType, so the listener can tell
        // which date and journey was tapped. The position used is the one captured at bind time.
        holder.tvIssueDate.setOnClickListener {
            holder.tvIssueDate.tag = "${context.getString(R.string.passportIssueDate)} ${travellersList[position].journeyType}"
            onItemClickListener.onClick(holder.tvIssueDate, position)
        }
        holder.tvExpiryDate.setOnClickListener {
            holder.tvExpiryDate.tag = "${context.getString(R.string.passportExpiryDate)} ${travellersList[position].journeyType}"
            onItemClickListener.onClick(holder.tvExpiryDate, position)
        }

        // The divider is hidden on the last row only; with 3 travellers, only position 2 hides it.
        if (position + 1 == travellersList.size){
            gone(holder.vieww)
        } else {
            visible(holder.vieww)
        }
    }
}
