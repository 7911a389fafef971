/*
 * Wraps Ogury's consent SDK in static calls for the app. Init stores the activity, the Ogury asset
 * key and the product ID, then initializes the choice manager; Ask and EditConsent show the
 * consent flow and both report to one shared listener. When the listener fires, a user who has
 * paid is reported to IAPSystemJava as a successful purchase of the stored product. Otherwise the
 * TCF string goes to GEGAdvertJava, UpdateConsent pushes the answer into each ad SDK it finds on
 * the classpath, and, only after a completed flow, Presage is started. All state is static, so
 * Init must run before Ask or EditConsent, which both read m_Activity.
 */
package lanvotec.gegconsentmanager;

import android.content.Context;
import android.util.Log;

import com.ogury.cm.OguryChoiceManager;
import com.ogury.cm.OguryCmConfig;
import com.ogury.cm.OguryConsentListener;
import com.ogury.core.OguryError;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.gegadvert.GEGAdvertJava;
import lanvotec.iapsystem.IAPSystemJava;

import io.presage.Presage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class GEGConsentManagerJava
{
	static private AdSupportedActivity m_Activity;
	static private String m_OguryAssetKey = "YOUR_OGURY_ASSET_KEY";
	static private String m_ProductID = "";
	/**
	 * Last answer from the consent flow, or NO_ANSWER after an error; UpdateConsent reads it to
	 * choose the "0" or "1" consent string.
	 */
	static private OguryChoiceManager.Answer m_Answer;
	/**
	 * Set only after initialize returns and never reset, so HasInitialised reports whether Init
	 * has run at least once.
	 */
	static private boolean m_hasInitialised = false;


	/**
	 * One listener shared by Ask and EditConsent, so both flows end in the same paid check and the
	 * same consent forwarding.
	 */
	static private final OguryConsentListener oguryConsentListener = new OguryConsentListener() {
		@Override
		public void onComplete(OguryChoiceManager.Answer answer) {
			Log.d("Ogury", "OguryConsentManager onComplete");

			m_Answer = answer;

			// A paid user skips consent forwarding and the ad SDK start, and is granted
			// m_ProductID instead.
			if(OguryChoiceManager.hasPaid())
			{
				IAPSystemJava.SetProductGranted(m_ProductID, IAPSystemJava.PURCHASE_SUCCEEDED);
			}
			else
			{
				GEGAdvertJava.UpdateConsent(OguryChoiceManager.TcfV2.getIabString());

				UpdateConsent();

				// Presage is started only after consent has been passed to the ad SDKs, and only
				// here, not in onError.
				Presage.getInstance().start(m_OguryAssetKey, m_Activity);
			}
		}

		@Override
		public void onError(OguryError oguryError) {
			Log.d("Ogury", "OguryConsentManager onError: "+ oguryError.getMessage());

			// Recording NO_ANSWER before UpdateConsent makes the answer-based consent string "0"
			// for every SDK that uses it.
			m_Answer = OguryChoiceManager.Answer.NO_ANSWER;

			if(OguryChoiceManager.hasPaid())
			{
				IAPSystemJava.SetProductGranted(m_ProductID, IAPSystemJava.PURCHASE_SUCCEEDED);
			}
			else
			{
				GEGAdvertJava.UpdateConsent(OguryChoiceManager.TcfV2.getIabString());

				UpdateConsent();
			}
		}
	};



	public static void Init(String _AssetKey, AdSupportedActivity _Activity, String _OguryAssetKey, String _productId)
	{
		Log.d("Ogury", "OguryConsentManager Init");

		m_Activity = _Activity;
		m_OguryAssetKey = _OguryAssetKey;
		m_ProductID = _productId;


		// initialize must run before ask or edit, which is why Ask and EditConsent depend on Init
		// having been called.
		OguryChoiceManager.initialize(m_Activity, m_OguryAssetKey, new OguryCmConfig());

		m_hasInitialised = true;

	}

	public static void Ask()
	{
		Log.d("Ogury", "OguryConsentManager Ask Consent");

		OguryChoiceManager.ask(m_Activity, oguryConsentListener);
	}

	public static void EditConsent()
	{
		Log.d("Ogury", "OguryConsentManager Edit Consent");

		OguryChoiceManager.edit(m_Activity, oguryConsentListener);
	}

	public static boolean IsConsentApplying()
	{
		Log.d("Ogury", "OguryConsentManager IsConsentApplying");

		// True when either GDPR or CCPA applies; false only when neither does.
		return OguryChoiceManager.gdprApplies() || OguryChoiceManager.ccpaApplies();
	}

	public static boolean IsEditAvailable()
	{
		Log.d("Ogury", "OguryConsentManager IsEditAvailable");

		return OguryChoiceManager.isEditAvailable();
	}

	public static boolean HasInitialised()
	{
		return m_hasInitialised;
	}
	public static boolean HasPaid()
	{
		return OguryChoiceManager.hasPaid();
	}

	// Forwards the current consent state to each mediation SDK found at runtime via reflection
	static private void UpdateConsent()
	{
		boolean GDPR = OguryChoiceManager.gdprApplies();
		boolean CCPA = OguryChoiceManager.ccpaApplies();
		String IABConsentString = OguryChoiceManager.TcfV2.getIabString();


		// Starts as "0" and becomes "1" only for full or partial approval; NO_ANSWER or any other
		// answer keeps "0". The switch needs m_Answer to be non-null, and both listener callbacks
		// set it before calling here.
		String ConsentString = "0";

		switch(m_Answer)
		{
			case PARTIAL_APPROVAL:
			case FULL_APPROVAL:
				ConsentString = "1";
				break;
		}

		// Per-vendor acceptance flags read from the TCF v2 record; hasAppLovinConsent and
		// hasChartboostConsent drive the AppLovin and Chartboost blocks below.
		boolean hasAdcolonyConsent = OguryChoiceManager.TcfV2.isAccepted(3);
		//AppLovin
		boolean hasAppLovinConsent = OguryChoiceManager.TcfV2.isAccepted(5);
		//Chartboost
		boolean hasChartboostConsent = OguryChoiceManager.TcfV2.isAccepted(8);
		OguryChoiceManager.TcfV2.isAccepted(9);
		OguryChoiceManager.TcfV2.isAccepted(10);
		boolean hasPubMaticConsent = OguryChoiceManager.TcfV2.isAccepted(416);


		//AdColony
		try
		{
			// Each SDK has its own try block, so a class or method that cannot be found skips only
			// that SDK. The catch logs "not Found" for any exception, including failures raised
			// inside the invoked methods.
			Class adColonayAdapter = Class.forName("com.google.ads.mediation.adcolony.AdColonyMediationAdapter");
			Log.d("Ogury", "OguryConsentManager AdColonyMediationAdapter Found: " + adColonayAdapter.getCanonicalName());
			Class adColonyAppOptions = Class.forName("com.adcolony.sdk.AdColonyAppOptions");
			Log.d("Ogury", "OguryConsentManager AdColonyAppOptions Found: " + adColonyAppOptions.getCanonicalName());

			// getAppOptions is static, so it is invoked with a null receiver.
			Object appOptions = adColonayAdapter.getMethod("getAppOptions").invoke(null);

			Method PrivacyFrameWorkMethod = adColonyAppOptions.getMethod("setPrivacyFrameworkRequired", String.class, boolean.class);
			Method PrivacyConsentMethod = adColonyAppOptions.getMethod("setPrivacyConsentString", String.class, String.class);

			// GDPR takes precedence over CCPA; when neither applies, AdColony's options are left
			// unchanged.
			if(GDPR)
			{
				PrivacyFrameWorkMethod.invoke(appOptions, "GDPR", true);
				PrivacyConsentMethod.invoke(appOptions, "GDPR", ConsentString);
			}
			else if(CCPA)
			{
				PrivacyFrameWorkMethod.invoke(appOptions, "CCPA", true);
				PrivacyConsentMethod.invoke(appOptions, "CCPA", ConsentString);
			}

			Log.d("Ogury", "OguryConsentManager AdColony Privacy Configured");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Ogury", "OguryConsentManager AdColony not Found");
		}


		//AppLovin
		try
		{
			Class AppLovin = Class.forName("com.applovin.sdk.AppLovinPrivacySettings");
			Log.d("Ogury", "OguryConsentManager AppLovinPrivacySettings Found: " + AppLovin.getCanonicalName());

			Method SetUserConsent = AppLovin.getMethod("setHasUserConsent", boolean.class, Context.class);

			// AppLovin gets the per-vendor flag rather than ConsentString, and is only updated
			// when GDPR or CCPA applies.
			if(GDPR || CCPA)
			{
				SetUserConsent.invoke(null, hasAppLovinConsent, m_Activity);
			}

			Log.d("Ogury", "OguryConsentManager AppLovin Privacy Configured");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Ogury", "OguryConsentManager AppLovin not Found");
		}



		//Chartboost
		try
		{
			Class Chartboost = Class.forName("com.chartboost.sdk.Chartboost");
			Log.d("Ogury", "OguryConsentManager Chartboost Found: " + Chartboost.getCanonicalName());

			Class DataUseConsant = Class.forName("com.chartboost.sdk.Privacy.model.DataUseConsent");
			Log.d("Ogury", "OguryConsentManager Chartboost Found: " + DataUseConsant.getCanonicalName());

			Method AddDataUseConsent = Chartboost.getMethod("addDataUseConsent", Context.class, DataUseConsant);

			// Chartboost takes an enum-based consent object. Under GDPR, acceptance picks
			// BEHAVIORAL and refusal picks NON_BEHAVIORAL; under CCPA, acceptance picks
			// OPT_IN_SALE and refusal picks OPT_OUT_SALE.
			if(GDPR)
			{
				// The "$" form is the binary name that Class.forName needs for a nested class.
				Class GDPR_CONSENT = Class.forName("com.chartboost.sdk.Privacy.model.GDPR$GDPR_CONSENT");
				Log.d("Ogury", "OguryConsentManager Chartboost Found: " + GDPR_CONSENT.getCanonicalName());

				Object[] Enums = GDPR_CONSENT.getEnumConstants();

				// "" serves as a sentinel: if no constant matches, it stays "" and the throw below
				// sends control to the catch.
				Object Enum = "";

				for(Object EnumValues : Enums)
				{
					if((EnumValues.toString() == "BEHAVIORAL" && hasChartboostConsent)
							||
							(EnumValues.toString() == "NON_BEHAVIORAL" && !hasChartboostConsent))
					{
						Enum = EnumValues;
					}
				}

				if(Enum == "")
				{
					throw new Exception("GDPR Enum not found");
				}

				Class GDPRClass = Class.forName("com.chartboost.sdk.Privacy.model.GDPR");
				Log.d("Ogury", "OguryConsentManager Chartboost Found: " + GDPRClass.getCanonicalName());

				// Builds the GDPR consent object through its constructor that takes the chosen
				// enum constant.
				java.lang.reflect.Constructor<?> cons = GDPRClass.getConstructor(GDPR_CONSENT);
				Object ConsentObject = cons.newInstance(Enum);


				AddDataUseConsent.invoke(null, m_Activity, ConsentObject);
			}
			else if(CCPA)
			{
				// Mirrors the GDPR branch, using the CCPA consent enum and class.
				Class CCPA_CONSENT = Class.forName("com.chartboost.sdk.Privacy.model.CCPA$CCPA_CONSENT");
				Log.d("Ogury", "OguryConsentManager Chartboost Found: " + CCPA_CONSENT.getCanonicalName());

				Object[] Enums = CCPA_CONSENT.getEnumConstants();

				Object Enum = "";

				for(Object EnumValues : Enums)
				{
					if((EnumValues.toString() == "OPT_IN_SALE" && hasChartboostConsent)
							||
							(EnumValues.toString() == "OPT_OUT_SALE" && !hasChartboostConsent))
					{
						Enum = EnumValues;
					}
				}

				if(Enum == "")
				{
					throw new Exception("GDPR Enum not found");
				}

				Class CCPAClass = Class.forName("com.chartboost.sdk.Privacy.model.CCPA");
				Log.d("Ogury", "OguryConsentManager Chartboost Found: " + CCPAClass.getCanonicalName());

				java.lang.reflect.Constructor<?> cons = CCPAClass.getConstructor(CCPA_CONSENT);
				Object ConsentObject = cons.newInstance(Enum);


				AddDataUseConsent.invoke(null, m_Activity, ConsentObject);
			}

			Log.d("Ogury", "OguryConsentManager Chartboost Privacy Configured");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Ogury", "OguryConsentManager Chartboost not Found");
		}


		//Flurry Agent
		try
		{
			Class FlurryAgent = Class.forName("com.flurry.android.FlurryAgent");
			Log.d("Ogury", "OguryConsentManager Flurry Found: " + FlurryAgent.getCanonicalName());

			Class FlurryConsent = Class.forName("com.flurry.android.FlurryConsent");
			Log.d("Ogury", "OguryConsentManager Flurry Found: " + FlurryConsent.getCanonicalName());

			Class Consent = Class.forName("com.flurry.android.Consent");
			Log.d("Ogury", "OguryConsentManager Flurry Found: " + Consent.getCanonicalName());

			// Flurry gets the GDPR flag and the IAB string under the key "IAB". Unlike AdColony
			// and Chartboost, this block runs whether or not any regulation applies.
			Map<String, String> IABTCF = new HashMap<>();
			IABTCF.put("IAB", IABConsentString);

			java.lang.reflect.Constructor<?> cons = FlurryConsent.getConstructor(boolean.class, Map.class);
			Object ConsentObject = cons.newInstance(GDPR, IABTCF);

			Method UpdateFlurryConsent = FlurryAgent.getMethod("updateFlurryConsent", Consent);

			UpdateFlurryConsent.invoke(null, ConsentObject);

			Log.d("Ogury", "OguryConsentManager Flurry Privacy Configured");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Ogury", "OguryConsentManager Flurry not Found");
		}


		//TapJoy
		try
		{
			Class Tapjoy = Class.forName("com.tapjoy.Tapjoy");
			Log.d("Ogury", "OguryConsentManager TapJoy Found: " + Tapjoy.getCanonicalName());

			Class TJPrivacyPolicy = Class.forName("com.tapjoy.TJPrivacyPolicy");
			Log.d("Ogury", "OguryConsentManager TapJoy Found: " + TJPrivacyPolicy.getCanonicalName());

			Method GetPrivacyPolicy = Tapjoy.getMethod("getPrivacyPolicy");

			Object PrivacyPolicy = GetPrivacyPolicy.invoke(null);

			Method SetSubjectToGDPR = TJPrivacyPolicy.getMethod("setSubjectToGDPR", boolean.class);
			Method SetUserConsent = TJPrivacyPolicy.getMethod("setUserConsent", String.class);

			// Tapjoy always gets the GDPR flag and the IAB string, even when GDPR does not apply.
			SetSubjectToGDPR.invoke(PrivacyPolicy, GDPR);
			SetUserConsent.invoke(PrivacyPolicy, IABConsentString);

			Log.d("Ogury", "OguryConsentManager TapJoy Privacy Configured");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Ogury", "OguryConsentManager TapJoy not Found");
		}
	}
}
