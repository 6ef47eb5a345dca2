/*
 * Checks the settings screen: a tap on a setting row opens a four-item dialog, and the picked item
 * is shown in the row, saved in shared preferences and applied by the main screen's next search.
 * firstResult reads that search back as its first title and row count. The bug report mail and the
 * version row are checked as well.
 */
package com.Galrero.android.YoutubeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {
	/** Taps the row, checks the dialog's four choices, picks one. */
	static void choose(SettingActivity screen, int row, int choice) {
		click(screen, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(choice);
		idle(0);
	}

	static String firstResult() {
		// A newly opened main screen runs its query with the saved settings; the result reads as
		// the first title, then "of", then the row count.
		MainActivity main = open(MainActivity.class);
		return MainScreenTest.row(main, 0, R.id.itementry_title).getText() + " of " + MainScreenTest.rows(main);
	}

	@Test
	public void sortOrderIsShownChosenSavedAndUsedByTheNextQuery() {
		// Stored value 3 shows Rating; dialog index 2 shows View count and stores 2, so the stored
		// number is the dialog index.
		prefs().edit().putInt("sortorder", 3).commit();
		SettingActivity screen = open(SettingActivity.class);
		assertEquals("Rating", text(screen, R.id.setting_sortordervalue));
		choose(screen, R.id.setting_sortorderlayout, 2);
		assertEquals("View count", text(screen, R.id.setting_sortordervalue));
		assertEquals(2, prefs().getInt("sortorder", -1));
		assertEquals("Relaxing Music for Sleep of 20", firstResult());
	}

	@Test
	public void uploadedTimeIsShownChosenSavedAndUsedByTheNextQuery() {
		SettingActivity screen = open(SettingActivity.class);
		// With nothing stored the row shows Any time; index 1 shows Today and stores 1.
		assertEquals("Any time", text(screen, R.id.setting_uploaddatevalue));
		choose(screen, R.id.setting_uploaddatelayout, 1);
		assertEquals("Today", text(screen, R.id.setting_uploaddatevalue));
		assertEquals(1, prefs().getInt("uploadedtime", -1));
		assertEquals("Morning Piano Music of 3", firstResult());
	}

	@Test
	public void bugReportMailsTheVersionAndTheDevice() {
		SettingActivity screen = open(SettingActivity.class);
		click(screen, R.id.setting_mailimage);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("YoutubeRadio_android_1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Every checked body line ends in a newline except the manufacturer line, which must close
		// the body.
		assertTrue(body.contains("SDK Version: " + Build.VERSION.SDK_INT + "\n"));
		assertTrue(body.contains("Model Name: " + Build.MODEL + "\n"));
		assertTrue(body.endsWith("Manufacturer: " + Build.MANUFACTURER));
	}

	@Test
	public void showsTheVersionAndItsSearchButtonOpensTheMainScreen() {
		SettingActivity screen = open(SettingActivity.class);
		assertEquals("1.0", text(screen, R.id.setting_versionvalue));
		click(screen, R.id.setting_gosearchbutton);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
