/* Stand-in for Google Sign-In's options: those for signing in to the games service, and their builder. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
	
	public static final class Builder {
		private final GoogleSignInOptions m_options;
		
		public Builder(GoogleSignInOptions options) {
			m_options = options;
		}
		
		public GoogleSignInOptions build() {
			return m_options;
		}
	}
}
