// Stand-in for the Google Play in-app billing helper's IabBroadcastReceiver: a real
// BroadcastReceiver that tells its listener whenever it receives a broadcast (the app registers it
// for the store's "purchases updated" action, which nothing here sends).
package telvivio.sirez.com.telvivio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
