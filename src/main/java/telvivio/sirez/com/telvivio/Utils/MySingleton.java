/*
 * Holds one instance for the process, created by the first getInstance call; the queue and tracker
 * are each built on first use and then reused.
 */
package telvivio.sirez.com.telvivio.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app-wide Volley request queue and analytics tracker, both made once from the application
 * context.
 */
public class MySingleton {

    private static MySingleton instance;
    private final Context context;
    private RequestQueue requestQueue;
    private Tracker tracker;

    private MySingleton(Context context) {
        // The application context, so an activity passed on the first call is not kept alive by
        // the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot make two instances.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Not synchronized itself, but it goes through the synchronized getRequestQueue, so requests
     * always land on the one queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(telvivio.sirez.com.telvivio.R.string.app_name));
        }
        return tracker;
    }
}
