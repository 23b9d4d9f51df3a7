// Stand-in for the ads SDK's own mediation adapter (an ad service, not rebuilt): the key of a request's extras.
package com.google.ads.mediation.admob;

/**
 * Empty here, unlike the ads SDK, whose AdMobAdapter is a full mediation adapter.
 */
public class AdMobAdapter
{
}
