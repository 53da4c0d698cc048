/*
 * Shows a grid of audio recordings, either the results of a title search or one user's recordings,
 * fetched page by page from the server with a signed multipart POST. onCreate reads type, userId
 * and title from the launching intent, builds the views, then requests the first page.
 * Pull-to-refresh asks again from offset 0, and load-more asks from the current list size, so each
 * successful response either replaces or extends the shared dataList. Type 2 responses are parsed
 * as XML; other types are parsed as JSON, with a code field and a Gson-decoded data array. Tapping
 * a cell hands the whole list and the tapped index to RadioListPagerActivity.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.FMGridAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索电台结果界面
 */
public class SearchFMResultActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refresh_view;
    private GridView gridView;
    private FMGridAdapter adapter;

    private int type; //Type:2=我的电台，其他=搜索电台
    private String userId;  //UserId: 搜索用户的id
    private String title;   //Title: 用于搜索的字符串

    /**
     * Backs the adapter and both load paths; its size is the offset for the next page, and the
     * whole list goes to the pager on a tap.
     */
    private ArrayList<RecordAudioInfo> dataList = new ArrayList<>();
    private LoadingStateLayout loadingStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_fm_result);
        // A missing extra gives 0, which selects the search branch everywhere type is tested.
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getStringExtra("userId");
        title = getIntent().getStringExtra("title");
        initView();
        // Offset 0 marks a full load, so the first successful response replaces rather than
        // appends.
        getData(0, mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        if (type != 2) {
            setActivityTitle(R.string.text_search_fm_result);
        } else {
            setActivityTitle(R.string.text_personalRadio);
        }

        // Taps on this layout reach onClick, which treats them as a retry after an error.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        refresh_view = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(this);

        gridView = (GridView) getViewById(R.id.gridView);
        adapter = new FMGridAdapter(this, dataList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putSerializable("RecordAudioList", dataList);
                openActivity(RadioListPagerActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A retry is attempted only with a network; otherwise the toast shows and the current
        // error state stays.
        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getData(0,mCount);
        }
    }

    /**
     * 获取数据
     */
    private void getData(final int start, final int count) {
        // The stored password is sent as the p field and, for searches, is also part of the
        // signature.
        String password = sharedPreferencesUtil.getString("password");

        String url = null;
        String sign = null;

        MultipartEntity multipart = new MultipartEntity();
        try {
            if (type != 2) {
                url = "https://app.radiohub.example/index.php/api_main/getMainPageFMBySearch";
                if(!StringUtils.isEmpty(title)){
                    multipart.addPart("title", new StringBody(title));
                }
                // The signature input is email plus salt plus password for a search, and email
                // plus salt plus userId for a member's list.
                sign = userInfo.getEmail() + "YOUR_API_SALT" + password;
            } else {
                url = "https://app.radiohub.example/index.php/api_recorder/getAllRecsByMemberByPage";
                multipart.addPart("userid", new StringBody(userId));
                sign = userInfo.getEmail() + "YOUR_API_SALT" + userId;
            }

            multipart.addPart("m", new StringBody(userInfo.getEmail()));
            // Only the first 8 of the 32 hex characters of the MD5 digest are sent.
            multipart.addPart("s", new StringBody(MD5Util.encode(sign).substring(0, 8)));
            multipart.addPart("p", new StringBody(password));
            multipart.addPart("lang", new StringBody(lang));
            // start and numbers define the page; after 20 rows are loaded, load-more sends
            // start=20 with numbers=mCount.
            multipart.addPart("start", new StringBody(String.valueOf(start)));
            multipart.addPart("numbers", new StringBody(String.valueOf(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        new HttpUtil().send(HttpRequest.HttpMethod.POST, url, multipart, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    // Rows are cleared only once a refresh succeeds, so a failed refresh leaves
                    // the old rows visible.
                    if (start == 0) {
                        dataList.clear();
                    }

                    List<RecordAudioInfo> list = null;
                    if (type == 2) {
                        list = XmlUtils.parseRecordAudioInfo(responseInfo);
                    } else {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        // Only code 1 carries a data array; any other code shows the server's msg
                        // and leaves list null.
                        int code = jsonObject.getInt("code");
                        /**如果code=1，说明成功返回，可以解析*/
                        if (code == 1) {
                            String data = jsonObject.getString("data");
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            list = gson.fromJson(data, new TypeToken<List<RecordAudioInfo>>() {
                            }.getType());
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    }

                    if (list != null) {
                        dataList.addAll(list);
                        int pageCount = list.size();
                        if (pageCount < count) {
                        }
                    }
                    // The adapter is refreshed even when nothing was parsed, so its count reflects
                    // dataList after every response.
                    adapter.setData(dataList);
                    // An empty result after a load shows a toast and closes the screen instead of
                    // showing an empty grid.
                    if (adapter.getCount() == 0) {
                        showToast(R.string.text_search_people_empty);
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed JSON reply shows the no-data state only when no rows are on
                    // screen.
                    if (adapter.getCount() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both the refresh and the load-more indicators are ended here, whichever one
                // started the request.
                loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onFailure(String msg) {
                // The full-screen error appears only when no rows are loaded; otherwise existing
                // rows stay and only a toast is shown.
                if (dataList.size() == 0) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getData(0, mCount);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Using the current size as the offset appends the next page; for example, 40 rows give
        // start=40.
        getData(dataList.size(), mCount);
    }
}
