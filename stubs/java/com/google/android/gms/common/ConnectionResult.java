// Stand-in for Google Play services' ConnectionResult: Play services are not rebuilt here and the
// stand-in GoogleApiClient never connects, so none is ever made; the type exists for the app's
// OnConnectionFailedListener.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
