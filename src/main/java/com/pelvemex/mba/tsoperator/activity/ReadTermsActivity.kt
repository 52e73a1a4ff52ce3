/*
 * Renders HTML terms handed in by the opening screen on the shared policy layout; nothing is
 * fetched and nothing is read from preferences.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.pelvemex.mba.tsoperator.R

/**
 * Shows the refer-and-earn terms passed in the TERMS extra.
 */
class ReadTermsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.terms_and_conditions)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }
        // Without the extra, the not-available text is shown, and it too goes through the HTML
        // renderer.
        val terms = intent.getStringExtra(getString(R.string.TERMS)) ?: getString(R.string.notAvailable)
        findViewById<TextView>(R.id.tvPolicy).text = HtmlCompat.fromHtml(terms, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
