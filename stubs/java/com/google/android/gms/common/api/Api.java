// Stand-in for Google Play services' Api: the type of Auth.GOOGLE_SIGN_IN_API, which the app hands
// to GoogleApiClient.Builder.addApi together with its options. Play services are not rebuilt here.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    /** Made by the stand-in's Auth; the app does not make one. */
    public Api(String name) {
        this.name = name;
    }
}
