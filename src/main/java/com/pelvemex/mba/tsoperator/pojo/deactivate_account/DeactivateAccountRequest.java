/*
 * Request body that carries the auth token and the account status code. Gson writes the fields
 * under their @SerializedName keys, so the accessor spelling getAuthTtoken does not change the key
 * that is sent, auth_token.
 */
package com.pelvemex.mba.tsoperator.pojo.deactivate_account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeactivateAccountRequest {

    @SerializedName("auth_token")
    @Expose
    private String authTtoken;

    /**
     * "1" to activate the account, "2" to deactivate it.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getAuthTtoken() {
        return authTtoken;
    }

    public void setAuthTtoken(String authTtoken) {
        this.authTtoken = authTtoken;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
