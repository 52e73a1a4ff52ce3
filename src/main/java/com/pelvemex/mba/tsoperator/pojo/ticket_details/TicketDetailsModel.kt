/*
 * Holds one ticket-details response as Gson maps it. Each field is filled from the JSON key named
 * in its @SerializedName, and nested objects such as boarding and drop-off details, journey legs,
 * policies and passengers are read into their own model types. Fields typed Any? accept whatever
 * JSON shape arrives, so callers must check the runtime type before use. Serializable lets the
 * whole object go through Java serialization, which also writes each non-null nested object it
 * holds.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakUpHashUnderscoce
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TicketDetailsModel : Serializable {
    @Expose
    @SerializedName("age")
    var age: Int? = null

    @Expose
    @SerializedName("arr_date")
    var arrDate: String? = null

    @Expose
    @SerializedName("arr_time")
    var arrTime: String? = null

    @Expose
    @SerializedName("bluetooth_print_template")
    var bluetoothPrintTemplate: String? = null

    @Expose
    @SerializedName("boarding_details")
    var boardingDetails: BoardingDetails? = null

    @Expose
    @SerializedName("bus_type")
    var busType: String? = null

    /**
     * Under Gson's default handling a JSON number lands in an Any? field as Double, a string as
     * String and an object as a map, so reading it needs a type check or conversion.
     */
    @Expose
    @SerializedName("cancel_percent")
    var cancelPercent: Any? = null

    @Expose
    @SerializedName("cancellation_percent")
    var cancellationPercent: Any? = null

    @Expose
    @SerializedName("cancellation_policies")
    var cancellationPolicies: List<CancellationPolicy>? = null

    @Expose
    @SerializedName("cancelled_fare")
    var cancelledFare: Any? = null

    @Expose
    @SerializedName("code")
    var code: String? = null

    @Expose
    @SerializedName("convenience_charge_amount")
    var convenienceChargeAmount: Any? = null

    @Expose
    @SerializedName("date_format")
    var dateFormat: String? = null

    @Expose
    @SerializedName("dep_time")
    var depTime: String? = null

    @Expose
    @SerializedName("destination")
    var destination: String? = null

    @Expose
    @SerializedName("destination_id")
    var destinationId: Int? = null

    @Expose
    @SerializedName("discount_category")
    var discountCategory: Any? = null

    @Expose
    @SerializedName("drop_off_details")
    var dropOffDetails: DropOffDetails? = null

    @Expose
    @SerializedName("duration")
    var duration: String? = null

    @Expose
    @SerializedName("fare_break_up_hash")
    var fareBreakUpHash: FareBreakUpHashUnderscoce? = null

    @Expose
    @SerializedName("gst_details")
    var gstDetails: GstDetails? = null

    /**
     * Boolean? keeps three states: true, false, and null when the key is absent or null.
     */
    @Expose
    @SerializedName("is_coupon_created_ticket")
    var isCouponCreatedTicket: Boolean? = null

    @Expose
    @SerializedName("is_coupon_used")
    var isCouponUsed: Boolean? = null

    @Expose
    @SerializedName("is_e_phone_booking")
    var isEPhoneBooking: Boolean? = null

    @Expose
    @SerializedName("is_eticket")
    var isEticket: Boolean? = null

    @Expose
    @SerializedName("is_onbehalf_online_ticket")
    var isOnbehalfOnlineTicket: Boolean? = null

    @Expose
    @SerializedName("is_partial_cancelled")
    var isPartialCancelled: Boolean? = null

    @Expose
    @SerializedName("is_used_prepost_open_ticket")
    var isUsedPrepostOpenTicket: Boolean? = null

    @Expose
    @SerializedName("key")
    var key: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("mobile_terms_and_conditions")
    var mobileTermsAndConditions: String? = null

    @Expose
    @SerializedName("net_amount")
    var netAmount: Any? = null

    @Expose
    @SerializedName("no_of_seats")
    var noOfSeats: Int? = null

    @Expose
    @SerializedName("onward")
    var onwardJourney: Onward? = null

    @Expose
    @SerializedName("origin")
    var origin: String? = null

    @Expose
    @SerializedName("origin_id")
    var originId: Int? = null

    /**
     * Null when the key is missing and empty when the JSON array is empty, so both cases need
     * handling.
     */
    @Expose
    @SerializedName("passenger_details")
    var passengerDetails: List<PassengerDetail>? = null

    @Expose
    @SerializedName("pnr_number")
    var pnrNumber: Any? = null

    @Expose
    @SerializedName("refund_amount")
    var refundAmount: Any? = null

    @Expose
    @SerializedName("reservation_id")
    var reservationId: Int? = null

    /**
     * return is a Kotlin keyword, so the property takes another name while the JSON key stays
     * return.
     */
    @Expose
    @SerializedName("return")
    var returnJourney: Return? = null

    @Expose
    @SerializedName("round_trip_number")
    var roundTripNumber: Any? = null

    @Expose
    @SerializedName("seat_number")
    var seatNumber: String? = null

    @Expose
    @SerializedName("seat_numbers")
    var seatNumbers: String? = null

    @Expose
    @SerializedName("service_number")
    var serviceNumber: String? = null

    @Expose
    @SerializedName("service_requests")
    var serviceRequests: ServiceRequests? = null

    @Expose
    @SerializedName("service_tax_amount")
    var serviceTaxAmount: String? = null

    @Expose
    @SerializedName("success")
    var success: String? = null

    /**
     * Kotlin Double compiles to a primitive double here, and Gson leaves it at 0.0 when the key is
     * missing or null, so a zero fare cannot be told apart from an absent one.
     */
    @Expose
    @SerializedName("ticket_fare")
    var ticketFare: Double = 0.0

    @Expose
    @SerializedName("ticket_lead_detail")
    var ticketLeadDetail: TicketLeadDetail? = null

    @Expose
    @SerializedName("ticket_number")
    var ticketNumber: String? = null

    @Expose
    @SerializedName("ticket_status")
    var ticketStatus: String? = null

    @Expose
    @SerializedName("total_fare")
    var totalFare: Any? = null

    @Expose
    @SerializedName("travel_date")
    var travelDate: String? = null

    @Expose
    @SerializedName("wallet_booking")
    var walletBooking: Boolean? = null

    /**
     * The type is non-null with an empty default, and an absent key keeps that empty string. Gson
     * sets fields by reflection, so an explicit JSON null still lands here.
     */
    @SerializedName("sharing_pdf_link")
    @Expose
    var pdfUrl:String =""

    /**
     * The empty default stays only when the key is absent; a JSON null replaces it with null.
     */
    @SerializedName("payment_method")
    @Expose
    var paymentMethod:String? =""

    @SerializedName("transaction_id")
    @Expose
    var transactionId:String? =""

    @SerializedName("latitude")
    @Expose
    var lat: String? = ""

    @SerializedName("longitude")
    @Expose
    var long: String? = ""
}
