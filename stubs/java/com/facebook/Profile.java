// Stand-in for the Facebook SDK's Profile: no profile service runs here, so no Profile is ever
// made (ProfileTracker never reports one); the type exists for the app's tracker callback.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private Profile() {
    }

    public Uri getProfilePictureUri(int width, int height) {
        // This is always Uri.EMPTY, whereas the SDK builds a picture address.
        return Uri.EMPTY;
    }
}
