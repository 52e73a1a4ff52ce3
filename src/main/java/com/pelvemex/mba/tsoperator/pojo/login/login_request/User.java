/*
 * Credentials nested under "user" in the login request. Both values are stored exactly as given,
 * with no trimming or checks, and a null one is dropped from the JSON unless nulls are serialized.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("password")
    @Expose
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
