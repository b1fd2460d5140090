package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.selnedor.game.engine.ShadowGameActivityBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayGamesTest extends GameTest {
	// The player picks an account on the sign-in screen
	static MainActivity signedIn() {
		MainActivity activity = launch();
		activity.beginUserInitiatedSignIn();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GameActivity.RC_SIGN_IN, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player"));
		return activity;
	}
	
	static String nextScreen(Activity activity) {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GameActivity.RC_UNUSED, screen.requestCode);
		// Screens opened for display use RC_UNUSED; the leaderboard id reads as "null" in the text
		// when the extra is absent.
		return screen.intent.getAction() + " " + screen.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID);
	}
	
	@Test
	public void signInNamingAnAccountSignsThePlayerIn() {
		MainActivity activity = signedIn();
		assertTrue(activity.isSignedIn());
		// Signing in also sets this flag in the activity's own private preferences.
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("shs_google_play_signin_key", false));
		awaitEngine("sign-in succeeded");
	}
	
	@Test
	public void cancelledSignInShowsTheErrorAndFails() {
		MainActivity activity = launch();
		activity.beginUserInitiatedSignIn();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("12501: Sign-in was cancelled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isSignedIn());
		flushGlSurface(activity);
		// the silent sign-in at resume failed, then the cancelled one
		assertEquals(2, received("sign-in failed"));
		assertEquals(0, received("sign-in succeeded"));
	}
	
	@Test
	public void returningPlayerIsSignedInSilentlyUntilSigningOut() {
		flushGlSurface(signedIn());
		// The second activity signs in silently from the stored account, hence two successes.
		MainActivity activity = launch();
		flushGlSurface(activity);
		assertEquals(2, received("sign-in succeeded"));
		
		activity.signOut();
		assertFalse(activity.isSignedIn());
		// Once signed out, none of these submits a score, unlocks anything or starts a screen.
		activity.submitScore();
		activity.submitAchievement("first_win", 100);
		activity.showLeaderboards();
		activity.showAchievements();
		assertTrue(LeaderboardsClient.scores.isEmpty());
		assertTrue(AchievementsClient.unlocked.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		flushGlSurface(activity);
		// One failure is the first activity's silent sign-in before any account was stored; the
		// other comes after signing out.
		assertEquals(2, received("sign-in failed"));
	}
	
	@Test
	public void achievementsUnlockTheirPlayGamesIdAndShow() {
		MainActivity activity = signedIn();
		activity.submitAchievement("first_win", 100);
		// A name missing from the achievement resources is ignored; only first_win unlocks, under
		// its Play Games id.
		activity.submitAchievement("no_such_achievement", 100);
		assertEquals(List.of("achievement_first_win_id"), AchievementsClient.unlocked);
		activity.showAchievements();
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS + " null", nextScreen(activity));
	}
	
	@Test
	public void leaderboardsTakeTheEngineResultAndShowTheNamedBoard() {
		MainActivity activity = signedIn();
		ShadowGameActivityBase.gameModeName = "arcade";
		ShadowGameActivityBase.gameResult = 4200;
		activity.submitScore();
		assertEquals(Map.of("leaderboard_arcade_id", 4200L), LeaderboardsClient.scores);
		
		activity.showLeaderboard("classic");
		assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD + " leaderboard_classic_id", nextScreen(activity));
		// An unknown board name falls back to the screen of all leaderboards.
		activity.showLeaderboard("no_such_board");
		assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS + " null", nextScreen(activity));
		activity.showLeaderboards();
		assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS + " null", nextScreen(activity));
	}
	
	@Test
	public void missingPlayServicesShowTheErrorDialogOnResume() {
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Without the Play services package installed, launching shows this error dialog.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services are missing"));
		
		// Cleared so the second launch is judged on its own dialogs; with the package installed it
		// shows none.
		ShadowAlertDialog.reset();
		PackageInfo services = new PackageInfo();
		services.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
