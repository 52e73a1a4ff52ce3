/*
 * Shows a date picker whose allowed range and starting date depend on which intent extra the
 * caller sent, and returns the chosen day to that caller. onCreate reads every extra first, sets
 * the header text from the trip type, and then configures the calendar in a fixed priority order:
 * SIGNUP, PASSPORT, MODIFY_TICKETS, viewTicket, ONWARDS_DATE, JOURNEY_DATE, and finally the
 * default booking window. When a qualifying day is tapped, the day click listener packs the date
 * into a result intent with RESULT_OK and closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateFormatFromCalendar
import com.pelvemex.mba.tsoperator.util.common.getDateYMDFormat
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import kotlinx.android.synthetic.main.activity_calendar.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CalendarActivity : AppCompatActivity() {
    private var journeyDate: String? = null
    private var onwardsDate: String? = null
    private var tripType: String? = null
    private var dob: String? = null
    private var passportIssueExpiryDate: String? = null
    private var modifyTickets: String? = null
    private var viewTicket: String? = null
    /**
     * Filled from the "selected_date" extra, or empty when that extra is missing; the onwards and
     * default branches only preselect a day when it is non-empty.
     */
    private var selectedDate: String = ""

    companion object {
        /**
         * Used for logging and also sent back as the SCREEN_TAG result extra, so the caller can
         * tell which screen produced the date.
         */
        var TAG =
            CalendarActivity::class.java.simpleName
    }

    // method to apply color theme
    fun setColorTheme() {
        // Any failure while finding or styling the views is only logged, so the screen still opens
        // with its default colours.
        try {
            // Styling happens only when a stored colour response exists: the toolbar gets
            // colorPrimary, and the back text and icon turn white to stay readable on it.
            if (ModelPreferencesManager.getAppColorResponse() != null) {
                val toolbar: Toolbar = findViewById(com.pelvemex.mba.charteredbus.R.id.toolbar)
                toolbar.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                tv_back.setTextColor(Color.WHITE)
                btn_back.setColorFilter(Color.WHITE)
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        //method to change theme color
        setColorTheme()
        // Finishing here without setResult leaves the caller with RESULT_CANCELED and no date.
        btn_back.setOnClickListener {
            finish()
        }

        selectedDate = intent.getStringExtra("selected_date") ?: ""

        // All three calendars start at the current moment, and each branch shifts them with add or
        // set.
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        val date = Calendar.getInstance()

        intent = getIntent()
        dob = intent.getStringExtra(getString(R.string.SIGNUP))

        passportIssueExpiryDate = intent.getStringExtra(getString(R.string.PASSPORT))

        modifyTickets = intent.getStringExtra(getString(R.string.MODIFY_TICKETS))

        viewTicket = intent.getStringExtra(getString(R.string.viewTicket))

        onwardsDate = intent.getStringExtra(getString(R.string.ONWARDS_DATE))

        journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))

        tripType = intent.getStringExtra(getString(R.string.TRIP_TYPE))

        if (tripType == "Single") {
            tv_back.text = this.getString(R.string.selectOnwardDate)
        } else if (tripType == "Round") {
            tv_back.text = this.getString(R.string.selectReturnDateLower)
        } else {
            tv_back.text = this.getString(R.string.empty)
        }

        // In the date-of-birth branch only a maximum is set, and because setDate is called twice
        // the view opens on maxDate. Calendar month arguments are zero-based.
        if (dob != null) {
            minDate.set(1950, 8, 1)
            calendarView.setDate(minDate)
            maxDate.set(2015, 5, 15)
            calendarView.setDate(maxDate)
            calendarView.setMaximumDate(maxDate)

        } else {

            if (passportIssueExpiryDate != null) {
                calendarView.setDate(Date())
                // An issue date runs from ten years back to today, and any other passport value
                // runs from today to ten years ahead.
                if (passportIssueExpiryDate.equals(getString(R.string.PASSPORT_ISSUE_DATE))) {
                    minDate.add(Calendar.YEAR, -10)
                    calendarView.setMinimumDate(minDate)
                    calendarView.setMaximumDate(maxDate)
                } else {
                    maxDate.add(Calendar.YEAR, 10)
                    calendarView.setMinimumDate(minDate)
                    calendarView.setMaximumDate(maxDate)
                }

            } else if (modifyTickets != null) {
                // Modifying a ticket allows today through two years ahead, and the view opens on
                // today.
                maxDate.add(Calendar.YEAR, 2)
                calendarView.setDate(minDate)
                calendarView.setMinimumDate(minDate)
                calendarView.setMaximumDate(maxDate)

            } else if (viewTicket != null) {
                // Viewing tickets allows two years on either side of today.
                minDate.add(Calendar.YEAR, -2)
                maxDate.add(Calendar.YEAR, 2)
                calendarView.setDate(date)
                calendarView.setMinimumDate(minDate)
                calendarView.setMaximumDate(maxDate)

            } else {

                if (onwardsDate != null && onwardsDate!!.isNotEmpty()) {

                    try {
                        // onward date is given as day-month-year
                        val onwardDate = onwardsDate?.split("-")
                        // A non-numeric part makes toInt throw, and fewer than three parts makes
                        // get throw. Either one jumps to the catch and leaves the calendar only
                        // partly configured.
                        val day: Int? = onwardDate?.get(0)?.toInt()
                        // One is subtracted because Calendar months start at 0, so a month part of
                        // 3 becomes index 2.
                        val month: Int? = onwardDate?.get(1)?.toInt()?.minus(1)
                        val year: Int? = onwardDate?.get(2)?.toInt()
                        if (year != null && month != null && day != null) {
                            minDate.set(year, month, day)
                        }
                        // The onward date becomes the minimum, so a return day cannot come before
                        // it. The maximum is counted from today, not from the onward date.
                        calendarView.setMinimumDate(minDate)
                        maxDate.add(Calendar.DATE, AppData.advanceBookingDays)
                        calendarView.setMaximumDate(maxDate)
                        if (selectedDate != "") {
                            // The minimum is shown first so the view still has a date if parsing
                            // the dd-MM-yyyy string throws.
                            calendarView.setDate(minDate)
                            val date = SimpleDateFormat("dd-MM-yyyy").parse(selectedDate)
                            calendarView.setDate(date)
                        } else {
                            calendarView.setDate(minDate)
                        }
                    } catch (exceptionMsg: Exception) {
                        Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
                    }

                } else if (journeyDate != null && journeyDate!!.isNotEmpty()) {

                    try {
                        // journey date is given as year-month-day
                        val journeyDateList = journeyDate?.split("-")
                        // Journey dates put the year first, so the indexes run in reverse compared
                        // with the onwards branch. No maximum is set here.
                        val day: Int? = journeyDateList?.get(2)?.toInt()
                        val month: Int? = journeyDateList?.get(1)?.toInt()?.minus(1)
                        val year: Int? = journeyDateList?.get(0)?.toInt()
                        if (year != null && month != null && day != null) {
                            minDate.set(year, month, day)
                        }
                        calendarView.setDate(minDate)
                        calendarView.setMinimumDate(minDate)
                    } catch (exceptionMsg: Exception) {
                        Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
                    }

                } else {

                    // The default window is today through today plus advanceBookingDays.
                    calendarView.setMinimumDate(minDate)
                    maxDate.add(Calendar.DAY_OF_MONTH, AppData.advanceBookingDays)
                    calendarView.setMaximumDate(maxDate)

                    if (selectedDate != "") {

                        try{
                            // Showing the minimum first means a parse failure leaves the view on
                            // today.
                            calendarView.setDate(minDate)
                            val date = getDateYMDFormat(selectedDate)
                            calendarView.setDate(date)

                            // This builds the current moment minus one day. When the parsed date
                            // is not equal to it, the minimum moves back from today to that point.
                            val currentDate = Date()
                            val calendar = Calendar.getInstance()
                            calendar.time = currentDate
                            calendar.add(Calendar.DATE, -1)
                            val newDate = calendar.time
                            if (date != newDate) {
                                calendarView.setMinimumDate(calendar)
                            }


                        }catch (exceptionMsg: Exception){
                            // an unparsable selected date is ignored
                        }

                    } else {
                        calendarView.setDate(minDate)
                    }
                }
            }
        }

        // Dates come back only through this listener, and only on a tap that passes the isEnabled
        // check.
        calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(day: EventDay) {
            val clickedDayCalendar: Calendar = day.calendar
            // the calendar view (1.9.2) sets isEnabled on a disabled or out-of-range day
            if (!day.isEnabled) {
                val intent = Intent()
                intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                // The tapped day is formatted by getDateFormatFromCalendar before it is returned
                // under CALENDER_DATE.
                intent.putExtra(getString(R.string.CALENDER_DATE), getDateFormatFromCalendar(clickedDayCalendar))
                setResult(RESULT_OK, intent)
                finish()
            }
        } })
    }
}
