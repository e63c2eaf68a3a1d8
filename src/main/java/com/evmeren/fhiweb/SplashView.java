/*
 * Splash image that picks the landscape or portrait drawable by comparing width with height, and
 * shows it centered without scaling.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.widget.ImageView;

public class SplashView extends ImageView {

	Context m_Context;

	public void init(int displayWidth, int displayHeight) {
		if (displayWidth > displayHeight) { // landscape orientation
			setImageResource(R.drawable.landscape);
		} else {
			setImageResource(R.drawable.portrait);
		}
		setScaleType(ScaleType.CENTER);
	}
	
	public SplashView(Context context) {
		super(context);
		m_Context = context;
	}

}
