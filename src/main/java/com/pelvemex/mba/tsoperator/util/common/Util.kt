/*
 * Top-level helpers for a bus booking app, in four groups. The date helpers parse strings in one
 * fixed or caller-given SimpleDateFormat pattern and re-emit them in another, some shifting the
 * day by one. Shared booking state lives in top-level variables: one screen writes a value through
 * a setter and a later screen reads it back through the getter or a JvmName-renamed alias, so each
 * setter must run before its reader or the reader sees the initial empty list or default object.
 * The rest covers theme colours on views, phone and email checks that toast on failure, Base64
 * conversion, random strings and Firebase Analytics logging.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.text.InputFilter
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import kotlin.text.Charsets

/**
 * Route search results. It starts as an empty list, so a read before setAvailableRoutes gets an
 * empty list rather than null.
 */
var availableRoutesList: List<Result> = ArrayList()
var stageList: List<StageDetail> = ArrayList()
/**
 * The four stop selections start as freshly built Stage objects, not null. Readers cannot tell
 * "not chosen yet" from a real stop by a null check.
 */
var selectedBoardingPoint = Stage()
var selectedBoardingPointReturn = Stage()
var selectedDroppingPoint = Stage()
var selectedDroppingPointReturn = Stage()
/**
 * The outbound and return schedules start as default Result objects until setSchedule or
 * setScheduleReturn stores a real one.
 */
var schedules = Result()
var schedulesReturn = Result()
var payGayTypeList: List<PayGayType> = ArrayList()
var payCharges: List<PayGayType> = ArrayList()
/**
 * The outbound and return seat selections are kept apart, so each leg of a round trip has its own
 * list.
 */
var selectedSeatList: List<SeatDetail> = ArrayList()
var selectedSeatListReturn: List<SeatDetail> = ArrayList()
var cancellationPolicyList: List<CancellationPolicyModel> = ArrayList()
var boardingList: List<StageDetail> = ArrayList()
var droppingList: List<StageDetail> = ArrayList()
var busAmenitiesList: List<BusAmenity> = ArrayList()
/**
 * Backing flag for setDealsDialogVisibility and getDealsDialogVisibility. It is false until a
 * setter call changes it.
 */
var isDialogVisible = false

// The names the passenger and payment screens import some of these holders under.
@get:JvmName("boardingPointHolder") val boardingPoint: Stage get() = selectedBoardingPoint
/**
 * Each alias getter carries a JvmName. Without it, a top-level val such as boardingPointReturn
 * compiles to a JVM method getBoardingPointReturn(), which has the same signature as the function
 * of that name below, and the file would not compile.
 */
@get:JvmName("boardingPointReturnHolder") val boardingPointReturn: Stage get() = selectedBoardingPointReturn
@get:JvmName("droppingPointHolder") val droppingPoint: Stage get() = selectedDroppingPoint
@get:JvmName("droppingPointReturnHolder") val droppingPointReturn: Stage get() = selectedDroppingPointReturn
@get:JvmName("scheduleHolder") val schedule: Result get() = schedules
@get:JvmName("scheduleReturnHolder") val scheduleReturn: Result get() = schedulesReturn
@get:JvmName("selectedSeatsHolder") val selectedSeats: List<SeatDetail> get() = selectedSeatList
@get:JvmName("selectedSeatsReturnHolder") val selectedSeatsReturn: List<SeatDetail> get() = selectedSeatListReturn

/**
 * Formats the current moment in the default time zone and locale as day-month-year with dashes and
 * two-digit day and month.
 */
fun getTodayDate(): String {
    val todaysDate = SimpleDateFormat("dd-MM-yyyy").format(Date())
    return todaysDate
}

/**
 * Uses "hh" (12-hour clock) with the "a" AM/PM marker, so the marker text follows the default
 * locale.
 */
fun getTodayDateDMMMYHm12(): String {
    val todaysDate = SimpleDateFormat("dd/MM/yyyy hh:mm a").format(Date())
    return todaysDate
}

/**
 * The input must be dd-MM-yyyy. Parsing uses Locale.US, but the output names the weekday and month
 * in the default locale, giving text such as "Mon, 3 Feb" followed by the year. The Calendar step
 * only carries the same Date through.
 */
fun changedFormatDT(startDate: String): String {
    val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    // SimpleDateFormat is lenient by default, so an out-of-range day rolls over: day 32 of month
    // 01 parses as day 1 of month 02. A string that does not match the pattern throws
    // ParseException to the caller.
    val date: Date = sdf.parse(startDate)
    val calendar = Calendar.getInstance()
    calendar.time = date;
    return SimpleDateFormat("EEE, d MMM yyyy").format(calendar.time);
}

/**
 * Same output as changedFormatDT, but the input is yyyy-MM-dd.
 */
fun changedFormatDTOne(startDate: String): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val date: Date = sdf.parse(startDate)
    val calendar = Calendar.getInstance()
    calendar.time = date;
    return SimpleDateFormat("EEE, d MMM yyyy").format(calendar.time);
}

