/*
 * Runs a one-to-one private chat screen with the partner whose profile arrives in the intent. It
 * loads the latest local messages through RongIMClient and lets the user send text, hold-to-record
 * voice, camera or gallery images, and gift notices, with follow, block, report and authorize
 * actions in a popup. Every outgoing message goes through sendMessage. For users whose gender is
 * not "F", it first asks the server for the partner's current message-charge setting, then posts
 * GET_MSG_CHARGE to the handler so that sendMsg does the balance check and the send. The same
 * handler drives the recording countdown and the microphone level animation. A broadcast receiver
 * appends pushed messages and refreshes the call button once SIP registration succeeds.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.ChatMessageAdapter;
import com.lorlevo.app.adapter.ExpressionAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.util.CallPhoneButtonClickUtil;
import com.lorlevo.app.util.ChatVoiceRecorder;
import com.lorlevo.app.util.DialogUtil;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PasteImageList;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.photocropper.BitmapUtil;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.ReportDialog;
import com.lorlevo.app.widget.SendChatGiftDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Besides handling clicks, the activity serves as the gift grid's item listener, as the
 * CropHandler that launches the picker intents, and as the gift dialog's success listener that
 * turns a purchase into a chat notice.
 */
public class ChatActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, CropHandler, SendChatGiftDialog.OnSendChatGiftSuccessListener {
    /**
     * Seconds left in the current recording, counted down once per WHAT_COUNTDOWN tick. The
     * elapsed length is always derived as MAX_TIME - recodeTime. Static fields are initialised
     * before instances, so this starts at 15.
     */
    private int                              recodeTime               = MAX_TIME;
    /**
     * Static, so it is shared by every instance of the screen. It is only ever set to RECORD_ING
     * or RECODE_END and is written in recordStart, cacelRecord, recordStop and resetView.
     */
    private static int                       RECODE_STATE             = 2;
    private static final int                 RECORD_ING               = 1;                                    // 正在录音
    private static final int                 RECODE_END               = 2;                                    // 结束录音
    /**
     * IMG_WIDTH and IMG_HEIGHT are copied into both the aspect ratio and the output size of
     * CropParams in showDialog.
     */
    private static final int                 IMG_HEIGHT               = 440;
    private static final int                 IMG_WIDTH                = 750;
    private static int                       MAX_TIME                 = 15;                                   // 最长录制时间，单位为秒
    private static int                       MIX_TIME                 = 2;                                    // 最短录制时间，单位为秒
    /**
     * The what codes the handler switches on. GET_MSG_CHARGE uses 3 so it never collides with the
     * countdown (1) or volume (2) codes.
     */
    private static final int                 GET_MSG_CHARGE           = 3;
    private static final int                 WHAT_COUNTDOWN           = 1;
    private static final int                 WHAT_VOICE               = 2;
    /**
     * Messages shown by the adapter, oldest first after getChatList reverses them. It stays null
     * until that callback runs. Send callbacks and the broadcast receiver append to it, then
     * notify the adapter.
     */
    private List<io.rong.imlib.model.Message> dataList;
    private ChatMessageAdapter               adapter;
    private PopupWindow                      morePopupWindow;                                                 // PopupWindow点击更多弹窗
    private InputMethodManager               manager;
    private EditText                         et_content;                                                      // 输入文字内容
    private Button                           btn_attention, btn_block,
            btn_report, btn_authorization;
    private View                             btn_chat_send;
    private View                             layout_add, layout_image;                                        // 加号区   图片区
    private ImageButton                      btn_chat_call;                                                       // 电话
    private View                             btn_chat_pen;                                                    // 笔图标
    private View                             btn_mic;                                                         // 进行语音切换按钮
    private TextView                         btn_record;                                                      // 录音按钮
    private View                             recordingContainer;                                              // 录音计时布局
    private ImageView                        micImage;                                                        // 录音计时显示图片
    private TextView                         recordingHint;                                                   // 录音过程文字提示
    private View                             layout_bigImage;
    private ImageView                        img_big;
    private TextView                         tv_imgPrompt;
    private GridView                         gridView;
    private ListView                         listView;
    private String                           voiceName;
    private String                           giftImageName;
    /**
     * Starts as the serialized copy from the intent and is replaced wholesale by the server copy
     * in getMemberAllInfoByUserid. Its timestamp fields are flipped locally after follow, block
     * and authorize calls, and finish returns it to the caller.
     */
    private RadioAnnouncerInfo               radioAnnouncerInfo;
    private ReceiveBroadCast                 receiveBroadCast;
    private boolean                          use_chat_card            = false;                                // 是否能够使用通话赠送卡
    private double                           mRecord_Volume;
    /**
     * Gift length picked in onItemClick from the grid position, passed to SendChatGiftDialog
     * together with giftImageName.
     */
    private int                              minutes;                                                         // 聊天赠送显示的时间
    /**
     * Static so getTargetId can expose the open chat's partner id to other classes. Each onCreate
     * overwrites it.
     */
    private static String                    targetId;

