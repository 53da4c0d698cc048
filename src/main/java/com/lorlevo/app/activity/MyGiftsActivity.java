/*
 * Lists the user's gifts fetched from the server and opens a user profile when a row is tapped.
 * onCreate sets up the views and calls getData, which posts the stored email, password, a derived
 * check value and the language, then appends the parsed GiftInfo rows to data. The loading layout
 * starts in the loading state, and the callbacks switch it to no-data, network error or hidden.
 * Tapping the layout retries the load. The adapter is built over data, so the adapter and the
 * activity read the same list.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyGiftsAdapter;
import com.lorlevo.app.bean.GiftInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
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
 * 我的礼物
 */
public class MyGiftsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private MyGiftsAdapter adapter;
    /**
     * Handed to the adapter when it is built and appended to by each successful load. Nothing here
     * clears it.
     */
    private ArrayList<GiftInfo> data = new ArrayList<GiftInfo>();
    private LoadingStateLayout loadingStateLayout;
    private RefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record);
        initView();
        getData();

    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_sldingmenu_18);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        listView = (RefreshListView) findViewById(R.id.listView);
        // Pull-to-refresh and load-more are turned off, so getData runs only from onCreate and
        // from the retry click.
        listView.setCanRefresh(false);
        listView.setAutoLoadMore(true);
        listView.setCanLoadMore(false);
        listView.setOnItemClickListener(this);
        adapter = new MyGiftsAdapter(this, data);
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A retry happens only when a network is present, and it appends to data instead of
        // replacing it.
        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // List positions run one ahead of data, so the position is shifted by one. Tapping
        // position 1 opens the user of data.get(0).
        bundle.putString("userId", data.get(position - 1).getUserid());
        openActivity(OtherCentreActivity.class, bundle);
    }


    private void getData() {
        try {
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The check value is the first 8 characters of MD5Util.encode applied to the email, a
            // fixed word and the password joined in that order.
            String s = m + "lover" + p;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            params.setBodyEntity(entity);
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiochat.example/index.php/api_me/getMyGifts", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String html) {
                    try {
                        JSONObject obj = new JSONObject(html);
                        int code = obj.getInt("code");
                        List<GiftInfo> list = null;
                        // Success is code 1. Otherwise the server's msg is toasted and list stays
                        // null, so data is left unchanged.
                        if (code == 1) {

                            Gson mGson = new GsonBuilder()
                                    .enableComplexMapKeySerialization()
                                    .create();
                            list = mGson.fromJson(obj.getString("data"), new TypeToken<List<GiftInfo>>() {
                            }.getType());

                        } else {
                            showToast(obj.getString("msg"));
                        }

                        if (list != null && list.size() > 0) {
                            data.addAll(list);
                        }

                        if (data.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(data);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // The error state appears only when nothing has been loaded. With rows
                    // present, only the toast is shown.
                    if (data.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the loading layout and ends the list's refresh and load-more
                    // indicators after the request finishes.
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
