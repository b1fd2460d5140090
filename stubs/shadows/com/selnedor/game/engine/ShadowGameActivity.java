/* Stand-in for the game's native engine on GameActivity's side: records the calls that Java makes into the engine. */
package com.selnedor.game.engine;

import com.selnedor.game.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowGameActivityBase {
	@Implementation
	protected void nativeOnPromoCodeInput(String promocode_string) {
		received("promo code: " + promocode_string);
	}
	
	@Implementation
	protected void nativeOnProductListReceived() {
		received("product list received");
	}
	
	@Implementation
	protected void nativeOnSignInSucceeded() {
		received("sign-in succeeded");
	}
	
	@Implementation
	protected void nativeOnSignInFailed() {
		received("sign-in failed");
	}
	
	@Implementation
	protected void nativeOnBackupRestoreFinished(boolean succeeded) {
		received("backup restore finished: " + succeeded);
	}
}
