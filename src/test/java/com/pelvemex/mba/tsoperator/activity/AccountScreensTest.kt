/*
 * Robolectric tests for the logged-in customer's change password and refer & earn screens, run
 * against the booking server that ServerTest starts fresh for each test. The private login stores
 * a reply only when it succeeds, so the screens built afterwards read that stored login.
 * changePassword fills the three fields and taps the button, but it does not wait. After a tap, a
 * test either waits with idleUntil for the server's reply on the main looper or asserts at once
 * when the activity's own checks must answer.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The logged-in customer's screens: change password and refer & earn with its terms.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : ServerTest() {

    /** Logs in through the server; the login screens store the reply so. Returns the reply's code. */
    private fun login(email: String, password: String): Int? {
        val request = LoginRequest().apply { user = User().apply { this.email = email; this.password = password } }
        val reply = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
            .login("android", request).execute().body()!!
        // Only a 200 reply is stored, so a refused login, such as the 401 in the first test, keeps
        // the earlier stored login in place.
        if (reply.code == 200) ModelPreferencesManager.putLoginResponse(reply)
        return reply.code
    }

    /**
     * confirm defaults to new, so most callers pass two passwords. The activity is returned so
     * that callers can check isFinishing.
     */
    private fun changePassword(old: String, new: String, confirm: String = new): Activity {
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java, Intent()).setup().get()
        activity.findViewById<EditText>(R.id.etOldPassword).setText(old)
        activity.findViewById<EditText>(R.id.etPassword).setText(new)
        activity.findViewById<EditText>(R.id.etConfirmPassword).setText(confirm)
        activity.findViewById<View>(R.id.btnChangePassword).performClick()
        return activity
    }

    @Test
    fun aCustomerChangesThePasswordAndOnlyTheNewOneLogsIn() {
        login("asha.patil@example.com", "asha@1234")
        val activity = changePassword("asha@1234", "monsoon@2027")
        // A finishing activity is the success signal, and it can only come after the server's
        // reply.
        idleUntil { activity.isFinishing }
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast())
        // Order matters: the new password is tried first, and the refused old one afterwards does
        // not overwrite the stored login.
        assertEquals(200, login("asha.patil@example.com", "monsoon@2027"))
        assertEquals(401, login("asha.patil@example.com", "asha@1234"))
    }

    @Test
    fun aWrongOldPasswordIsRefusedByTheServer() {
        login("asha.patil@example.com", "asha@1234")
        val activity = changePassword("guess@1234", "monsoon@2027")
        // Any toast ends the wait, because no toast exists in this test until the reply arrives.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Current password is wrong", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // The old password still logs in, which shows that the refused change left the server
        // unchanged.
        assertEquals(200, login("asha.patil@example.com", "asha@1234"))
    }

    @Test
    fun thePasswordFieldsAreCheckedBeforeAnythingIsSent() {
        val app = RuntimeEnvironment.getApplication()
        // Each triple is old password, new password and expected message, with the confirmation
        // equal to the new one. "short" has 5 characters, below the minimum of 8.
        listOf(
            Triple("", "monsoon@2027", R.string.pleaseEnterOldPassword),
            Triple("asha@1234", "", R.string.pleaseEnterPassword),
            Triple("asha@1234", "short", R.string.passwordMinimum8Characters)
        ).forEach { (old, new, message) ->
            changePassword(old, new)
            // This asserts straight after the tap without idling the looper, so the message must
            // come from the activity's own checks. No login happens in this test.
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        changePassword("asha@1234", "monsoon@2027", "")
        assertEquals(app.getString(R.string.pleaseEnterConfirmPassword), ShadowToast.getTextOfLatestToast())
        val activity = changePassword("asha@1234", "monsoon@2027", "monsoon@2028")
        assertEquals(app.getString(R.string.passwordMismatch), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun referAndEarnShowsTheCodeTermsAndSharesTheInvitation() {
        login("asha.patil@example.com", "asha@1234")
        val activity = Robolectric.buildActivity(ReferAndEarnActivity::class.java, Intent()).setup().get()
        // The details layout becomes visible only once the server's referral details have been
        // shown.
        idleUntil { activity.findViewById<View>(R.id.layout_referearnDetails).visibility == View.VISIBLE }
        assertEquals("ASHA10", activity.findViewById<TextView>(R.id.tvReferralCode).text.toString())

        activity.findViewById<View>(R.id.tvReadTerms).performClick()
        val terms = next(activity, ReadTermsActivity::class.java)
        assertEquals(
            "The amount is added to your wallet when your friend signs up with your code.",
            terms.findViewById<TextView>(R.id.tvPolicy).text.toString()
        )

        activity.findViewById<View>(R.id.btn_share).performClick()
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent. Reading
        // nextStartedActivity also consumes it, so the null at 558 concerns only the message tap.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Use my code ASHA10"))

        // with no messaging app on the device nothing is started
        activity.findViewById<View>(R.id.message_img).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("No app available to send message!!", ShadowToast.getTextOfLatestToast())
        val messages = ComponentName("com.example.messages", "com.example.messages.Compose")
        shadowOf(activity.packageManager).addActivityIfNotPresent(messages)
        shadowOf(activity.packageManager).addIntentFilterForActivity(messages, IntentFilter(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        activity.findViewById<View>(R.id.message_img).performClick()
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Use my code ASHA10"))
    }
}
