/*
 * Settings screen that shows and edits two stored choices, sort order and uploaded time, and also
 * offers a button that opens MainActivity, a bug-report e-mail composer and the installed version
 * name. Each choice is saved as an index into an array of string resources in a private
 * SharedPreferences file. onCreate reads those indices to label the rows and attaches the click
 * handlers. Tapping a row opens a list dialog, and the selection updates both the row label and
 * the saved index.
 */
package com.Galrero.android.YoutubeRadio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingActivity extends Activity {

	/**
	 * onCreate and both dialog handlers open this same file name, so they all read and write the
	 * same values.
	 */
	private final String PREFS_SETTINGS="preference.settings";
	private TextView mSortOrderTextView;
	private TextView mUploadedTimeTextView;
	private TextView mWaitingMusicTextView;
	/**
	 * A saved "sortorder" value indexes this array, so reordering it would change the meaning of
	 * values already saved.
	 */
	final int[] mSortOrderOptoinsId=new int[]{R.string.settings_orderby_relevance,R.string.settings_orderby_published,R.string.settings_orderby_viewcount,R.string.settings_orderby_rating};
	/**
	 * A saved "uploadedtime" value indexes this array in the same way, with 0 as the first entry.
	 */
	final int[] mUploadedTimeOptoinsId=new int[]{R.string.settings_uploadedtime_alltime,R.string.settings_uploadedtime_today,R.string.settings_uploadedtime_thisweek,R.string.settings_uploadedtime_thismonth};
	final CharSequence[] mWaitingMusicOptions=new CharSequence[]{"開","關"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

        SharedPreferences settings=getSharedPreferences(PREFS_SETTINGS,MODE_PRIVATE);

        LinearLayout sortOrderLayout=(LinearLayout) this.findViewById(R.id.setting_sortorderlayout);
        mSortOrderTextView=(TextView) this.findViewById(R.id.setting_sortordervalue);
        Resources rs = getResources();
		// Falls back to index 0 when nothing has been saved; the dialog only ever saves 0 to 3,
		// which matches the array length.
		mSortOrderTextView.setText(rs.getString(mSortOrderOptoinsId[settings.getInt("sortorder",0)]));
		sortOrderLayout.setClickable(true);
		sortOrderLayout.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				createSortOrderSelectDialog();
			}
        	
        });
		
        ImageButton searchButton=(ImageButton) this.findViewById(R.id.setting_gosearchbutton);
        searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        Intent i = new Intent(SettingActivity.this, MainActivity.class);
		        startActivity(i);
		        // Called right after startActivity so that this slide animation replaces the
		        // default transition for that launch.
		        overridePendingTransition(R.anim.anim_sliderightin, R.anim.anim_slideleftout);
			}
        	
        });
  
        LinearLayout uploadedTime=(LinearLayout) this.findViewById(R.id.setting_uploaddatelayout);
        mUploadedTimeTextView=(TextView) this.findViewById(R.id.setting_uploaddatevalue);
		mUploadedTimeTextView.setText(rs.getString(mUploadedTimeOptoinsId[settings.getInt("uploadedtime",0)]));
        uploadedTime.setClickable(true);
        uploadedTime.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				createUploadedTimeSelectDialog();
			}
        });

        ImageView mailImage=(ImageView) this.findViewById(R.id.setting_mailimage);
        mailImage.setClickable(true);
        mailImage.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String EMAIL_ADDRSS="support@mail.example";
		        Uri emailUri=Uri.parse("mailto:"+EMAIL_ADDRSS);
		        Intent i=new Intent(Intent.ACTION_SENDTO,emailUri);
		        
		        PackageManager pm=getPackageManager();
		        // The subject becomes the app name, then "_android_", then the version name; if
		        // the package lookup fails, the subject stops after "_android_".
		        String mailDescription = getResources().getString(R.string.app_name)+"_android_";
		        String mailBody = "Bug Description: ";
		        try {
					PackageInfo packageInfo=pm.getPackageInfo(
							getPackageName(), 0);
					mailDescription += packageInfo.versionName;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            i.putExtra(Intent.EXTRA_SUBJECT,mailDescription);
	            // Blank lines leave room for the user's text above the device details footer.
	            mailBody += "\n\n\n\n\n";
	            mailBody += "---- \n";
	            mailBody += "SDK Version: " + Build.VERSION.SDK + "\n";
	            mailBody += "Model Name: " + Build.MODEL + "\n";
	            mailBody += "Manufacturer: " + Build.MANUFACTURER;
	            
	            // The body ends with the SDK level, the model and the manufacturer, taken from
	            // Build.
	            i.putExtra(Intent.EXTRA_TEXT,mailBody);
		        startActivity(i);	
			}
        });
        
        // Shows the installed version name; if the lookup fails, the view keeps whatever text the
        // layout gave it.
        TextView versionTextView=(TextView) this.findViewById(R.id.setting_versionvalue);
        PackageManager pm=getPackageManager();
        try {
			PackageInfo packageInfo=pm.getPackageInfo(
					getPackageName(), 0);
			versionTextView.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
	}

	/**
	 * Builds the labels in the same order as mSortOrderOptoinsId, so the tapped position is also
	 * the index that gets saved. For example, tapping the third entry saves 2 under "sortorder"
	 * and relabels the row with mSortOrderOptoinsId[2].
	 */
	private void createSortOrderSelectDialog(){
		Resources rs = getResources();
		final CharSequence[] options=new CharSequence[]{rs.getString(mSortOrderOptoinsId[0]),rs.getString(mSortOrderOptoinsId[1]),rs.getString(mSortOrderOptoinsId[2]),rs.getString(mSortOrderOptoinsId[3])};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Sort Order:");
		builder.setItems(options, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int item) {
				mSortOrderTextView.setText(getResources().getString(mSortOrderOptoinsId[item]));
				SharedPreferences settings=getSharedPreferences(PREFS_SETTINGS,MODE_PRIVATE);
		        SharedPreferences.Editor spEditor=settings.edit();
		        spEditor.putInt("sortorder",item);
		        // commit writes synchronously, so a later onCreate reads the new index.
		        spEditor.commit();
			}	
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Works like the sort-order dialog but uses the "uploadedtime" key, with item positions 0 to 3
	 * saved directly as the index.
	 */
	private void createUploadedTimeSelectDialog(){
		Resources rs = getResources();
		final CharSequence[] options=new CharSequence[]{rs.getString(mUploadedTimeOptoinsId[0]),rs.getString(mUploadedTimeOptoinsId[1]),rs.getString(mUploadedTimeOptoinsId[2]),rs.getString(mUploadedTimeOptoinsId[3])};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Uploaded Time:");
		builder.setItems(options, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int item) {
				mUploadedTimeTextView.setText(getResources().getString(mUploadedTimeOptoinsId[item]));
				SharedPreferences settings=getSharedPreferences(PREFS_SETTINGS,MODE_PRIVATE);
		        SharedPreferences.Editor spEditor=settings.edit();
		        spEditor.putInt("uploadedtime", item);
		        // The label changes before this write, so the screen shows the new choice even
		        // though the write finishes afterwards.
		        spEditor.commit();
			}	
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
