/*
 * Shows the signed-in user's own recordings and opens a detail screen for a tapped row. onCreate
 * builds the views, registers a receiver for the delete-record broadcast and requests the first
 * page. getMyRecordList appends the parsed rows to datas, which is the same list the adapter was
 * built over. When a broadcast names a record id, the receiver drops the matching rows, so the
 * list follows deletions made on other screens. The receiver is unregistered in onDestroy, and a
 * retry click clears datas before loading again.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.MyRecordAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的主播录音
 */
public class MyRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyRecordAdapter adapter;
    /**
     * Shared by the adapter, the item click, the load callback and the receiver. Loads append to
     * it.
     */
    private List<RecordAudioInfo> datas = new ArrayList<RecordAudioInfo>();
    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Registered in onCreate and unregistered in onDestroy, the two calls paired through this
     * field.
     */
    private BroadReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrecord);
        initView();

        receiver = new BroadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_DELETE_RECORD_AUDIO);
        // The receiver is registered before the first load starts, so a delete broadcast that
        // arrives while loading still reaches it.
        registerReceiver(receiver, filter);

        getMyRecordList(0, mCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_sldingmenu_10);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        listView = (RefreshListView) getViewById(R.id.listView);
        // Refresh and load-more are turned off, so loading happens only from onCreate and from the
        // retry click.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        adapter = new MyRecordAdapter(MyRecordActivity.this, datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            // Cleared first because getMyRecordList appends. Without this, a retry would add a
            // second copy of rows that are already loaded.
            datas.clear();
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getMyRecordList(0, mCount);
        }
    }

    private void getMyRecordList(final int startIndex, final int numbers) {
        String m = sharedPreferencesUtil.getString("email");
        String p = sharedPreferencesUtil.getString("password");

        RequestParams params = new RequestParams();
        MultipartEntity entity = new MultipartEntity();

        // Building the body has its own try block, so the request below is still sent when one
        // part fails to build.
        try {
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The check value is the first 8 characters of MD5Util.encode applied to the email, a
            // fixed word and the password joined in that order.
            String s = m + "lover" + p;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("start", new StringBody(String.valueOf(startIndex)));
            entity.addPart("numbers", new StringBody(String.valueOf(numbers)));
            params.setBodyEntity(entity);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiochat.example/index.php/api_main/getMainPageRecordsStatusByMyself", params, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String html) {
                try {
                    JSONObject obj = new JSONObject(html);
                    int code = obj.getInt("code");
                    // Rows are added only on code 1. Other codes toast the server's msg and leave
                    // datas as it is.
                    if (code == 1) {

                        Gson mGson = new GsonBuilder()
                                .enableComplexMapKeySerialization()
                                .create();
                        List<RecordAudioInfo> list = mGson.fromJson(obj.getString("data"), new TypeToken<List<RecordAudioInfo>>() {
                        }.getType());

                        if (list != null && list.size() > 0) {
                            datas.addAll(list);
                        }

                        // An empty list shows the no-data state. Otherwise the adapter is given
                        // this same datas list.
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(datas);
                        }
                    } else {
                        showToast(obj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                // The error state appears only when nothing has been loaded. With rows present,
                // only the toast is shown.
                if (datas.size() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of datas, so tapping position 1 opens datas.get(0).
        RecordAudioInfo info = datas.get(position - 1);
        Intent record = new Intent(this, RecordAudioDetailActivity.class);
        record.putExtra("RecordAudioInfo", info);
        startActivity(record);
    }

    class BroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The deleted record's id arrives in the Record_id extra.
            String record_id = intent.getStringExtra("Record_id");
            for (int i = 0; i < datas.size(); i++) {
                RecordAudioInfo info = datas.get(i);
                // Each row's id is chosen in the order r_record_id, then rid, then record_id. For
                // example, a row whose only id is a record_id of "7" matches a broadcast carrying
                // "7".
                String rid = "";
                if (!StringUtils.isEmpty(info.getR_record_id())) {
                    rid = info.getR_record_id();
                } else if (!StringUtils.isEmpty(info.getRid())) {
                    rid = info.getRid();
                } else {
                    rid = info.getRecord_id();
                }
                // A null broadcast id matches nothing. A match removes that row, then either
                // redraws the adapter or shows the no-data state once the list is empty.
                if (record_id != null && rid.equals(record_id)) {
                    datas.remove(i);
                    if (datas.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
