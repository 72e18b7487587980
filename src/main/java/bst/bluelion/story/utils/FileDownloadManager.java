/*
 * Downloads one URL to a local file on an AsyncTask and reports progress, completion or failure to
 * an optional callback. start stores the URL and path, then launches the task. doInBackground
 * copies the stream in 4096-byte chunks to filePath, and onPostExecute picks onFinish or onError
 * depending on whether a path came back. The failure message passes from the background thread to
 * the UI thread through the shared error field. A callback must be set before the task finishes,
 * or the results are not delivered.
 */
package bst.bluelion.story.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadManager {

    private static final String TAG = "FileDownloadManager";
    private String filePath;
    private String url;
    private DownloaderCallback callback = null;
    /**
     * Written by doInBackground on failure and read by onPostExecute on the UI thread.
     */
    private String error;

    public void start(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        new DownloadFileFromURL().execute(url);
    }

    public void setCallback(DownloaderCallback callback) {
        this.callback = callback;
    }

    public interface DownloaderCallback {
        void onProgress(String value);

        void onFinish(String file);

        void onError(String value);
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;

            try {
                URL file = new URL(f_url[0]);

                URLConnection connection = file.openConnection();
                connection.connect();
                // This connection is used only to read the Content-Length, which is -1 when the
                // server sends none. The bytes themselves come through the separate stream opened
                // on the next line.
                int lengthOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(file.openStream());

                OutputStream output = new FileOutputStream(filePath);

                byte data[] = new byte[4096];

                long total = 0;

                // Progress is a percentage of the Content-Length. For example, 2048 of 8192 bytes
                // read publishes "25". Without a length no progress is published.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lengthOfFile > 0) publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                error = e.getMessage();
                // A null return is the failure signal that onPostExecute tests for.
                return null;
            }
            return filePath;

        }

        /**
         * Runs on the UI thread and forwards each percentage string, such as "25", to the callback
         * when one is set.
         */
        protected void onProgressUpdate(String... progress) {
            if (callback != null) {
                callback.onProgress(progress[0]);
            }
        }

        /**
         * Runs on the UI thread: filePath when the file was written, else null and the error.
         */
        @Override
        protected void onPostExecute(String path) {
            if (callback != null) {
                if (path == null) callback.onError(error);
                else callback.onFinish(path);
            }
        }

    }
}
