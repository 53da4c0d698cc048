/*
 * Shows the home radio page: a sideways-scrolling, single-row grid of category tabs above a row of
 * sort buttons, plus a sub-row that appears under the smart sort, and it hosts an FMListFragment
 * below them. Categories are fetched by POST, parsed into the shared AppContext.recordCatType,
 * copied into the adapter's list and laid out so each tab is the screen width divided by
 * columnRatio. The chosen tab and sort are kept in public static fields, and changes are announced
 * by broadcasts (ACTION_CHANNEL_TAB_SELECT, ACTION_FM_SORT) instead of direct calls. An
 * ACTION_CHANNEL_TAB broadcast switches between the fetched tabs and a fixed two-tab set. The
 * receiver is registered only after initView has created the views and adapter it uses.
 */
package com.lorlevo.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.TabGridAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页电台页面
 */
public class ChannelPageFragment extends BaseFragment {
    /**
     * Lets a tab row wider than the screen scroll sideways; applyGridLayout scrolls it back to the
     * start after each relayout.
     */
    HorizontalScrollView tabScrollView;
    TabGridAdapter tabAdapter;
    private GridView tabGridView;
    /**
     * Pixel width of one category tab, widthPixels / columnRatio; for example 1080 / 4.2 truncates
     * to 257.
     */
    private int columnWidth;

    /**
     * The first four are the main sort buttons handled by updateSortTabs (values 0–3); the last
     * five sit in layout_smart and are handled by updateSortTabs2 (values 4–8).
     */
    Button btnAll, btnSmart, btnHot, btnNew, btnHeardBefore, btnMyAttention, btnMyCollection, btnHeardMe, btnAttentionMe;

    LoadingStateLayout loadingStateLayout;

    /**
     * Filled by initDisplayMetrics in initView before getChannelTab; applyGridLayout and
     * refreshCategoryTabs divide its widthPixels, so it must be set before either runs.
     */
    DisplayMetrics displayMetrics;

    private LinearLayout sortLayout;

    //当前的排序tab,0最新，1智能，2最热，3全部，4-8为智能下的子项
    public static int selectNum_Sort = 0;
    /**
     * Index of the selected tab in categories; being static, it is shared by every instance and
     * can be read from other classes. The grid click listener and the receiver change it, and
     * onActivityCreated sets it to 1 after initView.
     */
    public static int selectNum = 0;
    private ChannelTabReceiver channelTabReceiver;

    /**
     * Holds selectNum while the fixed two-tab set is shown, so the receiver can restore it when
     * switching back.
     */
    private int previousSelectNum = 0;
    private View redPointView;
    /**
     * Divisor of the screen width that gives the tab width, so about four tabs and part of a fifth
     * fit across the screen.
     */
    private float columnRatio = 4.2f;
    private ArrayList<RadioAnnouncerInfo> announcerList = new ArrayList<>();

