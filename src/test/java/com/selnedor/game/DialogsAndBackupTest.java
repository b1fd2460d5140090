/*
 * Covers the promo-code dialog, backup commit and restore, erasing saved data, and the help
 * dialogs' learn-more link, each on a launched MainActivity.
 */
package com.selnedor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class DialogsAndBackupTest extends GameTest {
	@Test
	public void promoCodeDialogHandsTheCodeToTheEngineAsTyped() {
		MainActivity activity = launch();
		// The empty code is included to show that an empty entry also reaches the engine
		// unchanged.
		for(String code : new String[] {"SPRING-2027", ""}) {
			activity.showInputDialog("Promo code", "Enter your code", "Redeem");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText)shadowOf(dialog).getView()).setText(code);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			awaitEngine("promo code: " + code);
		}
	}
	
	@Test
	public void backupIsCommittedAndAFinishedRestoreReachesTheEngine() {
		MainActivity activity = launch();
		activity.requestBackupCommit();
		BackupManager backupManager = ReflectionHelpers.getField(activity, "m_backupManager");
		// requestBackupCommit marks the backup data as changed on the activity's BackupManager.
		assertTrue(shadowOf(backupManager).isDataChanged());
		// From Android P on, Android itself refuses an app's restore request; a restore that the system runs ends here
		activity.requestBackupRestore();
		RestoreObserver observer = ReflectionHelpers.getField(activity, "m_backupRestoreObserver");
		// The test calls the private observer directly, as the system would, with error code 0;
		// the engine then gets true.
		observer.restoreFinished(0);
		awaitEngine("backup restore finished: true");
	}
	
	@Test
	public void eraseSavedDataDeletesTheSaveFilesAndTheAdsCrashFile() throws IOException {
		MainActivity activity = launch();
		File files = activity.getFilesDir();
		for(String name : new String[] {"save_slot1", "unity_ads_crash_1", "unity_ads_crash_2", "settings"}) {
			new File(files, name).createNewFile();
		}
		activity.eraseSavedData();
		String[] left = files.list();
		// list() gives no set order, so the names are sorted before comparing.
		Arrays.sort(left);
		// Of the four files, save_slot1 and unity_ads_crash_1 go while settings and
		// unity_ads_crash_2 stay.
		assertArrayEquals(new String[] {"settings", "unity_ads_crash_2"}, left);
	}
	
	@Test
	public void helpDialogsLearnMoreOpensTheHelpPageForTheLocale() {
		MainActivity activity = launch();
		// Dialog id 1 is the cannot-connect dialog and 2 the billing one, by their titles.
		activity.showDialog(1);
		assertEquals("Cannot connect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		activity.showDialog(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Billing not supported", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs whatever the click queued on the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The address holds en and us, the language and country of the test's default locale.
		assertEquals("https://help.example.com/en/us/", browser.getDataString());
	}
}
