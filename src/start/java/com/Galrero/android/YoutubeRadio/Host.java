package com.Galrero.android.YoutubeRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of running the app under Robolectric, which Android does on a device: the real
 * YoutubeRadioService, bound behind a stand-in for the boundary of its own process, and the
 * media each song url names (Robolectric's MediaPlayer stands in for the device's). The start
 * and the tests share it; they run with @Config(shadows = Host.DeviceMediaPlayer.class).
 */
public final class Host {
	public static final int SONG_MS = 180000;
	public static final int PREPARE_MS = 500;

	private Host() {
	}

	/** Creates the service and registers its binder for bindService; returns the service. */
	public static YoutubeRadioService install() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// Android tells a connection of a lost service only when the service's process dies
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MS, PREPARE_MS));
		YoutubeRadioService service = Robolectric.setupService(YoutubeRadioService.class);
		IBinder binder = service.onBind(new Intent(app, YoutubeRadioService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, YoutubeRadioService.class), new ProcessBoundary(binder));
		return service;
	}

	/** Runs the main looper until the condition holds (what background threads post included). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			boolean done = condition.getAsBoolean();
			shadowOf(Looper.getMainLooper()).idle();
			if (done)
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every feed query under way is answered and its results are on screen. */
	public static void waitForFeed() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ParseYouTubeGDataThread));
	}

	/**
	 * Robolectric's MediaPlayer, but like the device's its release() drops the listeners, so a
	 * player released in its error callback reports no completion after it, and a released player
	 * throws IllegalStateException when it is used again.
	 */
	@Implements(MediaPlayer.class)
	public static class DeviceMediaPlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void _release() {
			super._release();
			setOnPreparedListener(null);
			setOnCompletionListener(null);
			setOnSeekCompleteListener(null);
			setOnErrorListener(null);
			setOnInfoListener(null);
			setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		}
	}

	/**
	 * Stands in for the process boundary: a Message sent through it crosses as a Parcel copy, and
	 * its replyTo is wrapped the same way, as between the app's process and the service's.
	 */
	static final class ProcessBoundary extends Binder {
		private final IBinder mTarget;

		ProcessBoundary(IBinder target) {
			mTarget = target;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			return null;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			data.enforceInterface("android.os.IMessenger");
			data.readInt(); // the typed-object marker: a Messenger never sends null
			Message msg = Message.CREATOR.createFromParcel(data);
			if (msg.replyTo != null)
				msg.replyTo = new Messenger(new ProcessBoundary(msg.replyTo.getBinder()));
			new Messenger(mTarget).send(msg);
			return true;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof ProcessBoundary && ((ProcessBoundary) other).mTarget.equals(mTarget);
		}

		@Override
		public int hashCode() {
			return mTarget.hashCode();
		}
	}
}
