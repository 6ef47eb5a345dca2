/*
 * Lists all playlists from PlayListDBManager.queryTableOfLists() through a TableOfListsAdapter.
 * Tapping a playlist writes its name, index 0 and a play trigger to shared preferences and opens
 * PlayerActivity. Edit and Done switch the adapter's editing flag and swap the two buttons after a
 * 100 ms delay. The new-list button opens a dialog that rejects empty or existing names, then adds
 * the name to the database and to the adapter.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

public class EditTableActivity
	extends Activity
{
	private Button              mDoneButton;
	private Button              mEditButton;
	private EditText            mListNameEditText;
	private TableOfListsAdapter mTableOfListsAdapter;
	
	private final String PREFS_SETTINGS = "preference.settings";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tableoflistseditor);
		// This manager serves only the initial query and is closed at the end of onCreate; the
		// dialog handler opens its own instance for each confirmation.
		PlayListDBManager playListDBManager = new PlayListDBManager(this);
		Cursor cursor = playListDBManager.queryTableOfLists();
		
		ListView listView = (ListView) findViewById(R.id.tbleditor_list);
		mTableOfListsAdapter = new TableOfListsAdapter(this, cursor);
		listView.setAdapter(mTableOfListsAdapter);
		listView.setEnabled(true);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Save Preferences for retrieval later on
				SharedPreferences settings                              = getSharedPreferences(PREFS_SETTINGS, MODE_PRIVATE);
				SharedPreferences.Editor spEditor                       = settings.edit();
				// The cast relies on the adapter returning the playlist name as a String for every
				// position; any other type would throw ClassCastException.
				spEditor.putString("playlistname", (String) mTableOfListsAdapter.getItem(position));
				spEditor.putInt("currindex", 0);
				spEditor.putBoolean("istriggerplay", true);
				spEditor.commit();
				
				Intent intent = new Intent(EditTableActivity.this, PlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		
		// Edit button
		mEditButton = (Button) findViewById(R.id.tbleditor_editbutton);
		mEditButton.setOnClickListener(new View.OnClickListener()
												{
			@Override
			public void onClick(View v)
			{
				// Unlike the song editor, only the adapter flag changes here, because this plain
				// ListView has no drag mode to toggle.
				mTableOfListsAdapter.setEditting(true);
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
				}, 100);
			}
		});
		
		// Done button
		mDoneButton = (Button) findViewById(R.id.tbleditor_donebutton);
		mDoneButton.setOnClickListener(new View.OnClickListener()
												{
			@Override
			public void onClick(View v)
			{
				mTableOfListsAdapter.setEditting(false);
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
				}, 100);
			}
		});
		
		// Back button
		ImageButton imageButton = (ImageButton) findViewById(R.id.tbleditor_backbutton);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Create new list button
		Button button = (Button) findViewById(R.id.tbleditor_newlistbutton);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Create Dialog where user can enter the list name of the playlist  
				createAddNewListDialog();
			}
		});
		
		playListDBManager.close();
	}
	
	/**
	 * A new dialog and EditText are built on every click. The field is overwritten each time, so
	 * the Yes handler reads the text of the dialog currently shown.
	 */
	private void createAddNewListDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = getResources().getString(R.string.playlist_inputlistname);
		builder.setTitle(title);// Set the title of the alert dialog
		
		mListNameEditText = new EditText(this);
		// setPadding takes raw pixels, so the padding is not scaled for screen density.
		mListNameEditText.setPadding(10, 5, 10, 5);
		builder.setView(mListNameEditText);
		
		// Create 'Yes' button and set its listener
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Context context = getApplicationContext();
				PlayListDBManager playListDBManager = new PlayListDBManager(context);
				String listName = mListNameEditText.getText().toString();
				
				// Check the list name entered by the user
				if (listName == null || "".equals(listName))
				{
					Toast.makeText(context, getResources().getString(R.string.playlist_invalidlistname), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// A true result means the name is already taken: the name is shown in a toast
					// and nothing is inserted. Only a false result leads to the insert.
					if (playListDBManager.checkPlayListName(listName))
					{
						Toast.makeText(context, listName
																						+ " "
																						+ getResources()
																										.getString(R.string.playlist_playlistexsist),
						Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The name goes to both the database and the on-screen adapter, keeping
						// the two in step without a new query.
						playListDBManager.addPlayList(listName);
						mTableOfListsAdapter.addItem(listName);
					}
				}
				
				// Reached from every branch, so each confirmation closes the manager it opened.
				playListDBManager.close();
			}
		});
		
		// Create 'No' button and set its listener
		builder.setNegativeButton("No", null);
		
		// Display the alert dialog
		AlertDialog alert = builder.create();
		alert.show();
	}
}
