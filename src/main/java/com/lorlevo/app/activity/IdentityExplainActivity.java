/*
 * A static screen about identity verification; it only inflates its layout and adds no behavior.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;

import com.thevoicelover.app.R;

/**
 * 身份认证说明
 *
 */
public class IdentityExplainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identity_explain);
	}
}
