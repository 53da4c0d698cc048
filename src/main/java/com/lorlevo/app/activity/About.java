/*
 * Shows an about screen. onCreate inflates the layout, then initView sets the title from the
 * caller's "TITLE" extra, hides the search field and caches the panel and content views. Last,
 * loadAbout posts a request whose reply goes to an AboutResponseHandler bound to this activity.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.R;

public class About extends BaseActivity {
	
	private static final String TAG = "About";
	
	View panelView;
	TextView contentText;
	
	private void loadAbout(){
		// onCreate calls this only after initView, so panelView and contentText are already
		// assigned when the handler is created.
		client.post("http://app-server.example/api/get_about.php", new AboutResponseHandler(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		loadAbout();
	}
	
	@Override
	protected void initView(){
		super.initView();
		TextView titleText = (TextView) findViewById(R.id.title_text);
		// The title is whatever the starting intent put under "TITLE".
		titleText.setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.search_text).setVisibility(View.GONE);
		panelView = findViewById(R.id.panel);
		contentText = (TextView) findViewById(R.id.content_text);
	}
	
}
