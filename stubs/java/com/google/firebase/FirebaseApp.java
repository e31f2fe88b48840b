// Stand-in for the Firebase SDK's FirebaseApp: Firebase services are not rebuilt here and there is
// no Firebase configuration, so initializeApp does nothing and answers null, as the real one does
// for an app without configuration.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}
