// Stand-in for the Google Mobile Ads SDK's AdView: ads are not served here. The app only declares
// a field of this type and never makes or finds one, so the class offers nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdView(Context context) {
        super(context);
    }
}
