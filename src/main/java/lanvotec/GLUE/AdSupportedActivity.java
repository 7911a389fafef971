/*
 * Runs the app in one activity whose content is a RelativeLayout holding the GameView, and gives
 * the engine and the advert layer the references they need. Lifecycle calls are passed on to the
 * view: resume after the framework's own, pause and destroy before it. Activity results go to the
 * view first and reach the framework only when the view declines them.
 */
package lanvotec.GLUE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import lanvotec.gegadvert.GEGAdvertJava;
import lanvotec.gegadvertprovider.AdMobProvider;

/**
 * The app's activity: a layout holding the GameView, whose renderer drives the engine. The engine
 * gets its references here, and adverts go through AdMobProvider.
 */
public class AdSupportedActivity extends Activity
{
	/**
	 * Orientation per device class: phones stay in portrait and tablets run in landscape, as the
	 * screen-class test checks at 360 dp and 768 dp wide.
	 */
	private static final boolean IS_LANDSCAPE_FOR_PHONES = false;
	private static final boolean IS_LANDSCAPE_FOR_TABLETS = true;

	private RelativeLayout m_Layout;
	private GameView m_GameView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_Layout = new RelativeLayout(this);
		m_GameView = new GameView(this, this, IS_LANDSCAPE_FOR_PHONES, IS_LANDSCAPE_FOR_TABLETS);
		m_Layout.addView(m_GameView);
		setContentView(m_Layout);

		JNILib.SetActivityReference(this);
		JNILib.SetAssetManagerRefAndWritePath(getAssets(), getFilesDir().getAbsolutePath());

		GEGAdvertJava.SetProvider(new AdMobProvider());
		GEGAdvertJava.SetActivityReference(this);
	}

	public RelativeLayout GetLayoutView()
	{
		return m_Layout;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_GameView.onResume();
	}

	@Override
	protected void onPause()
	{
		m_GameView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		m_GameView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!m_GameView.HandleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
