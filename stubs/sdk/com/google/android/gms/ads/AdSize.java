// Stand-in for the mobile ads SDK (an ad service, not rebuilt): the standard banner sizes, in dp.
package com.google.android.gms.ads;

public final class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    // full width, height of the device's banner
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }
}
