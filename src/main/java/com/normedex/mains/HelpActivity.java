/*
 * Displays the helpmain layout and nothing else; the activity keeps no state of its own.
 */
package com.normedex.mains;

import android.app.Activity;
import android.os.Bundle;

import com.normedex.mains.kuaituchakan.R;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmain);
	}
}
