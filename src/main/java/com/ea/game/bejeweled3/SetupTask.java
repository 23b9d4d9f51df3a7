/*
 * Downloads an image from a URL on a background thread and sets it as the button's background, or
 * finishes the activity when no image can be made. doInBackground keeps any exception in a field,
 * so onPostExecute, on the UI thread, can print it before finishing.
 */
package com.ea.game.bejeweled3;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.URL;

class SetupTask extends AsyncTask<String, Void, Drawable>
{
    private static final String TAG = "DraperImageDriverActivityAT";
    private Exception exception;
    private DraperImageDriverActivity mContext;
    private ImageButton mButton;

    public SetupTask(DraperImageDriverActivity context, ImageButton button)
    {
        mContext = context;
        mButton = button;
        System.out.println(TAG + ": Created!");
    }

    protected Drawable doInBackground(String... urls)
    {
        try
        {
            URL url = new URL(urls[0]);
            System.out.println(TAG +": About to get Content!");
            // getContent returns a content object for the URL's type; the cast expects a stream,
            // and a ClassCastException here is caught below like any other failure.
            InputStream content = (InputStream)url.getContent();
            if (content != null)
            {
                System.out.println(TAG +": Got Content!");
                Drawable d = Drawable.createFromStream(content, "src name");
                content.close();
                // createFromStream yields null for undecodable data, which falls through to the
                // null return.
                if (d != null)
                {
                    System.out.println(TAG +": Created Drawable!");
                    return d;
                }
            }
        }
        catch (Exception e)
        {
            this.exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Drawable d)
    {
        if (d != null)
        {
            System.out.println(TAG +" setting image background");
            mButton.setBackground(d);
        }
        else if (exception != null)
        {
            System.out.println(TAG +": exception! " + exception.toString());
            mContext.finish();
        }
        else
        {
            mContext.finish();
        }
    }
}
