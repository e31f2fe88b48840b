package telvivio.sirez.com.telvivio.AsycTask;

import android.os.AsyncTask;

/**
 * Placeholder until the word picture download is written: it lets its callers compile.
 */
public class GifTask extends AsyncTask<Void, Void, Integer> {

    public GifTask(String fileName, GifTaskFinishedListener listener) {
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return 0;
    }

    public interface GifTaskFinishedListener {
        void onGifTaskFinished(int responseCode, String fileName);
    }
}
