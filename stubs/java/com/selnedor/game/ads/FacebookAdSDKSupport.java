/* Stand-in for the Facebook Audience Network integration (the ad service is not rebuilt): keeps the ids it was given; no ad ever shows. */
package com.selnedor.game.ads;

import android.app.Activity;

public class FacebookAdSDKSupport implements IRewardedAdSupport {
	public final String appId;
	public final String nativeInterstitialUnitId;
	public final String nativeBannerGameplayUnitId;
	public final String nativeBannerMenuUnitId;
	public final String nativeCustomUnitId;
	public final String rewardedVideoUnitId;
	public final String interstitialUnitId;
	
	public FacebookAdSDKSupport(Activity activity, String appId, String nativeInterstitialUnitId, String nativeBannerGameplayUnitId,
			String nativeBannerMenuUnitId, String nativeCustomUnitId, String rewardedVideoUnitId, String interstitialUnitId) {
		this.appId = appId;
		this.nativeInterstitialUnitId = nativeInterstitialUnitId;
		this.nativeBannerGameplayUnitId = nativeBannerGameplayUnitId;
		this.nativeBannerMenuUnitId = nativeBannerMenuUnitId;
		this.nativeCustomUnitId = nativeCustomUnitId;
		this.rewardedVideoUnitId = rewardedVideoUnitId;
		this.interstitialUnitId = interstitialUnitId;
	}
	
	public boolean isRewardedAdShowing() {
		return false;
	}
}
