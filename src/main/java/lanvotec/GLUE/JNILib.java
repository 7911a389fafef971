/*
 * Declares the Java side of the bridge to the native engine. The static initializer loads the
 * Engine library when the class is first used, and each native method binds to a function in it.
 * GameView calls the lifecycle, frame, touch and text entry methods from the GL thread.
 */
package lanvotec.GLUE;

import android.app.Activity;
import android.content.res.AssetManager;

import java.util.Locale;

public class JNILib 
{
	public static String GetSystemLanguage()
	{
		// Returns Locale.toString form, language and country joined by an underscore, for example
		// en_US.
		return Locale.getDefault().toString();  
	}

	static 
	{
		// Runs once per class load, before any native method here can be called.
		System.loadLibrary("Engine");
	}
	
	public static native void SetAssetManagerRefAndWritePath(AssetManager assetManager, String writePathStr);
	public static native void SetInternetConnected(boolean isConnected);
	public static native int GetStore();
	public static native void AdMobProviderHandleRewardNotification(int rewardType, float rewardAmount);
	public static native void AdMobProviderHandleInterstitialNotification(int reason);
	public static native void AdMobProviderHandleBannerNotification(int reason);
	public static native void IAPProductsFetched(String[][] productsData, int responseCode);
	public static native void IAPPurchaseCallback(String productId, int responseCode);
	public static native void IAPRestoreCallback(String productId, int responseCode);

	public static native void GEGSocialCompletionCallback(int controllers, int completion);
	
	//app belepesekor
	public static native void OnInit(final boolean isLandscape);
	//kepernyo atmeretezesekor
	public static native void OnResize(int w, int h);
	public static native void OnShutdown();
	public static native void OnResume();
	public static native void OnPause();
	//UI kezelesehez
	public static native void SetActivityReference(Activity mainActivity);
	//minden frame elejen
	public static native void OnFrame();

	//erintes esemeny eseten
	public static native void OnTouch(int count, int[] ids, int[] acts, float[] xes, float[] yes);

	//szoveg bevitel eseten
	public static native void OnTextEntry(int key);
}