fun getDateFormatFromCalendar(clickedDayCalendar: Calendar): String {
    return SimpleDateFormat("dd-MM-yyyy").format(clickedDayCalendar.time);
}

fun getTomorrowDate(): String {
    val format = SimpleDateFormat("dd-MM-yyyy")
    val next: Date = Date()
    // Date.date is the day of the month. Setting it one past the month's last day rolls into the
    // next month, so day 31 plus 1 becomes day 1 of the following month and the year advances
    // after December.
    next.date = next.date + 1
    return format.format(next)
}

fun getDateYMDFormat(date: String): Date {
    val mdformat = SimpleDateFormat("dd-MM-yyyy")
    return mdformat.parse(date)
}

/**
 * Mirrors getTomorrowDate. Setting the day to 0 rolls back, so day 1 minus 1 yields the last day
 * of the previous month.
 */
fun getYesterdayDate(): String {
    val format = SimpleDateFormat("dd-MM-yyyy")
    val previous: Date = Date()
    previous.date = previous.date - 1
    return format.format(previous)
}

/**
 * Converts dd-MM-yyyy to yyyy-MM-dd. Input in any other shape throws ParseException, with no
 * fallback.
 */
fun getDateYMD(dateDMY: String): String {
    val fromDMY = SimpleDateFormat("dd-MM-yyyy")
    val ymdDate: Date = fromDMY.parse(dateDMY)

    val mdformat = SimpleDateFormat("yyyy-MM-dd")
    return mdformat.format(ymdDate)
}

/**
 * The reverse of getDateYMD, from yyyy-MM-dd back to dd-MM-yyyy.
 */
fun getDateYMDToDMY(dateDMY: String): String {
    val fromDMY = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromDMY.parse(dateDMY)

    val mdformat = SimpleDateFormat("dd-MM-yyyy")
    return mdformat.format(ymdDate)
}

/**
 * Undoes changedFormatDT's display form and returns yyyy-MM-dd. Both use the default locale for
 * weekday and month names, so the text round-trips only under the same device locale. Any parse
 * failure returns an empty string instead of throwing.
 */
fun getDateEEEDM(dateDMY: String): String {
    try {
        val fromDMY = SimpleDateFormat("EEE, d MMM yyyy")
        val ymdDate: Date = fromDMY.parse(dateDMY)

        val mdformat = SimpleDateFormat("yyyy-MM-dd")
        return mdformat.format(ymdDate)
    } catch (e: Exception) {
        return ""
    }
}

/**
 * Same parse as getDateEEEDM but yields dd-MM-yyyy, and it throws on bad input instead of
 * returning an empty string.
 */
fun getDateDMYFormat(dateDMY: String): String {
    val fromDMY = SimpleDateFormat("EEE, d MMM yyyy")
    val ymdDate: Date = fromDMY.parse(dateDMY)

    val mdformat = SimpleDateFormat("dd-MM-yyyy")
    return mdformat.format(ymdDate)
}

/**
 * Builds a map query for the given coordinates, labelled with the title, and fires a VIEW intent.
 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as an application context start it.
 */
fun openGoogleMaps(context: Context, lat: Double, long: Double, title: String) {
    val uri = "http://maps.google.com/maps?q=loc:$lat,$long ($title)"
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * Takes a comma-separated fare string and returns its smallest value. For "450,,300,abc" the empty
 * and non-numeric parts are dropped, leaving 450.0 and 300.0, and the result is "300.0". A string
 * with no comma is returned unchanged, even if it is not a number.
 */
fun sortFarePrice(list: String): String {
    var minFare = list
    if (list.contains(",")) {
        var priceList = mutableListOf<Float>()
        val price = list.split(",")
        for (i in 0..price.size.minus(1)) {
            try {
                // toFloatOrNull filters out blanks and non-numbers first, so the toFloat on the
                // next line only sees parseable text.
                if (!price[i].isNullOrEmpty() && price[i].toFloatOrNull() != null) {
                    priceList!!.add(price[i].toFloat())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // If every part was rejected, minOrNull gives null and the result is the literal string
        // "null".
        minFare = priceList.minOrNull().toString()
    }
    return minFare
}

/**
 * Turns yyyy-MM-dd into day plus full month name, with no year. Any parse failure returns an empty
 * string.
 */
fun getDateMD(dateYMD: String): String {
    try {
        val fromYMD = SimpleDateFormat("yyyy-MM-dd")
        val ymdDate: Date = fromYMD.parse(dateYMD)

        val mdformat = SimpleDateFormat("dd MMMM")
        return mdformat.format(ymdDate)
    } catch (e: Exception) {
        return ""
    }
}

/**
 * Outputs the abbreviated weekday, two-digit day, full month name and four-digit year. Bad input
 * throws.
 */
fun getDateEDMY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("EEE, dd MMMM yyyy")
    return mdformat.format(ymdDate)
}

fun getDateEDMYY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    // The backtick is not a pattern letter, so it is printed literally between the full month name
    // and the two-digit year.
    val mdformat = SimpleDateFormat("EEE, dd MMMM`yy")
    return mdformat.format(ymdDate)
}

/**
 * Despite the parameter name, the input must be slash-separated day/month/year. Output is the day,
 * abbreviated month and year.
 */
fun getDateDMMMY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("dd/MM/yyyy")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("dd MMM yyyy")
    return mdformat.format(ymdDate)
}

/**
 * Same output as getDateDMMMY, but the input is dash-separated year-month-day.
 */
fun getDateDashDMMMY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("dd MMM yyyy")
    return mdformat.format(ymdDate)
}


