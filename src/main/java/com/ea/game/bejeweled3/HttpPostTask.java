/*
 * Sends an empty-bodied HTTP POST to one URL on a background thread to report an ad click, then
 * finishes the owning activity whether the request succeeded or failed. doInBackground builds and
 * closes a fresh client on each run and keeps any I/O error in a field, which onPostExecute prints
 * on the UI thread.
 */
package com.ea.game.bejeweled3;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.IOException;

class HttpPostTask extends AsyncTask<String, Void, Boolean>
{
    private Exception exception;
    private DraperImageDriverActivity mContext;

    public HttpPostTask(DraperImageDriverActivity context)
    {
        mContext = context;
    }

    /**
     * Only urls[0] is used; any response, whatever its status code, counts as success, and only an
     * IOException yields false.
     */
    protected Boolean doInBackground(String... urls)
    {
        CloseableHttpClient defaultHttpClient = HttpClientBuilder
            .create()
            .setDefaultRequestConfig(RequestConfig.DEFAULT)
            .build();
        try
        {
            HttpPost httpRequest = new HttpPost(urls[0]);
            httpRequest.setEntity(new StringEntity(""));
            defaultHttpClient.execute(httpRequest);

            return true;
        }
        catch (IOException ex)
        {
            exception = ex;
        }
        finally
        {
            // Runs on every exit path so the client's connections are released.
            if (defaultHttpClient != null)
            {
                try
                {
                    defaultHttpClient.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (result)
        {
            System.out.println("Finished Static Image Http POST");
            mContext.finish();
        }
        else
        {
            System.out.println("FAILED Static Image Http POST");
            System.out.println(exception.toString());
            mContext.finish();
        }
    }
}
