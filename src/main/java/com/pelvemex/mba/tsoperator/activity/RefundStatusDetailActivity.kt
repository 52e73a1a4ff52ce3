/*
 * Shows a refund's ticket details as a list of name and value rows, plus a status line, all built
 * from the launching intent's string extras. onCreate sets the layout, then init builds the rows
 * and hooks up the toolbar back icon, and then setColorTheme may restyle the toolbar. Nothing is
 * fetched from the network. Both the toolbar back icon and system back lead to HomeActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.charteredbus.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

class RefundStatusDetailActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private val TAG = "RefundStatusDetailActivity"

    /**
     * Runs only when a saved app-color response exists, and then always paints the toolbar white.
     * The response's contents are not read.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {

            val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
            toolbar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    com.pelvemex.mba.tsoperator.R.color.white
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init and setColorTheme, since both look up views by id.
        setContentView(com.pelvemex.mba.tsoperator.R.layout.layout_refund_detail)
        init()
        setColorTheme()
    }

    private fun init() {
        findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.tv_back).text = "Ticket Details"
        ticketDataSetAdapter()
        clickListener()
        // Without a REFUNDSTATUS extra, the text view keeps its layout text.
        if (intent.getStringExtra("REFUNDSTATUS") != null) {
            findViewById<TextView>(com.pelvemex.mba.tsoperator.R.id.text_detail).text = intent.getStringExtra("REFUNDSTATUS")
        }
    }

    /**
     * Always adds exactly four rows in a fixed order: ticket number, seat number, refund amount
     * and cancellation charges. A missing extra still adds its row, with the name set and the
     * value left unset.
     */
    private fun ticketDataSetAdapter() {
        val dataList = ArrayList<TicketData>()

        val dataModelTicketNo = TicketData()
        if (intent.getStringExtra("TICKETNUMBER") != null) {
            dataModelTicketNo.name = "Ticket Number"
            dataModelTicketNo.value = intent.getStringExtra("TICKETNUMBER")
        } else {
            dataModelTicketNo.name = "Ticket Number"
        }
        dataList.add(dataModelTicketNo)


        val dataModelSeatNo = TicketData()
        if (intent.getStringExtra("SEATNUMBER") != null) {
            dataModelSeatNo.name = "Seat Number"
            dataModelSeatNo.value = intent.getStringExtra("SEATNUMBER")
        } else {
            dataModelSeatNo.name = "Seat Number"
        }
        dataList.add(dataModelSeatNo)


        val dataModelRefundAmount = TicketData()
        if (intent.getStringExtra("REFUNDAMOUNT") != null) {
            dataModelRefundAmount.name = "Refund Amount"
            // Amounts are prefixed with AppData.currencyType and a space. For example, an extra of
            // "150" shows as the currency text followed by " 150".
            dataModelRefundAmount.value =
                AppData.currencyType + " " + intent.getStringExtra("REFUNDAMOUNT")
        } else {
            dataModelRefundAmount.name = "Refund Amount"
        }
        dataList.add(dataModelRefundAmount)


        val dataModelCancellationAmount = TicketData()
        if (intent.getStringExtra("CANCELLATIONCHARGE") != null) {
            dataModelCancellationAmount.name = "Cancellation Charges"
            dataModelCancellationAmount.value =
                AppData.currencyType + " " + intent.getStringExtra("CANCELLATIONCHARGE")
        } else {
            dataModelCancellationAmount.name = "Cancellation Charges"
        }
        dataList.add(dataModelCancellationAmount)

        // The layout is vertical and not reversed, so rows appear top to bottom in list order.
        layoutManager = LinearLayoutManager(this@RefundStatusDetailActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.ticket_detail_list).layoutManager = layoutManager
        ticketDetailAdapter =
            TicketDetailAdapter(this@RefundStatusDetailActivity, dataList)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.ticket_detail_list).adapter = ticketDetailAdapter
    }

    private fun clickListener() {
        findViewById<ImageView>(com.pelvemex.mba.tsoperator.R.id.toolbar_image_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The toolbar back icon starts HomeActivity and finishes this screen, instead of
            // returning to whatever launched it.
            R.id.toolbar_image_back -> {
                var intent = Intent(this@RefundStatusDetailActivity, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * super.onBackPressed runs first, then HomeActivity is started and finish is called, so system
     * back also lands on HomeActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        var intent = Intent(this@RefundStatusDetailActivity, HomeActivity::class.java)
        startActivity(intent)
        finish()
    }
}