/**
 * Like getDateEDMYY without the weekday: day, full month, a literal backtick, then the two-digit
 * year.
 */
fun getDateDMYY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("dd MMMM`yy")
    return mdformat.format(ymdDate)
}


/**
 * Converts yyyy-MM-dd to dd-MM-yyyy; it produces the same result as getDateYMDToDMY.
 */
fun getDateDMY(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("dd-MM-yyyy")
    return mdformat.format(ymdDate)
}

/**
 * Shifts a yyyy-MM-dd day back by one in the same pattern. The day-of-month rollover carries
 * across month and year boundaries.
 */
fun getPreviousDate(journeyDate: String): String {
    val journeyDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = journeyDateFormat.parse(journeyDate)
    date.date = date.date - 1
    val previousDate = journeyDateFormat.format(date)
    return previousDate
}

fun getNextDate(journeyDate: String): String {
    val journeyDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val date = journeyDateFormat.parse(journeyDate)
    date.date = date.date + 1
    val nextDate = journeyDateFormat.format(date)
    return nextDate
}

/**
 * Adds one day but outputs only the day and abbreviated month, dropping the year.
 */
fun getNextDate2(journeyDate: String): String {
    val journeyDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val nextDateFormat = SimpleDateFormat("dd MMM")
    val date = journeyDateFormat.parse(journeyDate)
    date.date = date.date + 1
    val nextDate = nextDateFormat.format(date)
    return nextDate
}

/**
 * Adds one day and converts from yyyy-MM-dd to dd-MM-yyyy in a single step.
 */
fun getNextDate3(journeyDate: String): String {
    val journeyDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val nextDateFormat = SimpleDateFormat("dd-MM-yyyy")
    val date = journeyDateFormat.parse(journeyDate)
    date.date = date.date + 1
    val nextDate = nextDateFormat.format(date)
    return nextDate
}


/**
 * Generic converter. Both patterns use the default locale, and an input that does not fit
 * currentFormat throws ParseException.
 */
fun convertDateFormat(date: String, currentFormat: String, newFormat: String): String {
    val currentFormatDate = SimpleDateFormat(currentFormat).parse(date)
    return SimpleDateFormat(newFormat).format(currentFormatDate);
}


/**
 * Reorders dd-MM-yyyy into MM/dd/yyyy because the Date(String) constructor reads slash dates month
 * first. It then steps back one day and returns dd-MM-yyyy.
 */
fun getPreviousssDate(date: String): String {
    val format = SimpleDateFormat("dd-MM-yyyy")
    var usFormatDate = convertDateFormat(date, "dd-MM-yyyy", "MM/dd/yyyy")
    val previous: Date = Date(usFormatDate)
    previous.date = previous.date - 1
    return format.format(previous)
}

/**
 * Despite the name, returns true only when journeyDate, given as yyyy-MM-dd, is today's date.
 */
fun isPreviousDate(journeyDate: String): Boolean {
    val currentDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val currentDate = currentDateFormat.format(Date())
    return currentDate.equals(journeyDate)
}

/**
 * Returns true only when journeyDate equals today plus AppData.advanceBookingDays. With 30 days,
 * only the day 30 days out matches; earlier or later days return false.
 */
fun isNextDate(journeyDate: String): Boolean {
    val currentDateFormat = SimpleDateFormat("yyyy-MM-dd")
    val currentDate = Date()
    currentDate.date = currentDate.date + AppData.advanceBookingDays
    val nextDate = currentDateFormat.format(currentDate)
    return nextDate.equals(journeyDate)
}


/**
 * Converts 12-hour time to 24-hour, for example "02:30 PM" to "14:30". The AM/PM text must match
 * the default locale's markers.
 */
fun amPmToTwentyFour(time: String): String {
    val date = SimpleDateFormat("hh:mm a").parse(time)
    return SimpleDateFormat("HH:mm").format(date)
}


fun inputFormatToEDMY(inputDate: String, inputFormat: String): String {
    val inputDateFormat = SimpleDateFormat(inputFormat)
    val date = inputDateFormat.parse(inputDate)
    return SimpleDateFormat("EEE, dd MMMM yyyy").format(date)
}

fun getDateDMY2(dateYMD: String): String {
    val fromYMD = SimpleDateFormat("yyyy-MM-dd")
    val ymdDate: Date = fromYMD.parse(dateYMD)

    val mdformat = SimpleDateFormat("d MMM")
    return mdformat.format(ymdDate)
}

/**
 * Output is the day, abbreviated month, a dash, then 24-hour time.
 */
