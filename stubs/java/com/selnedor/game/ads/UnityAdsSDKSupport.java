/* Stand-in for the Unity Ads integration (the ad service is not rebuilt); no ad ever shows. */
package com.selnedor.game.ads;

import android.app.Activity;

public class UnityAdsSDKSupport {
	public UnityAdsSDKSupport(Activity activity) {
	}
}
