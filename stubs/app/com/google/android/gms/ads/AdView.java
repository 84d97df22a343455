/*
 * Stand-in for outside code that cannot be had here: the ad service's view
 * (com.google.android.gms.ads.AdView). It loads no ads; it shows a plain grey box with the text
 * "Anúncio".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showPlaceholder();
	}

	private void showPlaceholder() {
		setText("Anúncio");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	/**
	 * Empty here; the real AdView fetches an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
