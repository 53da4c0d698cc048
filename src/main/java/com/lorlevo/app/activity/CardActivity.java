/*
 * Shows a swipeable card stack of at most five announcers taken from the serialized
 * "RadioAnnouncerList" intent extra, picked at random when five or more arrive. onCreate trims the
 * list, then initView hands that same list to CardAdapter and CardItemTouchHelperCallback, so both
 * work from one list object. A guide overlay is shown on first use. CardReceiver, registered in
 * onCreate and unregistered in onDestroy, redraws the cards when a SIP registration succeeds or a
 * user's seen time is broadcast.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.adapter.CardAdapter;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.widget.cardswipelayout.CardItemTouchHelperCallback;
import com.lorlevo.app.widget.cardswipelayout.CardLayoutManager;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CardActivity extends BaseActivity implements View.OnClickListener
{
    RecyclerView recyclerView;
    CardAdapter adapter;
    List<RadioAnnouncerInfo> announcers;
    CardReceiver receiver;
    private View guideLayout;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.btn_closeGuide:
                guideLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        announcers = (List<RadioAnnouncerInfo>) getIntent().getSerializableExtra("RadioAnnouncerList");
        // With five or more entries, five distinct indexes are drawn, and then the same list
        // object is cleared and refilled, so any other holder of this reference sees only the
        // picked five. With fewer than five, every entry is kept as a subList view.
        if (announcers.size() >= 5) {
            int[] result=randomArray(0,announcers.size()-1,5);
            for(int i=0;i<5 ; i++) {
                selectedAnnouncers.add(announcers.get(result[i]));
            }
            announcers.clear();
            announcers.addAll(selectedAnnouncers);
        } else {
            announcers=announcers.subList(0,announcers.size());
        }
        // initView must run before showGuide, because initView is where guideLayout is looked up.
        initView();
        // The guide appears only when there is at least one card and the "isShowGuide2" flag is
        // unset. Setting the flag straight away means the overlay is shown once for as long as the
        // stored preferences last.
        if (announcers.size() > 0 && !sharedPreferencesUtil.getBoolean("isShowGuide2")) {
            showGuide();
            sharedPreferencesUtil.setBoolean("isShowGuide2",true);
        }

        receiver = new CardReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_SEEN_TIME);
        filter.addAction(AppConfig.ACTION_SIP_REGISTER_SUCCESS);
        registerReceiver(receiver, filter); // 注册广播接收者
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver); // 取消广播接收者
        }
    }

    private void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Draws n distinct integers from min..max inclusive. Each pick takes a random slot of a
     * shrinking pool and moves the last live value into that slot. Returns null when max < min or
     * when n exceeds the range size. Example: min 0, max 6, n 5 gives len 7; picking slot 2 yields
     * 2, copies 6 into slot 2, and len becomes 6.
     */
    public static int[] randomArray(int min,int max,int n){
        int len = max-min+1;

        if(max < min || n > len){
            return null;
        }

        int[] source = new int[len];
        for (int i = min; i < min+len; i++){
            source[i-min] = i;
        }

        int[] result = new int[n];
        Random rd = new Random();
        for (int i = 0; i < result.length; i++) {
            // The remainder lies strictly between -len and len, so its absolute value is always a
            // valid slot from 0 to len-1.
            int resultIndex = Math.abs(rd.nextInt()%len );
            result[i] = source[resultIndex];
            source[resultIndex] = source[len-1];
            len--;
        }
        return result;
    }

    /**
     * Initialized at declaration, so the list already exists when onCreate adds the picked
     * announcers to it.
     */
    List<RadioAnnouncerInfo> selectedAnnouncers = new ArrayList<>();

    @Override
    protected void initView()
    {
        super.initView();
        recyclerView = (RecyclerView) getViewById(R.id.recyclerView);
        guideLayout = getViewById(R.id.layout_guide);
        getViewByIdToClick(R.id.btn_closeGuide);
        adapter = new CardAdapter(announcers,this);
        recyclerView.setAdapter(adapter);
        // The callback receives the same list object the adapter displays, so both refer to
        // identical data.
        CardItemTouchHelperCallback cardCallback = new CardItemTouchHelperCallback<RadioAnnouncerInfo>(recyclerView.getAdapter(), announcers);
        ItemTouchHelper touchHelper = new ItemTouchHelper(cardCallback);
        final CardLayoutManager cardLayoutManager = new CardLayoutManager(recyclerView, touchHelper);
        recyclerView.setLayoutManager(cardLayoutManager);
        touchHelper.attachToRecyclerView(recyclerView);
        cardCallback.setOnSwipedListener(new SwipedListener(this));
    }

    class CardReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(AppConfig.ACTION_SIP_REGISTER_SUCCESS)) {
                // SIP 帐号注册成功通知
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(AppConfig.ACTION_SEEN_TIME)){
                // 标记查看时间
                if (intent != null){
                    String uid = intent.getStringExtra("userId");
                    if(uid != null && announcers != null){
                        for (int i = 0 ; i < announcers.size() ; i++){
                            // Every announcer whose userid matches the broadcast's "userId" extra
                            // is marked, and the adapter is refreshed once after the loop.
                            if (announcers.get(i).getUserid() != null && announcers.get(i).getUserid().equals(uid)){
                                announcers.get(i).setSeen_time("abc");
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
