package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner view (an ad service is not rebuilt here): a view that layouts
 * can hold, showing a plain placeholder line while an ad is loaded.
 */
public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad banner (stand-in)");
	}

	public void stopLoading() {
		setText("");
	}
}
