// Stand-in for the Google Mobile Ads SDK: rewarded ad show events. No real ads are served.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback
{
    public void onRewardedAdOpened()
    {
    }

    public void onRewardedAdClosed()
    {
    }

    public void onUserEarnedReward(RewardItem reward)
    {
    }

    public void onRewardedAdFailedToShow(int errorCode)
    {
    }
}
