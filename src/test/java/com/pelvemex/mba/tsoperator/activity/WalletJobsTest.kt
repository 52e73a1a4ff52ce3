/*
 * Robolectric checks of the wallet screen against the ServerTest server, all as Asha, whose login
 * token the @Before step keeps for the balance reads and wallet bookings. Two tests book two
 * seats, open WalletInfoActivity, wait for its pager adapter, then count each history tab's rows
 * through rowsOfTab; the third walks add money through the payment gateway and back, then checks
 * the balance did not move.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Asha's wallet: her opening balance of 2500 and, after a wallet booking, what is left.
 */
@RunWith(RobolectricTestRunner::class)
class WalletJobsTest : ServerTest() {
    private lateinit var token: String

    @Before
    fun logInAndStart() {
        token = logIn("asha.patil@example.com", "asha@1234")
        startApp()
    }

    /**
     * Asks the server directly, not the screen; a null anywhere along the reply makes a !! throw
     * and fails the test.
     */
    private fun balance() = api.getCustomerBalance(token).execute().body()!!.body!!.balance!!

    private fun openWallet(): WalletInfoActivity {
        val wallet = Robolectric.buildActivity(WalletInfoActivity::class.java).setup().get()
        // setup() returns before the server's reply fills the pager, so the tabs are read only
        // once its adapter is set.
        idleUntil { wallet.viewPager.adapter != null }
        return wallet
    }

    /** The rows that a history tab lists once it is chosen. */
    private fun rowsOfTab(wallet: WalletInfoActivity, tab: Int): Int {
        wallet.tabLayout.getTabAt(tab)!!.select()
        // Runs the selection's queued work so the chosen page is current before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val page = wallet.viewPager.adapter!!.instantiateItem(wallet.viewPager, tab) as Fragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvTransactions)
        // A hidden list counts as 0 rows, so a tab showing its no-transactions view gives 0.
        return if (rows.visibility == View.VISIBLE) rows.adapter!!.itemCount else 0
    }

    @Test
    fun theWalletShowsItsBalanceAndItsTransactionsByType() {
        bookTwoSeatsFromTheWallet(token)
        val wallet = openWallet()
        // The opening 2500 less this 820 means the two seats took 1680 from the wallet.
        assertEquals("₹ 820.00", wallet.findViewById<TextView>(R.id.text_wallet_balance).text)
        assertEquals(2, wallet.findViewById<RecyclerView>(R.id.rvTransactionHistory).adapter!!.itemCount)
        // Tab 0 lists both transactions; by the split WalletAdapterTest checks, the second tab
        // holds one booking, the third none as nothing was cancelled, and the fourth one
        // cashback-type row.
        assertEquals(listOf(2, 1, 0, 1), (0..3).map { rowsOfTab(wallet, it) })
    }

    @Test
    fun theTabsKeepTheirTransactionsAfterTheScreenIsRecreated() {
        bookTwoSeatsFromTheWallet(token)
        val screen = Robolectric.buildActivity(WalletInfoActivity::class.java).setup()
        idleUntil { screen.get().viewPager.adapter != null }
        // the device is turned, so Android re-creates the screen and the tabs' pages
        screen.recreate()
        // The re-created activity builds its pager afresh, so the wait is repeated before the tabs
        // are read.
        idleUntil { screen.get().viewPager.adapter != null }
        assertEquals(listOf(2, 1, 0, 1), (0..3).map { rowsOfTab(screen.get(), it) })
    }

    @Test
    fun addingMoneyEndsUnpaidAtTheGatewayAndSaysSo() {
        val wallet = openWallet()
        wallet.findViewById<Button>(R.id.button_add_money).performClick()
        val addMoney = next(wallet, AddMoneyActivity::class.java)
        addMoney.findViewById<EditText>(R.id.etAmount).setText("500")
        addMoney.findViewById<Button>(R.id.btnAddMoney).performClick()
        // The gateway opens only after the server answers the amount, so the test waits for the
        // started activity.
        idleUntil { shadowOf(addMoney).peekNextStartedActivity() != null }

        val gateway = next(addMoney, PaymentGatewayActivity::class.java)
        submitPage(gateway.findViewById<WebView>(R.id.webView))
        val said = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Failed to add money", said.findViewById<TextView>(R.id.tvContent).text)
        // The balance is still the opening 2500: the failed payment added none of the 500.
        assertEquals(2500.0, balance(), 0.001)
        said.findViewById<Button>(R.id.btn_okay).performClick()
        // Okay leaves the gateway and returns to the add-money screen.
        next(gateway, AddMoneyActivity::class.java)
    }
}
