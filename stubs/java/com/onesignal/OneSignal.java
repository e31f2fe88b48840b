// Stand-in for the OneSignal SDK's OneSignal: no push service here. Tags and the subscription
// choice are kept in memory only, and init() only registers the app's NotificationOpenedHandler.
//
// Test hook: OneSignal.openNotification(OSNotificationOpenResult result) stands for the push
// service: it hands the registered handler an opened notification (nothing happens if init() has
// not registered one). Only a test calls it.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static final Map<String, String> tags = new HashMap<>();
    private static boolean subscribed;
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void setSubscription(boolean enable) {
        subscribed = enable;
    }

    /** Test hook: the push service opens a notification; the registered handler is told. */
    public static void openNotification(OSNotificationOpenResult result) {
        NotificationOpenedHandler handler;
        synchronized (OneSignal.class) {
            handler = openedHandler;
        }
        if (handler != null) {
            handler.notificationOpened(result);
        }
    }

    public static final class Builder {

        private final Context context;
        private NotificationOpenedHandler handler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                openedHandler = handler;
            }
        }
    }
}
