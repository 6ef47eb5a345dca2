/*
 * Shows playlist names, read once from the "listname" column of a cursor, as rows holding a title,
 * an enter button and a delete button. setEditting switches the delete buttons on or off, and the
 * first row never gets one. The enter button opens EditListActivity for that list. The delete
 * button asks for confirmation and then removes the name from the in-memory array and from the
 * database, and resets the stored current playlist if needed. The rows, addItem and the confirm
 * dialog all work on the same name array.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class TableOfListsAdapter extends BaseAdapter 
{
    private ArrayList<String> mPlayListArray;
    private LayoutInflater mInflater;
    
    private boolean mIsEditting;

    private PlayListDBManager mPlayListDBManager;
    private Context mContext;
    
    /**
     * Set from the tapped delete button's tag just before the dialog opens; the Yes handler reads
     * this field, not the dialog's index argument.
     */
    private int mDeleteTargetIndex;
    
    public TableOfListsAdapter(Context context, Cursor cursor) 
    { 
  
    	mPlayListDBManager = new PlayListDBManager(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPlayListArray = new ArrayList<String>();
       
        // Copies every row's name into the array, then closes the cursor, so the caller must not
        // use the cursor after construction.
        for (int i = 0; i < cursor.getCount(); ++i){
        	cursor.moveToPosition(i);
        	String title = cursor.getString(cursor.getColumnIndex("listname"));
       
        	mPlayListArray.add(title);        	
        }
        cursor.close();
        mIsEditting = false;
    }
    public int getCount() { return mPlayListArray.size(); }
    public Object getItem(int position) { return mPlayListArray.get(position); }
    /**
     * The id is just the position, so ids shift down after any removal.
     */
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	ViewHolder holder;
        
        // New rows are inflated and store their ViewHolder in the view tag; recycled rows fetch it
        // back and skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.edittableoflistsentry, null);

            holder = new ViewHolder();
            holder.delButton = (ImageButton)convertView.findViewById(R.id.edittbl_delbutton);            
            holder.goListButton = (ImageButton)convertView.findViewById(R.id.edittbl_enterlistbutton);            
            holder.title = (TextView)convertView.findViewById(R.id.edittbl_listname);             
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        if (mIsEditting) {
            holder.delButton.setVisibility(View.VISIBLE);
            holder.goListButton.setVisibility(View.VISIBLE);            
        } else {
            holder.delButton.setVisibility(View.GONE);
            holder.goListButton.setVisibility(View.VISIBLE);            
        }
         
        // The first list can never be deleted
        if (position == 0) {
        	holder.delButton.setVisibility(View.GONE);
        } 
        
        // Tags are rewritten on each bind because a recycled view can show another row; a view
        // first bound at position 2 and later at 5 then carries tag 5.
        holder.delButton.setTag(position);
        holder.delButton.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		mDeleteTargetIndex = (Integer)v.getTag();
        		createCheckDeleteDialog(mDeleteTargetIndex);
        	}
        });

        
        holder.goListButton.setTag(position);
        // A focusable button inside a list row would take focus from the row, so it is made
        // non-focusable to keep row clicks working.
        holder.goListButton.setFocusable(false);
        holder.goListButton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
			   	int index = (Integer)v.getTag();

			   	Bundle data = new Bundle();
			   	// EditListActivity receives the chosen list's name under the "listname" key.
			   	data.putString("listname", mPlayListArray.get(index));
			   	
			   	Intent intent = new Intent(mContext, EditListActivity.class);
			   	intent.putExtras(data); 
			   	mContext.startActivity(intent);
			}
        });
               	
        holder.title.setText(mPlayListArray.get(position));
        
        return convertView;
    }

    
    /**
     * Notifying makes getView run again, so the delete button visibility is re-applied to every
     * visible row.
     */
    public void setEditting(boolean editting)
	{
    	mIsEditting = editting;
    	notifyDataSetChanged();  
	}

    /**
     * The name is only appended in memory; nothing is written to the database here.
     */
    public void addItem(String listname)
	{
    	mPlayListArray.add(listname);
    	notifyDataSetChanged();
	}
    
    private void createCheckDeleteDialog(int index)
    {      	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        Resources res = mContext.getResources();
        builder.setTitle(res.getString(R.string.playlist_areyousure));
        String summary = res.getString(R.string.playlist_deletelistprefix);
        // The message is built as prefix, space, list name, " ?", for example "<prefix> Rock ?".
        summary = summary + " " + mPlayListArray.get(index);
        summary = summary + " ?";

            
        TextView text = new TextView(mContext);
        text.setPadding(15, 10, 10, 10);
        text.setText(summary);
        builder.setView(text);
            
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
        	
        	public void onClick(DialogInterface dialog, int which){
        		
        		// The name is read before removal because the database delete and the preference
        		// check both need it.
        		String listname = mPlayListArray.get(mDeleteTargetIndex);            	
    	        mPlayListArray.remove(mDeleteTargetIndex);
    	        notifyDataSetChanged(); 
    	                            
    	        mPlayListDBManager.delPlayList(listname); 
    	        // the current list, once deleted, gives way to the default one (the first, never deleted)
    	        SharedPreferences settings = mContext.getSharedPreferences("preference.settings", Context.MODE_PRIVATE);
    	        // The stored name falls back to the default when none is saved; a match resets the
    	        // current playlist to the default list.
    	        if (listname.equals(settings.getString("playlistname", PlayListDBManager.PLAYLIST_DEFAULT)))
    	        	settings.edit().putString("playlistname", PlayListDBManager.PLAYLIST_DEFAULT).commit();
                
        	}           
        });
 
        // No has no listener, so the dialog just closes and the data stays unchanged.
        builder.setNegativeButton("No", null); 
        
        AlertDialog alert = builder.create();         
        alert.show();
    }
    
    /**
     * Holds one row's three child views so that rebinding a row does not search the layout again.
     */
    static class ViewHolder 
    {

        ImageButton delButton;        
        ImageButton goListButton;    	
        TextView title;        


    }
}
