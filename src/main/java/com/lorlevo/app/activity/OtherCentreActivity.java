/*
 * Shows another member's profile page: a photo pager with indicator dots, a two-page button pager,
 * profile text, and a player for the member's voice clip. onCreate registers a broadcast receiver
 * and the player listener, builds the views, then posts the viewed member's id to the server. The
 * parsed RadioAnnouncerInfo is the shared state: setData renders it, and the click, player and
 * broadcast handlers read it or change its favourite and block markers. The favourite, block and
 * profile requests all sign with the same stored email and password fields, and each success
 * callback updates both the button and the cached member info.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.OtherCentreButtonPagerAdapter;
import com.lorlevo.app.adapter.OtherCentreImagePageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.ImageInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.ApiUtil;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatButtonClickUtil;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.ReportDialog;
import com.lorlevo.app.widget.SendGiftDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to photo pager page changes, player progress and the range slider's lower thumb, which
 * seeks the clip.
 */
public class OtherCentreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlayUtil.onPlayerListener, MaterialRangeSlider.RangeSliderListener
{
	private ViewPager viewpager_img, viewpager_btn;
	private LinearLayout ll_points;

	private LoadingStateLayout loadingStateLayout;
	private View menuView1, menuView2;
	/**
	 * Viewed member's id, taken from the launching intent's "userId" extra and sent as query_id.
	 */
	private String userId;

