/*
 * Robolectric tests that build a real AdSupportedActivity and check what GameView and its glue
 * pass to the engine, which ShadowJNILib records as text calls. Each test starts from a cleared
 * record and a fresh activity whose posted main-thread work has already run. With no GL available,
 * frames are driven through Gpu, and touch and key events are fed straight to the static
 * GameView.OurView.
 */
package lanvotec.GLUE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	private ActivityController<AdSupportedActivity> controller;
	private AdSupportedActivity activity;

	@Before
	public void start()
	{
		// Cleared before the activity is built, so calls recorded by an earlier test cannot
		// satisfy this test's checks.
		ShadowJNILib.reset();
		controller = Robolectric.buildActivity(AdSupportedActivity.class).setup();
		activity = controller.get();
		// Runs the work that setup posted to the main looper, so what it schedules has reached the
		// engine before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The README's start command runs this and prints what the engine received. */
	@Test
	public void startFrameAndLifecycleReachTheEngine() throws Exception
	{
		assertTrue(ShadowJNILib.calls.contains("SetActivityReference(AdSupportedActivity)"));
		// The write path must be the activity's files directory as an absolute path.
		assertTrue(ShadowJNILib.calls.contains("SetAssetManagerRefAndWritePath(true, " + activity.getFilesDir().getAbsolutePath() + ")"));
		assertTrue(ShadowJNILib.await("OnResume()"));

		// The size 480 by 800 goes to onSurfaceChanged, so the engine's resize must carry those
		// numbers.
		Gpu.firstFrame(480, 800);
		// OnInit's argument is whatever GameView.IsLandscape gives for the test's screen.
		assertTrue(ShadowJNILib.calls.containsAll(Arrays.asList("OnInit(" + GameView.IsLandscape() + ")", "OnResize(480, 800)", "OnFrame()")));

		// Pause and destroy go through the controller, so what is tested is the activity
		// forwarding them to the view.
		controller.pause();
		assertTrue(ShadowJNILib.await("OnPause()"));
		controller.destroy();
		assertTrue(ShadowJNILib.await("OnShutdown()"));
		System.out.println("The engine received:\n  " + String.join("\n  ", ShadowJNILib.calls));
	}

	@Test
	public void phoneAndTabletScreens()
	{
		// At 360 dp wide the screen counts as a phone and stays in portrait; at 768 dp wide it
		// counts as a tablet and turns landscape.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		assertFalse(GameView.IsTablet());
		assertFalse(GameView.IsLandscape());
		RuntimeEnvironment.setQualifiers("w768dp-h1024dp");
		assertTrue(GameView.IsTablet());
		assertTrue(GameView.IsLandscape());
	}

	@Test
	public void touchReachesTheEngineWithEveryPointer() throws Exception
	{
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++)
		{
			properties[i].id = i;
			coords[i].x = 10 + i;
			coords[i].y = 20 + i;
		}
		long now = SystemClock.uptimeMillis();
		// Pointer index 1 shifted into the action's index bits makes this the second pointer going
		// down.
		int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The GL thread waits until the framework has recycled the event and handed it out again.
		CountDownLatch recycled = new CountDownLatch(1);
		GameView.OurView.queueEvent(() -> { try { recycled.await(); } catch (InterruptedException e) { } });
		// Two pointers, ids 0 and 1, at (10, 20) and (11, 21).
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		assertTrue(GameView.OurView.onTouchEvent(event));
		event.recycle();
		MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 99, 99, 0);
		recycled.countDown();
		// Passes only if the pointer count, ids and coordinates reaching the engine were taken
		// from the event before its reuse.
		assertTrue(ShadowJNILib.await("OnTouch(2, [0, 1], [5, 5], [10.0, 11.0], [20.0, 21.0])"));
	}

	@Test
	public void keysAndCommittedTextReachTheEngine() throws Exception
	{
		GameView view = GameView.OurView;
		// Key-up of DEL and of A reaches the engine as the code points 127 and 97.
		view.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// An event of only NUL characters is not handled; from h, NUL and é only h and é arrive,
		// as 104 and 233.
		assertFalse(view.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 0, new KeyEvent(0, "\0\0", 0, 0)));
		assertTrue(view.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 0, new KeyEvent(0, "h\0é", 0, 0)));
		// Waiting for the last expected call first means the full-list check that follows sees
		// every entry.
		assertTrue(ShadowJNILib.await("OnTextEntry(233)"));
		assertEquals(Arrays.asList("OnTextEntry(127)", "OnTextEntry(97)", "OnTextEntry(104)", "OnTextEntry(233)"), ShadowJNILib.callsTo("OnTextEntry"));
	}

	@Test
	public void toastShowsTheNewestMessageAndKeyboardShowsAndHides()
	{
		// Two toasts in a row: once posted work has run, the latest toast shows the second text.
		GameView.ShowToastAlert("first");
		GameView.ShowToastAlert("second");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", ShadowToast.getTextOfLatestToast());

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		GameView.ShowKeyboard();
		assertTrue(shadowOf(imm).isSoftInputVisible());
		GameView.HideKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void screenshotsArePngOrJpegAndSavingAsksForStorage() throws Exception
	{
		// false gives PNG and true gives JPEG, each checked by the format's leading bytes.
		byte[] png = GameView.TakeScreenshot(false);
		byte[] jpeg = GameView.TakeScreenshot(true);
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));

		// Saving asks for external-storage write permission and writes the PNG bytes to shot.PNG
		// in external storage.
		GameView.SaveScreenshot("shot");
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		File saved = new File(Environment.getExternalStorageDirectory(), "shot.PNG");
		assertArrayEquals(Arrays.copyOf(png, 4), Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4));
	}

	@Test
	public void feedbackMailUrlsAndLanguage()
	{
		// The mail is an ACTION_SENDTO intent whose mailto URI carries the subject and body as
		// query parameters.
		GameView.SendEmailFeedback("team@example.com", "Hi", "Body");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:team@example.com?subject=Hi&body=Body", mail.getDataString());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));
		// CanOpenUrl stays false until the package manager knows an activity for the VIEW intent,
		// then turns true.
		assertFalse(GameView.CanOpenUrl("https://example.com"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
		assertTrue(GameView.CanOpenUrl("https://example.com"));

		// The value comes from Robolectric's default locale.
		assertEquals("en_US", JNILib.GetSystemLanguage());
		assertEquals(activity, GameView.GetApplicationContext());
	}

	@Test
	public void internetStateReachesTheEngine()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Takes the first network callback registered during setup; calling it directly shows each
		// change reaching the engine in order.
		ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
		assertNotNull(callback);
		callback.onAvailable(null);
		callback.onLost(null);
		assertEquals(Arrays.asList("SetInternetConnected(true)", "SetInternetConnected(false)"), ShadowJNILib.callsTo("SetInternetConnected"));
	}
}
