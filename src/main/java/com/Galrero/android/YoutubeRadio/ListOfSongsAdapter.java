/*
 * Backs a playlist's song ListView. The constructor copies the list's rows (row id, title, video
 * id) from PlayListDBManager into an in-memory ArrayList, in the ascending-id order that defines
 * the playlist order, and getView renders that list. Edit mode, toggled through setEditting, shows
 * each row's delete button and drag handle. Deleting through the confirm dialog removes the entry
 * from memory and its row from the database. During a drag, the drag callbacks move a separator
 * marker, and onDrop rewrites the database rows and then reorders the memory list so both keep the
 * same order.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListOfSongsAdapter extends BaseAdapter implements 
		DragListener, DropListener, RemoveListener{
	
	
	private LayoutInflater 	mInflater;
	private Context 		mContext;
	private String 			mListName;
	/**
	 * Position captured when a row's delete button is clicked; the dialog's Yes handler reads this
	 * field, not its own argument, when it removes the song.
	 */
	private int 			mDeleteTargetIndex;
	/**
	 * Child index, relative to the first visible row, whose separator is currently shown during a
	 * drag; onStartDrag resets it to -999 so the first onDrag always counts as a change.
	 */
	private int				mPrevCrossoverIndex;
	
	/**
	 * In-memory copy of the list, kept in the same order as the database rows sorted by id;
	 * getView, the delete dialog and onDrop all index into it by position.
	 */
	private ArrayList<SongData> mSongsTitleArray;
	private boolean mIsEditting;
	
	/**
	 * One song row: id is the database row id of the slot the song occupies, and vid is the video
	 * id that onDrop uses to find its row.
	 */
	class SongData{
		int id;
		String title;
		String vid;
	};
	
	/**
	 * Caches a row's child views on the row View's tag, so recycled rows skip findViewById and the
	 * drag code can reach a row's separator from the View alone.
	 */
	static class ViewHolder {
		TextView 	title;
		ImageView 	moveimage;
		ImageButton delbutton;
		ImageView 	saperator;
	}

	public ListOfSongsAdapter(Context cx, String listname){
		super();

		mInflater 	= LayoutInflater.from(cx);
		mContext	= cx;
		mListName 	= listname;
		
		// open DB and get titles
		PlayListDBManager playlistdb = new PlayListDBManager(mContext);
		Cursor cursor = playlistdb.queryListOfSongs(mListName);
		mSongsTitleArray = new ArrayList<SongData>();
		// Reads every row of the cursor in order; the order here becomes the display order.
		for(int i=0; i<cursor.getCount(); i++){
			cursor.moveToPosition(i);
			SongData song = new SongData();
			song.id    = cursor.getInt(cursor.getColumnIndex(PlayListDBManager.ID));
			song.title = cursor.getString(cursor.getColumnIndex(PlayListDBManager.VIDEO_TITLE));
			song.vid   = cursor.getString(cursor.getColumnIndex(PlayListDBManager.VIDEO_ID));
			mSongsTitleArray.add(song);
		}
		// Cursor and helper are closed once the data is copied, so the adapter holds no database
		// handle between calls.
		cursor.close();
		playlistdb.close();
		
		mIsEditting = false;
	}

	public int getCount() {
		return mSongsTitleArray.size();
	}

	public Object getItem(int position) {
		return mSongsTitleArray.get(position);
	}

	/**
	 * Returns the position itself, not the database row id.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row gets a new ViewHolder; a recycled convertView already
		// carries one in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.editlistofsongsentry, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.editlos_songtitle);
			holder.moveimage = (ImageView) convertView.findViewById(R.id.editlos_dragmoveimage);
			holder.delbutton = (ImageButton) convertView.findViewById(R.id.editlos_delbutton);
			holder.saperator = (ImageView) convertView.findViewById(R.id.editlos_saperator);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every call because a recycled row may last have been drawn in the
		// other mode.
		if(mIsEditting){ // set shown
			holder.delbutton.setVisibility(View.VISIBLE);
			holder.moveimage.setVisibility(View.VISIBLE);
		}
		else{ // hide
			holder.delbutton.setVisibility(View.GONE);
			// The drag handle is INVISIBLE and so keeps its layout space, while the delete
			// button's GONE frees its space.
			holder.moveimage.setVisibility(View.INVISIBLE);
		}
		
		// reset 
		holder.saperator.setVisibility(View.INVISIBLE);

		// setup del button listener
		holder.delbutton.setTag(position);
		// The listener reads the position back from the button's tag, which is rewritten each time
		// the row is rebound.
		holder.delbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mDeleteTargetIndex = (Integer) v.getTag();
				createCheckDeleteDialog(mDeleteTargetIndex);
			}
		});
		
		holder.title.setText(mSongsTitleArray.get(position).title);

		return convertView;
	}
	
	/**
	 * Builds and shows a Yes/No confirmation naming the song at index; nothing changes until Yes
	 * is pressed.
	 */
	private void createCheckDeleteDialog(int index)
	{
		//Alert Dialog for ask if the user wants to delete the song
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		//the title will depend on string resource files. 
		Resources resources = mContext.getResources();
		builder.setTitle(resources.getString(R.string.playlist_areyousure));
		//get delete string
		String message = resources.getString(R.string.playlist_deletesongprefix);
		// The message is the prefix resource, a space, the title and " ?", e.g. a title "Song A"
		// ends the text with " Song A ?".
		message += " "+mSongsTitleArray.get(index).title+" ?";
		//setup a TextView
		final TextView tv = new TextView(mContext);
		tv.setPadding(15, 10, 10, 10);
		tv.setText(message);
		//set the text message to be shown
		builder.setView(tv);
		//Define yes function
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{
				//delete selected item
				//need 1) modify db 2) update title arry
				PlayListDBManager db = new PlayListDBManager(mContext);
				// The row id is read before removing the entry, because removal shifts later
				// entries down and the index would then point at the next song.
				int id = mSongsTitleArray.get(mDeleteTargetIndex).id;
				mSongsTitleArray.remove(mDeleteTargetIndex);
				// The list and view update before the database delete; the row is deleted by id,
				// so only that one row is removed even if other rows share its video id.
				notifyDataSetChanged();
				db.delSongFromPlayListById(mListName, id);
				db.close();
			}
		});
		//Define no fuction
		builder.setNegativeButton("No", null);
		//Create alart dialog
		AlertDialog alert = builder.create();
		//shows the dialog to the user
		alert.show();
	}
	
	// 外部からエディットモードを指定する。
	// モードが変わったらすぐ描きなおしてほしいのでnotifyDataSetChanged()を呼び出し
	public void setEditting(boolean isEditting)
	{
		mIsEditting = isEditting;
		notifyDataSetChanged();
	}
	
	/**
	 * Called repeatedly while a row is dragged. pointToPosition gives an adapter position, so
	 * subtracting the first visible position maps it onto getChildAt's range; off any row,
	 * getChildAt returns null and no marker is shown. The marker moves only when that index
	 * changes.
	 */
	public void onDrag(int x, int y, ListView listView) {
		int index = listView.pointToPosition(x, y)-listView.getFirstVisiblePosition();
		if(mPrevCrossoverIndex != index){
			// show marker at current location
			View curView = listView.getChildAt(index);
			if(curView != null){
				showSaperator(curView);
			}
			// hide prev marker
			View prevView = listView.getChildAt(mPrevCrossoverIndex);
			if(prevView != null){
				hideSaperator(prevView);
			}
			mPrevCrossoverIndex = index;
		}
	}
	private void showSaperator(View v){
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.saperator.setVisibility(View.VISIBLE);
	}
	
	private void hideSaperator(View v){
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.saperator.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the row being dragged and resets the crossover index for the new drag.
	 */
	public void onStartDrag(View itemView) {
		itemView.setVisibility(View.INVISIBLE);
		mPrevCrossoverIndex = -999;
	}

	/**
	 * Makes the dragged row visible again; any separator left shown is cleared when rows are
	 * rebound, since getView resets it.
	 */
	public void onStopDrag(View itemView) {
		itemView.setVisibility(View.VISIBLE);
	}

	/**
	 * Row ids stay fixed to slots and song data is shifted between rows. For from<to, each song
	 * from from+1 to to moves one row earlier and the dragged song lands in row to. For from>to,
	 * the songs from to+1 to from-1 move one row later and the dragged song lands in row to+1.
	 * Example with rows A,B,C,D: from=1,to=3 gives A,C,D,B; from=3,to=0 gives A,D,B,C. Equal
	 * indexes change nothing.
	 */
	public void onDrop(int from, int to)
	{
		PlayListDBManager db = new PlayListDBManager(mContext);

		// データベースの順番を入れ替え
		{
			Cursor c;
			// Id of the row that receives the next copied song; stays -1 if the dragged song's row
			// is not found.
			int preid = -1;
			// Snapshot of the dragged song's columns, taken before its row is overwritten in the
			// loops below.
			ContentValues cvsFrom = new ContentValues();
			// Rows are looked up by video id, and the first row returned is used.
			c = db.getSongDataByVID(mListName, mSongsTitleArray.get(from).vid);
			if(c.getCount() > 0){
				c.moveToFirst();
				preid = c.getInt(c.getColumnIndex(PlayListDBManager.ID));
				cvsFrom.put(PlayListDBManager.VIDEO_ID, 	c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_ID)));
				cvsFrom.put(PlayListDBManager.VIDEO_LENGTH, c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_LENGTH)));
				cvsFrom.put(PlayListDBManager.VIDEO_TITLE, 	c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_TITLE)));
				cvsFrom.put(PlayListDBManager.VIDEO_URL, 	c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_URL)));
			}
			c.close();
			
			// ドラッグ元の曲を後に回す場合
			if(from < to){
				// Walks forward: row i's data is written into the row held in preid, then row i
				// becomes the next target.
				for(int i=from+1; i<=to; i++){
					c = db.getSongDataByVID(mListName, mSongsTitleArray.get(i).vid);
					if(c.getCount() > 0){
						c.moveToFirst();
						int tempid = c.getInt(c.getColumnIndex(PlayListDBManager.ID));
						ContentValues cvs = new ContentValues();
						cvs.put(PlayListDBManager.VIDEO_ID, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_ID)));
						cvs.put(PlayListDBManager.VIDEO_LENGTH,  c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_LENGTH)));
						cvs.put(PlayListDBManager.VIDEO_TITLE, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_TITLE)));
						cvs.put(PlayListDBManager.VIDEO_URL, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_URL)));
						db.updateSongDataById(mListName, cvs, preid);
						preid = tempid;
					}
					c.close();
				}
				// preid now holds the id of the row at position to, which receives the dragged
				// song; the write is skipped while preid is still -1.
				if(preid > 0)
					db.updateSongDataById(mListName, cvsFrom, preid); 
			}
			// ドラッグ元の曲を前に回す場合
			else if(from > to){
				// Walks backward from from-1 down to to+1, so row to is left unchanged and the
				// dragged song ends up in row to+1.
				for(int i=from-1; i>=to+1; i--){
					c = db.getSongDataByVID(mListName, mSongsTitleArray.get(i).vid);
					if(c.getCount() > 0){
						c.moveToFirst();
						int tempid = c.getInt(c.getColumnIndex(PlayListDBManager.ID));
						ContentValues cvs = new ContentValues();
						cvs.put(PlayListDBManager.VIDEO_ID, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_ID)));
						cvs.put(PlayListDBManager.VIDEO_LENGTH,  c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_LENGTH)));
						cvs.put(PlayListDBManager.VIDEO_TITLE, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_TITLE)));
						cvs.put(PlayListDBManager.VIDEO_URL, 	 c.getString(c.getColumnIndex(PlayListDBManager.VIDEO_URL)));
						db.updateSongDataById(mListName, cvs, preid);
						preid = tempid;
					}
					c.close();
				}
				if(preid > 0)
					db.updateSongDataById(mListName, cvsFrom, preid); 
			}
		}
	
		// データベースを変更した後、表示順を変更
		// row ids stay with their positions, as in the database
		int[] ids = new int[mSongsTitleArray.size()];
		// Without reassigning ids by position, a later delete by id would remove whatever song now
		// sits in the row the entry used to occupy.
		for(int i=0; i<ids.length; i++)
			ids[i] = mSongsTitleArray.get(i).id;
		SongData temp = mSongsTitleArray.get(from);
		mSongsTitleArray.remove(from);
		// Insertion index mirrors the database: to when moving down, to+1 when moving up, matching
		// the traces above.
		if(from <= to)
			mSongsTitleArray.add(to, temp);
		else
			mSongsTitleArray.add(to+1, temp);
		for(int i=0; i<ids.length; i++)
			mSongsTitleArray.get(i).id = ids[i];
		
		notifyDataSetChanged();
		db.close();
	}

	/**
	 * Removes an entry from the in-memory list only; the database is not touched, and indexes
	 * outside the list are ignored.
	 */
	public void onRemove(int which) {
		if(which >= 0 && which < mSongsTitleArray.size()){
			mSongsTitleArray.remove(which);
			notifyDataSetChanged();
		}
	}
}
