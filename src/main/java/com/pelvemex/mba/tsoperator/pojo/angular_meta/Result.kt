/*
 * Holds one operator's settings as Gson fills them from the result list of AngularMetaModel. The
 * fields are text and URLs, counts, nullable flags where a missing key stays null, and non-null
 * flags and counters whose defaults survive a missing key. Nested objects and lists are built by
 * their own model classes. Nothing here validates or converts values, so readers get the JSON text
 * as sent. @Expose only matters to a Gson instance built to require it.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/**
 * The operator's settings; the app reads the first entry only.
 */
class Result {
    @SerializedName("subdomain")
    @Expose
    var subdomain: String? = null

    @SerializedName("travels_name")
    @Expose
    var travelsName: String? = null

    @SerializedName("head_office_number")
    @Expose
    var headOfficeNumber: String? = null

    /**
     * The phone numbers are strings, so leading zeros and a leading + survive as sent.
     */
    @SerializedName("customer_helpline_number")
    @Expose
    var customerHelplineNumber: String? = null

    @SerializedName("operator_email")
    @Expose
    var operatorEmail: String? = null

    @SerializedName("favicon")
    @Expose
    var favicon: String? = null

    @SerializedName("big_logo")
    @Expose
    var bigLogo: String? = null

    @SerializedName("background_image")
    @Expose
    var backgroundImage: String? = null

    @SerializedName("mobile_home_logo_center_url")
    @Expose
    var mobileHomeLogoCenterURL: String? = null

    @SerializedName("mobile_home_logo_url")
    @Expose
    var mobileHomeLogoURL: String? = null

    @SerializedName("mobile_navigation_logo_url")
    @Expose
    var mobileNavigationLogoURL: String? = null

    @SerializedName("mobile_login_page_logo_url")
    @Expose
    var mobileLoginPageLogoURL: String? = null

    /**
     * androidUrl and iosUrl are stored side by side, and this class does not choose one by
     * platform.
     */
    @SerializedName("android_url")
    @Expose
    var androidUrl: String? = null

    @SerializedName("ios_url")
    @Expose
    var iosUrl: String? = null

    @SerializedName("currency_type")
    @Expose
    var currencyType: String? = null

    /**
     * "Forced Signup with OTP Login", or empty for a manual login.
     */
    @SerializedName("login_type")
    @Expose
    var loginType: String? = null

    /**
     * "id:name" pairs separated by commas, for example "1:Card,3:UPI".
     */
    @SerializedName("payment_types")
    @Expose
    var paymentTypes: String? = null

    /**
     * Country codes separated by commas.
     */
    @SerializedName("allowed_country_codes")
    @Expose
    var allowedCountryCodes: String? = null

    @SerializedName("offer_message")
    @Expose
    var offerMessage: String? = null

    @SerializedName("open_tic_tnc")
    @Expose
    var openTicTnc: String? = null

    @SerializedName("pre_post_tnc")
    @Expose
    var prePostTnc: String? = null

    /**
     * serverDate and serverDateFormat arrive as separate strings, and nothing in this class parses
     * one with the other.
     */
    @SerializedName("server_date")
    @Expose
    var serverDate: String? = null

    @SerializedName("server_date_format")
    @Expose
    var serverDateFormat: String? = null

    @SerializedName("trackingo_url")
    @Expose
    var trackingoUrl: String? = null

    @SerializedName("trackingo_api_key")
    @Expose
    var trackingoApiKey: String? = null

    /**
     * A list of strings that is null, not empty, when the key is absent.
     */
    @SerializedName("nationality")
    @Expose
    var nationality: List<String>? = null

    /**
     * maxseatsPerEticket and phoneNumberCount are nullable Int, so a missing key gives null rather
     * than 0, unlike advanceBookingDays below.
     */
    @SerializedName("maxseats_per_eticket")
    @Expose
    var maxseatsPerEticket: Int? = null

    @SerializedName("phone_number_count")
    @Expose
    var phoneNumberCount: Int? = null

    /**
     * Days ahead a journey may be booked.
     */
    @SerializedName("advance_booking_days")
    @Expose
    var advanceBookingDays: Int = 0

    /**
     * This is read as a Double, so a JSON number such as 2.5 keeps its fraction. It is null when
     * the key is absent.
     */
    @SerializedName("cancel_protect_percentage")
    @Expose
    var cancelProtectPercentage: Double? = null

    /**
     * From here to couponIdDetails, every flag is a nullable Boolean with three states: true,
     * false, and null for a missing key. A test such as == true treats null like false.
     */
    @SerializedName("is_general_login")
    @Expose
    var isGeneralLogin: Boolean? = null

    @SerializedName("is_bima_enabled")
    @Expose
    var isBimaEnabled: Boolean? = null

    @SerializedName("is_round_trip")
    @Expose
    var isRoundTrip: Boolean? = null

    @SerializedName("is_passport_detail_enabled")
    @Expose
    var isPassportDetailEnabled: Boolean? = null

    @SerializedName("is_allow_cash_credit_in_public_side")
    @Expose
    var isAllowCashCreditInPublicSide: Boolean? = null

