/*
 * Pages through a list of records with one RadioDetailFragment per entry, starting at the entry
 * given by "index". The page title follows the record shown. A broadcast receiver replaces list
 * entries with the copies sent back by the pages, so a page that is rebuilt later gets the updated
 * record.
 */
package com.lorlevo.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.fragment.RadioDetailFragment;
import com.thevoicelover.app.R;

import java.util.ArrayList;

/**
 * 录音详情翻页：extras "RecordAudioList"（列表）与 "index"（点开的那条），每页一个 RadioDetailFragment。
 */
public class RadioListPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Filled from the "RecordAudioList" extra and shared by the adapter, the title updates and the
     * receiver.
     */
    private ArrayList<RecordAudioInfo> list;

    /** A page that loaded its record (getRecordByID) sends it back here, to keep the list current. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or out-of-range position is ignored instead of throwing.
            int position = intent.getIntExtra("position", -1);
            if (position >= 0 && position < list.size()) {
                list.set(position, (RecordAudioInfo) intent.getSerializableExtra("RecordAudioInfo"));
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_list_pager);
        // Unchecked cast: the extra is taken to be an ArrayList of RecordAudioInfo.
        list = (ArrayList<RecordAudioInfo>) getIntent().getSerializableExtra("RecordAudioList");
        int index = getIntent().getIntExtra("index", 0);
        ViewPager viewPager = getViewById(R.id.viewpager);
        // A state adapter drops off-screen fragments and calls getItem again later, and getItem
        // reads the list entry current at that time.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The position travels with the fragment so that a record sent back can name the
                // entry it replaces.
                args.putInt("position", position);
                args.putSerializable("RecordAudioInfo", list.get(position));
                RadioDetailFragment fragment = new RadioDetailFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
        // Called directly because setCurrentItem reports no page change when index is 0, which
        // would leave the title unset.
        onPageSelected(index);
        // Listens for the "RecordAudioInfo" action; onDestroy removes the registration.
        registerReceiver(receiver, new IntentFilter("RecordAudioInfo"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the list after the activity
        // is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        setActivityTitle(list.get(position).getTitle());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
