/*
 * A static entry point that forwards every advert call to one GEGAdvertProvider. The provider is
 * held in a single static field shared by the whole process. SetProvider must run first: until a
 * provider is set, each void method does nothing and each getter returns 0.0f, so a caller cannot
 * tell a missing provider from a real zero. Each method is a null-checked pass-through, so the
 * provider's own ordering rules still apply, such as setting the activity before Initialize for
 * the AdMob-backed provider.
 */
package lanvotec.gegadvert;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.gegadvertprovider.GEGAdvertProvider;

public class GEGAdvertJava
{
    /**
     * This is the only provider the facade talks to. Each SetProvider call replaces it, and
     * passing null switches every method back to doing nothing.
     */
    private static GEGAdvertProvider m_Provider = null;

    public static void SetProvider( GEGAdvertProvider provider )
    {
        m_Provider = provider;
    }

    public static void Initialize( String AdvertSDKAppID, String bannerAdID, String InterstitialAdID, String rewardAdId, boolean bIsTesting )
    {
        if( m_Provider != null )
        {
            m_Provider.Initialize( AdvertSDKAppID, bannerAdID, InterstitialAdID, rewardAdId, bIsTesting );
        }
    }

    /**
     * This must reach the provider before Initialize or any Create call, because the AdMob
     * provider dereferences the activity in those methods.
     */
    public static void SetActivityReference( lanvotec.GLUE.AdSupportedActivity activity )
    {
        if( m_Provider != null )
        {
            m_Provider.SetActivityReference( activity );
        }

    }

    public static void CreateBanner()
    {
        if( m_Provider != null )
        {
            m_Provider.CreateBanner();
        }

    }

    public static void PositionBanner(int X, int Y)
    {
        if( m_Provider != null )
        {
            m_Provider.PositionBanner( X, Y );
        }

    }

    public static void RequestBanner()
    {
        if( m_Provider != null )
        {
            m_Provider.RequestBanner();
        }

    }

    public static void SuspendBanner(boolean bSuspend)
    {
        if( m_Provider != null )
        {
            m_Provider.SuspendBanner( bSuspend );
        }

    }

    public static void ClearInterstitial()
    {
        if( m_Provider != null )
        {
            m_Provider.ClearInterstitial();
        }

    }

    public static void CreateInterstitial()
    {
        if( m_Provider != null )
        {
            m_Provider.CreateInterstitial();
        }
    }

    public static void RequestInterstitial()
    {
        if( m_Provider != null )
        {
            m_Provider.RequestInterstitial();
        }

    }

    public static void TriggerInterstitial()
    {
        if( m_Provider != null )
        {
            m_Provider.TriggerInterstitial();
        }

    }

    public static void ClearReward()
    {
        if( m_Provider != null )
        {
            m_Provider.ClearReward();
        }

    }

    public static void CreateReward()
    {
        if( m_Provider != null )
        {
            m_Provider.CreateReward();
        }

    }

    public static void RequestReward()
    {
        if( m_Provider != null )
        {
            m_Provider.RequestReward();
        }

    }

    public static void TriggerReward()
    {
        if( m_Provider != null )
        {
            m_Provider.TriggerReward();
        }

    }

    /**
     * Here 0.0f means no provider was set, not a real density, so a caller that divides by this
     * value must check it first.
     */
    public static float GetDisplayDensity()
    {
        if( m_Provider != null )
        {
            return m_Provider.GetDisplayDensity();
        }
        return 0.0f;
    }

    /**
     * This has the same zero fallback as GetDisplayDensity, so a banner height of 0 can mean there
     * is no provider rather than no banner.
     */
    public static float GetBannerHeightPx()
    {
        if( m_Provider != null )
        {
            return m_Provider.GetBannerHeightPx();
        }
        return 0.0f;
    }

    public static float GetBannerWidthPx()
    {
        if( m_Provider != null )
        {
            return m_Provider.GetBannerWidthPx();
        }
        return 0.0f;
    }

    /**
     * The string is only handed on; the provider decides when it is applied.
     */
    public static void UpdateConsent(String consentString)
    {
        if( m_Provider != null )
        {
            m_Provider.UpdateConsent(consentString);
        }

    }

}
