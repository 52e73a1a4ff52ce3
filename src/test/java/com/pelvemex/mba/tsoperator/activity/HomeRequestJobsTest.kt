/*
 * Tests two things a visitor does from the home tab: sending a bus-hire request and logging in.
 * The bus-hire test first sends a wrong captcha answer, then the right one. It then checks that
 * the server kept exactly one request. captchaAnswer finds the right answer by reading the form's
 * private MathCaptcha and trying values with its own check. The login test tries a wrong password,
 * then the right one, and checks both the stored login and the bottom navigation of the home
 * screens.
 */
package com.pelvemex.mba.tsoperator.activity

import android.view.View
import android.widget.Button
import android.widget.EditText

import com.google.android.material.bottomnavigation.BottomNavigationView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The requests a visitor makes from the home tab: a bus-hire request and a login.
 */
@RunWith(RobolectricTestRunner::class)
class HomeRequestJobsTest : ServerTest() {
    /**
     * Used to read the expected error text from resources.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The answer to the sum that the form shows. */
    private fun captchaAnswer(form: PackageBooking): Int {
        // Reads the field by its declared name, so renaming mathCaptcha in PackageBooking breaks
        // this helper.
        val captcha = PackageBooking::class.java.getDeclaredField("mathCaptcha").apply { isAccessible = true }.get(form) as MathCaptcha
        // Tries 0 through 18 in turn. first throws if none is accepted, so this expects the answer
        // to lie in that range.
        return (0..18).first { captcha.checkAnswer("$it") }
    }

    @Test
    fun aBusHireRequestIsSentOnlyWithTheRightCaptcha() {
        val homeActivity = startApp()
        homeActivity.findViewById<View>(R.id.bus_hire_btn).performClick()
        val form = next(homeActivity, PackageBooking::class.java)
        form.findViewById<EditText>(R.id.etPackName).setText("Rohan Mehta")
        form.findViewById<EditText>(R.id.etPackPhone).setText("9123456780")
        form.findViewById<EditText>(R.id.etPackFrom).setText("Pune")
        form.findViewById<EditText>(R.id.etPackTo).setText("Goa")
        form.findViewById<EditText>(R.id.etPackseat).setText("30")
        val answer = form.findViewById<EditText>(R.id.verificationAnsw)

        // One more than the accepted value, so the check rejects it.
        answer.setText("${captchaAnswer(form) + 1}")
        form.findViewById<Button>(R.id.packaeSubmit).performClick()
        // The refusal is shown as an error on the answer field.
        assertEquals(app.getString(R.string.captchaDoesNotMatch), answer.error)

        // The answer is worked out again rather than reused, so this holds even if the form drew a
        // new sum after the failure.
        answer.setText("${captchaAnswer(form)}")
        form.findViewById<Button>(R.id.packaeSubmit).performClick()
        idleUntil { form.isFinishing }
        assertEquals("Thank you for posting your request, we will contact you shortly", ShadowToast.getTextOfLatestToast())
        // single() fails if the wrong answer had also sent a request.
        val kept = server.packageRequests().single()
        // the form starts on an AC bus
        assertEquals(listOf("Rohan Mehta", "Pune", "Goa", "1", "0"), listOf("passenger_name", "from", "to", "package_type", "bus_type").map { kept[it].asString })
    }

    @Test
    fun aLoginIsRefusedWithAWrongPasswordAndKeptWithTheRightOne() {
        val homeActivity = startApp()
        homeActivity.findViewById<View>(R.id.loginButtonRightside).performClick()
        val login = next(homeActivity, MainActivity::class.java)
        login.findViewById<EditText>(R.id.etEmail).setText("rohan.mehta@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("rohan@12345")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // Waits for any toast, then checks its text on the next line.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
        // A refused login stores nothing.
        assertEquals(null, ModelPreferencesManager.getLoginResponse())

        login.findViewById<EditText>(R.id.etPassword).setText("rohan@1234")
        login.findViewById<Button>(R.id.btnLogin).performClick()
        // The stored login is checked only after the next screen has been started.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals("Rohan", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.firstName)
        val loggedIn = next(login, HomeActivity::class.java)
        // The home screen started after login shows My booking. The home screen built before login
        // keeps it hidden.
        assertTrue(loggedIn.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_my_booking).isVisible)
        assertFalse(homeActivity.findViewById<BottomNavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_my_booking).isVisible)
    }
}
