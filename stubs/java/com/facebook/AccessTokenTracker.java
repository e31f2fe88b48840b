// Stand-in for the Facebook SDK's AccessTokenTracker: no token service runs here, so a tracker
// only remembers whether it is tracking and is never told of a change.
package com.facebook;

public abstract class AccessTokenTracker {

    /**
     * This starts false, whereas the SDK's tracker starts tracking in its constructor.
     */
    private boolean tracking;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
