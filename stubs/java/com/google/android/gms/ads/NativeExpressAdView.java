// Stand-in for the Google Mobile Ads SDK's NativeExpressAdView: ads are not served here. The view
// stays empty; loadAd reports a failed load (network error) to the AdListener set at that time,
// posted to the main looper as a real load would answer later, so a listener set right after
// loadAd (as the app does) hears it too. onAdLoaded is never reported.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class NativeExpressAdView extends FrameLayout {

    /** The code a load that could not reach the ad service is reported with. */
    private static final int NETWORK_ERROR = 2;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing checks that the ad size and ad unit id were set before loading, unlike the SDK,
     * which throws when either is missing.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(NETWORK_ERROR);
            }
        });
    }
}
