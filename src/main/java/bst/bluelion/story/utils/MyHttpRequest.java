/*
 * Sends HTTP requests with HttpURLConnection and wraps the status code and body in an HttpResult.
 * postJSONTOURL parses the URL and hands it to the private postJSONToURL with one retry allowed.
 * That method POSTs the data as a fixed-length body, reads the success or error stream, and on an
 * IOException calls itself once more with retry off. requestUrl is a plain GET with 700 ms
 * timeouts that passes its exceptions to the caller.
 */
package bst.bluelion.story.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class MyHttpRequest {

    public static final String TAG = "MyHttpRequest";


    /**
     * Returns null for a malformed URL, or when both attempts fail with an IOException. An error
     * status without a body gives an empty body.
     */
    public static HttpResult postJSONTOURL(String urlString, String data) {

        URL url = null;

        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return null;
        }

        return postJSONToURL(url, data, true);

    }


    private static HttpResult postJSONToURL(URL url, String data, boolean retry) {

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // The fixed length counts the bytes of data in the default charset, which matches the
            // PrintWriter below. If data is null, a NullPointerException is thrown before the
            // request is sent.
            urlConnection.setFixedLengthStreamingMode(data.getBytes().length);

            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
            out.print(data);

            out.close();

            StringBuffer response = new StringBuffer();

            InputStream is;

            int rc = urlConnection.getResponseCode();

            // Status 400 and above is read from the error stream, because getInputStream throws
            // for those codes and would trigger the retry.
            if (rc >= 400) {
                is = urlConnection.getErrorStream();
            } else {
                is = urlConnection.getInputStream();
            }
            if (is == null) return new HttpResult(rc, "");
            Scanner inStream = new Scanner(is);

            // Lines are appended without their line breaks, so a multi-line body comes back as one
            // line.
            while (inStream.hasNextLine()) {
                response.append(inStream.nextLine());
            }

            inStream.close();

            return new HttpResult(rc, response.toString());


        } catch (MalformedURLException e) {

            if (retry) {
                return postJSONToURL(url, data, false);
            }

            return null;
        } catch (IOException e1) {

            if (retry) {
                return postJSONToURL(url, data, false);
            }

            return null;
        } finally {
            // The recursive retry runs inside the catch block, so the first connection is
            // disconnected only after the retry returns.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static HttpResult requestUrl(String strUrl) throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Connecting and reading each time out after 700 ms with a SocketTimeoutException, which
        // is an IOException the caller must handle.
        connection.setConnectTimeout(700);
        connection.setReadTimeout(700);
        connection.setRequestProperty("Accept", "application/json");

        int responseCode = connection.getResponseCode();
        // getInputStream throws for status 400 and above, so error responses reach the caller as
        // an IOException rather than as an HttpResult.
        InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());

        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        /*Read the response*/

        String response = null;

        StringBuffer jsonString = new StringBuffer("");
        while ((response = bufferedReader.readLine()) != null) {
            jsonString.append(response);
        }

        String res = jsonString.toString();
        inputStreamReader.close();
        connection.disconnect();

        return new HttpResult(responseCode, res);
    }

}
