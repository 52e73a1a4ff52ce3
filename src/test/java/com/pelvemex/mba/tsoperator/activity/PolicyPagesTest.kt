/*
 * Tests for the two policy screens. One shows the HTML terms stored under PREF_OPEN_TNC and
 * PREF_PRE_POST_TNC; the other shows the privacy policy it fetches from the test server.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Application
import android.content.Intent
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_OPEN_TNC
import com.pelvemex.mba.tsoperator.util.constants.PREF_PRE_POST_TNC

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The terms stored from the operator's settings and the privacy policy the server serves.
 */
@RunWith(RobolectricTestRunner::class)
class PolicyPagesTest : ServerTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theStoredTermsAreShown() {
        // As the start screen stores them from the operator's settings.
        ModelPreferencesManager.putString(PREF_OPEN_TNC, "<p>Open tickets are valid for six months.</p>")
        // Both pieces of HTML are shown together, rendered as text: the tags are gone, each
        // paragraph is its own line, and the blank lines between them are filtered out before
        // comparing.
        ModelPreferencesManager.putString(PREF_PRE_POST_TNC, "<p>A trip can be moved once.</p>")
        val activity = Robolectric.buildActivity(TermsAndConditionActivity::class.java, Intent(app, TermsAndConditionActivity::class.java)).setup().get()
        assertEquals(
            listOf("Open tickets are valid for six months.", "A trip can be moved once."),
            activity.findViewById<TextView>(R.id.tvPolicy).text.lines().filter { it.isNotBlank() }
        )
    }

    @Test
    fun theServedPrivacyPolicyIsShown() {
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, Intent(app, PrivacyPolicyActivity::class.java)).setup().get()
        val policy = activity.findViewById<TextView>(R.id.tvPolicy)
        // The policy text arrives from the server after the screen is created, so the check waits
        // until the view holds text.
        idleUntil { policy.text.isNotEmpty() }
        // The shown text is the failure message, so a mismatch prints what the screen held.
        assertTrue(policy.text.toString(), policy.text.startsWith("Privacy policy\n\nWe keep your name, contact details and trips only"))
    }
}
