/*
 * Single-method callback interface that receives an int argument named which.
 */
package com.Galrero.android.YoutubeRadio;

public interface RemoveListener {
public void onRemove(int which);
}