fun inputFormatToDD_MMM_HH_MM(inputDate: String, inputFormat: String): String {
    val inputDateFormat = SimpleDateFormat(inputFormat)
    val date = inputDateFormat.parse(inputDate)
    return SimpleDateFormat("dd MMM-HH:mm").format(date)
}

fun inputFormatToEDMMMY(inputDate: String, inputFormat: String): String {
    val inputDateFormat = SimpleDateFormat(inputFormat)
    val date = inputDateFormat.parse(inputDate)
    return SimpleDateFormat("EEE, dd MMM yyyy").format(date)
}

/**
 * Output uses the 12-hour clock with an AM/PM marker.
 */
fun inputFormatToDMYHM(inputDate: String, inputFormat: String): String {
    val inputDateFormat = SimpleDateFormat(inputFormat)
    val date = inputDateFormat.parse(inputDate)
    return SimpleDateFormat("dd MMM yyyy, hh:mm a").format(date)
}

/**
 * Same as convertDateFormat with the arguments in a different order.
 */
fun inputFormatToOutput(inputDate: String, inputFormat: String, outputFormat: String): String {
    val inputDateFormat = SimpleDateFormat(inputFormat)
    val date = inputDateFormat.parse(inputDate)
    return SimpleDateFormat(outputFormat).format(date)
}

/**
 * Splits AppData.allowedCountryCodes on commas without trimming. "91,977" gives two entries, a
 * value with no comma gives one entry, and an empty setting gives an empty list.
 */
fun getCountryCodes(): List<String> {
    var countryCodeList = mutableListOf<String>()
    if (AppData.allowedCountryCodes.isNotEmpty()) {
        if (AppData.allowedCountryCodes.contains(",")) {
            countryCodeList.addAll(AppData.allowedCountryCodes.split(","))
        } else {
            countryCodeList.add(AppData.allowedCountryCodes)
        }

    }
    return countryCodeList
}

/**
 * Uses Android's built-in email pattern, and the whole string must match.
 */
fun isEmailValid(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()

}

/**
 * Each set/get pair below stores and returns one shared value. The setter keeps the passed object
 * itself, not a copy, and the next set replaces it. A get before any set returns the initial empty
 * list or default object.
 */
fun setAvailableRoutes(availableRoutes: List<Result>) {
    availableRoutesList = availableRoutes
}

fun getAvailableRoutes(): List<Result> {
    return availableRoutesList
}

fun setStageDetails(stageDetails: List<StageDetail>) {
    stageList = stageDetails
}

fun getStageDetails(): List<StageDetail> {
    return stageList
}

fun setBoardingPoint(stage: Stage) {
    selectedBoardingPoint = stage
}

fun getBoardingPoint(): Stage {
    return selectedBoardingPoint
}

fun setBoardingPointReturn(stage: Stage) {
    selectedBoardingPointReturn = stage
}

fun getBoardingPointReturn(): Stage {
    return selectedBoardingPointReturn
}

fun setDroppingPoint(stage: Stage) {
    selectedDroppingPoint = stage
}

fun getDroppingPoint(): Stage {
    return selectedDroppingPoint
}

fun setDroppingPointReturn(stage: Stage) {
    selectedDroppingPointReturn = stage
}

fun getDroppingPointReturn(): Stage {
    return selectedDroppingPointReturn
}

fun setSchedule(availableRoutes: Result) {
    schedules = availableRoutes
}

fun getSchedule(): Result {
    return schedules
}

fun setScheduleReturn(availableRoutes: Result) {
    schedulesReturn = availableRoutes
}

fun getScheduleReturn(): Result {
    return schedulesReturn
}

fun setPayGateWay(payGayType: List<PayGayType>) {
    payGayTypeList = payGayType
}

fun getPayGateWay(): List<PayGayType> {
    return payGayTypeList
}

fun setPgCharges(pgCharges: List<PayGayType>) {
    payCharges = pgCharges
}

fun getPgCharges(): List<PayGayType> {
    return payCharges
}

fun setSelectedSeats(selectedSeats: List<SeatDetail>) {
    selectedSeatList = selectedSeats
}

fun getSelectedSeats(): List<SeatDetail> {
    return selectedSeatList
}

fun setSelectedSeatsReturn(selectedSeats: List<SeatDetail>) {
    selectedSeatListReturn = selectedSeats
}

fun getSelectedSeatsReturn(): List<SeatDetail> {
    return selectedSeatListReturn
}
fun setCancellationPolicies(cancellationPolicies: List<CancellationPolicyModel>) {
    cancellationPolicyList = cancellationPolicies
}
fun getCancellationPolicies(): List<CancellationPolicyModel> {
    return cancellationPolicyList
}
fun setBoarding(boardingDetails: List<StageDetail>) {
    boardingList = boardingDetails
}
fun getBoarding(): List<StageDetail> {
    return boardingList
}
fun setDropping(droppingDetails: List<StageDetail>) {
    droppingList = droppingDetails
}
fun getDropping(): List<StageDetail> {
    return droppingList
}
fun setBusAmenities(busAmenities: List<BusAmenity>) {
    busAmenitiesList = busAmenities
}
fun getBusAmenities(): List<BusAmenity> {
    return busAmenitiesList
}

