// Stand-in for the Google Mobile Ads SDK: rewarded ad load results. No real ads are served.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback
{
    public void onRewardedAdLoaded()
    {
    }

    public void onRewardedAdFailedToLoad(int errorCode)
    {
    }
}
