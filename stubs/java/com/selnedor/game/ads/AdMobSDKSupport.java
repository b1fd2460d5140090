/* Stand-in for the AdMob integration (the ad service is not rebuilt): keeps the ad unit ids it was given; no ad ever shows. */
package com.selnedor.game.ads;

import android.app.Activity;

import java.util.Hashtable;

public class AdMobSDKSupport implements IRewardedAdSupport {
	public final String bannerUnitId;
	public final String interstitialUnitId;
	public final String interstitialVideoUnitId;
	public final String rewardedVideoUnitId;
	public final Hashtable<String, String> nativeUnitIds;
	
	public AdMobSDKSupport(Activity activity, String bannerUnitId, String interstitialUnitId, String interstitialVideoUnitId,
			String rewardedVideoUnitId, Hashtable<String, String> nativeUnitIds) {
		this.bannerUnitId = bannerUnitId;
		this.interstitialUnitId = interstitialUnitId;
		this.interstitialVideoUnitId = interstitialVideoUnitId;
		this.rewardedVideoUnitId = rewardedVideoUnitId;
		this.nativeUnitIds = nativeUnitIds;
	}
	
	public void onPause(Activity activity) {
	}
	
	public void onResume(Activity activity) {
	}
	
	public void onDestroy(Activity activity) {
	}
	
	public boolean isRewardedAdShowing() {
		return false;
	}
}