/**
 * Records whether the deals dialog is showing, so other code can check the flag before showing it
 * again.
 */
fun setDealsDialogVisibility(isVisible:Boolean) {
    isDialogVisible = isVisible
}
fun getDealsDialogVisibility(): Boolean {
    return isDialogVisible
}

/**
 * Applies a theme colour to a view, choosing what to recolour by the type code. Codes not listed
 * in the when leave the view unchanged.
 */
fun changeColorCode(colorCode: String?, view: View, type: Int, buttonTextColor: String?) {
    try {
        // Color.parseColor accepts "#RRGGBB", which is 7 characters, or "#AARRGGBB". Shorter or
        // null values skip all recolouring.
        if (colorCode?.isNotEmpty() == true && colorCode.length >= 7) {
            // The button text colour must also be present and at least 7 characters long, even for
            // types that never use it. Otherwise nothing is applied.
            if (buttonTextColor?.isNotEmpty() == true && buttonTextColor.length >= 7) {
                when (type) {
                    0 -> { //to change for textView text color
                        (view as TextView).setTextColor(Color.parseColor(colorCode))
                    }

                    // Sets both the plain background and the background tint, so the colour shows
                    // whether or not the button's drawable honours the tint.
                    1 -> { //to change button text box color
                        (view as Button).setTextColor(Color.parseColor(buttonTextColor))
                        view.setBackgroundColor(Color.parseColor(colorCode))
                        view.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(
                                colorCode
                            )
                        )
                    }

                    2 -> {
                        val bg = view as Spinner
                    }

                    3 -> { //to toolbar color change
                        (view as Toolbar).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    4 -> { //to linear layout color change
                        (view as LinearLayout).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    5 -> { //to tablayout color change
                        (view as TabLayout).setSelectedTabIndicatorColor(
                            Color.parseColor(
                                colorCode
                            )
                        )
                        // Unselected tabs use the black resource colour and the selected tab uses
                        // the theme colour, matching the indicator set above.
                        view.setTabTextColors(
                            ContextCompat.getColor(view.context, R.color.colorBlack),
                            Color.parseColor(colorCode)
                        )
                    }

                    6 -> {//to maincardView color change
                        (view as CardView).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    7 -> { //to imageView color change if it is a background of filter value
                        (view as ImageView).setColorFilter(
                            Color.parseColor(colorCode),
                            PorterDuff.Mode.MULTIPLY
                        )
                    }

                    // compoundDrawables holds four slots: start, top, end and bottom. Empty slots
                    // are null and are skipped, and each present icon is recoloured with SRC_IN.
                    10 -> {//this for textview's drawable icon
                        val bg = (view as TextView)
                        bg.setTextColor(Color.parseColor(colorCode))
                        bg?.compoundDrawables?.forEach { drawable ->
                            if (drawable != null) {
                                drawable?.colorFilter =
                                    PorterDuffColorFilter(
                                        Color.parseColor(colorCode),
                                        PorterDuff.Mode.SRC_IN
                                    )
                            }

                        }
                    }

                    11 -> { //to change button background tint
                        (view as Button).setTextColor(Color.parseColor(buttonTextColor))
                        view.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(
                                colorCode
                            )
                        )
                    }

                    12 -> { //to relative layout change color
                        (view as RelativeLayout).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    13 -> { //to change colour radio button of background color
                        (view as RadioButton).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    14 -> { //to change colour radio button of circle color
                        (view as RadioButton).buttonTintList = ColorStateList.valueOf(
                            Color.parseColor(colorCode)
                        )

                    }

                    // The background must be a GradientDrawable. Any other drawable type throws
                    // ClassCastException, which the catch below logs, leaving the background
                    // unchanged.
                    18 -> { //background color for the Linear layout for multiple tints
                        val bg = (view as LinearLayout).background as GradientDrawable
                        bg?.setColorFilter(
                            PorterDuffColorFilter(
                                Color.parseColor(colorCode),
                                PorterDuff.Mode.SRC_IN
                            )
                        )
                    }

                    20 -> { //to change for textview's background color
                        (view as TextView).setBackgroundColor(Color.parseColor(colorCode))
                    }

                    // This code sits outside the small-number range but is matched like any other
                    // case. It tints the image through ImageViewCompat.
                    1001 -> { //to change imageView's tint list
                        val bg = (view as ImageView)
                        ImageViewCompat.setImageTintList(
                            bg, ColorStateList.valueOf(
                                Color.parseColor(colorCode)
                            )
                        )
                    }

                    21 -> { //to change color for the edittext
                        (view as EditText).setTextColor(Color.parseColor(colorCode))
                    }

                    // Recolours a FrameLayout whose background is a GradientDrawable, keeping the
                    // shape and replacing its colour via SRC_IN.
                    93 -> {
                        val unwrappedDrawable = (view as FrameLayout).background
                        val bg = unwrappedDrawable as GradientDrawable
                        bg?.colorFilter =
                            PorterDuffColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN)
                    }

                    // Tints the button's GradientDrawable background with colorCode and sets its
                    // text to buttonTextColor, so the border and label can differ.
                    39 -> { //to change stroke color with different text color
                        val bg = (view as Button)
                        val unwrappedDrawable = bg.background
                        val unwrappedDrawable1 = unwrappedDrawable as GradientDrawable
                        unwrappedDrawable1?.colorFilter =
                            PorterDuffColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN)
                        bg.setTextColor(Color.parseColor(buttonTextColor))
                    }

                    51 -> { //to tablayout color change
                        (view as TabLayout).setSelectedTabIndicatorColor(
                            Color.parseColor(
                                colorCode
                            )
                        )

                    }
                }
            }
        }
    } catch (e: Exception) {
        // Catches wrong view casts and unparseable colours alike and only logs them. Steps already
        // applied before the failure stay on the view.
        Log.d("Util", "exceptionMessage " + e.message)
    }
}

/**
 * Guesses a date pattern from where the first separator sits. A slash at index 2 means day-first,
 * and a dash at index 4 means year-first. Slashes are checked before dashes.
 */
fun getServerDateFormat(date: String): String {
    var serverDateFormat = "dd/MM/yyyy"

    if (date.indexOf('/') == 2) { //DD/MM/YYYY
        serverDateFormat = "dd/MM/yyyy"
    } else if (date.indexOf('/') == 4) { //YYYY/MM/DD
        serverDateFormat = "yyyy/MM/dd"
    } else if (date.indexOf('-') == 2) { // DD-MM-YYYY
        serverDateFormat = "dd-MM-yyyy"
    } else if (date.indexOf('-') == 4) {// YYYY-MM-DD
        serverDateFormat = "yyyy-MM-dd"
    }

    // When no rule matches, such as a date with dots, the result stays "dd/MM/yyyy".
    return serverDateFormat
}

/**
 * Sets a Firebase Analytics user property, which is attached to the events logged afterwards.
 */
fun updateFirebase(key: String, value: String, context: Context){
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setUserProperty(key, value)
}

/**
 * Wraps the text in an HTML font tag for display through an HTML-aware setter. The colour is
 * inserted exactly as given.
 */
fun getColoredSpanned(text: String, color: String): String? {
    return "<font color=$color>$text</font>"
}


/**
 * Shared holder with its set/get pair below, following the same store-the-reference pattern as the
 * booking holders.
 */
var rbVirtualBanks: List<rb_virtual_banks> = ArrayList()

var voucherActivityPojo = VoucherActivityPojo()

fun setRbVirtualBanks1(virtualBankList: List<rb_virtual_banks>) {
    rbVirtualBanks = virtualBankList
}

fun getRbVirtualBanks1(): List<rb_virtual_banks> {
    return rbVirtualBanks
}

fun setVoucherActivityPojo1(voucherActivityPojo1: VoucherActivityPojo) {
    voucherActivityPojo = voucherActivityPojo1
}

fun getVoucherActivityPojo1(): VoucherActivityPojo {
    return voucherActivityPojo
}

/**
 * Renamed for the same JVM clash reason as the aliases near the top. Without JvmName it would
 * compile to getVoucherActivityPojo1(), like the existing function.
 */
@get:JvmName("voucherActivityPojoHolder") val voucherActivityPojo1: VoucherActivityPojo get() = voucherActivityPojo

/**
 * Passenger seat entries shared between screens. The setter and the property below both replace
 * this one list reference.
 */
var passengerDetails = ArrayList<Seats>()

fun setPassengerDetailsArrayList(passengerDetailsArrrayList1: ArrayList<Seats>) {
    passengerDetails = passengerDetailsArrrayList1
}

fun getPassengerDetailsArrayList(): ArrayList<Seats> {
    return passengerDetails
}

/**
 * Both accessors are renamed because getPassengerDetailsArrayList and setPassengerDetailsArrayList
 * already exist as functions with the same JVM signatures.
 */
@get:JvmName("passengerDetailsHolder") @set:JvmName("passengerDetailsHolder")
var passengerDetailsArrayList: ArrayList<Seats>
    get() = passengerDetails
    set(value) {
        passengerDetails = value
    }

var baseURL = ""

var isGSTApplicable = false

fun setIsGSTApplicable(isGST: Boolean) {
    isGSTApplicable = isGST
}

fun getIsGSTApplicable(): Boolean {
    return isGSTApplicable
}

/************************ locale language ********************************/
var selectedLanguage = ""

fun setSelectedLanguage1(lang: String) {
    selectedLanguage = lang
}
fun getSelectedLanguage1(): String {
    return selectedLanguage
}

/**
 * Reads the display name of a content URI by querying it. A null cursor returns an empty string,
 * and use closes the cursor even if reading throws.
 */
fun ContentResolver.getFileName(uri: Uri): String {
    var name = ""
    val returnCursor = this.query(uri, null, null, null, null)
    if (returnCursor != null) {
        returnCursor.use {
            // Moves to the first row, since the name is read from the first result only.
            it.moveToFirst()
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            name = returnCursor.getString(nameIndex)
        }
    }
    return name
}

/**
 * @param str is a variable for which has to be encoded to some type of string format,
 * here in this function it is work with the base64encoded string format.
 */
fun encryptToBase64(str: String): String {
    // Encodes the UTF-8 bytes as Base64. With Base64.DEFAULT the output is wrapped with line
    // breaks and ends with a newline.
    val data: ByteArray = str.toByteArray(Charsets.UTF_8)
    val base64: String = Base64.encode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
    return base64
}

/**
 * @param str is a variable for which has to be decoded to normal string format,
 *   here in this function it is work for the base64 decoded string.
 */
fun decryptToBase64(str: String): String {
    val data: ByteArray = str.toByteArray(Charsets.UTF_8)
    // Decodes the Base64 text and reads the bytes as UTF-8. Base64.decode throws
    // IllegalArgumentException on malformed input.
    val decode: String = Base64.decode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
    return decode
}

/**
 * Replaced with a fresh getInstance result on every firebaseLogEvent call, so nothing here depends
 * on an earlier call.
 */
private var firebaseAnalytics: FirebaseAnalytics? = null

/**
 * @param context The context to log the event from
 * @param logEventName is used for name of the event should be logged when the event occurred.
 * @param eventKey key value in the event which needs to be set against it's value.
 * @param eventValue is the "value" of the key passed as a parameter.
 *
 */
fun firebaseLogEvent(context: Context, logEventName: String, eventKey: String, eventValue: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    if (firebaseAnalytics != null) {
        firebaseAnalytics?.logEvent(logEventName) {
            // Every event also carries the operator name, and the same values are echoed to the
            // debug log.
            param("operator_name", AppData.operatorName.toString())
            param(eventKey, eventValue)
            Log.d(
                "AnalyticsEventsTest",
                "${AppData.operatorName.toString()}, ${eventKey},  $eventValue,"
            )
        }
    }
}

/**
 * @param amount amount to be displayed
 * when displaying the Amount it takes only two digit after the decimals always
 */
fun roundOff2DecimalPlaces(amount: Double?): String {
    // A null amount prints as "0.00". The pattern forces two decimals, so 5 gives "5.00" and
    // 3.14159 gives "3.14". The separator follows the default locale.
    return DecimalFormat("0.00").format(if (amount == null) 0.0 else amount)
}

private var paymentPageBannerURL = ""
fun setPaymentPageBannerURL(url: String) {
    paymentPageBannerURL = url
}
fun getPaymentPageBannerURL(): String {
    return paymentPageBannerURL
}

/**
 * When AppData.phoneNumCount is 0, any length from 10 to 14 passes. When it is positive, the
 * length must match exactly. Each failure shows a toast and returns false, and an empty number
 * always returns false.
 */
fun isValidPhoneNumber(phoneNumber: String, baseContext :Context): Boolean {
    if (phoneNumber.isEmpty()) {
        if (AppData.phoneNumCount == 0) {
            baseContext.toast("Phone number digits should be longer than 10 and shorter than 14")
        } else if (AppData.phoneNumCount > 0) {
            baseContext.toast("Phone number should be ${AppData.phoneNumCount} digit only")
        }
        return false
    } else if (phoneNumber.isNotEmpty() && AppData.phoneNumCount == 0) {
        if (phoneNumber.length < 10 || phoneNumber.length > 14) {
            baseContext.toast("Phone number digits should be longer than 10 and shorter than 14")
            return false
        }
    } else if (phoneNumber.isNotEmpty() && AppData.phoneNumCount > 0) {
        if (phoneNumber.length != AppData.phoneNumCount) {
            baseContext.toast("Phone number should be ${AppData.phoneNumCount} digit only")
            return false
        }
    }
    return true
}

/**
 * Builds a string of the requested length from 36 characters: digits and lowercase letters, picked
 * with java.util.Random. A size of 0 returns an empty string.
 */
fun getRandomString(sizeOfRandomString: Int): String {
    val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"
    val random = Random()
    val sb = StringBuilder(sizeOfRandomString)
    for (i in 0 until sizeOfRandomString) sb.append(ALLOWED_CHARACTERS[random.nextInt(
        ALLOWED_CHARACTERS.length)])
    return sb.toString()
}

/**
 * A null or empty number toasts enterMobileNumber and returns false. Otherwise the length must
 * equal phoneNumCount when that is non-zero, or 10 when it is zero.
 */
fun isValidMobileNo(phoneNumCount: Int, mobileNumber: String, baseContext :Context): Boolean {
    return if (!mobileNumber.isNullOrEmpty()) {
        // phoneNumCount.toString() is never empty, so this test reduces to phoneNumCount != 0.
        // Inside the branch the length is compared with phoneNumCount.
        if (!phoneNumCount.toString().contentEquals("0") && phoneNumCount.toString().isNotEmpty()) {
            if (mobileNumber.length != phoneNumCount) {
                baseContext.toast(baseContext.resources.getString(R.string.enterCorrectNumber))
                false
            } else {
                true
            }
        } else {
            if (mobileNumber.length != 10) {
                baseContext.toast(baseContext.resources.getString(R.string.enterCorrectNumber))
                false
            } else {
                true
            }
        }
    } else {
        baseContext.toast(baseContext.resources.getString(R.string.enterMobileNumber))
        false
    }
}

/**
 * Replaces all existing input filters on the field with a single length cap: phoneNumCount when
 * non-zero, otherwise 10. Any other filters are dropped.
 */
fun mobileNumberLengthSet(phoneNumCount: Int, etMobileNumber: TextInputEditText) {
    if (phoneNumCount.toString().isNotEmpty() && !phoneNumCount.toString().contentEquals("0")) {
        etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneNumCount))
    } else {
        etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }
}

