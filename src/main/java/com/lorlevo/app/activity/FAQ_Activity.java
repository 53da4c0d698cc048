/*
 * Loads FAQ entries from the server and shows them in an ExpandableLayoutListView through
 * FAQ_Adapter, with a LoadingStateLayout for the loading, empty and error states. initView puts
 * the layout into the loading state before onCreate calls getData, which posts the stored
 * credentials, a short signature and lang. Entries parsed from the reply's data array are appended
 * to datas, the same list the adapter was built with. Tapping the loading layout sets the loading
 * state again and repeats the request.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.FAQ_Adapter;
import com.lorlevo.app.bean.FAQInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.expandablelayout.ExpandableLayoutListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FAQ_Activity extends BaseActivity {
    private ExpandableLayoutListView expandableLayoutListView;
    private FAQ_Adapter adapter;
    /**
     * Shared with the adapter from its construction; successful loads add to this list instead of
     * replacing it.
     */
    private List<FAQInfo> datas = new ArrayList<>();
    private LoadingStateLayout loadingStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_setting_14);
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        // Loading is shown as soon as the views exist, before onCreate calls getData.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        expandableLayoutListView = (ExpandableLayoutListView) getViewById(R.id.listview);
        adapter = new FAQ_Adapter(this, datas);
        expandableLayoutListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the loading layout triggers a retry; other clicks are left to the base class.
        if (v.getId() == R.id.loadingStateLayout) {
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getData();
        }
    }

    /**
     * 获取FAQ列表
     */
    private void getData() {
        try {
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
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/getQnA", params,
                    new OnHttpLoadListener() {

                        @Override
                        public void onSuccess(String result) {
                            // Stays null when code is not 1, so the append below is skipped.
                            List<FAQInfo> results = null;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                                    results = gson.fromJson(jsonObject.getString("data"),
                                            new TypeToken<List<FAQInfo>>() {
                                            }.getType());
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                                // New entries are appended to what datas already holds; a reply
                                // with no entries leaves it unchanged.
                                if (results != null && results.size() > 0) {
                                    datas.addAll(results);
                                }
                                // This check runs after either outcome. A rejected request with
                                // nothing listed yet also shows NODATA, while a non-empty list is
                                // pushed to the adapter again.
                                if (datas.size() == 0) {
                                    loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                                } else {
                                    adapter.setData(datas);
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
                            // The error state is shown only while nothing is listed, so a failed
                            // retry keeps existing entries on screen.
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
