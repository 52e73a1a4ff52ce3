/*
 * A plain title and value pair with no JSON annotations; value is already a String, so any amount
 * must be formatted before it is stored.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup;

/**
 * One row of a fare break-up list.
 */
public class FareBreakup {

    private String title;

    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
