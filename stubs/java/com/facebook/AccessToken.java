// Stand-in for the Facebook SDK's AccessToken: sign-in services are not rebuilt here, so a token
// exists only when a test makes one and hands it to LoginManager.signInForTest.
package com.facebook;

public final class AccessToken {

    private final String token;

    /** For tests: a token for a user who is signed in (see LoginManager.signInForTest). */
    public AccessToken(String token) {
        this.token = token;
    }
}
