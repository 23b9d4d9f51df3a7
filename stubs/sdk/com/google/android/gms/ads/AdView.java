// Stand-in for the mobile ads SDK (an ad service, not rebuilt): a banner is a plain placeholder of its size; a load completes through the listener on the main thread; destroy drops the placeholder and the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdSize mAdSize = AdSize.BANNER;
    private String mAdUnitId;
    private AdListener mAdListener;
    private Object mLastRequest;
    private boolean mPaused;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        mAdSize = adSize;
    }

    public AdSize getAdSize()
    {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        load(request);
    }

    /** The request of the last load, as it was given. */
    public Object getLastRequest()
    {
        return mLastRequest;
    }

    /**
     * Every load succeeds here: the placeholder is added once and onAdLoaded is posted, unlike the
     * ads SDK, which fetches over the network and can report onAdFailedToLoad.
     */
    protected void load(Object request)
    {
        mLastRequest = request;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (getChildCount() == 0)
                {
                    View placeholder = new View(getContext());
                    placeholder.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
                    addView(placeholder, new LayoutParams(dp(mAdSize.getWidth()), dp(mAdSize.getHeight())));
                }
                if (mAdListener != null)
                {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    private int dp(int size)
    {
        // A negative size, as in SMART_BANNER, fills the parent in both directions; the SDK
        // instead gives a smart banner a height that depends on the screen.
        if (size < 0)
        {
            return LayoutParams.MATCH_PARENT;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    public void pause()
    {
        mPaused = true;
    }

    public void resume()
    {
        mPaused = false;
    }

    public boolean isPaused()
    {
        return mPaused;
    }

    public void destroy()
    {
        removeAllViews();
        mAdListener = null;
    }
}
