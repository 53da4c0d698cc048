/*
 * Shows one recorded audio item and lets the signed-in user like it, comment on it, page through
 * its comments and switch whether it is charged. onCreate reads the record from the launching
 * intent, fills the list header from it, then getRecordByID fetches fresh details; setData applies
 * them and starts comment paging, which onLoadMore drives through getCommentData. Every request is
 * a multipart POST carrying the stored email and password, an eight-character signature and a
 * record id picked by the same three-way fallback. The recordAudioInfo field is shared by all
 * callbacks and is replaced once the server details arrive.
 */
package com.lorlevo.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.RadioDetailMessageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PlayUtil;
import com.lorlevo.app.util.RecorderAndPlayUtil;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.MyRecordLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**录音详情
 */
public class RecordAudioDetailActivity extends BaseActivity implements View.OnTouchListener, RefreshListView.OnLoadMoreListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Starts as the record passed in the intent under "RecordAudioInfo" and is replaced by the
	 * server copy in getRecordByID; every request reads its record id from whichever object is
	 * current.
	 */
	private RecordAudioInfo recordAudioInfo;
	private LoadingStateLayout loadingStateLayout;
	private RefreshListView listView;
	private RadioDetailMessageAdapter adapter;
	/**
	 * Shared by the adapter and the paging logic: its size is the next comment start offset, and
	 * new local comments are inserted at index 0.
	 */
	private List<CommentInfo> datas = new ArrayList<CommentInfo>();

	private MyRecordLayout layout_record;

	private TextView tv_enjoy_good;

	private TextView tv_enjoy_message;
	private EditText et_message;

	/**
	 * Shown with a switch-style drawable; its listener is detached while setData sets its state so
	 * that loading data does not send a charge update.
	 */
	private CheckBox ck_isCharge;

	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio_detail);
		// Must run before initView, which reads this object to fill the header.
		recordAudioInfo = (RecordAudioInfo) getIntent().getSerializableExtra("RecordAudioInfo");
		initView();
		getRecordByID();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		super.initView();
		setActivityTitle(R.string.text_sldingmenu_10);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
		// Shows the loading state until the getRecordByID request finishes.
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

		listView = (RefreshListView) getViewById(R.id.listView);
		listView.setOnLoadListener(this);

		View headview = View.inflate(RecordAudioDetailActivity.this, R.layout.layout_myradio_detail_head, null);
		// 录音者头像
		ImageView img_head = (ImageView) ViewHolder.get(headview, R.id.img_head);
		// 录音者名字
		TextView tv_name = (TextView) ViewHolder.get(headview, R.id.tv_name);
		// 收益
		TextView tv_earnings = (TextView) ViewHolder.get(headview, R.id.tv_earnings);
		// 日期
		TextView tv_time = (TextView) ViewHolder.get(headview, R.id.tv_time);
		// 音频播放条
		layout_record = (MyRecordLayout) ViewHolder.get(headview, R.id.layout_record);

		// 评论头像
		ImageView img_msgHead = (ImageView) ViewHolder.get(headview, R.id.img_msgHead);

		// 评论输入框
		et_message = (EditText) ViewHolder.get(headview, R.id.et_message);
		// Lets onTouch keep the list from taking scroll gestures that start in the comment box.
		et_message.setOnTouchListener(this);
		// 发表评论按钮
		ViewHolder.get(headview, R.id.btn_sendMessage, this);
		// 点赞数
		tv_enjoy_good = (TextView) ViewHolder.get(headview, R.id.tv_enjoy_good);
		// 评论数
		tv_enjoy_message = (TextView) ViewHolder.get(headview, R.id.tv_enjoy_message);
		// 点赞按钮
		ViewHolder.get(headview, R.id.btn_enjoy_good, this);

		// 是否收费
		ck_isCharge = (CheckBox) ViewHolder.get(headview, R.id.ck_isCharge);
		// Attached here and again after each programmatic update in setData.
		ck_isCharge.setOnCheckedChangeListener(this);
		Drawable drawableRight = getResources().getDrawable(R.drawable.checkbox_setting_on_off);
		// Fixes the toggle drawable at 46 by 23 dp; setCompoundDrawables uses these bounds instead
		// of the drawable's own size.
		drawableRight.setBounds(0, 0, TDevice.dpToPixel(46), TDevice.dpToPixel(23));
		ck_isCharge.setCompoundDrawables(null, null, drawableRight, null);

		// 设置录音者头像：current user's avatar
		GlideUtil.load_c(this, userInfo.getFile(), img_head, true);
		// 评论头像：current user's avatar
		GlideUtil.load_c(this, userInfo.getFile(), img_msgHead, true);
		// 录音者身份 + 用户名：the identity + username of the audio file owner
		tv_name.setText(recordAudioInfo.getIdentity_name() + "：" + recordAudioInfo.getNickname());
		// 录音日期：date of the recorded audio
		tv_time.setText(StringUtils.friendly_time2(recordAudioInfo.getUpdatetime()));
		// Like and comment counts are not set here; they wait for the fresh record in setData.
		tv_earnings.setText(String.format(getString(R.string.text_shouyi), recordAudioInfo.getProfit()));

		// The header scrolls with the comments, so the header views live inside the list rather
		// than above it.
		listView.addHeaderView(headview);
		// The adapter is built over the same datas list that the comment requests fill.
		adapter = new RadioDetailMessageAdapter(this, datas);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 触摸评论输入框时不让父控件拦截滑动，抬起后恢复
		switch (v.getId()) {
		case R.id.et_message:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}

			break;
		}
		// Returning false leaves the event to the EditText, so cursor placement and focus still
		// work.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loadingStateLayout:
			// The loading layout is registered as clickable, so tapping it retries; with no
			// network it only shows a toast and keeps the current state.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
				return;
			}
			loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
			getRecordByID();
			break;
		case R.id.btn_sendMessage:
			insertRecordComment();
			break;
		case R.id.btn_enjoy_good:
			insertRecordLike();
			break;
		default:
			break;
		}
	}

	/**
	 * 生命周期方法调用时要暂停播放
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Both the header player and the PlayUtil singleton are paused, so nothing keeps playing
		// once the screen is hidden.
		layout_record.pause();
		PlayUtil.getInstence().pause();
	}

	/**
	 * 退出时暂停播放,释放音效播放器
	 */
	@Override
	protected void onDestroy() {
		RecorderAndPlayUtil.getInstence().pause();
		// Released before super.onDestroy while the header view still exists.
		layout_record.releaseEffects();
		super.onDestroy();
	}

	/**
	 * 录音点赞
	 */
	private void insertRecordLike() {
		try {
			String username = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			// The signature is the first 8 characters of the MD5 of username, the literal "lover"
			// and password joined; the same recipe is repeated in each request below.
			String signature = username + "lover" + password;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signature).substring(0, 8)));

			multipartEntity.addPart("lang", new StringBody(lang));

			// Record id fallback used by every request: r_record_id if non-empty, else rid if
			// non-empty, else record_id as is; e.g. an empty r_record_id and rid "42" sends "42".
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			} else {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(multipartEntity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiohub.example/index.php/api_main/insertRecordLike", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject j = new JSONObject(json);
						if (j.getInt("code") == 1) {
							// On success the count is bumped locally instead of reloading the
							// record.
							recordAudioInfo.setLikes(recordAudioInfo.getLikes() + 1);
							tv_enjoy_good.setText(recordAudioInfo.getLikes() + "");
						} else {
							showToast(j.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					// The like request leaves the loading layout untouched, unlike getRecordByID.
					super.onFinished();
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对录音进行评论
	 */
	private void insertRecordComment() {
		// Marked final so the success callback can put the same text in the locally built comment.
		final String comment = et_message.getText().toString();

		// An empty comment stops here with a toast and sends nothing.
		if (StringUtils.isEmpty(comment)) {
			showToast(R.string.toast_input_comment);
			return;
		}

		try {
			String username = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			String signature = username + "lover" + password;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signature).substring(0, 8)));

			multipartEntity.addPart("lang", new StringBody(lang));

			multipartEntity.addPart("comment", new StringBody(comment));
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			} else {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(multipartEntity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiohub.example/index.php/api_main/insertRecordComment", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject j = new JSONObject(json);
						if (j.getInt("code") == 1) {
							// 提示评论成功
							showToast(R.string.toast_comment_success);
							// The local count and the list are updated without a reload; the new
							// entry uses the current user's profile fields.
							recordAudioInfo.setComments(recordAudioInfo.getComments() + 1);
							tv_enjoy_message.setText(recordAudioInfo.getComments() + "");
							et_message.setText("");
							CommentInfo c = new CommentInfo();
							c.setMember_id(userInfo.getMid());
							c.setNickname(userInfo.getNickname());
							c.setIdentity_name(userInfo.getIdentity_name());
							c.setIdentity(userInfo.getIdentity() + "");
							c.setComment(comment);
							c.setFile(userInfo.getFile());
							// Inserted at the top; this also raises datas.size(), which onLoadMore
							// uses as the next start offset.
							datas.add(0, c);
							adapter.notifyDataSetChanged();
							// 隐藏软键盘
							hideKeyboard();
						} else {
							showToast(j.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Skips the call when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view
		// has focus, since getCurrentFocus would be null and its window token could not be read.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && this.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 通过id获取录音信息
	 */
	private void getRecordByID() {
		try {
			String username = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			String signature = username + "lover" + password;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signature).substring(0, 8)));

			// Uses the intent copy's ids, since this request is what replaces it.
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			} else {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(multipartEntity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiohub.example/index.php/api_recorder/getRecordByID", params, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject j = new JSONObject(json);
						// Any code other than 1 shows the server msg and leaves the intent copy in
						// place, so setData does not run and comments are not loaded.
						if (j.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							// Replaces the shared record; later requests then pick their record id
							// from the server copy.
							recordAudioInfo = gson.fromJson(j.getString("data"), RecordAudioInfo.class);
							setData();
						} else {
							showToast(j.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Runs on both outcomes; the failure path sets NETWORK_ERROR, so the order in
					// which HttpUtil calls onFailure and onFinished decides which state stays
					// visible.
					loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
				}

				@Override
				public void onFailure(String error) {
					loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置页面数据
	 */
	private void setData() {
		// 录音播放
		layout_record.setRecodeAudio(recordAudioInfo);
		// 录音点赞数：number of likes
		tv_enjoy_good.setText("" + recordAudioInfo.getLikes());
		// 录音評論数：number of comments for the record
		tv_enjoy_message.setText("" + recordAudioInfo.getComments());

		// Comment loading starts only after the record details arrive, so the comment requests use
		// the refreshed record ids.
		listView.onLoadMore();

		// 录音是否收费
		ck_isCharge.setOnCheckedChangeListener(null);
		if (recordAudioInfo.isCharge()) {
			ck_isCharge.setChecked(true);
		} else {
			ck_isCharge.setChecked(false);
		}
		ck_isCharge.setOnCheckedChangeListener(this);
	}

	@Override
	public void onLoadMore() {
		// Paging by offset: with mCount 10 and 10 comments held, the next request asks for start
		// 10 and 10 items.
		getCommentData(datas.size(), mCount);
	}

	/**
	 * 获取该录音的评论数据
	 */
	private void getCommentData(final int startIndex, final int count) {
		try {
			String username = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			String signature = username + "lover" + password;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signature).substring(0, 8)));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			} else {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}
			multipartEntity.addPart("start", new StringBody(String.valueOf(startIndex)));
			multipartEntity.addPart("numbers", new StringBody(String.valueOf(count)));

			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiohub.example/index.php/api_recorder/getRecordCommentsByID", multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String response) {
					try {
						// Start 0 means a fresh first page, so held comments are dropped before
						// the response is read; this happens even when the response code is not 1.
						if (startIndex == 0) {
							datas.clear();
						}
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("code") == 1) {
							Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
							List<CommentInfo> commentInfos = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<CommentInfo>>() {
							}.getType());
							if (commentInfos != null && commentInfos.size() > 0) {
								datas.addAll(commentInfos);
								// A short page ends paging: asking for 10 and getting 4 means no
								// more comments.
								if (commentInfos.size() < count) {
									listView.setCanLoadMore(false);
								}
							}
							// An empty result with nothing held also turns off load-more, and the
							// adapter is not refreshed.
							if (datas.size() == 0) {
								listView.setCanLoadMore(false);
							} else {
								adapter.setData(datas);
							}
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Both list indicators are reset whatever the outcome, so the list is not left
					// in a loading state.
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only turning the charge on is checked against duration; turning it off always goes
		// straight to the server.
		if (isChecked) {
			// audio file length shoud larger than five mins
			if (recordAudioInfo.getDuration() < 300) {
				showToast(R.string.text_recordactivity_time5_prompt);
				// The listener is still attached, so this call re-enters onCheckedChanged with
				// false and sends setCharge(false).
				ck_isCharge.setChecked(false);
			} else {
				setCharge(isChecked);
			}
		} else {
			setCharge(isChecked);
		}
	}

	/**
	 * 设置录音是否收费
	 */
	private void setCharge(final boolean isCharge) {
		try {
			String username = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity multipartEntity = new MultipartEntity();
			multipartEntity.addPart("m", new StringBody(username));
			multipartEntity.addPart("p", new StringBody(password));
			String signature = username + "lover" + password;
			multipartEntity.addPart("s", new StringBody(MD5Util.encode(signature).substring(0, 8)));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRid()));
			} else {
				multipartEntity.addPart("record_id", new StringBody(recordAudioInfo.getRecord_id()));
			}

			// The server takes the flag as "Y" or "N".
			if (isCharge) {
				multipartEntity.addPart("is_charge", new StringBody("Y"));
			} else {
				multipartEntity.addPart("is_charge", new StringBody("N"));
			}

			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.audiohub.example/index.php/api_recorder/resetRec_is_charge", multipartEntity, new OnHttpLoadListener() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("code") == 1) {
							// The record's flag is updated only after the server confirms; the
							// checkbox already holds this state, so setChecked does not fire the
							// listener again. On failure or a non-1 code the checkbox keeps the
							// user's new state while the record keeps the old flag.
							if (isCharge) {
								recordAudioInfo.setIs_charge("Y");
								ck_isCharge.setChecked(true);
							} else {
								recordAudioInfo.setIs_charge("N");
								ck_isCharge.setChecked(false);
							}
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
					super.onFinished();
					// Resets the list indicators the same way the comment request does.
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
				}

				@Override
				public void onFailure(String error) {
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
