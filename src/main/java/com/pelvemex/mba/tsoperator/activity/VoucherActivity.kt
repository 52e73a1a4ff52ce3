/*
 * Builds the voucher from three intent extras: a trip summary, a passenger list shown through
 * PassengerDetailsAdapterVoucherActivity, and a URL loaded in the web view. Each extra is
 * optional, and the screen fetches nothing itself.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapterVoucherActivity
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

import kotlinx.android.synthetic.main.activity_voucher.*

/**
 * The voucher of a virtual-payment booking: the trip, its passengers and the voucher page the
 * gateway redirected to.
 */
class VoucherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)
        tv_back.text = getString(R.string.voucher)
        btn_back.setOnClickListener { onBackPressed() }

        (intent.getSerializableExtra("VoucherActivityPojo") as VoucherActivityPojo?)?.let {
            // Three lines: route, day and times, then bus name and type.
            tvTrip.text = "${it.origin} - ${it.destination}\n${it.dayOfJourney}, " +
                    "${it.departureTime} - ${it.arrivalTime}\n${it.busName} ${it.busType}"
        }
        // A missing passenger extra gives an empty list, so the list shows no rows instead of
        // failing.
        @Suppress("UNCHECKED_CAST")
        val passengers = intent.getSerializableExtra("PassengerList") as ArrayList<Seats>? ?: ArrayList()
        rvPassengers.layoutManager = LinearLayoutManager(this)
        rvPassengers.adapter = PassengerDetailsAdapterVoucherActivity(this, passengers)

        webView.settings.javaScriptEnabled = true
        // Without a URL, the web view stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }
}
