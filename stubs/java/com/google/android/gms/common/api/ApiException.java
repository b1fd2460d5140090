/* Stand-in for Google Play services' failure of a call: a status code and its message. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
	}
}
