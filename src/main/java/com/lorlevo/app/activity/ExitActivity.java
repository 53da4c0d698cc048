/*
 * Finishes itself in onCreate without setting a layout; HomeActivity launches it to exit.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

public class ExitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
