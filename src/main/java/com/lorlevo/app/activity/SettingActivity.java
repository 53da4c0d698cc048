/*
 * Shows and edits the signed-in member's settings: charge switches and rate choices, notification
 * switches, whether calls are allowed and during which minutes of the day. onCreate builds the
 * views, then asks getSettingData for the settings with a message whose what is 101. When the
 * handler gets that message, setData copies settingInfo into the widgets and only then attaches
 * the checkbox listeners. From then on each toggle or rate click posts a single field to
 * updateMemberSetting. The call period is posted once, from finish(). Deleting the account clears
 * stored credentials, logs out of the call and chat services and returns to the login screen.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.expandablelayout.ExpandableLayout;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

/**
 * Serves as the slider's range listener and as the checked-change listener for every settings
 * checkbox, while button and radio clicks reach onClick through getViewByIdToClick.
 */
public class SettingActivity extends BaseActivity implements MaterialRangeSlider.RangeSliderListener,
        CompoundButton.OnCheckedChangeListener {
    // 通话时间段自定义SeekBar
    private MaterialRangeSlider seekbar;

    /**
     * Each checkbox stands for one server field that takes "Y"/"N", except ck_yunxulaidian, which
     * takes 1/0. Their listeners are attached at the end of setData, so filling them from the
     * server posts nothing.
     */
    private CheckBox ck_yuyinshoufei, ck_liaotianshoufei, ck_shuilaitingwo, ck_weijielaidian, ck_diantaihuifu,
            ck_jiaruguanzhu, ck_wodeshoucang, ck_yuyinliaotian, ck_yunxulaidian;
    /**
     * Minutes since midnight, 0 to 1439, the same units as the slider positions; they are written
     * by the slider callbacks and by setData and read by finish().
     */
    private int startTime, endTime;

    private ExpandableLayout expandableLayout_charge;
    private TextView tv_timeQuantum, tv_version_status, tv_version_name;

    /**
     * Rates that go with every talk_charge or msg_charge update. These defaults stay in place when
     * the server sends an empty rate.
     */
    String talk_charge_rate = "60";
    String msg_charge_rate = "12";
    LinearLayout ll_voice, ll_msg,btn_version_update;


    /**
     * Three voice rates and three message rates. They are wired as click targets and kept
     * exclusive by hand in setVoiceSelect and setMsgSelect, not by a RadioGroup.
     */
    RadioButton rb_voice_60, rb_voice_120, rb_voice_180, rb_msg_12, rb_msg_24, rb_msg_36;

    // 读取设置完成后填充界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 101 is the what value onCreate hands to getSettingData, so any other message is
            // ignored.
            if (msg.what == 101)
                setData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        Message msg = new Message();
        msg.what = 101;
        // The views must exist before this call, because setData writes into them when the 101
        // message arrives.
        getSettingData(handler, msg);
    }

    @Override
    protected void initView() {
        super.initView();

        setActivityTitle(R.string.text_sldingmenu_13);

        ck_yuyinshoufei = (CheckBox) getViewById(R.id.ck_yuyinshoufei);
        ck_liaotianshoufei = (CheckBox) getViewById(R.id.ck_liaotianshoufei);
        ck_shuilaitingwo = (CheckBox) getViewById(R.id.ck_shuilaitingwo);
        ck_weijielaidian = (CheckBox) getViewById(R.id.ck_weijielaidian);
        ck_diantaihuifu = (CheckBox) getViewById(R.id.ck_diantaihuifu);
        ck_jiaruguanzhu = (CheckBox) getViewById(R.id.ck_jiaruguanzhu);
        ck_wodeshoucang = (CheckBox) getViewById(R.id.ck_wodeshoucang);
        ck_yuyinliaotian = (CheckBox) getViewById(R.id.ck_yuyinliaotian);
        ck_yunxulaidian = (CheckBox) getViewById(R.id.ck_yunxulaidian);
        expandableLayout_charge = (ExpandableLayout) getViewById(R.id.expandableLayout_charge);
        tv_version_status = (TextView) getViewById(R.id.tv_version_status);
        tv_version_name = (TextView) getViewById(R.id.tv_version_name);
        tv_timeQuantum = (TextView) getViewById(R.id.tv_timeQuantum);
        seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
        seekbar.setLeftTargetColor(Color.parseColor("#FD7DFF"));
        // One step per minute of the day: 24 * 60 - 1 = 1439, so position 0 is 00:00 and 1439 is
        // 23:59.
        seekbar.setMax(24 * 60 - 1);
        seekbar.setType(2);
        // 滑动监听
        seekbar.setRangeSliderListener(this);


        getViewByIdToClick(R.id.btn_authorityManagement);
        getViewByIdToClick(R.id.btn_blockManagement);
        getViewByIdToClick(R.id.btn_resetPassword);
        getViewByIdToClick(R.id.btn_FAQ);
        getViewByIdToClick(R.id.btn_deleteAccount);
        btn_version_update = (LinearLayout) getViewByIdToClick(R.id.btn_version_update);
        ll_voice = (LinearLayout) getViewById(R.id.ll_voice);
        ll_msg = (LinearLayout) getViewById(R.id.ll_msg);

        rb_voice_60 = (RadioButton) getViewByIdToClick(R.id.rb_voice_60);
        rb_voice_120 = (RadioButton) getViewByIdToClick(R.id.rb_voice_120);
        rb_voice_180 = (RadioButton) getViewByIdToClick(R.id.rb_voice_180);
        rb_msg_12 = (RadioButton) getViewByIdToClick(R.id.rb_msg_12);
        rb_msg_24 = (RadioButton) getViewByIdToClick(R.id.rb_msg_24);
        rb_msg_36 = (RadioButton) getViewByIdToClick(R.id.rb_msg_36);

        // 身份不是3时，禁用来电设置
        if (userInfo.getIdentity() != 3) {
            ((TextView) getViewById(R.id.tv_callSet)).setTextColor(getResources().getColor(R.color.yellow_trans));
            ((ExpandableLayout) getViewById(R.id.expandableLayout)).setCanExpand(false);
        }
        // The charge section is hidden unless the gender is exactly "F"; setData still fills its
        // widgets either way.
        if (!userInfo.getGender().equals("F")) {
            expandableLayout_charge.setVisibility(View.GONE);
        }

        // The "update" flag in shared preferences decides whether the version row shows the
        // new-version text or stays blank.
        if (sharedPreferencesUtil.getBoolean("update")) {
            tv_version_status.setText(getString(R.string.tv_version_new));
        } else {
            tv_version_status.setText("");
        }
        tv_version_name.setText(getString(R.string.text_setting_version) + " V" + versionName);
        // Simulates a tap on the version row, so opening the screen runs the same branch as a user
        // tap: it shows the loading dialog if a download is running, or else starts a version
        // check.
        btn_version_update.performClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Built for every click but filled only by the two AuthorityBlockActivity cases.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rb_voice_60:
                setVoiceSelect("60",true);
                break;
            case R.id.rb_voice_120:
                setVoiceSelect("120",true);
                break;
            case R.id.rb_voice_180:
                setVoiceSelect("180",true);
                break;
            case R.id.rb_msg_12:
                setMsgSelect("12",true);
                break;
            case R.id.rb_msg_24:
                setMsgSelect("24",true);
                break;
            case R.id.rb_msg_36:
                setMsgSelect("36",true);
                break;
            case R.id.btn_authorityManagement:
                // AuthorityBlockActivity is reused for both lists; type 1 opens it from the
                // authority button and type 2 from the block button.
                bundle.putInt("type", 1);
                openActivity(AuthorityBlockActivity.class, bundle);
                break;
            case R.id.btn_blockManagement:
                bundle.putInt("type", 2);
                openActivity(AuthorityBlockActivity.class, bundle);
                break;
            case R.id.btn_resetPassword:
                openActivity(ResetPasswordActivity.class);
                break;
            case R.id.btn_FAQ:
                openActivity(FAQ_Activity.class);
                break;
            case R.id.btn_deleteAccount:
                showDeleteAccountDialog();
                break;
            case R.id.btn_version_update:
                // When the shared AppContext download handler is still LOADING, only the progress
                // dialog is shown, which avoids starting a second check.
                if (AppContext.httphandler != null && AppContext.httphandler.getState() == HttpHandler.State.LOADING)
                    showLoadingDialog();
                else
                    checkVersionUpdate(null);
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks all three voice rates, then checks the one matching v and stores it in
     * talk_charge_rate. With updata true the new rate is posted alongside the current talk_charge
     * value.
     */
    public void setVoiceSelect(String v,boolean updata) {
        rb_voice_60.setChecked(false);
        rb_voice_120.setChecked(false);
        rb_voice_180.setChecked(false);
        // A value other than "60", "120" or "180" leaves all three unchecked and keeps the
        // previous talk_charge_rate.
        if(v.equals("60")) {
            rb_voice_60.setChecked(true);
            talk_charge_rate = "60";
        }
        else if(v.equals("120")) {
            rb_voice_120.setChecked(true);
            talk_charge_rate = "120";
        }
        else if(v.equals("180")) {
            rb_voice_180.setChecked(true);
            talk_charge_rate = "180";
        }

        // setData passes false, so showing the server's rate does not echo it back; a click passes
        // true. The field sent is talk_charge, because updateMemberSetting adds both rates only
        // for the charge fields.
        if(updata){
            updateMemberSetting("talk_charge", settingInfo.getTalk_charge());
        }
    }
    /**
     * Same pattern as setVoiceSelect for "12", "24" and "36". With updata true it resends
     * msg_charge, which carries both rates to the server.
     */
    public void setMsgSelect(String v,boolean updata) {
        rb_msg_12.setChecked(false);
        rb_msg_24.setChecked(false);
        rb_msg_36.setChecked(false);
        if(v.equals("12")) {
            rb_msg_12.setChecked(true);
            msg_charge_rate = "12";
        }
        else if(v.equals("24")) {
            rb_msg_24.setChecked(true);
            msg_charge_rate = "24";
        }
        else if(v.equals("36")) {
            rb_msg_36.setChecked(true);
            msg_charge_rate = "36";
        }

        if(updata){
            updateMemberSetting("msg_charge", settingInfo.getMsg_charge());
        }

    }
    /**
     * A confirm dialog in which only the right (confirm) button does anything; cancel and a plain
     * tap leave the account alone.
     */
    private void showDeleteAccountDialog() {
        Button2Dialog dialog = new Button2Dialog(this, R.string.btn_cancel, R.string.btn_confirm,
                R.string.dialog_delete_account);
        dialog.show();
        // The listener is attached after show(), before any button can be pressed.
        dialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                // Starts the delete request right away; the screen changes only when the server
                // reports success.
                unregisterAccount();
            }

            @Override
            public void onLeftClick(Dialog dialog) {
            }

            @Override
            public void onClick(Dialog dialog) {

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case writes the new value into settingInfo first, then posts that same value, so
        // the local copy and the request agree.
        switch (buttonView.getId()) {
            case R.id.ck_yuyinshoufei:
                if (isChecked) {
                    settingInfo.setTalk_charge("Y");
                    // Showing or hiding the rate row follows the switch, matching what setData
                    // does on load.
                    ll_voice.setVisibility(View.VISIBLE);
                } else {
                    settingInfo.setTalk_charge("N");
                    ll_voice.setVisibility(View.GONE);
                }
                // Posting talk_charge also sends the current talk_charge_rate and msg_charge_rate.
                updateMemberSetting("talk_charge", settingInfo.getTalk_charge());
                break;
            case R.id.ck_liaotianshoufei:
                if (isChecked) {
                    settingInfo.setMsg_charge("Y");
                    ll_msg.setVisibility(View.VISIBLE);
                } else {
                    settingInfo.setMsg_charge("N");
                    ll_msg.setVisibility(View.GONE);
                }
                updateMemberSetting("msg_charge", settingInfo.getMsg_charge());
                break;
            case R.id.ck_shuilaitingwo:
                if (isChecked) {
                    settingInfo.setNotification_listenToMe("Y");
                } else {
                    settingInfo.setNotification_listenToMe("N");
                }
                updateMemberSetting("notification_listenToMe", settingInfo.getNotification_listenToMe());
                break;
            case R.id.ck_weijielaidian:
                if (isChecked) {
                    settingInfo.setNotification_noAnswerCall("Y");
                } else {
                    settingInfo.setNotification_noAnswerCall("N");
                }
                updateMemberSetting("notification_noAnswerCall", settingInfo.getNotification_noAnswerCall());
                break;
            case R.id.ck_diantaihuifu:
                if (isChecked) {
                    settingInfo.setNotification_recordComment("Y");
                } else {
                    settingInfo.setNotification_recordComment("N");
                }
                updateMemberSetting("notification_recordComment", settingInfo.getNotification_recordComment());
                break;
            case R.id.ck_jiaruguanzhu:
                if (isChecked) {
                    settingInfo.setNotification_favoriteMe("Y");
                } else {
                    settingInfo.setNotification_favoriteMe("N");
                }
                updateMemberSetting("notification_favoriteMe", settingInfo.getNotification_favoriteMe());
                break;
            case R.id.ck_wodeshoucang:
                if (isChecked) {
                    settingInfo.setNotification_yourRecord("Y");
                } else {
                    settingInfo.setNotification_yourRecord("N");
                }
                updateMemberSetting("notification_yourRecord", settingInfo.getNotification_yourRecord());
                break;
            case R.id.ck_yuyinliaotian:
                if (isChecked) {
                    settingInfo.setNotification_voiceMe("Y");
                    // This flag is also copied into userInfo and saved through
                    // AppContext.saveUserInfo, so the stored user record sees the change without a
                    // reload.
                    userInfo.setNotification_voiceMe("Y");
                } else {
                    settingInfo.setNotification_voiceMe("N");
                    userInfo.setNotification_voiceMe("N");
                }
                AppContext.saveUserInfo(userInfo);
                updateMemberSetting("notification_voiceMe", settingInfo.getNotification_voiceMe());
                break;
            case R.id.ck_yunxulaidian:
                if (isChecked) {
                    // allow_talk is an int here: 1 turns the time slider on and 0 turns it off.
                    settingInfo.setAllow_talk(1);
                    seekbar.setEnabled(true);
                } else {
                    settingInfo.setAllow_talk(0);
                    seekbar.setEnabled(false);
                }
                // Concatenating with "" turns the int into "1" or "0" for the string body.
                updateMemberSetting("allow_talk", settingInfo.getAllow_talk() + "");
                break;
            default:
                break;
        }
    }

    /**
     * Posts the call period on every close, as start and end positions turned to text and joined
     * by "-", the separator setData splits on. A null settingInfo (settings never loaded, or
     * account deleted) skips the post.
     */
    @Override
    public void finish() {
        // 设置已读取时，保存通话时间段
        if (settingInfo != null)
            updateMemberSetting("allow_talk_period", StringUtils.postionToTime(startTime) + "-"
                    + StringUtils.postionToTime(endTime));
        super.finish();
    }

    // 当拖动右边准心时回调
    @Override
    public void onMaxChanged(int max) {
        // Only the label is refreshed while dragging; the period is sent to the server in
        // finish().
        endTime = max;
        setTime();
    }

    // 当拖动左边准心时回调
    @Override
    public void onMinChanged(int min) {
        startTime = min;
        setTime();
    }

    // 更新当前时间段
    private void setTime() {
        // The label joins the times with "~", while the value posted in finish() uses "-".
        tv_timeQuantum.setText(StringUtils.postionToTime(startTime) + "~" + StringUtils.postionToTime(endTime));
    }

    // 接收用户设置
    private void setData() {
        // Runs once the settings have loaded. A null or empty rate keeps the field default, and
        // the radio buttons are set with updata false.
        if(!StringUtils.isEmpty(settingInfo.getTalk_charge_rate()))
            talk_charge_rate = settingInfo.getTalk_charge_rate();

        if(!StringUtils.isEmpty(settingInfo.getMsg_charge_rate())) {
            msg_charge_rate = settingInfo.getMsg_charge_rate();
            System.out.println("msg_charge_rateget"+msg_charge_rate);
        }
        setVoiceSelect(talk_charge_rate,false);
        setMsgSelect(msg_charge_rate,false);

        // A null, empty or any non-"Y" value counts as off, and the rate row visibility follows
        // the checkbox.
        if (!StringUtils.isEmpty(settingInfo.getTalk_charge()) && settingInfo.getTalk_charge().equals("Y")) {
            ck_yuyinshoufei.setChecked(true);
            ll_voice.setVisibility(View.VISIBLE);
        } else {
            ck_yuyinshoufei.setChecked(false);
            ll_voice.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(settingInfo.getMsg_charge()) && settingInfo.getMsg_charge().equals("Y")) {
            ck_liaotianshoufei.setChecked(true);
            ll_msg.setVisibility(View.VISIBLE);
        } else {
            ck_liaotianshoufei.setChecked(false);
            ll_msg.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(settingInfo.getNotification_listenToMe())
                && settingInfo.getNotification_listenToMe().equals("Y"))
            ck_shuilaitingwo.setChecked(true);
        else
            ck_shuilaitingwo.setChecked(false);
        if (!StringUtils.isEmpty(settingInfo.getNotification_noAnswerCall())
                && settingInfo.getNotification_noAnswerCall().equals("Y"))
            ck_weijielaidian.setChecked(true);
        else
            ck_weijielaidian.setChecked(false);
        if (!StringUtils.isEmpty(settingInfo.getNotification_recordComment())
                && settingInfo.getNotification_recordComment().equals("Y"))
            ck_diantaihuifu.setChecked(true);
        else
            ck_diantaihuifu.setChecked(false);
        if (!StringUtils.isEmpty(settingInfo.getNotification_favoriteMe())
                && settingInfo.getNotification_favoriteMe().equals("Y"))
            ck_jiaruguanzhu.setChecked(true);
        else
            ck_jiaruguanzhu.setChecked(false);
        if (!StringUtils.isEmpty(settingInfo.getNotification_yourRecord())
                && settingInfo.getNotification_yourRecord().equals("Y"))
            ck_wodeshoucang.setChecked(true);
        else
            ck_wodeshoucang.setChecked(false);
        if (!StringUtils.isEmpty(settingInfo.getNotification_voiceMe())
                && settingInfo.getNotification_voiceMe().equals("Y"))
            ck_yuyinliaotian.setChecked(true);
        else
            ck_yuyinliaotian.setChecked(false);

        // The allow-calls box is set only for identity 3; for other members it keeps its layout
        // state, and its section cannot be expanded.
        if (userInfo.getIdentity() == 3) {
            if (settingInfo.getAllow_talk() == 1)
                ck_yunxulaidian.setChecked(true);
            else
                ck_yunxulaidian.setChecked(false);
        }

        // 时间段格式为 HH:mm-HH:mm
        if (!StringUtils.isEmpty(settingInfo.getAllow_talk_period())) {
            // For "08:30-22:00" the halves are "08:30" and "22:00", which give startTime 8 * 60 +
            // 30 = 510 and endTime 22 * 60 = 1320.
            String[] arrs1 = settingInfo.getAllow_talk_period().split("-");
            String[] arrs2 = arrs1[0].split(":");
            String[] arrs3 = arrs1[1].split(":");
            startTime = Integer.parseInt(arrs2[0]) * 60 + Integer.parseInt(arrs2[1]);
            endTime = Integer.parseInt(arrs3[0]) * 60 + Integer.parseInt(arrs3[1]);
            // Moves both slider thumbs to the loaded minutes, then writes the label directly.
            seekbar.setMinProgress(startTime);
            seekbar.setMaxProgress(endTime);
            tv_timeQuantum.setText(StringUtils.postionToTime(startTime) + "~" + StringUtils.postionToTime(endTime));
        }
        // Attached only after every checkbox has its server value, because earlier setChecked
        // calls would each post an update.
        ck_yuyinshoufei.setOnCheckedChangeListener(this);
        ck_liaotianshoufei.setOnCheckedChangeListener(this);
        ck_shuilaitingwo.setOnCheckedChangeListener(this);
        ck_weijielaidian.setOnCheckedChangeListener(this);
        ck_diantaihuifu.setOnCheckedChangeListener(this);
        ck_jiaruguanzhu.setOnCheckedChangeListener(this);
        ck_wodeshoucang.setOnCheckedChangeListener(this);
        ck_yuyinliaotian.setOnCheckedChangeListener(this);
        ck_yunxulaidian.setOnCheckedChangeListener(this);
    }

    /**
     * 保存用户设置
     */
    private void updateMemberSetting(String field, String value) {

        try {
            // Each request carries the stored email and password as m and p.
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            RequestParams requestParams = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String md5 = email + "lover" + password;
            // The s part is the first 8 characters of MD5Util.encode applied to email, a fixed
            // word and password, in that order.
            entity.addPart("s", new StringBody(MD5Util.encode(md5).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("field", new StringBody(field));
            entity.addPart("value", new StringBody(value));

            // Both rates go with either charge field, with empty ones replaced by "60" and "12".
            // For example, turning message charging on while talk_charge_rate is "120" sends
            // msg_charge=Y, talk_charge_rate=120, msg_charge_rate=12 (default).
            if(field.equals("talk_charge") || field.equals("msg_charge")){
                if(StringUtils.isEmpty(talk_charge_rate)){
                    talk_charge_rate = "60";
                }
                if(StringUtils.isEmpty(msg_charge_rate)){
                    msg_charge_rate = "12";
                }
                entity.addPart("talk_charge_rate", new StringBody(talk_charge_rate));
                entity.addPart("msg_charge_rate", new StringBody(msg_charge_rate));
            }
            System.out.println("field:"+field+" value："+value
                    +" talk_charge_rate:"+talk_charge_rate+" msg_charge_rate:"+msg_charge_rate);

            requestParams.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.chatservice.example/index.php/api_me/updateMemberSetting", requestParams,
                    new OnHttpLoadListener() {

                /**
                 * 请求服务器成功返回的数据
                 */
                @Override
                public void onSuccess(String result) {

                    try {
                        // 获取json对象，并且获取数据
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means saved and shows nothing; any other code shows the server's
                        // msg. A reply that is not valid JSON only prints a stack trace.
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 1://success
                                break;
                            default:
                                showToast(jsonObject.getString("msg"));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 请求服务器结束，不管结局是成功或者失败,都会走
                 */
                @Override
                public void onFinished() {

                    super.onFinished();
                }

                /**
                 * 请求服务器失败返回的信息
                 */
                @Override
                public void onFailure(String error) {

                    // On a network failure the local settingInfo keeps the new value even though
                    // the server did not save it.
                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 删除账号
     */
    private void unregisterAccount() {

        try {
            // Sends the same credential parts and signature as updateMemberSetting, but with no
            // field or value.
            String email = sharedPreferencesUtil.getString("email");
            String password = sharedPreferencesUtil.getString("password");
            RequestParams requestParams = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String md5 = email + "lover" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(md5).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            requestParams.setBodyEntity(entity);
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST,
                    "https://api.chatservice.example/index.php/api_me/unregisterAccount", requestParams,
                    new OnHttpLoadListener() {

                /**
                 * 请求服务器成功返回的数据
                 */
                @Override
                public void onSuccess(String result) {

                    try {
                        // 获取json对象，并且获取数据
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        switch (code) {
                            case 1://success
                                // 注销成功
                                showToast(getString(R.string.text_setting_15) + getString(R.string.text_success));
                                // Clearing the stored credentials and the autoLogin flag keeps the
                                // next launch from signing back in to the deleted account.
                                sharedPreferencesUtil.setString("email", "");
                                sharedPreferencesUtil.setString("password", "");
                                sharedPreferencesUtil.setBoolean("autoLogin", false);
                                settingInfo = null; // the account is gone: finish() saves no call time
                                handler.removeMessages(101); // and the settings read just before fill nothing
                                // 断开与服务器的连接
                                PortSipSdkHelper.getInstence(SettingActivity.this).exit();
                                // 融云断开与融云服务器的连接
                                RongIM.getInstance().logout();
                                // finish() runs here with settingInfo already null, so no call
                                // period is posted.
                                finish();
                                // Closing MainActivity as well leaves the login screen as the only
                                // way back into the app.
                                AppManager.getAppManager().finishActivity(MainActivity.class);
                                openActivity(LoginRegisterActivity.class);
                                break;
                            default:
                                showToast(jsonObject.getString("msg"));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 请求服务器结束，不管结局是成功或者失败,都会走
                 */
                @Override
                public void onFinished() {

                    super.onFinished();
                }

                /**
                 * 请求服务器失败返回的信息
                 */
                @Override
                public void onFailure(String error) {

                    showToast(R.string.toast_network_fail);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
