// Stand-in for Google Play services' GoogleSignInAccount: sign-in services are not rebuilt here,
// so an account exists only when a test makes one and hands it to Auth.signInForTest.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /** For tests: the account a test signs in with (see Auth.signInForTest). */
    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
