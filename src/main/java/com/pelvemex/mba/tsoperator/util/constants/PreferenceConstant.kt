/*
 * String keys, nearly all starting with "pref ", for individually saved values such as the
 * searched route, the chosen bus and stops, fares, reservation ids, tax settings and cached
 * config. Every key text is distinct. Where a key is used to save a value, editing its text later
 * leaves values saved under the old text unread.
 */
package com.pelvemex.mba.tsoperator.util.constants

const val PREF_DESTINATION_LIST = "pref destination"
const val PREF_ORIGIN_LIST = "pref origin"
const val PREF_APP_SERVER_DATE_FORMAT = "pref app date format"
const val PREF_RECENT_SEARCH = "pref recent search data"
const val PREF_SOURCE = "pref source"
const val PREF_DESTINATION = "pref dest"
const val PREF_TRAVEL_DATE = "pref travel date"
const val PREF_RETURN_DATE = "pref return date"
const val PREF_IS_RETURN_TYPE = "pref is return type"
const val PREF_LOGIN_DATA = "pref login data"

const val PREF_REGISTRATION_NAME = "pref registration name"

/**
 * A few keys, such as this one and the GST validation, language and virtual-payment keys, are
 * upper-case and lack the "pref " start. Keys match by exact text, so their case must stay as
 * written.
 */
const val PREF_PHONE_NUMBER = "PHONE NUMBER"
const val PREF_DEPARTURE_DATE = "pref departure date"
const val PREF_ARRIVAL_DATE = "pref arrival date"
const val PREF_JOURNEY_DURATION = "pref journey duration"
const val PREF_BUS_NAME = "pref bus name"
const val PREF_BUS_TYPE = "pref bus type"
const val PREF_DEPARTURE_TIME = "pref departure time"
const val PREF_ARRIVAL_TIME = "pref arrival time"
const val PREF_BOARDING = "pref boarding"
const val PREF_BOARDING_ID = "pref boarding id"
const val PREF_DROPPING = "pref dropping"
const val PREF_DROPPING_ID = "pref dropping id"
const val PREF_TOTAL_FARE = "pref total fare"
/**
 * The _RETURN keys give the return leg its own key beside each onward one, so values for both legs
 * can be kept at once.
 */
const val PREF_JOURNEY_DURATION_RETURN = "pref journey duration return"
const val PREF_DEPARTURE_TIME_RETURN = "pref departure time return"
const val PREF_ARRIVAL_TIME_RETURN = "pref arrival time return"
const val PREF_TOTAL_FARE_RETURN = "pref total fare return"
const val PREF_RESERVATION_ID = "pref reservation id"
const val PREF_RESERVATION_ID_RETURN = "pref reservation id return"
const val PREF_SOURCE_ID = "pref source id"
/**
 * The _COPY keys differ from PREF_SOURCE_ID and PREF_DESTINATION_ID, so a value kept under them is
 * not overwritten by a write to those keys.
 */
const val PREF_SOURCE_ID_COPY = "pref source id copy"
const val PREF_DESTINATION_ID_COPY = "pref destination id copy"
const val PREF_DESTINATION_ID = "pref dest id"
const val PREF_GST_VALIDATIONS = "GST VALIDATIONS"
const val PREF_GST_NUMBER = "pref gst number"
const val PREF_TAX_STATUS = "pref tax status"
const val PREF_IS_GST_APPLICABLE = "pref gst applicable"
const val PREF_JOURNEY_DATE = "pref journey date"
const val PREF_PRE_POST_TNC = "pref pre_post_tnc"
const val PREF_OPEN_TNC = "pref open_tic_tnc"
const val PREF_HIDE_BACKGROUND_COLOR = "pref hide background color"
const val PREF_JOURNEY_DATE_CHANGED = "pref journey date changed"
const val PREF_JOURNEY_DATE_DAY = "pref journey date day"
/**
 * BPDP_FARE and PROMOTION_COUPON lack the PREF_ prefix in their names and the "pref " start in
 * their text.
 */
const val BPDP_FARE = "BPDP fare"
const val PREF_CLOUD_TITLE = "pref cloud title"
const val PREF_CLOUD_MESSAGE = "pref cloud message"
const val PREF_CLOUD_IMAGE = "pref cloud image"
const val PREF_FCM_TOKEN = "pref fcm token"
const val PREF_WHATSAPP_CONFIG_DATA = "pref whatsapp config data"
const val PREF_HIDE_BUS_TICKET_TEXT = "pref hide bus ticket text"
const val PREF_JOURNEY_DATE_DAY_RETURN = "pref journey date day return"
const val PREF_LANGUAGE = "LANGUAGE"
const val PREF_SINGLE_DESTINATION_PAIR_LIST = "pref single destination pair list"
const val PREF_APP_COLOR_DATA = "pref app color data"
const val PREF_SEATS_WITH_COMMA = "pref seats with comma"
const val PREF_VIRTUAL_PAYMENT = "VIRTUAL PAYMENT"
const val PROMOTION_COUPON = "promotion coupon"
