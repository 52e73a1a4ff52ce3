/*
 * Reads both term texts from preferences, with no network needed, and shows them as one HTML block
 * on the shared policy layout.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.constants.PREF_OPEN_TNC
import com.pelvemex.mba.tsoperator.util.constants.PREF_PRE_POST_TNC

/**
 * Shows the operator's terms and conditions stored from its settings: the open-ticket terms and
 * the prepone/postpone terms.
 */
class TermsAndConditionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.terms_and_conditions)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }

        // Null or blank texts are dropped before joining. With both present the result is
        // A<br><br>B; with one present it is that text alone with no breaks; with none it is
        // empty.
        val terms = listOf(
            ModelPreferencesManager.getString(PREF_OPEN_TNC),
            ModelPreferencesManager.getString(PREF_PRE_POST_TNC)
        ).filter { !it.isNullOrBlank() }.joinToString("<br><br>")
        // An empty join means neither text is stored.
        findViewById<TextView>(R.id.tvPolicy).text = if (terms.isEmpty())
            getString(R.string.notAvailable)
        else
            HtmlCompat.fromHtml(terms, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
