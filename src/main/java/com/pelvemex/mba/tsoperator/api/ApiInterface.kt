/*
 * Declares each endpoint for Retrofit, which builds the implementation at run time: each method
 * maps to one path, its @Query arguments become URL parameters, its @Header arguments become
 * request headers, and a @Body object is written by the Retrofit instance's converter. Most
 * methods return a Call that the caller must enqueue or execute, such as through
 * ApiRepo.callRetrofit with a url string that names the response; the first one reads the operator
 * settings as a suspend function returning Response instead. Query and header arguments that are
 * null are left out of the request, and Boolean or Int arguments go out as their text, such as
 * true or 5.
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The operator's booking API. Paths are relative to APIClient.BASE_URL. Reads are GETs with query
 * parameters, actions are POSTs; the customer's authentication token travels in the
 * Authorization header. Screens tell responses apart by the request text, and some of them by a
 * substring of the path ("ticket_details", "fare_break_up", "get_customer_balance",
 * "get_boarding_stages.json"), so those words appear only in the paths whose responses they mark.
 */
interface ApiInterface {

    // Operator settings, session and misc

    @GET("operator_meta.json")
    suspend fun getAngularMetaData(
        @Query("platform") platform: String,
        @Header("Authorization") authToken: String
    ): Response<AngularMetaModel>

    /**
     * Same request as getAngularMetaData, but as a Call for callback code; an HTTP error status
     * arrives in onResponse, not onFailure, so callers must check isSuccessful.
     */
    @GET("operator_meta.json")
    fun getAngularMeta(
        @Query("platform") platform: String,
        @Header("Authorization") authToken: String
    ): Call<AngularMetaModel>

    /**
     * Sends is_mobile_app as text; the reply is parsed into WhatsappConfiguration.
     */
    @GET("chat_config.json")
    fun getChatConfig(@Query("is_mobile_app") isMobileApp: String): Call<WhatsappConfiguration>

    /**
     * A GET with no query parameters; only the Authorization header varies between calls.
     */
    @GET("recent_searches.json")
    fun getRecentSearch(@Header("Authorization") authToken: String): Call<RecentSearchModel>

    /**
     * A POST whose data travels entirely in the query, fcm_token and device_id, with no body; the
     * reply is parsed into the same CancelDataPojo type as the cancellation calls.
     */
    @POST("device_tokens.json")
    fun sendFCMToken(
        @Query("fcm_token") fcmToken: String,
        @Header("Authorization") authToken: String,
        @Query("device_id") deviceId: String
    ): Call<CancelDataPojo>

    /**
     * Takes no parameters and sends no token.
     */
    @GET("about_us.json")
    fun aboutUs(): Call<AboutUsModel>

    /** Replies {"privacy_policy": "<html>"}. */
    @GET("privacy_policy.json")
    fun privacyPolicy(): Call<JsonObject>

    /**
     * The reply is a JSON array, parsed into a list of ContactUs.
     */
    @GET("contact_us.json")
    fun contactUs(): Call<List<ContactUs>>

    /**
     * Also a JSON array with no parameters, but parsed into ContactUsCity items.
     */
    @GET("contact_us_by_city.json")
    fun contactUsSortWithCity(): Call<List<ContactUsCity>>

    /**
     * The reply is kept as a raw JsonObject, so the caller reads its fields by name.
     */
    @GET("package_form.json")
    fun getpackageFormVerification(@Header("Authorization") authToken: String): Call<JsonObject>

    /**
     * Takes a prebuilt okhttp RequestBody, which Retrofit sends as it is, so the caller chooses
     * the content type and encoding.
     */
    @POST("package_booking.json")
    fun package_booking(
        @Header("Authorization") authToken: String,
        @Body body: RequestBody
    ): Call<PackageBookingSuccess>

    // Account

    @POST("login.json")
    fun login(@Query("platform") platform: String, @Body loginRequest: LoginRequest): Call<LoginModel>

    /**
     * referral_code is non-null and so always present in the query, next to the SignupRequest
     * body.
     */
    @POST("signup.json")
    fun signup(
        @Query("referral_code") referralCode: String,
        @Body signupRequest: SignupRequest
    ): Call<SignUpModel>