    @SuppressLint("HandlerLeak")
    private Handler                          handler                  = new Handler() {
                                                                          @Override
                                                                          public void handleMessage(Message msg) {
                                                                              super.handleMessage(msg);
                                                                              switch (msg.what) {
                                                                              case WHAT_COUNTDOWN:
                                                                                  // A tick reschedules itself while time remains and
                                                                                  // stops at zero, then always decrements. Starting at
                                                                                  // 15, the first tick comes at once (15 becomes 14),
                                                                                  // and the tick that sees 0 arrives about 15 s later.
                                                                                  // It calls recordStop with duration 15 - 0 = 15, and
                                                                                  // the value ends at -1.
                                                                                  if (recodeTime > 0) {
                                                                                      handler.sendEmptyMessageDelayed(
                                                                                              WHAT_COUNTDOWN, 1000);
                                                                                  } else {
                                                                                      recordStop();// 录音自动停止
                                                                                  }
                                                                                  recodeTime--;
                                                                                  break;
                                                                              case WHAT_VOICE:
                                                                                  // Polls the recorder's amplitude every 200 ms and
                                                                                  // redraws the mic image. It runs until a stop,
                                                                                  // cancel or reset removes WHAT_VOICE.
                                                                                  mRecord_Volume = ChatVoiceRecorder
                                                                                          .getInstence()
                                                                                          .getAmplitude();
                                                                                  changeVoice();
                                                                                  handler.sendEmptyMessageDelayed(
                                                                                          WHAT_VOICE, 200);
                                                                                  break;
                                                                              case GET_MSG_CHARGE:
                                                                                  // msg.obj is the MessageContent passed in by
                                                                                  // sendMessage or getData. Running it here keeps the
                                                                                  // send and the list update on the handler's thread.
                                                                                  sendMsg((MessageContent) msg.obj);
                                                                                  break;
                                                                              }
                                                                          }
                                                                      };
    /**
     * Built fresh in showDialog each time the picker opens. The crop helper reads it through
     * getCropParams.
     */
    CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Read before anything else. The receiver is registered here and unregistered in
        // onDestroy.
        use_chat_card = getIntent().getBooleanExtra("use_chat_card", false);// 是否有通话卡
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setNewMsg");
        intentFilter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);
        registerReceiver(receiveBroadCast, intentFilter);
        radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent().getSerializableExtra("RadioAnnouncerInfo");
        // targetId must be set before getChatList and clearUnReadMsgCount run, since both address
        // the conversation by it. radioAnnouncerInfo must be present in the intent or this line
        // fails.
        targetId = radioAnnouncerInfo.getUserid();
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        // Called after initView because it changes btn_chat_call. The loads that follow are
        // asynchronous and fill the list and profile later.
        setBtnCallState();
        getChatList();
        getMemberAllInfoByUserid();
        clearUnReadMsgCount();
    }

    /**
     * 清除未读消息
     */
    private void clearUnReadMsgCount() {
        // Zeroes the count on the cached Conversation object and also asks the IM store to clear
        // the unread flags for this partner. Both callbacks only log. The method runs again in
        // finish, so messages that arrived while the screen was open are cleared too.
        Conversation conversation = RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE,
                targetId);
        LogUtils.w((conversation != null) + "----^^^^^^^^^^^^" + targetId);
        if (conversation != null) {
            conversation.setUnreadMessageCount(0);
        }

        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId,
                new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.w("onError----^^^^^^^^^^^^");
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        LogUtils.w("onSuccess----^^^^^^^^^^^^");
                    }
                });
    }

    @Override
    protected void initView() {
        // Views fetched with getViewByIdToClick are the ones whose ids appear in onClick. Plain
        // getViewById views get their own listeners or none.
        super.initView();
        setActivityTitle(radioAnnouncerInfo.getNickname());
        listView = (ListView) getViewById(R.id.listView);
        getViewByIdToClick(R.id.btn_mainMore);
        btn_chat_call = (ImageButton) getViewById(R.id.btn_chat_call);
        // Sets a call listener straight away. setBtnCallState later enables or disables the button
        // and sets the listener again when a call is allowed.
        btn_chat_call.setOnClickListener(new CallPhoneButtonClickUtil(this, radioAnnouncerInfo));
        getViewByIdToClick(R.id.btn_chat_add);
        getViewByIdToClick(R.id.btn_chat_gift);
        getViewByIdToClick(R.id.btn_chat_camera);
        btn_chat_pen = getViewByIdToClick(R.id.btn_chat_pen);
        btn_mic = getViewByIdToClick(R.id.btn_mic);
        btn_chat_send = getViewByIdToClick(R.id.btn_chat_send);
        et_content = (EditText) getViewByIdToClick(R.id.et_content);
        btn_record = (TextView) getViewById(R.id.btn_record);
        btn_record.setOnTouchListener(new PressToSpeakListen());
        layout_add = getViewById(R.id.layout_add);
        layout_image = getViewById(R.id.layout_image);
        layout_bigImage = getViewByIdToClick(R.id.layout_bigImage);
        tv_imgPrompt = (TextView) getViewById(R.id.tv_imgPrompt);
        img_big = (ImageView) getViewByIdToClick(R.id.img_big);
        gridView = (GridView) getViewById(R.id.gridView);
        gridView.setAdapter(new ExpressionAdapter(this));
        gridView.setOnItemClickListener(this);
        recordingContainer = getViewById(R.id.recording_container);
        micImage = (ImageView) getViewById(R.id.mic_image);
        recordingHint = (TextView) getViewById(R.id.recording_hint);
        // Waits a second so the grid has its adapter content, then measures it unconstrained. It
        // gives layout_bigImage the same height so the gift preview covers exactly the grid area.
        gridView.postDelayed(new Runnable() {
            // 设置图片大图的高度与小图一致
            @Override
            public void run() {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                gridView.measure(w, h);
                int height = gridView.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                layout_bigImage.setLayoutParams(layoutParams);
            }
        }, 1000);

        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the send button only while there is text, and the mic toggle otherwise.
                // Clearing the box after a send brings the mic back through this path as well.
                if (!StringUtils.isEmpty(s.toString())) {
                    btn_chat_send.setVisibility(View.VISIBLE);
                    btn_mic.setVisibility(View.GONE);
                } else {
                    btn_chat_send.setVisibility(View.GONE);
                    btn_mic.setVisibility(View.VISIBLE);

                }
            }
        });
        // 先隐藏键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still receives the touch and scrolls. Any touch on the
                // list closes the keyboard and both bottom panels.
                hideKeyboard();
                layout_add.setVisibility(View.GONE);
                layout_image.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes credit through getCreditNow each time the screen comes back. sendMessage calls
        // it again after every send.
        getCreditNow(null);
    }

    /**
     * 设置点击电话按钮状态和样式
     */
    private void setBtnCallState() {
        // The button ends up enabled only when online is "Y", opStat is "Y", connectStat is "N",
        // identity is 3, allow_talk is "1" and SIP is registered. For example, online "Y" with
        // opStat "Y" but connectStat "Y" gives the off icon and a disabled button. The icon choice
        // between paid and free depends on talk_charge.
        if (radioAnnouncerInfo.getOnline().equals("Y")) {
            if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("N")) {
                if (radioAnnouncerInfo.getTalk_charge().equals("Y")) {
                    btn_chat_call.setImageResource(R.drawable.chat_phone_pay);
                } else {
                    btn_chat_call.setImageResource(R.drawable.chat_phone);
                }
                btn_chat_call.setEnabled(true);
                // 点击事件
                btn_chat_call.setOnClickListener(new CallPhoneButtonClickUtil(ChatActivity.this, radioAnnouncerInfo));
            } else if (radioAnnouncerInfo.getOpStat() != null && radioAnnouncerInfo.getOpStat().equals("Y")
                    && radioAnnouncerInfo.getConnectStat() != null && radioAnnouncerInfo.getConnectStat().equals("Y")) {
                btn_chat_call.setImageResource(R.drawable.chat_phone_off);
                btn_chat_call.setEnabled(false);
            } else {
                btn_chat_call.setImageResource(R.drawable.chat_phone_off);
                btn_chat_call.setEnabled(false);
            }
        } else {
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
            btn_chat_call.setEnabled(false);
        }

        // Runs after the first block and can override it. A partner that passed the online checks
        // is still disabled unless identity is 3 and allow_talk is exactly "1".
        if (radioAnnouncerInfo.getIdentity() != 3 || StringUtils.isEmpty(radioAnnouncerInfo.getAllow_talk())
                || !radioAnnouncerInfo.getAllow_talk().equals("1")) {
            btn_chat_call.setEnabled(false);
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
        }
        if (!PortSipSdkHelper.isRegisterSuccess()) {
            // 当sip注册成功时，才能通话
            btn_chat_call.setImageResource(R.drawable.chat_phone_off);
            btn_chat_call.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handles both the chat bar buttons and the buttons inside the more popup, because
        // showMoreBtn sets this activity as their listener.
        switch (v.getId()) {
        case R.id.btn_chat_add:// 点击加号，显示可选择图片
            // Closing the add panel also closes the gift panel nested with it. Opening it hides
            // the keyboard so the panel is not covered.
            if (layout_add.getVisibility() == View.VISIBLE) {
                layout_add.setVisibility(View.GONE);
                layout_image.setVisibility(View.GONE);
            } else {
                layout_add.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
            break;
        case R.id.btn_chat_gift:// 赠送礼物
            // Opening the gift grid also hides any leftover big preview from an earlier pick.
            if (layout_image.getVisibility() == View.VISIBLE) {
                layout_image.setVisibility(View.GONE);
            } else {
                layout_image.setVisibility(View.VISIBLE);
                layout_bigImage.setVisibility(View.GONE);
            }
            break;
        case R.id.btn_chat_camera:// 拍照和相册选择
            showDialog();
            break;
        case R.id.btn_chat_pen:
        // The pen and mic buttons share one toggle between the text box and the hold-to-record
        // button. The current mode is read from the text box's visibility.
        case R.id.btn_mic:// 切换文字方式发送
            if (et_content.getVisibility() == View.VISIBLE) {
                et_content.setVisibility(View.GONE);
                btn_mic.setVisibility(View.GONE);
                btn_chat_pen.setVisibility(View.VISIBLE);
                btn_record.setVisibility(View.VISIBLE);
                hideKeyboard();
            } else {
                et_content.setVisibility(View.VISIBLE);
                et_content.requestFocus();
                btn_mic.setVisibility(View.VISIBLE);
                btn_chat_pen.setVisibility(View.GONE);
                btn_record.setVisibility(View.GONE);
            }
            break;
        case R.id.btn_chat_send:// 发送文字消息
            // The text is handed to sendMessage, which may still be waiting on a network check.
            // The box is cleared at once whether or not the send later goes through.
            sendMessage(TextMessage.obtain(getEtContent(et_content)));
            btn_chat_send.setVisibility(View.GONE);
            btn_mic.setVisibility(View.VISIBLE);
            et_content.setText("");
            hideKeyboard();
            break;
        case R.id.btn_mainMore:// 点击更多，弹出弹窗
            showMoreBtn();
            break;
        case R.id.btn_attention: // 关注TA
            // Following needs a birth day in the user's own profile. Without one, a prompt to
            // complete the profile is shown and no request is made.
            if (TextUtils.isEmpty(userInfo.getBirth_day())) {
                DialogUtil.showPerfectInfoDialog(this);
            } else {
                insertFavorite();
            }
            closeMorePopupWindow();
            break;
        case R.id.btn_authorization:// 授权给TA
            // A non-empty auth_byme_time means the partner is already authorized. In that case
            // only a notice is shown and no request is sent.
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_byme_time())) {
                // 弹窗提示我已知晓
                showCancelAuthDialog();
            } else {
                insertAuthorize();// 授权
            }
            closeMorePopupWindow();
            break;
        case R.id.btn_report:// 进行举报
            new ReportDialog(this, radioAnnouncerInfo).show();
            closeMorePopupWindow();
            break;
        case R.id.btn_block:// 屏蔽
            insertBlock();
            closeMorePopupWindow();
            break;
        // Hides the preview and opens the purchase dialog with the image name and minutes chosen
        // in onItemClick. Success comes back through OnSendChatGiftSuccess.
        case R.id.img_big:// 点击大图，弹出赠送礼物弹窗
            layout_bigImage.setVisibility(View.GONE);
            layout_image.setVisibility(View.GONE);
            new SendChatGiftDialog(this, targetId, userInfo, giftImageName, minutes, this).show();
            break;
        case R.id.layout_bigImage:
            layout_bigImage.setVisibility(View.GONE);
            break;
        case R.id.et_content:
            layout_image.setVisibility(View.GONE);
            layout_add.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2, the camera request made in showDialog, reopens the picker once
        // granted. The audio request (code 1) needs a new press on the record button.
        if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialog();
        }
    }

    private void showDialog() {
        // Without camera permission it requests it and returns. onRequestPermissionsResult calls
        // this method again once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 2);
            return;
        }
        // Cropping and compression are switched off. The aspect and output sizes are still filled
        // in on the params.
        mCropParams = new CropParams(this);
        mCropParams.enable = false;
        mCropParams.compress = false;
        // 图片需要调整宽高
        mCropParams.aspectX = IMG_WIDTH;
        mCropParams.aspectY = IMG_HEIGHT;
        mCropParams.outputX = IMG_WIDTH;
        mCropParams.outputY = IMG_HEIGHT;
        final CharSequence[] items = { getString(R.string.dialog_choosepic_type2),
                getString(R.string.dialog_choosepic_type3), };
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.dialog_choosepic_msg)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 opens the gallery and item 1 the camera. Results arrive in
                        // onActivityResult.
                        if (which == 0) {
                            openGallery();
                        } else if (which == 1) {
                            takePhoto();
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * 点击礼物图片
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // Only the gift grid is handled. Gift names and images are read from parallel arrays at
        // the same position.
        if (adapterView.getId() == R.id.gridView) {
            // 设置大图片
            giftImageName = PasteImageList.PasteImageString[position];
            layout_bigImage.setVisibility(View.VISIBLE);
            img_big.setImageResource(PasteImageList.PasteImageId[position]);
            // Position picks the minutes: 0–3 give 3, 4–7 give 5, 12–13 give 20, 14–15 give 50,
            // and every other position gives 10. For example, position 5 gives 5 minutes.
            minutes = 10;
            if (position == 12 || position == 13) {
                minutes = 20;
            } else if (position == 14 || position == 15) {
                minutes = 50;
            } else if (position < 4) {
                minutes = 3;
            } else if (position > 3 && position < 8) {
                minutes = 5;
            } else {
                minutes = 10;
            }
            // chat_point is compared with minutes × 60. At position 5, a balance below 300 shows
            // the shortfall prompt, otherwise the text shows 300.
            if (userInfo.getChat_point() < minutes * 60) {
                tv_imgPrompt.setText(R.string.text_imgPrompt1);
            } else {
                tv_imgPrompt.setText(String.format(getString(R.string.text_imgPrompt), "" + minutes * 60));
            }
        }
    }

    /**
     * 弹出popupWindow
     */
    private void showMoreBtn() {
        // A new view and popup are built on every press, so the button fields always point at the
        // latest popup's buttons.
        View view = View.inflate(this, R.layout.layout_chat_more, null);
        btn_attention = (Button) view.findViewById(R.id.btn_attention);
        btn_attention.setOnClickListener(this);
        btn_report = (Button) view.findViewById(R.id.btn_report);
        btn_report.setOnClickListener(this);
        btn_block = (Button) view.findViewById(R.id.btn_block);
        btn_block.setOnClickListener(this);
        btn_authorization = (Button) view.findViewById(R.id.btn_authorization);
        btn_authorization.setOnClickListener(this);
        morePopupWindow = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background together with focusable lets PopupWindow close on an outside
        // touch or back press.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePopupWindow.setBackgroundDrawable(dw);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // 设置已经关注和未关注状态文字和图标
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
            btn_attention.setText(R.string.btn_attentioned);
            btn_attention.setTextColor(getResColor(R.color.text_color_gray));
            Drawable drawable = getResources().getDrawable(R.drawable.chat_attention_d);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btn_attention.setCompoundDrawables(drawable, null, null, null);
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
            btn_block.setText(R.string.btn_blocked);
            btn_block.setTextColor(getResColor(R.color.text_color_gray));
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getAuth_byme_time())) {
            btn_authorization.setText(R.string.btn_authorizationed);
            btn_authorization.setTextColor(getResColor(R.color.text_color_gray));
        }
        // Anchored to the parent of the more button, at the top-right: 25 px in from the right
        // edge and 20 px below that parent's bottom.
        morePopupWindow.showAtLocation((View) getViewById(R.id.btn_mainMore).getParent(), Gravity.RIGHT | Gravity.TOP,
                25, ((View) getViewById(R.id.btn_mainMore).getParent()).getBottom() + 20);
    }

    /**
     * 关闭更多弹窗
     */
    private void closeMorePopupWindow() {
        // Does nothing when no popup has been built yet or it is already hidden.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    /**
     * 显示已经授权给TA弹窗
     */
    private void showCancelAuthDialog() {
        new Button1Dialog(this, R.string.btn_i_know, R.string.dialog_cancel_auth_msg).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the recording timers and state so no countdown tick fires
        // while paused.
        resetView();
    }

    private void resetView() {
        // Drops pending ticks and restores the countdown to MAX_TIME. It also clears voiceName so
        // toIssuedRecord has nothing to send.
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        voiceName = null;
        recodeTime = MAX_TIME;
    }

    /**
     * 开始录音
     */
    private void recordStart() {
        // Removes ticks left from an earlier press first, so two presses never run two countdowns
        // at once.
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        recodeTime = MAX_TIME;
        // Every recording uses the same name, and toIssuedRecord resolves it against
        // AppConfig.AUDIODIR.
        voiceName = "temprecord.amr";
        try {
            ChatVoiceRecorder.getInstence().start(voiceName);
        } catch (Exception e) {
            e.printStackTrace();
            resetView();
            showToast("未发现录音机");
            return;
        }
        RECODE_STATE = RECORD_ING;
        // The first countdown tick runs at once and the volume poll starts 20 ms later.
        handler.sendEmptyMessage(WHAT_COUNTDOWN);
        handler.sendEmptyMessageDelayed(WHAT_VOICE, 20);
    }

    /**
     * Used for slide-up cancel, cancelled gestures and touch errors. Clearing voiceName means
     * nothing is sent. recodeTime is left as is, and recordStart resets it.
     */
    private void cacelRecord() {
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        ChatVoiceRecorder.getInstence().stop();
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        voiceName = null;
    }

    /**
     * 停止录音，并将录音文件发送出去
     */
    private void recordStop() {
        handler.removeMessages(WHAT_COUNTDOWN);
        handler.removeMessages(WHAT_VOICE);
        ChatVoiceRecorder.getInstence().stop();
        RECODE_STATE = RECODE_END;
        mRecord_Volume = 0;
        // A recording counts only after at least MIX_TIME ticks beyond the first. Released at 1.5
        // s, recodeTime is 13 and 13 >= 15 - 2, so it is rejected. Released at 2.5 s, it is 12,
        // and the message goes out with duration 15 - 12 = 3.
        if (recodeTime >= MAX_TIME - MIX_TIME) {
            showToast("时间太短，录音失败");
            voiceName = null;
        } else {
            // 发送语音文件
            toIssuedRecord();
        }
    }

    /**
     * 发送语音文件
     */
    private void toIssuedRecord() {
        // voiceName is null after a cancel, a reset or a too-short take, so nothing is sent then.
        if (StringUtils.isEmpty(voiceName))
            return;
        File mFile = new File(AppConfig.AUDIODIR + "/" + voiceName);
        Uri uri = Uri.fromFile(mFile);
        // The duration is in whole countdown ticks, not measured time.
        sendMessage(VoiceMessage.obtain(uri, MAX_TIME - recodeTime));
    }

    private void changeVoice() {
        // Maps the amplitude to five frames: below 800 shows frame 01, 800–3200 frame 02,
        // 3200–7000 frame 03, 7000–17000 frame 04 and above 17000 frame 05. For example, 4500
        // shows frame 03. A value exactly on a bound such as 800.0 matches no branch and keeps the
        // previous frame.
        if (mRecord_Volume < 200.0) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (mRecord_Volume > 200.0 && mRecord_Volume < 400) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (mRecord_Volume > 400.0 && mRecord_Volume < 800) {
            micImage.setImageResource(R.drawable.record_animate_01);
        } else if (mRecord_Volume > 800.0 && mRecord_Volume < 1600) {
            micImage.setImageResource(R.drawable.record_animate_02);
        } else if (mRecord_Volume > 1600.0 && mRecord_Volume < 3200) {
            micImage.setImageResource(R.drawable.record_animate_02);
        } else if (mRecord_Volume > 3200.0 && mRecord_Volume < 5000) {
            micImage.setImageResource(R.drawable.record_animate_03);
        } else if (mRecord_Volume > 5000.0 && mRecord_Volume < 7000) {
            micImage.setImageResource(R.drawable.record_animate_03);
        } else if (mRecord_Volume > 7000.0 && mRecord_Volume < 10000.0) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (mRecord_Volume > 10000.0 && mRecord_Volume < 14000.0) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (mRecord_Volume > 14000.0 && mRecord_Volume < 17000.0) {
            micImage.setImageResource(R.drawable.record_animate_04);
        } else if (mRecord_Volume > 17000.0 && mRecord_Volume < 20000.0) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (mRecord_Volume > 20000.0 && mRecord_Volume < 24000.0) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (mRecord_Volume > 24000.0 && mRecord_Volume < 28000.0) {
            micImage.setImageResource(R.drawable.record_animate_05);
        } else if (mRecord_Volume > 28000.0) {
            micImage.setImageResource(R.drawable.record_animate_05);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate, stops the recorder and clears any pending
        // recording ticks.
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        ChatVoiceRecorder.getInstence().stop();
        resetView();
    }

    /**
     * 获取本地消息记录, 一次最多100条
     */
    private void getChatList() {
        // Reads up to 100 of the newest local messages for this partner. The adapter is only
        // created inside this callback.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 100,
                new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.w("--读取消息列表失败---" + errorCode.getMessage().toString());
                    }

                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                        LogUtils.w("--读取消息列表成功---");
                        // The result is reversed so the oldest comes first and the final
                        // setSelection lands on the newest. A null or empty result still gets an
                        // empty list so later appends work.
                        if (messages != null && messages.size() > 0) {
                            Collections.reverse(messages);
                            dataList = messages;
                        } else {
                            dataList = new ArrayList<>();
                        }
                        adapter = new ChatMessageAdapter(ChatActivity.this, dataList, radioAnnouncerInfo);
                        listView.setAdapter(adapter);
                        listView.setSelection(dataList.size() - 1);
                    }
                });
    }

    /**
     * Asks the server for the partner's current msg_charge before sending. If it differs from the
     * cached value, a paid or free change dialog is shown and the message is dropped. For example,
     * a cached "N" with server "Y" opens the paid dialog. On a match, the charge rate is refreshed
     * and the content goes to sendMsg through the handler.
     */
    private void getData(final MessageContent content) {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("id", new StringBody(radioAnnouncerInfo.getUserid()));
            HttpUtil client = new HttpUtil();
            client.send(HttpRequest.HttpMethod.POST,
                    "https://api.chat-service.example/index.php/api_member/getMsgChargeById", entity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    List<Map<String, String>> lists = gson.fromJson(object.getString("data"),
                                            new TypeToken<List<Map<String, String>>>() {
                                            }.getType());
                                    // Only the first entry of the returned list is read.
                                    if (lists != null) {
                                        if (!lists.get(0).get("msg_charge").equals(radioAnnouncerInfo.getMsg_charge())) {
                                            if (lists.get(0).get("msg_charge").equals("Y")) {
                                                DialogUtil.showChargeChangePaidDialog(ChatActivity.this);
                                            } else {
                                                DialogUtil.showChargeChangeFreeDialog(ChatActivity.this);
                                            }
                                            return;
                                        }
                                        radioAnnouncerInfo.setMsg_charge_rate(lists.get(0).get("msg_charge_rate"));
                                        Message ms = handler.obtainMessage();
                                        ms.what = GET_MSG_CHARGE;
                                        ms.obj = content;
                                        handler.sendMessage(ms);
                                    }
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
                            // A network failure only shows a toast, and the message is not sent.
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessage(MessageContent message) {
        // Users with gender "F" skip the server charge check and go straight to sendMsg through
        // the handler. The credit refresh below runs at once, before either path finishes.
        if (!userInfo.getGender().equals("F")) {
            // 发送前检测消息收费状态
            getData(message);
        } else {
            Message ms = handler.obtainMessage();
            ms.what = GET_MSG_CHARGE;
            ms.obj = message;
            handler.sendMessage(ms);
        }
        getCreditNow(null);
    }

    private void sendMsg(final MessageContent content) {
        // Only non-"F" senders chatting with a paid partner are checked. A balance below the
        // integer rate, for example 8 against "10", opens a dialog and nothing is sent.
        if (!userInfo.getGender().equals("F") && radioAnnouncerInfo.getMsg_charge().equals("Y")) {
            // 判断是否有余额
            if (userInfo.getChat_point() < Integer.valueOf(radioAnnouncerInfo.getMsg_charge_rate())) {
                DialogUtil.showNoTalkSecondDialog(this);
                return;
            }
        }
        // Attaches the sender's id, nickname and portrait to the message, using an empty Uri when
        // no portrait is set.
        UserInfo imUserInfo;
        if (!StringUtils.isEmpty(userInfo.getFile())) {
            imUserInfo = new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(userInfo.getFile()));
        } else {
            imUserInfo = new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(""));
        }
        content.setUserInfo(imUserInfo);
        // Sends with a fixed push text that starts with the sender's nickname, plus "pushData" as
        // the push payload.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, content,
                userInfo.getNickname() + "：傳送了一則語音訊息給您", "pushData", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                        LogUtils.w("--消息发送失败---" + e.getMessage().toString());
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        LogUtils.w("--消息发送成功---" + integer);
                        saveMessageUser();
                        // Only text and voice sends are recorded on the server. Notification
                        // messages, such as gifts and authorization, are not.
                        if (content instanceof TextMessage) {
                            insertMessageHistory("text");// 消息记录
                        } else if (content instanceof VoiceMessage) {
                            insertMessageHistory("voice");// 消息记录
                        }
                    }
                }, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                    // This callback receives the Message object, which is appended to the list.
                    // The list is created if getChatList has not filled it yet.
                    @Override
                    public void onSuccess(io.rong.imlib.model.Message message) {
                        if (message != null) {
                            if (dataList == null)
                                dataList = new ArrayList<>();
                            dataList.add(message);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(dataList.size() - 1);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
    }

    /**
     * Returns the partner id of the most recently created chat screen, or null if none has been
     * opened.
     */
    public static String getTargetId() {
        return targetId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            // The camera result always reads the shared AppContext.mCameraFile. On Android N and
            // later it is wrapped in a FileProvider Uri under this package's authority.
            if (requestCode == AppContext.CAMERA_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 当sdk大于24时使用 FileProvider 来生成 uri
                    Uri uri = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider",
                            AppContext.mCameraFile);
                    sendImgMsg(uri);
                } else {
                    sendImgMsg(Uri.fromFile(AppContext.mCameraFile));// 相机拍照返回后直接发送
                }
            }
            switch (requestCode) {
            // Gallery results need intent data, and the absolute path is only resolved on KitKat
            // and later. The picked image is sent as is, without cropping.
            case AppContext.IMAGE_REQUEST_CODE:
                if (intent == null) {
                    break;
                }
                Uri selectedImage = intent.getData(); // 获取系统返回的照片的Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String path = GetImagePath.getImageAbsolutePath(this, selectedImage); // 获取相册的照片的绝对路径
                    // 相册不用裁剪,点哪张照片直接发哪张照片
                    sendImgMsg(Uri.fromFile(new File(path)));
                }
                break;
            case AppContext.SELECT_PIC_NOUGAT:
                // The path is resolved as in the gallery case and then wrapped in a FileProvider
                // Uri before sending.
                Uri selectedImage1 = intent.getData(); // 获取系统返回的照片的Uri
                String path = GetImagePath.getImageAbsolutePath(this, selectedImage1); // 获取相册的照片的绝对路径
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", file);
                sendImgMsg(uri);
                break;
            default:
                break;
            }

        }
    }

    /**
     * 生成缩略图并发送图片消息
     * @param uri
     */
    private void sendImgMsg(Uri uri) {
        
        try {
            // Writes a thumbnail to thumb.jpg in the cache directory, so each send reuses the same
            // file name.
            File targetFile = new File(getCacheDir(), "thumb.jpg");
            targetFile.createNewFile();
            Bitmap original = BitmapUtil.decodeUriAsBitmap(this, uri);
            Matrix m = new Matrix();
            // Scales to fit inside 320×320 while keeping the ratio. For example, 1280×960 becomes
            // 320×240.
            m.setRectToRect(new RectF(0, 0, original.getWidth(), original.getHeight()), new RectF(0, 0, 320, 320), Matrix.ScaleToFit.CENTER);
            Bitmap thum = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
            FileOutputStream fos = new FileOutputStream(targetFile);
            // The thumbnail is stored as JPEG at quality 60.
            thum.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            // Provider paths containing camera_photos are rewritten into a file path under
            // external storage. For example, "/camera_photos/x.jpg" becomes the external directory
            // plus "/x.jpg", so the full image can be opened as a File.
            if (uri.getPath().contains("camera_photos")) {// 将相机拍摄图片的路径转换为外部存储下的文件路径
                Uri.Builder builder = new Uri.Builder().scheme("file").appendPath(Environment.getExternalStorageDirectory()
                        + uri.getPath().replace("/camera_photos", ""));
                uri = builder.build();
            }
            File file = new File(uri.getPath());
            // The message carries the thumbnail Uri and the full-size local Uri.
            ImageMessage imageMessage = ImageMessage.obtain(Uri.fromFile(targetFile), Uri.fromFile(file));
            UserInfo imUserInfo;
            if (!StringUtils.isEmpty(userInfo.getFile())) {
                imUserInfo = new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(userInfo.getFile()));
            } else {
                imUserInfo = new UserInfo(userInfo.getMid() + "", userInfo.getNickname(), Uri.parse(""));
            }
            imageMessage.setUserInfo(imUserInfo);
            RongIMClient.getInstance().sendImageMessage(Conversation.ConversationType.PRIVATE, targetId, imageMessage,
                    userInfo.getNickname() + "：傳送了一則語音訊息給您", "pushData", new RongIMClient.SendImageMessageCallback() {
                        @Override
                        public void onAttached(io.rong.imlib.model.Message message) {
                        }

                        @Override
                        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

                        }

                        // On success the message is appended and shown, then the image send is
                        // recorded and the partner is saved locally. Any exception above is only
                        // printed, and nothing is sent.
                        @Override
                        public void onSuccess(io.rong.imlib.model.Message message) {
                            if (message != null) {
                                dataList.add(message);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(dataList.size() - 1);
                                insertMessageHistory("image");// 消息记录
                                saveMessageUser();
                            }
                        }

                        @Override
                        public void onProgress(io.rong.imlib.model.Message message, int i) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The crop helper hands its picker or camera intent here. The results return through
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * These crop callbacks are left empty because picked and captured images are sent directly
     * from onActivityResult.
     */
    @Override
    public void onCompressed(Uri outputCropUri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPhotoCropped(Uri outputCropUri) {

    }

    @Override
    public void onFailed(String message) {

    }
    /**
     * Handles the two actions registered in onCreate. A SIP registration success re-evaluates the
     * call button.
     */
    class ReceiveBroadCast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.w("--ReceiveBroadCast---");
            if (intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS)) {
                //当sip注册成功，更改通话按钮样式
                setBtnCallState();
            } else {
                if (intent != null) {
                    // A "setNewMsg" broadcast carries the message as the Parcelable extra
                    // "message", which is appended and scrolled into view.
                    io.rong.imlib.model.Message message = intent.getParcelableExtra("message");
                    dataList.add(message);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(dataList.size() - 1);
                }
            }
        }
    }

    /**
     * Hold-to-talk: pressing starts recording, sliding above the button switches to cancel mode,
     * and releasing either sends or cancels.
     */
    class PressToSpeakListen implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    // 申请6.0以上的录音权限
                    if (ActivityCompat.checkSelfPermission(ChatActivity.this,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Without microphone permission it requests it (code 1) and returns false.
                        // The user has to press again after granting.
                        ActivityCompat.requestPermissions(ChatActivity.this,
                                new String[] { Manifest.permission.RECORD_AUDIO }, 1);
                        return false;
                    } else {
                        // A press while the gift panel is open only closes the panel.
                        if (layout_image.getVisibility() == View.VISIBLE) {// 若表情框显示，隐藏掉
                            layout_image.setVisibility(View.GONE);
                            return false;
                        }
                        // 录音
                        v.setBackgroundColor(getResources().getColor(R.color.gray));
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordStart();
                    }
                    // Returning true on ACTION_DOWN is what makes the view receive the later MOVE
                    // and UP events for this gesture.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    cacelRecord();
                    return false;
                }
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(getResources().getColor(R.color.white));
                recordingContainer.setVisibility(View.INVISIBLE);
                // A negative Y means the finger was released above the button's top edge, which
                // cancels the recording.
                if (event.getY() < 0) {
                    // 上滑取消本次录音
                    cacelRecord();
                } else {
                    // 结束录音并发送
                    if (recodeTime > 0){
                        recordStop();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() < 0) {
                    recordingHint.setText(getString(R.string.release_to_cancel));
                } else {
                    recordingHint.setText(getString(R.string.move_up_to_cancel));
                }
                return true;
            // Any other action, such as ACTION_CANCEL, hides the timer and cancels the recording.
            default:
                recordingContainer.setVisibility(View.INVISIBLE);
                cacelRecord();
                return false;
            }
        }
    }

    private void hideKeyboard() {
        // Only hides the keyboard when some view has focus, because the window token comes from
        // that view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 关注
     */
    private void insertFavorite() {
        try {
            // Reads the saved login from shared preferences. It signs the request with the first 8
            // characters of MD5Util.encode over email, salt and password, the same scheme used by
            // every account call below.
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String sourceString = email + "YOUR_SIGN_SALT" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(sourceString).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            String url;
            // favorite_time decides which endpoint is called, so one button both follows and
            // unfollows.
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                url = "https://api.chat-service.example/index.php/api_main/deleteFavorite";
            } else {
                url = "https://api.chat-service.example/index.php/api_main/insertFavorite";
            }
            HttpUtil client = new HttpUtil();
            client.send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 1 && radioAnnouncerInfo != null) {
                            Intent intent = new Intent();
                            // On success the local state flips. An empty favorite_time means not
                            // followed, and "abc" is a non-empty marker meaning followed. A
                            // favorite or unfavorite broadcast with the userId goes to any
                            // receiver registered for those actions.
                            if (!StringUtils.isEmpty(radioAnnouncerInfo.getFavorite_time())) {
                                showToast(getString(R.string.text_cancelAttention) + getString(R.string.text_success));
                                radioAnnouncerInfo.setFavorite_time("");
                                intent.setAction(AppConfig.ACTION_UNFAVORITE_USER);
                            } else {
                                showToast(getString(R.string.btn_attention) + getString(R.string.text_success));
                                radioAnnouncerInfo.setFavorite_time("abc");
                                intent.setAction(AppConfig.ACTION_FAVORITE_USER);
                            }
                            intent.putExtra("userId", radioAnnouncerInfo.getUserid());
                            sendBroadcast(intent);
                        } else {
                            showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
     * 屏蔽
     */
    private void insertBlock() {
        try {
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String sourceString = email + "YOUR_SIGN_SALT" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(sourceString).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            String url;
            // The two endpoints take the partner id under different field names: block_id for
            // removing a block and userid2 for adding one.
            if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                // 解除屏蔽
                url = "https://api.chat-service.example/index.php/api_me/deleteBlock";
                entity.addPart("block_id", new StringBody(radioAnnouncerInfo.getUserid()));
            } else {
                // 加入屏蔽
                url = "https://api.chat-service.example/index.php/api_main/insertBlock";
                entity.addPart("userid2", new StringBody(radioAnnouncerInfo.getUserid()));
            }
            HttpUtil client = new HttpUtil();
            client.send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("code") == 1 && radioAnnouncerInfo != null) {
                            // Flips block_byme_time the same way favorite_time is flipped, and no
                            // broadcast is sent.
                            if (!StringUtils.isEmpty(radioAnnouncerInfo.getBlock_byme_time())) {
                                showToast(getString(R.string.text_block_cancel) + getString(R.string.text_success));
                                radioAnnouncerInfo.setBlock_byme_time("");
                            } else {
                                showToast(R.string.toast_block_success);
                                radioAnnouncerInfo.setBlock_byme_time("abc");
                            }
                        } else {
                            showToast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
     * 授权给TA
     */
    private void insertAuthorize() {
        try {
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            // Here the multipart body is wrapped in RequestParams, unlike the other requests,
            // which pass the entity directly.
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String sourceString = email + "YOUR_SIGN_SALT" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(sourceString).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("friend_id", new StringBody(radioAnnouncerInfo.getUserid()));
            params.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.chat-service.example/index.php/api_me/insertAuthorize", params,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1 && radioAnnouncerInfo != null) {
                                    // Marks the partner as authorized and sends an authorization
                                    // notice through sendMessage. That notice goes through the
                                    // same charge check and balance gate as normal messages.
                                    radioAnnouncerInfo.setAuth_byme_time("abc");
                                    InformationNotificationMessage message = InformationNotificationMessage.obtain("msg_type_authorization");
                                    sendMessage(message);
                                    showToast(getString(R.string.btn_authorization) + getString(R.string.text_success));
                                } else {
                                    showToast(object.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
     * 获取用户资料
     */
    private void getMemberAllInfoByUserid() {
        try {
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String sourceString = email + "YOUR_SIGN_SALT" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(sourceString).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // Fetches the full profile for this partner. A failure is ignored and the intent copy
            // stays in use.
            entity.addPart("query_id", new StringBody(radioAnnouncerInfo.getUserid()));
            HttpUtil client = new HttpUtil();
            client.send(HttpRequest.HttpMethod.POST,
                    "https://api.chat-service.example/index.php/api_member_account/getMemberAllInfoByUserid", entity,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    // Replaces the whole object, so any local flag changes made
                                    // earlier are overwritten by server values. Then the call
                                    // button is re-evaluated.
                                    radioAnnouncerInfo = gson.fromJson(object.getString("data"),
                                            RadioAnnouncerInfo.class);
                                    setBtnCallState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息后记录
     */
    private void insertMessageHistory(String type) {
        try {
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String sourceString = email + "YOUR_SIGN_SALT" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(sourceString).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("to_member", new StringBody(radioAnnouncerInfo.getUserid()));
            // type is "text", "voice" or "image" depending on the caller.
            entity.addPart("message_type", new StringBody(type));
            HttpUtil client = new HttpUtil();
            client.send(HttpRequest.HttpMethod.POST,
                    "https://api.chat-service.example/index.php/api_talk/insertMessageHistory", entity,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                System.out.println("聊天后返回的数据" + result);
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1) {
                                    if ( radioAnnouncerInfo != null) {
                                        // The server's chat_point after the send is stored both in
                                        // preferences and in userInfo. The balance checks in
                                        // sendMsg and onItemClick then see the new value.
                                        int chat_point = Integer.parseInt(object.getString("chat_point"));
                                        BaseActivity.sharedPreferencesUtil.setInt("chat_point",chat_point);
                                        userInfo.setChat_point(chat_point);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
     * 礼物发送成功后返回
     * @param talk_point 购买该礼物的分钟数
     */
    @Override
    public void OnSendChatGiftSuccess(int talk_point) {
        // Sends a notice whose text ends in the purchased minutes, for example "msg_type_gift_5",
        // with the gift image name as its extra.
        InformationNotificationMessage message = InformationNotificationMessage.obtain("msg_type_gift_" + talk_point);
        message.setExtra(giftImageName);
        sendMessage(message);
        // Deducts locally in the same units the grid prompt uses. For example, 5 minutes removes
        // 300. Notices are not recorded through insertMessageHistory, so this is the only balance
        // update on this path.
        userInfo.setChat_point(userInfo.getChat_point() - talk_point * 60);
    }

    @Override
    public void finish() {
        // Clears unread messages again so ones that arrived while the screen was open are not
        // counted. It always returns RESULT_OK with the latest partner profile.
        clearUnReadMsgCount();
        Intent intent = new Intent();
        intent.putExtra("RadioAnnouncerInfo", radioAnnouncerInfo);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * 记忆聊天用户信息
     */
    private void saveMessageUser(){
        // Keeps the partner's id, nickname and portrait in a database file named after the current
        // user's mid. The portrait falls back from file to file2 and then to null.
        if (radioAnnouncerInfo != null) {
            DbUtils dbUtils = DbUtils.create(appContext,
                    "message_2" + userInfo.getMid() + ".db");
            try {
                dbUtils.createTableIfNotExist(com.lorlevo.app.bean.UserInfo.class);
                com.lorlevo.app.bean.UserInfo partnerInfo = new com.lorlevo.app.bean.UserInfo();
                partnerInfo.setMid(radioAnnouncerInfo.getUserid());
                partnerInfo.setNickname(radioAnnouncerInfo.getNickname());
                if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile())) {
                    partnerInfo.setFile(radioAnnouncerInfo.getFile());
                } else if (!StringUtils.isEmpty(radioAnnouncerInfo.getFile2())) {
                    partnerInfo.setFile(radioAnnouncerInfo.getFile2());
                } else {
                    partnerInfo.setFile(null);
                }
                dbUtils.saveOrUpdate(partnerInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
