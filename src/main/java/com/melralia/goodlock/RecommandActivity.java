/*
 * Shows the activity_test layout and does nothing else.
 */
package com.melralia.goodlock;

import android.os.Bundle;

public class RecommandActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}
}
