/*
 * Shows a stop's name, landmark and title from the intent's extras, with any missing extra shown
 * as empty text. A button hands the coordinates to a map app as a geo: URI.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Shows a ticket's boarding or dropping stop, with its landmark, and opens it in the maps app.
 */
class LocateMapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_map)

        val latitude = intent.getStringExtra(getString(R.string.LATITUDE)) ?: ""
        val longitude = intent.getStringExtra(getString(R.string.LONGITUDE)) ?: ""
        val name = intent.getStringExtra(getString(R.string.BoardingPoint)) ?: ""

        findViewById<TextView>(R.id.tv_back).text =
            intent.getStringExtra(getString(R.string.BOARDING_OR_DROPPING)) ?: ""
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvStopName).text = name
        findViewById<TextView>(R.id.tvLandmark).text = intent.getStringExtra(getString(R.string.LANDMARK)) ?: ""

        findViewById<Button>(R.id.btnOpenMap).setOnClickListener {
            // For example, latitude 12.97, longitude 77.59 and name Bus Stand give
            // geo:12.97,77.59?q=12.97,77.59(Bus%20Stand). The name is URI-encoded while the
            // coordinates are inserted as given.
            val mapIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(name)})")
            )
            try {
                startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                toast(this, getString(R.string.no_maps_app))
            }
        }
    }
}
