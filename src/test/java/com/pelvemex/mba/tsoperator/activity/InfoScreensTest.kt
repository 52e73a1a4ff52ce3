/*
 * Tests the More tab's About us and Contact us pages, whose content comes from the booking server.
 * setUp stores the helpline number and operator email as the splash would. rows measures and lays
 * out a RecyclerView so its row views exist to be read and tapped. The Contact us tests cover both
 * layouts selected by AppData.sortWithCity: a flat list of branches, and cities that expand into
 * their branches.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.app_data.AppData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The About us and Contact us pages of the More tab, filled from the booking server.
 */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest : ServerTest() {

    @Before
    fun setUp() {
        // What the splash stores from the operator's settings.
        AppData.customerHelplineNumber = "18002001234"
        // The address that the mail intent in the last test must target.
        AppData.operatorEmail = "care@charteredbus.example"
    }

    /** The rows a list shows, laid out as on a screen. */
    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView has no child views until it is measured and laid out. With an unbounded
        // height, every item gets a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        // Only laid-out children are returned, so callers must call rows again after a change such
        // as expanding a city.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Reads the text of the view with the given id in each row.
     */
    private fun RecyclerView.texts(id: Int) = rows(this).map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun aboutUsShowsTheOperatorsPage() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java, Intent()).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The page is handed to the WebView through loadDataWithBaseURL, so the test waits until
        // such a load is recorded.
        idleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Sleeper and seater coaches between Mumbai"))
    }

    @Test
    fun contactUsListsTheBranchesAndDialsATappedNumber() {
        // Flat layout: the helpline entry comes first, then the branches.
        AppData.sortWithCity = false
        val activity = Robolectric.buildActivity(ContactUsActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContactUs)
        idleUntil { list.adapter != null }
        assertEquals(
            listOf("E-ticket & E-Payment related issues", "Dadar", "Borivali", "Swargate"),
            list.texts(R.id.tvContactName)
        )
        // Row 2 is "Borivali"; tapping its phone number opens the dialer.
        rows(list)[2].findViewById<View>(R.id.tvContactPhone).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The action is a dial, not a call, so the number is only prefilled.
        assertEquals("tel:02228901234", dial.dataString)
    }

    @Test
    fun contactUsByCityExpandsACityAndWritesToTheHelpline() {
        // City layout: one row per city, each with its own nested list.
        AppData.sortWithCity = true
        val activity = Robolectric.buildActivity(ContactUsActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvContactUs)
        idleUntil { list.adapter != null }
        assertTrue(list.isShown)
        assertEquals(listOf("Mumbai", "Pune"), list.texts(R.id.tvTitle))

        // Tapping the Pune title expands it. rows is called again so that the row reflects the new
        // layout.
        rows(list)[1].findViewById<View>(R.id.tvTitle).performClick()
        val pune = rows(list)[1].findViewById<RecyclerView>(R.id.rvCity)
        assertTrue(pune.isShown)
        assertEquals(listOf("Swargate"), pune.texts(R.id.tvContactName))
        rows(pune)[0].findViewById<View>(R.id.tvContactPhone).performClick()
        assertEquals("tel:02024401234", shadowOf(activity).nextStartedActivity.dataString)

        // The address tap opens a chooser wrapping a SENDTO intent. The address is read back as
        // the scheme-specific part of the intent's data.
        activity.findViewById<View>(R.id.tvAddress).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("care@charteredbus.example", mail.data!!.schemeSpecificPart)
    }
}
