// Stand-in for a mediated ad network (an ad service, not rebuilt): keeps the consent it is given.
package com.ironsource.mediationsdk;

public class IronSource
{
    private static Boolean sConsent;

    public static void setConsent(boolean consent)
    {
        sConsent = consent;
    }

    public static Boolean getConsent()
    {
        return sConsent;
    }
}
