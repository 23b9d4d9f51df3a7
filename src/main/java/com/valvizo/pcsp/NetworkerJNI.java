/*
 * Runs HTTP requests for native code off the calling thread. Each public method starts a new
 * thread that builds its own client, sends one GET or POST and reads the whole response body into
 * a string. It then passes the status code, the body and the caller's opaque pointer to the native
 * callback. Any exception is reported through the same callback as status -1 with an empty body,
 * and the client is closed in the finally block. The methods share no state between requests.
 */
package com.valvizo.pcsp;

import android.util.Base64;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkerJNI {

    /**
     * Implemented in native code. The pointer comes back exactly as the caller passed it, and
     * status -1 with an empty body marks a failure rather than an HTTP status.
     */
    private static native void callback(int inStatusCode, String body, long callbackPtr);

    /**
     * Returns at once. The result arrives later on the worker thread, not on the thread that made
     * the call.
     */
    public static void HttpGet(final String inUrl, final long inCallbackPtr ) {
        Log.d("NetworkerJNI", "Making GET request to: " + inUrl);

        new Thread(new Runnable() {
            public void run() {

                // Each request gets a fresh client that is closed in finally, so no connections
                // are pooled or reused across calls.
                CloseableHttpClient httpClient = HttpClientBuilder.create()
                                                                  .setDefaultRequestConfig(RequestConfig.DEFAULT)
                                                                  .build();
                try {
                    HttpGet getReq = new HttpGet(inUrl);
                    HttpResponse response = httpClient.execute(getReq);
                    // Non-2xx statuses are still delivered here together with their body. If the
                    // response has no entity, getEntity() returns null, and the resulting
                    // exception goes to the catch block, which reports -1.
                    callback(response.getStatusLine().getStatusCode(),
                             convertStreamToString(response.getEntity().getContent()),
                             inCallbackPtr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    // An empty body goes with -1, so the native side cannot tell a failed request
                    // apart by its body alone.
                    callback(-1, "", inCallbackPtr);
                }
                finally{
                    if ( httpClient != null) {
                        try {
                            httpClient.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The body is sent as a plain string entity using the library's default content type and
     * charset. No headers are set.
     */
    public static void HttpPost(final String inURL, final String inBody, final long inCallbackPtr) {
        Log.d("NetworkerJNI", "Making POST request to: " + inURL);

        new Thread(new Runnable() {
            public void run() {

                CloseableHttpClient httpClient = HttpClientBuilder.create()
                                                                  .setDefaultRequestConfig(RequestConfig.DEFAULT)
                                                                  .build();
                try {
                    HttpPost post = new HttpPost(inURL);
                    StringEntity entity = new StringEntity(inBody);

                    post.setEntity(entity);

                    HttpResponse response = httpClient.execute(post);
                    callback(response.getStatusLine().getStatusCode(),
                            convertStreamToString(response.getEntity().getContent()),
                            inCallbackPtr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    callback(-1, "", inCallbackPtr);
                }
                finally {
                    if (httpClient != null) {
                        try {
                            httpClient.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Unlike HttpPost, this sends a Basic Authorization header and a JSON content type, encodes
     * the body as UTF-8, and logs the full request body.
     */
    public static void RedeemPost(final String inURL, final String inBody, final long inCallbackPtr) {
        Log.d("NetworkerJNI", "Making Redeem POST request to: " + inURL);
        Log.d("NetworkerJNI", "Making Redeem POST request body: " + inBody);

        new Thread(new Runnable() {
            public void run() {

                CloseableHttpClient httpClient = HttpClientBuilder.create()
                                                                  .setDefaultRequestConfig(RequestConfig.DEFAULT)
                                                                  .build();

                try {
                    HttpPost post = new HttpPost(inURL);
                    // NO_WRAP keeps Base64 from inserting line breaks, which would otherwise split
                    // the header value.
                    post.setHeader("Authorization", "Basic "+ Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
                    post.setHeader("Content-Type", "application/json");
                    // Naming UTF-8 explicitly makes non-ASCII characters in the JSON reach the
                    // server intact.
                    StringEntity entity = new StringEntity(inBody, "UTF-8");

                    post.setEntity(entity);

                    HttpResponse response = httpClient.execute(post);
                    callback(response.getStatusLine().getStatusCode(),
                            convertStreamToString(response.getEntity().getContent()),
                            inCallbackPtr);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    callback(-1, "", inCallbackPtr);
                }
                finally {
                    if (httpClient != null) {
                        try {
                            httpClient.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Decodes with the platform default charset and appends "\n" after each line. For example,
     * "a\r\nb" becomes "a\nb\n", and an empty stream gives "". On a read error it returns whatever
     * was read so far. It always closes the stream.
     */
    private static String convertStreamToString( InputStream is ) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        finally {
            try
            {
                is.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
