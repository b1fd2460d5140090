package com.selnedor.game;

import android.app.Application;

public class GameApp extends Application {
	// The key that the billing service signs purchases with, from the app's resources
	public String getPublicKey() {
		return getString(R.string.billing_public_key);
	}
}
