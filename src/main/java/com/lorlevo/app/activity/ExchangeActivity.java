/*
 * Lets the user split an available profit amount, read from the float extra
 * profit_available_withdraw, between the minute counts mLiaotianka and mDiantaijuan, and submit
 * that split. onCreate first computes the counts with the default rates, then asks the server for
 * its rates; that reply calls initView again so the counts are recomputed. Holding either exchange
 * button starts a single-thread scheduler that posts the button id to a main-thread Handler every
 * 100 ms. Each message raises one count and recomputes the other from the money that is left. The
 * complete button posts both counts in seconds; on success it broadcasts a refresh and finishes
 * with RESULT_OK.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 兑换
 */
public class ExchangeActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Created on each ACTION_DOWN, then shut down and cleared on ACTION_UP or ACTION_CANCEL; it is
     * null while no button is held.
     */
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Amount to divide between the two counts; it stays 0 when the launching intent has no extra,
     * and initView then disables both exchange buttons.
     */
    private float money = 0;
    private TextView tv_liaotianka, tv_diantaijuan, tv_scale;
    private int mLiaotianka, mDiantaijuan;// 兑换数量（分钟）

    /**
     * Money per minute for mLiaotianka and, on the next field, for mDiantaijuan. These defaults
     * hold until getMyExchangeDetail replaces them with the server's rates. Counts are found by
     * dividing money by a rate, so a smaller rate gives more minutes.
     */
    private float SCALE_LIAOTIANKA = 0.07f;
    private float SCALE_DIANTAIJUAN = 0.02f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        money = getIntent().getFloatExtra("profit_available_withdraw", 0);
        initView();
        getMyExchangeDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        getViewByIdToClick(R.id.btn_complete);
        TextView tv_total = (TextView) getViewById(R.id.tv_total);
        tv_liaotianka = (TextView) getViewById(R.id.tv_liaotianka);
        tv_diantaijuan = (TextView) getViewById(R.id.tv_diantaijuan);
        tv_scale = (TextView) getViewById(R.id.tv_scale);
        View btn_exchangeLiaotianka = getViewById(R.id.btn_exchangeLiaotianka);
        View btn_exchangeDiantaijuan = getViewById(R.id.btn_exchangeDiantaijuan);
        btn_exchangeLiaotianka.setOnTouchListener(this);
        btn_exchangeDiantaijuan.setOnTouchListener(this);
        tv_total.setText(String.format(getString(R.string.text_exchange_money), money));
        if (money > 0) {
            // The starting split gives each side half of money. Example: money 10 with the default
            // rates gives (int)(5 / 0.07) = 71 and (int)(5 / 0.02) = 250. The casts truncate, so a
            // few cents can stay unallocated.
            mLiaotianka = (int) ((money / 2.0) / SCALE_LIAOTIANKA);
            mDiantaijuan = (int) ((money / 2.0) / SCALE_DIANTAIJUAN);
            tv_liaotianka.setText(String.format(getString(R.string.text_exchange_minutes), mLiaotianka));
            tv_diantaijuan.setText(String.format(getString(R.string.text_exchange_minutes), mDiantaijuan));
        } else {
            btn_exchangeLiaotianka.setEnabled(false);
            btn_exchangeDiantaijuan.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_complete:
                // Submits only when at least one count is positive; otherwise the tap does
                // nothing.
                if (mLiaotianka > 0 || mDiantaijuan > 0) {
                    do_exchange();
                }
                break;
        }
    }

    // 兑换聊天卡
    private void addLiaotianka() {
        // Raises mLiaotianka by one minute and undoes the step if that count alone would cost more
        // than money. Example: money 10 at rate 0.07 allows 142 minutes (9.94) but rejects 143
        // (10.01), so holding the button stops at 142.
        mLiaotianka++;
        if (mLiaotianka * SCALE_LIAOTIANKA > money) {
            mLiaotianka--;
            return;
        } else {
            // mDiantaijuan is rebuilt from whatever money mLiaotianka leaves, so raising one count
            // lowers the other, and the half-and-half start is lost after the first step.
            mDiantaijuan = (int) ((money - mLiaotianka * SCALE_LIAOTIANKA) / SCALE_DIANTAIJUAN);
            tv_liaotianka.setText(String.format(getString(R.string.text_exchange_minutes), mLiaotianka));
            tv_diantaijuan.setText(String.format(getString(R.string.text_exchange_minutes), mDiantaijuan));
        }
    }

    // 兑换电台卷
    private void addDiantaijuan() {
        // Mirror of addLiaotianka with the roles swapped: the step is undone when mDiantaijuan
        // alone would cost more than money.
        mDiantaijuan++;
        if (mDiantaijuan * SCALE_DIANTAIJUAN > money) {
            mDiantaijuan--;
            return;
        } else {
            // mLiaotianka takes the remaining money, truncated to whole minutes.
            mLiaotianka = (int) ((money - mDiantaijuan * SCALE_DIANTAIJUAN) / SCALE_LIAOTIANKA);
            tv_liaotianka.setText(String.format(getString(R.string.text_exchange_minutes), mLiaotianka));
            tv_diantaijuan.setText(String.format(getString(R.string.text_exchange_minutes), mDiantaijuan));
        }
    }

    /**
     * Created on the main thread during field initialization, so its messages run there. That lets
     * the add methods update the TextViews even though the scheduler posts from a background
     * thread. msg.what carries the id of the held button.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.btn_exchangeLiaotianka:
                    addLiaotianka();
                    break;
                case R.id.btn_exchangeDiantaijuan:
                    addDiantaijuan();
                    break;
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press starts repeating increments for this button; a release or cancel stops them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateAddOrSubtract(v.getId());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopAddOrSubtract();
        }
        // Consuming every event keeps the rest of the gesture, including its ACTION_UP or
        // ACTION_CANCEL, coming to this listener, so the repeat gets stopped.
        return true;
    }

    private void updateAddOrSubtract(final int viewId) {
        // A new executor is made for each press. The zero initial delay means even a short tap
        // applies one increment, and then one more follows 100 ms after each previous run.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The worker thread only sends a message; the count change itself happens in
                // handler on the main thread.
                Message message = new Message();
                message.what = viewId;
                handler.sendMessage(message);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            // shutdownNow cancels the periodic task, and clearing the field makes a second stop
            // call do nothing.
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * 提交兑换
     */
    private void do_exchange() {
        try {
            // Credentials come from shared preferences. s is the first eight characters of
            // MD5Util.encode applied to m, a fixed infix and p, and it is sent along with them.
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");
            MultipartEntity params = new MultipartEntity();
            params.addPart("m", new StringBody(m));
            params.addPart("p", new StringBody(p));
            String s = m + "lover" + p;
            params.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            // Counts are kept in minutes but the server takes seconds; for example, 71 minutes is
            // sent as 4260.
            params.addPart("exchange_talk_second", new StringBody("" + (mLiaotianka * 60)));// 兑换聊天卡（秒数）
            params.addPart("exchange_radio_second", new StringBody("" + (mDiantaijuan * 60)));// 兑换电台卷（秒数）
            HttpUtil httpUtil = new HttpUtil();
            // The listener shows a loading dialog in onStart and closes it in onFinished. It shows
            // a toast on network failure, or the server's msg when code is not 1.
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/do_exchange", params,
                    new OnHttpLoadListener() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingDialog(R.string.dialog_logining_submit, false);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Code 1 means the exchange was accepted: the
                                // ACTION_REFRESH_SLIDINGMENU broadcast goes out, a success toast
                                // is shown, and RESULT_OK is set before the activity closes.
                                if (jsonObject.getInt("code") == 1) {
                                    Intent intent = new Intent();
                                    intent.setAction(AppConfig.ACTION_REFRESH_SLIDINGMENU);
                                    sendBroadcast(intent);
                                    showToast(getString(R.string.btn_exchange) + getString(R.string.text_success));
                                    setResult(RESULT_OK);
                                    finish();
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
                            closeLoadingDialog();
                        }

                        @Override
                        public void onFailure(String result) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取兑换详情
     */
    private void getMyExchangeDetail() {
        try {
            // Same credential fields as do_exchange, but with no exchange amounts.
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");
            MultipartEntity params = new MultipartEntity();
            params.addPart("m", new StringBody(m));
            params.addPart("p", new StringBody(p));
            String s = m + "lover" + p;
            params.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/getMyExchangeDetail", params,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    // Both rates arrive as strings inside data and are parsed to
                                    // floats. A failure on either one goes to the catch, and any
                                    // rate already assigned is kept.
                                    SCALE_LIAOTIANKA = Float.parseFloat(jsonObject.getJSONObject("data").getString("profit_to_talk_exchange_rate"));
                                    SCALE_DIANTAIJUAN = Float.parseFloat(jsonObject.getJSONObject("data").getString("profit_to_radio_exchange_rate"));
                                    tv_scale.setText(String.format(getString(R.string.text_exchange_scale), SCALE_LIAOTIANKA, SCALE_DIANTAIJUAN));
                                    // initView runs again so the counts are recomputed from money
                                    // with the new rates. It also looks up the views again,
                                    // re-attaches the touch listeners, and resets any split the
                                    // user already made back to half and half.
                                    initView(); // 按服务器的兑换比例重新计算分钟数
                                    Float.parseFloat(jsonObject.getJSONObject("data").getString("profit_available_exchange"));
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
                        public void onFailure(String result) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
