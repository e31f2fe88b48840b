// Stand-in for the Facebook SDK's LoginResult: made only when a test has signed a user in
// (LoginManager.signInForTest); sign-in services are not rebuilt here.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
