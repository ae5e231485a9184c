/*
 * Shows the points screen, reading the static MainActivity.totalPoint once when the screen is
 * created.
 */
package com.normedex.lu.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.normedex.mains.MainActivity;
import com.normedex.mains.kuaituchakan.R;

/**
 * 我的积分：shows the user's points.
 */
public class MainAdsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find PointsTextView.
		setContentView(R.layout.activity_mypoints);
		((TextView) findViewById(R.id.PointsTextView)).setText("我的积分：" + MainActivity.totalPoint);
	}
}
