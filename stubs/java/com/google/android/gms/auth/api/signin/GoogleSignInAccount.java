/* Stand-in for Google Sign-In's signed-in account: its name. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	final String m_name;
	
	GoogleSignInAccount(String name) {
		m_name = name;
	}
}
