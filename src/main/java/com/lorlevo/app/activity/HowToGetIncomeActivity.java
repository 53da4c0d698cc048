/*
 * Shows the withdrawal manual passed in the "withdraw_manual_content" extra, rendered as HTML in a
 * single text view.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.thevoicelover.app.R;

public class HowToGetIncomeActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howtogetincome);
		TextView tv_text = (TextView) getViewById(R.id.tv_text);
		String content = getIntent().getStringExtra("withdraw_manual_content");
		// A missing extra becomes an empty string, so Html.fromHtml never gets null.
		tv_text.setText(Html.fromHtml(content == null ? "" : content));
	}
}
