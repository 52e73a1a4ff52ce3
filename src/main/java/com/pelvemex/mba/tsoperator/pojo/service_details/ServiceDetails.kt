/*
 * Holds the details of one service as Gson decodes them from a JSON object. Each property is bound
 * to its snake_case key through @SerializedName. Gson runs the no-argument constructor and then
 * sets the fields by reflection, so a key missing from the JSON leaves the property at its
 * initializer: null for most, and an empty list or false for the last two. Nested objects are
 * decoded into their own model classes.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceDetails {

    @SerializedName("all_fare_details")
    @Expose
    var allFareDetails: List<Double>? = null

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("available_seats")
    @Expose
    var availableSeats: Int? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("cancellation_policies")
    @Expose
    var cancellationPolicies: List<CancellationPolicyModel>? = null

    @SerializedName("coach_details")
    @Expose
    var coachDetails: CoachDetails? = null

    @SerializedName("code")
    @Expose
    var code: Int? = null

    @SerializedName("convenience_charge_percent")
    @Expose
    var convenienceChargePercent: Double? = null

    /**
     * This is kept as text, unlike the Double percentages, so any arithmetic needs a parse first.
     * A JSON number is still accepted here, because Gson reads numbers as strings for String
     * fields.
     */
    @SerializedName("cost")
    @Expose
    var cost: String? = null

    @SerializedName("coupon_code")
    @Expose
    var couponCode: String? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("destination")
    @Expose
    var destination: Destination? = null

    @SerializedName("do_not_apply_eticket_discount")
    @Expose
    var doNotApplyEticketDiscount: Boolean? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("e_ticket_discount")
    @Expose
    var eTicketDiscount: String? = null

    /**
     * This is decoded as an array of string arrays. Either level may be empty, and nothing checks
     * that the inner lists have equal lengths.
     */
    @SerializedName("id_types_arr")
    @Expose
    var idTypesArr: List<List<String>>? = null

    @SerializedName("intr_legend_details")
    @Expose
    var intrLegendDetails: IntrLegendDetails? = null

    @SerializedName("is_child_fare")
    @Expose
    var isChildFare: Boolean? = null

    @SerializedName("is_coach_layout_hide")
    @Expose
    var isCoachLayoutHide: Boolean? = null

    @SerializedName("is_day_visit_lead_privilege")
    @Expose
    var isDayVisitLeadPrivilege: Boolean? = null

    @SerializedName("is_drop_off_lead_privilege")
    @Expose
    var isDropOffLeadPrivilege: Boolean? = null

    @SerializedName("is_gst_applicable")
    @Expose
    var isGstApplicable: Boolean? = null

    @SerializedName("is_hotel_lead_privilege")
    @Expose
    var isHotelLeadPrivilege: Boolean? = null

    @SerializedName("is_pick_up_lead_privilege")
    @Expose
    var isPickUpLeadPrivilege: Boolean? = null

    @SerializedName("is_service_tax_applicable")
    @Expose
    var isServiceTaxApplicable: Boolean? = null

    /**
     * Because the key and value types are Any, Gson builds its own map with string keys, numbers
     * as Double and nested objects as maps. Readers must cast each value.
     */
    @SerializedName("legend_details")
    @Expose
    var legendDetails: Map<Any, Any>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("nationality_list")
    @Expose
    var nationalityList: List<List<String>>? = null

    @SerializedName("number")
    @Expose
    var number: String? = null

    @SerializedName("origin")
    @Expose
    var origin: Origin? = null

    @SerializedName("pay_gay_type")
    @Expose
    var payGayType: List<PayGayType>? = null

    @SerializedName("payment_page_banner")
    @Expose
    var paymentPageBanner: String? = null

    @SerializedName("phone_blocking_hour")
    @Expose
    var phoneBlockingHour: String? = null

    @SerializedName("popup_details")
    @Expose
    var popupDetails: PopupDetails? = null

    @SerializedName("route_id")
    @Expose
    var routeId: Int? = null

    @SerializedName("st_percent")
    @Expose
    var stPercent: Double? = null

    @SerializedName("stage_details")
    @Expose
    var stageDetails: List<StageDetail>? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("travel_date")
    @Expose
    var travelDate: String? = null

    /**
     * Typed as Any, this keeps whatever JSON shape arrives: a String, a Double, a list, a map or
     * null.
     */
    @SerializedName("via")
    @Expose
    var via: Any? = null

    /**
     * This starts empty, so callers can iterate without a null check when the key is missing.
     */
    @SerializedName("via_city_detail")
    @Expose
    var viaCityDetail: ArrayList<ViaCityDetail> =  ArrayList()

    /**
     * This is non-null with a default of false, so a missing key reads as false rather than null.
     */
    @SerializedName("social_distancing_guaranteed")
    @Expose
    var isSocialDistancingGuaranteed : Boolean = false

}
