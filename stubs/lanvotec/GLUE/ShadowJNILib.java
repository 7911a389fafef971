/*
 * Stand-in for the native engine, libEngine: a Robolectric shadow of JNILib. It skips
 * System.loadLibrary("Engine") and records each native call with its arguments, for runs and tests
 * to read. It does none of the engine's work.
 */
package lanvotec.GLUE;

import android.app.Activity;
import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(value = JNILib.class, isInAndroidSdk = false)
public class ShadowJNILib
{
	/** Each call as "Name(arg, arg)" in the order the engine received them, from any thread. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** What GetStore answers. */
	public static int store = 0;

	/** Robolectric resets no statics of a custom shadow: tests call this before starting the app. */
	public static void reset()
	{
		calls.clear();
		store = 0;
	}

	/** Waits up to five seconds for a call posted to the GL thread; tells whether it came. */
	public static boolean await(String call) throws InterruptedException
	{
		for (int i = 0; i < 500 && !calls.contains(call); i++) Thread.sleep(10);
		return calls.contains(call);
	}

	/** A copy of the calls to the natives whose names start with one of the prefixes, in order. */
	public static List<String> callsTo(String... prefixes)
	{
		List<String> found = new ArrayList<String>();
		for (String call : calls.toArray(new String[0]))
		{
			for (String prefix : prefixes)
			{
				if (call.startsWith(prefix))
				{
					found.add(call);
					break;
				}
			}
		}
		return found;
	}

	private static void record(String name, Object... args)
	{
		String list = Arrays.deepToString(args);
		// Formats the call as tests match it: OnResize with 800 and 480 becomes "OnResize(800,
		// 480)", arrays are listed by content, and a call with no arguments becomes "OnFrame()".
		calls.add(name + "(" + list.substring(1, list.length() - 1) + ")");
	}

	@Implementation protected static void __staticInitializer__() {}

	@Implementation protected static void SetAssetManagerRefAndWritePath(AssetManager assetManager, String writePathStr) { record("SetAssetManagerRefAndWritePath", assetManager != null, writePathStr); }
	@Implementation protected static void SetInternetConnected(boolean isConnected) { record("SetInternetConnected", isConnected); }
	@Implementation protected static int GetStore() { record("GetStore"); return store; }
	@Implementation protected static void AdMobProviderHandleRewardNotification(int rewardType, float rewardAmount) { record("AdMobProviderHandleRewardNotification", rewardType, rewardAmount); }
	@Implementation protected static void AdMobProviderHandleInterstitialNotification(int reason) { record("AdMobProviderHandleInterstitialNotification", reason); }
	@Implementation protected static void AdMobProviderHandleBannerNotification(int reason) { record("AdMobProviderHandleBannerNotification", reason); }
	@Implementation protected static void IAPProductsFetched(String[][] productsData, int responseCode) { record("IAPProductsFetched", productsData, responseCode); }
	@Implementation protected static void IAPPurchaseCallback(String productId, int responseCode) { record("IAPPurchaseCallback", productId, responseCode); }
	@Implementation protected static void IAPRestoreCallback(String productId, int responseCode) { record("IAPRestoreCallback", productId, responseCode); }
	@Implementation protected static void GEGSocialCompletionCallback(int controllers, int completion) { record("GEGSocialCompletionCallback", controllers, completion); }
	@Implementation protected static void OnInit(boolean isLandscape) { record("OnInit", isLandscape); }
	@Implementation protected static void OnResize(int w, int h) { record("OnResize", w, h); }
	@Implementation protected static void OnShutdown() { record("OnShutdown"); }
	@Implementation protected static void OnResume() { record("OnResume"); }
	@Implementation protected static void OnPause() { record("OnPause"); }
	@Implementation protected static void SetActivityReference(Activity mainActivity) { record("SetActivityReference", mainActivity.getClass().getSimpleName()); }
	@Implementation protected static void OnFrame() { record("OnFrame"); }
	@Implementation protected static void OnTouch(int count, int[] ids, int[] acts, float[] xes, float[] yes) { record("OnTouch", count, ids, acts, xes, yes); }
	@Implementation protected static void OnTextEntry(int key) { record("OnTextEntry", key); }
}
