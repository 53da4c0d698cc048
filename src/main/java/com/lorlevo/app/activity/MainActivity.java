/*
 * Hosts the app's main screen: a bottom bar switches a four-page ViewPager, and the current page
 * decides the title bar, the search bar, the horizontal category tab strip and what the centre
 * record button does. Category tabs come from a POST request whose JSON reply getRecordCat parses
 * into the shared AppContext.recordCatType list. setData then copies that list into channelList,
 * which backs the tab grid. Search mode swaps that list for two fixed tabs and restores it on
 * back, using the static selectNum and selectNumCopy to keep the highlighted tab. The activity
 * also connects to RongIM and receives its messages. Depending on the screen in front, each
 * message plays a sound, updates a local sender table, sends an in-app broadcast or posts a
 * throttled notification through handler.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.adapter.MainPagerAdapter;
import com.lorlevo.app.adapter.TabGridAdapter;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.fragment.ChatListFragment;
import com.lorlevo.app.fragment.MemberFragment;
import com.lorlevo.app.fragment.SlidingMenuFragment;
import com.lorlevo.app.util.DimenUtils;
import com.lorlevo.app.util.FileUtil;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.NotificationUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.ShortcutBadgerUtil;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.ViewPagerSlide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 * mDrawerLayout 为侧滑菜单
 */
public class MainActivity extends BaseActivity implements RongIMClient.OnReceiveMessageListener, DrawerLayout.DrawerListener, ViewPager.OnPageChangeListener {
    private DrawerLayout mDrawerLayout;// 菜单布局
    private SlidingMenuFragment navigation_drawer;// 菜单框架
    private ImageView img_head;
    ImageView img_main_redpoint;// 私聊新消息提醒
    private PopupWindow morePopupWindow;//设置菜单
    private EditText et_keyword;
    private RelativeLayout layout_titile, layout_search;
    ViewPagerSlide viewPager;// 首页 viewPage
    MainPagerAdapter mainPagerAdapter;

    private TextView tv_msgCount;
    ImageButton btn_main_record;
    ImageView img_main_buttom1, img_main_buttom2, img_main_buttom3,
            img_main_buttom4;
    /**
     * Message code that onReceived uses to pass a RongIM message to handler, which turns it into a
     * system notification.
     */
    private static final int WHAT_RECEIVED_VOICE = 3;
    /**
     * Time of the last sound or notification, in whole seconds. The two throttles in onReceived
     * share it, and its start value of 0 lets the first message through.
     */
    private long currentTime = 0;
    private SoundPool soundPool;
    int soundID;
    Handler handler2 = new Handler();

    private GridView gridView_tab; // 通道 Tab Grid
    private List<RecordCatInfo> channelList = new ArrayList<RecordCatInfo>();
    TabGridAdapter adapter;

    HorizontalScrollView h_scrollView;// 电台分类滑动Frame
    /**
     * Width in pixels of one category tab: screen width divided by NUM. setData and changeTabSize
     * recompute it, and setValue reads it.
     */
    private int LIEWIDTH;
    DisplayMetrics dm;
    String recordCatsString;
    public static int selectNum;         // 电台分类选项
    public static int selectNum_Sort;    // 电台排序选项
    /**
     * Holds the category tab that was selected while search mode shows its two fixed tabs;
     * changeTabSize puts it back into selectNum when search closes.
     */
    private int selectNumCopy = 0;
    private float NUM = 3.3f;            // 电台分类一页显示的个数

    public static boolean startapp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The selection statics outlive this activity, so each new instance resets them. Category
        // selection starts on index 1, the first entry after the "031" tab that getRecordCat moves
        // to the front.
        selectNum = 1;
        selectNum_Sort = 0;
        initView();

        //融云
        connectRongIM();
        // Allows up to 10 streams at once on the system stream. The sound loads in the background,
        // and soundID is later passed to play in onReceived.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundID = soundPool.load(this, R.raw.new_msg, 1);

        // 移除之前打开的页面
        AppManager.getAppManager().finishActivity(LoginRegisterActivity.class);

