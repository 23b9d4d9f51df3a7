// Stand-in for a mediated ad network's metadata (an ad service, not rebuilt): committed values are kept.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData
{
    private static final Map<String, Object> sCommitted = new HashMap<String, Object>();

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public MetaData(Context context)
    {
    }

    public boolean set(String key, Object value)
    {
        mValues.put(key, value);
        return true;
    }

    public void commit()
    {
        sCommitted.putAll(mValues);
    }

    public static Object getCommitted(String key)
    {
        return sCommitted.get(key);
    }
}
