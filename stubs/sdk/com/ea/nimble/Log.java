// Stand-in for the push SDK's logging (outside code that can't be had here): writes to android.util.Log.
package com.ea.nimble;

public class Log
{
    public static class Helper
    {
        /** The source is a tag, or the object whose class names the tag. */
        public static void LOGE(Object source, String message)
        {
            android.util.Log.e(source instanceof String ? (String) source : source.getClass().getSimpleName(), message);
        }

        public static void LOGIS(String tag, String message)
        {
            android.util.Log.i(tag, message);
        }

        public static void LOGWS(String tag, String message)
        {
            android.util.Log.w(tag, message);
        }
    }
}
