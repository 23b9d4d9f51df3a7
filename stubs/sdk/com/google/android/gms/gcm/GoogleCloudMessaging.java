// Stand-in for the cloud messaging client (a push service, not rebuilt): tells a received message's type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final GoogleCloudMessaging sInstance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return sInstance;
    }

    /**
     * The type the intent carries in its message_type extra; a message with none is a plain
     * message. An intent that is no received message has no type.
     */
    public String getMessageType(Intent intent)
    {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
        {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
