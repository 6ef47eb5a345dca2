package com.Galrero.android.YoutubeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import gdata.FeedServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {
	static ListView list(MainActivity main) {
		return main.findViewById(R.id.main_list);
	}

	static int rows(MainActivity main) {
		return list(main).getCount() - list(main).getFooterViewsCount();
	}

	static TextView row(MainActivity main, int position, int id) {
		return list(main).getAdapter().getView(position, null, list(main)).findViewById(id);
	}

	static void search(MainActivity main, String keywords) {
		((EditText) main.findViewById(R.id.main_searcheditor)).setText(keywords);
		main.findViewById(R.id.main_searchbutton).performClick();
		Host.waitForFeed();
	}

	@Test
	public void firstOpenListsTheSavedQuery() {
		prefs().edit().putString("prevquery", "jazz").commit();
		MainActivity main = open(MainActivity.class);
		assertEquals(3, rows(main));
		assertEquals("Jazz Music for Rainy Days", row(main, 0, R.id.itementry_title).getText());
		assertEquals("30:30", row(main, 0, R.id.itementry_time).getText());
		assertEquals("Jazz Music for Rainy Days", text(main, R.id.main_gallerytext));
		assertEquals("DefaultList", text(main, R.id.main_currlistname));
	}

	@Test
	public void searchReplacesTheResultsAndSavesTheKeywords() {
		MainActivity main = open(MainActivity.class);
		search(main, "rock");
		assertEquals(4, rows(main));
		assertEquals("Rock Music Live at the Hall", row(main, 0, R.id.itementry_title).getText());
		assertEquals("rock", prefs().getString("prevquery", null));
	}

	static void more(MainActivity main) {
		((HeaderViewListAdapter) list(main).getAdapter()).getView(rows(main), null, list(main)).performClick();
		Host.waitForFeed();
	}

	@Test
	public void footerAppendsTheNextPage() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitForFeed();
		MainActivity main = screen.get();
		assertEquals(20, rows(main));
		more(main);
		assertEquals(25, rows(main));
		assertEquals("Music Video Premiere", row(main, 4, R.id.itementry_title).getText());
		assertEquals("Soul Music Legends", row(main, 24, R.id.itementry_title).getText());
		screen.pause().resume();
		more(main);
		assertEquals(25, rows(main));
	}

	@Test
	public void noResultsAndAnUnreachableFeed() {
		MainActivity main = open(MainActivity.class);
		search(main, "zzz");
		assertEquals("No videos found", text(main, R.id.main_gallerytext));
		feed.stop();
		main = open(MainActivity.class);
		assertEquals("Could not connect to the video feed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("zzz", text(main, R.id.main_searcheditor));
	}

	@Test
	public void browsingSelectsShowsTheThumbnailAndGreysEntriesWithoutAStream() {
		MainActivity main = open(MainActivity.class);
		shadowOf(list(main)).performItemClick(2);
		GalreroGallery gallery = main.findViewById(R.id.main_gallery);
		Host.waitFor(() -> main.findViewById(R.id.main_loadingimageprogress).getVisibility() == View.INVISIBLE
				&& gallery.getSelectedView() != null && ((ImageView) gallery.getSelectedView()).getDrawable() != null);
		assertEquals(2, gallery.getSelectedItemPosition());
		assertEquals("Jazz Music for Rainy Days", text(main, R.id.main_gallerytext));
		Drawable thumbnail = ((ImageView) gallery.getSelectedView()).getDrawable();
		assertEquals(122, thumbnail.getIntrinsicWidth());
		assertEquals(141, thumbnail.getIntrinsicHeight());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_addbutton).getVisibility());

		shadowOf(list(main)).performItemClick(4);
		idle(0);
		assertEquals(Color.argb(255, 112, 112, 112), row(main, 4, R.id.itementry_title).getCurrentTextColor());
		assertEquals(View.GONE, main.findViewById(R.id.main_addbutton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_playbutton).getVisibility());
	}

	@Test
	public void aThumbnailThatFailsHoldsUpNoOther() throws Exception {
		MainActivity main = open(MainActivity.class);
		feed.stop();
		shadowOf(list(main)).performItemClick(10);
		long stopped = System.currentTimeMillis();
		Host.waitFor(() -> System.currentTimeMillis() > stopped + 500);
		feed = FeedServer.start();
		shadowOf(list(main)).performItemClick(12);
		GalreroGallery gallery = main.findViewById(R.id.main_gallery);
		Host.waitFor(() -> gallery.getSelectedView() != null && ((ImageView) gallery.getSelectedView()).getDrawable() != null
				&& ((ImageView) gallery.getSelectedView()).getDrawable().getIntrinsicWidth() == 122);
	}

	@Test
	public void tappingTheSearchBoxSwapsTheButtons() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_searcheditor);
		idle(1000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_searchbutton).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_goplayerbutton).getVisibility());
		click(main, R.id.main_searcheditor);
		idle(1000);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_searchbutton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_goplayerbutton).getVisibility());
	}

	@Test
	public void buttonsAndMenuOpenThePlayerAndTheSettings() {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_goplayerbutton);
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.main_gosettingsbutton);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.mainmenu_player);
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.mainmenu_settings);
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	static AlertDialog ratingDialog() {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (!(dialog instanceof ProgressDialog))
				return (AlertDialog) dialog;
		return null;
	}

	@Test
	public void ratingPromptOnceAfterTwentyFiveDays() {
		prefs().edit().putLong("firstlaunchtime", System.currentTimeMillis() - 24L * 24 * 3600 * 1000).commit();
		open(MainActivity.class);
		assertNull(ratingDialog());
		prefs().edit().putLong("firstlaunchtime", System.currentTimeMillis() - 26L * 24 * 3600 * 1000).commit();
		MainActivity main = open(MainActivity.class);
		ratingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.Galrero.android.YoutubeRadio", market.getDataString());
		ShadowDialog.reset();
		open(MainActivity.class);
		assertNull(ratingDialog());
	}

	@Test
	public void adBannerLoadsAndStopsOnBothScreens() {
		for (Class<? extends android.app.Activity> type : java.util.List.of(MainActivity.class, PlayerActivity.class)) {
			ActivityController<? extends android.app.Activity> screen = Robolectric.buildActivity(type).setup();
			AdView ad = screen.get().findViewById(type == MainActivity.class ? R.id.main_ad : R.id.player_ad);
			assertEquals("Ad banner (stand-in)", ad.getText());
			screen.pause().stop().destroy();
			assertEquals("", ad.getText());
		}
	}
}
