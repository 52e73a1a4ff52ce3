/*
 * Tests two screens that run without the booking server. One is the location screen, which returns
 * the device's last GPS fix. The other is the map screen, which shows a ticket's stop and opens it
 * in a maps app. The first test sets up permission, the provider and a last-known location on
 * Robolectric's shadows before the activity starts, because the result is set during setup.
 */
package com.pelvemex.mba.tsoperator.activity

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.widget.Button
import android.widget.TextView

import com.pelvemex.mba.tsoperator.R

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The device's location for sorting stops, and a ticket's stop in the maps app.
 */
@RunWith(RobolectricTestRunner::class)
class LocationScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theDevicesLocationIsReturnedToTheStopList() {
        // Granted before the activity starts, so it can read the location without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 18.5018
            longitude = 73.8636
            // A current time keeps the fix from looking stale.
            time = System.currentTimeMillis()
        })
        val activity = Robolectric.buildActivity(SearchNearPlaces::class.java, Intent(app, SearchNearPlaces::class.java)).setup().get()
        // 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK.
        assertEquals(1, shadowOf(activity).resultCode)
        // Latitude and longitude are joined with '#' under the "DATA" extra.
        assertEquals("18.5018#73.8636", shadowOf(activity).resultIntent.getStringExtra("DATA"))
    }

    @Test
    fun aTicketsStopIsShownAndOpenedInTheMapsApp() {
        val intent = Intent(app, LocateMapActivity::class.java)
            .putExtra(app.getString(R.string.BOARDING_OR_DROPPING), app.getString(R.string.BoardingPoint))
            .putExtra(app.getString(R.string.LANDMARK), "Swaminarayan Temple")
            .putExtra(app.getString(R.string.BoardingPoint), "Dadar East")
            .putExtra(app.getString(R.string.LATITUDE), "19.0178")
            .putExtra(app.getString(R.string.LONGITUDE), "72.8478")
        val activity = Robolectric.buildActivity(LocateMapActivity::class.java, intent).setup().get()
        // The header shows which kind of stop this is, followed by the stop name and its landmark.
        assertEquals(
            listOf("Boarding Point", "Dadar East", "Swaminarayan Temple"),
            listOf(R.id.tv_back, R.id.tvStopName, R.id.tvLandmark).map { activity.findViewById<TextView>(it).text.toString() }
        )
        activity.findViewById<Button>(R.id.btnOpenMap).performClick()
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The coordinates appear twice, once as the point and once in the query. The stop name is
        // the label in parentheses, with its space encoded as %20.
        assertEquals(Uri.parse("geo:19.0178,72.8478?q=19.0178,72.8478(Dadar%20East)"), map.data)
    }
}
