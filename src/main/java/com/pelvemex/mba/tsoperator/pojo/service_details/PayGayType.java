/*
 * Payment option with an id and a name, both kept as strings. An id such as "3" must therefore be
 * compared as text, not as a number. Both fields are null when their keys are absent.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A payment gateway ("id:name" in the operator's settings) or payment method.
 */
public class PayGayType {

    @SerializedName("pay_gay_type_id")
    @Expose
    private String payGayTypeId;

    @SerializedName("pay_gay_type_name")
    @Expose
    private String payGayTypeName;

    public String getPayGayTypeId() {
        return payGayTypeId;
    }

    public void setPayGayTypeId(String payGayTypeId) {
        this.payGayTypeId = payGayTypeId;
    }

    public String getPayGayTypeName() {
        return payGayTypeName;
    }

    public void setPayGayTypeName(String payGayTypeName) {
        this.payGayTypeName = payGayTypeName;
    }
}
