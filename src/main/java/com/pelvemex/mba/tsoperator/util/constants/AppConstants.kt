/*
 * Top-level constants shared across screens: screen and activity tag strings, result codes,
 * date-format patterns, journey-direction flags and a few status and setting strings. Being const
 * vals, each is inlined into the code that reads it, so a changed value only takes effect once
 * callers are rebuilt.
 */
package com.pelvemex.mba.tsoperator.util.constants

const val SPLASH_DELAY = 0L
const val HOME_FRAGMENT = "home_page"
const val MY_BOOKING_FRAGMENT = "my_bookings"
const val WALLET_INFO = "wallet_info"
const val COACH_ACTIVITY = "coach_layout"
const val SPLASH_ACTIVITY = "splash_screen"
const val PASSENGER_DETAILS = "passenger_details"
const val PAYMENT_GATEWAY = "payment_gateway"
const val OPERATOR_NAME = "operator_name"
const val PAYMENT_DETAILS = "payment_details"
/**
 * Result codes run from 1001 to 1012 with no repeats, so a new one needs an unused number to keep
 * every code distinct.
 */
const val RESULT_CODE_CANCEL_TICKET_DATE = 1005
const val RESULT_CODE_DATE_AVAILABLE_ROUTE = 1012
const val RESULT_CODE_DATE = 1003
const val RESULT_CODE_DESTINATION = 1002
const val RESULT_CODE_EXISTING_CUSTOMER = 1010
const val RESULT_CODE_FILTER = 1008
const val RESULT_CODE_PASSPORT = 1011
const val RESULT_CODE_RETURN_DATE = 1009
const val RESULT_CODE_SIGNUP_DATE = 1007
const val RESULT_CODE_SOURCE = 1001
const val RESULT_CODE_UPDATE_TICKET_DATE = 1006
const val RESULT_CODE_VIEW_TICKET_DATE = 1004
/**
 * These use SimpleDateFormat pattern letters: hh with a gives the 12-hour clock plus an AM/PM
 * marker, HH gives the 24-hour clock, MMM a short month name and MMMM a full one.
 */
const val DATE_FORMAT_12 = "hh:mm a"
const val DATE_FORMAT_24 = "HH:mm"
const val DATE_FORMAT_DD_MMM_HH_MM = "dd MMM-HH:mm"
const val DATE_FORMAT_DD_MMM_YYYY = "dd MMM yyyy"
const val DATE_FORMAT_DD_MMM_YYYY_HH_MM = "dd MMM yyyy, hh:mm a"
/**
 * The backtick is not a pattern letter, so it is printed as-is just before the two-digit year.
 */
const val DATE_FORMAT_D_M_YY = "dd MMMM`yy"
const val DATE_FORMAT_E_D_M_YY = "EEE, dd MMMM`yy"
const val DATE_FORMAT_E_D_MMM_Y = "EEE, dd MMM yyyy"
const val DATE_FORMAT_E_D_M_Y = "EEE, dd MMMM yyyy"
const val DATE_FORMAT_MMM_DD_EEE_YYYY = "MMM dd EEE yyyy"
const val DATE_FORMAT_D_MON = "dd MMM"
const val DATE_FORMAT_D_MON2 = "d MMM"
const val DATE_FORMAT_D_MONTH = "dd MMMM"
const val DATE_FORMAT_D_M_Y = "dd-MM-yyyy"
const val DATE_FORMAT_D_M_Y_H_m_12 = "dd/MM/yyyy hh:mm a"
const val DATE_FORMAT_D_M_Y_slash = "dd/MM/yyyy"
const val DATE_FORMAT_EEE_D_MMM = "EEE, d MMM yyyy"
const val DATE_FORMAT_Y_M_D = "yyyy-MM-dd"
const val ONWARD = 0
const val RETURN = 1
const val PERMISSION_ID = 42
const val PAYMENT_FAILED = "payment_failed"
const val PAYMENT_SUCCESS = "payment_success"
const val MANDATORY = "Mandatory"
const val OPTIONAL = "Optional"
const val HIDE = "Hide"
const val ADD_MONEY = "add_money"

const val TECH_PROCESS_3_INDEX_OF_CODE = 0
const val TECH_PROCESS_3_INDEX_OF_TRANSACTION_ID = 3
const val TECH_PROCESS_3_INDEX_OF_AMOUNT = 6
/**
 * These hold the same strings as Flavours.MAIN_FLAVOUR and Flavours.CHARTED_BUS_FLAVOUR, so values
 * from either set of names compare equal.
 */
const val CHARTED_FLAVOR = "chartBusFlavor"
const val MAIN_FLAVOR = "mainFlavor"
