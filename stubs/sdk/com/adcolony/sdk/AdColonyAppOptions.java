// Stand-in for a mediated ad network's options (an ad service, not rebuilt): keeps the consent it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions
{
    private String mConsentString;
    private boolean mGdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consentString)
    {
        mConsentString = consentString;
        return this;
    }

    public String getGDPRConsentString()
    {
        return mConsentString;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required)
    {
        mGdprRequired = required;
        return this;
    }

    public boolean getGDPRRequired()
    {
        return mGdprRequired;
    }
}
