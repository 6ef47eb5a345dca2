/*
 * Turns a headset broadcast into listener calls. The integer "state" extra selects onUnPlug for 0
 * and onPlug for 1. Any other value, or no registered listener, does nothing.
 */
package com.Galrero.android.YoutubeRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HeadsetPlugReceiver
	extends BroadcastReceiver
{
	private OnPlugListener mOnPlugListener;
	
	public interface OnPlugListener
	{
		public abstract void onPlug();
		public abstract void onUnPlug();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The intent must carry extras, or getExtras() returns null and the next line throws. A
		// missing "state" key reads as 0 and is treated as an unplug.
		Bundle extras = intent.getExtras();
		int state = extras.getInt("state");
		if (state == 0)
		{
			if (mOnPlugListener != null)
			{
				mOnPlugListener.onUnPlug();
			}
		}
		else if (state == 1)
		{
			if (mOnPlugListener != null)
			{
				mOnPlugListener.onPlug();
			}
		}
	}
	
	// Setter for OnPlugListener
	public void setOnPlugListener(OnPlugListener onPlugListener)
	{
		// Only one listener is held; a later call replaces it, and passing null silences the
		// callbacks.
		mOnPlugListener = onPlugListener;
	}
}
