/*
 * Loads the signed-in user's paid orders and shows them in a plain list. getData first marks the
 * layout as loading. It then posts the stored email, password and a derived check value as a
 * multipart body. On a code-1 reply it replaces data with the parsed PurchasingInfo list and hands
 * it to the adapter. Any other code, or a network failure, sets the error state, and tapping the
 * layout reloads when a network is present.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyPurchasingListAdapter;
import com.lorlevo.app.bean.PurchasingInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的购买
 */
public class MyPurchasingListActivity extends BaseActivity{

    private MyPurchasingListAdapter adapter;
    /**
     * Replaced rather than appended to on each successful load, so a reload never shows a row
     * twice.
     */
    private List<PurchasingInfo> data = new ArrayList<PurchasingInfo>();
    private LoadingStateLayout loadingStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchasing_list);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.btn_purchasing_list);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);

        ListView listView = (ListView) getViewById(R.id.listView);
        // The list starts empty, and rows arrive through setData.
        adapter = new MyPurchasingListAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No loading state is set here because getData sets it itself.
        if(v.getId() == R.id.loadingStateLayout){
            if(!isNetworkConnected()){
                showToast(R.string.toast_network_fail);
                return;
            }
            getData();
        }
    }

    private void getData(){
        try {
            // Setting the loading state inside getData means no caller, including the retry click,
            // has to do it.
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");

            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = m + "lover" + p;
            // The check value is the first 8 characters of MD5Util.encode applied to the email, a
            // fixed word and the password. The entity is passed to send directly, without a
            // RequestParams wrapper.
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiochat.example/index.php/api_pay/getMyPaidOrder", entity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String html) {
                    try {
                        JSONObject obj = new JSONObject(html);
                        int code = obj.getInt("code");
                        if(code == 1){
                            Gson mGson = new GsonBuilder()
                                    .enableComplexMapKeySerialization()
                                    .create();
                            // data now refers to the newly parsed list, and that is the object the
                            // adapter receives. An empty result shows the no-data state instead.
                            data = mGson.fromJson(obj.getString("data"), new TypeToken<List<PurchasingInfo>>(){}.getType());
                            if(data.size() == 0){
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            } else {
                                adapter.setData(data);
                            }
                        } else {
                            // A code other than 1 shows the server message and the error state, so
                            // a tap on the layout retries.
                            showToast(obj.getString("msg"));
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // The error state is set whatever is on screen, since a successful reload
                    // replaces data anyway.
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
