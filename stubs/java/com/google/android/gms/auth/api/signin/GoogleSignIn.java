/* Stand-in for Google Sign-In (the sign-in service is not rebuilt). The signed-in account is kept in
 * the app's preferences. The sign-in screen's result names the chosen account in EXTRA_ACCOUNT;
 * a result that names none is a cancelled sign-in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	public static final String EXTRA_ACCOUNT = "account";
	public static final int SIGN_IN_CANCELLED = 12501;
	private static final String PREFERENCES = "google_sign_in";
	private static Context s_context = null;
	
	// The sign-in client of the activity
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		s_context = activity.getApplicationContext();
		return new GoogleSignInClient(activity);
	}
	
	// The sign-in screen's result: the account that it names becomes the signed-in account
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent result) {
		String name = result == null ? null : result.getStringExtra(EXTRA_ACCOUNT);
		if(name == null) {
			return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign-in was cancelled"));
		}
		store(s_context, name);
		return new Task<>(new GoogleSignInAccount(name), null);
	}
	
	// The signed-in account, or null
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_ACCOUNT, null);
		return name == null ? null : new GoogleSignInAccount(name);
	}
	
	static void store(Context context, String name) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_ACCOUNT, name).commit();
	}
}
