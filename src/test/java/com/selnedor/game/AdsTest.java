/*
 * Checks on launched activities that initAds builds the three ad providers with the ids from the
 * resources, and that ad view calls reach the bridge scaled by the screen size stored at first
 * launch.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.MyTargetSDKSupport;
import com.selnedor.game.ads.NativeAdViewBridgeInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends GameTest {
	@Test
	public void adProvidersAreCreatedFromTheAdUnitResources() {
		MainActivity activity = launch();
		activity.initAds(true);
		// The providers live in private fields read by reflection, so renaming a field breaks this
		// test.
		AdMobSDKSupport adMob = ReflectionHelpers.getField(activity, "m_AdMob");
		assertEquals("admob-interstitial-unit", adMob.interstitialUnitId);
		assertEquals("admob-native-custom-unit", adMob.nativeUnitIds.get("ADMOB_NATIVE_CUSTOM_AD"));
		FacebookAdSDKSupport facebook = ReflectionHelpers.getField(activity, "m_FacebookAd");
		assertEquals("facebook-app-id", facebook.appId);
		MyTargetSDKSupport fixed = ReflectionHelpers.getField(activity, "m_MyTargetSDK");
		assertEquals(6590, fixed.nativeInterstitialSlotId);
		assertEquals(45101, fixed.rewardedVideoSlotId);
		// no rewarded ad shows: rendering pauses with the game
		assertFalse(activity.inner_allow_rendering_on_pause());
		
		MainActivity other = launch();
		// Given false, the myTarget slots become 1001 and 1005 rather than the 6590 and 45101 that
		// true gave.
		other.initAds(false);
		MyTargetSDKSupport fromResources = ReflectionHelpers.getField(other, "m_MyTargetSDK");
		assertEquals(1001, fromResources.nativeInterstitialSlotId);
		assertEquals(1005, fromResources.rewardedVideoSlotId);
	}
	
	@Test
	public void adViewsFollowTheEngineScaledToTheFirstScreenResolution() {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Stored before launch, so onCreate finds the keys and keeps these values: twice the
		// current width and four times the current height.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("initial_screen_width", metrics.widthPixels * 2).putInt("initial_screen_height", metrics.heightPixels * 4).commit();
		MainActivity activity = launch();
		List<String> view = new ArrayList<>();
		NativeAdViewBridgeInterface bridge = new NativeAdViewBridgeInterface() {
			public void destroy() {
				view.add("destroyed");
			}
			
			public void setVisibility(int visibility) {
				view.add("visibility " + visibility);
			}
			
			public void setPosition(int x, int y, int w, int h) {
				view.add("position " + x + " " + y + " " + w + " " + h);
			}
		};
		// With those sizes x and w double and y and h quadruple: 100, 200, 60, 80 become 200, 800,
		// 120, 320.
		activity.updateViewFrameRect(bridge, 100, 200, 60, 80);
		activity.setViewVisibility(bridge, 4);
		activity.destroyView(bridge);
		// Each call reaches the bridge once, in the order made.
		assertEquals(List.of("position 200 800 120 320", "visibility 4", "destroyed"), view);
	}
}
