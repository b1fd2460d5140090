/*
 * Hosts the engine's GLSurfaceView and bridges it to Android: engine answers come through the
 * native methods, and purchase results go back on the GL thread via runOnGlSurface. onCreate
 * records the first launch's display size, which screenResolutionChangeAspect compares with the
 * current one. Leaderboard and achievement names map to Play Games ids from paired resource
 * arrays, and subclasses supply billing and Play Games through the abstract methods.
 */
package com.selnedor.game.shared;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.selnedor.common.ProductInfo;
import com.selnedor.game.R;

import java.io.File;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GameActivityBase extends Activity {
	private static final String TAG = GameActivityBase.class.getName();
	/**
	 * Keys in the default preferences for the first launch's display size in pixels; AdsTest
	 * writes the same literal names, so a rename breaks it.
	 */
	private static final String INITIAL_SCREEN_WIDTH_KEY = "initial_screen_width";
	private static final String INITIAL_SCREEN_HEIGHT_KEY = "initial_screen_height";
	
	protected boolean m_isInAppPurchasesSupported = false;
	
	/**
	 * Set in onCreate; runOnGlSurface, onPause and onResume use it, so none of them may run before
	 * onCreate.
	 */
	private GLSurfaceView m_glView = null;
	/**
	 * Empty until initLeaderboards or initAchivements runs; until then the exists methods return
	 * false and the getters return null.
	 */
	private final HashMap<String, String> m_leaderboards = new HashMap<>();
	private final HashMap<String, String> m_achievements = new HashMap<>();
	
	// Answered by the engine
	protected native String[] nativeGetInAppProductsSKUs();
	protected native String[] nativeGetInAppSubscriptionsSKUs();
	protected native boolean nativeIsInAppProductConsumable(String sku);
	protected native String getGameModeName();
	protected native int getGameResult();
	private native void nativeOnPurchaseStateChanged(String sku, int state);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The engine draws into this view; its renderer is the engine's part
		m_glView = new GLSurfaceView(this);
		m_glView.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}
			
			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}
			
			public void onDrawFrame(GL10 gl) {
			}
		});
		setContentView(m_glView);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(!prefs.contains(INITIAL_SCREEN_WIDTH_KEY)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// commit writes synchronously, so the size is stored before onAfterInit runs.
			prefs.edit().putInt(INITIAL_SCREEN_WIDTH_KEY, metrics.widthPixels).putInt(INITIAL_SCREEN_HEIGHT_KEY, metrics.heightPixels).commit();
		}
		
		// Runs last so a subclass hook finds the view set and the first size stored.
		onAfterInit();
	}
	
	public void onAfterInit() {
	}
	
	protected void onSplashHidden() {
	}
	
	public final void runOnGlSurface(Runnable runnable) {
		// The runnable runs later on the GL rendering thread, after the events queued before it.
		m_glView.queueEvent(runnable);
	}
	
	/**
	 * Can be called from any thread: it only queues, and the engine hears of the change on the GL
	 * thread.
	 */
	public void purchaseStateChanged(final String sku, final int state) {
		runOnGlSurface(new Runnable() {
			@Override
			public void run() {
				nativeOnPurchaseStateChanged(sku, state);
			}
		});
	}
	
	public void logAnalyticsEvent(String event) {
		Log.i(TAG, "analytics event: " + event);
	}
	
	public void logAnalyticsEvent(String event, String key, String value) {
		Log.i(TAG, "analytics event: " + event + " " + key + "=" + value);
	}
	
	public int getVersionCode() {
		try {
			// Returns 0 if the package manager cannot find this app's own package.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	public boolean isInternetAvailable() {
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}
	
	/**
	 * Divides the current size by the stored first one on each axis: with 540x960 stored and
	 * 1080x1920 now, the result is (2.0, 2.0); with no stored size an axis falls back to the
	 * current value and gives 1.
	 */
	public PointF screenResolutionChangeAspect() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return new PointF((float)metrics.widthPixels / prefs.getInt(INITIAL_SCREEN_WIDTH_KEY, metrics.widthPixels),
				(float)metrics.heightPixels / prefs.getInt(INITIAL_SCREEN_HEIGHT_KEY, metrics.heightPixels));
	}
	
	// region Leaderboards and achievements: the game's names mapped to Play Games ids
	private void loadIds(HashMap<String, String> ids, int namesArray, int idsArray) {
		// Names and ids pair by index: the id array must be at least as long as the names or
		// indexing throws, and extra ids are ignored.
		String[] names = getResources().getStringArray(namesArray);
		String[] values = getResources().getStringArray(idsArray);
		for(int i = 0; i < names.length; ++i) {
			// A repeated name keeps its last id; calling an init method again overwrites rather
			// than duplicates.
			ids.put(names[i], values[i]);
		}
	}
	
	protected void initLeaderboards() {
		loadIds(m_leaderboards, R.array.leaderboard_names, R.array.leaderboard_ids);
	}
	
	protected void initAchivements() {
		loadIds(m_achievements, R.array.achievement_names, R.array.achievement_ids);
	}
	
	protected boolean leaderboardExists(String name) {
		return m_leaderboards.containsKey(name);
	}
	
	protected String getLeaderboard(String name) {
		return m_leaderboards.get(name);
	}
	
	protected boolean achievementExists(String name) {
		return m_achievements.containsKey(name);
	}
	
	protected String getAchievement(String name) {
		return m_achievements.get(name);
	}
	// endregion
	
	public void eraseSavedData() {
		String prefix = getString(R.string.APP_PREFIX_FOR_SAVE_FILES);
		File[] files = getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be read, which leaves nothing to erase.
		if(files == null) {
			return;
		}
		for(File file : files) {
			if(file.getName().startsWith(prefix)) {
				file.delete();
			}
		}
	}
	
	public void allowPersonalizedAds(boolean allow) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("allow_personalized_ads", allow).commit();
	}
	
	public void submitAchievement(String SKU, double progress) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// When the subclass reports that rendering must go on, the GL thread is not paused;
		// AdsTest expects false when no rewarded ad is showing.
		if(!inner_allow_rendering_on_pause()) {
			m_glView.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_glView.onResume();
	}
	
	protected abstract boolean inner_allow_rendering_on_pause();
	public abstract ProductInfo getProductInfo(String productID);
	public abstract void requestPurchase(String itemSKU);
	public abstract void requestSubscriptionPurchase(String itemSKU);
	public abstract void rerequestProductsDetails();
	public abstract void showLeaderboards();
	public abstract void showScore(int highscore, int gamemode);
	public abstract void submitScore();
}
