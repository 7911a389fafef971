// Stand-in for the Google Mobile Ads SDK: the banner view; it loads when it has an ad unit id. No real ads are served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private String adUnitId = "";
    private AdListener listener;

    public AdView(Context context)
    {
        super(context);
    }

    /**
     * Ignored in this stub; the SDK's banner keeps the size and needs it set before loading.
     */
    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String id)
    {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if( listener == null )
                return;
            if( adUnitId != null && !adUnitId.isEmpty() )
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(1);
        });
    }
}
