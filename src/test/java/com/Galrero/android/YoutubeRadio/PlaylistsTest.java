/*
 * Opens the playlist table screen and the song list screen, acts on them by clicks, dialog
 * confirms and touch drags, and checks each result in the views, in the database read through
 * PlayListDBManager and in shared preferences. Helpers seed playlists before the table screen
 * opens and pass the list name to the song screen. Song order is read both from the adapter and
 * from the database, so a test can check that the two stay in step.
 */
package com.Galrero.android.YoutubeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaylistsTest extends AppTest {
	/**
	 * Each call builds a new manager on the test application; tests use it to seed lists and to
	 * read back what the screens stored.
	 */
	static PlayListDBManager db() {
		return new PlayListDBManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Lists are added before the screen opens, so its first load already shows them after
	 * DefaultList, which the tests find at row 0.
	 */
	static EditTableActivity lists(String... more) {
		for (String name : more)
			db().addPlayList(name);
		return open(EditTableActivity.class);
	}

	static EditListActivity songs(String list) {
		// The name travels as the "listname" extra; the screen shows it as its title and lists
		// that playlist's songs.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditListActivity.class).putExtra("listname", list);
		return open(EditListActivity.class, intent);
	}

	static View row(Activity screen, int list, int position) {
		// getChildAt counts laid-out children, not adapter positions, so position matches a list
		// index only while the first row is on screen, as in these short lists.
		return ((ListView) screen.findViewById(list)).getChildAt(position);
	}

	static void confirm() {
		// Only the most recent dialog is clicked, so call this right after the action that opened
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	static String startedClass(Activity screen) {
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// started screen can be checked once.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/** Song titles of the list in play order, as the database holds them. */
	static List<String> dbTitles(String list) {
		List<String> titles = new ArrayList<>();
		android.database.Cursor c = db().queryListOfSongs(list);
		// The cursor starts before its first row, so moveToNext visits every row, and a list with
		// no songs gives an empty result.
		while (c.moveToNext())
			titles.add(c.getString(c.getColumnIndex("title")));
		return titles;
	}

	static List<String> screenTitles(EditListActivity screen) {
		List<String> titles = new ArrayList<>();
		ListView list = screen.findViewById(R.id.loseditor_list);
		// Reads adapter items rather than child views, so every row counts, laid out or not.
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((ListOfSongsAdapter.SongData) list.getAdapter().getItem(i)).title);
		return titles;
	}

	@Test
	public void listsAllPlaylistsAndATapPlaysOne() {
		EditTableActivity screen = lists("Road");
		ListView list = screen.findViewById(R.id.tbleditor_list);
		assertEquals("DefaultList", ((TextView) row(screen, R.id.tbleditor_list, 0).findViewById(R.id.edittbl_listname)).getText());
		// Position 1 is Road, since row 0 is DefaultList; playing it stores the list name, index 0
		// and the play trigger, then hands over to the player and closes.
		shadowOf(list).performItemClick(1);
		assertEquals("Road", prefs().getString("playlistname", null));
		assertEquals(0, prefs().getInt("currindex", -1));
		assertTrue(prefs().getBoolean("istriggerplay", false));
		assertEquals(PlayerActivity.class.getName(), startedClass(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newListIsAddedUnlessEmptyOrExisting() {
		EditTableActivity screen = lists("Road");
		ListView list = screen.findViewById(R.id.tbleditor_list);
		// Names are tried in order: the empty one and the duplicate Road each end in a toast, and
		// only Night is added, giving DefaultList, Road and Night.
		for (String name : new String[] {"", "Road", "Night"}) {
			click(screen, R.id.tbleditor_newlistbutton);
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
			confirm();
		}
		assertTrue(ShadowToast.showedToast("Invalid list name"));
		assertTrue(ShadowToast.showedToast("Road already exists"));
		assertEquals(3, list.getCount());
		assertTrue(db().checkPlayListName("Night"));
	}

	@Test
	public void editShowsDeleteButtonsButNotOnTheFirstListAndDeletes() {
		// Road is made the current list, so deleting it must switch the main screen back to
		// DefaultList, as the last line checks.
		prefs().edit().putString("playlistname", "Road").commit();
		EditTableActivity screen = lists("Road", "Night");
		click(screen, R.id.tbleditor_editbutton);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tbleditor_donebutton).getVisibility());
		assertEquals(View.GONE, row(screen, R.id.tbleditor_list, 0).findViewById(R.id.edittbl_delbutton).getVisibility());
		// Row 1 is Road; deleting it must remove the row and the database entry and leave no table
		// named playlist2 in the schema.
		row(screen, R.id.tbleditor_list, 1).findViewById(R.id.edittbl_delbutton).performClick();
		confirm();
		assertFalse(db().checkPlayListName("Road"));
		assertEquals(2, ((ListView) screen.findViewById(R.id.tbleditor_list)).getCount());
		android.database.Cursor table = db().getReadableDatabase().rawQuery(
				"select name from sqlite_master where name = ?", new String[] {"playlist2"});
		assertEquals(0, table.getCount());
		click(screen, R.id.tbleditor_donebutton);
		assertEquals(View.GONE, row(screen, R.id.tbleditor_list, 1).findViewById(R.id.edittbl_delbutton).getVisibility());
		assertEquals("DefaultList", text(open(MainActivity.class), R.id.main_currlistname));
	}

	@Test
	public void enterOpensTheSongsOfThatList() {
		EditTableActivity screen = lists("Road");
		row(screen, R.id.tbleditor_list, 1).findViewById(R.id.edittbl_enterlistbutton).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Road", intent.getStringExtra("listname"));
	}

	@Test
	public void songsAreListedAndATapPlaysFromThatSong() {
		addSongs("DefaultList", 3);
		EditListActivity screen = songs("DefaultList");
		assertEquals("DefaultList", text(screen, R.id.loseditor_titletext));
		assertEquals("[Song 1, Song 2, Song 3]", screenTitles(screen).toString());
		// Position 2 is Song 3, and the stored index is that zero-based position.
		shadowOf((ListView) screen.findViewById(R.id.loseditor_list)).performItemClick(2);
		assertEquals(2, prefs().getInt("currindex", -1));
		assertTrue(prefs().getBoolean("istriggerplay", false));
		assertEquals(PlayerActivity.class.getName(), startedClass(screen));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editAndDeleteASong() {
		addSongs("DefaultList", 3);
		EditListActivity screen = songs("DefaultList");
		click(screen, R.id.loseditor_editbutton);
		View first = row(screen, R.id.loseditor_list, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.editlos_dragmoveimage).getVisibility());
		first.findViewById(R.id.editlos_delbutton).performClick();
		confirm();
		assertEquals("[Song 2, Song 3]", dbTitles("DefaultList").toString());
		assertEquals("[Song 2, Song 3]", screenTitles(screen).toString());
		click(screen, R.id.loseditor_donebutton);
		assertEquals(View.GONE, row(screen, R.id.loseditor_list, 0).findViewById(R.id.editlos_delbutton).getVisibility());
	}

	static void drag(ListView list, int from, int toY) {
		drag(list, from, toY, MotionEvent.ACTION_UP);
	}

	static void drag(ListView list, int from, int toY, int end) {
		// The press lands at the vertical middle of row from, 20 px in from the right edge; the
		// move to toY follows 100 ms later and end 100 ms after that, all at the same x. Ending
		// with ACTION_UP drops the row, ACTION_CANCEL leaves the order as it was.
		View row = list.getChildAt(from);
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, end, x, toY, 0));
		idle(0);
	}

	@Test
	public void dragReordersOrRemovesARow() {
		addSongs("DefaultList", 4);
		EditListActivity screen = songs("DefaultList");
		ListView list = screen.findViewById(R.id.loseditor_list);
		// Outside edit mode the same drag must leave the order untouched.
		drag(list, 1, list.getChildAt(3).getTop() + 5);
		assertEquals("[Song 1, Song 2, Song 3, Song 4]", screenTitles(screen).toString());
		click(screen, R.id.loseditor_editbutton);
		// Row 1 (Song 2), dropped 5 px below the top of row 3, lands at index 3, so Song 3 and
		// Song 4 each move up one place.
		drag(list, 1, list.getChildAt(3).getTop() + 5);
		assertEquals("[Song 1, Song 3, Song 4, Song 2]", dbTitles("DefaultList").toString());
		assertEquals("[Song 1, Song 3, Song 4, Song 2]", screenTitles(screen).toString());
		// A cancelled drag changes neither the database nor the adapter, and the dragged row must
		// be visible again.
		drag(list, 0, list.getChildAt(2).getTop() + 5, MotionEvent.ACTION_CANCEL);
		assertEquals("[Song 1, Song 3, Song 4, Song 2]", dbTitles("DefaultList").toString());
		assertEquals("[Song 1, Song 3, Song 4, Song 2]", screenTitles(screen).toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
		row(screen, R.id.loseditor_list, 1).findViewById(R.id.editlos_delbutton).performClick();
		confirm();
		assertEquals("[Song 1, Song 4, Song 2]", dbTitles("DefaultList").toString());
		assertEquals("[Song 1, Song 4, Song 2]", screenTitles(screen).toString());
		// Dropping row 0 at y = -20, above the list, takes Song 1 off the screen only; the
		// database still holds all three songs.
		drag(list, 0, -20);
		assertEquals("[Song 4, Song 2]", screenTitles(screen).toString());
		assertEquals(3, dbTitles("DefaultList").size());
	}

	@Test
	public void addSongsSearchesIntoThisList() {
		db().addPlayList("Road");
		EditListActivity screen = songs("Road");
		click(screen, R.id.loseditor_addsongs);
		assertEquals("Road", prefs().getString("playlistname", null));
		assertEquals(MainActivity.class.getName(), startedClass(screen));
	}

	@Test
	public void upgradeStartsAfreshWithTheDefaultList() {
		// Upgrading from version 1 to 2 must drop Road and leave DefaultList empty, though both
		// held songs before.
		addSongs("DefaultList", 1);
		db().addPlayList("Road");
		addSongs("Road", 2);
		PlayListDBManager manager = db();
		manager.onUpgrade(manager.getWritableDatabase(), 1, 2);
		assertFalse(db().checkListName("Road"));
		assertEquals(List.of(), dbTitles("DefaultList"));
	}

	@Test
	public void backButtonsCloseTheScreens() {
		EditTableActivity lists = lists();
		click(lists, R.id.tbleditor_backbutton);
		assertTrue(lists.isFinishing());
		EditListActivity songs = songs("DefaultList");
		click(songs, R.id.loseditor_backbutton);
		assertTrue(songs.isFinishing());
	}
}
