/*
 * Shows one audio record's detail page: a header with the poster's avatar, identity badge, name,
 * category, time, a playback layout and like, favorite, report and comment controls, above a paged
 * list of comments. The record passed in the arguments fills the header at once; onCreateView then
 * asks the server for a fresh copy, and setData applies it, starts comment loading and broadcasts
 * the result. Every request is a multipart POST built the same way: stored email and password, a
 * short derived "s" value, the language where sent, and one record id. Like, favorite and comment
 * responses update the shared recordAudioInfo and the header counters in place. On destroy, any
 * listened time is reported before the player is released.
 */
package com.lorlevo.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.FMFineDetailActivity;
import com.lorlevo.app.activity.OtherCentreActivity;
import com.lorlevo.app.adapter.RadioDetailMessageAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.bean.CommentInfo;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.OtherRecordLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lorlevo.app.widget.ReportDialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RadioDetailFragment extends BaseFragment implements
		View.OnTouchListener, RefreshListView.OnLoadMoreListener {

	/**
	 * Index of this page, read from the arguments and sent back in the update broadcast from
	 * setData.
	 */
	int position;

	private RefreshListView listView;
	private RadioDetailMessageAdapter adapter;
	/**
	 * Backing list shared with the adapter: new comments are inserted at index 0, and its size is
	 * the start offset for the next page.
	 */
	private List<CommentInfo> datas = new ArrayList<CommentInfo>();
	private LoadingStateLayout loadingStateLayout;

	/**
	 * Starts as the object from the arguments and is replaced by the server copy once
	 * getRecordByID succeeds, so handlers that run later read the refreshed fields.
	 */
	private RecordAudioInfo recordAudioInfo;// 音頻數據

	private ImageView img_user_state;// 用戶狀態
	private ImageView img_msgHead;// 评论头像
	private ImageView img_head;// 用戶頭像
	private ImageButton btn_enjoy_collect;// 收藏
	private EditText et_message;// 评论输入框
	private TextView tv_enjoy_good;// 点赞数
	private TextView tv_enjoy_message;// 评论数

	private OtherRecordLayout otherRecordLayout;// 录音布局

	/**
	 * Remembers whether the passed-in record had a seen time, because the server copy that
	 * replaces recordAudioInfo may not carry it.
	 */
	private boolean isHaveSeen_time;// 是否已看過

	protected boolean isCreate = false;
	private boolean isVisibleToUser = false;
	/**
	 * Created on first use in hideKeyboard and then kept.
	 */
	private InputMethodManager manager;// 键盘

	/**
	 * initView must run before getRecordByID, because the response handler writes into the header
	 * views that initView creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radio_detail, null);

		initView(view);

		getRecordByID();

		return view;
	}

	/**
	 * Builds the list header from the argument record, so this relies on onCreate having already
	 * read recordAudioInfo.
	 */
	protected void initView(View view) {

		// Passing this registers the fragment as the click handler, which lets a tap on the error
		// state retry the load through onClick.
		loadingStateLayout = ViewHolder.get(view, R.id.loadingStateLayout, this);
		loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
		listView = ViewHolder.get(view, R.id.listView);
		listView.setOnLoadListener(this);

		// All record controls live in this header view, which scrolls with the comments instead of
		// staying fixed above them.
		View head = View.inflate(getActivity(),
				R.layout.layout_radio_detail_head, null);

		img_head = ViewHolder.get(head, R.id.img_head, this);// 頭像
		// Only identity values 1, 2 and 3 set a badge; any other value leaves the layout's default
		// image.
		img_user_state = ViewHolder.get(head, R.id.img_user_state);// 用戶身份

		// 身份狀態 1,2,3
		if (recordAudioInfo.getIdentity() == 1) {
			img_user_state.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_user_secret));
		} else if (recordAudioInfo.getIdentity() == 2) {
			img_user_state.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_user_voice));
		} else if (recordAudioInfo.getIdentity() == 3) {
			img_user_state.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_user_lover));
		}

		TextView name = ViewHolder.get(head, R.id.tv_name);// 用戶暱稱
		TextView cat = ViewHolder.get(head, R.id.tv_cat);// 主題
		TextView time = ViewHolder.get(head, R.id.tv_time);// 更新時間
		// 錄音播放佈局
		otherRecordLayout = ViewHolder.get(head, R.id.layout_record);

		img_msgHead = ViewHolder.get(head, R.id.img_msgHead);// 用戶頭像
		et_message = ViewHolder.get(head, R.id.et_message);// 評論內容
		et_message.setOnTouchListener(this);
		ViewHolder.get(head, R.id.btn_sendMessage, this);// 發送評論
		ViewHolder.get(head, R.id.btn_enjoy_good, this);// 點贊
		btn_enjoy_collect = ViewHolder.get(head, R.id.btn_enjoy_collect, this);// 添加收藏
		tv_enjoy_good = ViewHolder.get(head, R.id.tv_enjoy_good);// 赞
		tv_enjoy_message = ViewHolder.get(head, R.id.tv_enjoy_message);// 留言
		ViewHolder.get(head, R.id.btn_enjoy_report, this);// 投诉按钮

		// The header is added before setAdapter is called.
		listView.addHeaderView(head);

		adapter = new RadioDetailMessageAdapter(getActivity(), datas);
		listView.setAdapter(adapter);

		// 设置数据
		String head_url = null;
		// The avatar comes from file, falls back to file2, and stays null if both are empty; that
		// null is passed to GlideUtil.load_c as is.
		if (!StringUtils.isEmpty(recordAudioInfo.getFile())) {
			head_url = recordAudioInfo.getFile();
		} else if (!StringUtils.isEmpty(recordAudioInfo.getFile2())) {
			head_url = recordAudioInfo.getFile2();
		}

		GlideUtil.load_c(getActivity(), head_url, img_head);
		name.setText(recordAudioInfo.getNickname());
		cat.setText(recordAudioInfo.getCategory());
		time.setText(StringUtils.friendly_time2(recordAudioInfo.getUpdatetime()));

		// Any non-empty seen time counts as seen; setData reapplies a marker later so the
		// refreshed record keeps this state.
		if (!StringUtils.isEmpty(recordAudioInfo.getSeen_time())) {
			isHaveSeen_time = true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both argument keys are read without a null check, so the fragment must be created with a
		// Bundle holding "position" and "RecordAudioInfo".
		position = getArguments().getInt("position");
		recordAudioInfo = (RecordAudioInfo) getArguments().getSerializable(
				"RecordAudioInfo");
	}

	public RecordAudioInfo getRecordAudioInfo() {
		return recordAudioInfo;
	}

	/**
	 * Playback is paused on every call except one where the page is visible and isCreate is true;
	 * the null check covers calls that arrive before initView has built the layout.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		this.isVisibleToUser = isVisibleToUser;

		if (isVisibleToUser && isCreate) {
			// 可見時無需處理
		} else {
			if (otherRecordLayout != null) {
				otherRecordLayout.pause();
			}
		}
	}

	/**
	 * While a finger is on the comment box, the parent is told not to intercept, so dragging
	 * inside the box is not taken over by the list; ACTION_UP hands control back.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		case R.id.et_message:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;

		default:
			break;
		}

		// Returning false leaves the event to the EditText, so focus and cursor placement still
		// work.
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_head:// 點開用戶空間或通訊錄Fine_user_detail

			Bundle bundle = new Bundle();
			// An is_fine value of exactly "N" opens the user's centre by user id; any other value
			// opens the fine detail page with a new UserFineInfo built from that id.
			if (recordAudioInfo.getIs_fine().equals("N")) {
				bundle.putString("userId", recordAudioInfo.getUserid());
				openActivity(OtherCentreActivity.class, bundle);

			} else {
				UserFineInfo info = new UserFineInfo(recordAudioInfo.getUserid());
				bundle.putSerializable("UserFineInfo", info);
				openActivity(FMFineDetailActivity.class, bundle);

			}

			break;

		case R.id.btn_enjoy_good:// 點贊
			insertRecordLike();
			break;

		case R.id.btn_sendMessage:// 评论

			// A non-empty block time shows the block dialog instead of sending, so blocked users
			// never reach insertRecordComment.
			if (!StringUtils.isEmpty(recordAudioInfo.getBlock_time())) {
				DialogUtil.showBlackDialog(getActivity());
			} else {
				insertRecordComment();
			}

			break;

		case R.id.btn_enjoy_collect:// 加入收藏
			insertRecordFavorite();
			break;

		case R.id.btn_enjoy_report:// 投诉
			new ReportDialog(getActivity(), recordAudioInfo).show();
			break;
		case R.id.loadingStateLayout:
			// Retries the record load only when the network is up, showing the loading state
			// first; otherwise it shows a toast and leaves the error state in place.
			if (!isNetworkConnected()) {
				showToast(R.string.toast_network_fail);
			} else {
				loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
				getRecordByID();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts a like for the current record; on code 1 it adds one to the local count and shows it,
	 * without fetching the server total.
	 */
	private void insertRecordLike() {
		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			RequestParams params = new RequestParams();
			MultipartEntity entityParams = new MultipartEntity();

			// Every request in this class repeats these credential parts, so a change to the
			// request format has to be made in each method.
			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			// The "s" part is the first eight characters of MD5Util.encode applied to email, then
			// "lover", then password; for example email "a" and password "b" encode the string
			// "aloverb".
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			entityParams.addPart("lang", new StringBody(lang));
			// Record id precedence, used by every request here: r_record_id if non-empty, else rid
			// if non-empty, else record_id as is, even if empty.
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(entityParams);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(
					HttpRequest.HttpMethod.POST,
					"https://api.radiohost.example/index.php/api_main/insertRecordLike",
					params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);
								// A response counts as success only when "code" is 1; any other
								// code shows the server's "msg", and unparsable JSON is only
								// printed.
								if (jsonObject.getInt("code") == 1) {
									recordAudioInfo.setLikes(recordAudioInfo
											.getLikes() + 1);
									tv_enjoy_good.setText(recordAudioInfo
											.getLikes() + "");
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
						}

						@Override
						public void onFailure(String errorInfo) {
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the favorite: the current record_favorite_time decides whether the delete or the
	 * insert endpoint is called, and a successful reply flips both the icon and that field.
	 */
	private void insertRecordFavorite() {
		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			RequestParams params = new RequestParams();
			MultipartEntity entityParams = new MultipartEntity();

			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			entityParams.addPart("lang", new StringBody(lang));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(entityParams);

			String url = null;

			// A non-empty favorite time means the record is already a favorite, so this request
			// removes it; empty means it adds it.
			if (!StringUtils.isEmpty(recordAudioInfo
					.getRecord_favorite_time())) {
				url = "https://api.radiohost.example/index.php/api_main/deleteRecordFavorite";
			} else {
				url = "https://api.radiohost.example/index.php/api_main/insertRecordFavorite";
			}

			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST, url, params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);
								if (jsonObject.getInt("code") == 1) {

									// This reads the field before it is changed, so it matches the
									// endpoint chosen when the request was sent, unless
									// recordAudioInfo was replaced in between.
									if (!StringUtils
											.isEmpty(recordAudioInfo
													.getRecord_favorite_time())) {
										btn_enjoy_collect
												.setImageResource(R.drawable.enjoy_collect);
										recordAudioInfo
												.setRecord_favorite_time("");
									} else {
										btn_enjoy_collect
												.setImageResource(R.drawable.enjoy_collect_d);
										// Only emptiness is ever checked, so any non-empty string
										// marks the record as a favorite until the next server
										// refresh replaces it.
										recordAudioInfo
												.setRecord_favorite_time("abc");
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
						}

						@Override
						public void onFailure(String errorInfo) {
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text is captured before the request is sent, so the local comment added on success shows
	 * what was actually posted even if the box changes while it is in flight.
	 */
	private void insertRecordComment() {

		final String message = et_message.getText().toString();

		// StringUtils.isEmpty stops an empty comment here with a toast, before any request is
		// built.
		if (StringUtils.isEmpty(message)) {
			showToast(R.string.toast_input_comment);
			return;
		}

		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			RequestParams params = new RequestParams();
			MultipartEntity entityParams = new MultipartEntity();

			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			entityParams.addPart("lang", new StringBody(lang));
			entityParams.addPart("comment", new StringBody(message));
			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(entityParams);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(
					HttpRequest.HttpMethod.POST,
					"https://api.radiohost.example/index.php/api_main/insertRecordComment",
					params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);
								if (jsonObject.getInt("code") == 1) {
									showToast(R.string.toast_comment_success);
									recordAudioInfo
											.setComments(recordAudioInfo
													.getComments() + 1);
									tv_enjoy_message.setText(recordAudioInfo
											.getComments() + "");
									et_message.setText("");

									// Builds the new comment from the signed-in user's profile and
									// inserts it at the top, so it shows without reloading the
									// list.
									CommentInfo commentInfo = new CommentInfo();
									commentInfo.setMember_id(userInfo.getMid());
									commentInfo.setNickname(userInfo
											.getNickname());
									commentInfo.setIdentity_name(userInfo
											.getIdentity_name());
									commentInfo.setComment(message);
									commentInfo.setIdentity(userInfo
											.getIdentity() + "");
									commentInfo.setFile(userInfo.getFile());

									// Inserting also grows datas.size(), which moves the start
									// offset of the next onLoadMore by one.
									datas.add(0, commentInfo);
									adapter.notifyDataSetChanged();

									// 隱藏鍵盤
									hideKeyboard();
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
						}

						@Override
						public void onFailure(String errorInfo) {
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns early when detached, since the activity supplies both the service and the focused
	 * view's window token.
	 */
	private void hideKeyboard() {
		if (getActivity() == null) {
			return ;
		}
		if (manager == null) {
			manager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		// Skips hiding when the window's soft input mode is already the hidden state; otherwise it
		// needs a focused view, because hideSoftInputFromWindow takes that view's window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (manager != null) {
				if (getActivity().getCurrentFocus() != null) {
					manager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * Order matters here: pause first, then read the listened time and report it, and release
	 * last, since the time is read from the layout before it is released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (otherRecordLayout != null) {
			otherRecordLayout.pause();
		}

		// Only a positive listened time is reported; zero or less sends nothing.
		if (null != otherRecordLayout && otherRecordLayout.getListendTime() > 0) {
			insertRecordListen(otherRecordLayout.getListendTime());
		}
		if (otherRecordLayout != null) {
			otherRecordLayout.release();
		}
	}

	/**
	 * Reports how long the record was played, sent as "duration", and on code 1 updates the cached
	 * user's chat points for charged records.
	 */
	private void insertRecordListen(int listenTime) {
		LogUtils.w("===============增加聆聽廣播紀錄====================");
		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			RequestParams params = new RequestParams();
			MultipartEntity entityParams = new MultipartEntity();

			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			entityParams.addPart("lang", new StringBody(lang));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}

			// listenTime is sent as its decimal string, for example 42 becomes "42".
			entityParams.addPart("duration",
					new StringBody(listenTime + ""));

			params.setBodyEntity(entityParams);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(
					HttpRequest.HttpMethod.POST,
					"https://api.radiohost.example/index.php/api_recorder/insertRecordListen",
					params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);
								if (jsonObject.getInt("code") == 1) {
									// 收費廣播扣除chat_point
									if (recordAudioInfo.isCharge()) {
										// Changes only the cached user object from AppContext:
										// when the record is charged it subtracts 170 from its
										// chat points, with no floor at zero.
										AppContext.getUserInfo().setChat_point(
												AppContext.getUserInfo().getChat_point() - 170);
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
						}

						@Override
						public void onFailure(String errorInfo) {
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the full record; success replaces recordAudioInfo and calls setData, and failure shows
	 * the network error state that the retry click in onClick depends on.
	 */
	private void getRecordByID() {
		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			RequestParams params = new RequestParams();
			MultipartEntity entityParams = new MultipartEntity();

			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}

			params.setBodyEntity(entityParams);
			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(
					HttpRequest.HttpMethod.POST,
					"https://api.radiohost.example/index.php/api_recorder/getRecordByID",
					params,
					new OnHttpLoadListener() {

						@Override
						public void onSuccess(String responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo);
								if (jsonObject.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();
									// The parsed object replaces the argument copy, so fields the
									// server leaves out become Gson defaults rather than keeping
									// the old values.
									recordAudioInfo = gson.fromJson(
											jsonObject.getString("data"),
											RecordAudioInfo.class);
									setData();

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
							// The loading layout is hidden here once the request finishes.
							loadingStateLayout
									.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
						}

						@Override
						public void onFailure(String errorInfo) {
							// The error state stays clickable, so tapping it goes through onClick
							// and calls getRecordByID again.
							loadingStateLayout
									.setErrorType(LoadingStateLayout.NETWORK_ERROR);
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 數據填充
	private void setData() {

		// Reapplies a non-empty seen marker to the server copy when the argument record had one;
		// only emptiness is checked elsewhere, so the text itself does not matter.
		if (isHaveSeen_time) {
			recordAudioInfo.setSeen_time("abc");
		}

		// 判斷record_favorite_time
		if (!StringUtils.isEmpty(recordAudioInfo.getRecord_favorite_time())) {
			// The favorite icon follows the same emptiness rule that insertRecordFavorite uses to
			// choose its endpoint.
			btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect_d);
		} else {
			btn_enjoy_collect.setImageResource(R.drawable.enjoy_collect);
		}

		// Refreshes the inherited userInfo, which insertRecordComment later reads to build local
		// comments.
		userInfo = AppContext.getUserInfo();
		if (userInfo != null && userInfo.getFile() != null) {
			GlideUtil.load_c(getActivity(), userInfo.getFile(), img_msgHead,
					R.drawable.answer_no_photo_m);
		} else {
			// When there is no user file, the default image is replaced only for gender "F"; other
			// values keep the layout's image.
			if (AppContext.getUserInfo().getGender().equals("F")) {
				img_msgHead.setImageResource(R.drawable.answer_no_photo_w);
			}
		}

		// The player gets the refreshed record only here, after the server copy arrives.
		otherRecordLayout.setRecodeAudio(recordAudioInfo);

		// likes||comments
		tv_enjoy_good.setText(recordAudioInfo.getLikes() + "");
		tv_enjoy_message.setText(recordAudioInfo.getComments() + "");

		// Comment loading starts here, after the record is refreshed, through the list view where
		// this fragment is registered as load listener.
		listView.onLoadMore();
		
		// 廣播更新條目
		Intent intent = new Intent("RecordAudioInfo");
		// Sends the refreshed record and this page's position under the action "RecordAudioInfo"
		// so a receiver can match it to its entry.
		intent.putExtra("RecordAudioInfo", recordAudioInfo);
		intent.putExtra("position", position);
		getActivity().sendBroadcast(intent);

	}

	/**
	 * Each page starts at the number of comments already held, so after 20 comments the next
	 * request asks from start 20.
	 */
	@Override
	public void onLoadMore() {
		getCommentData(datas.size(), mCount);
	}

	/**
	 * Loads one page of comments; startIndex 0 replaces the list and any other start appends, and
	 * a short page turns off further loading.
	 */
	private void getCommentData(final int startIndex, final int count) {
		try {

			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");

			MultipartEntity entityParams = new MultipartEntity();

			entityParams.addPart("m", new StringBody(email));
			entityParams.addPart("p", new StringBody(password));
			String s_string = email + "lover" + password;
			entityParams.addPart("s",
					new StringBody(MD5Util.encode(s_string).substring(0, 8)));

			if (!StringUtils.isEmpty(recordAudioInfo.getR_record_id())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getR_record_id()));
			} else if (!StringUtils.isEmpty(recordAudioInfo.getRid())) {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRid()));
			} else {
				entityParams.addPart("record_id", new StringBody(
						recordAudioInfo.getRecord_id()));
			}
			// Paging is by offset and size: "start" is the index of the first comment and
			// "numbers" is how many to return.
			entityParams.addPart("start", new StringBody(String.valueOf(startIndex)));
			entityParams.addPart("numbers", new StringBody(String.valueOf(count)));

			HttpUtil httpUtil = new HttpUtil();
			httpUtil.send(HttpRequest.HttpMethod.POST,
					"https://api.radiohost.example/index.php/api_recorder/getRecordCommentsByID", entityParams,
					new OnHttpLoadListener() {
						@Override
						public void onSuccess(String responseInfo) {
							try {

								// The list is cleared before the response code is checked, so a
								// first-page reply that fails leaves the list empty.
								if (startIndex == 0) {
									datas.clear();
								}

								JSONObject jsonObject = new JSONObject(
										responseInfo);
								if (jsonObject.getInt("code") == 1) {
									Gson gson = new GsonBuilder()
											.enableComplexMapKeySerialization()
											.create();

									List<CommentInfo> tempDatas = gson
											.fromJson(
													jsonObject.getString("data"),
													new TypeToken<List<CommentInfo>>() {
													}.getType());

									// A null or empty page adds nothing; a page smaller than
									// count, for example 7 when 10 were asked for, means the end
									// was reached.
									if (null != tempDatas && tempDatas.size() > 0) {
										datas.addAll(tempDatas);

										if (tempDatas.size() < count) {
											listView.setCanLoadMore(false);
										}
									}

									// When no comments exist at all, loading more is turned off
									// and the adapter is left unchanged.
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
							// Both refresh and load-more indicators are ended here, whatever the
							// result, so the list does not stay in a loading state.
							listView.onRefreshComplete();
							listView.onLoadMoreComplete();
						}

						@Override
						public void onFailure(String errorInfo) {
							// 加載失敗
							showToast(R.string.toast_network_fail);
						}
					}

			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
