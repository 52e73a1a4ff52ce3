/*
 * Holds a chosen stop as plain strings with getters and setters and has no Gson annotations.
 * Implementing Serializable lets it be put in an Intent extra or Bundle and carried between
 * screens.
 */
package com.pelvemex.mba.tsoperator.pojo.stage;

import java.io.Serializable;

/**
 * A boarding or dropping point picked for the journey.
 */
public class Stage implements Serializable {

    /**
     * The id is a String here but an Int in StageDetail, so copying a StageDetail into a Stage
     * needs a conversion.
     */
    private String id;

    private String name;

    private String landMark;

    /**
     * The time is stored as unparsed text.
     */
    private String time;

    private String latitude;

    private String longitude;

    /**
     * "YES_LABEL" when the stop is reached on the day after departure.
     */
    private String nextDay;

    private String travelDate;

    private String contactNumbers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLandMark() {
        return landMark;
    }

    public void setLandMark(String landMark) {
        this.landMark = landMark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getNextDay() {
        return nextDay;
    }

    /**
     * Returns the same string as getNextDay. Despite the is-prefix, it returns the String, not a
     * Boolean.
     */
    public String isNextDay() {
        return nextDay;
    }

    public void setNextDay(String nextDay) {
        this.nextDay = nextDay;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getContactNumbers() {
        return contactNumbers;
    }

    public void setContactNumbers(String contactNumbers) {
        this.contactNumbers = contactNumbers;
    }
}