    /**
     * mobile_number may be null, in which case Retrofit drops it and only device_id is sent; the
     * reply type is shared with forgotPassword.
     */
    @POST("login_otp.json")
    fun loginWithOtp(
        @Query("mobile_number") mobileNumber: String?,
        @Query("device_id") deviceId: String
    ): Call<ForgotPasswordModel>

    /**
     * The Kotlin argument named type goes out as format; a null mobile_number, otp or key is
     * dropped from the query while the other four are always sent.
     */
    @POST("confirm_login_otp.json")
    fun confirmLoginWithOtp(
        @Query("platform") platform: String,
        @Query("mobile_number") mobileNumber: String?,
        @Query("device_id") deviceId: String,
        @Query("otp") otp: String?,
        @Query("os") os: String,
        @Query("format") type: String,
        @Query("key") key: String?
    ): Call<LoginModel>

    /**
     * A null mobile_number leaves this POST with no parameters at all.
     */
    @POST("validate_mobile.json")
    fun validateMobileNumber(@Query("mobile_number") mobileNumber: String?): Call<ValidateMobileModel>

    @POST("forgot_password.json")
    fun forgotPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): Call<ForgotPasswordModel>

    /**
     * A body-only POST, with no token and no device id.
     */
    @POST("reset_password.json")
    fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest): Call<ResetPasswordModel>

    /**
     * Sends device_id, token and body together; the reply is parsed as LoginModel, the login reply
     * type.
     */
    @POST("change_password.json")
    fun changePassword(
        @Query("device_id") deviceId: String,
        @Header("Authorization") authToken: String,
        @Body changePasswordRequest: ChangePasswordRequest
    ): Call<LoginModel>

    /**
     * Reads the profile with the token as its only input.
     */
    @GET("personal_info.json")
    fun getPersonalInfoApi(@Header("Authorization") authToken: String): Call<PersonalInfoResponse>

    /**
     * Carries no Authorization header, only device_id and the request body; the reply is a
     * LoginModel.
     */
    @POST("account_status.json")
    fun activateDeactivateAccountApi(
        @Query("device_id") deviceId: String,
        @Body deactivateAccountRequest: DeactivateAccountRequest
    ): Call<LoginModel>

    /**
     * Token only; the reply is parsed into ReferAndEarnModel.
     */
    @GET("refer_and_earn.json")
    fun referAndEarnApi(@Header("Authorization") authToken: String): Call<ReferAndEarnModel>

    /** The travellers of the customer's earlier bookings. */
    @GET("existing_travellers.json")
    fun getExistingTravellers(@Header("Authorization") authToken: String): Call<List<TravellersList>>

    /** Saves the profile; the reply has the shape of personal_info.json. */
    @POST("update_personal_info.json")
    fun updatePersonalInfo(
        @Header("Authorization") authToken: String,
        @Query("first_name") firstName: String,
        @Query("last_name") lastName: String,
        @Query("email") email: String,
        @Query("mobile_number") mobileNumber: String
    ): Call<PersonalInfoResponse>

    /** The customer's smart-miles balance: code and points. */
    @GET("smart_miles.json")
    fun getSmartMilesPoints(@Header("Authorization") authToken: String): Call<JsonObject>

    // Search, seat layout and fare

    @GET("city_pairs.json")
    fun destinationPair(
        @Query("app_bima_enabled") appBimaEnabled: String,
        @Query("response_format") responseFormat: String,
        @Query("device_id") deviceId: String
    ): Call<DestinationPairModel>

    /**
     * A plain JSON array of cities with no parameters.
     */
    @GET("cities.json")
    fun singleDestinationPair(): Call<List<SingleDestinationPair>>

    /**
     * Takes no parameters and no token.
     */
    @GET("deals.json")
    fun deals(): Call<DealsModel>

    /**
     * Sends no token, so the request depends only on origin, destination and date.
     */
    @GET("available_routes.json")
    fun availableRoutes(
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") travelDate: String
    ): Call<AvailableRoutesModel>

    /**
     * Same path and query as availableRoutes, plus the Authorization header.
     */
    @GET("available_routes.json")
    fun availableRoutesWithToken(
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") travelDate: String,
        @Header("Authorization") authToken: String
    ): Call<AvailableRoutesModel>

    /**
     * Every query argument is nullable, and any null one is left off, so a call with only res_id
     * set still reaches service_details.json.
     */
    @GET("service_details.json")
    fun serviceDetails(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("device_id") deviceId: String?,
        @Header("Authorization") authToken: String
    ): Call<ServiceDetails>

    /**
     * Adds boarding_at and drop_off to the serviceDetails query; with both null it sends exactly
     * the request serviceDetails sends.
     */
    @GET("service_details.json")
    fun serviceDetailsBPDP(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("device_id") deviceId: String?,
        @Header("Authorization") authToken: String,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?
    ): Call<ServiceDetails>

    @GET("service_details.json?is_bima=true")
    fun serviceDetailsBima(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("device_id") deviceId: String?,
        @Header("Authorization") authToken: String
    ): Call<ServiceDetails>

    /**
     * Mixes a FareBreakupRequest body with fifteen query parameters and the token header;
     * is_cancel_protect is a Boolean and goes out as true or false, while the nullable ids and
     * flags are dropped when null.
     */
    @POST("fare_break_up.json")
    fun fareBreakup(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("seat_numbers") seatNumbers: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_mobile_app") isMobileApp: String,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String?,
        @Query("return_res_id") returnResId: String,
        @Header("Authorization") authToken: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body fareBreakupRequest: FareBreakupRequest
    ): Call<FareBreakupModel>

    // Offers, booking and payment

    @GET("deals_for_reservation.json")
    fun dealForReservation(
        @Query("res_id") resId: String,
        @Query("coupon_type") couponType: String,
        @Query("device_id") deviceId: String,
        @Header("Authorization") authToken: String,
        @Query("is_android") isAndroid: String
    ): Call<DealForReservation>

    /**
     * The reply is raw JSON; all five arguments are non-null and always sent.
     */
    @GET("previous_pnr.json")
    fun getPreviousPnr(
        @Header("Authorization") authToken: String,
        @Query("previous_pnr") previousPnr: String,
        @Query("res_id") resId: String,
        @Query("seat_numbers") seatNumbers: String,
        @Query("phone_number") phoneNumber: String
    ): Call<JsonObject>

    /**
     * Sends no token; email and phone may be null and are then dropped, and the Kotlin name
     * responseFormat goes out as format.
     */
    @POST("validate_coupon.json")
    fun validateCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email") email: String?,
        @Query("format") responseFormat: String,
        @Query("phone") phone: String?
    ): Call<ValidateCouponModel>

    /**
     * The reply is a JSON array parsed into a list, not a single object.
     */
    @POST("validate_coupon_otp.json")
    fun validateCouponOtp(
        @Query("coupon_code") couponCode: String?,
        @Query("otp") otp: String,
        @Query("key") key: String?,
        @Query("device_id") deviceId: String?
    ): Call<List<ValidateCouponOtp>>

    /**
     * Like validateCouponOtp, any null argument is left out of the query.
     */
    @POST("resend_coupon_otp.json")
    fun resendOtpForCoupon(
        @Query("coupon_code") couponCode: String?,
        @Query("email") email: String?,
        @Query("device_id") deviceId: String?
    ): Call<JsonObject>

    /**
     * Every query argument but native_app_type is non-null and always sent; the raw JsonObject
     * reply is left for the caller to read.
     */
    @POST("book_ticket.json")
    fun bookETicket(
        @Query("res_id") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("seat_numbers") seatNumbers: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") payGayType: String,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("is_bima") isBima: String,
        @Query("device_id") deviceId: String,
        @Header("Authorization") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body bookETicketRequest: BookETicketRequest
    ): Call<JsonObject>

    /**
     * Takes the bookETicket parameters plus return_res_id, return_boarding_at, return_drop_off and
     * return_seat_numbers for the second leg, with a RoundTripRequest body; here native_app_type
     * is non-null and always sent.
     */
    @POST("book_round_trip.json")
    fun roundTripTicket(
        @Query("res_id") resId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("seat_numbers") seatNumbers: String,
        @Query("referral_code") referralCode: String,
        @Query("pay_gay_type") payGayType: String,
        @Query("return_res_id") returnResId: String,
        @Query("return_boarding_at") returnBoardingAt: String,
        @Query("return_drop_off") returnDropOff: String,
        @Query("return_seat_numbers") returnSeatNumbers: String,
        @Query("native_app_type") nativeAppType: String,
        @Query("is_e_phone_booking") isEPhoneBooking: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("device_id") deviceId: String,
        @Query("is_bima") isBima: String,
        @Header("Authorization") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body roundTripRequest: RoundTripRequest
    ): Call<JsonObject>

    /** Posts the booking's payment fields to the gateway address the booking reply named. */
    @FormUrlEncoded
    @POST
    fun payment(@Url payGayUrl: String, @FieldMap fields: HashMap<String, String>): Call<String>

    /**
     * The reply is read as a plain String rather than a parsed object.
     */
    @POST("phonepe_success.json")
    fun phonePeSuccess(
        @Query("pnr_number") pnrNumber: String,
        @Query("is_mobile_app") isMobileApp: String
    ): Call<String>

    /**
     * Reports a payment by PNR and the gateway's payment id; is_mobile_app is sent as text here.
     */
    @POST("razorpay_success.json")
    fun razorPaySuccess(
        @Query("pnr_number") pnrNumber: String,
        @Query("payment_id") paymentId: String,
        @Query("is_mobile_app") isMobileApp: String
    ): Call<JsonObject>

    /**
     * Mirrors razorPaySuccess, with order_id in place of payment_id.
     */
    @POST("razorpay_failure.json")
    fun razorPayFailure(
        @Query("pnr_number") pnrNumber: String,
        @Query("order_id") orderId: String,
        @Query("is_mobile_app") isMobileApp: String
    ): Call<JsonObject>

    /**
     * is_mobile_app is a Boolean here, sent as true or false, where the other payment callbacks
     * take it as text; the encrypted response travels in the query string.
     */
    @POST("conpay_techprocess3.json")
    fun conPayTechProcess3Api(
        @Query("pnr_number") pnrNumber: String,
        @Query("response") encryptedResponse: String,
        @Query("is_mobile_app") isMobileApp: Boolean
    ): Call<String>

    /** Asked of the PhonePe host, on its own Retrofit. */
    @GET("pg/v1/status/{merchantId}/{merchantTransactionId}")
    fun getPhonepeTransactionStatus(
        @Header("X-VERIFY") checksum: String,
        @Header("X-MERCHANT-ID") merchantIdHeader: String,
        @Path("merchantId") merchantId: String,
        @Path("merchantTransactionId") merchantTransactionId: String
    ): Call<PhonepeStatus>

    // Tickets, cancellation and wallet

    @GET("ticket_details.json")
    fun ticketDetails(
        @Query("pnr_number") pnrErs: String,
        @Query("firebase_token") firebaseToken: String,
        @Query("redirection_url") redirectionUrl: String
    ): Call<TicketDetailsModel>

    /**
     * All four inputs are required strings, the token in the header and the rest in the query.
     */
    @GET("tax_invoice.json")
    fun taxInvoiceApi(
        @Header("Authorization") authToken: String,
        @Query("pnr_number") pnrNumber: String,
        @Query("travel_date") travelDate: String,
        @Query("email") email: String
    ): Call<TaxInvoiceResponse>

    /**
     * The reply is a bare JSON array, not an object.
     */
    @GET("feedback_queries.json")
    fun feedbackQueries(): Call<JsonArray>

    /** Replies {"code": 200, "message": "..."}. */
    @POST("rate_service.json")
    fun rateService(
        @Header("Authorization") authToken: String,
        @Query("pnr_number") pnrNumber: String,
        @Query("rating") rating: Int,
        @Query("comment") comment: String
    ): Call<JsonObject>

    /** Sends feedback of one of the operator's feedback types: reply code and message. */
    @POST("feedback.json")
    fun sendFeedback(
        @Query("feedback_type") feedbackType: String,
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("comments") comments: String
    ): Call<JsonObject>

    /** Moves a booked ticket to another travel date: reply code and message. */
    @POST("pre_postpone_ticket.json")
    fun prePostponeTicket(
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("new_travel_date") newTravelDate: String
    ): Call<JsonObject>

    /**
     * Payment fields for a phone (held) booking, as the booking reply gives them for the gateway:
     * pay_gay_url, pnr_number and the fields to post; or code and message.
     */
    @POST("pay_phone_booking.json")
    fun payPhoneBooking(
        @Query("pnr_number") pnrNumber: String,
        @Header("Authorization") authToken: String
    ): Call<JsonObject>

    /**
     * Sends two credentials as headers, Authorization and X-Customer-Token, and no query.
     */
    @GET("bookings.json")
    fun getBooking(
        @Header("Authorization") authToken: String,
        @Header("X-Customer-Token") customerToken: String
    ): Call<BookingModel>

    /**
     * Sends res_id and city_id with no token; the reply type is shared with updateTicketDetails.
     */
    @GET("get_boarding_stages.json")
    fun getBoardingPoints(
        @Query("res_id") resId: String,
        @Query("city_id") cityId: String
    ): Call<BoardingStageDetail>

    /**
     * A POST whose reply is parsed into BoardingStageDetail, the type getBoardingPoints also uses.
     */
    @POST("update_ticket.json")
    fun updateTicketDetails(
        @Query("pnr_number") pnrNumber: String,
        @Query("phone_number") phoneNumber: String,
        @Query("city_id") cityId: String,
        @Query("country_code") countryCode: String
    ): Call<BoardingStageDetail>

    /**
     * A GET for the given seats; the four cancel_ticket.json methods below share its
     * CancelDataPojo reply type.
     */
    @GET("cancellation_charges.json")
    fun getCancellationChargesDetails(
        @Query("pnr_number") pnrNumber: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /**
     * One of four POSTs to cancel_ticket.json; this one sends both the Authorization header and
     * seat_numbers.
     */
    @POST("cancel_ticket.json")
    fun cancelTicketPartiallyWallet(
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Header("Authorization") authToken: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /**
     * Same query as cancelTicketPartiallyWallet, without the Authorization header.
     */
    @POST("cancel_ticket.json")
    fun cancelTicketPartially(
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /**
     * Sends the token but no seat_numbers.
     */
    @POST("cancel_ticket.json")
    fun confirmCancellationTicketForWallet(
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Header("Authorization") authToken: String
    ): Call<CancelDataPojo>

    /**
     * Sends neither the token nor seat_numbers, only the PNR, email, travel date and refund mode.
     */
    @POST("cancel_ticket.json")
    fun confirmCancellationTicket(
        @Query("pnr_number") pnrNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String
    ): Call<CancelDataPojo>

    /**
     * The reply is parsed into Wallet, as in getAllTransactions; the path holds the
     * get_customer_balance marker, so keep its text.
     */
    @GET("get_customer_balance.json")
    fun getCustomerBalance(@Header("Authorization") authToken: String): Call<Wallet>

    /**
     * Same Wallet reply type as getCustomerBalance, from another path.
     */
    @GET("wallet_transactions.json")
    fun getAllTransactions(@Header("Authorization") authToken: String): Call<Wallet>

    /** Payment fields for a wallet top-up: pay_gay_url and the fields to post; or code and message. */
    @POST("add_money.json")
    fun addMoneyToWallet(
        @Header("Authorization") authToken: String,
        @Query("amount") amount: String
    ): Call<JsonObject>

    // GST and state, on the passenger screen

    @GET("states.json")
    fun getStateListWithGST(
        @Header("Authorization") authToken: String?,
        @Query("country") country: String,
        @Query("with_gst") withGst: Boolean
    ): Call<StateListResponse>

    /**
     * Both pin_code and gst_number are non-null and always sent, with no token.
     */
    @GET("pin_code_details.json")
    fun getPinCodeDetails(
        @Query("pin_code") pinCode: String,
        @Query("gst_number") gstNumber: String
    ): Call<PinCodeResponse>
}
