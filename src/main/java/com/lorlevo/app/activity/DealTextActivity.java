/*
 * Screen that only inflates the user-agreement layout and adds no behaviour of its own.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.thevoicelover.app.R;

/**
 * 用户协议
 */
public class DealTextActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_text);
	}
}
