// Stand-in for Google Play services' GoogleSignInApi: the type of Auth.GoogleSignInApi (see Auth
// for what it answers); sign-in services are not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
