/*
 * Holds a guest login reply: message, status code, token and user id. No field is annotated, so
 * Gson matches each JSON key to the snake_case field name exactly. If Gson is built to require
 * @Expose, none of them is filled.
 */
package com.app.chkfake.beans.loginbean;

public class GuestLoginResponse {
    String message;
    int status_code;
    String token;
    String user_id;

    public String getMessage() {
        return this.message;
    }

    public int getStatus_code() {
        return this.status_code;
    }

    public String getToken() {
        return this.token;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
