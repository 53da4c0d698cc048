/*
 * Shows two grids on the radio main tab: records loaded by loadAnchorRecords and featured records
 * loaded by loadFineRecords. Both post the stored email and password, a signature built from them,
 * lang, a start offset and a page size of 6. Each then parses the "records" array into its own
 * list and refreshes its adapter. The two requests run independently but share the loading layout
 * and the pull-to-refresh layout, so whichever callback arrives last decides which one is visible.
 * Opening the page, tapping the error layout and pulling to refresh each reload both grids from
 * offset 0.
 */
package com.lorlevo.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorlevo.app.activity.FMFineListActivity;
import com.lorlevo.app.activity.FMMainActivity;
import com.lorlevo.app.adapter.FMAnchorGridAdapter;
import com.lorlevo.app.adapter.FMFineGridAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.bean.UserFineInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.PullToRefreshLayout;
import com.lorlevo.app.widget.PullableScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播tab布局
 */
public class MainFMFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    PullableScrollView scrollView;//可下拉的ScrollView

    LoadingStateLayout loadingStateLayout;

    /**
     * Hidden until a request succeeds; the success callbacks finish both its refresh and load-more
     * indicators.
     */
    PullToRefreshLayout refreshLayout;//下拉刷新布局

    private GridView anchorGridView;
    GridView fineGridView;

    FMFineGridAdapter fineAdapter;
    FMAnchorGridAdapter anchorAdapter;

    /**
     * Backing lists handed to the adapters in initView; they are cleared and appended in place, so
     * the adapters keep seeing them.
     */
    ArrayList<RecordAudioInfo> anchorList = new ArrayList<>();
    ArrayList<UserFineInfo> fineList = new ArrayList<>();

    /**
     * Offset after the last anchor load; reset to 0 on every call of loadAnchorRecords and
     * advanced in its success callback.
     */
    int currentStart = 0;

    /**
     * 初始化数据
     *
     * @param start 从哪条记录开始加载
     */
    private void loadAnchorRecords(final int start) {
        // The reset happens when the request is sent, before any result arrives.
        currentStart = 0;
        try {
            //取出用户邮箱和密码
            String m = sharedPreferencesUtil.getString("email");// 邮箱
            String p = sharedPreferencesUtil.getString("password");// 密码
            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("p", new StringBody(p));
            multipartEntity.addPart("m", new StringBody(m));
            // The "s" field is the first 8 characters of MD5Util.encode applied to the email, a
            // fixed separator and the password joined together.
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));

            multipartEntity.addPart("start", new StringBody(String.valueOf(start)));
            // Each page asks for 6 records, the same count used in the currentStart arithmetic
            // below.
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(6)));
            params.setBodyEntity(multipartEntity);
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_main/getMainPageRecords", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The content is shown as soon as any response arrives, before parsing starts.
                    if (loadingStateLayout != null) {
                        loadingStateLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        // Offset 0 means a fresh load, so old items are dropped; any other offset
                        // appends.
                        if (start == 0) {
                            anchorList.clear();
                        }
                        // Each field is read with a getter that throws when the key is missing or
                        // has the wrong type. The catch then leaves the records read so far in
                        // anchorList, without notifying the adapter or finishing the refresh
                        // indicators.
                        JSONArray jsonArray = jsonObject.getJSONArray("records");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            RecordAudioInfo info = new RecordAudioInfo();
                            JSONObject audioJsonObject = (JSONObject) jsonArray.get(i);
                            info.setAudioId(audioJsonObject.getInt("id"));
                            info.setLovertag(audioJsonObject.getInt("lovertag"));
                            info.setAudio_url(audioJsonObject.getString("audio_url"));
                            info.setThumbnail_url(audioJsonObject.getString("thumbnail_url"));
                            info.setTitle(audioJsonObject.getString("title"));
                            info.setDescription(audioJsonObject.getString("description"));
                            info.setUser_id(audioJsonObject.getString("user_id"));
                            info.setAudio_time(audioJsonObject.getInt("audio_time"));

                            info.setLengt(audioJsonObject.getInt("length"));
                            info.setSize(audioJsonObject.getInt("size"));
                            info.setPassword(audioJsonObject.getInt("password"));
                            info.setTag(audioJsonObject.getString("tag"));
                            info.setCategory(audioJsonObject.getInt("category"));
                            info.setLocation(audioJsonObject.getString("location"));
                            info.setTime_create(audioJsonObject.getLong("time_create"));

                            // Read as int, so JSONObject.getInt truncates any fractional
                            // coordinate.
                            info.setLongitude(audioJsonObject.getInt("longitude"));
                            info.setLatitude(audioJsonObject.getInt("latitude"));
                            info.setIs_opensource(audioJsonObject.getInt("is_opensource"));
                            info.setUser_name(audioJsonObject.getString("user_name"));
                            info.setAccount_type(audioJsonObject.getString("account_type"));
                            info.setThumbs(audioJsonObject.getString("thumbs"));
                            info.setForwards(audioJsonObject.getString("forwards"));
                            info.setComments(audioJsonObject.getString("comments"));

                            info.setPhotoUrl(audioJsonObject.getString("photoUrl"));
                            info.setUserType(audioJsonObject.getString("userType"));
                            info.setFollowers_count(audioJsonObject.getString("followers_count"));
                            anchorList.add(info);
                        }
                        anchorAdapter.notifyDataSetChanged();
                        // Example: a fresh load returning 4 records sets currentStart to 4; 6
                        // records give 0 + 6 = 6; an empty result also adds 6.
                        if (anchorList.size() < 6 && anchorList.size() > 0) {
                            currentStart = anchorList.size();
                        } else {
                            currentStart += 6;
                        }
                        loadingStateLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // Both indicators are finished, so the spinner stops for either a
                        // pull-down or a pull-up gesture.
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    // Shows the error layout and hides the content, even if the other grid's
                    // request already succeeded.
                    if (loadingStateLayout != null) {
                        loadingStateLayout.setVisibility(View.VISIBLE);
                        loadingStateLayout.setErrorType(LoadingStateLayout.STATE_NOT_INTERNET);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化精选数据
     *
     * @param start 从哪条记录开始加载
     */
    private void loadFineRecords(final int start) {
        // Sends the same kind of request as loadAnchorRecords to the featured endpoint and fills
        // fineList; this method keeps no offset of its own.
        try {
            //取出用户邮箱和密码
            String m = sharedPreferencesUtil.getString("email");// 邮箱
            String p = sharedPreferencesUtil.getString("password");// 密码

            RequestParams params = new RequestParams();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("p", new StringBody(p));
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            multipartEntity.addPart("lang", new StringBody(lang));

            multipartEntity.addPart("start", new StringBody(String.valueOf(start)));
            multipartEntity.addPart("numbers", new StringBody(String.valueOf(6)));

            params.setBodyEntity(multipartEntity);

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_main/getMainPageRecordsFine", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (loadingStateLayout != null) {
                        loadingStateLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        if (start == 0) {
                            fineList.clear();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserFineInfo info = new UserFineInfo();
                            JSONObject audioJsonObject = (JSONObject) jsonArray.get(i);
                            info.setAudioId(audioJsonObject.getInt("id"));
                            info.setAudio_url(audioJsonObject.getString("audio_url"));

                            info.setThumbnail_url(audioJsonObject.getString("thumbnail_url"));
                            info.setTitle(audioJsonObject.getString("title"));
                            info.setUser_id(audioJsonObject.getString("user_id"));
                            info.setAudio_time(audioJsonObject.getInt("audio_time"));
                            info.setTag(audioJsonObject.getString("tag"));
                            info.setCategory(audioJsonObject.getInt("category"));

                            info.setLocation(audioJsonObject.getString("location"));
                            info.setTime_create(audioJsonObject.getLong("time_create"));
                            info.setIs_opensource(audioJsonObject.getInt("is_opensource"));
                            info.setUser_name(audioJsonObject.getString("user_name"));

                            info.setAccount_type(audioJsonObject.getString("account_type"));
                            info.setThumbs(audioJsonObject.getString("thumbs"));
                            info.setForwards(audioJsonObject.getString("forwards"));
                            info.setComments(audioJsonObject.getString("comments"));

                            info.setPassword(audioJsonObject.getInt("password"));
                            info.setSize(audioJsonObject.getInt("size"));
                            info.setLengt(audioJsonObject.getInt("length"));
                            info.setUserType(audioJsonObject.getString("userType"));
                            info.setPhotoUrl(audioJsonObject.getString("photoUrl"));

                            fineList.add(info);
                        }
                        // The adapter is refreshed only after the whole array parses; a missing
                        // key stops the loop before this line.
                        fineAdapter.notifyDataSetChanged();

                        loadingStateLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    if (loadingStateLayout != null) {
                        loadingStateLayout.setVisibility(View.VISIBLE);
                        loadingStateLayout.setErrorType(LoadingStateLayout.STATE_NOT_INTERNET);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        //初始化加载布局
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout_fm);
        // Starts in the loading state; on failure the same layout switches to the no-network state
        // and can be tapped to retry.
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        //更多动态与更多精选
        getViewByIdToClick(R.id.tv_more_dynamics);
        // Both "more" links are registered for clicks and handled in onClick.
        getViewByIdToClick(R.id.tv_more_fine);

        //初始化下拉刷新布局
        refreshLayout = (PullToRefreshLayout) getViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        // The content stays hidden until the first successful response.
        refreshLayout.setVisibility(View.GONE);

        scrollView = (PullableScrollView) getViewById(R.id.scrollView);
        anchorGridView = (GridView) getViewById(R.id.gridView);
        fineGridView = (GridView) getViewById(R.id.gridView_fine);
        fineAdapter = new FMFineGridAdapter(getActivity(), fineList);
        anchorAdapter = new FMAnchorGridAdapter(getActivity(), anchorList);
        anchorGridView.setAdapter(anchorAdapter);
        fineGridView.setAdapter(fineAdapter);
        // Every item opens the same activity; the tapped position is not passed on.
        anchorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActivity(FMMainActivity.class);
            }
        });
        fineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActivity(FMFineListActivity.class);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must exist before the loads start, because the callbacks update them.
        initView();
        loadAnchorRecords(0);
        loadFineRecords(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_fm, null);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_more_dynamics:
                openActivity(FMMainActivity.class);
                break;
            case R.id.tv_more_fine:
                openActivity(FMFineListActivity.class);
                break;
            case R.id.loadingStateLayout_fm:
                //设置断网布局响应点击事件
                if (!isNetworkConnected()) {
                    showToast(R.string.toast_network_fail);
                } else {
                    // When connected, the layout goes back to loading and both grids reload from
                    // the first record; offline, only a toast appears.
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                    loadAnchorRecords(0);
                    loadFineRecords(0);
                }
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down refresh reloads both grids from offset 0, replacing their contents.
        loadAnchorRecords(0);
        loadFineRecords(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }
}
