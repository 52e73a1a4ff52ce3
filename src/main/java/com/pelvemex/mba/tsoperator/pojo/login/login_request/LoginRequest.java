/*
 * Login request body. With a User set, Gson writes it as {"user":{"email":...,"password":...}}.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("user")
    @Expose
    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
