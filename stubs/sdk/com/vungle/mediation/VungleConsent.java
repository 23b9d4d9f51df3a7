// Stand-in for a mediated ad network's consent (an ad service, not rebuilt): keeps the status it is given.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent
{
    private static Vungle.Consent sConsent;

    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion)
    {
        sConsent = consent;
    }

    public static Vungle.Consent getCurrentVungleConsent()
    {
        return sConsent;
    }
}
