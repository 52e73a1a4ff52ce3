/*
 * Tests of the jobs a booked ticket offers from its details screen. Before each test a customer
 * logs in, the app starts, and two seats on the night bus are booked from her wallet; each test
 * then opens that ticket from the upcoming tab of My Trips. The tests view, share and download the
 * ticket, change its boarding point and phone, cancel one seat, or meet an already-cancelled
 * ticket. The downloaded PDFs are fetched over HTTP from the test server and read with PDFBox. The
 * spinner property set by one test is cleared after each test.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.fragments.FutureFragment
import com.pelvemex.mba.tsoperator.openTicket
import com.pelvemex.mba.tsoperator.shown
import com.pelvemex.mba.tsoperator.tap

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.net.HttpURLConnection
import java.net.URL

/**
 * A wallet-paid ticket for two seats on the Mumbai - Pune night bus, viewed, shared, changed and
 * cancelled from its details screen, as My Trips opens it.
 */
@RunWith(RobolectricTestRunner::class)
class TicketJobsTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var token: String
    private lateinit var pnr: String

    @Before
    fun bookATicket() {
        token = logIn("asha.patil@example.com", "asha@1234")
        startApp()
        // The returned PNR is what every test opens.
        pnr = bookTwoSeatsFromTheWallet(token)
    }

    @After
    fun spinnersBackToTheirDefault() {
        // The update test switches on real spinner selection; clearing it keeps the other tests on
        // Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** Opens the ticket from the upcoming tab of My Trips. */
    private fun openTicket() = openTicket(token, pnr, FutureFragment.TAG)

    /**
     * Counts the passenger rows on the ticket, one per booked seat, after checking the list is
     * shown.
     */
    private fun seatsShown(ticket: BookingDetailsActivity) = ticket.shown<RecyclerView>(R.id.rvPassengers).adapter!!.itemCount

    /** The address of the file the ticket screen last gave the download manager. */
    private fun lastDownload(ticket: BookingDetailsActivity): String {
        val downloads = shadowOf(ticket.getSystemService(DownloadManager::class.java))
        // Requests are numbered from 0, so requestCount - 1 is the latest download handed to the
        // download manager.
        return shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString()
    }

    /** The text of the PDF document that [url] answers. */
    private fun pdfText(url: String): String {
        val answer = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, answer.responseCode)
        assertEquals("application/pdf", answer.contentType)
        val bytes = answer.inputStream.use { it.readBytes() }
        // ISO-8859-1 maps each byte to one character, so the first four bytes can be compared with
        // the "%PDF" header that starts every PDF file.
        assertEquals("%PDF", String(bytes, 0, 4, Charsets.ISO_8859_1))
        // PDFBox parses the bytes, and use closes the document once its text is extracted.
        return Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) }
    }

    @Test
    fun aTicketIsShownSharedAndDownloadedWithItsTaxInvoice() {
        val ticket = openTicket()
        assertEquals(pnr, ticket.shown<TextView>(R.id.pnrTV).text)
        assertEquals("Borivali East", ticket.shown<TextView>(R.id.pickupValueTV).text)
        assertEquals("Wakad", ticket.shown<TextView>(R.id.dropUpValueTV).text)
        assertEquals(2, seatsShown(ticket))
        assertEquals("₹ 1680.0", ticket.shown<TextView>(R.id.tvFare).text)

        tap(ticket.findViewById(R.id.tvShareDetails))
        // Sharing goes through a chooser, so the share intent itself is the one wrapped in
        // EXTRA_INTENT.
        val share = shadowOf(ticket).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Ticket Number : $pnr", share.getStringExtra(Intent.EXTRA_TEXT))

        tap(ticket.findViewById(R.id.downloadTicketIV))
        // The ticket is downloaded from the server's tickets path, named by its PNR.
        assertEquals("${server.url}tickets/$pnr.pdf", lastDownload(ticket))
        val pdf = pdfText(lastDownload(ticket))
        assertTrue(pdf, pdf.contains("PNR: $pnr") && pdf.contains("Seat L2: Asha Patil"))
        // from Android 13 the invoice is saved without the storage permission, which is never granted there
        tap(ticket.findViewById(R.id.tvTaxInvoice))
        // The invoice download is requested after an asynchronous step, so the test waits until
        // the latest download is the invoice.
        idleUntil { lastDownload(ticket).endsWith("invoices/$pnr.pdf") }
        assertTrue(pdfText(lastDownload(ticket)).contains("Tax invoice"))
    }

    @Test
    fun theBoardingPointAndPhoneAreChanged() {
        val ticket = openTicket()
        tap(ticket.findViewById(R.id.btnUpdateBooking))
        idleUntil { shadowOf(ticket).peekNextStartedActivity() != null }
        // the spinner chooses and reports its item as on a device, once laid out
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val update = next(ticket, UpdateTicketDataActivity::class.java)
        val stages = update.findViewById<Spinner>(R.id.spinner_boarding_point)
        idleUntil { stages.adapter?.count == 3 }
        // The boarding point is found by its label, since its position among the three is not
        // fixed.
        val dadar = (0 until 3).first { (stages.adapter.getItem(it) as String).startsWith("Dadar East") }
        stages.setSelection(dadar)
        update.findViewById<EditText>(R.id.etphNumber).setText("9822012345")
        // Lets the spinner's selection callback run, so the new point is chosen before the change
        // is sent.
        shadowOf(Looper.getMainLooper()).idle()
        tap(update.findViewById(R.id.btnModifyTicketCommon))
        idleUntil { shadowOf(update).peekNextStartedActivity() != null }

        val changed = next(update, BookingDetailsActivity::class.java)
        idleUntil { changed.findViewById<TextView>(R.id.pnrTV).text == pnr }
        assertEquals("Dadar East", changed.shown<TextView>(R.id.pickupValueTV).text)
        // The phone comes back with a "91-" prefix on the changed ticket.
        assertEquals("91-9822012345", changed.shown<TextView>(R.id.tvMobile).text)
    }

    @Test
    fun oneSeatIsCancelledWithARefundToTheWallet() {
        val before = api.getCustomerBalance(token).execute().body()!!.body!!.balance!!
        val ticket = openTicket()
        tap(ticket.findViewById(R.id.btnCancelBooking))
        idleUntil { shadowOf(ticket).peekNextStartedActivity() != null }
        val cancel = next(ticket, CancelTicketDetailsActivity::class.java)
        val passengers = cancel.findViewById<RecyclerView>(R.id.passengerlist)
        // Only the first passenger, seat L2, is ticked, so one of the two seats is cancelled.
        tap(passengers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.cbPassenger))
        tap(cancel.findViewById(R.id.button_cancel))
        // The confirm button sits in a dialog that appears once the cancellation details are
        // ready.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.cancelTicketTV) != null }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancelTicketTV))
        idleUntil { shadowOf(cancel).peekNextStartedActivity() != null }

        val refund = next(cancel, RefundStatusDetailActivity::class.java)
        // 10% of the seat's share of 1680 is kept when the bus leaves in more than 48 hours
        val rows = refund.findViewById<RecyclerView>(R.id.ticket_detail_list)
        val values = (0 until 4).map { shown(rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTicketDataValue)).text }
        // Rows are PNR, seat, refund and amount kept: 1680 / 2 = 840 for the seat, 10% of that is
        // 84 kept, and 840 - 84 = 756 is refunded.
        assertEquals(listOf(pnr, "L2", "₹ 756.0", "₹ 84.0"), values)
        // The refund goes back to the wallet, so the balance rises by 756.
        assertEquals(before + 756.0, api.getCustomerBalance(token).execute().body()!!.body!!.balance!!, 0.001)
        val seat = api.serviceDetails("${nightBusToPune()}", "1", "2", "false", "", token).execute().body()!!
        // The cancelled seat is free again on the server.
        assertEquals(true, seat.coachDetails!!.seatDetails!!.first { it.number == "L2" }.available)
        // Reopening the ticket shows only the seat still booked.
        assertEquals(1, seatsShown(openTicket()))
    }

    @Test
    fun aCancelledTicketSaysSo() {
        // The whole ticket is cancelled through the API first, so the screen opened afterwards
        // holds an already-cancelled booking.
        api.confirmCancellationTicketForWallet(pnr, "asha.patil@example.com", "", "3", token).execute()
        val ticket = openTicket()
        tap(ticket.findViewById(R.id.btnCancelBooking))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        // Trying to cancel again is refused with the alreadyCancelled toast.
        assertEquals(app.getString(R.string.alreadyCancelled), ShadowToast.getTextOfLatestToast())
    }
}
