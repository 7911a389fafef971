// Stand-in for the Google Mobile Ads SDK: banner and interstitial events. No real ads are served.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClicked()
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdClosed()
    {
    }
}
