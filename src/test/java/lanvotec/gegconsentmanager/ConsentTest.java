/*
 * Robolectric tests of the consent flow. Each test writes IAB consent keys into the activity's
 * default SharedPreferences and drives GEGConsentManagerJava. It then checks three outcomes: the
 * npa extra of the last banner AdRequest, the Presage and Ogury log tags, and the product granted
 * through IAPSystemJava. Ask or EditConsent after Init must forward the stored TCF string and
 * start Presage with the Init key. Ask before Init logs an error, forwards an empty value and
 * starts nothing, and a paid user gets the product instead of the consent path.
 */
package lanvotec.gegconsentmanager;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.TcfFactory;
import com.ogury.cm.TcfV1;
import com.ogury.cm.TcfV2;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.gegadvert.GEGAdvertJava;
import lanvotec.iapsystem.GoogleIAPSystemJava;
import lanvotec.iapsystem.IAPSystemJava;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Saved under IABTCF_TCString; the tests compare the banner request's npa extra with this text
     * to tell whether the stored consent was forwarded.
     */
    private static final String TC = "CPtestTCString.IABTCF";
    private AdSupportedActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The reset runs here and again in tearDown, so a paid flag or other OguryChoiceManager
        // state left by earlier code cannot leak into this test.
        OguryChoiceManager.resetForTests();
        activity = Robolectric.buildActivity(AdSupportedActivity.class).setup().get();
        // The IAB keys written to these prefs are what the consent queries read:
        // queriesAnswerFromStoredConsent changes IsConsentApplying by writing a single key here.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        OguryChoiceManager.resetForTests();
        // Only the paid-user test installs a provider; clearing the static provider keeps it from
        // reaching later tests.
        IAPSystemJava.SetProvider(null);
    }

    private void storeFullConsent() {
        // commit() writes synchronously, so the values are in place before Init or Ask reads them;
        // every position of the purpose and vendor strings is 1, and gdprApplies is 1.
        prefs.edit().putString("IABTCF_TCString", TC).putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", "1111111111").putInt("IABTCF_gdprApplies", 1).commit();
    }

    /**
     * Creates and requests a banner so a fresh AdRequest is built, then reads the npa string from
     * its AdMob network extras, where the tests look for the forwarded consent.
     */
    private String npa() {
        GEGAdvertJava.CreateBanner();
        GEGAdvertJava.RequestBanner();
        return AdRequest.lastBuilt.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    private String logs(String tag) {
        StringBuilder all = new StringBuilder();
        // Joins every message logged under the tag, one per line, so a single contains() check
        // searches all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void askAfterInitForwardsConsentStartsPresageAndSkipsMissingSdks() {
        storeFullConsent();
        GEGConsentManagerJava.Init("app", activity, "ogury-key-1", "remove_ads");
        GEGConsentManagerJava.Ask();

        assertEquals(TC, npa());
        assertTrue(logs("Presage").contains("ogury-key-1"));
        String ogury = logs("Ogury");
        // Each of the five SDK names needs its own "not Found" line; passing the name as the
        // assertion message shows which one was missing.
        for (String sdk : new String[] {"AdColony", "AppLovin", "Chartboost", "Flurry", "TapJoy"}) {
            assertTrue(sdk, ogury.contains("OguryConsentManager " + sdk + " not Found"));
        }
    }

    @Test
    public void editConsentTakesTheSamePath() {
        storeFullConsent();
        GEGConsentManagerJava.Init("app", activity, "ogury-key-2", "remove_ads");
        GEGConsentManagerJava.EditConsent();

        assertEquals(TC, npa());
        assertTrue(logs("Presage").contains("ogury-key-2"));
    }

    @Test
    public void askBeforeInitForwardsConsentButDoesNotStartPresage() {
        storeFullConsent();
        // A value is seeded first, so the empty npa asserted below shows that Ask replaced it
        // rather than leaving "stale" in place.
        GEGAdvertJava.UpdateConsent("stale");
        GEGConsentManagerJava.Ask();

        // Without Init the Ogury side reports onError, yet the consent is still forwarded, and
        // here it is empty.
        assertTrue(logs("Ogury").contains("onError"));
        assertEquals("", npa());
        assertTrue(ShadowLog.getLogsForTag("Presage").isEmpty());
    }

    @Test
    public void paidUserIsGrantedTheProductInsteadOfConsent() {
        storeFullConsent();
        IAPSystemJava.SetProvider(new GoogleIAPSystemJava());
        OguryChoiceManager.setPaidForTests(true);
        GEGConsentManagerJava.Init("app", activity, "ogury-key-3", "remove_ads");
        GEGConsentManagerJava.Ask();

        // The granted product is remove_ads, the fourth Init argument, while npa stays empty and
        // Presage never logs: a paid user skips the consent path entirely.
        assertEquals("remove_ads", IAPSystemJava.GetProductGrantedId());
        assertEquals("", npa());
        assertTrue(ShadowLog.getLogsForTag("Presage").isEmpty());
    }

    @Test
    public void queriesAnswerFromStoredConsent() {
        // No consent keys are stored yet, so every query but HasInitialised is false; writing only
        // the US privacy string "1YNN" is then enough to make IsConsentApplying true.
        GEGConsentManagerJava.Init("app", activity, "ogury-key-4", "remove_ads");
        assertTrue(GEGConsentManagerJava.HasInitialised());
        assertFalse(GEGConsentManagerJava.IsConsentApplying());
        assertFalse(GEGConsentManagerJava.IsEditAvailable());
        assertFalse(GEGConsentManagerJava.HasPaid());
        prefs.edit().putString("IABUSPrivacy_String", "1YNN").commit();
        assertTrue(GEGConsentManagerJava.IsConsentApplying());

        // With the full TCF keys and the paid flag set, editing becomes available and HasPaid
        // turns true.
        storeFullConsent();
        OguryChoiceManager.setPaidForTests(true);
        assertTrue(GEGConsentManagerJava.IsConsentApplying());
        assertTrue(GEGConsentManagerJava.IsEditAvailable());
        assertTrue(GEGConsentManagerJava.HasPaid());
    }

    @Test
    public void tcfFactoryGivesDeclaredVersionsOnly() {
        assertTrue(TcfFactory.forVersion(1) instanceof TcfV1);
        assertTrue(TcfFactory.forVersion(2) instanceof TcfV2);
        // A version other than 1 or 2, here 3, throws IllegalStateException rather than falling
        // back to either class.
        assertThrows(IllegalStateException.class, () -> TcfFactory.forVersion(3));
    }
}