    /**
     * Switches the category row on each ACTION_CHANNEL_TAB broadcast. When categories does not
     * hold exactly two entries, it swaps in the fixed "021"/"022" pair and hides the sort
     * controls. When it holds two, it reloads from AppContext.recordCatType, shows the sort row
     * again and restores the saved selection.
     */
    class ChannelTabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConfig.ACTION_CHANNEL_TAB)) {
                // The list size is the switch's only state: once the fixed pair is in place, the
                // next broadcast takes the else branch.
                if (categories.size() != 2) {
                    categories.clear();
                    categories.add(new RecordCatInfo("021", "录音"));
                    categories.add(new RecordCatInfo("022", "主播"));
                    sortLayout.setVisibility(View.GONE);
                    getViewById(R.id.layout_smart).setVisibility(View.GONE);
                    // Saves the current selection and selects the first of the two fixed tabs.
                    previousSelectNum = selectNum;
                    selectNum = 0;
                } else {
                    refreshCategoryTabs();
                    sortLayout.setVisibility(View.VISIBLE);
                    // Sort values 4 to 8 are the smart sort's sub-items, so its sub-row is shown
                    // again only when one of them is current.
                    if (selectNum_Sort == 4
                            || selectNum_Sort == 5
                            || selectNum_Sort == 6
                            || selectNum_Sort == 7
                            || selectNum_Sort == 8){
                        getViewById(R.id.layout_smart).setVisibility(View.VISIBLE);
                    }
                    selectNum = previousSelectNum;
                }
                // Relayout is needed because both the grid width and the column count follow
                // categories.size(); for example, two tabs of 257 px give a 514 px grid.
                applyGridLayout();
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Backing list of the tab adapter; it is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    List<RecordCatInfo> categories = new ArrayList<>();


    @Override
    protected void initView() {
        super.initView();
        // Registered for clicks so that tapping it in the error state retries the request (see
        // onClick).
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout_main);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        btnAll = (Button) getViewByIdToClick(R.id.btn_all);
        btnSmart = (Button) getViewByIdToClick(R.id.btn_smart);
        btnHot = (Button) getViewByIdToClick(R.id.btn_hot);
        btnNew = (Button) getViewByIdToClick(R.id.btn_new);
        btnHeardBefore = (Button) getViewByIdToClick(R.id.btn_heard_before);
        btnMyAttention = (Button) getViewByIdToClick(R.id.btn_my_attention);
        btnMyCollection = (Button) getViewByIdToClick(R.id.btn_my_collection);
        btnHeardMe = (Button) getViewByIdToClick(R.id.btn_heard_me);
        btnAttentionMe = (Button) getViewByIdToClick(R.id.btn_attention_me);

        tabGridView = (GridView) getViewById(R.id.gridView_tab);
        sortLayout = (LinearLayout) getViewById(R.id.layout_sort);
        redPointView = getViewById(R.id.img_main_redpoint);

        tabAdapter = new TabGridAdapter(getActivity(), categories);
        tabGridView.setAdapter(tabAdapter);
        // ColorDrawable(0) is fully transparent, so pressing a tab shows no selector highlight.
        tabGridView.setSelector(new ColorDrawable(0));
        tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A broadcast is sent only when the tab actually changes; the adapter is refreshed
                // either way.
                if (selectNum != position) {
                    selectNum = position;
                    getActivity().sendBroadcast(new Intent(AppConfig.ACTION_CHANNEL_TAB_SELECT));
                }
                tabAdapter.notifyDataSetChanged();
            }
        });

        tabScrollView = (HorizontalScrollView) getViewById(R.id.scrollView);
        tabScrollView.setHorizontalScrollBarEnabled(false);

        // Must come before any layout code, because applyGridLayout divides
        // displayMetrics.widthPixels.
        initDisplayMetrics();
        // Starts the async category request; the tab grid stays empty until parseCategories runs
        // in its success callback.
        getChannelTab();

        // Selects the newest sort, which also sends the first ACTION_FM_SORT broadcast.
        updateSortTabs(0);
    }

    /**
     * 重新布局分类tab宽度选择
     */
    private void applyGridLayout() {
        // Puts every category in its own column of a single row. With a 1080 px screen and 5
        // categories, columnWidth is 257 and the grid is 1285 px wide and 32 dp tall, so the
        // scroll view has to scroll it.
        columnWidth = (int) (displayMetrics.widthPixels / columnRatio);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(categories.size() * columnWidth, DimenUtils.dip2px(getActivity(), 32));
        tabGridView.setLayoutParams(params);
        tabGridView.setColumnWidth(columnWidth);// 设置列表项宽
        tabGridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);// 设置列表项水平间距模式

        int size = categories.size();// 列表项数量
        // Making the column count equal the item count keeps all tabs in one row instead of
        // wrapping.
        tabGridView.setNumColumns(size);// 设置列数量=列表集合数
        tabScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because it needs getActivity() for the adapter, the display metrics
        // and its broadcasts.
        initView();

        //默认选中第二个分类与最新排序
        selectNum = 1;
        // Set after initView, so these override what it left: updateSortTabs(0) already set the
        // sort to 0, and tab 1 becomes selected here.
        selectNum_Sort = 0;

        //注册接收器，监听更新分类tabs的广播
        channelTabReceiver = new ChannelTabReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_CHANNEL_TAB);
        // Registered on the activity, so onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(channelTabReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks skip unregistering when the fragment is no longer attached or when
        // onActivityCreated never created the receiver.
        if (getActivity() != null && channelTabReceiver != null)
            getActivity().unregisterReceiver(channelTabReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not resolved
        // against container.
        return inflater.inflate(R.layout.fragment_channel_page, null);
    }

    @Override
    public void onClick(View v) {
        // Main sort buttons pass 0–3 to updateSortTabs, smart sub-items pass 4–8 to
        // updateSortTabs2, and the loading layout retries the category request.
        switch (v.getId()) {
            case R.id.btn_all:
                updateSortTabs(3);
                break;
            case R.id.btn_hot:
                updateSortTabs(2);
                break;
            case R.id.btn_smart:
                updateSortTabs(1);
                break;
            case R.id.btn_new:
                updateSortTabs(0);
                break;
            case R.id.btn_heard_before:
                updateSortTabs2(4);
                break;
            case R.id.btn_my_attention:
                updateSortTabs2(5);
                break;
            case R.id.btn_my_collection:
                updateSortTabs2(6);
                break;
            case R.id.btn_heard_me:
                updateSortTabs2(7);
                break;
            case R.id.btn_attention_me:
                updateSortTabs2(8);
                break;
            case R.id.loadingStateLayout_main:
                //设置断网布局响应点击事件
                if (!isNetworkConnected()) {
                    // Offline, only a toast appears and the error state stays; online, the layout
                    // goes back to loading and getChannelTab is sent again.
                    showToast(R.string.toast_network_fail);
                } else {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                    getChannelTab();
                }
                break;
        }
    }

    /**
     * 更新最新，智能，最热，全部tab的选中状态
     *
     * @param pos 0最新，1智能，2最热，3全部
     */
    private void updateSortTabs(int pos) {
        // Stored before the broadcast below, so its receivers read the new value.
        selectNum_Sort = pos;

        Drawable drawable = getResources().getDrawable(R.drawable.icon_line_purple_short);
        // setCompoundDrawables draws using the drawable's own bounds, so bounds must be set first;
        // this drawable becomes the underline of the selected button.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // The smart sub-row is hidden for every choice and shown again only in case 1.
        getViewById(R.id.layout_smart).setVisibility(View.GONE);

        // All four buttons are reset first, so for pos 0–3 exactly one ends up with the underline.
        btnAll.setTextColor(getResources().getColor(R.color.black));
        btnAll.setCompoundDrawables(null, null, null, null);
        btnSmart.setTextColor(getResources().getColor(R.color.black));
        btnSmart.setCompoundDrawables(null, null, null, null);
        btnHot.setTextColor(getResources().getColor(R.color.black));
        btnHot.setCompoundDrawables(null, null, null, null);
        btnNew.setTextColor(getResources().getColor(R.color.black));
        btnNew.setCompoundDrawables(null, null, null, null);

        switch (pos) {
            case 0://最新
                btnNew.setTextColor(getResources().getColor(R.color.black));
                btnNew.setCompoundDrawables(null, null, null, drawable);
                break;
            case 1://智能
                getViewById(R.id.layout_smart).setVisibility(View.VISIBLE);
                btnSmart.setTextColor(getResources().getColor(R.color.black));
                btnSmart.setCompoundDrawables(null, null, null, drawable);
                // updateSortTabs2(4) selects the first sub-item, overwrites selectNum_Sort with 4
                // and sends the broadcast, so this branch returns to avoid sending a second one.
                updateSortTabs2(4);//默认选中第一个子项，由它发送广播
                return;
            case 2://最热
                btnHot.setTextColor(getResources().getColor(R.color.black));
                btnHot.setCompoundDrawables(null, null, null, drawable);
                break;
            case 3://全部
                btnAll.setTextColor(getResources().getColor(R.color.black));
                btnAll.setCompoundDrawables(null, null, null, drawable);
                break;
        }
        // Reached for every pos except 1, giving exactly one ACTION_FM_SORT broadcast per call.
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_FM_SORT);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Same pattern as updateSortTabs for the five smart sub-items (4–8): stores the sort, clears
     * all five underlines, underlines the chosen one and broadcasts ACTION_FM_SORT. A value
     * outside 4–8 leaves every sub-item without an underline but still broadcasts.
     */
    private void updateSortTabs2(int pos) {
        selectNum_Sort = pos;

        Drawable drawable = getResources().getDrawable(R.drawable.icon_line_purple_short);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        btnHeardBefore.setTextColor(getResources().getColor(R.color.black));
        btnHeardBefore.setCompoundDrawables(null, null, null, null);
        btnMyAttention.setTextColor(getResources().getColor(R.color.black));
        btnMyAttention.setCompoundDrawables(null, null, null, null);
        btnMyCollection.setTextColor(getResources().getColor(R.color.black));
        btnMyCollection.setCompoundDrawables(null, null, null, null);
        btnHeardMe.setTextColor(getResources().getColor(R.color.black));
        btnHeardMe.setCompoundDrawables(null, null, null, null);
        btnAttentionMe.setTextColor(getResources().getColor(R.color.black));
        btnAttentionMe.setCompoundDrawables(null, null, null, null);

        if (pos == 4) {
            //听过的
            btnHeardBefore.setTextColor(getResources().getColor(R.color.black));
            btnHeardBefore.setCompoundDrawables(null, null, null, drawable);
        } else if (pos == 5) {
            //我的关注
            btnMyAttention.setTextColor(getResources().getColor(R.color.black));
            btnMyAttention.setCompoundDrawables(null, null, null, drawable);
        } else if (pos == 6) {
            //我的收藏
            btnMyCollection.setTextColor(getResources().getColor(R.color.black));
            btnMyCollection.setCompoundDrawables(null, null, null, drawable);
        } else if (pos == 7) {
            //听过我的
            btnHeardMe.setTextColor(getResources().getColor(R.color.black));
            btnHeardMe.setCompoundDrawables(null, null, null, drawable);
        } else if (pos == 8) {
            //关注我的
            btnAttentionMe.setTextColor(getResources().getColor(R.color.black));
            btnAttentionMe.setCompoundDrawables(null, null, null, drawable);
        }

        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_FM_SORT);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 初始化屏幕宽度信息
     */
    private void initDisplayMetrics() {
        displayMetrics = new DisplayMetrics();
        // Fills widthPixels with the current display width in pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * 获取主页电台分类的数据并且刷新界面
     */
    public void getChannelTab() {
        HttpUtil httpUtil = new HttpUtil();
        // The request body is multipart, with lang as its only field.
        MultipartEntity multipartEntity = new MultipartEntity();

        RequestParams params = new RequestParams();
        try {
            multipartEntity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(multipartEntity);
        } catch (Exception e) {
            // If the body cannot be built, the exception is only printed and the request below is
            // still sent without the lang part.
            e.printStackTrace();
        }
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.voiceapp.example/index.php/api_recorder/getRecordCats_new", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The raw response is kept in categoriesJson for parseCategories to read.
                categoriesJson = responseInfo.result;
                parseCategories();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Shows the no-network state; tapping it calls getChannelTab again through
                // onClick.
                loadingStateLayout.setErrorType(LoadingStateLayout.STATE_NOT_INTERNET);
            }
        });
    }

    String categoriesJson;

    /**
     * 解析录音分类的数据，并且刷新分类tabs
     */
    final void parseCategories() {
        try {
            // Expects a JSON array of objects whose keys are category ids and whose values are
            // names. A parse error, or a non-numeric id reaching Integer.parseInt in the
            // comparator, ends in the catch: the tabs are left as they were and the loading layout
            // stays.
            JSONArray jsonArray = new JSONArray(categoriesJson);
            // The shared list is rebuilt from scratch, so a repeated success replaces its contents
            // instead of appending to them.
            AppContext.recordCatType.clear();
            for (int i = 0; i < jsonArray.length(); i++) {//遍历集合
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator<String> iterator = jsonObject.keys();
                // The fixed "031" entry is added once per object in the array, before that
                // object's own keys.
                AppContext.recordCatType.add(new RecordCatInfo("031", getString(R.string.text_radio_fine)));
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    String value = jsonObject.getString(id);
                    AppContext.recordCatType.add(new RecordCatInfo(id, value));
                }
            }

            //排序，并把id最大的分类移到最前
            CategoryIdComparator comparator = new CategoryIdComparator();
            // Example: ids 005, 031, 012 sort to 005, 012, 031. The last entry (031, the largest
            // id) is then inserted at index 0 and the old last slot removed, giving 031, 005, 012.
            Collections.sort(AppContext.recordCatType, comparator);
            // An empty response array leaves the list empty, so get(-1) throws here and the catch
            // absorbs it.
            AppContext.recordCatType.add(0, AppContext.recordCatType.get(AppContext.recordCatType.size() - 1));
            AppContext.recordCatType.remove(AppContext.recordCatType.size() - 1);

            refreshCategoryTabs();
            // Hidden only after the tabs are filled, so a failed parse leaves the loading layout
            // on screen.
            loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first refreshCategoryTabs and kept after that.
     */
    FMListFragment fmListFragment = null;

    /**
     * 刷新tab列表项数据
     */
    private void refreshCategoryTabs() {
        columnWidth = (int) (displayMetrics.widthPixels / columnRatio);
        // Entries are copied instead of pointing categories at the shared list, so the receiver
        // can clear categories for the two-tab set without touching AppContext.recordCatType.
        categories.clear();

        for (int i = 0; i < AppContext.recordCatType.size(); i++) {
            categories.add(AppContext.recordCatType.get(i));
        }

        applyGridLayout();
        tabAdapter.notifyDataSetChanged();

        // The list fragment is added only on the first refresh; later refreshes only redraw the
        // tabs.
        if (fmListFragment == null) {
            fmListFragment = new FMListFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_contain, fmListFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 根据分类id升序排列的排序器内部类
     */
    static class CategoryIdComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Returns 1 when the left id is numerically greater and -1 otherwise, equal ids
            // included; it returns 0 only when either side is null. Ids are compared as integers,
            // so "9" sorts before "10".
            int retVal = 0;
            if (lhs != null && rhs != null) {
                RecordCatInfo lInfo = (RecordCatInfo) lhs;
                RecordCatInfo rInfo = (RecordCatInfo) rhs;
                retVal = Integer.parseInt(lInfo.getId()) > Integer.parseInt(rInfo.getId()) ? 1 : -1;
            }
            return retVal;
        }
    }
}