/**
 * Same cap as the TextInputEditText overload, for a plain EditText.
 */
fun mobileNumberLengthSet(phoneNumCount: Int, etMobileNumber: EditText) {
    if (phoneNumCount.toString().isNotEmpty() && !phoneNumCount.toString().contentEquals("0")) {
        etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(phoneNumCount))
    } else {
        etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }
}


/**
 * Parses with the caller's pattern and returns the abbreviated weekday in the default locale.
 * Input that does not match throws ParseException.
 */
fun getDayOfWeek(dateString: String, format: String): String {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    val date: Date? = dateFormat.parse(dateString)

    return if (date != null) {
        val dayOfWeekFormat = SimpleDateFormat("EEE", Locale.getDefault())
        dayOfWeekFormat.format(date)
    } else {
        "Invalid Date"
    }
}

/**
 * Returns the day of the month without padding, for example "7" rather than "07".
 */
fun getDayOfMonth(dateString: String, format: String): String {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    val date: Date? = dateFormat.parse(dateString)

    return if (date != null) {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.get(Calendar.DAY_OF_MONTH).toString()
    } else {
        ""
    }
}
/**
 * Parses in the default locale but always prints the abbreviated month in English, whatever the
 * device language.
 */
fun getMonthInEnglish(dateString: String, format: String): String {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    val date: Date? = dateFormat.parse(dateString)
    return if (date != null) {
        val dayOfWeekFormat = SimpleDateFormat("MMM", Locale.ENGLISH)
        dayOfWeekFormat.format(date)
    } else {
        "Invalid Date"
    }
}

