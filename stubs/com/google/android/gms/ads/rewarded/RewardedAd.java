// Stand-in for the Google Mobile Ads SDK: rewarded ads; they load when they have an ad unit id and give 10. No real ads are served.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd
{
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if( loaded )
                callback.onRewardedAdLoaded();
            else
                callback.onRewardedAdFailedToLoad(1);
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback)
    {
        callback.onRewardedAdOpened();
        // Always grants 10 at once here; the SDK grants the amount set for the ad unit after the
        // user watches.
        callback.onUserEarnedReward(new RewardItem("reward", 10));
        callback.onRewardedAdClosed();
    }
}
