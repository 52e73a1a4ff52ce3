/*
 * Drives the account screens end to end under Robolectric against the test server from ServerTest.
 * It covers signing up from the More tab and from the passenger form, OTP login, forced OTP
 * sign-up with a referral code, and both forgotten-password paths. Each test fills fields, taps
 * buttons, then waits with idleUntil for the server's asynchronous reply to show as a dialog, a
 * visible field or a finishing screen. Only then does it take the next screen with next. Results
 * are checked in the login response held by ModelPreferencesManager, in AppData, in intent extras,
 * or by calling the server's API directly.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.coach
import com.pelvemex.mba.tsoperator.loginReply
import com.pelvemex.mba.tsoperator.passengers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.confirmDialog
import com.pelvemex.mba.tsoperator.routes
import com.pelvemex.mba.tsoperator.rows
import com.pelvemex.mba.tsoperator.seat
import com.pelvemex.mba.tsoperator.tap

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Signing up, logging in with an OTP and resetting a forgotten password, from where the user
 * reaches each screen.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTest() {

    /**
     * AppData keeps these values in static state that outlives a single test, so they are set
     * again before each one. operatorName starts empty so that a test can see a login fill it in.
     */
    @Before
    fun operatorSettings() {
        // as the splash sets them from the operator configuration
        AppData.phoneNumCount = 10
        AppData.generalLogin = true
        AppData.loginType = "Manual"
        AppData.operatorName = ""
    }

    private fun text(activity: android.app.Activity, id: Int, value: String) =
        activity.findViewById<EditText>(id).setText(value)

    /** Logs in on MainActivity and returns the HomeActivity it opens. */
    private fun logInOn(main: MainActivity, login: String, password: String): HomeActivity {
        text(main, R.id.etEmail, login)
        text(main, R.id.etPassword, password)
        tap(main.findViewById(R.id.btnLogin))
        // The login reply arrives asynchronously, so the test waits for MainActivity to be
        // finishing before next asks for the screen it started.
        idleUntil { main.isFinishing }
        return next(main, HomeActivity::class.java)
    }

    /**
     * The date dialog is taken as the latest dialog shown after tapping tvDob. DatePicker months
     * count from zero, so a month argument of 5 means June.
     */
    private fun pickBirthDate(signup: SignupActivity, year: Int, month: Int, day: Int) {
        tap(signup.findViewById(R.id.tvDob))
        val calendar = ShadowDialog.getLatestDialog()
        calendar.findViewById<DatePicker>(R.id.datePicker).updateDate(year, month, day)
        tap(calendar.findViewById(R.id.done_button))
    }

    @Test
    fun aGuestSignsUpFromTheMoreTabAndLogsInWithTheNewAccount() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        tap(home.findViewById(R.id.navigation_more))
        idleUntil { home.findViewById<View>(R.id.tvSignUpChartered)?.isShown == true }
        tap(home.findViewById(R.id.tvSignUpChartered))
        val signup = next(home, SignupActivity::class.java)
        text(signup, R.id.etFirstName, "Meera")
        text(signup, R.id.etLastName, "Joshi")
        text(signup, R.id.etEmail, "meera.joshi@example.com")
        text(signup, R.id.etMobileNumber, "9000011111")
        text(signup, R.id.etPassword, "meera@1234")
        text(signup, R.id.etConfirmPassword, "meera@1234")
        pickBirthDate(signup, 1995, 5, 20)
        // Year 1995, month 5, day 20 reads back as 20-06-1995: the field prints day-month-year
        // with a one-based month.
        assertEquals("20-06-1995", signup.findViewById<TextView>(R.id.tvDob).text.toString())
        tap(signup.findViewById(R.id.btnSignUp))
        // The sign-up reply comes as an alert dialog. Confirming it leads to MainActivity, where
        // the new account logs in with its mobile number and password.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        confirmDialog()
        logInOn(next(signup, MainActivity::class.java), "9000011111", "meera@1234")
        val customer = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!
        assertEquals("meera.joshi@example.com", customer.email)
    }

    @Test
    fun signingUpOnThePassengerScreenLogsInWithAnAccountThatTheMobileNumberDoesNotOpen() {
        // With login type Auto on the operator, proceeding from the passenger form offers to open
        // an account. The positive button accepts the offer, and an OTP dialog follows.
        server.operator.addProperty("login_type", "Auto")
        val coach = coach(routes("Mumbai", "Pune"), "CB-11")
        seat(coach, 5)
        val pax = passengers(coach)
        rows(pax.findViewById(R.id.rvTravellers)).forEach { it.findViewById<EditText>(R.id.etFirstName).setText("Meera") }
        text(pax, R.id.etEmail, "meera.joshi@example.com")
        text(pax, R.id.etMobileNumber, "9000011111")
        tap(pax.findViewById(R.id.proceed))
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        tap(offer.getButton(AlertDialog.BUTTON_POSITIVE))
        // The OTP dialog replaces the offer as the latest alert dialog, so waiting for the latest
        // dialog to change waits for the server to send the OTP.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != offer }
        val otp = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(otp).view as EditText).setText(server.lastOtp("9000011111"))
        tap(otp.getButton(AlertDialog.BUTTON_POSITIVE))
        // A started activity appearing means the OTP was accepted and the passenger form moved on.
        idleUntil { shadowOf(pax).peekNextStartedActivity() != null }
        assertEquals("meera.joshi@example.com", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.email)
        // The server answers 401 to loginReply with the new email and the mobile number.
        assertEquals(401, loginReply("meera.joshi@example.com", "9000011111").code)
    }

    @Test
    fun anOtpReadFromTheSmsLogsInAndLoadsTheOperatorsSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.btnLoginWithOtp))
        val otpLogin = next(main, LoginWithOtpActivity::class.java)
        text(otpLogin, R.id.etMobileNumber, "9123456780")
        tap(otpLogin.findViewById(R.id.btnSendOtp))
        // etOtp only shows once the OTP has been sent, so it marks the point where server.lastOtp
        // has a code to read.
        idleUntil { otpLogin.findViewById<View>(R.id.etOtp).isShown }
        text(otpLogin, R.id.etOtp, server.lastOtp("9123456780")!!)
        tap(otpLogin.findViewById(R.id.btnLogin))
        idleUntil { otpLogin.isFinishing }
        next(otpLogin, HomeActivity::class.java)
        assertEquals("Rohan", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.firstName)
        // operatorName was emptied in operatorSettings, so a filled value shows that the OTP login
        // also loaded the operator's settings.
        assertEquals("Chartered Bus", AppData.operatorName)
    }

    @Test
    fun forcedLoginLetsAKnownMobileIn() {
        // Overrides the Manual login type that operatorSettings set, for this test only.
        AppData.loginType = "Forced Signup with OTP Login"
        val login = Robolectric.buildActivity(ForcedLoginActivity::class.java).setup().get()
        text(login, R.id.etMobileNumber, "9876543210")
        tap(login.findViewById(R.id.btnSendOtp))
        idleUntil { login.findViewById<View>(R.id.etOtp).isShown }
        text(login, R.id.etOtp, server.lastOtp("9876543210")!!)
        tap(login.findViewById(R.id.btnLogin))
        idleUntil { login.isFinishing }
        next(login, HomeActivity::class.java)
        assertEquals("Asha", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.firstName)
    }

    @Test
    fun forcedLoginSignsUpANewMobileWithItsOtpAndReferralCode() {
        AppData.loginType = "Forced Signup with OTP Login"
        val login = Robolectric.buildActivity(ForcedLoginActivity::class.java).setup().get()
        text(login, R.id.etMobileNumber, "9000022222")
        text(login, R.id.etReferralCode, "ROHAN10")
        tap(login.findViewById(R.id.btnSendOtp))
        idleUntil { login.findViewById<View>(R.id.etOtp).isShown }
        val otp = server.lastOtp("9000022222")!!
        text(login, R.id.etOtp, otp)
        tap(login.findViewById(R.id.btnLogin))
        // For a mobile number the server does not know, a correct OTP opens the sign-up form
        // instead of home. The form carries the OTP, the mobile number and the referral code as
        // extras.
        val signup = next(login, SignupActivity::class.java)
        assertEquals(otp, signup.intent.getStringExtra("otp"))
        assertEquals("9000022222", signup.intent.getStringExtra("mobile_number"))
        assertEquals("ROHAN10", signup.intent.getStringExtra("referral_code"))
        text(signup, R.id.etFirstName, "Kiran")
        text(signup, R.id.etLastName, "Rao")
        text(signup, R.id.etEmail, "kiran.rao@example.com")
        text(signup, R.id.etPassword, "kiran@1234")
        text(signup, R.id.etConfirmPassword, "kiran@1234")
        // Month 0 is January, so this picks 1 January 1990.
        pickBirthDate(signup, 1990, 0, 1)
        tap(signup.findViewById(R.id.btnSignUp))
        idleUntil { signup.isFinishing }
        next(signup, HomeActivity::class.java)
        assertEquals("9000022222", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.mobileNumber)
        // Rohan's wallet got the referral amount
        val wallet = api.getCustomerBalance(logIn("rohan.mehta@example.com", "rohan@1234")).execute().body()!!
        assertEquals(250.0, wallet.body!!.balance!!, 0.0)
    }

    @Test
    fun forgotPasswordByEmailSendsInstructionsAndReturnsToLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.tvForgotPassword))
        val forgot = next(main, ForgotPasswordActivity::class.java)
        // An email typed in the mobile field takes the email path: a dialog, then back to
        // MainActivity, with no OTP step.
        text(forgot, R.id.txtInputMobile, "rohan.mehta@example.com")
        tap(forgot.findViewById(R.id.btnGenerateOtp))
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        confirmDialog()
        next(forgot, MainActivity::class.java)
    }

    @Test
    fun forgotPasswordByMobileResetsItWithTheOtpAndTheNewOneLogsIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tap(main.findViewById(R.id.tvForgotPassword))
        val forgot = next(main, ForgotPasswordActivity::class.java)
        // A mobile number instead shows the OTP and new-password fields. After the reset, logInOn
        // shows that the new password works.
        text(forgot, R.id.txtInputMobile, "9123456780")
        tap(forgot.findViewById(R.id.btnGenerateOtp))
        idleUntil { forgot.findViewById<View>(R.id.etOtp).isShown }
        text(forgot, R.id.etOtp, server.lastOtp("9123456780")!!)
        text(forgot, R.id.etPassword, "rohan@5678")
        text(forgot, R.id.etConfirmPassword, "rohan@5678")
        tap(forgot.findViewById(R.id.btnResetSubmit))
        idleUntil { shadowOf(forgot).peekNextStartedActivity() != null }
        logInOn(next(forgot, MainActivity::class.java), "rohan.mehta@example.com", "rohan@5678")
    }
}
