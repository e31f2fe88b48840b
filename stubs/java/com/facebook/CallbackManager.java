// Stand-in for the Facebook SDK's CallbackManager: no sign-in or share screen is ever started
// here (the stand-ins answer their callbacks at once), so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Answers false: no result from a sign-in or share screen is waited for here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
