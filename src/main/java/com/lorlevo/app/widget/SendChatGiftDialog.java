/*
 * Shows a gift confirmation for a fixed number of chat minutes and, when confirmed, posts a
 * transfer of minutes × 60 chat points to another user. onCreate picks the drawable by name and
 * compares the user's chat points with minutes × 60 to choose between a recharge prompt and a
 * per-minutes message. onClick repeats that same test to either open VoucherCenterActivity or call
 * sendGift. sendGift builds a multipart POST from stored login values and reports code 1 through
 * OnSendChatGiftSuccessListener, otherwise it shows the server message.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.app.activity.VoucherCenterActivity;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

public class SendChatGiftDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private String userid;
    private UserInfo userInfo;
    private String imageResName;
    /**
     * Gift size in minutes; the balance checks and the posted amount all use minutes × 60, so 5
     * gives 300.
     */
    private int minutes;

    /**
     * Only stores arguments; onCreate reads userInfo, so it must be non-null by the time the
     * dialog is shown.
     */
    public SendChatGiftDialog(Activity context, String userid, UserInfo userInfo, String imageResName, int minutes, OnSendChatGiftSuccessListener onSendChatGiftSuccessListener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.userInfo = userInfo;
        this.imageResName = imageResName;
        this.minutes = minutes;
        this.onSendChatGiftSuccessListener = onSendChatGiftSuccessListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_chat_gift);
        // Set after setContentView so the window spans the full width and its height follows the
        // content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView tv_dialogMsg = (TextView) findViewById(R.id.tv_dialogMsg);
        Button button = (Button) findViewById(R.id.button);
        findViewById(R.id.btn_close).setOnClickListener(this);
        button.setOnClickListener(this);

        ApplicationInfo appInfo = context.getApplicationInfo();
        // getIdentifier returns 0 when no drawable has that name in the app's package.
        imageView.setImageResource(context.getResources().getIdentifier(imageResName, "drawable",
                appInfo.packageName));
        // Balance test in seconds: with 250 points and minutes 5 the need is 300, so the recharge
        // message and button label replace the gift message.
        if (userInfo.getChat_point() < minutes * 60) {
            tv_dialogMsg.setText(R.string.text_imgPrompt5);
            button.setText(R.string.text_sldingmenu_6);
        } else {
            // Only 3, 5, 10, 20 and 50 have a message; any other value keeps the layout's text.
            switch (minutes) {
                case 3:
                    tv_dialogMsg.setText(R.string.text_imgPrompt2);
                    break;
                case 5:
                    tv_dialogMsg.setText(R.string.text_imgPrompt3);
                    break;
                case 10:
                    tv_dialogMsg.setText(R.string.text_imgPrompt4);
                    break;
                case 20:
                    tv_dialogMsg.setText(R.string.text_imgPrompt20);
                    break;
                case 50:
                    tv_dialogMsg.setText(R.string.text_imgPrompt50);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btn_close only reaches dismiss; the main button repeats onCreate's balance test, so its
        // label and action agree unless userInfo changes while the dialog is open.
        switch (v.getId()) {
            case R.id.btn_close:
                break;
            case R.id.button:
                if (userInfo.getChat_point() < minutes * 60) {
                    Intent intent = new Intent(context, VoucherCenterActivity.class);
                    context.startActivity(intent);
                } else {
                    sendGift();
                }
                break;
        }
        // Runs for every click, so the dialog closes after recharging, sending or closing.
        dismiss();
    }

    private void sendGift() {
        try {
            SharedPreferencesUtil spu = new SharedPreferencesUtil(context);
            String m = spu.getString("email");
            String p = spu.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("p", new StringBody(p));
            // The s field is the first eight characters of MD5Util.encode over email, the fixed
            // word and password joined; if substring throws, the outer catch absorbs it and no
            // request is sent.
            String s = m + "lover" + p;
            s = MD5Util.encode(s);
            s = s.substring(0, 8);
            multipartEntity.addPart("s", new StringBody(s));
            multipartEntity.addPart("userid2", new StringBody(userid));
            // Amount is posted in seconds, so minutes 10 sends 600.
            multipartEntity.addPart("amount", new StringBody((minutes * 60) + ""));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.giftchat.example/index.php/api_main/sendGift", multipartEntity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // On code 1 the listener receives minutes, not the second count, and is
                        // skipped when null; nothing here changes the local balance.
                        if (code == 1) {
                            if (onSendChatGiftSuccessListener != null)
                                onSendChatGiftSuccessListener.OnSendChatGiftSuccess(minutes);
                        } else {
                            // Other codes show the server's msg field; a missing field or non-JSON
                            // body falls into the catch and shows nothing.
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    Toast.makeText(context, R.string.toast_network_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the minutes value given to the constructor once the server accepts the gift.
     */
    public interface OnSendChatGiftSuccessListener {
        public void OnSendChatGiftSuccess(int minutes);
    }

    OnSendChatGiftSuccessListener onSendChatGiftSuccessListener;
}
