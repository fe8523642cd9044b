/*
 * Stand-in for the Scoreloop profile and sign-in screen, which is not rebuilt here: a plain
 * screen.
 */
package com.scoreloop.android.coreui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ProfileActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Profile");
		setContentView(text);
	}
}
