package com.Galrero.android.YoutubeRadio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class MainActivity extends Activity {

	// constants
	final private int SORTORDER_RELATIVE = 0;
	final private int SORTORDER_UPLOADED = 1;
	final private int SORTORDER_VIEWCOUNT = 2;
	final private int SORTORDER_RATING = 3;
	final private int UPLOADEDTIME_ANYTIME = 0;
	final private int UPLOADEDTIME_TODAY = 1;
	final private int UPLOADEDTIME_THISWEEK = 2;
	final private int UPLOADEDTIME_THISMONTH = 3;
	final private String PREFS_SETTINGS = "preference.settings";
	
	// variables

	// main window related vaiables
	private ProgressDialog mProgressDialog;
	/**
	 * This is static because the static gallery adapter's download task hides it when the selected
	 * thumbnail finishes.
	 */
	private static ProgressBar mLoadingImageProgress;
	private ProgressBar mBufferingProgress;
	private TextView mListFooter;
	private TextView mListNameTextView;
	private TextView mTitleTextView;
	private ImageView mLauncherImageView;
	/**
	 * This is static for the same reason, and it outlives the activity instance. onResume checks
	 * it against the adapter size before using it.
	 */
	private static int mCurrIndex;
	/**
	 * This is read by the static gallery adapter to choose the thumbnail size, and it is set once
	 * in onCreate.
	 */
	private static Point mDisplaySize;
	private int mPlayerStatus;
	private int mCurrOrderInList;
	
	// buttons on main window
	private ImageButton mAddButton;
	private ImageButton mPlayButton;
	private ImageButton mViewButton;
	private ImageButton mSearchButton;
	private ImageButton mGoPlayerButton;
	private EditText mSearchEditor;

	// user preference related variables
	private int mSortOrderType;
	private int mUploadedTimeType;
	private boolean mWaitingMusic;
	private String mCurrKeywords;
	private String mCurrListName;
	private PlayListDBManager mPlayListDBManager;
	
	// list and gallery
	private ListView mListView;
	private YRListAdapter mYRListAdapter;
	private GalreroGallery mGallery;
	private YRGalleryAdapter mYRGalleryAdapter;
	
	// google ad
	private AdView mAdView;

	// thread to fetch and parse the data from the Youtube Server
	private ParseYouTubeGDataThread mParseYouTubeGDataThread;
	private int mCurrentQueryPage;
		
	private Messenger mService = null;
    private boolean mIsServiceBound;
    
	/**
	 * Passed as replyTo in messages to the service, so replies are handled by IncomingHandler on
	 * the main thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// initialize display
	    WindowManager w = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display d = w.getDefaultDisplay();
	    mDisplaySize = new Point(d.getWidth(),d.getHeight());
		
		// get listname text view
		mListNameTextView = (TextView) findViewById(R.id.main_currlistname);
		
        // get launcher image view and hide it
		mLauncherImageView = (ImageView) findViewById(R.id.main_launcher);
        mLauncherImageView.setVisibility(View.GONE);
		
        // initialize the progress dialog
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.main_info_loading));  // just a standard loading string
        mProgressDialog.setCancelable(true);
		
        // find the title text view
		mTitleTextView = (TextView) findViewById(R.id.main_gallerytext);
		
		// find the loading image progress bar
		mLoadingImageProgress = (ProgressBar) findViewById(R.id.main_loadingimageprogress);
		
		// find the buffering progress bar
		mBufferingProgress = (ProgressBar) findViewById(R.id.main_bufferingprogress);
		
		// initialize gallery
		mGallery = (GalreroGallery) findViewById(R.id.main_gallery);
		mYRGalleryAdapter = new YRGalleryAdapter(this);
		mGallery.setAdapter(mYRGalleryAdapter);
		mGallery.setUnselectedAlpha(0.3f);
		// set the name text when image has changed
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCurrIndex = position;
				// The gallery and list adapters receive the same VideoData objects in the same
				// order in handleFoundData, so a gallery position indexes the list adapter
				// directly.
				VideoData videoData = (VideoData) mYRListAdapter.getItem(position);
				
				if (videoData.bitmapState != YRGalleryAdapter.DRAWABLE_LOADED) {
					// the bmp is not yet prepared, show the progress
					mLoadingImageProgress.setVisibility(View.VISIBLE);
				}
				else {
					// the bmp is ready, eliminate the progress view
					mLoadingImageProgress.setVisibility(View.INVISIBLE);
				}
				
				mTitleTextView.setText(videoData.title);
				
				// check if the song is in the playlist
				int order = mPlayListDBManager.querySongOrder(mCurrListName, videoData.vid);
				if (videoData.contentUrl == null) {
					// no streaming music url is found for this video, show no buttons on the gallery
					mAddButton.setVisibility(View.GONE);
					mPlayButton.setVisibility(View.GONE);
				}
				else {
					if (order >= 0) {
						// song already exists in the playlist
						if (order == mCurrOrderInList) {
							mAddButton.setVisibility(View.GONE);
							// Statuses 2 and 3 are treated as buffering and 1 as playing. Any
							// other value shows the play button again.
							if ((mPlayerStatus == YoutubeRadioService.STATUS_PREPARING) || (mPlayerStatus == YoutubeRadioService.STATUS_BUFFERING)) {
								// the player is buffering, show progressbar
								mBufferingProgress.setVisibility(View.VISIBLE);
								mPlayButton.setVisibility(View.GONE);
							}
							else if (mPlayerStatus == YoutubeRadioService.STATUS_PLAYING) {
								// the player is playing, nether add nor play button needed
								mBufferingProgress.setVisibility(View.INVISIBLE);
								mPlayButton.setVisibility(View.GONE);
							}
							else {
								// in other cases
								mBufferingProgress.setVisibility(View.INVISIBLE);
								mPlayButton.setVisibility(View.VISIBLE);
							}
						}
						else {
							mBufferingProgress.setVisibility(View.INVISIBLE);
							mAddButton.setVisibility(View.GONE);
							mPlayButton.setVisibility(View.VISIBLE);
						}
					}
					else {
						// song does not exists in the playlist
						mBufferingProgress.setVisibility(View.INVISIBLE);
						mAddButton.setVisibility(View.VISIBLE);
						mPlayButton.setVisibility(View.GONE);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do here
			}
		});
		
		// initialize list
		mListView = (ListView) findViewById(R.id.main_list);
		mListFooter = new TextView(this);
		mListFooter.setText(getResources().getString(R.string.main_more));
		mListFooter.setPadding(10, 10, 10, 30);
		mListFooter.setGravity(Gravity.CENTER);
		mListFooter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// query the next page and add its items to the list
				mCurrentQueryPage++;
				doQueryGdata(mCurrKeywords);
			}
		});
		// On older platforms a footer must be added before setAdapter. There is no header, so list
		// positions equal adapter positions.
		mListView.addFooterView(mListFooter);
		mYRListAdapter = new YRListAdapter(this);
		mListView.setAdapter(mYRListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// set the selection for gallery
				mCurrIndex = position;
				mGallery.setSelection(position);
				mYRGalleryAdapter.notifyDataSetChanged();
			}
		});
		
		// initialize add button
		mAddButton = (ImageButton) findViewById(R.id.main_addbutton);
		mAddButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// add the currently selected video into the playlist
				VideoData videoData = (VideoData) mYRListAdapter.getItem(mCurrIndex);
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("vid", videoData.vid);
				contentValues.put("title", videoData.title);
				contentValues.put("length", videoData.videoLength);
				contentValues.put("url", videoData.contentUrl);
				mPlayListDBManager.addSongToPlayList(mCurrListName, contentValues);
				
				// The song is stored in the database whether or not the service is bound. Only the
				// service messages depend on the binding.
				if (mIsServiceBound != true) {
					// the service is not bound, bind again
					doBindService();
				}
				else {
					// the service is bound, send add song message to the service
					Message msg = YoutubeRadioService.getAddSongMessage(videoData.contentUrl);
					try {
						// On a failed send, the messenger is dropped and the connection marked
						// unbound, so the next click calls doBindService.
						mService.send(msg);
					}
					catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
					catch (Exception e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
					// also add title message to the service
					msg = YoutubeRadioService.getAddTitleMessage(videoData.title);
					try {
						// If the first send failed, mService is null here. The general Exception
						// catch handles that case the same way.
						mService.send(msg);
					}
					catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
					catch (Exception e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
				}
				
				// after adding the song, hide add button and show play button
				mAddButton.postDelayed(new Runnable() {
					
					public void run() {
						// hide add button
						mAddButton.setVisibility(View.GONE);
						mPlayButton.post(new Runnable() {
							
							public void run() {
								// show play button
								mPlayButton.setVisibility(View.VISIBLE);
							}
						});
					}
				}, 100);
			}
		});
		
		// initialize play button
		mPlayButton = (ImageButton) findViewById(R.id.main_playbutton);
		mPlayButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// notify the service to play the current selected radio
				if (mIsServiceBound != true) {
					// the service is not bound, bind again
					doBindService();
				}
				else {
					// the service is bound, send play song message to the service
					VideoData videoData = (VideoData) mYRListAdapter.getItem(mCurrIndex);
					int order = mPlayListDBManager.querySongOrder(mCurrListName, videoData.vid);
					// Message code 7 carries the song's playlist order in arg1. The order is kept
					// so that status replies (code 254) can be compared with it.
					Message msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PLAY_BUFFERING, order, 0);
					mCurrOrderInList = order;	// record the ordering of the current radio
					try {
						mService.send(msg);
					}
					catch (RemoteException e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
					catch (Exception e) {
						e.printStackTrace();
						mService = null;
						mIsServiceBound = false;
					}
				}
				
				// after pressing the button, hide play button and show progress bar
				mPlayButton.postDelayed(new Runnable() {
					
					public void run() {
						// hide play button
						mPlayButton.setVisibility(View.GONE);
						mBufferingProgress.post(new Runnable() {
							
							public void run() {
								// show buffering progress
								mBufferingProgress.setVisibility(View.VISIBLE);
							}
						});
					}
				}, 100);
			}
		});
		
		// initialize search editor
		mSearchEditor = (EditText) findViewById(R.id.main_searcheditor);
		mSearchEditor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// toggle between the search button and the go-player button
				if (mSearchButton.getVisibility() == View.VISIBLE) {
					// make the search button disappeared
					// animation
					Animation slideDownOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slidedownout);
					slideDownOutAnimation.setAnimationListener(new AnimationListener() {
						
						public void onAnimationStart(Animation animation) { }
						public void onAnimationRepeat(Animation animation) { }
						
						public void onAnimationEnd(Animation animation) {
							// set the search button invisible on animation end
							mSearchButton.setVisibility(View.INVISIBLE);
							// generate a slide up in animation for go-player button
							Animation slideUpInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slideupin);
							// start the animation immediately and set the go-player button visible
							mGoPlayerButton.startAnimation(slideUpInAnimation);
							mGoPlayerButton.setVisibility(View.VISIBLE);
						}
					});
					mSearchButton.startAnimation(slideDownOutAnimation);
					
					// hide the input editor
					InputMethodManager imm = (InputMethodManager) 
	                        getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), 0);
				}
				else {
					// make the search button appeared, and the go-player button disappeared
					// animation
					Animation slideDownOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slidedownout);
					slideDownOutAnimation.setAnimationListener(new AnimationListener() {
						
						public void onAnimationStart(Animation animation) { }
						public void onAnimationRepeat(Animation animation) { }
						
						public void onAnimationEnd(Animation animation) {
							// set the go-player button invisible on animation end
							mGoPlayerButton.setVisibility(View.INVISIBLE);
							// generate a slide up in animation for search button
							Animation slideUpInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slideupin);
							// start the animation immediately and set the search button visible
							mSearchButton.startAnimation(slideUpInAnimation);
							mSearchButton.setVisibility(View.VISIBLE);
						}
					});
					mGoPlayerButton.startAnimation(slideDownOutAnimation);
				}
			}
		});
		
		// initialize view button
		mViewButton = (ImageButton) findViewById(R.id.main_viewbutton);
		mViewButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// if currently playing, stop the song (not before the service is bound again)
				if (mPlayerStatus == YoutubeRadioService.STATUS_PLAYING && mService != null) {
					Message msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_PAUSE);
					msg.replyTo = mMessenger;
					try {
						mService.send(msg);
					}
					catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				// start the youtube activity
				VideoData videoData = (VideoData) mYRListAdapter.getItem(mCurrIndex);
				String uriString = "http://www.youtube.com/watch?v=" + videoData.vid;
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(uriString));
				startActivity(i);
			}
		});
		
		// initialize search button
		mSearchButton = (ImageButton) findViewById(R.id.main_searchbutton);
		mSearchButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// keep the contents of the search editor
				mCurrKeywords = mSearchEditor.getText().toString();
								
				mSearchButton.postDelayed(new Runnable() {
					
					public void run() {
						// generate a slide down out animation for search button
						Animation slideDownOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slidedownout);
						slideDownOutAnimation.setAnimationListener(new AnimationListener() {

							public void onAnimationStart(Animation animation) { }
							public void onAnimationRepeat(Animation animation) { }

							public void onAnimationEnd(Animation animation) {
								// set the search button invisible on animation end
								mSearchButton.setVisibility(View.INVISIBLE);
								// generate a slide up in animation for go-player button
								Animation slideUpInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slideupin);
								// start the animation immediately and set the go-player button visible
								mGoPlayerButton.startAnimation(slideUpInAnimation);
								mGoPlayerButton.setVisibility(View.VISIBLE);
							}
						});
						mSearchButton.startAnimation(slideDownOutAnimation);
					}
				}, 100);
				
				// write back the paramters used to the preference
				SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
				SharedPreferences.Editor spEditor = settings.edit();
				spEditor.putString("prevquery", mCurrKeywords);
				spEditor.commit();
				
				// generate the youtube query from the request url
				// if error in connection, make a toast, and remain the old search text
				mCurrentQueryPage = 0;
	 			doQueryGdata(mCurrKeywords);
				// clear the adapter
				mYRGalleryAdapter.clear();
				mYRListAdapter.clear();
				mTitleTextView.setText(getResources().getString(R.string.main_info_loading));
				
				// hide the input editor
				InputMethodManager imm = (InputMethodManager) 
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEditor.getWindowToken(), 0);
			}
		});

		mGoPlayerButton = (ImageButton) findViewById(R.id.main_goplayerbutton);
		mGoPlayerButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// start the player activity and transfer to it
				Intent i = new Intent(MainActivity.this, PlayerActivity.class);
				startActivity(i);
			}
		});
		
		// initialize the settings button
		ImageButton goSettingsButton = (ImageButton) findViewById(R.id.main_gosettingsbutton);
		goSettingsButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// start the settings activity and transfer to it
				Intent i = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.anim_sliderightout, R.anim.anim_slideleftin);
			}
		});
		
        // the service is bound later, in onResume
        mIsServiceBound = false;
		
		// at the beginning, make the buttons invisible
		mAddButton.setVisibility(View.GONE);
		mPlayButton.setVisibility(View.GONE);
		mViewButton.setVisibility(View.GONE);
		mListFooter.setVisibility(View.GONE);
		
		// initialize current player status and order in list
		mPlayerStatus = YoutubeRadioService.STATUS_STOP;
		mCurrOrderInList = -1;
		
		// initialize adview
		mAdView = (AdView) findViewById(R.id.main_ad);
		// make the ad request
		AdRequest adRequest = new AdRequest();
		mAdView.loadAd(adRequest);
		
		// load the first launch time
		SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
		// 0 means no first launch has been stored, so the first run records the current time.
		long firstLaunchTime = settings.getLong("firstlaunchtime", 0);
		// if it is the first time runs
		if (firstLaunchTime == 0) {
			firstLaunchTime = System.currentTimeMillis();
			// write back to the preference
			SharedPreferences.Editor spEditor = settings.edit();
			spEditor.putLong("firstlaunchtime", firstLaunchTime);
			spEditor.commit();
		}
		// read the current status about the message shown
		boolean isMessageShown = settings.getBoolean("ismessageshown", false);
		if (isMessageShown == false) {
			long currTime = System.currentTimeMillis();
			// duration that presents the meessage is about 25 days
			long msec25days = 60L*60*1000*24*25;
			if (currTime - firstLaunchTime > msec25days) {
				// show the rating message if 25 days has passed
				createRatingMessageDialog();
				// mark ismessagshown as true
				SharedPreferences.Editor spEditor = settings.edit();
				// The flag is set as soon as the dialog is shown, so the rating prompt appears at
				// most once.
				spEditor.putBoolean("ismessageshown", true);
				spEditor.commit();
			}
		}
	}
	
	private void createRatingMessageDialog() {
        // create the rating message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        String stringTitle = getResources().getString(R.string.main_ratingtitle);
        String stringMessage = getResources().getString(R.string.main_ratingmessage);
        
        builder.setTitle(stringTitle);
        TextView tv = new TextView(this);
        tv.setPadding(10, 5, 10, 5);
        tv.setTextSize(15);
        tv.setText(stringMessage);
        builder.setView(tv);
        // add yes button
        builder.setPositiveButton(getResources().getString(R.string.main_gomarket), new DialogInterface.OnClickListener() {
        	
            public void onClick(DialogInterface dialog, int which) {
            	// go to market
        		Uri uri = Uri.parse("market://details?id=com.Galrero.android.YoutubeRadio");
        		Intent i = new Intent(Intent.ACTION_VIEW,uri);
        		startActivity(i);
            }
        });
        // add cancel button
        builder.setNegativeButton(getResources().getString(R.string.main_closedialog), null);
        // create the alter dialog
        AlertDialog alert = builder.create();
        
        alert.show();
	}

	/**
	 * Builds the feed URL from the stored preferences. An unknown sort or time value leaves that
	 * parameter empty. The start index is page * 20 + 1, so page 2 gives 41.
	 */
	private String getQueryPrefix() {
		String queryPrefix = "http://gdata.youtube.com/feeds/api/videos?";
		
		queryPrefix += "orderby=";
		switch (mSortOrderType) {
		case SORTORDER_RELATIVE:
			queryPrefix += "relevance";
			break;
		case SORTORDER_UPLOADED:
			queryPrefix += "published";
			break;
		case SORTORDER_VIEWCOUNT:
			queryPrefix += "viewCount";
			break;
		case SORTORDER_RATING:
			queryPrefix += "rating";
			break;
		}

		queryPrefix += "&time=";
		switch (mUploadedTimeType) {
		case UPLOADEDTIME_ANYTIME:
			queryPrefix += "all_time";
			break;
		case UPLOADEDTIME_TODAY:
			queryPrefix += "today";
			break;
		case UPLOADEDTIME_THISWEEK:
			queryPrefix += "this_week";
			break;
		case UPLOADEDTIME_THISMONTH:
			queryPrefix += "this_month";
			break;
		}
		
		// restrict the query to return 20 videos per page
		queryPrefix += "&max-results=20";
		// 1-based start index of the current page
		queryPrefix += "&start-index=" + String.valueOf(mCurrentQueryPage * 20 + 1);
		
		return queryPrefix;
	}
	
	private void doQueryGdata(String keywords) {
		// fetch the part of query parameter from preference
		URL queryUrl = null;
		String queryString = getQueryPrefix();

		// append with keywords
		try {
			// The keywords are URL-encoded as UTF-8. If encoding or URL building throws, queryUrl
			// stays null and is still passed to the thread.
			queryString += "&q=" + URLEncoder.encode(keywords, "utf-8");
			queryUrl = new URL(queryString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// destroy the thread if it's running
		if (mParseYouTubeGDataThread != null && mParseYouTubeGDataThread.isAlive()) {
			mParseYouTubeGDataThread.interrupt();
		}
		// start the progress dialog unless the launcher image is shown
		if (mLauncherImageView == null || mLauncherImageView.getVisibility() != View.VISIBLE) {
			// just a standard loading string
			mProgressDialog.setMessage(getResources().getString(R.string.main_info_loading));
			mProgressDialog.show();
			mProgressDialog.setCancelable(true);
		}
		// The footer stays hidden until the parser reports state 1 or 3.
		mListFooter.setVisibility(View.GONE);
		mParseYouTubeGDataThread = new ParseYouTubeGDataThread(new ParserThreadHandler(), queryUrl);
		// start fetch/parse thread
		mParseYouTubeGDataThread.start();
	}

	private void doBindService() {
		// start the music service to initiate the player
        getApplicationContext().startService(new Intent(MainActivity.this, YoutubeRadioService.class));
        // bind to the service for communication
        getApplicationContext().bindService(new Intent(MainActivity.this, YoutubeRadioService.class), mConnection, 0);
	}
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mIsServiceBound = true;
	        try {
	            // register this activity as a client
	            Message msg = Message.obtain(null, YoutubeRadioService.MSG_REGISTER_CONTROLLER);
	            msg.replyTo = mMessenger;
	            mService.send(msg);
	            
	            msg = Message.obtain(null, YoutubeRadioService.MSG_SET_PLAYLIST);
	            mService.send(msg);
	            
	            msg = Message.obtain(null, YoutubeRadioService.MSG_CTRL_QUERYSTATUS);
	            mService.send(msg);
	        } catch (RemoteException e) {
	        }
        }

        public void onServiceDisconnected(ComponentName className) {
        	// unregister this activity as a client
        	Message msg = Message.obtain(null, YoutubeRadioService.MSG_UNREGISTER_CONTROLLER);
    	    msg.replyTo = mMessenger;
    	    try {
    	      mService.send(msg);
    	    } catch (RemoteException e) {
    	      e.printStackTrace();
    	    }
     	    
        	mIsServiceBound = false;
    		Toast.makeText(MainActivity.this, "disconnect radio service", Toast.LENGTH_SHORT).show();
        }
    };
	
	private void doUnbindService() {
        if (mIsServiceBound) {
            // Detach our existing connection.
            mService = null;
            getApplicationContext().unbindService(mConnection);
            mIsServiceBound = false;
        }
    }

	/**
	 * Turns one parsed entry into a VideoData and adds the same object to both adapters. For
	 * example, a length of 245 s becomes 4:05. A missing or non-numeric length becomes 0:00.
	 */
	private void handleFoundData(Bundle bundle) {
		VideoData videoData = new VideoData();
		videoData.title = bundle.getString("title");
		// convert the video length in seconds to m:ss
		DecimalFormat secFormat = new DecimalFormat("00");
		int length = 0;
		try {
			length = Integer.parseInt(bundle.getString("videolength"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int min = (int) Math.floor(length / 60);
		int sec = (length - min * 60);
		videoData.videoLength = String.valueOf(min) + ":" + secFormat.format(sec);
		videoData.imageURLArray = bundle.getStringArrayList("imageurlArray");
		videoData.vid = bundle.getString("vid");
		videoData.contentUrl = bundle.getString("contenturl");
		// Both adapters share this object, so bitmapState set by the gallery is also seen through
		// the list adapter.
		mYRListAdapter.addItem(videoData);
		mYRGalleryAdapter.addItem(videoData);
	}

	// --------functions to handle the activity's lifecycle--------
	@Override
	protected void onResume() {
		super.onResume();

		// load user preference
		SharedPreferences settings = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
		mSortOrderType = settings.getInt("sortorder", 0);
		mUploadedTimeType = settings.getInt("uploadedtime", 0);
		mWaitingMusic = settings.getBoolean("waitingmusic", true);
		mCurrListName = settings.getString("playlistname", "DefaultList");
		mCurrKeywords = settings.getString("prevquery", "music");
		// A new manager is created on each resume because onPause closes it, so it is valid only
		// between onResume and onPause.
		mPlayListDBManager = new PlayListDBManager(this);
		
		mListNameTextView.setText(mCurrListName);
		// keep the soft keyboard hidden when the window gets focus
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		// A query is made only when the list is empty. Existing results are kept, with the page
		// they reached, and changed sort or time preferences apply from the next query.
		if (mYRListAdapter.getCount() <= 0) {
			mCurrentQueryPage = 0;
			doQueryGdata(mCurrKeywords);
		}
		else {
			// The static index can point past the end after the list changes, so it is
			// range-checked first.
			if (mCurrIndex >= 0 && mCurrIndex < mYRGalleryAdapter.getCount()) {
				// set current gallery selection
				mGallery.setSelection(mCurrIndex);
			}
			mYRGalleryAdapter.notifyDataSetChanged();
		}
        
        // bind the service on resume
        if (mIsServiceBound != true) {
        	doBindService();
        }
	}

	@Override
	public void onDestroy() {
		mAdView.stopLoading();
		// a connection that arrived after onPause is bound still
		doUnbindService();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unbinding here means onResume always rebinds. The service itself keeps running because
		// it was started with startService.
		super.onPause();
		// release the service
		doUnbindService();
		
		// close the db manager
		mPlayListDBManager.close();
	}

	// ------------- functions to create and invoke menu ----------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {
		case R.id.mainmenu_settings:
			i = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.anim_sliderightout, R.anim.anim_slideleftin);
			break;
		case R.id.mainmenu_player:
			i = new Intent(MainActivity.this, PlayerActivity.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// --------object and classes--------
	private static class VideoData {
		String vid;
		String contentUrl;
		String title;
		String videoLength;
		ArrayList<String> imageURLArray = null;
		Drawable imageDrawable = null;
		/**
		 * These values match the DRAWABLE_* constants in YRGalleryAdapter.
		 */
		int bitmapState = YRGalleryAdapter.DRAWABLE_NULL; // 0: null, 1: already downloaded, 2: bmp is being downloaded
	}
	
	private static class YRListAdapter extends BaseAdapter {
	
		private LayoutInflater mInflater;
		private ArrayList<VideoData> mVideoDataArray;
	
		public YRListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mVideoDataArray = new ArrayList<VideoData>();
		}
	
		public int getCount() {
			return mVideoDataArray.size();
		}
	
		public Object getItem(int position) {
			return mVideoDataArray.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.itementry, null);
				// holder to make findview easier
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.itementry_title);
				holder.length = (TextView) convertView.findViewById(R.id.itementry_time);
	
				// associate the data to the object
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			VideoData videoData = mVideoDataArray.get(position);
			// Entries without a content URL are drawn in gray. These are the same entries for
			// which the gallery hides the add and play buttons.
			if (videoData.contentUrl == null) {
				// gray out the contents
				holder.title.setTextColor(Color.argb(255, 112, 112, 112));
				holder.length.setTextColor(Color.argb(255, 112, 112, 112));
			}
			else {
				holder.title.setTextColor(Color.argb(255, 192, 192, 192));
				holder.length.setTextColor(Color.argb(255, 192, 192, 192));
			}
			holder.title.setText(videoData.title);
			holder.length.setText(videoData.videoLength);
			
			return convertView;
		}

		public void addItem(VideoData videoData) {
			mVideoDataArray.add(videoData);
			notifyDataSetChanged();
		}
	
		public void clear() {
			mVideoDataArray.clear();
			notifyDataSetChanged();
		}
		
		// as a helper to findview easier
		static class ViewHolder {
			TextView title;
			TextView length;
		}
	}

	/**
	 * One thumbnail download runs at a time. The head of mDownloadQueue is the position being
	 * downloaded, and later entries wait behind it.
	 */
	private static class YRGalleryAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<VideoData> mVideoDataArray;
		private DownloadBitmapTask mCurrDownloadBitmapTask;
		private Queue<Integer> mDownloadQueue;
		static private final int DRAWABLE_NULL = 0;
		static private final int DRAWABLE_LOADED = 1;
		static private final int DRAWABLE_LOADING = 2;
	
		public YRGalleryAdapter(Context context) {
			mContext = context;
			mVideoDataArray = new ArrayList<VideoData>();
			mDownloadQueue = new LinkedList<Integer>();
		}
	
		public int getCount() {
			return mVideoDataArray.size();
		}
	
		public Object getItem(int position) {
			return mVideoDataArray.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call. convertView is never reused, so sizes and
			// images are always set fresh.
			ImageView imageView = new ImageView(mContext);
			// The thumbnail size depends on the screen width: over 350 gives 200x150, 251 to 350
			// gives 120x90, and 250 or less gives 80x60.
			if (mDisplaySize.x > 350) {
				imageView.setLayoutParams(new Gallery.LayoutParams(200, 150));
			}
			else if (mDisplaySize.x <= 350 && mDisplaySize.x > 250){
				// some small screen devices' size is smaller
				// the width is around 320
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 90));
			}
			else if (mDisplaySize.x <= 250){
				// some extra small devices
				// the width is around 240
				imageView.setLayoutParams(new Gallery.LayoutParams(80, 60));
			}
			else {
				imageView.setLayoutParams(new Gallery.LayoutParams(240, 180));
			}
			
			Bitmap bmp = null;
			// see if the bitmap is already downloaded for the position
			int bitmapState = mVideoDataArray.get(position).bitmapState;
			if (bitmapState == DRAWABLE_NULL) {
				// if not, start downloading it
				if (mDownloadQueue.peek() == null) {
					// if no downloading is undergoing, start a new task, or just queue the iterator
					mCurrDownloadBitmapTask = new DownloadBitmapTask(position);
					// Index 1 requires every entry to carry at least two image URLs.
					String urlString = mVideoDataArray.get(position).imageURLArray.get(1);
					// use 2nd image as default
					mCurrDownloadBitmapTask.execute(urlString);
				}
				mDownloadQueue.add(position);
				// Marking the item as loading keeps later getView calls for this position from
				// queuing it a second time.
				mVideoDataArray.get(position).bitmapState = DRAWABLE_LOADING;
				
				// free the otherwise-nearly-far away drawables for memory save
				// free the one negative iterators to the current one
				int release = position - 10;
				if (release >= 0 && release < mVideoDataArray.size() && mVideoDataArray.get(release).bitmapState == DRAWABLE_LOADED) {
					mVideoDataArray.get(release).imageDrawable = null;
					mVideoDataArray.get(release).bitmapState = DRAWABLE_NULL;
				}
				// free the one positive iterators to the current one
				release = position + 10;
				if (release >= 0 && release < mVideoDataArray.size() && mVideoDataArray.get(release).bitmapState == DRAWABLE_LOADED) {
					mVideoDataArray.get(release).imageDrawable = null;
					mVideoDataArray.get(release).bitmapState = DRAWABLE_NULL;
				}
				
				// bmp is still null here, so the cell stays empty until the download finishes and
				// notifyDataSetChanged rebuilds it.
				imageView.setImageBitmap(bmp);
			}
			else if (bitmapState == DRAWABLE_LOADED) {
				// if it is, just show it
				Drawable drawable = mVideoDataArray.get(position).imageDrawable;
				imageView.setImageDrawable(drawable);
			}
			
			return imageView;
		}
	
		public void addItem(VideoData videoData) {
			mVideoDataArray.add(videoData);
			notifyDataSetChanged();
		}
	
		public void clear() {
			// After cancel, AsyncTask does not call onPostExecute, so a cleared adapter is never
			// indexed by a stale position. Clearing the queue lets the next getView start a new
			// task right away.
			if (mCurrDownloadBitmapTask != null) {
				mCurrDownloadBitmapTask.cancel(true);
			}
			mDownloadQueue.clear();
			mVideoDataArray.clear();
			notifyDataSetChanged();
		}
		
		private class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
			private int mPosition;
			
			public DownloadBitmapTask(int position) {
				mPosition = position;
			}
			
			// Do the long-running work in here
			protected Bitmap doInBackground(String...urlStrings) {
				Bitmap bmp = null;
				byte[] bufArray;
				int totalLength = 0;
				try {
	        		int currDownloadOffset = 0;
		        	int currReadSize = 0;
					URL url = new URL(urlStrings[0]);
		        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        	// The buffer is sized from Content-Length. An unknown (-1) or zero length
		        	// returns null, and the item goes back to DRAWABLE_NULL so it is retried.
		        	totalLength = conn.getContentLength();
		        	if (totalLength<=0) {
		        		return null;
		        	}
		        	bufArray = new byte[totalLength];
	        		conn.connect();
		        	InputStream inputStream = conn.getInputStream();
		        	// read fills the rest of the buffer with as much as it got, -1 at the end
					while (currDownloadOffset < totalLength
							&& (currReadSize = inputStream.read(bufArray, currDownloadOffset, totalLength - currDownloadOffset)) != -1) {
	        			currDownloadOffset += currReadSize;
	        		}
	        		inputStream.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				try {
        			// decodeByteArray returns null for undecodable data, and this is handled the
        			// same as a failed download.
        			bmp = BitmapFactory.decodeByteArray(bufArray, 0, totalLength);
				}
				catch (Exception e) {
					// a failed decode leaves the bitmap null
				}
				return bmp;
			}

			/**
			 * This runs on the UI thread, so it may touch the adapter, the queue and the static
			 * progress bar directly.
			 */
			protected void onPostExecute(Bitmap bitmap) {
				VideoData videoData = mVideoDataArray.get(mPosition);
				if (bitmap == null) {
					// something bad happens in dec this image, skip it
					videoData.bitmapState = DRAWABLE_NULL;
					videoData.imageDrawable = null;
				}
				// as the download time is too long, there is a possibility that
				// the size of video has changed when the task is done
				if (mPosition < mVideoDataArray.size()) {
					// This removes the finished (or skipped) position from the head, which lets
					// peek below find the next waiting position.
					mDownloadQueue.poll();
					if (bitmap != null) {
						// createBitmapWithReflection recycles the bitmap it is given, so the
						// decoded bitmap must not be used after this call. Only the returned
						// bitmap with its reflection is kept.
						videoData.imageDrawable = new BitmapDrawable(createBitmapWithReflection(bitmap, 0.5f, true));
						videoData.bitmapState = DRAWABLE_LOADED;
					}
					else {
						videoData.bitmapState = DRAWABLE_NULL;
					}
					// see if the image loaded corresponds to current gallery index
					if (mPosition == mCurrIndex) {
						mLoadingImageProgress.setVisibility(View.INVISIBLE);
					}
					
					// check if there is any other incomplete task in the loading queue
					Integer nextIndex = mDownloadQueue.peek();
					if (nextIndex != null) {
						mCurrDownloadBitmapTask = new DownloadBitmapTask(nextIndex);
						String urlString = mVideoDataArray.get(nextIndex).imageURLArray.get(1);
						// use 2nd image as default
						mCurrDownloadBitmapTask.execute(urlString);
					}
					
					// This rebuilds the visible gallery cells so the new drawable is picked up by
					// getView. A skipped one is left for its next getView, not retried at once.
					if (bitmap != null)
						YRGalleryAdapter.this.notifyDataSetChanged();
				}
			}
		}
		
		// gallery icon reflect
		private Bitmap createBitmapWithReflection(Bitmap originalImage, float reflectionRatio,
				boolean reflectFromBottom) {
			
			// The output is the bordered image plus a gap plus a reflection. For example, a 120x90
			// bitmap becomes 122x92 with the border, the reflection is (int)(92 * 0.5) = 46 rows,
			// and the result is 122 x (int)(92 * 1.5 + 3) = 122x141.
			final int BORDER_OFFSET = 1;
			// add border to original bitmap
			int width = originalImage.getWidth() + 2 * BORDER_OFFSET;
			int height = originalImage.getHeight() + 2 * BORDER_OFFSET;
			int reflectionDrawableHeight = (int) (height * reflectionRatio);
			int reflectionGap = 3;
			
			Bitmap borderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas borderCanvas = new Canvas(borderBitmap);
			borderCanvas.drawColor(Color.argb(160, 160, 128, 96));
			borderCanvas.drawBitmap(originalImage, BORDER_OFFSET, BORDER_OFFSET, null);
			// The caller's bitmap is freed here. Only borderBitmap holds its pixels from this
			// point on.
			originalImage.recycle();
			
			Bitmap reflectionBitmap = Bitmap.createBitmap(width, 
					(int) (height * (1 + reflectionRatio) + reflectionGap), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(reflectionBitmap);
			
			// This will not scale but will flip on the Y axis
			Matrix matrixFlip = new Matrix();
			matrixFlip.preScale(1, -1);
			Bitmap subFlipBitmap;
			Paint defaultPaint = new Paint();
			Paint paint;
			
			if (reflectFromBottom) {
				canvas.drawBitmap(borderBitmap, 0, 0, null);
				
				// Create subRefletion bitmap from border one
				subFlipBitmap = Bitmap.createBitmap(borderBitmap, 0, 
						(int) (height * (1 - reflectionRatio)), width, reflectionDrawableHeight, 
						matrixFlip, false);
				
				// draw the border gap
				canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
				
				// draw the reflection bitmap
				canvas.drawBitmap(subFlipBitmap, 0, height + reflectionGap, null);
				
				// draw the gradient
				paint = new Paint();
				// The gradient goes from alpha 0xa0 to 0 over the reflection area. With DST_IN the
				// pixels already drawn keep only that alpha, so the reflection fades out downward.
				LinearGradient shader = new LinearGradient(0, height, 0,
						reflectionBitmap.getHeight() + reflectionGap, 0xa0ffffff, 0x00ffffff,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, height, width, reflectionBitmap.getHeight() + reflectionGap, paint);
				
				subFlipBitmap.recycle();
			}
			else {
				// reflect from top
				canvas.drawBitmap(borderBitmap, 0, reflectionDrawableHeight + reflectionGap, null);
				
				// Create subRefletion bitmap from border one
				subFlipBitmap = Bitmap.createBitmap(borderBitmap, 0, 0, width, reflectionDrawableHeight, 
						matrixFlip, false);
				
				// draw the border gap
				canvas.drawRect(0, 0, width, reflectionDrawableHeight + reflectionGap, defaultPaint);
				
				// draw the reflection bitmap
				canvas.drawBitmap(subFlipBitmap, 0, 0, null);
				
				// draw the gradient
				paint = new Paint();
				// For a top reflection the gradient runs upward, from the image edge at
				// reflectionDrawableHeight + gap toward row 0.
				LinearGradient shader = new LinearGradient(0, height * reflectionRatio + reflectionGap, 0,
						0, 0xa0ffffff, 0x00ffffff,
						Shader.TileMode.CLAMP);
				paint.setShader(shader);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawRect(0, 0, width, reflectionDrawableHeight + reflectionGap, paint);
				
				subFlipBitmap.recycle();
			}
			// The bordered copy has already been drawn into reflectionBitmap, so it can be freed.
			borderBitmap.recycle();
	
			return reflectionBitmap;
		}
	}
	// end of classes and objects
	// -------------------------------------------

	// thread related class
	/**
	 * class to handle the msg sent from the thread, which works in background
	 */
	private class ParserThreadHandler extends Handler {
		@Override
		public void handleMessage(Message message){
			Bundle bundle = message.getData();
			// The state comes from the parser thread: 1 means finished, 2 means one entry found,
			// and 3 means a connection error.
			int state = bundle.getInt("state");
			switch (state) {
			case ParseYouTubeGDataThread.END_PARSING:
				// parsing finished
				if (mYRListAdapter.getCount() <= 0) {
					// somehow nothing is found, allow user to retry, and make progress dialog disappear
					Context context = getApplicationContext();
					mTitleTextView.setText(context.getResources().getString(R.string.main_nodata));
					mProgressDialog.dismiss();
				}
				else {
					// enable the button, make them visible
					mViewButton.setVisibility(View.VISIBLE);
					mListFooter.setVisibility(View.VISIBLE);
				}
				break;
			case ParseYouTubeGDataThread.FIND_ITEM:
				// add the new found entry into the array 
				if (mYRListAdapter.getCount() <= 0) {
					// hide the button
					mAddButton.setVisibility(View.INVISIBLE);
					mPlayButton.setVisibility(View.INVISIBLE);
				}
				bundle = message.getData();
				handleFoundData(bundle);
				mProgressDialog.dismiss();
				break;
			case ParseYouTubeGDataThread.CONNECTION_FAIL:
				// connection error
				if (mYRListAdapter.getCount() <= 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.main_connectionfail),
							Toast.LENGTH_SHORT).show();
					// The editor is restored to the last submitted keywords after a failed query.
					mSearchEditor.setText(mCurrKeywords);
					mProgressDialog.dismiss();
				}
				else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.main_connectionfail),
							Toast.LENGTH_SHORT).show();
					mSearchEditor.setText(mCurrKeywords);
					mListFooter.setVisibility(View.VISIBLE);
					mProgressDialog.dismiss();
				}
				break;
			}
		}
	}
	
	/**
	 * Handler of incoming messages from the service.
	 */
	class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        // Codes 0 to 4 are accepted and ignored.
	        switch (msg.what) {
	            case 0:
	            case 1:
	            case 2:
	            case 3:
	            case 4:
	                break;
	            case ServiceMessage.SERVICE_NOTIFYBUFFER:
	                Toast.makeText(getApplicationContext(), String.valueOf(msg.arg1), Toast.LENGTH_SHORT);
	                break;
	            case ServiceMessage.SERVICE_NOTIFYSTATUS:
	            	// arg2 carries the player status, arg1 the order of the current song
	            	mPlayerStatus = msg.arg2;
	        		if (msg.arg2 == YoutubeRadioService.STATUS_PLAYING) {
	        			// the player is playing
        				if (msg.arg1 != mCurrOrderInList) {
        					// the current playing position is different to the selected position
        					// show play button to play this song
        					mPlayButton.setVisibility(View.VISIBLE);
        				}
    					// progress must not be shown, make it gone
    					mBufferingProgress.setVisibility(View.INVISIBLE);
	        		}
	        		else if (msg.arg2 == YoutubeRadioService.STATUS_ERROR) {
	        			String connErr = getResources().getString(R.string.player_networkdisconnect);
	        			Toast.makeText(getApplicationContext(), connErr, Toast.LENGTH_SHORT).show();
	        		}
	        		// This is updated after the comparison above, so the comparison sees the order
	        		// that was selected before this message.
	        		mCurrOrderInList = msg.arg1;
	            	break;
	            case ServiceMessage.SERVICE_DEBUG:
	            	Toast.makeText(MainActivity.this, "99", Toast.LENGTH_SHORT).show();
	            	break;
	            default:
	                super.handleMessage(msg);
	        }
	    }
	}
}
