/*
 * Plain checks of the Util.kt helpers, the departure-time comparators and the stored login, each
 * fed fixed values and compared with the expected output. Validators that fail show a toast, which
 * ShadowToast reads back.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.app.Application

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesDepTimeAscComparator
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesDepTimeDescComparator
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The rules in Util.kt that search, results, tickets and every form rest on.
 */
@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun timesAndDatesConvertBetweenTheServerAndTheScreens() {
        // 02:30 PM adds 12 to the hour for 14:30, while 12:15 AM maps hour 12 to 00.
        assertEquals("14:30", amPmToTwentyFour("02:30 PM"))
        assertEquals("00:15", amPmToTwentyFour("12:15 AM"))
        assertEquals("2027-03-05", getDateYMD("05-03-2027"))
        assertEquals("05-03-2027", getDateYMDToDMY("2027-03-05"))
        // Next and previous day step from a date held as yyyy-MM-dd.
        assertEquals("2027-03-06", getNextDate("2027-03-05"))
        assertEquals("2027-03-04", getPreviousDate("2027-03-05"))
        assertEquals("Fri, 05 Mar 2027", inputFormatToEDMMMY("2027-03-05", "yyyy-MM-dd"))
    }

    @Test
    fun departureComparatorsOrderAmPmAndTwentyFourHourTimes() {
        // Times come in mixed forms: upper and lower case AM/PM and plain 24-hour.
        val routes = listOf("10:00 PM", "09:30 am", "12:15 AM", "13:05").map { time -> Result().apply { depTime = time } }
        // Read as 24-hour, the four are 00:15, 09:30, 13:05 and 22:00, which is this order.
        assertEquals(
            listOf("12:15 AM", "09:30 am", "13:05", "10:00 PM"),
            routes.sortedWith(AvailableRoutesDepTimeAscComparator()).map { it.depTime }
        )
        // The descending comparator gives the exact reverse.
        assertEquals(
            listOf("10:00 PM", "13:05", "09:30 am", "12:15 AM"),
            routes.sortedWith(AvailableRoutesDepTimeDescComparator()).map { it.depTime }
        )
    }

    @Test
    fun mobileNumbersMustHaveTheOperatorsDigitCount() {
        // The count is set both in AppData and as the argument.
        AppData.phoneNumCount = 9
        assertTrue(isValidMobileNo(9, "987654321", app))
        assertFalse(isValidMobileNo(9, "9876543210", app))
        // A 10-digit number against a count of 9 gives the wrong-number toast; an empty one gives
        // the enter-number toast.
        assertEquals(app.getString(R.string.enterCorrectNumber), ShadowToast.getTextOfLatestToast())
        assertFalse(isValidMobileNo(9, "", app))
        assertEquals(app.getString(R.string.enterMobileNumber), ShadowToast.getTextOfLatestToast())

        AppData.phoneNumCount = 0
        // With a count of 0, ten digits pass and nine fail.
        assertTrue(isValidMobileNo(0, "9876543210", app))
        assertFalse(isValidMobileNo(0, "987654321", app))
    }

    @Test
    fun emailsMustBeWholeAddresses() {
        assertTrue(isEmailValid("asha@example.com"))
        // Trailing text fails, so the whole string must be an address.
        assertFalse(isEmailValid("asha@example.com and more"))
        assertFalse(isEmailValid("asha"))
    }

    @Test
    fun aStoredLoginKeepsItsTokenAfterARestart() {
        // The JSON keys are snake_case, as in authentication_token, which Gson maps to
        // authenticationToken.
        val reply = """{"code": 200, "body": {"customer": {"authentication_token": "tok-42", "first_name": "Asha"}}}"""
        // with() must run before putLoginResponse.
        ModelPreferencesManager.with(app)
        ModelPreferencesManager.putLoginResponse(APIClient.gson.fromJson(reply, LoginModel::class.java))

        // A new process opens the preferences again before any screen reads them.
        ModelPreferencesManager.with(RuntimeEnvironment.getApplication())
        assertEquals("tok-42", ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken)
    }
}
