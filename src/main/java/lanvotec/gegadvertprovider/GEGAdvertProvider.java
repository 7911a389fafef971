/*
 * The contract that the static advert facade forwards its calls to, with one method here per
 * facade method and the same arguments. It covers setup with app and ad unit IDs, banners,
 * interstitials, rewarded ads, density and banner-size queries, and a consent string.
 */
package lanvotec.gegadvertprovider;

import lanvotec.GLUE.AdSupportedActivity;

public interface GEGAdvertProvider
{
    public void Initialize(String AdvertSDKAppID, String bannerAdID, String InterstitialAdID, String rewardAdId, boolean bIsTesting );

    public void SetActivityReference( lanvotec.GLUE.AdSupportedActivity activity );

    public void CreateBanner();

    public void PositionBanner(int X, int Y);

    public void RequestBanner();

    public void SuspendBanner(boolean bSuspend);

    public void ClearInterstitial();

    public void CreateInterstitial();

    public void RequestInterstitial();

    public void TriggerInterstitial();

    public void ClearReward();

    public void CreateReward();

    public void RequestReward();

    public void TriggerReward();

    public float GetDisplayDensity();

    public float GetBannerHeightPx();

    public float GetBannerWidthPx();

    public void UpdateConsent(String consentString);

}
