// Stand-in for Google Play services' Scope: the name of an access scope a Google sign-in would
// ask for; sign-in services are not rebuilt here.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
