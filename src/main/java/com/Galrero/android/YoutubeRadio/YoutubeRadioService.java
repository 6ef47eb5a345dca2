/*
 * Runs a background music player that other components drive through a Messenger: they register a
 * reply Messenger, fill or load a playlist of URL and title pairs, then send play, pause, skip,
 * stop and query codes that IncomingHandler handles one at a time. Playback goes through
 * playFromBuffering, which throws away the current MediaPlayer, builds a new one and prepares it
 * asynchronously. While a player is preparing, skip, play and stop requests are parked in
 * mCommandBuffer and applied when onPrepared fires. State changes are kept in mStatus and pushed
 * to the registered controllers, and a controller is dropped when a send to it fails. Phone calls
 * and headset unplugging pause playback, and a notification shows the song at mCurrPosition.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;

public class YoutubeRadioService extends Service {
	/**
	 * Command codes a controller puts in Message.what; IncomingHandler switches on them, so they
	 * must stay distinct from each other and from MSG_DESTROY_SERVICE.
	 */
	public static final int MSG_REGISTER_CONTROLLER = 0;
	public static final int MSG_UNREGISTER_CONTROLLER = 1;
	public static final int MSG_ADD_SONG = 2;
	public static final int MSG_ADD_TITLE = 3;
	public static final int MSG_SET_PLAYLIST = 4;
	public static final int MSG_CLEAR_PLAYLIST = 5;
	public static final int MSG_CTRL_PAUSE = 6;
	public static final int MSG_CTRL_PLAY_BUFFERING = 7;
	public static final int MSG_CTRL_PLAY_FROM_PAUSE = 8;
	public static final int MSG_CTRL_PLAY_URL = 9;
	public static final int MSG_CTRL_SKIPFORWARD = 10;
	public static final int MSG_CTRL_SKIPBACK = 11;
	public static final int MSG_CTRL_STOP = 12;
	public static final int MSG_CTRL_QUERYSTATUS = 13;
	public static final int MSG_CTRL_QUERYCURRPOS = 14;
	public static final int MSG_CTRL_QUERYSONGTITLE = 15;
	public static final int MSG_CTRL_QUERYSONGDURATION = 16;
	public static final int MSG_CTRL_QUERYNETWORKSTATUS = 17;
	public static final int MSG_CTRL_QUERYNETWORKACK = 18;
	
	/**
	 * Marks mCommandBuffer as empty; being negative, it cannot equal any command code.
	 */
	public static final int MSG_BUFFERNULL = -9999;
	
	/**
	 * Preferences file that setPlayList reads the "playlistname" key from.
	 */
	private final String PREFS_SETTINGS = "preference.settings";
	
    public static final int MSG_DESTROY_SERVICE = 0xFF;
	
	/**
	 * The Handler is built on the thread constructing the service and takes that thread's looper,
	 * so every command runs there in arrival order.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * Player states, sent to controllers as arg2 of SERVICE_NOTIFYSTATUS, with mCurrPosition as
	 * arg1.
	 */
	public static final int STATUS_STOP = 0;
	public static final int STATUS_PLAYING = 1;
	public static final int STATUS_PREPARING = 2;
	public static final int STATUS_BUFFERING = 3;
	public static final int STATUS_PAUSE = 4;
	public static final int STATUS_HOLD = 0xFF;
	public static final int STATUS_ERROR = 0xFE;

	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * One fixed id, so each notify replaces the single notification and a cancel removes it.
	 */
	private static final int NOTIFY_ID = R.layout.main;
	
	private MediaPlayer mMediaPlayer;
	private ArrayList<Messenger> mControllerList;	//将注册到service的Controller加入到list中管理
	private ArrayList<String> mPlayList;
	private ArrayList<String> mSongTitles;
	private int mStatus;
	/**
	 * Index into both mPlayList and mSongTitles of the current song; the two lists are read with
	 * the same index.
	 */
	private int mCurrPosition;
	private String mCurrListName;
	private String mCurrSongTitle;
	private int mCurrSongDuration;
	/**
	 * Holds at most one command that arrived while preparing, either MSG_CTRL_PLAY_BUFFERING or
	 * MSG_CTRL_STOP; a later request overwrites an earlier one, and onPrepared resets it to
	 * MSG_BUFFERNULL.
	 */
	private int mCommandBuffer;
	private NetworkInfo mNetworkInfo;
	/**
	 * Set when a playback error happens with no active network; it stays set until a controller
	 * sends MSG_CTRL_QUERYNETWORKACK, and MSG_CTRL_QUERYNETWORKSTATUS reports it.
	 */
	private boolean mIsNetworkDisconnected;
	/**
	 * False until the first headset broadcast arrives; onUnPlug reads it to tell that first
	 * broadcast from a real unplug.
	 */
	private boolean mIsPlugReceiveRegistered;
	private PhoneStateListener mPhoneStateListener;
	private HeadsetPlugReceiver mHeadsetPlugReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		mMediaPlayer = new MediaPlayer();
		mControllerList = new ArrayList<Messenger>();
		mPlayList = new ArrayList<String>();
		mSongTitles = new ArrayList<String>();
		mCurrPosition = 0;
		mStatus = STATUS_STOP;
		mCurrListName = "";
		mCurrSongTitle = "";
		mCommandBuffer = MSG_BUFFERNULL;
		mNetworkInfo = null;
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);  
		tm.listen(mPhoneStateListener = new PhoneStateListener(){  
			public void onCallStateChanged(int state, String incomingNumber) {  
				switch(state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					// Pausing for a call leaves mStatus at STATUS_PLAYING, so that value marks
					// playback to resume once the call ends; a user pause sets STATUS_PAUSE and is
					// not resumed here.
					if (mStatus == STATUS_PLAYING && !mMediaPlayer.isPlaying())
						mMediaPlayer.start();
					break;
				}
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					boolean isPlaying = false;
					// isPlaying throws IllegalStateException on a released player, so the check is
					// guarded.
					try {
						isPlaying = mMediaPlayer.isPlaying();
					} catch(Exception e) {/* Do nothing */}
					if (isPlaying)
						mMediaPlayer.pause();
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING: {
					if (mMediaPlayer.isPlaying())
						mMediaPlayer.pause();
					break;
				}
				}
			}  
		},PhoneStateListener.LISTEN_CALL_STATE);
		
		mIsPlugReceiveRegistered = false;
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
		HeadsetPlugReceiver.OnPlugListener mOnPlugListener = new HeadsetPlugReceiver.OnPlugListener() {

			@Override
			public void onPlug() {
				mIsPlugReceiveRegistered = true;
			}

			@Override
			public void onUnPlug() {
				// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current
				// plug state at once; a first report of unplugged only arms the flag (as a plugged
				// one does), and later ones act on a real unplug.
				if (mIsPlugReceiveRegistered) {
					if (mStatus == STATUS_PLAYING) {
						cancelNotificationBar();
						mMediaPlayer.pause();
						notifyPause();
					} else if (mStatus == STATUS_PREPARING) {
						mMediaPlayer.setOnPreparedListener(null);
						mMediaPlayer.setOnCompletionListener(null);
						notifyHold();
						mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
						notifyStop();
					}
				} else
					mIsPlugReceiveRegistered = true;
			}
			
		};
		headsetPlugReceiver.setOnPlugListener(mOnPlugListener);
		registerReceiver(headsetPlugReceiver, intentFilter);
		mHeadsetPlugReceiver = headsetPlugReceiver;
	}
	
	@Override
	public void onDestroy() {
		// Callbacks are detached before stop and release so the listeners do not call back into
		// the service during teardown.
		mNotificationManager.cancel(NOTIFY_ID);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mHeadsetPlugReceiver);
		mMediaPlayer.setOnBufferingUpdateListener(null);
		mMediaPlayer.setOnCompletionListener(null);
		mMediaPlayer.setOnPreparedListener(null);
		mMediaPlayer.stop();
		mMediaPlayer.release();
	}
	
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_REGISTER_CONTROLLER:
			{
				// Registering the same Messenger twice makes it receive every notification twice;
				// unregistering removes one occurrence.
				mControllerList.add(msg.replyTo);
				break;
			}
			case MSG_UNREGISTER_CONTROLLER:
			{
				mControllerList.remove(msg.replyTo);
				break;
			}
			case MSG_ADD_SONG:
			{
				Bundle bundle = msg.getData();
				bundle.setClassLoader(getClassLoader());	//Need to load String parcelables class
				// Songs and titles arrive in separate messages and are appended independently, so
				// a controller must send them in matching order to keep entry i of both lists
				// paired.
				ServiceUrlString serviceUrlString = (ServiceUrlString)bundle.getParcelable("url");
				mPlayList.add(serviceUrlString.getString());
				break;
			}
			case MSG_ADD_TITLE:
			{
				Bundle bundle = msg.getData();
				bundle.setClassLoader(getClassLoader());	//Need to load String parcelables class
				ServiceUrlString serviceUrlString = (ServiceUrlString)bundle.getParcelable("title");
				mSongTitles.add(serviceUrlString.getString());
				break;
			}
			case MSG_SET_PLAYLIST:
			{
				setPlayList();
				break;
			}
			case MSG_CLEAR_PLAYLIST:
			{
				mPlayList.clear();
				mSongTitles.clear();
				break;
			}
			case MSG_CTRL_PAUSE:
			{
				// The notification is cancelled and STATUS_PAUSE is reported even when the player
				// was not playing.
				cancelNotificationBar();
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.pause();
				notifyPause();
				break;
			}
			case MSG_CTRL_PLAY_BUFFERING:
			{
				// arg1 is the playlist index. During preparation the index is stored and the play
				// is deferred to onPrepared; an index at or past the end of the list stops instead
				// of playing.
				mCurrPosition = msg.arg1;
				if (mStatus == STATUS_PREPARING) {
					mCommandBuffer = MSG_CTRL_PLAY_BUFFERING;
				} else if (mCurrPosition < mPlayList.size()) {
					setNotificationBar();
					playFromBuffering(mPlayList.get(msg.arg1));
					mCurrSongTitle = mSongTitles.get(msg.arg1);
				} else {
					notifyStop();
				}
				break;
			}
			case MSG_CTRL_PLAY_FROM_PAUSE:
			{
				// Resumes the existing player; arg1 only updates mCurrPosition and does not pick a
				// different song.
				setNotificationBar();
				mCurrPosition = msg.arg1;
				playFromPause();
				break;
			}
			case MSG_CTRL_PLAY_URL:
			{
				Bundle bundle = msg.getData();
				bundle.setClassLoader(getClassLoader());	//Need to load String parcelables class
				ServiceUrlString serviceUrlString = (ServiceUrlString)bundle.getParcelable("url");
				// Plays a URL that need not be in the playlist; mCurrPosition and mCurrSongTitle
				// keep their old values.
				playSong(serviceUrlString.getString());
				break;
			}
			case MSG_CTRL_SKIPFORWARD:
			{
				// During preparation the index moves forward, clamped to the last entry, and the
				// replay is deferred. Example: with 3 songs at index 2, the index becomes 3 and is
				// clamped back to 2.
				if (mStatus == STATUS_PREPARING) {
					mCommandBuffer = MSG_CTRL_PLAY_BUFFERING;
					mCurrPosition++;
					if (mCurrPosition >= mPlayList.size())
						mCurrPosition = mPlayList.size() - 1;
				} else {
					// nextSong either starts the next entry, which sets PREPARING again, or
					// reports STOP at the end of the list.
					mStatus = STATUS_STOP;
					nextSong();
				}
				break;
			}
			case MSG_CTRL_SKIPBACK:
			{
				// Same deferral as skip forward, with the index clamped at 0.
				if (mStatus == STATUS_PREPARING) {
					mCommandBuffer = MSG_CTRL_PLAY_BUFFERING;
					mCurrPosition--;
					if (mCurrPosition < 0)
						mCurrPosition = 0;
				} else {
					mStatus = STATUS_STOP;
					prevSong();
				}
				break;
			}
			case MSG_CTRL_STOP:
			{
				// A stop during preparation is deferred; otherwise a playing player is stopped,
				// and any other player is replaced with a new one.
				if (mStatus == STATUS_PREPARING) {
					mCommandBuffer = MSG_CTRL_STOP;
				} else {
					cancelNotificationBar();
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					} else {
						mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
					}
					notifyStop();
				}
				break;
			}
			case MSG_CTRL_QUERYSTATUS:
			{
				// STATUS_ERROR is reported once and then reset to STOP and reported again, so the
				// next query sees STOP.
				notifyStatus(mStatus);
				//如果因为网络断开之类的原因，使播放器状态变为Error，在这里将状态恢复为Stop
				if (mStatus == STATUS_ERROR) {
					mStatus = STATUS_STOP;
					notifyStatus(mStatus);
				}
				break;
			}
			case MSG_CTRL_QUERYCURRPOS:
			{
				// getCurrentPosition can throw on a released or unprepared player; 0 is reported
				// in that case.
				int currentPos = 0;
				try {
					currentPos = mMediaPlayer.getCurrentPosition();
				} catch (Exception e) {
					currentPos = 0;
				}
				notifyCurrentPosition(currentPos);
				break;
			}
			case MSG_CTRL_QUERYNETWORKACK:	//用户响应了网络断开状态
			{
				mIsNetworkDisconnected = false;
			}
			case MSG_CTRL_QUERYSONGTITLE:
			{
				notifySongTitle(mCurrSongTitle); 
				break;
			}
			case MSG_CTRL_QUERYSONGDURATION:
			{
				// The duration is stored only when a song starts in onPrepared; before the first
				// song it is the field default of 0.
				notifySongDuration(mCurrSongDuration);
				break;
			}	
			case MSG_CTRL_QUERYNETWORKSTATUS:
			{
				// Sends nothing when no disconnect is pending.
				if (mIsNetworkDisconnected)
					notifyNetworkDisconnect();
				break;
			}
			case MSG_DESTROY_SERVICE:
			{
				// stopSelf ends the service only once no client is still bound.
				stopSelf();
				break;
			}
			default:
				super.handleMessage(msg);
			}

		}
		
	}
	
	/**
	 * Reloads both lists from the database only when the stored playlist name differs from
	 * mCurrListName; otherwise the lists are left as they are. A missing preference gives
	 * "DefaultList".
	 */
	private void setPlayList() {
		SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
		String listName = settings.getString("playlistname", "DefaultList");
		if (!mCurrListName.equals(listName)) {
			mPlayList.clear();
			mSongTitles.clear();
			PlayListDBManager dbManager = new PlayListDBManager(this);
			Cursor c = dbManager.queryListOfSongs(listName);
			if (c != null) {
				int columnIndexUrl = c.getColumnIndex("url");
				int columnIndexTitle = c.getColumnIndex("title");
				// URL and title come from the same row, which keeps the two lists paired; a null
				// cursor leaves both lists empty.
				for(int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					String url = c.getString(columnIndexUrl);
					String title = c.getString(columnIndexTitle);
					mPlayList.add(url);
					mSongTitles.add(title);
				}
				c.close();
			}
			dbManager.close();
		}
	}
	
	private void playSong(String url) {
		playFromBuffering(url);
	}
	
	
	/**
	 * A null URL, such as getUrlString returns for an out-of-range index, does nothing and leaves
	 * the status unchanged. Otherwise it reports PREPARING, shows the notification, swaps in a new
	 * player with fresh listeners and starts asynchronous preparation.
	 */
	private void playFromBuffering(String url) {
		if (url != null) {
		notifyPlay();
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mMediaPlayer.stop();
			}
		} catch(Exception e) {/* Do nothing */}
		// Each song gets its own new player, so the listeners set below belong only to this URL.
		mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {			
				//Release the failed player and start over with a fresh instance
				mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();	
				
				ConnectivityManager conMgr = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				// With a network present the error skips to the next song unless stopped; with
				// none, the status becomes ERROR and controllers are told about the disconnect.
				if (netInfo != null) {
					if (mStatus != STATUS_STOP)
						nextSong();
				}
				else {
					notifyError();
					mIsNetworkDisconnected = true;
					notifyNetworkDisconnect();
				}
				return false;	//Return false will make onCompletionListener trigged
			}
		});
		mMediaPlayer.setOnInfoListener(new OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start and end are only reported to controllers; mStatus is not
				// changed.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					notifyStatus(STATUS_BUFFERING);
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					notifyStatus(STATUS_PLAYING);
				return false;
			}
		});
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the end of the list nextSong wraps the index to 0 and stops.
					if (mStatus != STATUS_STOP)
						nextSong();
				}
			});
			
			mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {		
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					notifyBufferPercentage(percent);
				}
			});
			
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {	
							
					// A deferred play stops this prepared player and starts the entry at
					// mCurrPosition, which the play or skip handler already updated.
					if (mCommandBuffer == MSG_CTRL_PLAY_BUFFERING) {
						mMediaPlayer.stop();
						if (mCurrPosition < mPlayList.size()) {
							setNotificationBar();
							playFromBuffering(getUrlString(mCurrPosition));
							mCurrSongTitle = getSongTitle(mCurrPosition);
						} else {
							notifyStop();
						}
					} else if (mCommandBuffer == MSG_CTRL_STOP) {
						cancelNotificationBar();
						mMediaPlayer.stop();
						notifyStop();			
					} else if (mStatus != STATUS_STOP) {
						notifyStart();
						mMediaPlayer.start();
						mCurrSongDuration = mMediaPlayer.getDuration();
						mMediaPlayer.setOnPreparedListener(null); 
					}
					
					// This runs after any nested playFromBuffering call above, so the replacement
					// player starts its preparation with an empty buffer.
					mCommandBuffer = MSG_BUFFERNULL;
				}	
			});
			mMediaPlayer.prepareAsync(); 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			notifyStop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			notifyStop();
		} catch (IOException e) {
			e.printStackTrace();
			notifyStop();
		}
		}
		
	}
	
	private void playFromPause() {
		notifyStart();
		mMediaPlayer.start();
	}
	
	
	/**
	 * Example: with 3 songs at index 2, the index becomes 3, so it is reset to 0, playback stops
	 * and nothing new is started.
	 */
	private void nextSong() {
		mCurrPosition++;	//Here sets current song to the next one
		if (mCurrPosition >= mPlayList.size()) {
			mCurrPosition = 0;
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			notifyStop();
		} else {
			playFromBuffering(getUrlString(mCurrPosition));
			mCurrSongTitle = getSongTitle(mCurrPosition);
			notifyGoNext();
		}
	}

	private void prevSong() {
		// Within the first 3000 ms of a song that is not the first, this goes back one entry;
		// otherwise it restarts the current one. Example: at 1200 ms on index 2 it plays index 1,
		// and at 45000 ms it replays index 2.
		if (mMediaPlayer.getCurrentPosition() < 3000 && mCurrPosition >= 1)
		{
			mCurrPosition--;	//Here sets current song to be the previous one
			playFromBuffering(getUrlString(mCurrPosition));
			mCurrSongTitle = getSongTitle(mCurrPosition);			
		} else {
			playFromBuffering(getUrlString(mCurrPosition));
			mCurrSongTitle = getSongTitle(mCurrPosition);
		}
		notifyGoPrev();
	}  
	
	/**
	 * Returns null for an out-of-range index, which playFromBuffering ignores.
	 */
	private String getUrlString(int pos) {
			if (pos < 0 || pos >= mPlayList.size())
				return null;
			else 
				return mPlayList.get(pos);
	}

	private String getSongTitle(int pos) {
		if (pos < 0 || pos >= mPlayList.size())
			return null;
		else 
			return mSongTitles.get(pos);
	}

	/**
	 * Empty; nextSong calls it after starting a song, but it sends nothing.
	 */
	private void notifyGoNext() {
	}
	
	private void notifyGoPrev() {
	}
	
	private void notifyPreparing() {
		mStatus = STATUS_PREPARING;
		notifyStatus(mStatus);
	}
	
	private void notifyStart() {
		mStatus = STATUS_PLAYING;
		notifyStatus(mStatus);
	}
	
	/**
	 * Sets the same state as notifyPreparing and also shows the notification.
	 */
	private void notifyPlay() {
		mStatus = STATUS_PREPARING;
		notifyStatus(mStatus);
		setNotificationBar();
	}
	
	private void notifyStop() {
		mStatus = STATUS_STOP;
		notifyStatus(mStatus);
		cancelNotificationBar();
	}
	
	/**
	 * Does not broadcast; controllers learn of the error through MSG_CTRL_QUERYSTATUS.
	 */
	private void notifyError() {
		mStatus = STATUS_ERROR;
		cancelNotificationBar();
	}
	
	private void notifyHold() {
		mStatus = STATUS_HOLD;		
		notifyStatus(mStatus);	
	}
	
	private void notifyPause() {
		mStatus = STATUS_PAUSE;
		notifyStatus(mStatus);
	}
	
	private void notifyStatus(int status) {
		// The same Message goes to each controller. After a failed send the index steps back, so
		// the controller that moves into the freed slot is still sent to.
		Message msg = Message.obtain(null, ServiceMessage.SERVICE_NOTIFYSTATUS, mCurrPosition, status);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}		
	}
	
	private void notifyBufferPercentage(int percentage) {
		// arg1 carries the buffered percentage, as the player reports it.
		Message msg = Message.obtain(null, ServiceMessage.SERVICE_NOTIFYBUFFER, percentage, 0);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}	
		//Register the buffering listener again
		mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {		
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				notifyBufferPercentage(percent);
			}
		});
	}

	
	private void notifyNetworkDisconnect() {
		Message msg = Message.obtain(null, ServiceMessage.SERVICE_NOTIFYDISCONNECT);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}
	}
	
	private void notifyCurrentPosition(int time) {
		Message msg = Message.obtain(null, ServiceMessage.SERVICE_NOTIFYCURRPOS, time, 0);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}
	}
	
	private void notifySongTitle(String title) {
		// The title is packed by ServiceMessage.getSendTitleMessage and sent to every controller.
		Message msg = ServiceMessage.getSendTitleMessage(title);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}
	}
	
	private void notifySongDuration(int duration) {
		Message msg = Message.obtain(null, ServiceMessage.SERVICE_NOTIFYSONGDURATION, duration, 0);
		for(int i = 0; i < mControllerList.size(); i++) {
			try {
				mControllerList.get(i).send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mControllerList.remove(i--);	//remove client when it abends
			}
		}
	}
	
	/**
	 * The string is written to a Parcel and rewound to position 0, so the ServiceUrlString built
	 * from it reads from where the string starts; the Parcel is recycled once that object exists.
	 */
	public static Message getAddSongMessage(String urlString) {
		Message msg = Message.obtain(null, MSG_ADD_SONG);
		Parcel p = Parcel.obtain();
		p.writeString(urlString);
		p.setDataPosition(0);
		ServiceUrlString serviceUrlString = new ServiceUrlString(p);
		msg.getData().putParcelable("url", serviceUrlString);
		p.recycle();
		return msg;
	}
	
	public static Message getAddTitleMessage(String title) {
		Message msg = Message.obtain(null, MSG_ADD_TITLE);
		Parcel p = Parcel.obtain();
		p.writeString(title); //Just make use of this Parcelable, a title is not a url
		p.setDataPosition(0);
		ServiceUrlString serviceUrlString = new ServiceUrlString(p);
		msg.getData().putParcelable("title", serviceUrlString);
		p.recycle();
		return msg;
	}
	
	private void setNotificationBar(){
		// The Notification is created once and then updated for each song, with the title at
		// mCurrPosition as its text; tapping it opens PlayerActivity.
		if (mNotification == null) {
			int icon = R.drawable.icon_notify;      
			CharSequence tickerText = getResources().getString(R.string.app_name);      
			long when = System.currentTimeMillis();      
			mNotification = new Notification(icon, tickerText, when);   
		}
		Context context = getApplicationContext();      
		CharSequence contentTitle = getResources().getString(R.string.app_name);  
		CharSequence contentText = getSongTitle(mCurrPosition);      
		Intent notificationIntent = new Intent(this, PlayerActivity.class);      
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(NOTIFY_ID, mNotification);		
	}

	private void cancelNotificationBar() {
		mNotificationManager.cancel(NOTIFY_ID);
	}
	
	/**
	 * Maps a status to display text; STATUS_BUFFERING, STATUS_HOLD and STATUS_ERROR give an empty
	 * string.
	 */
	private String getStatusString(int status) {
		String statusText = "";
		switch(status) {
		case STATUS_BUFFERING:
			break;
		case STATUS_PLAYING:
			statusText = getResources().getString(R.string.player_info_playing);
			break;
		case STATUS_PAUSE:
			statusText = getResources().getString(R.string.player_info_pause);
			break;
		case STATUS_PREPARING:
			statusText = getResources().getString(R.string.player_info_buffering);
			break;
		case STATUS_STOP:
			statusText = getResources().getString(R.string.player_info_stop);
			break;
		}
		return statusText;
	}
	
	
}
