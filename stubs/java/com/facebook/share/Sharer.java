// Stand-in for the Facebook SDK's Sharer: sharing services are not rebuilt here, so no share is
// ever done and no Result is ever made; the type exists for the app's share callback.
package com.facebook.share;

public interface Sharer {

    final class Result {

        private Result() {
        }
    }
}
