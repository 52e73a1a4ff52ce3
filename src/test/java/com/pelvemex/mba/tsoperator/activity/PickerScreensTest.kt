/*
 * Tests for the three pickers the search screens open, each launched with the intent extras its
 * caller sends and judged by the result intent it returns. The city picker lists the origin cities
 * stored in ModelPreferencesManager and narrows them as text is typed. The date picker accepts
 * days only from today up to AppData.advanceBookingDays ahead. The filter screen returns a sort
 * order, departure slots and bus types. Robolectric does not lay views out by itself, so layOut
 * forces a measure and layout pass before the tests read RecyclerView rows or calendar grids.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.extensions.CalendarGridView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.ServerTest
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The pickers the search screens open for a result: city, travel date, and sort and filter.
 */
@RunWith(RobolectricTestRunner::class)
class PickerScreensTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun layOut(view: View) {
        // The width is fixed at 1080 px and the height may grow to 1920 px; layout then uses the
        // measured height, so children are created for that area only.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
    }

    /**
     * A RecyclerView creates child views only for rows that fit, so this returns just the rows
     * inside the 1920 px laid out, not every item of the adapter.
     */
    private fun rows(list: RecyclerView): List<View> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun theCitySearchNarrowsTheListAndThePickedCityIsReturned() {
        // The home screen stores the origins of the server's city pairs so.
        val pairs = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)
            .destinationPair("false", "json", "").execute().body()!!.result
        // Cities are kept once each by id, so an origin shared by several pairs is stored once.
        ModelPreferencesManager.putOriginCity(pairs.map { it.origin!! }.distinctBy { it.id.toString() })
        val intent = Intent(app, CityActivity::class.java)
            .putExtra(app.getString(R.string.CITY_SELECTION_TYPE), app.getString(R.string.SOURCE_SELECTION))
        val activity = Robolectric.buildActivity(CityActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvCity)
        assertEquals(listOf("Goa", "Mumbai", "Nashik", "Pune"), rows(list).map { it.findViewById<TextView>(R.id.tvCityName).text.toString() })

        // "pU" leaving only Pune shows the search ignores case.
        activity.findViewById<EditText>(R.id.et_search).setText("pU")
        val shown = rows(list)
        assertEquals(listOf("Pune"), shown.map { it.findViewById<TextView>(R.id.tvCityName).text.toString() })
        // Tapping a row picks the city and finishes the screen at once.
        shown[0].performClick()

        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A SOURCE_SELECTION request comes back tagged selectSource, so the caller knows which
        // field to fill.
        assertEquals(app.getString(R.string.selectSource), result.getStringExtra(app.getString(R.string.SELECTED_CITY_TYPE)))
        assertEquals("Pune", result.getStringExtra(app.getString(R.string.SELECTED_CITY_NAME)))
        // The id is compared as a number, so both "2" and "2.0" pass.
        assertEquals(2.0, result.getStringExtra(app.getString(R.string.SELECTED_CITY_ID))!!.toDouble(), 0.0)
    }

    /** Taps [day] in the calendar as a user would, paging forward to its month. */
    private fun tapDay(calendarView: CalendarView, day: Date) {
        // Dates are compared as dd-MM-yyyy strings, so a day matches whatever time of day its Date
        // holds.
        val text = SimpleDateFormat("dd-MM-yyyy").format(day)
        // Three passes cover the month shown and the two after it; for example, 31 days ahead is
        // at most two pages forward.
        repeat(3) {
            layOut(calendarView)
            val grids = mutableListOf<CalendarGridView>()
            // Walks the whole view tree, because the calendar may hold more than one month grid at
            // once and any of them may show the day.
            fun collect(v: View) {
                if (v is CalendarGridView) grids += v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
            }
            collect(calendarView)
            for (grid in grids) for (i in 0 until grid.count) {
                if (SimpleDateFormat("dd-MM-yyyy").format(grid.getItemAtPosition(i) as Date) == text) {
                    // The grid's click handler gets the cell view its adapter builds for that
                    // position, as on a real tap.
                    grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
                    return
                }
            }
            // When the day is in no grid, the calendar pages forward a month and the next pass
            // lays it out again.
            calendarView.findViewById<View>(com.applandeo.materialcalendarview.R.id.forwardButton).performClick()
        }
        // Reached only when the day is not found within the three months tried.
        throw AssertionError("$text is not in the calendar")
    }

    /**
     * A negative count gives a past day; for example, -1 is this time yesterday.
     */
    private fun inDays(days: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, days) }.time

    @Test
    fun theTravelDateIsPickedWithinTheAdvanceBookingDays() {
        AppData.advanceBookingDays = 30 // stored from the operator's settings at start
        val intent = Intent(app, CalendarActivity::class.java)
            .putExtra(app.getString(R.string.TRIP_TYPE), "Single")
            .putExtra("selected_date", "")
        val activity = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        val calendarView = activity.findViewById<CalendarView>(R.id.calendarView)

        // Day 31 lies past the 30-day limit and yesterday lies in the past, so neither tap picks a
        // date.
        tapDay(calendarView, inDays(31))
        tapDay(calendarView, inDays(-1))
        assertFalse(activity.isFinishing)

        // Day 30, the last day allowed, is accepted, so the limit counts inclusively.
        tapDay(calendarView, inDays(30))
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(CalendarActivity.TAG, result.getStringExtra(app.getString(R.string.SCREEN_TAG)))
        // The picked date is returned in the same dd-MM-yyyy form.
        assertEquals(SimpleDateFormat("dd-MM-yyyy").format(inDays(30)), result.getStringExtra(app.getString(R.string.CALENDER_DATE)))
    }

    /** FilterActivity as the search results open it the first time. */
    private fun openFilter(): Activity {
        // The four bus types the results found; the filter screen's own sleeper and AC toggles
        // pick among them.
        val busTypes = arrayListOf("Seater", "Sleeper", "AC", "Non-AC").map { BusType().apply { busType = it } }
        val intent = Intent(app, FilterActivity::class.java)
            .putExtra(app.getString(R.string.BOARDING_DESTINATION), "Mumbai - Pune")
            .putExtra(app.getString(R.string.SORT_TYPE), "")
            .putExtra(app.getString(R.string.BUS_TYPE_SINGLE), "")
            .putExtra(app.getString(R.string.DEPARTURE_LIST), ArrayList<FilterBy>())
            .putExtra(app.getString(R.string.ARRIVAL_LIST), ArrayList<FilterBy>())
            .putExtra(app.getString(R.string.BUS_TYPE_LIST), ArrayList(busTypes))
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        // The first sort option is cheapest first, and the second departure row is the 06:00 -
        // 12:00 slot, as the apply test reads back.
        rows(activity.findViewById(R.id.rvSortOptions))[0].findViewById<View>(R.id.rbSortBy).performClick()
        rows(activity.findViewById(R.id.rvDeparture))[1].findViewById<View>(R.id.layout_filter).performClick()
        activity.findViewById<View>(R.id.layout_sleeper_unselected).performClick()
        activity.findViewById<View>(R.id.layout_ac_unselected).performClick()
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun Intent.chosen(key: Int) = getSerializableExtra(app.getString(key)) as ArrayList<*>

    @Test
    fun applyReturnsTheChosenSortAndFilters() {
        val activity = openFilter()
        activity.findViewById<View>(R.id.btnApply).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Apply tags its result with the apply string, and the caller reads the sort and filters
        // from it.
        assertEquals(app.getString(R.string.apply), result.getStringExtra(app.getString(R.string.SCREEN_TAG)))
        assertEquals(app.getString(R.string.cheapestFirst), result.getStringExtra(app.getString(R.string.SORT_BY)))
        assertEquals(listOf("06:00 - 12:00"), result.chosen(R.string.DEPARTURE_TIME).map { (it as FilterBy).time })
        assertEquals(listOf("Sleeper", "AC"), result.chosen(R.string.BUS_TYPE).map { (it as BusType).busType })
    }

    @Test
    fun clearDropsEveryChoice() {
        val activity = openFilter()
        // Clear resets the choices on screen, so the sleeper toggle shows unselected again, and
        // announces it with a toast.
        activity.findViewById<View>(R.id.btnClear).performClick()
        assertEquals(app.getString(R.string.filter_cleared), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_sleeper_unselected).visibility)

        activity.findViewById<View>(R.id.btnApply).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals("", result.getStringExtra(app.getString(R.string.SORT_BY)))
        // The two sizes are summed, so 0 means both the departure and bus type lists came back
        // empty.
        assertEquals(0, result.chosen(R.string.DEPARTURE_TIME).size + result.chosen(R.string.BUS_TYPE).size)
    }
}
