// Stand-in for Google Play services' GoogleSignInResult: sign-in services are not rebuilt here, so
// a result is a failure (no account) unless a test signed an account in with Auth.signInForTest.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    /** Made by the stand-in's Auth.GoogleSignInApi; null means the sign-in failed. */
    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
