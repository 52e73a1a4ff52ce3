/*
 * Lists the stops of the current service as "name - time" rows and saves the one tapped. The list
 * comes from getBoarding or getDropping and is built by mapping stops in order, so a row's
 * position indexes the same element in stops. The chosen stop's name and id are written to
 * preferences before the result is set and the screen finishes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoarding
import com.pelvemex.mba.tsoperator.util.common.getDropping
import com.pelvemex.mba.tsoperator.util.constants.PREF_BOARDING
import com.pelvemex.mba.tsoperator.util.constants.PREF_BOARDING_ID
import com.pelvemex.mba.tsoperator.util.constants.PREF_DROPPING
import com.pelvemex.mba.tsoperator.util.constants.PREF_DROPPING_ID

/**
 * Picks a boarding (SOURCE_SELECTION) or dropping (DESTINATION_SELECTION) stop of the service the
 * seat screen loaded. The stop is stored as the chosen one and returned as SELECTED_CITY_TYPE
 * (selectBoarding / selectDropping), SELECTED_CITY_DETAILS and SELECTED_CITY_ID.
 */
class BoardingDroppingPointActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping_point)

        // Any selection type other than DESTINATION_SELECTION, including a missing extra, is
        // treated as boarding.
        val isBoarding = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) !=
                getString(R.string.DESTINATION_SELECTION)
        // The same text titles the screen and is returned as the selected type, so the caller can
        // tell boarding from dropping by it.
        val selectedType = getString(if (isBoarding) R.string.selectBoarding else R.string.selectDropping)
        val stops: List<StageDetail> = if (isBoarding) getBoarding() else getDropping()

        findViewById<TextView>(R.id.tv_back).text = selectedType
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }

        val lvStops = findViewById<ListView>(R.id.lvStops)
        // ListView shows tvNoStops in place of the list when stops is empty.
        lvStops.emptyView = findViewById(R.id.tvNoStops)
        lvStops.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            stops.map { details(it) }
        )
        lvStops.setOnItemClickListener { _, _, position, _ ->
            val stop = stops[position]
            // The id is converted to text here and used for both the stored preference and the
            // returned extra.
            val id = stop.id.toString()
            // The seat screen reloads the service with the stored stop ids when it resumes.
            if (isBoarding) {
                // name.toString() stores the text "null" for a stop without a name, while the row
                // label built by details shows an empty string instead.
                ModelPreferencesManager.putString(PREF_BOARDING, stop.name.toString())
                ModelPreferencesManager.putString(PREF_BOARDING_ID, id)
            } else {
                ModelPreferencesManager.putString(PREF_DROPPING, stop.name.toString())
                ModelPreferencesManager.putString(PREF_DROPPING_ID, id)
            }
            val data = Intent()
            data.putExtra(getString(R.string.SELECTED_CITY_TYPE), selectedType)
            data.putExtra(getString(R.string.SELECTED_CITY_DETAILS), details(stop))
            data.putExtra(getString(R.string.SELECTED_CITY_ID), id)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * For example, a stop named Central at 08:30 gives "Central - 08:30". A stop with neither a
     * name nor a time gives " - ".
     */
    private fun details(stop: StageDetail): String = "${stop.name ?: ""} - ${stop.time ?: ""}"
}
