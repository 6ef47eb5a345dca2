package com.Galrero.android.YoutubeRadio;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gdata.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start: mvn test -Dtest=Start [-Dkeywords="..."]. Runs the feed stand-in and the
 * host's part, launches MainActivity, searches the keywords as a user would when given, and
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceMediaPlayer.class)
public class Start {
	@Test
	public void start() throws Exception {
		FeedServer feed = FeedServer.start();
		Host.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitForFeed();
		EditText editor = main.findViewById(R.id.main_searcheditor);
		String keywords = System.getProperty("keywords", "");
		if (!keywords.isEmpty()) {
			editor.performClick();
			Host.waitFor(() -> main.findViewById(R.id.main_searchbutton).getVisibility() == View.VISIBLE);
			editor.setText(keywords);
			main.findViewById(R.id.main_searchbutton).performClick();
			Host.waitForFeed();
		}
		System.out.println("Playlist: " + ((TextView) main.findViewById(R.id.main_currlistname)).getText());
		System.out.println("Search box: " + editor.getText());
		ListView list = main.findViewById(R.id.main_list);
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.itementry_title)).getText()
					+ "  " + ((TextView) row.findViewById(R.id.itementry_time)).getText());
		}
		System.out.println("Gallery: " + ((TextView) main.findViewById(R.id.main_gallerytext)).getText());
		feed.stop();
	}
}
