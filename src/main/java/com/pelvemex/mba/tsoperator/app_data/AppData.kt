/*
 * Holds the operator settings and the current booking's dates as mutable properties of a single
 * object, so every screen in the process shares one copy. Flags marked @JvmField are plain public
 * fields to Java callers; the paired isX properties and the isX(), getX() and setX(...) functions
 * add other call forms, named so that they do not clash with accessors Kotlin generates.
 */
package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * The operator's settings for this run of the app, filled from the operator configuration when the
 * splash, login or signup screen receives it, and a few values of the current booking. Nothing
 * here is stored: a new process starts from the defaults below.
 *
 * Some screens read a flag as isX, or call isX(), getX() or setX(...), where the configuration sets
 * it as x; those forms below read and write the same value.
 */
object AppData {

    // operator and its links
    var operatorName = ""
    var operatorEmail = ""
    var subDomainName = ""
    var customerHelplineNumber = ""
    var headOfficeNumber = ""
    /**
     * Nullable, unlike iosUrl, so readers must handle null as well as empty.
     */
    var androidUrl: String? = ""
    var iosUrl = ""
    var trackingo_url: String? = ""
    var trackingo_api_key = ""
    var serverDate = ""
    var offerMessage = ""

    // logos and home screen look
    var smallLogo = ""
    var bigLogo = ""
    var backgroundImage: String? = null
    var mobileHomeLogoURL: String? = null
    var mobileHomeLogoCenterURL: String? = null
    var mobileNavigationLogoURL: String? = null
    var mobileLoginPageLogoURL: String? = null
    var hideHomeBackgroundColor = false
    /**
     * A nullable Boolean that isHideBusTicketText passes through as it is, so a check such as ==
     * true treats null as false.
     */
    var hideBusTicketText: Boolean? = false
    val isHideBusTicketText: Boolean? get() = hideBusTicketText

    // booking rules
    @JvmField var currencyType = ""
    /**
     * Zero until the configuration arrives.
     */
    var advanceBookingDays = 0
    var maxSeats = 0
    var phoneNumCount = 0
    var allowedCountryCodes = ""
    var loginType: String? = ""
    var chargesInclusive = false
    var searchAutocomplete = false
    var sortWithCity = false
    var showContactUs = false
    var hidePostPone = false
    var sendBookingViaWhatsapp = false
    var isWhatsappChatEnabled = false
    var enableOtpOnSignUp = false
    var enableInAppStoreRating = false
    var allowPackageRequest: Boolean? = false
    var razorPayPGUsed = false
    var payment_types: String? = null
    /**
     * A Double that stays 0.0 until the configuration sets it.
     */
    var cancelProtectPercentage = 0.0

    @JvmField var roundTrip = false
    /**
     * This val compiles to a getter named isRoundTrip(), which is why the function form below
     * needs another JVM name.
     */
    val isRoundTrip: Boolean get() = roundTrip

    @JvmField var bimaEnabled = false
    val isBimaEnabled: Boolean get() = bimaEnabled

    @JvmField var allowBpDpFare = false
    val isAllowBpDpFare: Boolean get() = allowBpDpFare

    @JvmField var walletBooking = false
    val isWalletBooking: Boolean get() = walletBooking

    @JvmField var promotionalWallet = false
    val isPromotionalWallet: Boolean get() = promotionalWallet

    var generalLogin = false
    val isGeneralLogin: Boolean get() = generalLogin

    var allowCashCredit = false
    val isAllowCashCredit: Boolean get() = allowCashCredit

    var allowSmartMiles = false
    val isAllowSmartMiles: Boolean get() = allowSmartMiles

    var couponAllowed = false
    val isCouponAllowed: Boolean get() = couponAllowed

    var couponValidateWithOtp = false
    val isCouponValidateWithOtp: Boolean get() = couponValidateWithOtp

    var popUpEnabled = false
    val isPopUpEnabled: Boolean get() = popUpEnabled

    var recentSearches = false
    val isRecentSearches: Boolean get() = recentSearches

    var removeCancelOptionFromPublicSide = false
    val isRemoveCancelOptionFromPublicSide: Boolean get() = removeCancelOptionFromPublicSide

    /**
     * These fields have no paired val, so the isX() functions below compile without JVM name
     * clashes.
     */
    @JvmField var cancelProtect = false
    @JvmField var cancelProtectMandatory = false
    @JvmField var passportDetailEnabled = false
    @JvmField var phoneBookingAllowed = false
    @JvmField var allowCashCouponValidationWithPhoneNumber = false

    // lists from the configuration
    var rbVirtualBanks: MutableList<rb_virtual_banks> = ArrayList()
    var offerPages: List<OfferPage>? = ArrayList()
    @JvmField var offerDropDown: MutableList<OffersDropdown> = ArrayList()
    var feedbackTypesHash: List<FeedbackType> = ArrayList()
    var idCardTypes: List<IdCardType> = ArrayList()
    /**
     * Starts null, unlike the lists around it, so readers must check for null.
     */
    var nationalityList: List<String>? = null
    var passengerDetailsConfig: PassengerDetailsConfig? = null
    var recentSearch: MutableList<RecentSearch>? = ArrayList()

    // the booking in progress
    @JvmField var addMoney = false
    /**
     * Java sees isAddMoney() and setAddMoney(...) here, plus the public addMoney field; all three
     * reach the same value.
     */
    var isAddMoney: Boolean
        get() = addMoney
        set(value) {
            addMoney = value
        }
    @JvmField var selectFirstOption = false
    /**
     * Nullable, while the other dates start empty.
     */
    @JvmField var departureDate: String? = null
    @JvmField var departureDateR: String? = null
    @JvmField var bpDate = ""
    @JvmField var bpDateR = ""
    var dpDate = ""
    var dpDateR = ""
    var arrivalDate = ""
    var arrivalDateR = ""
    @JvmField var nextDate = ""

    // the call forms some screens use for the values above
    @JvmName("isRoundTripNow") fun isRoundTrip() = roundTrip
    @JvmName("isBimaEnabledNow") fun isBimaEnabled() = bimaEnabled
    @JvmName("isAllowBpDpFareNow") fun isAllowBpDpFare() = allowBpDpFare
    @JvmName("isWalletBookingNow") fun isWalletBooking() = walletBooking
    @JvmName("isPromotionalWalletNow") fun isPromotionalWallet() = promotionalWallet
    fun isCancelProtect() = cancelProtect
    fun isCancelProtectMandatory() = cancelProtectMandatory
    fun isPassportDetailEnabled() = passportDetailEnabled
    fun isPhoneBookingAllowed() = phoneBookingAllowed
    fun getAllowCashCouponValidationWithPhoneNumber() = allowCashCouponValidationWithPhoneNumber
    fun getCurrencyType() = currencyType
    fun getOfferDropDown() = offerDropDown

    fun setBimaEnabled(enabled: Boolean) {
        bimaEnabled = enabled
    }

    fun setSelectFirstOption(select: Boolean) {
        selectFirstOption = select
    }

    fun setDepartureDate(date: String) {
        departureDate = date
    }

    fun setDepartureDateR(date: String) {
        departureDateR = date
    }

    fun setBpDate(date: String) {
        bpDate = date
    }

    fun setBpDateR(date: String) {
        bpDateR = date
    }

    fun setNextDate(date: String) {
        nextDate = date
    }
}
