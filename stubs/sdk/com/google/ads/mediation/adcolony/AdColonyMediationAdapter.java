// Stand-in for a mediation adapter (an ad service, not rebuilt): hands out the app options it uses.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter
{
    private static final AdColonyAppOptions sAppOptions = new AdColonyAppOptions();

    public static AdColonyAppOptions getAppOptions()
    {
        return sAppOptions;
    }
}
