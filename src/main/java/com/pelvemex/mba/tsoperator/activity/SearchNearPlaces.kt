package com.pelvemex.mba.tsoperator.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Finds where the device is and hands it back to the stop lists, which sort their stops nearest
 * first. The result code is 1 and "DATA" holds "latitude#longitude", or "" when no location is
 * known or location access is refused.
 */
class SearchNearPlaces : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            returnLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        returnLocation()
    }

    /**
     * The most recent last-known fix over the enabled providers.
     */
    @SuppressLint("MissingPermission")
    private fun returnLocation() {
        var location: Location? = null
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            for (provider in locationManager.getProviders(true)) {
                val last = locationManager.getLastKnownLocation(provider) ?: continue
                if (location == null || last.time > location.time) location = last
            }
        } catch (e: SecurityException) {
            location = null
        }
        val data = Intent()
        data.putExtra("DATA", location?.let { "${it.latitude}#${it.longitude}" } ?: "")
        setResult(1, data)
        finish()
    }
}
