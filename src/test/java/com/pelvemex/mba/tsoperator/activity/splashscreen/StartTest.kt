/*
 * Each test edits server.operator, the config the fake server hands out, before building
 * SplashActivity, since the splash reads it at launch and picks the next screen from it. start()
 * waits until the splash has started its next activity; cancelTheOfferedUpdate instead offers a
 * newer version, waits for the update dialog, asserts its text, presses its negative button and
 * lets the main looper run on. The test then checks which screen the app went to.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen

import android.app.AlertDialog
import android.os.Looper

import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.app_data.AppData

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/**
 * The start as Android runs it: the application, then the manifest's launcher, which loads the
 * operator's config from the server and goes on.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest : ServerTest() {
    private fun start(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash goes on only after the server's config arrives, so this wait marks that it
        // was applied.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return splash
    }

    @Test
    fun theStartAppliesTheOperatorsConfigAndLandsOnHome() {
        server.operator.addProperty("currency_type", "Rs ")
        val splash = start()
        // The message names why the count must be 0.
        assertEquals("a good start shows no dialog", 0, ShadowDialog.getShownDialogs().size)
        val home = next(splash, HomeActivity::class.java)
        // login_type is left as the server serves it, so this is the config's value copied into
        // AppData.
        assertEquals("Manual", AppData.loginType)
        assertEquals("Rs ", AppData.currencyType)
        assertEquals(HomeActivity::class.java, home.javaClass)
    }

    /** Starts with a newer non-critical [version] on offer, asserts the update dialog and cancels it; gives the splash. */
    private fun cancelTheOfferedUpdate(version: String = "9.0"): SplashActivity {
        // Fails the test if the config has no is_check_for_update object.
        server.operator.getAsJsonObject("is_check_for_update").addProperty("version", version)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getShownDialogs().isNotEmpty() }
        // single() fails the test if any other dialog was shown too.
        val update = ShadowDialog.getShownDialogs().single() as AlertDialog
        assertEquals("A new version is available for your Device. Would you like to update?", shadowOf(update).message)
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Runs main-looper work due in the next 100 ms, which next() needs before it can find the
        // started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return splash
    }

    @Test
    fun aNewerNonCriticalVersionOffersTheUpdateAndCancelGoesHome() {
        next(cancelTheOfferedUpdate(), HomeActivity::class.java)
    }

    @Test
    fun versionsAreComparedPartByPart() {
        // the installed version is 8.5: a two-digit part and a third part both make a newer one
        for (version in listOf("8.10", "8.5.1")) {
            // Without the reset the first pass's dialog still counts as shown, so the wait would
            // end at once and single() would see two dialogs.
            ShadowDialog.reset()
            // Read part by part, 8.10 has 10 against 5 in its second part, though as a decimal it
            // would be below 8.5; 8.5.1 equals 8.5 and then has an extra part.
            next(cancelTheOfferedUpdate(version), HomeActivity::class.java)
        }
    }

    @Test
    fun forcedLoginWithNoOneLoggedInLandsOnTheForcedLogin() {
        server.operator.addProperty("login_type", "Forced Signup with OTP Login")
        next(start(), ForcedLoginActivity::class.java)
    }

    @Test
    fun cancellingTheUpdateUnderForcedLoginWithNoOneLoggedInLandsOnTheForcedLogin() {
        server.operator.addProperty("login_type", "Forced Signup with OTP Login")
        // With no one logged in, forced login sends the app to ForcedLoginActivity both straight
        // away and after the update is cancelled.
        next(cancelTheOfferedUpdate(), ForcedLoginActivity::class.java)
    }
}