        // register receiver
        IntentFilter filter = new IntentFilter();
        // The receiver registered here is unregistered in onDestroy. These are the actions it
        // listens for while the activity exists.
        filter.addAction(AppConfig.ACTION_CHANNEL_TAB);
        filter.addAction(AppConfig.ACTION_REFRESH_NOTES_NUM);
        filter.addAction(AppConfig.ACTION_SIP_REGISTER_FAILED);
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The SoundPool is released afterwards, so no
        // sound can play once the activity is destroyed.
        unregisterReceiver(receiver);
        soundPool.release();
    }

    @Override
    protected void initView() {
        super.initView();
        mDrawerLayout = (DrawerLayout) getViewById(R.id.drawer_layout);
        // The activity itself takes drawer events; only onDrawerOpened does anything.
        mDrawerLayout.setDrawerListener(this);
        // 获取drawerLayout中的fragment(侧滑菜单)
        navigation_drawer = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        img_head = getViewByIdToClick(R.id.img_head);

        // is_fine 为 N 时不显示认证图标
        if (userInfo.getIs_fine().equals("N")) {
            setViewGone(R.id.iv_user_state);
        }


        // The unread counter is also clickable; its click goes through onClick and reaches
        // super.onClick, since no case here matches it.
        tv_msgCount = getViewByIdToClick(R.id.tv_msgCount);
        img_main_redpoint = getViewById(R.id.img_main_redpoint);

        // title
        getViewByIdToClick(R.id.btn_main_search);
        getViewByIdToClick(R.id.tv_search);
        getViewByIdToClick(R.id.btn_back);
        getViewByIdToClick(R.id.btn_cancel);
        et_keyword = getViewByIdToClick(R.id.et_keyword);
        layout_titile = getViewById(R.id.layout_title);
        layout_search = getViewById(R.id.layout_search);

        // 设置按钮
        getViewByIdToClick(R.id.btn_mainMore);

        // viewPage
        viewPager = getViewById(R.id.viewPager);
        // Keeps up to four pages on each side alive. This covers the pages 0 to 3 that the bottom
        // buttons select, so switching never rebuilds a fragment. It also lets onClick and
        // onPageScrolled cast mainPagerAdapter.getItem results to fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // The bottom buttons call setCurrentItem(x, false), and onPageScrolled reacts to the page
        // index this produces.
        viewPager.setNoScroll(true);

        // 底部按钮
        getViewByIdToClick(R.id.btn_main_meattention);
        getViewByIdToClick(R.id.btn_main_blindchat);
        getViewByIdToClick(R.id.btn_main_radio);
        getViewByIdToClick(R.id.btn_main_chattable);
        btn_main_record = getViewByIdToClick(R.id.btn_main_record);
        img_main_buttom1 = getViewById(R.id.img_main_buttom1);
        img_main_buttom2 = getViewById(R.id.img_main_buttom2);
        img_main_buttom3 = getViewById(R.id.img_main_buttom3);
        img_main_buttom4 = getViewById(R.id.img_main_buttom4);

        // 电台分类 Tab
        h_scrollView = getViewById(R.id.h_scrollView);
        gridView_tab = getViewById(R.id.gridView_tab);

        // The adapter shares channelList by reference, so every clear and refill of the list needs
        // a notifyDataSetChanged afterwards.
        adapter = new TabGridAdapter(this, channelList);
        gridView_tab.setAdapter(adapter);
        // A transparent selector hides the grid's default press highlight.
        gridView_tab.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 点击搜索主播
                if (channelList.get(position).getId().equals("021") || channelList.get(position).getId().equals("022")) {

                    // Id "021" only records its position, and so does "022" until its inner branch
                    // resets it. In search mode the list is ["021","022"], so "022" sets selectNum
                    // back to 0, keeping "021" selected while SearchPeopleActivity opens.
                    selectNum = position;
                    if (channelList.get(position).getId().equals("022")) {
                        selectNum = 0;
                        adapter.notifyDataSetChanged();
                        openActivity(SearchPeopleActivity.class);
                    }

                } else if (channelList.get(position).getId().equals("031")) { // 点击全部电台
                    // The "031" tab opens its own screen and leaves selectNum unchanged, so the
                    // highlight stays where it was.
                    adapter.notifyDataSetChanged();
                    openActivity(FMFineListActivity.class);

                } else {
                    // For any other category, listeners get ACTION_CHANNEL_TAB_SELECT.
                    // sendBroadcast returns before delivery, so selectNum is already updated
                    // before any receiver runs on this main thread.
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.ACTION_CHANNEL_TAB_SELECT);
                    sendBroadcast(intent);
                    selectNum = position;
                    adapter.notifyDataSetChanged();
                }


            }
        });

        // getScreenDen must fill dm before any width is computed. getChannelTab then starts the
        // async load that ends in setData, and changeButtomImg(0) highlights the first bottom
        // button to match page 0.
        getScreenDen();
        getChannelTab();
        changeButtomImg(0);

    }

    /**
     * 获取Screen的密度
     */
    private void getScreenDen() {
        // dm.widthPixels is the only value used, to size category tabs in setData and
        // changeTabSize.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * 设置Gridview
     */
    private void setValue() {
        // The grid is as wide as all its columns together, inside the horizontal scroll view. For
        // example, a 1080 px screen gives LIEWIDTH = (int)(1080 / 3.3) = 327, so 8 tabs make a
        // 2616 px grid, about 3.3 tabs per screen. Its height is fixed at 41 dp. With one column
        // per tab, everything stays on a single row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                channelList.size() * (LIEWIDTH),
                DimenUtils.dip2px(this, 41));
        gridView_tab.setLayoutParams(params);
        gridView_tab.setColumnWidth(LIEWIDTH);
        gridView_tab.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView_tab.setNumColumns(channelList.size());
    }

    /**
     * Runs on the main thread. ACTION_CHANNEL_TAB reloads the categories from the server.
     * ACTION_REFRESH_NOTES_NUM shows the count from the "notes_nums" extra on the label and the
     * launcher badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConfig.ACTION_CHANNEL_TAB)) {   // 获取电台数据
                getChannelTab();

            } else if (intent.getAction().equals(AppConfig.ACTION_REFRESH_NOTES_NUM)) {  //更新Message 数量
                // Unlike onResume, this branch shows the label even when the count is 0 or the
                // extra is missing.
                tv_msgCount.setVisibility(View.VISIBLE);
                tv_msgCount.setText("" + intent.getIntExtra("notes_nums", 0));
                ShortcutBadgerUtil.setBadgeCount(MainActivity.this, intent.getIntExtra("notes_nums", 0));

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reread on every resume, so changes made on other screens reach the avatar,
        // the unread count and the notification preference read in onReceived.
        userInfo = AppContext.getUserInfo();
        //更新MainAcivity页面
        int resd = AppContext.getUserInfo().getGender().equals("M") ? R.drawable.answer_no_photo_m : R.drawable.answer_no_photo_w;
        // Gender "M" picks the male placeholder avatar; any other value picks the other one.
        GlideUtil.load_c(this, userInfo.getFile(), img_head, resd);
        // A count of 0 or less hides the label; the launcher badge is set only when the count is
        // positive.
        if (userInfo.getUnread() > 0) {
            tv_msgCount.setVisibility(View.VISIBLE);
            tv_msgCount.setText("" + userInfo.getUnread());
            ShortcutBadgerUtil.setBadgeCount(this, userInfo.getUnread());
        } else {
            tv_msgCount.setVisibility(View.GONE);
        }

        // 登录Sip 服务器
        login();

        // 清除历史录音文件
        FileUtil.delFilesByPath(AppContext.path, "PortSIP");

    }

    /**
     * 切换电台分类
     */
    public void changeTabSize() {

        // Search mode replaces the category tabs with two fixed ones and saves the current
        // category choice. Leaving search rebuilds the list from AppContext.recordCatType and
        // restores that choice. The search branch reuses the last LIEWIDTH, which stays 0 until
        // setData or the other branch has run.
        if (visible_search) {
            channelList.clear();
            channelList.add(new RecordCatInfo("021", "录音"));
            channelList.add(new RecordCatInfo("022", "主播"));
            selectNumCopy = selectNum;
            selectNum = 0;
        } else {
            // Recomputed here because this branch can run before setData has ever been called.
            LIEWIDTH = (int) (dm.widthPixels / NUM);
            channelList.clear();
            for (int i = 0; i < AppContext.recordCatType.size(); i++) {
                channelList.add(AppContext.recordCatType.get(i));
            }
            adapter.notifyDataSetChanged();
            selectNum = selectNumCopy;
        }


        // Layout and column count must follow every list change, or the grid keeps the old number
        // of columns.
        setValue();
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取电台分类 与排序
     */
    public void getChannelTab() {
        // Sends the request language as the multipart field "lang". The reply is handled
        // asynchronously, so this returns at once. Both initView and the ACTION_CHANNEL_TAB
        // broadcast call it.
        HttpUtil httpUtil = new HttpUtil();
        MultipartEntity multipartEntity = new MultipartEntity();
        final RequestParams params = new RequestParams();
        // If building the body fails, the exception is only printed and the request still goes out
        // without a body entity.
        try {
            multipartEntity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(multipartEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.backend.example/index.php/api_recorder/getRecordCats_new", params, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String data) {
                // The raw reply is kept in a field, and getRecordCat parses it from there.
                recordCatsString = data;
                getRecordCat();
            }

            // On failure the tabs keep their previous content and AppConfig.ACTION_LOADING_OK is
            // not sent.
            @Override
            public void onFailure(String data) {

            }
        });
    }

    /**
     * 获取电台分类 与排序
     */
    private void getRecordCat() {
        // Expects a JSON array of objects, each mapping a numeric id string to a display name. Any
        // failure (bad JSON, non-numeric ids, an empty array) is caught and printed before setData
        // runs. In that case the tabs keep their old content, while AppContext.recordCatType may
        // already be cleared or partly refilled.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(recordCatsString);
            // AppContext.recordCatType is shared app-wide and changeTabSize also reads it, so it
            // is cleared and rebuilt in place.
            AppContext.recordCatType.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Iterator it = jsonObject.keys();
                // One "031" entry is added for each object in the array, so a reply with two
                // objects yields two such entries.
                AppContext.recordCatType.add(new RecordCatInfo("031", getString(R.string.text_radio_fine)));
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = jsonObject.getString(key);
                    AppContext.recordCatType.add(new RecordCatInfo(key, value));
                }
            }

            //排序后取出最后一项 放至首位
            MyComparator myComparator = new MyComparator();
            // Sorting by numeric id puts "031" after every smaller id. For example, ids 1, 5 and
            // 31 sort to [1, 5, 31], and the two lines after this move 31 to the front, giving
            // ["031","001","005"].
            Collections.sort(AppContext.recordCatType, myComparator);
            // With an empty list, size() - 1 is -1 and get throws; the catch below absorbs it and
            // setData is not called.
            AppContext.recordCatType.add(0, AppContext.recordCatType.get(AppContext.recordCatType.size() - 1));
            AppContext.recordCatType.remove(AppContext.recordCatType.size() - 1);
            setData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders RecordCatInfo entries by their id parsed as an int; an id that does not parse makes
     * Collections.sort throw NumberFormatException.
     */
    static class MyComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {

            // A null on either side counts as equal, so nulls are never cast or parsed.
            if (object1 == null || object2 == null) {
                return 0;
            }

            RecordCatInfo o1 = (RecordCatInfo) object1;
            RecordCatInfo o2 = (RecordCatInfo) object2;

            // Comparison is numeric, not by string, so for example "10" sorts after "9".
            if (Integer.parseInt(o1.getId()) > Integer.parseInt(o2.getId())) {
                return 1;
            } else {
                return -1;
            }
        }
    }


    /**
     * Final step of the load that starts in getChannelTab. It sizes the tabs for this screen,
     * copies the shared category list into the adapter's list and refreshes the grid.
     */
    private void setData() {
        LIEWIDTH = (int) (dm.widthPixels / NUM);
        channelList.clear();
        for (int i = 0; i < AppContext.recordCatType.size(); i++) {
            channelList.add(AppContext.recordCatType.get(i));
        }

        this.setValue();
        adapter.notifyDataSetChanged();
        // ACTION_LOADING_OK is sent only after the tabs hold the new categories, so listeners see
        // a loaded list.
        Intent intent = new Intent();
        intent.setAction(AppConfig.ACTION_LOADING_OK);
        sendBroadcast(intent);

    }

    public void onClick(View v) {
        // BaseActivity handles its own ids first; clicks from the popup buttons also arrive here,
        // because showMoreBtn registers this activity as their listener.
        super.onClick(v);

        switch (v.getId()) {
            // 侧滑菜单
            case R.id.img_head:
                mDrawerLayout.openDrawer(GravityCompat.START);// 打开侧滑菜单
                break;
            case R.id.tv_search:
                // The search text is used only while tab index 0 is selected. In search mode that
                // is the "021" tab, since "022" opens its own screen.
                if (selectNum == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", et_keyword.getText().toString());
                    openActivity(SearchFMResultActivity.class, bundle);
                }
                break;
            case R.id.btn_main_search:
                // The visibility flag must be set before changeTabSize, which picks its branch
                // from it.
                visible_search = true;
                layout_search.setVisibility(View.VISIBLE);
                layout_titile.setVisibility(View.GONE);
                changeTabSize();
                break;
            case R.id.btn_back:
                visible_search = false;
                layout_search.setVisibility(View.GONE);
                layout_titile.setVisibility(View.VISIBLE);
                changeTabSize();
                break;
            case R.id.btn_cancel:
                et_keyword.setText("");
                break;
            case R.id.btn_mainMore:
                showMoreBtn();
                break;
            case R.id.btn_more1:
                openActivity(SearchPeopleActivity.class);
                closeMorePopupWindow();
                break;
            case R.id.btn_more3:
                openActivity(TopicActivity.class);
                closeMorePopupWindow();
                break;
            case R.id.btn_more4:
                // Stores the display choice first, so listeners of ACTION_RADIO_DISPLAY can read
                // the new value.
                sharedPreferencesUtil.setBoolean("isGrid", true);
                Intent intent = new Intent();
                intent.setAction(AppConfig.ACTION_RADIO_DISPLAY);
                // Broadcast through the application context, then the popup closes.
                AppContext.context().sendBroadcast(intent);
                closeMorePopupWindow();
                break;
            case R.id.btn_more5:
                sharedPreferencesUtil.setBoolean("isGrid", false);
                Intent intent1 = new Intent();
                intent1.setAction(AppConfig.ACTION_RADIO_DISPLAY);
                AppContext.context().sendBroadcast(intent1);
                closeMorePopupWindow();
                break;
            case R.id.btn_main_meattention:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.btn_main_blindchat:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.btn_main_radio:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.btn_main_chattable:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.btn_main_record:
                // The action depends on the page index that onPageScrolled keeps in position. On
                // page 0, the cast assumes mainPagerAdapter item 0 is a MemberFragment.
                if (position == 0) {
                    ((MemberFragment) mainPagerAdapter.getItem(0)).showRandomDialog();
                } else if (position == 1) {
                    showToast(R.string.text_forthcoming);
                } else if (position == 2) {
                    // Without microphone permission this asks for it with request code 1 and
                    // stops. onRequestPermissionsResult opens RecordActivity once the permission
                    // is granted.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        return;
                    }
                    openActivity(RecordActivity.class);
                } else if (position == 3) {
                    showToast(R.string.text_forthcoming);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked; the only code this class requests is 1, for RECORD_AUDIO. A
        // denial, or an empty result from a cancelled request, opens nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openActivity(RecordActivity.class);
        }
    }

    private void closeMorePopupWindow() {
        // Safe to call before the popup has ever been created or after it has been dismissed.
        if (morePopupWindow != null && morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    private void showMoreBtn() {
        // Each call inflates and shows a new popup; morePopupWindow refers only to the latest one.
        View view = View.inflate(this,
                R.layout.layout_main_more, null);
        view.findViewById(R.id.btn_more1).setOnClickListener(this);
        view.findViewById(R.id.btn_more3).setOnClickListener(this);
        View btn_more4 = view.findViewById(R.id.btn_more4);
        View btn_more5 = view.findViewById(R.id.btn_more5);

        View btn_more5_line = view.findViewById(R.id.btn_more5_line);
        View btn_more4_line = view.findViewById(R.id.btn_more4_line);

        btn_more4.setOnClickListener(this);
        btn_more5.setOnClickListener(this);

        // Only the option that switches the display is shown: when isGrid is true the btn_more5
        // option (set false) appears, otherwise btn_more4 (set true), each with its divider line.
        if (sharedPreferencesUtil.getBoolean("isGrid")) {
            btn_more4.setVisibility(View.GONE);
            btn_more4_line.setVisibility(View.GONE);
            btn_more5.setVisibility(View.VISIBLE);
            btn_more5_line.setVisibility(View.VISIBLE);
        } else {
            btn_more5.setVisibility(View.GONE);
            btn_more5_line.setVisibility(View.GONE);
            btn_more4.setVisibility(View.VISIBLE);
            btn_more4_line.setVisibility(View.VISIBLE);
        }

        morePopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setFocusable lets the popup take focus and close on
        // an outside touch or on back.
        ColorDrawable dw = new ColorDrawable(0);
        morePopupWindow.setBackgroundDrawable(dw);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Anchored to the top-right corner of the window, 25 px from the right edge and 20 px
        // below the bottom of the avatar's parent view.
        morePopupWindow.showAtLocation((View) img_head.getParent(),
                Gravity.TOP | Gravity.RIGHT, 25,
                ((View) img_head.getParent()).getBottom() + 20);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only shows the confirmation dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        Button2Dialog dialog = new Button2Dialog(this, R.string.btn_no,
                R.string.btn_yes, R.string.dialog_exit_app);
        dialog.show();
        // The listener is set after show(). Only the right button finishes the activity; the other
        // callbacks do nothing, so the dialog's own default handling applies.
        dialog.setOnDialogClickListener(new OnDialogClickListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                finish();
            }

            @Override
            public void onLeftClick(Dialog dialog) {

            }

            @Override
            public void onClick(Dialog dialog) {

            }
        });
    }


    private void connectRongIM() {

        // Connects only in the app's main process, whose name equals the package name, so other
        // processes of the app skip the connection.
        if (getApplicationInfo().packageName.equals(AppContext.getCurProcessName(getApplicationContext()))) {

            // Without a user or an IM token nothing is registered or connected.
            if (userInfo == null || userInfo.getImtoken() == null) return;
            //设置接收消息的监听器.
            RongIM.setOnReceiveMessageListener(this);
            // The receive listener is set just before connect, so messages that arrive after
            // connecting are delivered to onReceived.
            RongIM.connect(userInfo.getImtoken(), new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    LogUtils.w("--融云Token 错误onTokenIncorrect---");
                }

                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    LogUtils.w("--融云连接成功onSuccess---" + userid);
                    // The connection status listener is installed only after a successful connect.
                    RongIM.setConnectionStatusListener(new AppContext.MyConnectionStatusListener());
                }

                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogUtils.w("--融云连接失败onError---" + errorCode);
                }
            });
        }
    }


    @Override
    public boolean onReceived(final io.rong.imlib.model.Message mMessage, int left) {

        // Only messages that carry sender info update the red dot and the local sender table; the
        // sound and notification logic below runs for every message.
        if (mMessage.getContent().getUserInfo() != null) {
            // The view and database work runs on the UI thread through runOnUiThread, while the
            // rest of this method continues on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The sender table lives in a database named after the current user's mid, so
                    // each account keeps its own table.
                    img_main_redpoint.setVisibility(View.VISIBLE);
                    // 存储消息客户信息
                    DbUtils dbUtils = DbUtils.create(appContext, "message_2" + userInfo.getMid() + ".db");
                    try {
                        dbUtils.createTableIfNotExist(UserInfo.class);
                        UserInfo mUserInfo = new UserInfo();
                        mUserInfo.setMid(mMessage.getContent().getUserInfo().getUserId());// mid
                        // When lang is "zh_cn", the sender's name is passed through
                        // AppContext.converter and written back into the message. That changed
                        // name is also what the notification later shows.
                        mMessage.getContent().getUserInfo().setName(lang.equals("zh_cn") ? AppContext.converter.convert(mMessage.getContent().getUserInfo().getName()) : mMessage.getContent().getUserInfo().getName());
                        mUserInfo.setNickname(mMessage.getContent().getUserInfo().getName());// 昵称
                        mUserInfo.setFile(mMessage.getContent().getUserInfo().getPortraitUri() != null ? mMessage.getContent().getUserInfo().getPortraitUri().toString() : "");// 头像
                        // saveOrUpdate lets a later message from the same sender replace the
                        // stored nickname and avatar.
                        dbUtils.saveOrUpdate(mUserInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        // If the user is in ChatActivity with this sender, the sound plays every time and the chat
        // screen is told through "setNewMsg". No notification is posted, and the throttle time is
        // not touched.
        if (TDevice.isAppOnForeground() && AppManager.getAppManager()
                .currentActivity().getClass()
                .equals(ChatActivity.class) && ChatActivity.getTargetId().equals(mMessage.getTargetId())) {// 当用户进入到对话画面
            soundPool.play(soundID, 1f, 1f, 0, 0, 1f);

            //接受到消息，并进行通知消息更新界面
            Intent intent = new Intent("setNewMsg");
            // Limiting the broadcast to this package keeps the message inside the app.
            intent.setPackage(getPackageName());
            intent.putExtra("message", mMessage);
            sendBroadcast(intent);
            return true;
        } else if (TDevice.isAppOnForeground() && AppManager.getAppManager()
                .currentActivity().getClass()
                .equals(ConversationActivity.class)) {// 当用户在会话画面

            // Within conversations, a sound plays only if more than 5 whole seconds have passed.
            // For example, messages at t = 100 and 103 give one sound, and t = 106 gives another.
            long tempTime = System.currentTimeMillis() / 1000;
            if (tempTime - currentTime > 5) {
                soundPool.play(soundID, 1f, 1f, 0, 0, 1f);
                currentTime = tempTime;
            }
            // This is the only branch that returns false.
            return false;
        }

        // In every other case a notification goes out at most once per more than 10 seconds,
        // sharing currentTime with the branch above. A sound at t = 100 in a conversation
        // therefore blocks a notification at t = 108.
        long tempTime = System.currentTimeMillis() / 1000;
        if (tempTime - currentTime > 10) {

            Message msg = handler.obtainMessage(WHAT_RECEIVED_VOICE, mMessage);
            userInfo = AppContext.getUserInfo();
            LogUtils.w("--------------" + userInfo.getNotification_voiceMe());
            // The user's "Y" setting gates only the notification; currentTime still advances, so a
            // message with the setting off still starts a new 10-second window.
            if (userInfo.getNotification_voiceMe() != null && userInfo.getNotification_voiceMe().equals("Y")) {
                handler.sendMessage(msg);
            }

            currentTime = tempTime;

            // 在主页面刷新ChatList
            if (TDevice.isAppOnForeground() && AppManager.getAppManager()
                    .currentActivity().getClass()
                    .equals(MainActivity.class)) {
                //接受到消息，并进行通知消息更新界面
                Intent intent = new Intent("refresh");
                // "refresh" goes out only while MainActivity is in front, so the chat list can
                // update in place.
                intent.setPackage(getPackageName());
                intent.putExtra("message", mMessage);
                sendBroadcast(intent);
            }


        }
        // Returns true for the chat-screen branch and for this fallback, whether or not anything
        // was shown.
        return true;
    }


    /**
     * Created on the main thread with the field, so notifications are posted from there whatever
     * thread onReceived ran on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RECEIVED_VOICE:
                    try {
                        // Any failure, such as a target id that does not parse as an int, is
                        // caught and printed, and no notification is shown.
                        io.rong.imlib.model.Message msg1 = (io.rong.imlib.model.Message) msg.obj;
                        LogUtils.w("收到新消息=========" + (msg1.getContent().getUserInfo() != null));
                        if (msg1.getContent().getUserInfo() != null) {

                            // With sender info, the target id parsed as an int and the sender's
                            // name go to the notification; without it, the overload that takes
                            // only the message is used.
                            NotificationUtil.showNotification(MainActivity.this, 1, Integer.parseInt(msg1.getTargetId()), msg1.getContent().getUserInfo().getName(), msg1, lang);
                        } else {
                            NotificationUtil.showNotification(MainActivity.this, msg1, lang);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressWarnings("deprecation")
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // getMyProfit on the drawer fragment runs each time the drawer finishes opening, not while
        // it slides.
        navigation_drawer.getMyProfit();
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


    @Override
    public void onPageScrolled(int i, float arg1, int arg2) {
        // position is stored on every call, because btn_main_record's click handler reads it to
        // decide its action.
        position = i;
        // Only page 2 shows the category strip. On that page the search bar stays open if search
        // mode was left on, and every other page shows the normal title.
        if (i != 2) {
            h_scrollView.setVisibility(View.GONE);
            layout_search.setVisibility(View.GONE);
            layout_titile.setVisibility(View.VISIBLE);
        } else {
            h_scrollView.setVisibility(View.VISIBLE);

            if (visible_search) {
                layout_search.setVisibility(View.VISIBLE);
                layout_titile.setVisibility(View.GONE);
            } else {
                layout_titile.setVisibility(View.VISIBLE);

            }
        }
        // Each page sets its own title, centre button icon, and whether the overflow and search
        // buttons are shown.
        if (i == 0) {
            setViewVisibile(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);

            btn_main_record.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_main_random_call));

            setText(R.id.tv_title, getString(R.string.all_user));

        } else if (i == 1) {
            setText(R.id.tv_title, getString(R.string.text_live));
            setViewGone(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);
            btn_main_record.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_main_live));
        } else if (i == 2) {
            setText(R.id.tv_title, getString(R.string.text_allRadio));

            btn_main_record.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_main_mic));
            setViewVisibile(R.id.btn_main_search);
            setViewGone(R.id.btn_mainMore);
        } else if (i == 3) {

            btn_main_record.setImageDrawable(getResources().getDrawable(
                    R.drawable.btn_main_hi));
            setViewGone(R.id.btn_mainMore);
            setViewGone(R.id.btn_main_search);

            setText(R.id.tv_title, getString(R.string.text_mainchattable));
            // Opening page 3 hides the new-message dot and asks the chat list to reload; the cast
            // assumes item 3 is a ChatListFragment.
            img_main_redpoint.setVisibility(View.GONE);
            ((ChatListFragment) mainPagerAdapter.getItem(i)).refreshChatData();
        }
        changeButtomImg(i);
    }

    @Override
    public void onPageSelected(int i) {

    }


    /**
     * Current page index as last reported to onPageScrolled.
     */
    int position = 0;
    /**
     * True while the search bar is shown; changeTabSize and onPageScrolled both read it to choose
     * tabs and title bar.
     */
    boolean visible_search = false;// 搜索主播 栏显示

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void changeButtomImg(int i) {
        // All four are cleared first, so exactly one stays selected for i from 0 to 3; any other
        // value leaves none selected.
        img_main_buttom1.setSelected(false);
        img_main_buttom2.setSelected(false);
        img_main_buttom3.setSelected(false);
        img_main_buttom4.setSelected(false);
        if (i == 0) {
            img_main_buttom1.setSelected(true);
        } else if (i == 1) {
            img_main_buttom2.setSelected(true);
        } else if (i == 2) {
            img_main_buttom3.setSelected(true);
        } else if (i == 3) {
            img_main_buttom4.setSelected(true);
        }
    }



}
