/*
 * Carries the full detail of one onward ticket: route, dates, seats, passengers, fares, taxes,
 * boarding and drop-off points and status flags. Gson fills it from snake_case keys, including the
 * nested objects and lists it declares. Because it is Serializable, the object graph can be
 * written out only if every non-null nested value is Serializable too, as BoardingDetails is.
 * Fields typed Any take whatever JSON shape arrives, and most fields stay null when their key is
 * missing.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakUpHashUnderscoce
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Onward : Serializable {
    @SerializedName("age")
    @Expose
    var age: Int? = null

    @SerializedName("arr_date")
    @Expose
    var arrDate: String? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("bluetooth_print_template")
    @Expose
    var bluetoothPrintTemplate: String? = null

    /**
     * Nested object from boarding_details that is null when the key is absent, so check it before
     * reading the address or coordinates.
     */
    @SerializedName("boarding_details")
    @Expose
    var boardingDetails: BoardingDetails? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    /**
     * Gson fills this as a list of CancellationPolicy. A missing key leaves null, unlike an empty
     * JSON array, which gives an empty list.
     */
    @SerializedName("cancellation_policies")
    @Expose
    var cancellationPolicies: List<CancellationPolicy>? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    /**
     * Typed Any, so Gson returns a Double for a JSON number, a String for a JSON string or a map
     * for an object. Cast or convert it before doing arithmetic.
     */
    @SerializedName("convenience_charge_amount")
    @Expose
    var convenienceChargeAmount: Any? = null

    @SerializedName("date_format")
    @Expose
    var dateFormat: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("destination_id")
    @Expose
    var destinationId: Int? = null

    @SerializedName("discount_category")
    @Expose
    var discountCategory: Any? = null

    @SerializedName("drop_off_details")
    @Expose
    var dropOffDetails: DropOffDetails? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("fare_break_up_hash")
    @Expose
    var fareBreakUpHash: FareBreakUpHashUnderscoce? = null

    @SerializedName("gst_details")
    @Expose
    var gstDetails: GstDetails? = null

    @SerializedName("is_coupon_created_ticket")
    @Expose
    var isCouponCreatedTicket: Boolean? = null

    @SerializedName("is_coupon_used")
    @Expose
    var isCouponUsed: Boolean? = null

    @SerializedName("is_e_phone_booking")
    @Expose
    var isEPhoneBooking: Boolean? = null

    @SerializedName("is_eticket")
    @Expose
    var isEticket: Boolean? = null

    @SerializedName("is_onbehalf_online_ticket")
    @Expose
    var isOnbehalfOnlineTicket: Boolean? = null

    @SerializedName("is_partial_cancelled")
    @Expose
    var isPartialCancelled: Boolean? = null

    @SerializedName("is_used_prepost_open_ticket")
    @Expose
    var isUsedPrepostOpenTicket: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("mobile_terms_and_conditions")
    @Expose
    var mobileTermsAndConditions: String? = null

    /**
     * Typed Any like the amount fields, so a numeric count such as 2 arrives as the Double 2.0.
     */
    @SerializedName("no_of_seats")
    @Expose
    var noOfSeats: Any? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("origin_id")
    @Expose
    var originId: Int? = null

    @SerializedName("passenger_details")
    @Expose
    var passengerDetails: List<PassengerDetail>? = null

    @SerializedName("reservation_id")
    @Expose
    var reservationId: Int? = null

    @SerializedName("round_trip_number")
    @Expose
    var roundTripNumber: String? = null

    /**
     * All seats are held in one String, not a list.
     */
    @SerializedName("seat_numbers")
    @Expose
    var seatNumbers: String? = null

    @SerializedName("service_number")
    @Expose
    var serviceNumber: String? = null

    @SerializedName("service_requests")
    @Expose
    var serviceRequests: ServiceRequests? = null

    @SerializedName("service_tax_amount")
    @Expose
    var serviceTaxAmount: Any? = null

    @SerializedName("ticket_lead_detail")
    @Expose
    var ticketLeadDetail: TicketLeadDetail? = null

    @SerializedName("ticket_number")
    @Expose
    var ticketNumber: String? = null

    @SerializedName("ticket_status")
    @Expose
    var ticketStatus: String? = null

    @SerializedName("total_fare")
    @Expose
    var totalFare: Any? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    @SerializedName("wallet_booking")
    @Expose
    var walletBooking: Boolean? = null

    /**
     * Defaults to an empty string rather than null, so a response without this key still reads as
     * "". The same holds for transactionId.
     */
    @SerializedName("payment_method")
    @Expose
    var paymentMethod: String? = ""

    @SerializedName("transaction_id")
    @Expose
    var transactionId: String? = ""
}
