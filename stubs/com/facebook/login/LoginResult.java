/**
 * Stand-in for the Facebook SDK's LoginResult (Facebook's services are not reachable here): the
 * token a successful login gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
