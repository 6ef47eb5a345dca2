/*
 * Callback contract for dragging a list row: start, each move with coordinates, and stop.
 */
package com.Galrero.android.YoutubeRadio;

import android.view.View;
import android.widget.ListView;

public interface DragListener
{
	public abstract void onStartDrag(View itemView) ;
	public abstract void onDrag(int x, int y, ListView listView);
	public abstract void onStopDrag( View itemView );
}
