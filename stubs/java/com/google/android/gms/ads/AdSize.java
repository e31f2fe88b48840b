// Stand-in for the Google Mobile Ads SDK's AdSize: ads are not served here; the size (in dp) is
// only kept.
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
