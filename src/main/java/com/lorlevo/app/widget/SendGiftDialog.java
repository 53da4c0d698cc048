/*
 * Confirms a fixed 180-point gift to another user and posts it with stored login values, in the
 * same request shape as SendChatGiftDialog; no balance check is made here. On server code 1 it
 * shows a confirmation and subtracts 180 from the AppContext user info. When the request finishes
 * it re-enables an optional gift button and notifies an optional finish listener. Each constructor
 * sets at most one of those two hooks.
 */
package com.lorlevo.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import org.json.JSONObject;

public class SendGiftDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private String userid;
    /**
     * Posted as the amount and deducted locally on success; it is never reassigned, so it stays
     * 180.
     */
    private int second = 180;

    public SendGiftDialog(Activity context, String userid) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
    }

    /**
     * btn_gift is re-enabled in onFinished; this class never disables it.
     */
    public SendGiftDialog(Activity context, String userid, View btn_gift) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.btn_gift = btn_gift;
    }

    /**
     * listener is called from onFinished, after the success or failure callback.
     */
    public SendGiftDialog(Activity context, String userid, OnSendGiftFinishListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.userid = userid;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_close only dismisses; the main button sends first, and dismiss runs in both cases.
        switch (v.getId()) {
            case R.id.btn_close:
                break;
            case R.id.button:
                sendGift();
                break;
        }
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
            // Same signature as the chat gift request: the first eight characters of
            // MD5Util.encode over email, the fixed word and password.
            String s = m + "lover" + p;
            s = MD5Util.encode(s);
            s = s.substring(0, 8);
            multipartEntity.addPart("s", new StringBody(s));
            multipartEntity.addPart("userid2", new StringBody(userid));
            multipartEntity.addPart("amount", new StringBody(second + ""));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.giftchat.example/index.php/api_main/sendGift", multipartEntity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // On code 1 the shared user info drops by second, so later reads of its
                        // chat points see the spent 180 without refetching.
                        if (code == 1) {
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.btn_send_gift_prompt), Toast.LENGTH_SHORT).show();
                            AppContext.getUserInfo().setChat_point(AppContext.getUserInfo().getChat_point() - second);
                        } else {
                            // Other codes show the server's msg; a missing field or non-JSON body
                            // lands in the catch silently.
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    if (btn_gift != null)
                        btn_gift.setEnabled(true);
                    if (listener != null)
                        listener.OnSendGiftFinished();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional button handed in by the three-argument View constructor; null otherwise.
     */
    View btn_gift;

    /**
     * Signals only that the send request has completed; no result is passed.
     */
    public interface OnSendGiftFinishListener {
        public void OnSendGiftFinished();
    }

    OnSendGiftFinishListener listener;
}
