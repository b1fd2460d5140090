/*
 * Lets a caller ask whether a rewarded ad is on screen right now.
 */
package com.selnedor.game.ads;

public interface IRewardedAdSupport {
	public boolean isRewardedAdShowing();
}
