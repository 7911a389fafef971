/*
 * Lets tests draw without a GPU: it reads the private renderer of GameView.OurView by reflection
 * and calls it on the test's thread as the GL thread would, passing null for the GL objects.
 */
package lanvotec.GLUE;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;

/**
 * Plays the GPU's part, which Robolectric has none of: calls the running GameView's renderer as
 * the GL thread would.
 */
public class Gpu
{
	public static GLSurfaceView.Renderer renderer() throws Exception
	{
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(GameView.OurView);
	}

	/** The surface is made and sized, and one frame is drawn. */
	public static void firstFrame(int width, int height) throws Exception
	{
		renderer().onSurfaceCreated(null, null);
		renderer().onSurfaceChanged(null, width, height);
		renderer().onDrawFrame(null);
	}
}
