/*
 * Copies string resource ids from the generated R class into public constants, so code can name
 * these dialog and help strings through this class; it holds no state and no methods.
 */
package com.selnedor.game.shared;

import com.selnedor.game.R;

public class GameActivityBaseCore {
	// Ids of the string resources that the shared activity code shows
	public static final int R_APP_HELP_URL = R.string.APP_HELP_URL;
	public static final int R_APP_LEARN_MORE = R.string.APP_LEARN_MORE;
	public static final int R_APP_CANNOT_CONNECT_TITLE = R.string.APP_CANNOT_CONNECT_TITLE;
	public static final int R_APP_CANNOT_CONNECT_MESSAGE = R.string.APP_CANNOT_CONNECT_MESSAGE;
	public static final int R_APP_BILLING_NOT_SUPPORTED_TITLE = R.string.APP_BILLING_NOT_SUPPORTED_TITLE;
	public static final int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = R.string.APP_BILLING_NOT_SUPPORTED_MESSAGE;
}
