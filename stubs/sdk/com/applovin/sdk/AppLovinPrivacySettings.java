// Stand-in for a mediated ad network's privacy settings (an ad service, not rebuilt): keeps what it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings
{
    private static boolean sHasUserConsent;
    private static boolean sIsAgeRestrictedUser;

    public static void setHasUserConsent(boolean hasUserConsent, Context context)
    {
        sHasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context)
    {
        return sHasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context)
    {
        sIsAgeRestrictedUser = isAgeRestrictedUser;
    }

    public static boolean isAgeRestrictedUser(Context context)
    {
        return sIsAgeRestrictedUser;
    }
}