/**
 * Input is "yyyy-MM-dd hh:mm a" in the default time zone. The result is whole minutes from now,
 * truncated toward zero: 90,500 ms gives 1. A past time gives a negative number.
 */
fun getMinDiffFromFutureDate(futureDateTimeString: String): Int {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm a")
    val futureDate = dateFormat.parse(futureDateTimeString)
    val currentDate = Date() // Get the current date and time

    // Calculate the difference in minutes
    val timeDifferenceInMillis = futureDate.time - currentDate.time
    return (timeDifferenceInMillis / (1000 * 60)).toInt()
}
/**
 * The input is parsed with inputFormat and reformatted to outputFormat. A non-matching string
 * throws ParseException.
 */
fun convertDate(inputDate: String?, inputFormat: String, outputFormat: String): String {
    val inputSimpleDateFormat = SimpleDateFormat(inputFormat)
    val date = inputSimpleDateFormat.parse(inputDate)

    val outputSimpleDateFormat = SimpleDateFormat(outputFormat)
    return outputSimpleDateFormat.format(date)
}

// The forms some screens call the helpers above in: as values, or on their first argument.
@get:JvmName("todayDateValue") val todayDate: String get() = getTodayDate()
/**
 * These values are recomputed on every read, so each read returns the date at that moment.
 */