    @SerializedName("is_phone_booking_allowed")
    @Expose
    var isPhoneBookingAllowed: Boolean? = null

    @SerializedName("is_coupon_allowed")
    @Expose
    var isCouponAllowed: Boolean? = null

    @SerializedName("is_coupon_validate_with_otp")
    @Expose
    var isCouponValidateWithOtp: Boolean? = null

    @SerializedName("is_remove_cancel_option_from_public_side")
    @Expose
    var isRemoveCancelOptionFromPublicSide: Boolean? = null

    @SerializedName("show_whatsapp_chat_in_public")
    @Expose
    var showWhatsappChatInPublic: Boolean? = null

    @SerializedName("enable_otp_on_signup")
    @Expose
    var enableOtpOnSignup: Boolean? = null

    @SerializedName("hide_prepost_pone")
    @Expose
    var hidePrepostPone: Boolean? = null

    @SerializedName("send_booking_via_whatsapp")
    @Expose
    var sendBookingViaWhatsapp: Boolean? = null

    @SerializedName("charges_inclusive")
    @Expose
    var chargesInclusive: Boolean? = null

    @SerializedName("wallet_booking")
    @Expose
    var walletBooking: Boolean? = null

    @SerializedName("allow_bp_dp_fare")
    @Expose
    var allowBpDpFare: Boolean? = null

    @SerializedName("allow_package_request")
    @Expose
    var allowPackageRequest: Boolean? = null

    @SerializedName("is_cancel_protect")
    @Expose
    var isCancelProtect: Boolean? = null

    @SerializedName("is_cancel_protect_mandatory")
    @Expose
    var isCancelProtectMandatory: Boolean? = null

    @SerializedName("is_pop_up_enabled")
    @Expose
    var isPopUpEnabled: Boolean? = null

    @SerializedName("search_autocomplete")
    @Expose
    var searchAutocomplete: Boolean? = null

    @SerializedName("is_recent_searches")
    @Expose
    var isRecentSearches: Boolean? = null

    @SerializedName("sort_with_city")
    @Expose
    var sortWithCity: Boolean? = null

    @SerializedName("is_allow_smart_miles")
    @Expose
    var isAllowSmartMiles: Boolean? = null

    @SerializedName("show_contact_us")
    @Expose
    var showContactUs: Boolean? = null

    @SerializedName("coupon_id_details")
    @Expose
    var couponIdDetails: Boolean? = null

    /**
     * The flags below are copied without a null check, so an absent key reads as false.
     */
    @SerializedName("is_promotional_wallet")
    @Expose
    var isPromotionalWallet: Boolean = false

    /**
     * A non-null Kotlin Boolean compiles to a primitive field, and Gson does not write a JSON null
     * into a primitive, so an explicit null also leaves these flags false.
     */
    @SerializedName("is_razor_pay_pgused")
    @Expose
    var isRazorPayPGUsed: Boolean = false

    @SerializedName("enable_in_app_store_rating")
    @Expose
    var enableInAppStoreRating: Boolean = false

    @SerializedName("hide_bus_ticket_text")
    @Expose
    var hideBusTicketText: Boolean = false

    @SerializedName("hide_home_background_color")
    @Expose
    var hideHomeBackgroundColor: Boolean = false

    @SerializedName("allow_cash_coupon_validation_with_phone_number")
    @Expose
    var allowCashCouponValidationWithPhoneNumber: Boolean = false

    /**
     * Gson builds the nested objects below from AppColorCodes, PassengerDetailsConfig and
     * CheckForUpdate, and each is null when its key is absent.
     */
    @SerializedName("app_color_codes")
    @Expose
    var appColorCodes: AppColorCodes? = null

    @SerializedName("passenger_details_config")
    @Expose
    var passengerDetailsConfig: PassengerDetailsConfig? = null

    /**
     * Despite the is prefix, this holds a CheckForUpdate object, not a Boolean.
     */
    @SerializedName("is_check_for_update")
    @Expose
    var isCheckForUpdate: CheckForUpdate? = null

    @SerializedName("feedback_type")
    @Expose
    var feedbackType: List<FeedbackType>? = null

    /**
     * This is the only list here declared mutable, so readers may add or remove dropdown entries
     * in place.
     */
    @SerializedName("offers_dropdown")
    @Expose
    var offersDropdown: MutableList<OffersDropdown>? = null

    @SerializedName("offer_pages")
    @Expose
    var offerPages: List<OfferPage>? = null

    @SerializedName("id_card_types")
    @Expose
    var idCardTypes: List<IdCardType>? = null

    /**
     * Entries are PayGayType objects from the service_details package.
     */
    @SerializedName("pg_charges")
    @Expose
    var pgCharges: List<PayGayType>? = null

    /**
     * This starts as an empty ArrayList, so when the key is absent readers get an empty list
     * rather than null.
     */
    @SerializedName("rb_virtual_banks")
    @Expose
    var rbVirtualBanks: List<rb_virtual_banks> = ArrayList()
}
