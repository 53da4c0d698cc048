/*
 * Shows article category covers in two side-by-side auto-scrolling columns. getCover posts the
 * signed credentials and splits the returned MenuItems by their side field into leftMenus and
 * rightMenus. It then configures the ListBuddiesLayout, adds it to layout_frame, gives it one
 * adapter per column and starts scrolling. onResume and onStop set the scroll speed to 1 and 0,
 * and tapping a cover opens PostListActivity with that item.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.MenuItem;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.waterfall.CircularAdapter;
import com.lorlevo.app.waterfall.ListBuddiesLayout;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements ListBuddiesLayout.OnBuddyItemClickListener{

    /**
     * Created in code in initView, but added to layout_frame only after a successful getCover.
     */
    private ListBuddiesLayout mListBuddies;
    private FrameLayout layout_frame;
    private CircularAdapter mAdapterLeft;
    private CircularAdapter mAdapterRight;
    private LoadingStateLayout loadingStateLayout;
    /**
     * Filled by getCover: items whose side equals "left" go here, and every other item goes to
     * rightMenus.
     */
    ArrayList<MenuItem> leftMenus = new ArrayList<>();
    ArrayList<MenuItem> rightMenus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initView();
        getCover();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.btn_more3);
        getViewByIdToClick(R.id.btn_live); // 直播墙
        loadingStateLayout = (LoadingStateLayout)getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
        layout_frame = (FrameLayout)findViewById(R.id.layout_frame);
        // Built here rather than inflated, so onResume can set its speed even before any data
        // arrives.
        mListBuddies = new ListBuddiesLayout(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.loadingStateLayout:
                if (isNetworkConnected()) {
                    // A retry puts the overlay back to loading before requesting again.
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
                    getCover();
                } else {
                    showToast(R.string.toast_network_fail);
                }
                break;
            case R.id.btn_live:// 直播墙
                // Opens WebViewActivity, which receives a fixed address in the "URL" extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", "http://tw.pikolive.com");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Speed 1 restarts scrolling whenever the screen comes back to the foreground.
        mListBuddies.setSpeed(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speed 0 stops scrolling while the activity is not visible.
        mListBuddies.setSpeed(0);
    }

    /**
     * 获取推荐栏目封面.
     */
    private void getCover(){
        try {
            final String m = sharedPreferencesUtil.getString("email");
            final String p = sharedPreferencesUtil.getString("password");
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("m", new StringBody(m));
            multipartEntity.addPart("p", new StringBody(p));
            String s_t = m + "lover" + p;
            // Same signature scheme as the other requests: the first 8 characters of
            // MD5Util.encode(email + "lover" + password).
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(s_t).substring(0, 8)));
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_article/getArticleCatCover", multipartEntity, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 1) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            List<MenuItem> listTemp = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<MenuItem>>() {
                            }.getType());
                            // getSide must be non-null for each item; a null would throw inside
                            // equals, and the catch below would skip the rest of the setup.
                            if(listTemp != null){
                                for(int i = 0; i < listTemp.size(); i++){
                                    if(listTemp.get(i).getSide().equals("left")){
                                        leftMenus.add(listTemp.get(i));
                                    }else{
                                        rightMenus.add(listTemp.get(i));
                                    }
                                }
                                // Styling is applied before the layout is attached and its
                                // adapters are set.
                                resetLayout();
                                layout_frame.addView(mListBuddies);

                                // The left column uses the small item height and the right uses
                                // the tall one, so the two columns scroll out of step.
                                mAdapterLeft = new CircularAdapter(TopicActivity.this, getResources().getDimensionPixelSize(R.dimen.item_height_small));
                                mAdapterRight = new CircularAdapter(TopicActivity.this, getResources().getDimensionPixelSize(R.dimen.item_height_tall));
                                mAdapterLeft.setData(leftMenus);
                                mAdapterRight.setData(rightMenus);
                                mListBuddies.setAdapters(mAdapterLeft, mAdapterRight);

                                mListBuddies.setOnItemClickListener(TopicActivity.this);
                                // Starts auto-scrolling only after both adapters and the click
                                // listener are in place.
                                mListBuddies.startAutoScroll();
                            }
                        } else {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Hides the overlay once the request ends, whatever the outcome.
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                }

                @Override
                public void onFailure(String error) {
                    loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    showToast(R.string.toast_network_fail);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resetLayout(){
        // Chained setters on the layout: gap width from the dimen resource, speed 1, zero divider
        // height, gap colour from the line colour, auto-scroll factor 1, manual-scroll factor 0,
        // and the divider drawable.
        mListBuddies.setGap( getResources().getDimensionPixelSize(R.dimen.default_margin_between_lists))
                .setSpeed(1)
                .setDividerHeight(0)
                .setGapColor(getResources().getColor(R.color.line))
                .setAutoScrollFaster(1)
                .setManualScrollFaster(0)
                .setDivider(getResources().getDrawable(R.drawable.divider));
    }

    @Override
    public void onBuddyItemClicked(AdapterView<?> parent, View view,
                                   int position, int id, long mItemId) {
        // Relies on each row view's tag holding its MenuItem; the cast fails if the tag is
        // anything else. The item is passed as the "MenuItem" extra.
        MenuItem menuItem = (MenuItem)view.getTag();
        Intent intent = new Intent(TopicActivity.this, PostListActivity.class);
        intent.putExtra("MenuItem", menuItem);
        startActivity(intent);
    }
}
