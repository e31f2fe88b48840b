// Stand-in for the Google Mobile Ads SDK's AdRequest: ads are not served here; a request carries
// nothing and is always answered as a failed load.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
