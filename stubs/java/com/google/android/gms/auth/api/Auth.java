// Stand-in for Google Play services' Auth: sign-in services are not rebuilt here.
// GoogleSignInApi.getSignInIntent gives an intent that no activity here answers, and
// getSignInResultFromIntent answers a failed result (isSuccess false, no account), whatever the
// intent.
//
// Test hook: Auth.signInForTest(GoogleSignInAccount account). After it, the next
// getSignInResultFromIntent answers a successful result with that account (once). Only a test
// calls it.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    /** The action of the sign-in intent: no activity here answers it. */
    private static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    private static GoogleSignInAccount pendingAccount;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(SIGN_IN_ACTION);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account;
            synchronized (Auth.class) {
                account = pendingAccount;
                pendingAccount = null;
            }
            return new GoogleSignInResult(account);
        }
    };

    private Auth() {
    }

    /** Test hook: the next sign-in result succeeds with this account. */
    public static synchronized void signInForTest(GoogleSignInAccount account) {
        pendingAccount = account;
    }
}
