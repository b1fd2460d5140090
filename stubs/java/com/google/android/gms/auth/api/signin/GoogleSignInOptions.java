/* Stand-in for Google Sign-In's options: o, the options for signing in to the games service, and a_2, their builder. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions o = new GoogleSignInOptions();
	
	public static final class a_2 {
		private final GoogleSignInOptions m_options;
		
		public a_2(GoogleSignInOptions options) {
			m_options = options;
		}
		
		public GoogleSignInOptions a() {
			return m_options;
		}
	}
}
