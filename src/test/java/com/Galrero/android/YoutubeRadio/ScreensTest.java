/*
 * Opens each of the five screens, the song list with DefaultList as its "listname" extra, and
 * checks that each inflated its layout by finding one of its views, since findViewById gives null
 * otherwise.
 */
package com.Galrero.android.YoutubeRadio;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {
	@Test
	public void eachScreenOpensWithItsLayout() {
		assertNotNull(open(MainActivity.class).findViewById(R.id.main_gallery));
		assertNotNull(open(PlayerActivity.class).findViewById(R.id.player_playlist));
		assertNotNull(open(SettingActivity.class).findViewById(R.id.setting_versionvalue));
		assertNotNull(open(EditTableActivity.class).findViewById(R.id.tbleditor_list));
		Intent songs = new Intent(RuntimeEnvironment.getApplication(), EditListActivity.class).putExtra("listname", "DefaultList");
		assertNotNull(open(EditListActivity.class, songs).findViewById(R.id.loseditor_list));
	}
}
