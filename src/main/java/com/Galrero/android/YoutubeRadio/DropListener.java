/*
 * Callback that receives a row move from one list position to another.
 */
package com.Galrero.android.YoutubeRadio;

public interface DropListener
{
	public abstract void onDrop(int from, int to);
}
