/*
 * Reads the stored cancellation rules and shows them as one text block, or a "not available" text
 * when none are stored.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.common.getCancellationPolicies

/**
 * Shows the cancellation rules stored from the last service loaded on the seat screen, one line
 * per rule.
 */
class CancellationPoliciesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.cancellation_policies)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }

        val policies = getCancellationPolicies()
        findViewById<TextView>(R.id.tvPolicy).text = if (policies.isEmpty())
            getString(R.string.notAvailable)
        else
            policies.joinToString("\n\n") {
                getString(R.string.cancellation_policy_row, it.timeLimitFrom ?: "", it.timeLimitTo ?: "", it.percent ?: "")
            }
    }
}
