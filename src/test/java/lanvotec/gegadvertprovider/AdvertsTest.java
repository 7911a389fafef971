/*
 * Robolectric tests of the advert calls the engine makes through GEGAdvertJava, run against the
 * AdMobProvider that AdSupportedActivity installs. Each test starts from a cleared engine record
 * and a fresh activity, then calls Initialize with an app id, a banner id, interstitial and reward
 * ids and a testing flag. ads() runs posted main-thread work and keeps only the advert
 * notifications, and AdRequest.lastBuilt shows the request that was sent.
 */
package lanvotec.gegadvertprovider;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.ShadowJNILib;
import lanvotec.gegadvert.GEGAdvertJava;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest
{
    private AdSupportedActivity activity;

    @Before
    public void setUp()
    {
        ShadowJNILib.reset();
        activity = Robolectric.buildActivity(AdSupportedActivity.class).setup().get();
    }

    private static void init(String bannerId, boolean testing)
    {
        // Only the banner id and the testing flag vary between tests; the other ids stay fixed.
        GEGAdvertJava.Initialize("app", bannerId, "inter", "reward", testing);
    }

    /** The engine's advert notifications, after posted work has run. */
    private static List<String> ads()
    {
        // Idles first, because notifications can come from work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ads = new ArrayList<>();
        // Iterates a copy, so calls recorded meanwhile cannot disturb the loop; the two name parts
        // are cut, so tests expect short forms such as Banner(4).
        for( String call : new ArrayList<>(ShadowJNILib.calls) )
            if( call.startsWith("AdMob") )
                ads.add(call.replace("AdMobProviderHandle", "").replace("Notification", ""));
        return ads;
    }

    private static AdRequest requestBanner()
    {
        GEGAdvertJava.CreateBanner();
        GEGAdvertJava.RequestBanner();
        // Running ads() here makes lastBuilt this banner's request; the record is never cleared,
        // so later ads() calls list these notifications again ahead of newer ones.
        ads();
        return AdRequest.lastBuilt;
    }

    private static String npa()
    {
        // Reads the npa value from the AdMobAdapter extras of the last request built.
        return AdRequest.lastBuilt.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void testDeviceIsUpperCaseMd5OfAndroidId() throws Exception
    {
        // ANDROID_ID is set before Initialize, so the testing device id comes from this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f1c2a");
        byte[] md5 = MessageDigest.getInstance("MD5").digest("4f1c2a".getBytes("UTF-8"));
        init("banner", true);
        // %032X pads the MD5 to 32 upper-case hex digits, keeping the leading zeros that
        // BigInteger drops.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), requestBanner().getTestDevice());
    }

    @Test
    public void bannerIsAddedLoadsAndSuspends()
    {
        init("banner", false);
        // Counted before the banner exists, so the banner becomes the child at this old count.
        int children = activity.GetLayoutView().getChildCount();
        // Without the testing flag, no test device goes into the request.
        assertNull(requestBanner().getTestDevice());
        View banner = activity.GetLayoutView().getChildAt(children);
        assertTrue(banner instanceof AdView);
        assertEquals(asList("Banner(4)"), ads());
        GEGAdvertJava.SuspendBanner(true);
        // Suspending hides the banner as INVISIBLE and resuming shows it again; it stays in the
        // layout throughout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        GEGAdvertJava.SuspendBanner(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerWithoutIdReportsLoadError()
    {
        init("", false);
        requestBanner();
        // An empty banner id still yields exactly one notification.
        assertEquals(asList("Banner(5)"), ads());
    }

    @Test
    public void interstitialShowsOnlyWhenLoaded()
    {
        init("banner", false);
        GEGAdvertJava.CreateInterstitial();
        // Triggered before any request: nothing is loaded yet, so no notification follows.
        GEGAdvertJava.TriggerInterstitial();
        GEGAdvertJava.RequestInterstitial();
        assertEquals(asList("Interstitial(9)"), ads());
        // Triggering the loaded interstitial adds two notifications after the load's.
        GEGAdvertJava.TriggerInterstitial();
        // A new one, not loaded: no second show.
        GEGAdvertJava.ClearInterstitial();
        GEGAdvertJava.CreateInterstitial();
        GEGAdvertJava.TriggerInterstitial();
        // The list still starts with the first load, because ads() accumulates every call
        // recorded.
        assertEquals(asList("Interstitial(9)", "Interstitial(7)", "Interstitial(8)"), ads());
    }

    @Test
    public void rewardGivesTheEarnedAmount()
    {
        init("banner", false);
        GEGAdvertJava.CreateReward();
        GEGAdvertJava.RequestReward();
        ads();
        // The earlier ads() call runs the load, so the trigger's notifications follow it; the
        // earned amount 10.0 travels in one of them.
        GEGAdvertJava.TriggerReward();
        assertEquals(asList("Reward(17, 0.0)", "Reward(13, 0.0)", "Reward(14, 10.0)", "Reward(12, 0.0)"), ads());
    }

    @Test
    public void gameThreadRequestsRightAfterCreateLoad() throws Exception
    {
        init("banner", false);
        // Creates and requests straight after each other off the main thread; both loads still
        // arrive once the main looper idles.
        Thread game = new Thread(() -> {
            GEGAdvertJava.CreateInterstitial();
            GEGAdvertJava.RequestInterstitial();
            GEGAdvertJava.CreateReward();
            GEGAdvertJava.RequestReward();
        });
        game.start();
        game.join();
        assertEquals(asList("Interstitial(9)", "Reward(17, 0.0)"), ads());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sizesFollowTheScreen()
    {
        // xhdpi is a density of 2, so a 360 dp wide screen is 720 px wide, and 100 px is 50 dp at
        // that density.
        assertEquals(2f, GEGAdvertJava.GetDisplayDensity(), 0);
        assertEquals(100f, GEGAdvertJava.GetBannerHeightPx(), 0);
        assertEquals(720f, GEGAdvertJava.GetBannerWidthPx(), 0);
    }

    @Test
    public void consentGoesAsNpaIntoLaterRequests()
    {
        init("banner", false);
        // Consent given once goes as npa into every later request: banner, interstitial and
        // reward.
        GEGAdvertJava.UpdateConsent("xyz");
        requestBanner();
        assertEquals("xyz", npa());
        GEGAdvertJava.CreateInterstitial();
        GEGAdvertJava.RequestInterstitial();
        assertEquals("xyz", npa());
        GEGAdvertJava.CreateReward();
        GEGAdvertJava.RequestReward();
        assertEquals("xyz", npa());
    }

    @Test
    public void withoutProviderCallsDoNothing()
    {
        // Removes the provider that the activity's onCreate set, so every call after it must do
        // nothing.
        GEGAdvertJava.SetProvider(null);
        int children = activity.GetLayoutView().getChildCount();
        // The activity reference is set again, so only the missing provider can explain why no
        // banner view is added.
        GEGAdvertJava.SetActivityReference(activity);
        init("banner", false);
        requestBanner();
        GEGAdvertJava.SuspendBanner(true);
        GEGAdvertJava.PositionBanner(1, 1);
        GEGAdvertJava.UpdateConsent("xyz");
        GEGAdvertJava.CreateInterstitial();
        GEGAdvertJava.RequestInterstitial();
        GEGAdvertJava.TriggerInterstitial();
        GEGAdvertJava.ClearInterstitial();
        GEGAdvertJava.CreateReward();
        GEGAdvertJava.RequestReward();
        GEGAdvertJava.TriggerReward();
        GEGAdvertJava.ClearReward();
        assertEquals(asList(), ads());
        assertEquals(children, activity.GetLayoutView().getChildCount());
        // Without a provider the sizes also come back as 0.
        assertEquals(0f, GEGAdvertJava.GetDisplayDensity(), 0);
        assertEquals(0f, GEGAdvertJava.GetBannerHeightPx(), 0);
        assertEquals(0f, GEGAdvertJava.GetBannerWidthPx(), 0);
    }
}
