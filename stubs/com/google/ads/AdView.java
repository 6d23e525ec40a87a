/*
 * Stand-in for the AdMob banner view, which no package registry serves. An ad service is not
 * rebuilt here: this view takes its place in the edit layouts, shows nothing and loads no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the request and loads nothing.
	 */
	public void loadAd(AdRequest request) {
	}
}
