// Stand-in for a mediated ad network (an ad service, not rebuilt): its consent values.
package com.vungle.warren;

public class Vungle
{
    public enum Consent
    {
        OPTED_IN,
        OPTED_OUT
    }
}
