// Stand-in for the Google Mobile Ads SDK's AdListener: ads are not served here, so the only event
// a stand-in ad view ever reports is onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }
}
