package com.Galrero.android.YoutubeRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class PlaybackTest extends AppTest {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Every song fails after a second of playing; without a network when asked. */
	static void failAfterOneSecond(boolean network) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Host.SONG_MS, Host.PREPARE_MS);
			info.scheduleErrorAtOffset(1000, 1, 0);
			return info;
		});
		if (!network)
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static PlayerActivity player() {
		return open(PlayerActivity.class);
	}

	static void tapRow(PlayerActivity player, int row) {
		shadowOf((ListView) player.findViewById(R.id.player_playlist)).performItemClick(row);
		idle(Host.PREPARE_MS + 200);
	}

	String lastTitle() throws Exception {
		send(15, 0);
		Message title = replies.get(replies.size() - 1);
		title.getData().setClassLoader(getClass().getClassLoader());
		return ((ServiceUrlString) title.getData().getParcelable("title")).getString();
	}

	static Notification notification() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(R.layout.main);
	}

	@Test
	public void mainAddStoresTheSongQueuesItAndShowsPlay() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_addbutton);
		assertEquals(0, new PlayListDBManager(main).querySongOrder("DefaultList", "vid01"));
		assertEquals(View.GONE, main.findViewById(R.id.main_addbutton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_playbutton).getVisibility());
		shadowOf(MainScreenTest.list(main)).performItemClick(1);
		idle(0);
		shadowOf(MainScreenTest.list(main)).performItemClick(0);
		idle(0);
		assertEquals(View.GONE, main.findViewById(R.id.main_addbutton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_playbutton).getVisibility());
		send(0, 0);
		send(7, 0);
		assertEquals("Morning Piano Music", lastTitle());
	}

	@Test
	public void mainPlaySendsTheOrderAndSpinsUntilPlaying() throws Exception {
		addSongs("DefaultList", 2);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.main_addbutton);
		send(0, 0);
		click(main, R.id.main_playbutton);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_bufferingprogress).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_playbutton).getVisibility());
		idle(Host.PREPARE_MS);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_bufferingprogress).getVisibility());
		assertEquals(2, replies.get(replies.size() - 1).arg1);
		assertEquals("Morning Piano Music", lastTitle());
	}

	@Test
	public void mainViewPausesPlaybackAndOpensTheWatchPage() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitForFeed();
		MainActivity main = screen.get();
		click(main, R.id.main_addbutton);
		click(main, R.id.main_playbutton);
		idle(Host.PREPARE_MS);
		send(0, 0);
		click(main, R.id.main_viewbutton);
		assertEquals(Integer.valueOf(4), statuses().get(statuses().size() - 1));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid01", view.getDataString());
		click(main, R.id.main_playbutton);
		idle(Host.PREPARE_MS);
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app(), YoutubeRadioService.class));
		screen.pause().resume();
		main.findViewById(R.id.main_viewbutton).performClick();
		assertEquals(view.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void playerListsTheCurrentPlaylist() {
		addSongs("DefaultList", 1);
		new PlayListDBManager(app()).addPlayList("Road");
		addSongs("Road", 2);
		prefs().edit().putString("playlistname", "Road").commit();
		PlayerActivity player = player();
		assertEquals("Road", text(player, R.id.player_titletext));
		ListView list = player.findViewById(R.id.player_playlist);
		assertEquals(2, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.songentry_order)).getText());
		assertEquals("Song 2", ((android.widget.TextView) row.findViewById(R.id.songentry_title)).getText());
	}

	@Test
	public void playerRowTapPlaysAndFollowsTheService() {
		addSongs("DefaultList", 3);
		PlayerActivity player = player();
		tapRow(player, 1);
		idle(10000);
		assertEquals("Playing", text(player, R.id.player_statustext));
		assertEquals("Song 2", text(player, R.id.player_nametext));
		assertEquals("3:00", text(player, R.id.player_durationinfo));
		assertEquals("0:10", text(player, R.id.player_currposinfo));
		assertEquals(5, ((SeekBar) player.findViewById(R.id.player_positionseekbar)).getProgress());
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_pausebutton).getVisibility());
	}

	@Test
	public void playerControls() {
		addSongs("DefaultList", 3);
		PlayerActivity player = player();
		tapRow(player, 1);
		click(player, R.id.player_pausebutton);
		assertEquals("Paused", text(player, R.id.player_statustext));
		idle(5000);
		assertEquals("0:00", text(player, R.id.player_currposinfo));
		click(player, R.id.player_playbutton);
		idle(5000);
		assertEquals("Playing", text(player, R.id.player_statustext));
		assertEquals("0:05", text(player, R.id.player_currposinfo));
		click(player, R.id.player_skipforwardbutton);
		idle(Host.PREPARE_MS + 1000);
		assertEquals("Song 3", text(player, R.id.player_nametext));
		click(player, R.id.player_skipbackbutton);
		idle(Host.PREPARE_MS + 5000);
		assertEquals("Song 2", text(player, R.id.player_nametext));
		click(player, R.id.player_skipbackbutton);
		idle(Host.PREPARE_MS + 1000);
		assertEquals("Song 2", text(player, R.id.player_nametext));
		assertEquals("0:01", text(player, R.id.player_currposinfo));
		click(player, R.id.player_stopbutton);
		assertEquals("Stopped", text(player, R.id.player_statustext));
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_playbutton).getVisibility());
	}

	@Test
	public void playerStartsAPlayAskedForByThePlaylistScreens() {
		addSongs("DefaultList", 3);
		prefs().edit().putBoolean("istriggerplay", true).putInt("currindex", 2).commit();
		PlayerActivity player = player();
		idle(Host.PREPARE_MS + 200);
		assertEquals("Song 3", text(player, R.id.player_nametext));
		assertEquals("Playing", text(player, R.id.player_statustext));
		assertFalse(prefs().getBoolean("istriggerplay", true));

		new PlayListDBManager(app()).addPlayList("Empty");
		prefs().edit().putString("playlistname", "Empty").putBoolean("istriggerplay", true).commit();
		player = player();
		assertEquals("Stopped", text(player, R.id.player_statustext));
	}

	@Test
	public void playerShowsAndAcknowledgesANetworkLoss() throws Exception {
		addSongs("DefaultList", 2);
		failAfterOneSecond(false);
		PlayerActivity player = player();
		send(0, 0);
		tapRow(player, 0);
		idle(1000);
		assertEquals("The network is disconnected", ShadowToast.getTextOfLatestToast());
		replies.clear();
		send(17, 0);
		assertTrue(replies.isEmpty());
	}

	@Test
	public void playerButtonsAndMenuGoWhereTheySay() {
		PlayerActivity player = player();
		click(player, R.id.player_listeditorbutton);
		assertEquals(EditTableActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		click(player, R.id.player_gosearchbutton);
		Intent search = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, search.getFlags());
		shadowOf(player).clickMenuItem(R.id.playermenu_playlists);
		assertEquals(EditTableActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		shadowOf(player).clickMenuItem(R.id.playermenu_main);
		assertTrue(player.isFinishing());
	}

	@Test
	public void mainToPlayerAndBackWithBothRegistered() {
		addSongs("DefaultList", 2);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitForFeed();
		click(main.get(), R.id.main_addbutton);
		main.pause().stop();
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
		tapRow(player.get(), 0);
		player.pause().stop().destroy();
		main.restart().resume();
		idle(1000);
		click(main.get(), R.id.main_playbutton);
		idle(Host.PREPARE_MS);
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.main_bufferingprogress).getVisibility());
	}

	@Test
	public void serviceSetsAddsAndClearsThePlaylist() throws Exception {
		new PlayListDBManager(app()).addPlayList("Road");
		addSongs("Road", 2);
		prefs().edit().putString("playlistname", "Road").commit();
		send(0, 0);
		send(4, 0);
		send(7, 1);
		assertEquals("Song 2", lastTitle());
		idle(Host.PREPARE_MS);
		send(5, 0);
		send(7, 0);
		assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
		radio.send(YoutubeRadioService.getAddSongMessage("rtsp://media/new"));
		radio.send(YoutubeRadioService.getAddTitleMessage("New Song"));
		send(7, 0);
		assertEquals(Integer.valueOf(2), statuses().get(statuses().size() - 1));
		assertEquals("New Song", lastTitle());
	}

	@Test
	public void serviceDefersCommandsWhilePreparing() throws Exception {
		addSongs("DefaultList", 3);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		send(10, 0);
		idle(Host.PREPARE_MS);
		assertEquals("Song 2", lastTitle());
		idle(Host.PREPARE_MS);
		assertEquals(Integer.valueOf(1), statuses().get(statuses().size() - 1));
		send(7, 2);
		send(12, 0);
		idle(Host.PREPARE_MS);
		assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
	}

	@Test
	public void serviceMovesOnAtCompletionAndStopsAtTheEnd() throws Exception {
		addSongs("DefaultList", 2);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS + Host.SONG_MS);
		assertEquals("Song 2", lastTitle());
		idle(Host.PREPARE_MS + Host.SONG_MS);
		assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
		assertEquals(null, notification());
		send(7, 1);
		idle(Host.PREPARE_MS + 1000);
		send(10, 0);
		assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
		send(14, 0);
		int stoppedAt = replies.get(replies.size() - 1).arg1;
		idle(3000);
		send(14, 0);
		assertEquals(stoppedAt, replies.get(replies.size() - 1).arg1);
	}

	@Test
	public void servicePlaysAGivenUrl() throws Exception {
		send(0, 0);
		Message msg = Message.obtain(null, 9);
		Parcel p = Parcel.obtain();
		p.writeString("rtsp://media/given");
		p.setDataPosition(0);
		msg.getData().putParcelable("url", new ServiceUrlString(p));
		radio.send(msg);
		idle(Host.PREPARE_MS);
		assertEquals("[2, 1]", statuses().toString());
	}

	@Test
	public void serviceReportsAnErrorOnceThenStop() throws Exception {
		addSongs("DefaultList", 2);
		failAfterOneSecond(false);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS + 1000);
		replies.clear();
		send(13, 0);
		send(13, 0);
		assertEquals("[254, 0, 0]", statuses().toString());
	}

	@Test
	public void serviceNotifiesWhilePlaying() throws Exception {
		addSongs("DefaultList", 2);
		send(4, 0);
		send(7, 1);
		idle(Host.PREPARE_MS);
		assertEquals("Song 2", shadowOf(notification()).getContentText());
		assertEquals(PlayerActivity.class.getName(),
				shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		send(6, 0);
		assertEquals(null, notification());
		send(8, 1);
		send(12, 0);
		assertEquals(null, notification());
	}

	@Test
	public void servicePausesWhenTheHeadsetIsUnplugged() throws Exception {
		addSongs("DefaultList", 2);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS);
		Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
		app().sendBroadcast(unplug);
		idle(0);
		assertEquals(Integer.valueOf(1), statuses().get(statuses().size() - 1));
		app().sendBroadcast(unplug);
		idle(0);
		assertEquals(Integer.valueOf(4), statuses().get(statuses().size() - 1));
		send(7, 1);
		app().sendBroadcast(unplug);
		idle(Host.PREPARE_MS);
		assertEquals("[255, 0]", statuses().subList(statuses().size() - 2, statuses().size()).toString());
	}

	@Test
	public void servicePausesAtTheFirstUnplugWhenStartedPlugged() throws Exception {
		addSongs("DefaultList", 2);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS);
		app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle(0);
		assertEquals(Integer.valueOf(4), statuses().get(statuses().size() - 1));
	}

	@Test
	public void serviceStopsWhenASongCannotBeOpened() throws Exception {
		addSongs("DefaultList", 2);
		ShadowMediaPlayer.addException(DataSource.toDataSource("rtsp://media/1"), new IOException("unreachable"));
		send(0, 0);
		send(4, 0);
		send(7, 0);
		assertEquals(Integer.valueOf(0), statuses().get(statuses().size() - 1));
		send(7, 1);
		idle(Host.PREPARE_MS);
		assertEquals(Integer.valueOf(1), statuses().get(statuses().size() - 1));
	}

	@Test
	public void serviceNeverUsesAPlayerReleasedByStop() throws Exception {
		addSongs("DefaultList", 2);
		send(0, 0);
		send(4, 0);
		send(7, 1);
		idle(Host.PREPARE_MS);
		send(6, 0);
		send(12, 0);
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		send(6, 0);
		send(11, 0);
		idle(Host.PREPARE_MS);
		assertEquals("Song 1", lastTitle());
		assertEquals(Integer.valueOf(1), statuses().get(statuses().size() - 1));
		send(6, 0);
		send(12, 0);
		service.onDestroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	@Test
	public void servicePausesForACallAndResumesAfter() throws Exception {
		addSongs("DefaultList", 2);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS);
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(5000);
		send(14, 0);
		assertEquals(0, replies.get(replies.size() - 1).arg1);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(5000);
		send(14, 0);
		assertEquals(5000, replies.get(replies.size() - 1).arg1);
	}

	@Test
	public void serviceMovesOnAfterAPlayerErrorWithANetwork() throws Exception {
		addSongs("DefaultList", 3);
		failAfterOneSecond(true);
		send(0, 0);
		send(4, 0);
		send(7, 0);
		idle(Host.PREPARE_MS + 1000);
		assertEquals("Song 2", lastTitle());
	}
}
