/*
 * Holds one available-route entry that Gson parses from JSON, with each property bound to the JSON
 * key named in its @SerializedName. Gson fills the fields by reflection. Every property has an
 * initializer, so the class has a no-argument constructor, and any key absent from the JSON keeps
 * the default shown here. Nested lists of drop-off, boarding, amenity and cancellation-policy
 * objects are parsed the same way. Every field carries @Expose, so a Gson instance set to skip
 * unmarked fields still reads all of them.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {

    @SerializedName("arr_time")
    @Expose
    var arrTime: String? = null

    @SerializedName("available_seats")
    @Expose
    var availableSeats: Int? = null

    @SerializedName("bus_type")
    @Expose
    var busType: String? = null

    @SerializedName("bus_type_id")
    @Expose
    var busTypeId: Int? = null

    @SerializedName("dep_time")
    @Expose
    var depTime: String? = null

    @SerializedName("destination")
    @Expose
    var destination: String? = null

    @SerializedName("destination_id")
    @Expose
    var destinationId: Int? = null

    /**
     * Typed as Any, so Gson picks the runtime type from the JSON: a number becomes Double, a
     * string becomes String, and an object becomes a map. Readers must check the type before using
     * the value.
     */
    @SerializedName("discount_percentage")
    @Expose
    var discountPercentage: Any? = null

    /**
     * Untyped in the same way as discountPercentage, so its runtime type depends on the JSON
     * value.
     */
    @SerializedName("discounted_price")
    @Expose
    var discountedPrice: Any? = null

    @SerializedName("drop_off_details")
    @Expose
    var dropOffDetails: List<DropOffDetail>? = null

    @SerializedName("duration")
    @Expose
    var duration: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Entries may be null when the JSON array contains null.
     */
    @SerializedName("amenities")
    @Expose
    var amenities: List<String?>? = null

    @SerializedName("reservation_id")
    @Expose
    var reservationId: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("origin")
    @Expose
    var origin: String? = null

    @SerializedName("origin_id")
    @Expose
    var originId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("number")
    @Expose
    var number: String? = null

    @SerializedName("total_seats")
    @Expose
    var totalSeats: Int? = null

    /**
     * Defaults to Int 0 when the key is absent, but a JSON number such as 450 arrives as Double
     * 450.0. Code comparing this with 0 must allow for both types.
     */
    @SerializedName("fare_string")
    @Expose
    var fareString: Any? = 0

    @SerializedName("tax_status")
    @Expose
    var taxStatus: String? = null

    @SerializedName("bus_amenities")
    @Expose
    var busAmenities: List<BusAmenity>? = null

    @SerializedName("multistation_allowed_time")
    @Expose
    var multiStationAllowedTime: String? = null

    @SerializedName("last_boarding_stage_time")
    @Expose
    var lastBoardingStageTime: String? = null

    @SerializedName("fare_str")
    @Expose
    var fareStr: String? = null

    @SerializedName("is_cancellable")
    @Expose
    var isCancellable: String? = null

    @SerializedName("cancellation_policy")
    @Expose
    var cancellationPolicy: List<CancellationPolicy?>? = null

    @SerializedName("is_bima")
    @Expose
    var isBima: Boolean? = null

    @SerializedName("is_service_tax_applicable")
    @Expose
    var isServiceTaxApplicable: Boolean? = null

    @SerializedName("boarding_point_details")
    @Expose
    var boardingPointDetails: List<BoardingPointDetail>? = null

    @SerializedName("boarding_point_ids")
    @Expose
    var boardingPointIds: String? = null

    @SerializedName("dropoff_point_ids")
    @Expose
    var dropoffPointIds: String? = null

    @SerializedName("commission")
    @Expose
    var commission: String? = null

    @SerializedName("social_distancing_guaranteed")
    @Expose
    var socialDistancingGuaranteed: Boolean? = null

    @SerializedName("is_apply_bp_dp_fare")
    @Expose
    var isApplyBpDpFare: Boolean? = null

    @SerializedName("description")
    @Expose
    var description: String? = ""

    @SerializedName("is_allow_multistation_blocked_service")
    @Expose
    var isAllowMultiStationBlockedService: Boolean? = false

    /**
     * Declared non-null with a default of false, so a missing key leaves it false.
     */
    @SerializedName("is_show_description")
    @Expose
    var is_show_description: Boolean = false
}
