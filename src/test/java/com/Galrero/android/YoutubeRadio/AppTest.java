package com.Galrero.android.YoutubeRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.TextView;

import gdata.FeedServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The app as the start joins it: feed stand-in, host's part, and a controller of the test's own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.DeviceMediaPlayer.class)
public abstract class AppTest {
	FeedServer feed;
	YoutubeRadioService service;
	Messenger radio;
	final List<Message> replies = new ArrayList<>();
	final Messenger controller = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));

	@Before
	public void startHost() throws Exception {
		feed = FeedServer.start();
		service = Host.install();
		radio = new Messenger(new Host.ProcessBoundary(service.onBind(null)));
	}

	@After
	public void stopFeed() {
		feed.stop();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Host.waitForFeed();
		return activity;
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Sends a message to the service as a controller does; 0 registers this test's controller. */
	void send(int what, int arg1) throws RemoteException {
		Message msg = Message.obtain(null, what, arg1, 0);
		msg.replyTo = controller;
		radio.send(msg);
		idle(0);
	}

	/** The statuses (arg2 of 254) the service has reported to the test's controller, in order. */
	List<Integer> statuses() {
		List<Integer> found = new ArrayList<>();
		for (Message m : replies)
			if (m.what == 254)
				found.add(m.arg2);
		return found;
	}

	/** Adds songs "Song 1".."Song n" to the list, as the main screen's add button stores them. */
	static void addSongs(String list, int n) {
		PlayListDBManager db = new PlayListDBManager(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= n; i++) {
			ContentValues values = new ContentValues();
			values.put("vid", "v" + i);
			values.put("title", "Song " + i);
			values.put("length", "3:00");
			values.put("url", "rtsp://media/" + i);
			db.addSongToPlayList(list, values);
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference.settings", 0);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(200);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
