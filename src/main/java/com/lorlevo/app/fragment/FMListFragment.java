/*
 * Loads pages of recordings into a RefreshListView and opens the pager activity at the tapped
 * item. refresh() increments a generation counter and requests offset 0. Load-more requests start
 * from the current list size and keep the current generation, so any answer tagged with an
 * outdated generation is ignored. getData reads the category and sort from static fields of the
 * hosting screen, chooses an endpoint by sort and posts a signed form. The reply replaces or
 * extends datas, ends paging on a short page and sets the loading layout's state.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.activity.RadioListPagerActivity;
import com.lorlevo.app.adapter.FMGridAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.RefreshListView;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台录音列表：当前分类与排序（0最新 1智能 2最热 3全部 4听过的 5我的关注 6我的收藏 7听过我的 8关注我的）的录音，
 * 下拉刷新、上拉加载更多。分类与排序由宿主（ChannelPageFragment 或 MainActivity 的 RecordsSortFragment）保存，
 * 它们改变时收到广播 fm_sort / channel_tab_select，分类载入完成时收到 loading.ok。
 */
public class FMListFragment extends BaseFragment implements RefreshListView.OnRefreshListener,
        RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

    private static final String HOST = "https://app.voiceapp.example/index.php/api_main/";

    private RefreshListView listView;
    private LoadingStateLayout loadingStateLayout;
    private FMGridAdapter adapter;
    /**
     * The same list the adapter shows and the pager activity receives. A first-page answer clears
     * and refills it in place rather than replacing the object.
     */
    private ArrayList<RecordAudioInfo> datas = new ArrayList<RecordAudioInfo>();
    /** Raised by each new first-page load, so an older answer that arrives late is dropped. */
    private int generation;

    /**
     * Every registered action, whatever its extras, reloads the first page.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fm_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        IntentFilter filter = new IntentFilter(AppConfig.ACTION_FM_SORT);
        filter.addAction(AppConfig.ACTION_CHANNEL_TAB_SELECT);
        filter.addAction(AppConfig.ACTION_LOADING_OK);
        // Registered here and removed in onDestroyView, so the receiver only reacts while the view
        // and its widgets exist.
        getActivity().registerReceiver(receiver, filter);
        // When the categories are not known yet this returns without a request, and a later
        // broadcast triggers the load.
        refresh();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingStateLayout = getViewByIdToClick(R.id.loadingStateLayout);
        listView = getViewById(R.id.listView);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        adapter = new FMGridAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
            } else {
                refresh();
            }
        }
    }

    /** Reloads the first page (nothing until the categories are known). */
    private void refresh() {
        // Returns before touching any view, so the list keeps its earlier content and state.
        if (AppContext.recordCatType.isEmpty()) {
            return;
        }
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        // Turns load-more back on, because a short page in the previous listing may have switched
        // it off.
        listView.setCanLoadMore(true);
        // Pre-increment, so this request carries the new value. For example, generation 3 becomes
        // 4, and a still-pending request tagged 3 is ignored when its answer arrives.
        getData(0, ++generation);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of rows already held: with 50 rows loaded the next request asks
        // for start 50. A refresh in between bumps the generation, so this page is then discarded.
        getData(datas.size(), generation);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift adapter positions. With one header, position 1 is data index 0;
        // header and footer positions fall outside 0..size-1 and are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= datas.size()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        // Passes the whole loaded list together with the tapped index, not a single item.
        bundle.putSerializable("RecordAudioList", datas);
        openActivity(RadioListPagerActivity.class, bundle);
    }

    private void getData(final int start, final int loadGeneration) {
        // Inside a ChannelPageFragment that fragment's static selection is used. Otherwise
        // MainActivity's static selection is read, whichever screen actually hosts this fragment.
        boolean inChannelPage = getParentFragment() instanceof ChannelPageFragment;
        int selectNum = inChannelPage ? ChannelPageFragment.selectNum : MainActivity.selectNum;
        int sort = inChannelPage ? ChannelPageFragment.selectNum_Sort : MainActivity.selectNum_Sort;
        String url;
        // Sorts 5 and 6 each have their own endpoint, and 4, 7 and 8 share the status endpoint. 0
        // to 3 and any unexpected value use the category endpoint.
        switch (sort) {
            case 5:
                url = HOST + "getMainPageRecordsStatusByMyFavoriteMember";
                break;
            case 6:
                url = HOST + "getMainPageRecordsStatusByMyFavorite";
                break;
            case 4:
            case 7:
            case 8:
                url = HOST + "getMainPageRecordsStatus";
                break;
            default:
                url = HOST + "getMainPageRecordsByCat";
                break;
        }
        MultipartEntity entity = new MultipartEntity();
        try {
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // s is the first 8 characters of MD5Util.encode over the email, a fixed word and the
            // password, recomputed for every request.
            entity.addPart("s", new StringBody(MD5Util.encode(m + "lover" + p).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            // "all" (3) is every category; the others are the selected tab's
            if (sort != 3 && selectNum < AppContext.recordCatType.size()) {
                // When selectNum is past the end of the category list, cat is left out and the
                // request goes without it instead of throwing.
                entity.addPart("cat", new StringBody(AppContext.recordCatType.get(selectNum).getId()));
            }
            entity.addPart("sort", new StringBody(String.valueOf(sort)));
            entity.addPart("start", new StringBody(String.valueOf(start)));
            entity.addPart("numbers", new StringBody(String.valueOf(mCount)));
        } catch (Exception e) {
            // A failure while building the form is only logged, and the request is still sent with
            // whatever parts were already added.
            e.printStackTrace();
        }
        new HttpUtil().send(HttpRequest.HttpMethod.POST, url, entity, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                // Drops answers from an older generation, and answers arriving once the fragment
                // is detached, when views and context can no longer be used.
                if (loadGeneration != generation || getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // For any code other than 1, the server's msg is shown and the list and
                    // loading layout stay as they were.
                    if (json.getInt("code") != 1) {
                        showToast(json.getString("msg"));
                        return;
                    }
                    List<RecordAudioInfo> page = new Gson().fromJson(json.getString("data"),
                            new TypeToken<List<RecordAudioInfo>>() {
                            }.getType());
                    // A first page replaces the list; later pages append to it.
                    if (start == 0) {
                        datas.clear();
                    }
                    if (page != null) {
                        datas.addAll(page);
                    }
                    // A page shorter than mCount ends paging. With mCount 50, a page of 30 rows
                    // turns load-more off, while exactly 50 leaves it on, so the next request may
                    // return an empty page that then ends it.
                    if (page == null || page.size() < mCount) {
                        listView.setCanLoadMore(false);
                    }
                    adapter.setData(datas);
                    // NODATA appears only when nothing at all is loaded. Otherwise the loading
                    // layout is hidden and the list shows.
                    loadingStateLayout.setErrorType(datas.isEmpty() ? LoadingStateLayout.NODATA : LoadingStateLayout.HIDE_LAYOUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The error state only covers an empty list. With rows already shown, a failed
                // page leaves them visible and changes nothing.
                if (loadGeneration == generation && getActivity() != null && datas.isEmpty()) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void onFinished() {
                // Unlike onSuccess this checks no generation, so the refresh and load-more
                // indicators are reset whichever request finishes.
                if (getActivity() != null) {
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            }
        });
    }
}
