/* Stand-in for the game's native engine (the engine is not rebuilt; it draws nothing): a Robolectric shadow that
 * answers the natives of GameActivityBase, and records, prints and keeps each call that Java makes into the engine. */
package com.selnedor.game.engine;

import com.selnedor.game.shared.GameActivityBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivityBase.class)
public class ShadowGameActivityBase extends ShadowActivity {
	// The game's products
	public static final String CONSUMABLE = "coins_pack";
	public static final String NON_CONSUMABLE = "remove_ads";
	public static final String SUBSCRIPTION = "vip_membership";
	
	// The current game mode and result: a run may set them
	public static volatile String gameModeName = "classic";
	public static volatile int gameResult = 0;
	
	private static final List<String> s_calls = new ArrayList<>();
	
	static void received(String call) {
		synchronized(s_calls) {
			s_calls.add(call);
		}
		System.out.println("engine: " + call);
	}
	
	// The calls that the engine received, in order
	public static List<String> calls() {
		synchronized(s_calls) {
			return new ArrayList<>(s_calls);
		}
	}
	
	// Robolectric calls no resetter of a shadow registered in robolectric.properties: a run resets the engine itself
	public static void reset() {
		synchronized(s_calls) {
			s_calls.clear();
		}
		gameModeName = "classic";
		gameResult = 0;
	}
	
	@Implementation
	protected String[] nativeGetInAppProductsSKUs() {
		return new String[] {CONSUMABLE, NON_CONSUMABLE};
	}
	
	@Implementation
	protected String[] nativeGetInAppSubscriptionsSKUs() {
		return new String[] {SUBSCRIPTION};
	}
	
	@Implementation
	protected boolean nativeIsInAppProductConsumable(String sku) {
		return CONSUMABLE.equals(sku);
	}
	
	@Implementation
	protected String getGameModeName() {
		return gameModeName;
	}
	
	@Implementation
	protected int getGameResult() {
		return gameResult;
	}
	
	@Implementation
	protected void nativeOnPurchaseStateChanged(String sku, int state) {
		received("purchase state changed: " + sku + " " + state);
	}
}
