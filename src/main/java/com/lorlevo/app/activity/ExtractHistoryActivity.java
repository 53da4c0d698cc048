/*
 * Shows the user's withdraw history from the server in a ListView backed by ExtractHistoryAdapter,
 * with a LoadingStateLayout for the loading, empty and error states. onCreate builds the list and
 * then calls getData. getData posts the stored credentials, a short signature and lang, then
 * parses the reply's data array with Gson. Any click that reaches onClick, including a tap on the
 * loading layout registered through getViewByIdToClick, requests the list again.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.ExtractHistoryAdapter;
import com.lorlevo.app.bean.ExtractHistoryInfo;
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
 * 提取记录
 */
public class ExtractHistoryActivity extends BaseActivity {
    private LoadingStateLayout loadingStateLayout;
    /**
     * Starts empty and is handed to the adapter when it is constructed. Each successful load
     * replaces this reference with Gson's new list before passing it to adapter.setData.
     */
    private List<ExtractHistoryInfo> datas = new ArrayList<>();
    private ExtractHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_history);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_getincome_list);
        // Registered for clicks so that a tap on the error or empty state reaches onClick and
        // retries.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        ListView listView = (ListView) getViewById(R.id.listView);
        adapter = new ExtractHistoryAdapter(this, datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // There is no id check: every click handled here, after the base class has handled it,
        // triggers a reload.
        getData();
    }

    /**
     * 获取提取记录列表
     */
    private void getData() {
        try {
            // The loading state is shown before the request is built.
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");
            MultipartEntity params = new MultipartEntity();
            params.addPart("m", new StringBody(m));
            params.addPart("p", new StringBody(p));
            String s = m + "lover" + p;
            // s is the first eight characters of MD5Util.encode applied to m, a fixed infix and p.
            params.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            params.addPart("lang", new StringBody(lang));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/getWithdrawHistory", params,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    // The data field is read as a string and parsed as a JSON
                                    // array of ExtractHistoryInfo. An empty array switches the
                                    // layout to NODATA and leaves the adapter's earlier rows as
                                    // they were.
                                    datas = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<ExtractHistoryInfo>>() {
                                            }.getType());
                                    if (datas.size() == 0) {
                                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                                    } else {
                                        adapter.setData(datas);
                                    }
                                } else {
                                    // When code is not 1, the server's msg is shown as a toast and
                                    // the layout switches to the error state.
                                    showToast(jsonObject.getString("msg"));
                                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                            // Hides the state layout when the request finishes.
                            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                        }

                        @Override
                        public void onFailure(String result) {
                            // The error state is shown only while nothing has been listed, so a
                            // failed reload keeps earlier rows visible; the toast appears in
                            // either case.
                            if (datas.size() == 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            }
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
