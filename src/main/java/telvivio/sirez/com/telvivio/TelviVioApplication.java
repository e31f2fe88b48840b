/*
 * Application.onCreate runs once per process before any activity, so DbManager is set up here
 * before any screen calls getInstance; the push library is started with its handler only after
 * that.
 */
package telvivio.sirez.com.telvivio;

import android.app.Application;

import com.onesignal.OneSignal;

import telvivio.sirez.com.telvivio.DataBase.DBHelper;
import telvivio.sirez.com.telvivio.DataBase.DbManager;
import telvivio.sirez.com.telvivio.Utils.MyNotificationOpenHandler;

/**
 * The app's start: opens the database manager on the app's DBHelper before any screen uses it,
 * and registers the handler of opened push notifications.
 */
public class TelviVioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DbManager.initializeInstance(new DBHelper(this), this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenHandler(this))
                .init();
    }
}
