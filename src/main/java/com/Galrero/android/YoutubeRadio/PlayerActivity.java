/*
 * Shows a stored playlist and drives a separately running playback service by exchanging Messenger
 * messages with it. onResume reads the list name and a pending-play request from shared
 * preferences, loads the rows through PlayListDBManager into the adapter, and binds to
 * YoutubeRadioService. When the service connects, the activity registers its own Messenger, asks
 * for the playlist to be set, optionally starts playback at the stored index, and queries the
 * status. Button and list clicks send control messages, and IncomingHandler turns the service's
 * status, duration, position and title notifications into button, label and seek bar changes.
 * mService and mIsServiceBound are shared by every sender: a failed control send clears both, so
 * the next action rebinds.
 */
package com.Galrero.android.YoutubeRadio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PlayerActivity extends Activity {
	
	/** Private Static Class ListOfSongsAdapter */
	private static class ListOfSongsAdapter extends BaseAdapter {
		
		/** Private Class VideoData */
		private class VideoData {
			String vid;
			String length;
			String title;
			String url;
		}
		
		/** Private Class ViewHolder */
		private static class ViewHolder {
			TextView order;
			TextView title;
			TextView length;
			ImageView icon;
		}
		
		private LayoutInflater mInflater;				// Inflater for list entries
		private ArrayList<VideoData> mVideoDataArray;	// Internal data holder
		
		/*-----------------------------------------------------------------------*\
		|									Constructor							  |
		\*-----------------------------------------------------------------------*/
		public ListOfSongsAdapter(Context context, Cursor dbCursor) {
			mInflater = LayoutInflater.from(context);
			mVideoDataArray = new ArrayList<VideoData>();
			
			// A null cursor leaves the adapter empty, so getCount returns 0 and the skip buttons
			// do nothing.
			if(dbCursor != null) {
				int entryCount = dbCursor.getCount();
				for(int i = 0; i < entryCount; i++) {
					// Rows are read by absolute position, and each column index is looked up by
					// name for every row, so the cursor must supply title, vid, url and length
					// columns.
					dbCursor.moveToPosition(i);
					
					VideoData newVideoData = new VideoData();
					newVideoData.title = dbCursor.getString(dbCursor.getColumnIndex("title"));
					newVideoData.vid = dbCursor.getString(dbCursor.getColumnIndex("vid"));
					newVideoData.url = dbCursor.getString(dbCursor.getColumnIndex("url"));
					newVideoData.length = dbCursor.getString(dbCursor.getColumnIndex("length"));
					mVideoDataArray.add(newVideoData);
				}
				
				// The adapter closes the cursor it was given, so callers must not use that cursor
				// after the constructor returns.
				dbCursor.close();
			}
		}
	
		/*-----------------------------------------------------------------------*\
		|							Implementations of Adapter					  |
		\*-----------------------------------------------------------------------*/
		@Override
		public int getCount() {
			return mVideoDataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideoDataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which is also the index sent to the service as arg1 of a
			// play message.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
			// A recycled view already carries its ViewHolder in its tag, so only a fresh inflation
			// needs the lookups.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.listofsongsentry, null);
				holder = new ViewHolder();
				holder.length = (TextView)convertView.findViewById(R.id.songentry_length);
				holder.order = (TextView)convertView.findViewById(R.id.songentry_order);
				holder.title = (TextView)convertView.findViewById(R.id.songentry_title);
				holder.icon = (ImageView)convertView.findViewById(R.id.songentry_playingicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			VideoData currData = (VideoData)getItem(position);
			// Row numbers start at 1: position 0 shows "1".
			holder.order.setText(String.valueOf(position+1));
			holder.length.setText(currData.length);
			holder.title.setText(currData.title);
			
			return convertView;
		}
		
	}
	
	/** private const string*/
	private final String PREFS_SETTINGS = "preference.settings";
	
	/** Private Variables */
	private ListOfSongsAdapter mListOfSongsAdapter;
	/**
	 * A new manager is created on each onResume and closed in onPause and onStop.
	 */
	private PlayListDBManager mPlayListDBManager;
	
	/**
	 * Messenger to the service; it is null until onServiceConnected, after an unbind, and after a
	 * failed control send.
	 */
	private Messenger mService;
	/**
	 * Passed as replyTo when registering and unregistering, so the service's notifications reach
	 * IncomingHandler on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private boolean mIsServiceBound;
	private boolean mWaitingMusic;
	/**
	 * One-shot request to start playback once the service is reachable; whichever of onResume or
	 * onServiceConnected sends the messages first also resets it.
	 */
	private boolean mIsTriggerPlay;
	
	/**
	 * Playlist position sent with play messages; it is set by list clicks, by the currindex
	 * preference and by arg1 of each status notification.
	 */
	private int mCurrPlayIndex;
	/**
	 * Song duration in milliseconds from SERVICE_NOTIFYSONGDURATION; zero means unknown and keeps
	 * the seek bar at 0.
	 */
	private int mCurrDuration;
	/**
	 * Last status code reported by the service; it decides whether Play resumes from a pause and
	 * whether position polling continues.
	 */
	private int mCurrStatus;
	private String mCurrListName;
	
	private AdView mAdView;
	
	/** View Components */
	private ListView mPlayList;
	
	private ImageButton mPlayButton;
	private ImageButton mStopButton;
	private ImageButton mPauseButton;
	private ImageButton mBackButton;
	private ImageButton mForwardButton;
	
	private TextView mSongTitleTextView;
	private TextView mListNameTextView;
	private TextView mStatusTextView;
	
	private ProgressBar mPlayerProgress;
	private TextView mDurationTextView;
	private TextView mCurrPosTextView;
	
	private SeekBar mPosSeekBar;
	
	/*-------------------------------------------------------------------------*\
	|                              onCreate                                     |
	\*-------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.player);
	   
	   mPlayList = (ListView)findViewById(R.id.player_playlist);
	   mPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			
			// The index is stored before the bound check, so a click while unbound only records
			// the choice and starts binding.
			mCurrPlayIndex = position;
			
			if(!mIsServiceBound) {
				doBindService();
			} else {
			Message msg;
			ListOfSongsAdapter.VideoData videoData;
			
				// The button is disabled at once and hidden 100 ms later; the next status
				// notification re-enables it and sets which buttons are visible.
				mPlayButton.setEnabled(false);
				mPlayButton.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPlayButton.setVisibility(View.GONE);
					}
				}, 100);
				
				msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_BUFFERING, mCurrPlayIndex, 0);
				
				// Title and length come from the local row right away; later title and duration
				// notifications from the service overwrite them.
				videoData = (ListOfSongsAdapter.VideoData)mListOfSongsAdapter.getItem(mCurrPlayIndex);
				mSongTitleTextView.setText(videoData.title);
				
				try {
					mService.send(msg);
					mPlayButton.setEnabled(false);
					mStopButton.setVisibility(View.VISIBLE);
				} catch (RemoteException e) {
					
					e.printStackTrace();
					mService = null;
					mIsServiceBound = false;
				}
				
				mDurationTextView.setText(videoData.length);
			}
			
			
		}
		   
	   });
	   
	   mPlayerProgress = (ProgressBar)findViewById(R.id.player_playerprogress);
	   
	   mPosSeekBar = (SeekBar)findViewById(R.id.player_positionseekbar);
	   // The bar works as a percentage from 0 to 100 and is disabled, so only updateCurrPosInfo
	   // moves it.
	   mPosSeekBar.setMax(100);
	   mPosSeekBar.setEnabled(false);
	   
	   mListNameTextView = (TextView)findViewById(R.id.player_titletext);
	   mSongTitleTextView = (TextView)findViewById(R.id.player_nametext);
	   mStatusTextView = (TextView)findViewById(R.id.player_statustext);
	   
	   mDurationTextView = (TextView)findViewById(R.id.player_durationinfo);
	   mCurrPosTextView = (TextView)findViewById(R.id.player_currposinfo);
	   
	   mPlayButton = (ImageButton)findViewById(R.id.player_playbutton);
	   mPlayButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			Message msg;
				
				mPlayButton.setEnabled(false);
				
				if(!mIsServiceBound) {
					doBindService();
					// While unbound no message is sent, so the button is enabled again at once.
					mPlayButton.setEnabled(true);
				} else {
					
					mPlayButton.postDelayed(new Runnable() {

						@Override
						public void run() {
							mPlayButton.setVisibility(View.GONE);
						}
					}, 100);
					
					// After a pause the resume message is sent; in any other status a buffering
					// play of mCurrPlayIndex is requested.
					if(mCurrStatus == YoutubeRadioService.STATUS_PAUSE) {
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_FROM_PAUSE, mCurrPlayIndex,0);
					} else {
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_BUFFERING, mCurrPlayIndex,0);
						
						// getItem on an empty list would throw, so 0:00 is shown instead of a row
						// length.
						if(mListOfSongsAdapter.getCount() > 0) {
							ListOfSongsAdapter.VideoData videoData;
							videoData = (ListOfSongsAdapter.VideoData)mListOfSongsAdapter.getItem(mCurrPlayIndex);
							mDurationTextView.setText(videoData.length);
						} else {
							mDurationTextView.setText("0:00");
						}
					}
					
					try {
						mService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
				}
			}
	   });
	   mStopButton = (ImageButton)findViewById(R.id.player_stopbutton);
	   mStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			Message msg;
				if(!mIsServiceBound) {
					doBindService();
				} else {
					// The stop button stays disabled and the spinner stays visible until a status
					// notification re-enables the buttons and, for a stop, hides the spinner.
					mStopButton.setEnabled(false);
					msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_STOP);
					
					mPlayerProgress.setVisibility(View.VISIBLE);
					
					try {
						mService.send(msg);
						mStopButton.setEnabled(false);
					} catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
				}
			}
	   });
	   
	   mPauseButton = (ImageButton)findViewById(R.id.player_pausebutton);
	   mPauseButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			Message msg;
			
				if(!mIsServiceBound) {
					doBindService();
				} else {
					msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PAUSE);
					
					try {
						mService.send(msg);
						// The button stays disabled until the next status notification enables all
						// five control buttons.
						mPauseButton.setEnabled(false);
					} catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
				}
			}
	   });
	   
	   mForwardButton = (ImageButton)findViewById(R.id.player_skipforwardbutton);
	   mForwardButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			Message msg;
				
				// With an empty playlist a skip does nothing, not even binding.
				if(mListOfSongsAdapter.getCount() > 0) {
					if(!mIsServiceBound) {
						doBindService();
					} else {
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_SKIPFORWARD);
						try {
							mService.send(msg);
							mForwardButton.setEnabled(false);
						} catch (RemoteException e) {
							e.printStackTrace();
							mService = null;
							mIsServiceBound = false;
						}
					}
				}
			}
	   });
	   
	   mBackButton = (ImageButton)findViewById(R.id.player_skipbackbutton);
	   mBackButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			Message msg;
				
				if(mListOfSongsAdapter.getCount() > 0) {
					if(!mIsServiceBound) {
						doBindService();
					} else {
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_SKIPBACK);
						try {
							mService.send(msg);
							mBackButton.setEnabled(false);
						} catch (RemoteException e) {
							e.printStackTrace();
							mService = null;
							mIsServiceBound = false;
						}
					}
				}
			}
	   });
	   
	   ImageButton listEditorButton = (ImageButton)findViewById(R.id.player_listeditorbutton);
	   listEditorButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
			// Opening the editor pauses this activity, which unbinds; on return onResume reloads
			// the list named in the preferences.
			Intent intent = new Intent(PlayerActivity.this, EditTableActivity.class);
				
				startActivity(intent);
			}
	   });
	   
	   ImageButton goSearchButton = (ImageButton)findViewById(R.id.player_gosearchbutton);
	   goSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				
				// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
				// stacking a new one, and the slide pair replaces the default transition.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_sliderightout, R.anim.anim_slideleftin);
			}
	   });
	   
	   mCurrListName = "";
	   
	   // Hardware volume keys adjust the music stream while this activity is in front.
	   setVolumeControlStream(AudioManager.STREAM_MUSIC);
	   
	   mAdView = (AdView)findViewById(R.id.player_ad);
	   
	   // A default request with no targeting is loaded into the banner.
	   AdRequest adRequest = new AdRequest();
	   
	   mAdView.loadAd(adRequest);
	   
	}
	
	/*-------------------------------------------------------------------------*\
	|                        Private Member Functions                           |
	\*-------------------------------------------------------------------------*/
	private void queryCurrentPosition(){
	Message msg;
		
		// Unlike the other query methods this one never rebinds, so the 200 ms position polling
		// stops once the activity unbinds.
		if(mIsServiceBound) {	
			msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYCURRPOS);
			
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				mService = null;
				mIsServiceBound = false;
			}
		}
	}
	
	/**
	 * While unbound this starts binding instead of asking; the answer arrives later as
	 * SERVICE_NOTIFYSONGDURATION.
	 */
	private void querySongDuration(){
	Message msg;
	
		if(!mIsServiceBound)
			doBindService();
		else {
			// Unlike the control senders, a failed send here leaves mService and mIsServiceBound
			// unchanged.
			try {
				msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYSONGDURATION);
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern as querySongDuration; the reply is SERVICE_NOTIFYSONGTITLE with the title in a
	 * bundle.
	 */
	private void querySongTitle() {
	Message msg;
		
		if(!mIsServiceBound)
			doBindService();
		else {
			try {
    			msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYSONGTITLE);
    			mService.send(msg);
    		} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses "m:ss" into seconds: "3:45" gives 3*60 + 45 = 225. Without a colon the index is -1
	 * and substring throws, and non-numeric parts make parseInt throw.
	 */
	private int durationString2Seconds(String strDuration) {
	int totalLengthSec = 0;
	int index = strDuration.indexOf(":");
	
		totalLengthSec += Integer.parseInt(strDuration.substring(0, index))*60;
		totalLengthSec += Integer.parseInt(strDuration.substring(index+1));
		
		return totalLengthSec;
	}
	
	/**
	 * Formats milliseconds as m:ss using integer division: 225500 gives min 3, remainder 45500 and
	 * sec 45, so "3:45". Seconds are padded to two digits and minutes are not, so 3725000 gives
	 * "62:05".
	 */
	private String duration2String(int duration) {
	int min = (int)Math.floor(duration / 60000);
	int sec = Math.round((duration - (min * 60000)) / 1000);
	DecimalFormat nf = new DecimalFormat("00");
	String text = String.valueOf(min)+":"+nf.format(sec);
		
		return text;
	}
	
	/**
	 * Shows the position in the same m:ss form and moves the bar to the played percentage: 90000
	 * of 180000 ms gives 50.
	 */
	private void updateCurrPosInfo(int currPos){
	int min = (currPos / 60000);
	int sec = (currPos - (min * 60000)) / 1000;
	DecimalFormat nf = new DecimalFormat("00");
	String timeText = String.valueOf(min)+":"+nf.format(sec);
	
		mCurrPosTextView.setText(timeText);
		
		// A zero duration would make the division below throw, so the bar stays at 0 until a
		// duration is known.
		if(mCurrDuration == 0) {
			mPosSeekBar.setProgress(0);
		} else {
		
			int progress = currPos * 100 / mCurrDuration;
			mPosSeekBar.setProgress(progress);
		}
	}
	
	private void doBindService() {
		// The service is started before binding because bindService gets flags 0, without
		// BIND_AUTO_CREATE; the start also keeps the service running after this activity unbinds.
		getApplicationContext().startService(new Intent(this, YoutubeRadioService.class));
		getApplicationContext().bindService(new Intent(this, YoutubeRadioService.class), mConnection, 0);
	}
	
	private void doUnbindService() {
		// The flag makes repeated calls harmless. The unregister message lets the service drop
		// this messenger, and the unbind proceeds even if that send fails.
		if(mIsServiceBound) {
		Message msg = Message.obtain(null, YoutubeRadioService.MSG_UNREGISTER_CONTROLLER);
		
			msg.replyTo = mMessenger;
			try {
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mService = null;
			getApplicationContext().unbindService(mConnection);
			mIsServiceBound = false;
		}
	}
	
	/** onResume */
	@Override
	protected void onResume() {
	Message msg;
	SharedPreferences.Editor  spEditor;
	SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
		
		super.onResume();
		
		mWaitingMusic = settings.getBoolean("waitingmusic", true);
		
		mIsTriggerPlay = false;
		// The list name is always read, falling back to "DefaultList" when none is saved.
		mCurrListName = settings.getString("playlistname", "DefaultList");
		// istriggerplay is cleared with commit right away, so a later resume does not start
		// playback again.
		if(settings.getBoolean("istriggerplay", false)) {
			
			mCurrListName = settings.getString("playlistname", "DefaultList");
			mCurrPlayIndex = settings.getInt("currindex", 0);
			mIsTriggerPlay = true;
			
			spEditor = settings.edit();
			
			spEditor.putBoolean("istriggerplay", false);
			spEditor.commit();
		}
		
		mListNameTextView.setText(mCurrListName);
		
		mPlayListDBManager = new PlayListDBManager(this);
		
		Cursor listOfVideoCursor = mPlayListDBManager.queryListOfSongs(mCurrListName);
		
		// The adapter takes ownership of the cursor and closes it.
		mListOfSongsAdapter = new ListOfSongsAdapter(this, listOfVideoCursor);
		mPlayList.setAdapter(mListOfSongsAdapter);
		
		// When binding is needed, onServiceConnected sends the set, play and query sequence; when
		// already bound it is sent here in the same order.
		if(!mIsServiceBound)
			doBindService();
		else {
			try {
				
				msg = Message.obtain(null, YoutubeRadioService.MSG_SET_PLAYLIST);
				mService.send(msg);
				
				if(mIsTriggerPlay) {
					// A pending play request with an empty list becomes a stop.
					if(mListOfSongsAdapter.getCount() > 0)
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_BUFFERING, mCurrPlayIndex, 0);
					else
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_STOP);
					mService.send(msg);
					
				}
				
				msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYSTATUS);
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The request is cleared even when a send failed, so it is not retried.
			mIsTriggerPlay = false;
		}
	}
	
	/** showNetworkDisconnectedToast */
	private void showNetworkDisconnectedToast(){
	String stringMessage = getResources().getString(R.string.player_networkdisconnect);
		
		Toast.makeText(getApplicationContext(), stringMessage, Toast.LENGTH_SHORT).show();
	}
	
	/*-------------------------------------------------------------------------*\
	|                              onPause                                      |
	\*-------------------------------------------------------------------------*/	
	@Override
	protected void onPause() {
	
		// Closes the database and unbinds; the started service keeps running without this
		// activity.
		mPlayListDBManager.close();
		
		doUnbindService();
		super.onPause();
	}

	/*-------------------------------------------------------------------------*\
	|                                onStop                                     |
	\*-------------------------------------------------------------------------*/
	@Override
	protected void onStop() {
		
		// Runs after onPause, and doUnbindService does nothing when the activity is already
		// unbound.
		mPlayListDBManager.close();
		
		doUnbindService();
		super.onStop();
	}

	/*-------------------------------------------------------------------------*\
	|                              onDestroy                                    |
	\*-------------------------------------------------------------------------*/
	@Override
	protected void onDestroy() {
		
		// Stops any ad load still in progress before the activity goes away.
		mAdView.stopLoading();
		// a status reply handled after onPause may have bound again (querySongTitle, querySongDuration)
		doUnbindService();
		super.onDestroy();
	}	
	
	/*-------------------------------------------------------------------------*\
	|                           IncomingHandler                                 |
	\*-------------------------------------------------------------------------*/
	@SuppressLint("HandlerLeak")
	class IncomingHandler extends Handler {
		/**
		 * The handler is created with the activity, so it runs on the main thread and may touch
		 * views directly.
		 */
		@Override
	    public void handleMessage(Message msg) {
			Bundle data;
			ServiceUrlString titleString;
			
			switch (msg.what) {
				// arg2 carries the status code and arg1 the playlist index; every status first
				// enables the five control buttons, and only STATUS_HOLD disables them again.
				case ServiceMessage.SERVICE_NOTIFYSTATUS:
					Log.d("YoutubeRadio", "SERVICE_NOTIFYSTATUS = "+String.valueOf(msg.arg2));
					mCurrStatus = msg.arg2;
					mPlayButton.setEnabled(true);
					mPauseButton.setEnabled(true);
					mStopButton.setEnabled(true);
					mBackButton.setEnabled(true);
					mForwardButton.setEnabled(true);
					
					String statusString = "";
					
					switch(msg.arg2){
					case YoutubeRadioService.STATUS_PLAYING:
					
						statusString = getResources().getString(R.string.player_info_playing);
						mPlayerProgress.setVisibility(View.GONE);
						
						// Starts position polling: each SERVICE_NOTIFYCURRPOS reply schedules the
						// next query 200 ms later while the status stays PLAYING.
						if(mIsServiceBound)
							mCurrPosTextView.postDelayed(new Runnable() {
								@Override
								public void run() {
									queryCurrentPosition();
								}
							},200);
						
						querySongDuration();
						
						mPlayButton.postDelayed(new Runnable(){

							@Override
							public void run() {
								mPlayButton.setVisibility(View.GONE);
								mPauseButton.setVisibility(View.VISIBLE);
								mStopButton.setVisibility(View.GONE);
							}
						}, 100);
						
					break;
					case YoutubeRadioService.STATUS_PAUSE:
						statusString = getResources().getString(R.string.player_info_pause);
						mPauseButton.postDelayed(new Runnable(){

							@Override
							public void run() {
								mPauseButton.setVisibility(View.GONE);
								mPlayButton.setVisibility(View.VISIBLE);
								mStopButton.setVisibility(View.GONE);
							}
						}, 100);
					break;
					case YoutubeRadioService.STATUS_PREPARING:
						// Preparing clears the position display and then continues with the
						// buffering handling.
						mCurrPosTextView.setText("0:00");
						mPosSeekBar.setProgress(0);
						// falls through to buffering
					case YoutubeRadioService.STATUS_BUFFERING:
						statusString = getResources().getString(R.string.player_info_buffering);
						mPlayerProgress.setVisibility(View.VISIBLE);
						
						mPlayButton.postDelayed(new Runnable(){

							@Override
							public void run() {
								mPlayButton.setVisibility(View.GONE);
								mPauseButton.setVisibility(View.GONE);
								mStopButton.setVisibility(View.VISIBLE);
							}
						}, 100);
						
						querySongDuration();
						
						break;
					case YoutubeRadioService.STATUS_ERROR:
						showNetworkDisconnectedToast();
						// falls through to stop
					case YoutubeRadioService.STATUS_STOP:
						
						statusString = getResources().getString(R.string.player_info_stop);
						mCurrPosTextView.setText("0:00");
						mPosSeekBar.setProgress(0);
						mPlayerProgress.setVisibility(View.GONE);
    					
						mStopButton.postDelayed(new Runnable(){

							@Override
							public void run() {
								mStopButton.setVisibility(View.GONE);
                        		mPauseButton.setVisibility(View.GONE);
                        		mPlayButton.setVisibility(View.VISIBLE);
							}
						}, 100);
						
						
					break;
					// HOLD sets no status string, so the status text is emptied while all controls
					// are disabled.
					case YoutubeRadioService.STATUS_HOLD:
						mPlayButton.setEnabled(false);
						mPauseButton.setEnabled(false);
						mStopButton.setEnabled(false);
						mBackButton.setEnabled(false);
						mForwardButton.setEnabled(false);
					break;
					}
					
					mStatusTextView.setText(statusString);
					
					// An index outside the loaded list falls back to 0: arg1 = 5 with 3 rows, or
					// arg1 = -1, gives 0.
					if((msg.arg1 >= 0)&&(msg.arg1 < mListOfSongsAdapter.getCount()))
						mCurrPlayIndex = msg.arg1;
					else
						mCurrPlayIndex = 0;
					
					// The title is requested after every status so the label follows the song the
					// service reports.
					querySongTitle();
					
				break;
				
				case ServiceMessage.SERVICE_NOTIFYSONGDURATION:
					// arg1 is in milliseconds: 200000 is stored and shown as "3:20".
					mCurrDuration = msg.arg1;
					mDurationTextView.setText(duration2String(msg.arg1));
				break;
				
				case ServiceMessage.SERVICE_NOTIFYCURRPOS:
					// Replies that arrive after an unbind are ignored, which also ends the polling
					// loop.
					if(mIsServiceBound) {
						
						updateCurrPosInfo(msg.arg1);
						
						if(mCurrStatus == YoutubeRadioService.STATUS_PLAYING)
							mCurrPosTextView.postDelayed(new Runnable() {
								@Override
								public void run() {
									queryCurrentPosition();
								}
							},200);
						
					}
				break;
				
				case ServiceMessage.SERVICE_NOTIFYSONGTITLE:
					// The title comes as a ServiceUrlString parcelable under "title"; setting the
					// app class loader lets the bundle unparcel that app class.
					data = msg.getData();
					data.setClassLoader(getClassLoader());
					titleString = data.getParcelable("title");
    				mSongTitleTextView.setText(titleString.getString());
				break;
				
				case ServiceMessage.SERVICE_NOTIFYBUFFER:
					
				break;
				
				case ServiceMessage.SERVICE_NOTIFYDISCONNECT:
					showNetworkDisconnectedToast();
					
		        	// Acknowledges the disconnect notice; mService is checked because a failed
		        	// send or an unbind may have cleared it.
		        	Message sendMsg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYNETWORKACK);
		        	if(mService != null)
		        		try { mService.send(sendMsg); } catch (RemoteException e) { e.printStackTrace(); }
				break;
				case ServiceMessage.SERVICE_DEBUG:
				break;
				default:
				 	super.handleMessage(msg);
			}
		}
	}
	
	/*-------------------------------------------------------------------------*\
	|                        ServiceConnection                                  |
	\*-------------------------------------------------------------------------*/
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Registering comes first, so notifications triggered by the following messages reach
            // this activity's messenger.
            mService = new Messenger(service);
            mIsServiceBound = true;
            try { 	
            	/** Register Message */
            	Message msg = Message.obtain(null, YoutubeRadioService.MSG_REGISTER_CONTROLLER);
                msg.replyTo = mMessenger;
                mService.send(msg);
                
                msg = Message.obtain(null, YoutubeRadioService.MSG_SET_PLAYLIST);
                mService.send(msg);
                
                /** Trigger Play Message */
				if(mIsTriggerPlay) {
					if(mListOfSongsAdapter.getCount() > 0)
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_BUFFERING, mCurrPlayIndex, 0);
					else
						msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_STOP);
					mService.send(msg);
					
				}
				// Cleared whether or not a play or stop was sent, so the request is used at most
				// once.
				mIsTriggerPlay = false;
                
                msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYSTATUS);
                mService.send(msg);
                
        	} catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
           // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
    	   Toast.makeText(PlayerActivity.this, getResources().getString(R.string.player_playercrashmessage), Toast.LENGTH_SHORT).show();
    	   // Shows the crash message and calls doBindService again, which also starts the service.
    	   doBindService();
        }
    };
    
    /*-------------------------------------------------------------------------*\
	|                              onCreateOptionsMenu                          |
	\*-------------------------------------------------------------------------*/
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Builds the options menu from the playermenu resource.
        inflater.inflate(R.menu.playermenu, menu);
        return true;
    }

	/*-------------------------------------------------------------------------*\
	|                              onOptionsItemSelected                        |
	\*-------------------------------------------------------------------------*/
    /** Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Finishes this activity and returns to the previous one on the back stack.
        case R.id.playermenu_main:
        	finish();
            break;
        case R.id.playermenu_playlists:
        	// Opens the playlist editor, the same as the list editor button.
        	Intent intent = new Intent(this, EditTableActivity.class);
    		
    		startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
