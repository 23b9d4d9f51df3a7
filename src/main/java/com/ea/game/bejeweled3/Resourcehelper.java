/*
 * Keeps one activity statically so any code can resolve resource ids by name; Init must run first,
 * since both lookups go through that activity.
 */
package com.ea.game.bejeweled3;

import android.app.Activity;
import android.util.Log;

public class Resourcehelper {
    private static Activity mActivity;

    public static void Init(Activity activity)
    {
        Log.d("Resourcehelper", "init");
        mActivity = activity;
    }

    /**
     * getIdentifier gives 0 for an unknown name; -1 means the lookup threw.
     */
    public static int GetResourceId(String id, String type)
    {
        try
        {
            return mActivity.getResources().getIdentifier(id, type, GetPackageName());
        }
        catch(Exception e)
        {
            // id not found
        }
        return -1;
    }

    public static String GetPackageName()
    {
        return mActivity.getPackageName();
    }
}
