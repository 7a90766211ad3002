/*
 * Models the login reply: status code, token and user id sit at the top level. The user's profile
 * is nested under "user" as LoginResult, and group and company details sit under "user_group_info"
 * as UserGroupResult. Annotated fields read the named key, and the rest use their own snake_case
 * names as keys. Each nested object stays null when its key is absent, so callers check it before
 * reading.
 */
package com.app.chkfake.beans.loginbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    String is_exist;
    /**
     * These int flags are 0 both when the key is missing and when it is explicitly 0.
     */
    int is_password_set;
    int is_social_registered;
    String message;
    @Expose
    @SerializedName("user")
    LoginResult result;
    @Expose
    @SerializedName("status_code")
    int success;
    String token;
    @Expose
    @SerializedName("user_group_info")
    UserGroupResult userGroupResult;
    /**
     * A boxed Long, so it is null when absent. LoginResult holds its own userId as a String and
     * UserGroupResult as an int, so comparing them needs a conversion.
     */
    Long user_id;

    public String getIs_exist() {
        return this.is_exist;
    }

    public int getIs_password_set() {
        return this.is_password_set;
    }

    public int getIs_social_registered() {
        return this.is_social_registered;
    }

    public String getMessage() {
        return this.message;
    }

    public LoginResult getResult() {
        return this.result;
    }

    public int getSuccess() {
        return this.success;
    }

    public String getToken() {
        return this.token;
    }

    public UserGroupResult getUserGroupResult() {
        return this.userGroupResult;
    }

    public Long getUser_id() {
        return this.user_id;
    }

    public void setIs_exist(String is_exist) {
        this.is_exist = is_exist;
    }

    public void setIs_password_set(int is_password_set) {
        this.is_password_set = is_password_set;
    }

    public void setIs_social_registered(int is_social_registered) {
        this.is_social_registered = is_social_registered;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(LoginResult result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserGroupResult(UserGroupResult userGroupResult) {
        this.userGroupResult = userGroupResult;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
