/*
 * Tests the two screens that show what the seat screen loaded for one service: the boarding and
 * dropping stop picker, and the cancellation policy page. Each test first calls openSeatScreen. It
 * fetches tomorrow's Mumbai - Pune routes, takes service CB-11, starts CoachActivity with that
 * service's extras, and waits for it to finish loading. The picker and policy screens are then
 * opened with no service data in their intents, so what they show must come from state the seat
 * screen left behind. pickStop checks the picker's rows, clicks one and returns the result, and
 * the test then reads the chosen stop ids back from ModelPreferencesManager.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_BOARDING_ID
import com.pelvemex.mba.tsoperator.util.constants.PREF_DROPPING_ID

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.time.LocalDate

/**
 * The screens that show what the seat screen loaded for the chosen service: its stops and its
 * cancellation rules.
 */
@RunWith(RobolectricTestRunner::class)
class ChosenServiceScreensTest : ServerTest() {
    /**
     * Builds the intents and reads the string resources that serve as extra keys.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Opens the seat screen for tomorrow's Mumbai - Pune morning bus, as the results list does, and waits for it to load. */
    private fun openSeatScreen() {
        // LocalDate.toString gives the ISO year-month-day form, and the same string is used for
        // both the API query and the JOURNEY_DATE extra.
        val date = LocalDate.now().plusDays(1).toString()
        // getClient returns a nullable value, so the `!!` fails the test at once if no client is
        // built.
        val api = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
        // Source "1" and destination "2" match the SOURCE_ID and DESTINATION_ID extras below.
        // first throws if CB-11 is not among the results, and each `!!` fails on an empty or
        // unsuccessful response.
        val service = api.availableRoutes("1", "2", date).execute().body()!!.result!!.first { it.number == "CB-11" }
        // Every extra key is the value of a string resource, so the keys match whatever the
        // activity reads with getString. The reservation id is sent as a String.
        val intent = Intent(app, CoachActivity::class.java)
            .putExtra(app.getString(R.string.SCREEN_IS_ROUND), false)
            .putExtra(app.getString(R.string.JOURNEY_DATE), date)
            .putExtra(app.getString(R.string.BUS_TYPE), service.busType)
            .putExtra(app.getString(R.string.BUS_NAME), service.number)
            .putExtra(app.getString(R.string.DEPARTURE_TIME), service.depTime)
            .putExtra(app.getString(R.string.RESERVATION_ID), service.reservationId.toString())
            .putExtra(app.getString(R.string.SOURCE), "Mumbai")
            .putExtra(app.getString(R.string.DESTINATION), "Pune")
            .putExtra(app.getString(R.string.SOURCE_ID), "1")
            .putExtra(app.getString(R.string.DESTINATION_ID), "2")
        // setup() drives the activity through create, start and resume, so its loading request is
        // already sent when this returns.
        val coach = Robolectric.buildActivity(CoachActivity::class.java, intent).setup().get()
        // The hidden progress bar is taken as the sign that the service details have arrived.
        idleUntil { coach.findViewById<ProgressBar>(R.id.progress_bar).visibility != View.VISIBLE }
    }

    /** Picks the stop at [position] in the picker opened as the seat screen opens it; returns the result. */
    private fun pickStop(selectionType: Int, position: Int, shown: List<String>): Intent {
        // The selection type is sent as the text of the given resource, so callers pass
        // R.string.SOURCE_SELECTION or R.string.DESTINATION_SELECTION.
        val intent = Intent(app, BoardingDroppingPointActivity::class.java)
            .putExtra(app.getString(R.string.CITY_SELECTION_TYPE), app.getString(selectionType))
        val activity = Robolectric.buildActivity(BoardingDroppingPointActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvStops)
        // The whole row list is checked in order before clicking, so a wrong position cannot pass
        // unnoticed.
        assertEquals(shown, (0 until list.count).map { list.getItemAtPosition(it) })
        // The clicked view is null, and the id comes from the adapter for that position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position))
        // The picker must set RESULT_OK before its result intent is returned to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    @Test
    fun aBoardingAndADroppingStopOfTheServiceArePicked() {
        openSeatScreen()
        // Position 1 is the second row, "Sion Circle - 07:20", whose stop id is "102".
        val boarding = pickStop(R.string.SOURCE_SELECTION, 1, listOf("Dadar East - 07:00", "Sion Circle - 07:20"))
        assertEquals(app.getString(R.string.selectBoarding), boarding.getStringExtra(app.getString(R.string.SELECTED_CITY_TYPE)))
        assertEquals("Sion Circle - 07:20", boarding.getStringExtra(app.getString(R.string.SELECTED_CITY_DETAILS)))
        assertEquals("102", boarding.getStringExtra(app.getString(R.string.SELECTED_CITY_ID)))

        // Position 0 picks "Wakad - 10:20", whose stop id is "201".
        val dropping = pickStop(R.string.DESTINATION_SELECTION, 0, listOf("Wakad - 10:20", "Swargate - 11:00"))
        assertEquals(app.getString(R.string.selectDropping), dropping.getStringExtra(app.getString(R.string.SELECTED_CITY_TYPE)))
        assertEquals("201", dropping.getStringExtra(app.getString(R.string.SELECTED_CITY_ID)))
        // The seat screen reloads the service with the stored stops.
        assertEquals("102" to "201", ModelPreferencesManager.getString(PREF_BOARDING_ID) to ModelPreferencesManager.getString(PREF_DROPPING_ID))
    }

    @Test
    fun theServicesCancellationRulesAreShown() {
        openSeatScreen()
        // Opened with a bare intent, so the rules come only from what the seat screen loaded.
        val activity = Robolectric.buildActivity(CancellationPoliciesActivity::class.java, Intent(app, CancellationPoliciesActivity::class.java)).setup().get()
        // There are four tiers, from farthest to nearest to departure, joined by an empty line
        // ("\n\n") into a single text.
        assertEquals(
            listOf(
                "48 to 744 hours before departure: 10.0% of the fare is charged",
                "24 to 48 hours before departure: 25.0% of the fare is charged",
                "6 to 24 hours before departure: 50.0% of the fare is charged",
                "0 to 6 hours before departure: 100.0% of the fare is charged"
            ).joinToString("\n\n"),
            activity.findViewById<TextView>(R.id.tvPolicy).text.toString()
        )
    }
}
