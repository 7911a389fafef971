// Stand-in for the Google Mobile Ads SDK: start-up listener. No real ads are served.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
    void onInitializationComplete(InitializationStatus initializationStatus);
}
