/*
 * Hosts an OpenGL ES 3 surface that drives a native engine through JNILib. Lifecycle callbacks,
 * touch input and key input are wrapped in runnables and queued onto the GL thread. The Renderer
 * forwards surface creation, resizing and each frame to native code. The constructor stores the
 * view and the activity context in static fields, so every static helper (keyboard, toast,
 * screenshots, e-mail, URL checks, tablet detection) needs a GameView to have been constructed
 * first. Each frame also polls IAPSystemJava for fetched product lists and granted purchases,
 * using the store provider that InitIAPSystem picked.
 */
package lanvotec.GLUE;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import de.cketti.mailto.EmailIntentBuilder;

import lanvotec.iapsystem.AmazonIAPSystemJava;
import lanvotec.iapsystem.GoogleIAPSystemJava;
import lanvotec.iapsystem.IAPSystemJava;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameView extends GLSurfaceView 
{
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final int IMAGE_QUALITY = 100;
	 
	private static String[] PERMISSIONS_STORAGE =
	{
	      Manifest.permission.READ_EXTERNAL_STORAGE,
	      Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	
	/**
	 * Both flags are set by the constructor, and IsLandscape chooses between them according to
	 * IsTablet.
	 */
	static boolean IsLandscapeForPhones;
	static boolean IsLandscapeForTablets;
	private static Context ActivityContext;
	public static boolean IsLandscape()
	{
		if (IsTablet())
		{
			return IsLandscapeForTablets;
		}
		return IsLandscapeForPhones;
	}
	/**
	 * Compares the long side of the real display size with the short side, whatever the current
	 * orientation. For example, 1080x1920 gives about 1.78, which counts as a phone, while
	 * 1536x2048 gives 1.33, which counts as a tablet.
	 */
	public static boolean IsTablet()
	{
        Point size = new Point();
        WindowManager wm = (WindowManager) ActivityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealSize(size);

        float a = size.y;
        float b = size.x;
        if (a > b)
        {
        	a = size.x;
            b = size.y;
        }

        float aspectRatio = b / a;
        
        return aspectRatio <= 1.61f;
	}

	/**
	 * GOOGLESTORE and any unrecognised store string use the Google provider, and AMAZONSTORE uses
	 * the Amazon one. SAMSUNGSTORE sets no provider and skips Init.
	 */
	public void InitIAPSystem(AdSupportedActivity context, String publisherKey, HashMap<String, Boolean> products, String store)
	{
    	switch (store)
    	{
    	case "GOOGLESTORE":
    	default:
    		IAPSystemJava.SetProvider(new GoogleIAPSystemJava());
    		IAPSystemJava.Init(context, publisherKey, products);
    		break;
    	case "SAMSUNGSTORE":

    		break;
    	case "AMAZONSTORE":
    		IAPSystemJava.SetProvider(new AmazonIAPSystemJava());
    		IAPSystemJava.Init(context, publisherKey, products);
    		break;
    	}
	}
	/**
	 * Returns whether the IAP system consumed this activity result.
	 */
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return IAPSystemJava.HandleActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks only when the write permission is missing. The user's answer arrives later at the
	 * activity under REQUEST_EXTERNAL_STORAGE and is not awaited here. The cast requires
	 * ActivityContext to be an Activity.
	 */
	public static void VerifyStoragePermissions()
	{
	    int permission = ActivityCompat.checkSelfPermission(ActivityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    if (permission != PackageManager.PERMISSION_GRANTED)
	    {
	        // We don't have permission so prompt the user
	        ActivityCompat.requestPermissions(
	            (Activity)ActivityContext,
	            PERMISSIONS_STORAGE,
	            REQUEST_EXTERNAL_STORAGE
	        );
	    }
	}
	/**
	 * glReadPixels reads the framebuffer of the GL context current on the calling thread, so this
	 * must run on the GL thread.
	 */
	public static Bitmap ReadPixelsToBitmap()
	{
	    int offscreenTextureWidth = OurView.getWidth(), offscreenTextureHeight = OurView.getHeight();
	    int totalPixels = offscreenTextureWidth * offscreenTextureHeight;
	     
	    // Allocates four bytes per pixel, one each for R, G, B and A.
	    ByteBuffer b = ByteBuffer.allocateDirect(totalPixels*4);
	    b.order(ByteOrder.nativeOrder());
	     
	    GLES20.glReadPixels(0, 0, offscreenTextureWidth, offscreenTextureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
	     
	    int pixelsBuffer[] = new int[totalPixels];
	    // On a little-endian device, each RGBA byte quad read as an int becomes 0xAABBGGRR, so red
	    // and blue end up swapped compared with the ARGB_8888 layout.
	    b.asIntBuffer().get(pixelsBuffer);
	     
	    Bitmap bitmap = Bitmap.createBitmap(offscreenTextureWidth, offscreenTextureHeight, Bitmap.Config.ARGB_8888);
	     
	    // GL returns rows bottom-up. Starting at the offset of the last row and using a negative
	    // stride writes that row first, which flips the image vertically. For example, with width
	    // 4 and height 3 the offset is 8, so the last GL row becomes bitmap row 0.
	    bitmap.setPixels(pixelsBuffer, totalPixels-offscreenTextureWidth, -offscreenTextureWidth, 0, 0, offscreenTextureWidth, offscreenTextureHeight);
	     
	    Canvas canvas = new Canvas(bitmap);
	    Paint paint = new Paint();
	     
	    // Routes source blue into the red output and source red into the blue output, which undoes
	    // the channel swap described above.
	    ColorMatrix colorMatrix = new ColorMatrix(new float[]
	    {
	            0,0,1,0,0,
	            0,1,0,0,0,
	            1,0,0,0,0,
	            0,0,0,1,0
	    });
	     
	    ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
	    paint.setColorFilter(colorMatrixFilter);
	     
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	    return bitmap;
	}
	public static byte[] TakeScreenshot(boolean Jpeg)
	{
		Bitmap bitmap = ReadPixelsToBitmap();
	     
	    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
	    // Android ignores the quality value for PNG; it matters only for JPEG.
	    bitmap.compress(Jpeg ? CompressFormat.JPEG : CompressFormat.PNG, IMAGE_QUALITY, byteArray);
	     
	    try
	    {
	        byteArray.flush();
	        byteArray.close();
	    }
	    catch (Throwable e) {  Log.v("Screenshot", "ERROR: " + e.toString());  }
	     
	    // Closing a ByteArrayOutputStream keeps its contents, so toByteArray still returns the
	    // encoded image.
	    return byteArray.toByteArray();
	}
	/**
	 * Writes the file to <external storage>/<filename>.PNG. Any exception is logged rather than
	 * thrown.
	 */
	public static void SaveScreenshot(String filename)
	{
		VerifyStoragePermissions();
	    Bitmap bitmap = ReadPixelsToBitmap();
	     
	    String extr = Environment.getExternalStorageDirectory().toString() + "/" + filename + ".PNG";
	     
	    File Screenshot = new File(extr);
	     
	    try
	    {
	        FileOutputStream fos = new FileOutputStream(Screenshot);
	        bitmap.compress(CompressFormat.PNG, IMAGE_QUALITY, fos);
	        fos.flush();
	        fos.close();
	    }
	    catch (Throwable e) {  Log.v("Screenshot", "ERROR: " + e.toString());  }
	}
    /**
     * context builds the view, and act is kept statically for the helpers; isLandscapeFor* select
     * the orientation passed to OnInit.
     */
    public GameView(Context context, Context act, boolean isLandscapeForPhones, boolean isLandscapeForTablets) 
    {
        super(context);
        //rajzolas/input fokusz kerese
        setFocusable(true);
        setFocusableInTouchMode(true);
 
        //opengl kontextus klienx verzio beallitasa
        setEGLContextClientVersion(3);
        //8 bites szinmelyseg beallitasa
        setEGLConfigChooser(8, 8, 8, 0, 0, 8);
        // Asks GLSurfaceView to keep the GL context across pause, so native resources can survive
        // OnPause and OnResume.
        setPreserveEGLContextOnPause(true);
        
        // Set before the renderer and helpers use it, since static methods reach the view only
        // through this field.
        OurView = this;
 
        //renderer beallitasa
        setRenderer(new Renderer());
        ActivityContext = act;
        
        monitor = new ConnectionStateMonitor();
        monitor.enable(ActivityContext);
        
        IsLandscapeForPhones = isLandscapeForPhones;
        IsLandscapeForTablets = isLandscapeForTablets;
    }
	private ConnectionStateMonitor monitor;
 
    static GameView OurView;
    /**
     * Releases the IAP system immediately on the calling thread, while the native shutdown runs
     * later on the GL thread.
     */
    public void onDestroy()
    {
    	IAPSystemJava.Release();
    	queueEvent(new Runnable()
        {
            public void run()
            {
                JNILib.OnShutdown();
            }
        });
	}
	/**
	 * super.onResume restarts the render thread, so the queued OnResume can run. requestFocus lets
	 * key events reach this view.
	 */
	public void onResume() 
    {
    	super.onResume();
        requestFocus();
        queueEvent(new Runnable()
        {
            public void run()
            {
                JNILib.OnResume();
            }
        });
    }
    /**
     * OnPause is queued before super.onPause pauses the render thread.
     */
    public void onPause()
    {
    	queueEvent(new Runnable()
        {
            public void run()
            {
                JNILib.OnPause();
            }
        });
    	super.onPause();
    }
    
    //az eszkoz erintes esemenyet kezelo fuggveny
    public boolean onTouchEvent(final MotionEvent event)
    {
    	// A copy is handled later on the GL thread, as the framework recycles the event on return,
    	// and the view always reports it as consumed.
    	queueEvent(new MotionEventRunnable(MotionEvent.obtain(event)));

        return true;
    }
    /**
     * Holds the last toast so the next call can cancel it instead of stacking messages.
     */
    static Toast toast;
    public static void ShowToastAlert(final String message)
    {
    	// Toasts must be created on the main looper, and posting there lets callers such as the GL
    	// thread use this method.
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
            @Override
            public void run() {
            	if (toast != null)
            	{
                	toast.cancel();
            	}
            	toast = Toast.makeText(ActivityContext, message, Toast.LENGTH_SHORT);
                if (toast != null)
                {
                	toast.show();
                }
            }
        });
    }
    /**
     * Turns a copied MotionEvent into parallel arrays with one entry per pointer, calls native
     * code, then recycles the copy.
     */
    private static class MotionEventRunnable implements Runnable
    {
        public MotionEventRunnable(MotionEvent e) { mEvent = e; }
        private MotionEvent mEvent;
        public void run()
        {
        	int pointerCount = mEvent.getPointerCount();

        	int[] ids = new int[pointerCount];
        	int[] acts = new int[pointerCount];
        	float[] xes = new float[pointerCount];
        	float[] yes = new float[pointerCount];

            try
            {
            	for (int i = 0; i < pointerCount; i++)
            	{
            		int id = mEvent.getPointerId(i);
            		// findPointerIndex on the id of index i yields i again, so this lookup is
            		// equivalent to using i directly.
            		int pointerIdx = mEvent.findPointerIndex(id);
            		float x = mEvent.getX(pointerIdx);
            		float y = mEvent.getY(pointerIdx);

            		// The masked action is the same for every pointer in the event.
            		int act = mEvent.getActionMasked();

            		ids[i] = id;
            		acts[i] = act;
            		xes[i] = x;
            		yes[i] = y;
            	}

            	JNILib.OnTouch(pointerCount, ids, acts, xes, yes);
	   		}
	   		catch (Throwable e) 
	   		{
	   			Log.v("Motion Event", "ERROR: " + e.toString());
	   		}
	   		// Runs even when the native call throws, returning the obtained copy to the pool.
	   		mEvent.recycle();
        };
    }
    @Override 
    public boolean onCheckIsTextEditor()
    {
        return false;
    }
    /**
     * TYPE_NULL makes the soft keyboard send raw key events, which onKeyUp and onKeyMultiple
     * handle. The flags suppress the fullscreen extract UI and show a Done action.
     */
    @Override 
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        outAttrs.actionLabel = "";
        outAttrs.hintText = "";
        outAttrs.initialCapsMode = 0;
        outAttrs.initialSelStart = -1;
        outAttrs.initialSelEnd = -1;
        outAttrs.label = "";
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
        outAttrs.inputType = EditorInfo.TYPE_NULL;
        return new BaseInputConnection(this, false);
    }
    /**
     * Maps backspace (KEYCODE_DEL) to 127. Any other key sends getUnicodeChar, which is 0 for keys
     * that produce no character.
     */
    private static class KeyEventRunnable implements Runnable
    {
        public KeyEventRunnable(KeyEvent e, int keyCode) { mEvent = e; mKeyCode = keyCode; }
        private KeyEvent mEvent;
        private int mKeyCode;
        public void run()
        {
            if (mKeyCode == KeyEvent.KEYCODE_DEL) 
            {
            	// ASCII DEL character for backspace
            	JNILib.OnTextEntry(127);
            }
            else
            {
	            int unicode = mEvent.getUnicodeChar();
	            JNILib.OnTextEntry(unicode);
            }
        };
    }
    /**
     * Text entry is driven by key-up events only. The default handling still decides the return
     * value.
     */
    @Override 
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
    	queueEvent(new KeyEventRunnable(event, keyCode));

        return super.onKeyUp(keyCode, event);
    }
    /**
     * Handles key events that carry a whole string. A null or empty string, or one made only of
     * zero chars, falls back to super. Otherwise each nonzero char is sent in order on the GL
     * thread and the event is consumed.
     */
    @Override 
    public boolean onKeyMultiple(int keyCode, int repeatCount, final KeyEvent event)
    {
    	final String chars = event.getCharacters();
    	if (chars == null || chars.length() == 0) return super.onKeyMultiple(keyCode, repeatCount, event);

    	final char[] charsArray = chars.toCharArray();
   		int notZero = 0;
    	for (char c : charsArray) notZero += c == 0 ? 0 : 1;

    	if (notZero == 0) return super.onKeyMultiple(keyCode, repeatCount, event);

    	queueEvent(new Runnable ()
        {
            public void run()
            {
            	int length = charsArray.length;
            	for (int i = 0; i < length; i++)
            	{
            		char c = charsArray[i];
            		if (c != 0)
            		{
		            	JNILib.OnTextEntry(c);
            		}
            	}
            }
        });

        return true;
    }
    /**
     * showSoftInput works only when the view has focus, which onResume requests.
     */
    public static void ShowKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) ActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(OurView, 0);
    }
    
    public static void HideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) ActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(OurView.getWindowToken(), 0);
    }
    /**
     * Builds a mail intent and starts it with ActivityContext.
     */
    public static void SendEmailFeedback(String emailAddress, String emailSubject, String emailBody)
	{
		EmailIntentBuilder.from(ActivityContext)
        .to(emailAddress)
        .subject(emailSubject)
        .body(emailBody)
        .start();
	}
    /**
     * Returns the activity context stored by the constructor, not Context.getApplicationContext.
     */
    public static Context GetApplicationContext()
	{
		return ActivityContext;
	}
	/**
	 * True only when some installed activity resolves a VIEW intent for the parsed URI.
	 */
	public static boolean CanOpenUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return intent.resolveActivity(ActivityContext.getPackageManager()) != null;
	}
	/**
	 * Every callback here runs on the GL thread.
	 */
	private static class Renderer implements GLSurfaceView.Renderer 	//opengl jelenet megjelenitesehez szukseges fuggvenyek interfesze
    { 
	    @Override
	    public void onDrawFrame(GL10 gl)
	    {
	    	JNILib.OnFrame();

    		// Calls GetProductInfo on every frame for as long as both flags hold.
    		if (IAPSystemJava.IsProductListFetched() && IAPSystemJava.IsProductListRequested())
    		{
    			IAPSystemJava.GetProductInfo();
    		}
    		// A non-empty id means a purchase is waiting to be granted.
    		String productId = IAPSystemJava.GetProductGrantedId();
    		if (!productId.isEmpty())
    		{
    			IAPSystemJava.GrantProduct(productId);
    		}
	    }
	 
	    @Override
	    public void onSurfaceChanged(GL10 gl, int width, int height)
	    { 
	    	JNILib.OnResize(width, height);
	    }
	 
	    @Override
	    public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
	    {  	 
	    	// Each new surface calls OnInit again, with the orientation chosen for the current
	    	// device class.
	    	JNILib.OnInit(IsLandscape());
	    }
	}
}
