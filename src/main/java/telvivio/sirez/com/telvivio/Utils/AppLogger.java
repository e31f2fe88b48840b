/*
 * Wraps Android error and warning logging; appending "" logs a null message as "null".
 */
package telvivio.sirez.com.telvivio.Utils;

import android.util.Log;

public class AppLogger {

    public static void LogE(String TAG, String message){
        Log.e(TAG, message+"");
    }

    public static void LogW(String TAG, String message){
        Log.w(TAG, message+"");
    }
}
