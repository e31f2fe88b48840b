package telvivio.sirez.com.telvivio.AsycTask;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import telvivio.sirez.com.telvivio.Utils.AppLogger;
import telvivio.sirez.com.telvivio.Utils.ServerVars;

/**
 * Downloads a word's animated picture from the server's wordimage/ folder into the app's data
 * folder, where the word screens look for it first, and reports the HTTP status back on the main
 * thread: 200 when the file is stored, the server's code otherwise, -1 when the server could not
 * be reached.
 */
public class GifTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "GifTask";
    private String fileName;
    private GifTaskFinishedListener listener;

    public GifTask(String fileName, GifTaskFinishedListener listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        File file = new File("data/data/" + "telvivio.sirez.com.telvivio" + "/" + fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerVars.BASE_URL + "wordimage/" + fileName).openConnection();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
            }
            connection.disconnect();
            return responseCode;
        } catch (Exception e) {
            AppLogger.LogE(TAG, "" + e);
            // A partial file would be taken for the picture next time.
            file.delete();
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        listener.onGifTaskFinished(responseCode, fileName);
    }

    public interface GifTaskFinishedListener {
        void onGifTaskFinished(int responseCode, String fileName);
    }
}
