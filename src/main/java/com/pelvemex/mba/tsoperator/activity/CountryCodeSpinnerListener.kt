package com.pelvemex.mba.tsoperator.activity

import android.view.View
import android.widget.AdapterView

// Country code spinner listener; selection changes are ignored
internal class CountryCodeSpinnerListener : AdapterView.OnItemSelectedListener {
    /**
     * Both callbacks are empty, so selecting or clearing changes nothing.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

}
