/*
 * Maps one passenger's JSON object to nullable Kotlin properties, each bound by @SerializedName to
 * a snake_case key and marked @Expose. The four alias properties near the end hold no value of
 * their own. Their accessors read and write the serialized fields, so a write through cardNumber
 * lands in idCardNumber and goes out in the JSON. Because the aliases have no backing field, Gson
 * neither writes nor reads them. isCardSelected does have a field but carries no @Expose or
 * @SerializedName.
 */
package com.pelvemex.mba.tsoperator.pojo.travellers

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Travellers {
    @SerializedName("fare")
    @Expose
    var fare: Double? = null

    @SerializedName("discount_amount")
    @Expose
    var discountAmount: Double? = null

    @SerializedName("additional_fare")
    @Expose
    var additionalFare: Double? = null

    @SerializedName("selected_gender")
    @Expose
    var selectedGender: Int? = 0

    @SerializedName("is_ladies_seat")
    @Expose
    var isLadiesSeat: Boolean? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("age")
    @Expose
    var age: String? = null

    @SerializedName("nationality")
    @Expose
    var nationality: String? = null

    @SerializedName("gender")
    @Expose
    var gender: String? = null

    @SerializedName("passport_expiry_date")
    @Expose
    var passportExpiryDate: String? = null

    @SerializedName("id_card_number")
    @Expose
    var idCardNumber: String? = null

    @SerializedName("seat_number")
    @Expose
    var seatNumber: String? = null

    @SerializedName("place_of_issue")
    @Expose
    var placeOfIssue: String? = null

    @SerializedName("id_card_type")
    @Expose
    var idCardType: Int? = null

    @SerializedName("is_round_trip_seat")
    @Expose
    var isRoundTripSeat: Boolean? = null

    @SerializedName("journey_type")
    @Expose
    var journeyType: String? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("passport_issued_date")
    @Expose
    var passportIssueDate: String? = null

    @SerializedName("is_primary")
    @Expose
    var isPrimary: Boolean? = null

    /**
     * The passenger form writes these under their own names; each one reads and writes the field
     * that the booking request is built from.
     */
    var ladiesSeat: Boolean?
        get() = isLadiesSeat
        /**
         * Kotlin already gives isLadiesSeat a JVM setter named setLadiesSeat, which this setter
         * would also get by default. The rename stops the two signatures from clashing, and Java
         * callers must use setLadiesSeatValue.
         */
        @JvmName("setLadiesSeatValue") set(value) {
            isLadiesSeat = value
        }

    var cardNumber: String?
        get() = idCardNumber
        set(value) {
            idCardNumber = value
        }

    var cardPlaceOfIssue: String?
        get() = placeOfIssue
        set(value) {
            placeOfIssue = value
        }

    var idType: Int?
        get() = idCardType
        set(value) {
            idCardType = value
        }

    /**
     * Set on the device once an ID card type is picked.
     */
    var isCardSelected: Boolean? = null
}
