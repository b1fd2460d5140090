/* Stand-in for the myTarget integration (the ad service is not rebuilt): keeps the slot ids it was given; no ad ever shows. */
package com.selnedor.game.ads;

import android.app.Activity;

public class MyTargetSDKSupport implements IRewardedAdSupport {
	public final int nativeInterstitialSlotId;
	public final int nativeBannerGameplaySlotId;
	public final int nativeBannerMenuSlotId;
	public final int nativeCustomSlotId;
	public final int rewardedVideoSlotId;
	
	public MyTargetSDKSupport(Activity activity, int nativeInterstitialSlotId, int nativeBannerGameplaySlotId, int nativeBannerMenuSlotId,
			int nativeCustomSlotId, int rewardedVideoSlotId) {
		this.nativeInterstitialSlotId = nativeInterstitialSlotId;
		this.nativeBannerGameplaySlotId = nativeBannerGameplaySlotId;
		this.nativeBannerMenuSlotId = nativeBannerMenuSlotId;
		this.nativeCustomSlotId = nativeCustomSlotId;
		this.rewardedVideoSlotId = rewardedVideoSlotId;
	}
	
	public boolean isRewardedAdShowing() {
		return false;
	}
}