@get:JvmName("tomorrowDateValue") val tomorrowDate: String get() = getTomorrowDate()
@get:JvmName("todayDateDMMMYHm12Value") val todayDateDMMMYHm12: String get() = getTodayDateDMMMYHm12()
@get:JvmName("dealsDialogVisibilityValue") val dealsDialogVisibility: Boolean get() = getDealsDialogVisibility()
/**
 * The extension functions are renamed because String.getDateEDMY() compiles to a static
 * getDateEDMY(String), which has the same signature as the plain function above.
 */
@JvmName("dateEDMYOf") fun String.getDateEDMY(): String = getDateEDMY(this)
@JvmName("serverDateFormatOf") fun String.getServerDateFormat(): String = getServerDateFormat(this)
@JvmName("emailValidOf") fun String.isEmailValid(): Boolean = isEmailValid(this)
@JvmName("encryptToBase64Of") fun String.encryptToBase64(): String = encryptToBase64(this)
/**
 * Lets callers write phoneNumCount.mobileNumberLengthSet(field). The JvmName avoids a clash with
 * the two-argument function.
 */
@JvmName("mobileNumberLengthSetOn") fun Int.mobileNumberLengthSet(etMobileNumber: TextInputEditText) =
    mobileNumberLengthSet(this, etMobileNumber)
/**
 * Context-receiver form of firebaseLogEvent, forwarding the receiver as the context argument.
 */
@JvmName("firebaseLogEventFrom") fun Context.firebaseLogEvent(logEventName: String, eventKey: String, eventValue: String) =
    firebaseLogEvent(this, logEventName, eventKey, eventValue)
