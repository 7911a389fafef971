// Stand-in for the Google Mobile Ads SDK: start-up status. No real ads are served.
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
