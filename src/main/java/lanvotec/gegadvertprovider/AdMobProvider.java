/*
 * Implements the advert provider on the Google Mobile Ads SDK. It keeps one banner view, one
 * interstitial and one rewarded ad, builds and loads each on the UI thread through the activity's
 * runOnUiThread, and reports SDK events to native code through JNILib as integer NotificationType
 * codes. Calls must follow SetActivityReference, then Initialize, then Create, Request and Trigger
 * for each format. Because those steps are posted to the same UI thread queue, they run in the
 * order they were called. Each ad request is built when it runs from the current test device ID
 * and consent string.
 */
package lanvotec.gegadvertprovider;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.GameView;
import lanvotec.GLUE.JNILib;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class AdMobProvider implements GEGAdvertProvider
{
    /**
     * These are the event codes sent across JNI. Only the integer is passed, not the name, so
     * renumbering a constant changes what native code receives.
     */
    private enum NotificationType
    {
        BannerAdShowing(0),
        BannerPartialOverlay(1),
        BannerCoveringUI(2),
        BannerAdHidden(3),
        BannerLoaded(4),
        BannerLoadError(5),
        BannerClicked(6),
        InterstitialAdShown(7),
        InterstitialAdHidden(8),
        InterstitialAdLoaded(9),
        InterstitialAdLoadError(10),
        InterstitialAdClicked(11),
        RewardAdHidden(12),
        RewardAdShown(13),
        RewardGiven(14),
        RewardAdError(15),
        RewardAdClicked(16),
        RewardAdLoaded(17),
        RewardAdLoadError(18);

        /**
         * This is a reverse lookup from code to constant. It is filled in the static block, which
         * runs after every constant exists because enum constants are initialised before later
         * static code.
         */
        private static Map<Integer,NotificationType> map = new HashMap<Integer,NotificationType>();

        static
        {
            for( NotificationType type : NotificationType.values())
            {
                map.put(type.value, type);
            }
        }

        private int value;

        private NotificationType(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for an integer that has no constant, for example 19.
         */
        public NotificationType valueOf(int e)
        {
            return map.get(e);
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * SetActivityReference sets this field. Initialize, every Create, Request and Trigger method
     * and the banner size getters dereference it, so it must be set before any of them runs.
     */
    private AdSupportedActivity m_activity = null;
    private AdView               m_bannerAdView = null;
    private InterstitialAd       m_interstitialAd = null;
    private RewardedAd           m_rewardedAd = null;
    /**
     * This is true only between a successful reward load and the next open, close, earned reward,
     * show failure or Trigger on an unloaded ad.
     */
    private boolean              m_rewardReady = false;

    private String               GEGADVERT_ADMOB_APP_ID            = "";
    private String               GEGADVERT_ADMOB_BANNER_ID         = "";
    private String               GEGADVERT_ADMOB_INTERSTITIALS_ID  = "";
    private String               GEGADVERT_ADMOB_REWARD_ID         = "";
    /**
     * This stays empty unless Initialize ran with bIsTesting. In that case it holds the upper-case
     * MD5 hex of the device ID, and each request built afterwards adds it as a test device.
     */
    private String               m_testDeviceID                    = "";

    private String               LogTag   = "GEGAdvertJava AdMobProvider:";

    /**
     * Holds the consent text from UpdateConsent. Each banner, interstitial and reward request
     * sends it under the "npa" key.
     */
    private String               m_iabString = "";

    @Override
    public void Initialize( String AdvertSDKAppID, String bannerAdID, String InterstitialAdID, String rewardAdId, boolean bIsTesting  )
    {
        GEGADVERT_ADMOB_APP_ID            = AdvertSDKAppID;
        GEGADVERT_ADMOB_BANNER_ID         = bannerAdID;
        GEGADVERT_ADMOB_INTERSTITIALS_ID  = InterstitialAdID;
        GEGADVERT_ADMOB_REWARD_ID         = rewardAdId;
        // The application context, not the activity, is used for both the device ID lookup and SDK
        // start-up.
        Context context                   = GameView.GetApplicationContext();

        if( bIsTesting )
        {
            // The test device ID is the MD5 of the device's ANDROID_ID, written as 32 hex digits
            // and upper-cased.
            m_testDeviceID = MD5( Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) ).toUpperCase();
        }

        // SDK start-up is posted to the UI thread, and its completion callback only logs. Nothing
        // here waits for it, so Create and Request calls can be posted before start-up finishes.
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MobileAds.initialize( context, new OnInitializationCompleteListener()
                {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus)
                    {
                        Log.v( LogTag, "AdMob Java Initialised." );
                    }
                });
            }
        });

    }

    /**
     * Maps the banner's SDK events to NotificationType codes sent through JNILib; leaving the app
     * is only logged. CreateBanner calls this from its UI-thread runnable, and runOnUiThread on
     * the UI thread runs its action at once. The listener is therefore attached before any
     * RequestBanner posted later runs.
     */
    private void SetBannerListeners()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_bannerAdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        JNILib.AdMobProviderHandleBannerNotification( NotificationType.BannerLoaded.getValue() );
                        Log.v( LogTag, "Banner Ad Loaded" );
                    }

                    // The SDK error code is dropped, so native code only learns that the load
                    // failed.
                    @Override
                    public void onAdFailedToLoad( int errorCode )
                    {
                        JNILib.AdMobProviderHandleBannerNotification( NotificationType.BannerLoadError.getValue() );
                        Log.v( LogTag, "Banner Ad Failed to Load" );
                    }

                    @Override
                    public void onAdOpened()
                    {
                        // An opened banner is reported as covering the UI, not as shown.
                        JNILib.AdMobProviderHandleBannerNotification( NotificationType.BannerCoveringUI.getValue() );
                        Log.v( LogTag, "Banner Ad Opened" );
                    }

                    @Override
                    public void onAdClicked()
                    {
                        JNILib.AdMobProviderHandleBannerNotification( NotificationType.BannerClicked.getValue() );
                        Log.v( LogTag, "Banner Ad Clicked" );
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        Log.v( LogTag, "Banner Ad Left App" );
                    }

                    @Override
                    public void onAdClosed()
                    {
                        JNILib.AdMobProviderHandleBannerNotification( NotificationType.BannerAdHidden.getValue() );
                        Log.v( LogTag, "Banner Ad Closed" );
                    }

                });
            }
        });

    }

    @Override
    public void SetActivityReference( lanvotec.GLUE.AdSupportedActivity activity )
    {
        m_activity = activity;
    }

    @Override
    public void CreateBanner()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The view is built inside the UI runnable. It uses SMART_BANNER, the same size
                // that GetBannerHeightPx and GetBannerWidthPx measure, so the reported sizes match
                // this view. The ad unit ID is read when the runnable runs, so Initialize must
                // have set it by then.
                m_bannerAdView = new AdView(m_activity);
                m_bannerAdView.setAdSize(AdSize.SMART_BANNER);
                m_bannerAdView.setAdUnitId(GEGADVERT_ADMOB_BANNER_ID);
                RelativeLayout layout = m_activity.GetLayoutView();
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams
                        (
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                // The banner is pinned to the top centre of the activity's layout at its content
                // size, and PositionBanner does not move it.
                adParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
                adParams.addRule( RelativeLayout.CENTER_HORIZONTAL );
                layout.addView( m_bannerAdView, adParams );
                layout.invalidate();

                SetBannerListeners();
            }
        });
    }

    /**
     * Compares the default display's current width and height. For example, 1080 by 1920 gives
     * ORIENTATION_PORTRAIT, 1920 by 1080 gives ORIENTATION_LANDSCAPE, and equal sides give
     * ORIENTATION_SQUARE.
     */
    private int getScreenOrientation()
    {
        Display display = m_activity.getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if( display.getWidth() == display.getHeight() )
        {
            orientation = Configuration.ORIENTATION_SQUARE;
        }
        else
        {
            if( display.getWidth() < display.getHeight() )
            {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            else
            {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    public void RequestBanner()
    {
        // This needs CreateBanner to have built the view first. Both methods post to the UI
        // thread, so calling Create and then Request back to back is enough.
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each request carries the consent string under "npa" in the AdMob adapter extras
                // and, in testing mode, the test device ID. The interstitial and reward requests
                // are built the same way.
                Bundle extras = new Bundle();
                extras.putString("npa", m_iabString );
                AdRequest adRequest;
                if( m_testDeviceID == "" )
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
                else
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).addTestDevice( m_testDeviceID ).build();
                }
                // The load result arrives through the listener that SetBannerListeners attached.
                m_bannerAdView.loadAd(adRequest);
            }
        });

    }

    @Override
    public void SuspendBanner(final boolean bSuspend)
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A suspend call made before CreateBanner has run is ignored instead of failing.
                if( m_bannerAdView == null )
                    return;
                // INVISIBLE hides the banner but keeps its layout space, so nearby views do not
                // shift when it reappears.
                if( bSuspend )
                    m_bannerAdView.setVisibility(View.INVISIBLE);
                else
                    m_bannerAdView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void PositionBanner(int X, int Y)
    {
        //Not implemented.
    }

    /**
     * This runs on the caller's thread, not the UI thread. It only drops the reference, so the
     * next CreateInterstitial builds a fresh ad, and a show that is already posted finds no ad and
     * does nothing.
     */
    @Override
    public void ClearInterstitial()
    {
        if( m_interstitialAd != null )
        {
            m_interstitialAd = null;
        }
    }

    @Override
    public void CreateInterstitial()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // One interstitial at a time: a second Create does nothing until ClearInterstitial
                // runs. It is checked here, after any Create posted before this one has run.
                if( m_interstitialAd != null )
                    return;

                m_interstitialAd = new InterstitialAd(m_activity);
                m_interstitialAd.setAdUnitId( GEGADVERT_ADMOB_INTERSTITIALS_ID );
                // The listener is attached before this runnable returns, because runOnUiThread
                // called on the UI thread runs its action at once.
                SetInterstitialListeners();
            }
        });

    }

    /**
     * Sends interstitial SDK events to native code. Leaving the application is reported with the
     * same code as a click, so native code cannot tell the two apart.
     */
    private void SetInterstitialListeners()
    {
        if( m_interstitialAd == null )
            return;

        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_interstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdLoaded.getValue());
                        Log.v(LogTag, "Interstitial Ad Loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdLoadError.getValue());
                        Log.v(LogTag, "Interstitial Ad Failed to Load");
                    }

                    @Override
                    public void onAdOpened()
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdShown.getValue());
                        Log.v(LogTag, "Interstitial Ad Shown");
                    }

                    @Override
                    public void onAdClicked()
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdClicked.getValue());
                        Log.v(LogTag, "Interstitial Ad Clicked");
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdClicked.getValue());
                        Log.v(LogTag, "Interstitial Ad Left App");
                    }

                    @Override
                    public void onAdClosed()
                    {
                        JNILib.AdMobProviderHandleInterstitialNotification(NotificationType.InterstitialAdHidden.getValue());
                        Log.v(LogTag, "Interstitial Ad Closed");
                    }
                });
            }
        });

    }

    @Override
    public void RequestInterstitial()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked here, so that a CreateInterstitial posted just before has built the ad.
                if( m_interstitialAd == null )
                    return;

                Bundle extras = new Bundle();
                extras.putString("npa", m_iabString );
                AdRequest adRequest;
                if( m_testDeviceID == "" )
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
                else
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).addTestDevice( m_testDeviceID ).build();
                }
                // The result comes through the listener from SetInterstitialListeners as
                // InterstitialAdLoaded or InterstitialAdLoadError.
                m_interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Ready means an ad object exists and the SDK reports it loaded. A created but unrequested ad
     * is not ready.
     */
    private boolean IsInterstitialReady()
    {
        if( m_interstitialAd == null )
        {
            return false;
        }

        return m_interstitialAd.isLoaded();
    }

    @Override
    public void TriggerInterstitial()
    {
        // The early exit on the caller's thread skips posting when nothing was created. The check
        // is repeated inside through IsInterstitialReady because ClearInterstitial can run before
        // the posted show does.
        if( m_interstitialAd == null )
            return;

        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // If the ad is not loaded yet, nothing is shown and no notification is sent, so
                // the caller should wait for InterstitialAdLoaded.
                if( IsInterstitialReady() )
                {
                    m_interstitialAd.show();
                }
            }
        });
    }

    /**
     * This behaves like ClearInterstitial: it runs on the caller's thread and only drops the
     * reference. IsRewardReady returns false once the reference is null, even though m_rewardReady
     * is left as it was.
     */
    @Override
    public void ClearReward()
    {
        if( m_rewardedAd != null )
        {
            m_rewardedAd = null;
        }
    }

    @Override
    public void CreateReward()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( m_rewardedAd != null )
                    return;

                // The ad unit ID is passed in at construction, so Initialize must have stored it
                // before this runnable runs.
                m_rewardedAd = new RewardedAd( m_activity, GEGADVERT_ADMOB_REWARD_ID );
            }
        });
    }

    @Override
    public void RequestReward()
    {
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if( m_rewardedAd == null )
                    return;
                Bundle extras = new Bundle();
                extras.putString("npa", m_iabString );
                AdRequest adRequest;
                if( m_testDeviceID == "" )
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }
                else
                {
                    adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).addTestDevice( m_testDeviceID ).build();
                }

                // The load outcome is sent through JNILib with amount 0.0f and recorded in
                // m_rewardReady for IsRewardReady.
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback()
                {
                    @Override
                    public void onRewardedAdLoaded()
                    {
                        JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardAdLoaded.getValue(), 0.0f );
                        Log.v( LogTag, "Reward Ad Loaded" );
                        m_rewardReady = true;
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode)
                    {
                        JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardAdLoadError.getValue(), 0.0f );
                        Log.v( LogTag, "Reward Ad Load Error" );
                        m_rewardReady = false;
                    }
                };

                m_rewardedAd.loadAd( adRequest, adLoadCallback );
            }
        });
    }

    /**
     * Ready only when a reward ad exists and its last load succeeded with no show since.
     */
    private boolean IsRewardReady()
    {
        if( m_rewardedAd == null )
            return false;
        return m_rewardReady;
    }

    @Override
    public void TriggerReward()
    {
        if( m_rewardedAd == null )
            return;

        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The choice is based on the SDK's isLoaded, not on m_rewardReady. When the ad is
                // not loaded, nothing is sent to native code and only a debug line is logged.
                if( m_rewardedAd.isLoaded() )
                {
                    // Every callback clears m_rewardReady, so IsRewardReady stays false after any
                    // show until RequestReward loads again.
                    RewardedAdCallback adCallback = new RewardedAdCallback()
                    {
                        @Override
                        public void onRewardedAdOpened()
                        {
                            JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardAdShown.getValue(), 0.0f );
                            Log.v( LogTag, "Reward Ad Shown" );
                            m_rewardReady = false;

                        }
                        @Override
                        public void onRewardedAdClosed()
                        {
                            JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardAdHidden.getValue(), 0.0f );
                            Log.v( LogTag, "Reward Ad Hidden" );
                            m_rewardReady = false;

                        }
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem)
                        {
                            // This is the only notification that carries a value: the reward
                            // amount from the SDK's RewardItem, widened to float. Every other
                            // reward notification sends 0.0f.
                            JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardGiven.getValue(), rewardItem.getAmount() );
                            Log.v( LogTag, "Reward Ad Reward Given" );
                            m_rewardReady = false;

                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode)
                        {
                            JNILib.AdMobProviderHandleRewardNotification( NotificationType.RewardAdError.getValue(), 0.0f );
                            Log.v( LogTag, "Reward Ad Error" );
                            m_rewardReady = false;
                        }
                    };

                    m_rewardedAd.show( m_activity, adCallback );
                }
                else
                {
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                    m_rewardReady = false;
                }
            }
        });
    }

    @Override
    public float GetDisplayDensity()
    {
        // Density is the display's scale factor from density-independent pixels to pixels; for
        // example, 2.0 means one dp is two pixels. It is read from the application context, so it
        // does not depend on the activity.
        return GameView.GetApplicationContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public float GetBannerHeightPx()
    {
        // The SDK computes this for SMART_BANNER on this activity, so it needs no banner view to
        // exist, only SetActivityReference.
        return AdSize.SMART_BANNER.getHeightInPixels( m_activity );
    }

    @Override
    public float GetBannerWidthPx()
    {
        // Uses the same SMART_BANNER computation as the height, so the width and height describe
        // the same banner.
        return AdSize.SMART_BANNER.getWidthInPixels( m_activity );
    }

    @Override
    public void UpdateConsent( String consentString)
    {
        // The value is only stored. It takes effect in the next request built by RequestBanner,
        // RequestInterstitial or RequestReward, and requests already built keep their old value.
        m_iabString = consentString;
    }

    /**
     * Hex-encodes the MD5 digest of the UTF-8 bytes of the text as two lower-case digits per byte.
     * A 16-byte digest gives 32 characters, and the method returns null if either exception is
     * caught.
     */
    private String MD5( String text )
    {
        try
        {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest( text.getBytes("UTF-8") );
            StringBuffer sb = new StringBuffer();
            for( int i = 0; i < array.length; ++i )
            {
                // The mask & 0xFF turns a negative byte such as -1 into 255, and OR-ing with 0x100
                // forces three hex digits so a leading zero survives. For example, byte 0x0A
                // becomes 0x10A, written "10a", and substring(1,3) keeps "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        }
        catch( java.security.NoSuchAlgorithmException e )
        {
        }
        catch( UnsupportedEncodingException e )
        {
        }

        return null;
    }
}