	private ImageButton btn_listenMe, btn_diantai, btn_attention, btn_chat, btn_menucall;
	private TextView tv_block;
	private TextView tv_time, tv_timeLeft, tv_timeRight, tv_name, tv_age, tv_country, tv_city, tv_height, tv_type, tv_job, tv_mood;
	private ImageView img_user_state;
	/**
	 * Profile of the viewed member; null until the first successful load, so handlers that read it
	 * can only run after that.
	 */
	private RadioAnnouncerInfo radioAnnouncerInfo;
	private MaterialRangeSlider seekbar;
	/**
	 * Pager index whose dot is currently enabled; onPageSelected disables this one and enables the
	 * new one.
	 */
	private int lastPosition = 0;
	private List<ImageInfo> imgList = new ArrayList<>();
	private OtherCentreImagePageAdapter imageAdapter;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Stays true until the seen report has been sent once during playback, so onPlayerPlaying
	 * reports only once per screen.
	 */
	private boolean sendBroadcast = true;
	/**
	 * Number of onPlayerPlaying callbacks received, used as a rough measure of whether the clip
	 * was really listened to.
	 */
	private int playedTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_centre);
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConfig.ACTION_FAVORITE_USER);//可以说添加多个action
		filter.addAction(AppConfig.ACTION_UNFAVORITE_USER);//可以说添加多个action
		filter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);

		// The receiver keeps the favourite button and call button in step with actions taken
		// elsewhere; onDestroy unregisters it.
		registerReceiver(receiveBroadCast, filter);
		// Registered before any clip path is set, so prepare, progress and completion events reach
		// this screen.
		PlayUtil.getInstence().setonPlayerListener(this);
		userId = getIntent().getStringExtra("userId");
		// Views must exist before the request, because its callbacks write into them.
		initView();
		getMemberAllInfoByUserid();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(receiveBroadCast != null)
		{
			unregisterReceiver(receiveBroadCast);
		}
	}
	@Override
	protected void initView()
	{
		super.initView();

		loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
		// Shows the loading state until the profile request finishes; clicking the layout retries
		// (see onClick).
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

		ll_points = getViewById(R.id.ll_points);

		viewpager_img = getViewById(R.id.viewpager_img);
		viewpager_img.setOnPageChangeListener(this);
		viewpager_btn = getViewById(R.id.viewpager_btn);

		tv_time = getViewById(R.id.tv_time);
		seekbar = getViewById(R.id.seekbar);
		tv_timeLeft = getViewById(R.id.tv_timeLeft);
		tv_timeRight = getViewById(R.id.tv_timeRight);
		img_user_state = getViewById(R.id.img_user_state);

		tv_name = getViewById(R.id.tv_name);
		tv_age = getViewById(R.id.tv_age);
		tv_country = getViewById(R.id.tv_country);
		tv_city = getViewById(R.id.tv_city);
		tv_height = getViewById(R.id.tv_height);
		tv_type = getViewById(R.id.tv_type);
		tv_job = getViewById(R.id.tv_job);
		tv_mood = getViewById(R.id.tv_mood);

		// The result is discarded; the inflater actually used comes from the next line.
		getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Both button pages are inflated without a parent; the pager adapter attaches them as
		// pages 0 and 1.
		menuView1 = inflater.inflate(R.layout.layout_othercrntre_btn_left, null);
		menuView2 = inflater.inflate(R.layout.layout_othercrntre_btn_right, null);

		btn_listenMe = ViewHolder.get(menuView1, R.id.btn_listenMe, this);
		btn_diantai = ViewHolder.get(menuView1, R.id.btn_diantai, this);
		// Fetched without a click listener; setData attaches the call handler once the member info
		// is known.
		btn_menucall = ViewHolder.get(menuView1, R.id.btn_menucall);

		// The arrow buttons on each page flip the button pager between its two pages.
		ViewHolder.get(menuView1, R.id.btn_right, this);
		ViewHolder.get(menuView2, R.id.btn_left, this);
		ViewHolder.get(menuView2, R.id.btn_gift, this);
		btn_attention = ViewHolder.get(menuView2, R.id.btn_attention, this);
		// Label that setData and the block callback switch between the block and blocked texts.
		tv_block = ViewHolder.get(menuView2, R.id.tv_block);
		ViewHolder.get(menuView2, R.id.btn_report, this);
		ViewHolder.get(menuView2, R.id.btn_block, this);

		List<View> viewList = new ArrayList<View>();
		viewList.add(menuView1);
		viewList.add(menuView2);

		viewpager_btn.setAdapter(new OtherCentreButtonPagerAdapter(viewList));

	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Bundle bundle = new Bundle();
		switch(v.getId())
		{
			case R.id.loadingStateLayout:
				// Retrying without a connection only shows a toast and keeps the current error
				// state.
				if(!isNetworkConnected())
				{
					showToast(R.string.toast_network_fail);
					return;
				}
				loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				getMemberAllInfoByUserid();
				break;
			case R.id.btn_right:
				viewpager_btn.setCurrentItem(1);
				break;
			case R.id.btn_left:
				viewpager_btn.setCurrentItem(0);
				break;
			case R.id.btn_listenMe:
				// Toggles play and pause; without a voice recording in the local user's AppContext
				// info, the prompt dialog offers to record one instead.
				if(!StringUtils.isEmpty(AppContext.getUserInfo().getVoice()))
				{
					if(PlayUtil.getInstence().isPlaying())
						PlayUtil.getInstence().pause();
					else
						PlayUtil.getInstence().start();
				}
				else
				{
					showPromptDialog();
				}
				break;
			case R.id.btn_diantai:
				// Opens the search result screen in mode 2 for this member's radio recordings.
				bundle.putInt("type", 2);
				bundle.putString("userId", radioAnnouncerInfo.getUserid());
				openActivity(SearchFMResultActivity.class, bundle);
				break;
			case R.id.btn_attention:
				// Following requires the local user's birth day; without it the profile completion
				// dialog is shown instead of sending a request.
				if(TextUtils.isEmpty(AppContext.getUserInfo().getBirth_day()))
				{
					DialogUtil.showPerfectInfoDialog(this);
				}
				else
				{
					// Adds or removes the follow, based on the current favourite marker.
					insertFavorite();
				}
				
				break;
			case R.id.btn_report:
				new ReportDialog(this, radioAnnouncerInfo).show();
				break;
			case R.id.btn_block:
				insertBlock();
				break;
			case R.id.btn_gift:
				// Gifts are offered only when userInfo's chat points are at least 360; otherwise a
				// prompt toast appears.
				if(userInfo.getChat_point() >= 360)
				{
					new SendGiftDialog(this, radioAnnouncerInfo.getUserid()).show();
				}
				else
				{
					showToast(R.string.text_gift_prompt2);
				}
				break;
		}

	}
	@Override
	public void onPageSelected(int position)
	{
		// Modulo keeps the index inside the dot count; with 3 images, position 4 maps to dot 1.
		ll_points.getChildAt(position % imgList.size()).setEnabled(true);
		ll_points.getChildAt(lastPosition % imgList.size()).setEnabled(false);
		lastPosition = position;
	}
	@Override
	public void onMaxChanged(int newMax)
	{

	}
	@Override
	public void onMinChanged(int newMin)
	{
		if(tv_timeLeft != null)
		{
			// Multiplies before dividing to keep integer precision; with duration 60000 ms, max
			// 100 and newMin 25, the label shows 15000 ms and the player seeks there.
			tv_timeLeft.setText(StringUtils.simpleTime(PlayUtil.getInstence().getDuration() * newMin / seekbar.getMax()));
			PlayUtil.getInstence().seekTo(newMin * PlayUtil.getInstence().getDuration() / seekbar.getMax());
		}
	}
	@Override
	public void onPageScrollStateChanged(int state)
	{

	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10000 returns an updated member object; it replaces the cached info without
		// redrawing the views.
		if(requestCode == 10000)
		{
			if(resultCode == RESULT_OK && data != null && data.getSerializableExtra("RadioAnnouncerInfo") != null)
			{
				radioAnnouncerInfo = (RadioAnnouncerInfo) data.getSerializableExtra("RadioAnnouncerInfo");
			}
		}
	}
	private void getMemberAllInfoByUserid()
	{
		try
		{
			// The stored login email and password go into every request, as fields m and p.
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String s = email + "lover" + password;
			// Signature field s is the first eight characters of MD5Util.encode applied to email,
			// the fixed word "lover" and password concatenated.
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("query_id", new StringBody(userId));
			params.setBodyEntity(entity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_member_account/getMemberAllInfoByUserid", params, new OnHttpLoadListener()
			{
				@Override
				public void onSuccess(String jsonData)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(jsonData);
						int code = jsonObject.getInt("code");
						// Code 1 means success; any other code shows the server's msg text as a
						// toast.
						if(code == 1)
						{
							// The data object is mapped straight onto RadioAnnouncerInfo by Gson.
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							radioAnnouncerInfo = gson.fromJson(jsonObject.getString("data"), RadioAnnouncerInfo.class);

							// The chat button is bound here, not in initView, because its click
							// handler needs the loaded member info; setData then sets its icon.
							btn_chat = ViewHolder.get(menuView1, R.id.btn_chat, new ChatButtonClickUtil(OtherCentreActivity.this, radioAnnouncerInfo));
							setData();
						}
						else
						{
							showToast(jsonObject.getString("msg"));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onFinished()
				{
					super.onFinished();
					// Hides the loading layout once the request ends, so the profile becomes
					// visible.
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}
				@Override
				public void onFailure(String strMsg)
				{
					// Switches to the error layout, whose click triggers a retry.
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Renders the cached member info into every view; it is also re-run when SIP registration
	 * succeeds, so each step overwrites the previous state rather than adding to it.
	 */
	private void setData()
	{
		if(radioAnnouncerInfo == null) return;
		// The call button starts enabled, and each later check can only turn it off; it stays
		// usable only if the member is online, opStat is "Y", connectStat is "N", SIP is
		// registered, identity is 3 and allow_talk is "1".
		btn_menucall.setEnabled(true);
		btn_menucall.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
		if(radioAnnouncerInfo.getLast_online_time() > 0)
		{
			tv_time.setText(StringUtils.friendly_time(radioAnnouncerInfo.getLast_online_time()));
		}
		if(radioAnnouncerInfo.getOnline().equals("Y"))
		{
			if(radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y") && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N"))
			{
				// Picks the paid or free call icon from talk_charge being "Y".
				if(!TextUtils.isEmpty(radioAnnouncerInfo.getTalk_charge()) && radioAnnouncerInfo.getTalk_charge().equals("Y"))
				{
					btn_menucall.setImageResource(R.drawable.centre_call_pay);
				}
				else
				{
					btn_menucall.setImageResource(R.drawable.centre_call_free);
				}
			}
			else if(radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y") && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y"))
			{
				btn_menucall.setImageResource(R.drawable.centre_call_off);
				btn_menucall.setEnabled(false);
			}
			else
			{
				btn_menucall.setImageResource(R.drawable.centre_call_off);
				btn_menucall.setEnabled(false);
			}
		}
		else
		{
			btn_menucall.setImageResource(R.drawable.centre_call_off);
			btn_menucall.setEnabled(false);
		}

		// Without a successful SIP registration no call can be placed, whatever the member's
		// status.
		if(!PortSipSdkHelper.isRegisterSuccess())
		{
			btn_menucall.setImageResource(R.drawable.centre_call_off);
			btn_menucall.setEnabled(false);
		}
		// msg_charge "Y" shows the paid chat icon, anything else the plain one.
		if(!TextUtils.isEmpty(radioAnnouncerInfo.getMsg_charge()) && radioAnnouncerInfo.getMsg_charge().equals("Y"))
		{
			btn_chat.setImageResource(R.drawable.centre_chat_pay);
		}
		else
		{
			btn_chat.setImageResource(R.drawable.centre_chat);
		}
		// Identity values 1, 2 and 3 each pick a badge icon; other values leave the badge
		// unchanged.
		if(radioAnnouncerInfo.getIdentity() == 1)
		{
			img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_secret));
		}
		else if(radioAnnouncerInfo.getIdentity() == 2)
		{
			img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_voice));
		}
		else if(radioAnnouncerInfo.getIdentity() == 3)
		{
			img_user_state.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_lover));
		}
		// Calls are allowed only for identity 3 with allow_talk exactly "1"; for example identity
		// 3 with allow_talk "0" turns the button off.
		if(radioAnnouncerInfo.getIdentity() == 3)
		{
			if(StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk()) || !radioAnnouncerInfo.getAllow_talk().equals("1"))
			{
				btn_menucall.setImageResource(R.drawable.centre_call_off);
				btn_menucall.setEnabled(false);
			}
		}
		else
		{
			btn_menucall.setImageResource(R.drawable.centre_call_off);
			btn_menucall.setEnabled(false);
		}
		// The listen button is enabled only when the member has a voice clip URL.
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getVoice()))
		{
			btn_listenMe.setImageResource(R.drawable.centre_me);
			btn_listenMe.setEnabled(true);
		}
		else
		{
			btn_listenMe.setImageResource(R.drawable.centre_me_off);
			btn_listenMe.setEnabled(false);
		}
		// The radio button is enabled only when the member has at least one record.
		if(radioAnnouncerInfo.getRecords_sum() > 0)
		{
			btn_diantai.setImageResource(R.drawable.btn_tradio_seleter);
			btn_diantai.setEnabled(true);
		}
		else
		{
			btn_diantai.setImageResource(R.drawable.sbtradio_off);
			btn_diantai.setEnabled(false);
		}
		tv_name.setText(radioAnnouncerInfo.getIdentity_name() + "：" + radioAnnouncerInfo.getNickname());
		// Age is computed from year-month-day; an empty birth year shows the not-filled text in
		// red instead.
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year()))
			tv_age.setText(getString(R.string.text_age) + "：" + StringUtils.getAge(radioAnnouncerInfo.getBirth_year() + "-" + radioAnnouncerInfo.getBirth_month() + "-" + radioAnnouncerInfo.getBirth_day()) + getString(R.string.text_age_unit));
		else
		{
			tv_age.setText(getString(R.string.text_age) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_age);
		}

		if(!StringUtils.isEmpty(radioAnnouncerInfo.getCountry()))
			tv_country.setText(getString(R.string.text_country) + "：" + radioAnnouncerInfo.getCountry());
		else
		{
			tv_country.setText(getString(R.string.text_country) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_country);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getCity()))
			tv_city.setText(getString(R.string.text_city) + "：" + radioAnnouncerInfo.getCity());
		else
		{
			tv_city.setText(getString(R.string.text_city) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_city);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getHeight()))
			tv_height.setText(getString(R.string.text_stature) + "：" + radioAnnouncerInfo.getHeight());
		else
		{
			tv_height.setText(getString(R.string.text_stature) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_height);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getWeight()))
			tv_type.setText(getString(R.string.text_shape) + "：" + radioAnnouncerInfo.getWeight());
		else
		{
			tv_type.setText(getString(R.string.text_shape) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_type);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getOccupation()))
			tv_job.setText(getString(R.string.text_work) + "：" + radioAnnouncerInfo.getOccupation());
		else
		{
			tv_job.setText(getString(R.string.text_work) + "：" + getString(R.string.text_not_filled));
			changeTextColor(tv_job);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan()))
			tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n" + radioAnnouncerInfo.getSlogan());
		else
		{
			tv_mood.setText(getString(R.string.text_mood_singleline) + "：\n" + getString(R.string.text_not_filled));
			changeTextColor(tv_mood);
		}

		// Cleared first so a repeated setData does not duplicate photos; file and file2 are added
		// with false, file3 to file5 with true, in that order, skipping empty ones.
		imgList.clear();
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile()))
		{
			imgList.add(new ImageInfo(radioAnnouncerInfo.getFile(), false));
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile2()))
		{
			imgList.add(new ImageInfo(radioAnnouncerInfo.getFile2(), false));
		}

		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile3()))
		{
			imgList.add(new ImageInfo(radioAnnouncerInfo.getFile3(), true));
		}

		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile4()))
		{
			imgList.add(new ImageInfo(radioAnnouncerInfo.getFile4(), true));
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFile5()))
		{
			imgList.add(new ImageInfo(radioAnnouncerInfo.getFile5(), true));
		}

		// With no photos at all, one placeholder entry "empty" keeps the pager non-empty.
		if(imgList.size() == 0)
		{
			imgList.add(new ImageInfo("empty", false));
		}
		imageAdapter = new OtherCentreImagePageAdapter(getSupportFragmentManager(), imgList, radioAnnouncerInfo);
		viewpager_img.setAdapter(imageAdapter);

		ll_points.removeAllViews();
		// The size check in the loop condition means dots are added only when there are at least
		// two images; one image gets no dots.
		for(int i = 0; imgList.size() > 1 && i < imgList.size(); i++)
		{
			ImageView imageView = new ImageView(OtherCentreActivity.this);
			// Each dot is 20 by 20 pixels with an 8 dp right margin converted to pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.rightMargin = TDevice.dpToPixel(8);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.sl_vp_point_pink);
			// Only the first dot starts enabled, matching pager page 0 and lastPosition 0.
			if(i == 0)
				imageView.setEnabled(true);
			else
				imageView.setEnabled(false);
			ll_points.addView(imageView);
		}
		// Loads the member's clip into the shared player; onPlayerPrepared then reports its
		// duration.
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getVoice()))
			PlayUtil.getInstence().setFilePath(radioAnnouncerInfo.getVoice());

		// A non-empty favourite time means this member is already followed, so the followed icon
		// is shown.
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time()))
		{
			btn_attention.setImageResource(R.drawable.per_attention_d);
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time()))
		{
			tv_block.setText(R.string.btn_blocked);
		}
	}
	/**
	 * Colours the text after the first full-width colon red; for "Age：Not filled" only "Not
	 * filled" turns red; without a colon, indexOf gives -1 and the whole text is coloured.
	 */
	public void changeTextColor(TextView mTv)
	{
		String content = mTv.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf("：") + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTv.setText(style);
	}
	/**
	 * Sends delete or insert for the follow according to the cached favourite time, then flips the
	 * icon and marker only after the server confirms.
	 */
	private void insertFavorite()
	{
		try
		{
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String s = email + "lover" + password;
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
			params.setBodyEntity(entity);
			String url = "";
			if(!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time()))
				url = "https://api.sample-host.example/index.php/api_main/deleteFavorite";
			else
				url = "https://api.sample-host.example/index.php/api_main/insertFavorite";
			new HttpUtil().send(HttpRequest.HttpMethod.POST, url, params, new OnHttpLoadListener()
			{
				@Override
				public void onSuccess(String jsonData)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(jsonData);
						int code = jsonObject.getInt("code");
						if(code == 1)
						{
							if(!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time()))
							{
								btn_attention.setImageResource(R.drawable.per_attention);
								// An empty favourite time marks the member as not followed for the
								// next click.
								radioAnnouncerInfo.setFavorite_time("");
							}
							else
							{
								btn_attention.setImageResource(R.drawable.per_attention_d);
								// Any non-empty value marks the member as followed, so the next
								// click sends the delete request.
								radioAnnouncerInfo.setFavorite_time("abc");
							}
						}
						else
						{
							showToast(jsonObject.getString("msg"));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onFinished()
				{
					super.onFinished();
				}
				@Override
				public void onFailure(String arg1)
				{
					showToast(R.string.toast_network_fail);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Toggles the block in the same way as insertFavorite; the remove endpoint takes the id as
	 * block_id and the add endpoint as userid2.
	 */
	private void insertBlock()
	{
		try
		{
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String s = email + "lover" + password;
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			String url = "";
			if(!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time()))
			{
				url = "https://api.sample-host.example/index.php/api_me/deleteBlock";
				entity.addPart("block_id", new StringBody(radioAnnouncerInfo.getUserid()));
			}
			else
			{
				url = "https://api.sample-host.example/index.php/api_main/insertBlock";
				entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
			}

			// This call passes the multipart entity itself instead of RequestParams.
			new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener()
			{
				@Override
				public void onSuccess(String jsonData)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(jsonData);
						int code = jsonObject.getInt("code");
						if(code == 1)
						{
							if(!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time()))
							{
								showToast(getString(R.string.text_block_cancel) + getString(R.string.text_success));
								// Clearing the marker makes the next click send the insert request
								// again.
								radioAnnouncerInfo.setBlock_byme_time("");
								tv_block.setText(R.string.btn_block);
							}
							else
							{
								showToast(R.string.toast_block_success);
								radioAnnouncerInfo.setBlock_byme_time("abc");
								tv_block.setText(R.string.btn_blocked);
							}
						}
						else
						{
							showToast(jsonObject.getString("msg"));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onFinished()
				{
					super.onFinished();
				}
				@Override
				public void onFailure(String arg1)
				{
					showToast(R.string.toast_network_fail);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onPlayerPrepared(int duration)
	{
		// The slider listener is attached only once the clip is prepared, so seeking uses a known
		// duration.
		seekbar.setRangeSliderListener(this);
		tv_timeRight.setText(StringUtils.simpleTime(duration));
	}
	@Override
	public void onPlayerCompletion()
	{
		// Resets the slider and time label to zero for the next play.
		seekbar.reset();
		tv_timeLeft.setText(StringUtils.simpleTime(0));
		// A completed play counts as seen only if at least one progress callback arrived, the info
		// is loaded, the screen is not closing, and no report has been sent yet.
		if(playedTime > 0 && radioAnnouncerInfo != null && !isFinishing() && radioAnnouncerInfo != null && sendBroadcast)
		{
			// Marks the member as seen locally and refreshes the photo pages, then reports it to
			// the server through ApiUtil.
			radioAnnouncerInfo.setSeen_time("abc");
			imageAdapter.notifyDataSetChanged();
			ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
		}
	}
	@Override
	public void onPlayerPlaying(int currenMilliSecond, int duration)
	{
		// Returns early when duration is zero, so the progress division below never divides by
		// zero.
		if(duration == 0) return;
		playedTime++;
		tv_timeRight.setText(StringUtils.simpleTime(duration));
		tv_timeLeft.setText(StringUtils.simpleTime(currenMilliSecond));

		// Maps playback position onto the slider scale; with max 100, position 30000 and duration
		// 120000, the thumb goes to 25.
		seekbar.setMinProgress(seekbar.getMax() * currenMilliSecond / duration);
		// After more than five progress callbacks the member is reported as seen once; clearing
		// sendBroadcast stops both this and the completion report from sending it again.
		if(playedTime > 5 && !isFinishing() && radioAnnouncerInfo != null && radioAnnouncerInfo != null && sendBroadcast)
		{
			radioAnnouncerInfo.setSeen_time("abc");
			imageAdapter.notifyDataSetChanged();
			ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
			sendBroadcast = false;
		}
	}
	@Override
	public void onBufferingUpdate(int percent, int duration)
	{
		// The slider's middle progress shows the buffered percent.
		seekbar.setMiddleProgress(percent);
	}
	private void showPromptDialog()
	{
		// Prompts the local user to record a voice clip; the right button opens the recorder with
		// recordIndex 1, and the other buttons do nothing.
		Button2Dialog dialog = new Button2Dialog(OtherCentreActivity.this, R.string.dialog_comment_btn_right, R.string.dialog_listenme_ok, R.string.dialog_listenme_msg);
		dialog.show();
		dialog.setOnDialogClickListener(new OnDialogClickListener()
		{
			@Override
			public void onRightClick(Dialog dialog)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("recordIndex", 1);
				openActivity(RecordVoiceActivity.class, bundle);
			}
			@Override
			public void onLeftClick(Dialog dialog)
			{

			}
			@Override
			public void onClick(Dialog dialog)
			{

			}
		});
	}
	/**
	 * Keeps this screen in sync with favourite changes made elsewhere and re-renders when SIP
	 * registration succeeds.
	 */
	class ReceiveBroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtils.w("--ReceiveBroadCast---");
			if(intent.getAction().equals(AppConfig.ACTION_FAVORITE_USER))
			{
				String favorite_user_id = intent.getStringExtra("userId");
				// Applies a broadcast only if it names the member shown here and the info is
				// already loaded.
				if(radioAnnouncerInfo != null && radioAnnouncerInfo.getUserid().equals(favorite_user_id))
				{
					btn_attention.setImageResource(R.drawable.per_attention_d);
					radioAnnouncerInfo.setFavorite_time("abc");
				}
			}
			else if(intent.getAction().equals(AppConfig.ACTION_UNFAVORITE_USER))
			{
				String unfavorite_user_id = intent.getStringExtra("userId");
				if(radioAnnouncerInfo != null && radioAnnouncerInfo.getUserid().equals(unfavorite_user_id))
				{
					btn_attention.setImageResource(R.drawable.per_attention);
					radioAnnouncerInfo.setFavorite_time("");
				}
			}
			else if(intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS))
			{
				// Re-running setData lets the call button become enabled now that SIP registration
				// has succeeded.
				setData();
			}
		}
	}
}
