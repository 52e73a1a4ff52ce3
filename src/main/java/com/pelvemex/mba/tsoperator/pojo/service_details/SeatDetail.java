/*
 * One cell of the coach's seat map. Gson fills the number, type, floor, grid position,
 * availability, fares and seat flags from the service-details reply. The remaining fields start
 * null and are set on the device while the map is laid out and a seat is picked. Every flag is a
 * boxed Boolean or Integer, so a value the server left out reads as null, not as false or 0.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The layout fields come from the server; the fields after them are worked out on the device
 * while the seat map is drawn and picked from, and are never sent.
 */
public class SeatDetail {

    @SerializedName("number")
    @Expose
    private String number;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("floor_type")
    @Expose
    private String floorType;

    /**
     * Row and column of the cell are Integers, so a missing value is null, and unboxing it throws.
     */
    @SerializedName("row_id")
    @Expose
    private Integer rowId;

    @SerializedName("col_id")
    @Expose
    private Integer colId;

    /**
     * Boolean.TRUE.equals(getAvailable()) treats a missing value as false instead of throwing a
     * NullPointerException.
     */
    @SerializedName("available")
    @Expose
    private Boolean available;

    /**
     * Fares come as JSON numbers or text, so they are kept as sent and read through toString().
     */
    @SerializedName("base_fare")
    @Expose
    private Object base_fare;

    /**
     * With default Gson, a JSON number lands in these fare fields as a Double and JSON text as a
     * String. A fare sent as 500 reads back through toString() as "500.0", while one sent as "500"
     * stays "500". toString() on a null fare throws, whereas String.valueOf gives "null".
     */
    @SerializedName("base_fare_filter")
    @Expose
    private Object base_fare_filter;

    @SerializedName("fare")
    @Expose
    private Object fare;

    /**
     * Typed like the fares, so compare values as numbers after parsing, since "500.0" and "500"
     * differ as text.
     */
    @SerializedName("net_amount")
    @Expose
    private Object netAmount;

    /**
     * The ladies and gents flags are independent Booleans. Both may be null, and nothing here
     * stops both being true.
     */
    @SerializedName("is_ladies_seat")
    @Expose
    private Boolean isLadiesSeat;

    @SerializedName("is_gents_seat")
    @Expose
    private Boolean isGentsSeat;

    @SerializedName("is_social_distancing")
    @Expose
    private Boolean isSocialDistancing;

    @SerializedName("is_horizontal")
    @Expose
    private Boolean isHorizontal;

    @SerializedName("is_gangway")
    @Expose
    private Boolean isGangway;

    /**
     * Set on the device from the seat type (berths take two cells).
     */
    @SerializedName("is_berth")
    @Expose
    private Boolean berth;

    private Boolean reservable;

    private Boolean isUpper;

    private Boolean isLower;

    /**
     * Null until set on the device, so reading it as an int before that step throws.
     */
    private Integer rowSpan;

    private Boolean seat;

    private Boolean isBreak;

    /**
     * 0 for no choice, 1 for a male and 2 for a female passenger.
     */
    private Integer selectedGender;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFloorType() {
        return floorType;
    }

    public void setFloorType(String floorType) {
        this.floorType = floorType;
    }

    public Integer getRowId() {
        return rowId;
    }

    public void setRowId(Integer rowId) {
        this.rowId = rowId;
    }

    public Integer getColId() {
        return colId;
    }

    public void setColId(Integer colId) {
        this.colId = colId;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    /**
     * Returns the raw Double or String, or null; see the field comment for how each reads as text.
     */
    public Object getBase_fare() {
        return base_fare;
    }

    public void setBase_fare(Object base_fare) {
        this.base_fare = base_fare;
    }

    public Object getBase_fare_filter() {
        return base_fare_filter;
    }

    public void setBase_fare_filter(Object base_fare_filter) {
        this.base_fare_filter = base_fare_filter;
    }

    public Object getFare() {
        return fare;
    }

    public void setFare(Object fare) {
        this.fare = fare;
    }

    public Object getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(Object netAmount) {
        this.netAmount = netAmount;
    }

    public Boolean getIsLadiesSeat() {
        return isLadiesSeat;
    }

    public void setIsLadiesSeat(Boolean isLadiesSeat) {
        this.isLadiesSeat = isLadiesSeat;
    }

    public Boolean getIsGentsSeat() {
        return isGentsSeat;
    }

    public void setIsGentsSeat(Boolean isGentsSeat) {
        this.isGentsSeat = isGentsSeat;
    }

    public Boolean getIsSocialDistancing() {
        return isSocialDistancing;
    }

    public void setIsSocialDistancing(Boolean isSocialDistancing) {
        this.isSocialDistancing = isSocialDistancing;
    }

    public Boolean getIsHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(Boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public Boolean getIsGangway() {
        return isGangway;
    }

    public void setIsGangway(Boolean isGangway) {
        this.isGangway = isGangway;
    }

    public Boolean getBerth() {
        return berth;
    }

    /**
     * Same field as getBerth; Gson reads the field itself, not either getter.
     */
    public Boolean isBerth() {
        return berth;
    }

    public void setBerth(Boolean berth) {
        this.berth = berth;
    }

    public Boolean getReservable() {
        return reservable;
    }

    public void setReservable(Boolean reservable) {
        this.reservable = reservable;
    }

    public Boolean getIsUpper() {
        return isUpper;
    }

    public void setIsUpper(Boolean isUpper) {
        this.isUpper = isUpper;
    }

    public Boolean getIsLower() {
        return isLower;
    }

    public void setIsLower(Boolean isLower) {
        this.isLower = isLower;
    }

    public Integer getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(Integer rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Boolean getSeat() {
        return seat;
    }

    public void setSeat(Boolean seat) {
        this.seat = seat;
    }

    public Boolean getIsBreak() {
        return isBreak;
    }

    public void setIsBreak(Boolean isBreak) {
        this.isBreak = isBreak;
    }

    public Integer getSelectedGender() {
        return selectedGender;
    }

    /**
     * Stores any Integer, including null or values outside 0 to 2, since the setter checks no
     * range.
     */
    public void setSelectedGender(Integer selectedGender) {
        this.selectedGender = selectedGender;
    }
}
