/*
 * A reply that lists origin and destination pairs: a code and a result list of Result entries.
 * Gson sets the fields by reflection, so the accessor names play no part in decoding; a missing
 * key leaves its field null.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DestinationPairModel {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("result")
    @Expose
    private List<Result> result;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }
}
