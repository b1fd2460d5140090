/* Stand-in for Google Sign-In's client: the sign-in screen, sign out and silent sign-in. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Tasks returned here are already complete, unlike Google's client, whose silent sign-in and
 * sign-out may finish later.
 */
public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
	public static final int SIGN_IN_REQUIRED = 4;
	private final Activity m_activity;
	
	GoogleSignInClient(Activity activity) {
		m_activity = activity;
	}
	
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}
	
	public Task<Void> signOut() {
		GoogleSignIn.store(m_activity, null);
		return new Task<>(null, null);
	}
	
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);
		if(account == null) {
			return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign-in required"));
		}
		return new Task<>(account, null);
	}
}
