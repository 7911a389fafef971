// Stand-in for the Google Mobile Ads SDK: the AdMob adapter, a key for request extras. No real ads are served.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
