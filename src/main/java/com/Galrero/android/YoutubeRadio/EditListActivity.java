/*
 * Shows and edits the songs of one playlist, named by the "listname" extra of the launching
 * intent. A single ListOfSongsAdapter is both the list's adapter and its remove, drag and drop
 * listener. The Edit and Done buttons switch the adapter's editing flag and the list's drag
 * ability together, and swap which button is visible. Tapping a song writes the playlist name, the
 * tapped position and a play trigger to shared preferences and opens PlayerActivity. The add-songs
 * button writes only the playlist name and opens MainActivity.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class EditListActivity
	extends Activity
{
	private Button                  mDoneButton;
	private Button                  mEditButton;
	private DragNDropListView       mDragNDropListView;
	private String                  mListName;
	private ListOfSongsAdapter      mListOfSongsAdapter;
	
	// Preferences IDs
	private final String PREFS_SETTINGS                     = "preference.settings";
	
	/**
	 * The launching intent must carry extras with "listname", because getExtras() returns null
	 * when there are none and the read below would throw.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listofsongseditor);
		
		// Get playlist name
		mListName = this.getIntent().getExtras().getString("listname");
		
		mDragNDropListView = (DragNDropListView) findViewById(R.id.loseditor_list);
		
		mListOfSongsAdapter = new ListOfSongsAdapter(this, mListName);
		mDragNDropListView.setAdapter(mListOfSongsAdapter);
		// The adapter is registered for all three callbacks, so one object receives removal, drag
		// and drop events from the list.
		mDragNDropListView.setRemoveListener(mListOfSongsAdapter);
		mDragNDropListView.setDragListener(mListOfSongsAdapter);
		mDragNDropListView.setDropListener(mListOfSongsAdapter);
		
		// The tapped row's position is stored as "currindex", unlike the table screen, which
		// always stores 0.
		mDragNDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
														{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Save Preferences for retrieval later on
				SharedPreferences settings                              = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
				SharedPreferences.Editor spEditor                       = settings.edit();
				spEditor.putString("playlistname", mListName);
				spEditor.putInt("currindex", position);
				spEditor.putBoolean("istriggerplay", true);
				// commit() writes synchronously, so the values are stored before PlayerActivity is
				// launched.
				spEditor.commit();
				
				Intent intent = new Intent(EditListActivity.this, PlayerActivity.class);
				// REORDER_TO_FRONT brings an existing PlayerActivity instance forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// The editor closes itself, so Back from the player does not return here.
				finish();
			}
		});
		
		// Edit button
		mEditButton = (Button) findViewById(R.id.loseditor_editbutton);
		// mDoneButton is assigned further down in onCreate, but this listener only runs on a click
		// after onCreate has returned, so both button fields are set by then.
		mEditButton.setOnClickListener(new View.OnClickListener()
												{
			@Override
			public void onClick(View v)
			{
				// Only the button swap waits 100 ms. The editing flag and drag ability change at
				// once, and Done is shown through a further post after Edit is hidden.
				mEditButton.postDelayed(new Runnable()
												{
					@Override
					public void run()
					{
						mEditButton.setVisibility(View.INVISIBLE);
						mDoneButton.post(new Runnable()
													{
							@Override
							public void run()
							{
								mDoneButton.setVisibility(View.VISIBLE);
							}
						});
					}
				},
				100);
				// The adapter's edit mode and the list's drag ability must be switched as a pair;
				// the Done handler reverses both.
				mListOfSongsAdapter.setEditting(true);
				mDragNDropListView.setDragNDropAble(true);
			}
		});
		
		// Done button
		mDoneButton = (Button) findViewById(R.id.loseditor_donebutton);
		mDoneButton.setOnClickListener(new View.OnClickListener()
												{
			@Override
			public void onClick(View v)
			{
				mDoneButton.postDelayed(new Runnable()
												{
					@Override
					public void run()
					{
						mDoneButton.setVisibility(View.INVISIBLE);
						mEditButton.post(new Runnable()
													{
							@Override
							public void run()
							{
								mEditButton.setVisibility(View.VISIBLE);
							}
						});
					}
				},
				100);
				mListOfSongsAdapter.setEditting(false);
				mDragNDropListView.setDragNDropAble(false);
			}
		});
		
		// Add songs button
		Button button = (Button) findViewById(R.id.loseditor_addsongs);
		// Unlike the item click, this handler does not call finish(), so the editor stays on the
		// back stack under MainActivity.
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Save Preferences for retrieval later on
				SharedPreferences settings                              = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
				SharedPreferences.Editor spEditor                       = settings.edit();
				spEditor.putString("playlistname", mListName);
				spEditor.commit();
				
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// Build.VERSION.SDK is the API level as a string, and the custom slide transition
				// is only requested when it parses to a value above 5.
				if (Integer.parseInt(Build.VERSION.SDK) > 5)
				{
					overridePendingTransition(R.anim.anim_sliderightout, R.anim.anim_slideleftin);
				}
			}
		});
		
		// Back button
		ImageButton imageButton = (ImageButton) findViewById(R.id.loseditor_backbutton);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Set playlist name in which the user is editting
		TextView textView = (TextView) findViewById(R.id.loseditor_titletext);
		textView.setText(mListName);
	}
}
