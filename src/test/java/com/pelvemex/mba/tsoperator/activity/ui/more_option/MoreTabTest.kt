/*
 * Each test sets the operator flags in AppData, logs Asha in, opens the More tab through moreTab()
 * and taps one item. It then checks the screen that item starts or what it stored. Tests needing a
 * flag other than the @Before default set it before moreTab(), which builds the home screen.
 * Profile and wallet data come from the ServerTest server, so most steps wait with idleUntil for
 * its replies.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.bookFromWallet
import com.pelvemex.mba.tsoperator.loginReply
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.confirmDialog
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Each item of the More tab, as a logged-in customer reaches it from the home screen.
 */
@RunWith(RobolectricTestRunner::class)
class MoreTabTest : ServerTest() {

    /**
     * Runs before every test, so a test's own AppData change always comes after it and wins.
     */
    @Before
    fun operatorSettings() {
        // as the splash sets them from the operator configuration
        AppData.phoneNumCount = 10
        AppData.generalLogin = true
        AppData.walletBooking = true
        // promotionalWallet and allowSmartMiles start false; the refer-and-earn and smart-miles
        // tests set them to true before opening the tab.
        AppData.promotionalWallet = false
        AppData.allowSmartMiles = false
        AppData.currencyType = "₹"
        AppData.loginType = "Manual"
    }

    /** Asha logs in and opens the More tab, which shows her profile once the server answers. */
    private fun moreTab(): HomeActivity {
        // The login happens before the home screen is built, so the tab opens for a logged-in
        // customer.
        logIn("asha.patil@example.com", "asha@1234")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.navigation_more))
        // The deactivate item is shown only once the profile has loaded, so its appearance marks
        // the server's answer.
        idleUntil { home.findViewById<View>(R.id.deActivateAccountTV)?.isShown == true }
        assertEquals("Hello, Asha!", home.findViewById<TextView>(R.id.tvNameChartered).text)
        return home
    }

    @Test
    fun theProfileOpensAndEditedDetailsAreSaved() {
        val home = moreTab()
        tap(home.findViewById(R.id.tvViewProfile))
        val edit = next(home, EditPersonalDetails::class.java)
        // The fields are changed only after the server's profile has filled them, so the typed
        // values are the ones saved.
        idleUntil { edit.findViewById<EditText>(R.id.etEmail).text.toString() == "asha.patil@example.com" }
        edit.findViewById<EditText>(R.id.etLastName).setText("Kulkarni")
        edit.findViewById<EditText>(R.id.etMobileNumber).setText("9876500000")
        tap(edit.findViewById(R.id.btnSave))
        // The screen finishes once the save is done, which is the sign to check the results.
        idleUntil { edit.isFinishing }
        assertEquals("Kulkarni", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.lastName)
        // Logging in by the new mobile number proves the server saved the number as well as the
        // last name.
        assertEquals("Kulkarni", loginReply("9876500000", "asha@1234").body!!.customer!!.lastName)
    }

    @Test
    fun smartMilesShowsThePointsOfTheTripsPaidFor() {
        AppData.allowSmartMiles = true
        // One paid trip gives points: 450 plus 5% is 472.50, and 2 points per 100 give 9.45, shown
        // as 9.
        bookFromWallet(3, "5")
        val home = moreTab()
        tap(home.findViewById(R.id.tvViewSmartMilesPoint))
        val miles = next(home, SmartMilesPointActivity::class.java)
        // 450 and 5% GST paid, 2 points a 100
        idleUntil { miles.findViewById<TextView>(R.id.tvPoints).text == "9" }
    }

    @Test
    fun referAndEarnShowsAndCopiesTheCustomersCode() {
        AppData.promotionalWallet = true
        val home = moreTab()
        tap(home.findViewById(R.id.tvReferEarn))
        // The sheet is the latest dialog; the wait covers its showing after the tap.
        val sheet = ShadowDialog.getLatestDialog()
        idleUntil { sheet.isShowing }
        assertEquals("ASHA10", sheet.findViewById<TextView>(R.id.tvReferralCode).text)
        tap(sheet.findViewById(R.id.tvCopyTxt))
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy puts the code in as the clip's first item.
        assertEquals("ASHA10", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun theWalletItemShowsTheBalanceAndOpensTheWallet() {
        val home = moreTab()
        // The More tab prints the @Before currency with no space and two decimals; the wait covers
        // the balance coming from the server.
        idleUntil { home.findViewById<TextView>(R.id.tvWalletAmount).text == "₹2500.00" }
        tap(home.findViewById(R.id.tvWalletPayment))
        next(home, WalletInfoActivity::class.java)
    }

    @Test
    fun changePasswordOpens() {
        val home = moreTab()
        tap(home.findViewById(R.id.tvChangePassword))
        next(home, ChangePasswordActivity::class.java)
    }

    @Test
    fun logOutClearsTheLoginAndStartsHomeAgain() {
        val home = moreTab()
        tap(home.findViewById(R.id.tvLogout))
        // Confirms the dialog the logout raises; the login is cleared only after this.
        confirmDialog()
        assertNull(ModelPreferencesManager.getLoginResponse())
        // HomeActivity is started again, and its More tab then offers login.
        val again = next(home, HomeActivity::class.java)
        tap(again.findViewById(R.id.navigation_more))
        idleUntil { again.findViewById<View>(R.id.tvLogin)?.isShown == true }
    }

    @Test
    fun aDeactivatedAccountIsLoggedOutAndCannotLogIn() {
        val home = moreTab()
        tap(home.findViewById(R.id.deActivateAccountTV))
        confirmDialog()
        // Deactivation goes through the server first, so the test waits for the stored login to be
        // cleared.
        idleUntil { ModelPreferencesManager.getLoginResponse() == null }
        next(home, HomeActivity::class.java)
        // The server now refuses her login with code 491.
        assertEquals(491, loginReply("asha.patil@example.com", "asha@1234").code)
    }
}
