// Stand-in for the Google Mobile Ads SDK: full-screen ads; they load when they have an ad unit id. No real ads are served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private String adUnitId = "";
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context)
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
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if( listener == null )
                return;
            if( loaded )
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(1);
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Calls opened then closed at once, even when not loaded; the SDK shows a loaded ad full
     * screen.
     */
    public void show()
    {
        if( listener == null )
            return;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
