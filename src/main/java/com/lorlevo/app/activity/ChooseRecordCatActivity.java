/*
 * Turns the category reply passed in "jsonDate" into a list and returns the tapped entry. Each
 * array element is an object in which every key is an id and its value a name. For example,
 * [{"3":"Talk","5":"Song"}] yields two entries, in key iteration order. The names feed the
 * ListView, and the same position selects the RecordCatInfo returned under RecordCat.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlevo.app.bean.RecordCatInfo;
import com.thevoicelover.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择录音类别：extra "jsonDate" 是 getRecordCats 的原始答复（[{id:name,...}]），选中后返回 "RecordCat"。
 */
public class ChooseRecordCatActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Runs parallel to the names list built in initView, so a list-view position is also an index
     * here.
     */
    private final List<RecordCatInfo> cats = new ArrayList<RecordCatInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_record_cat);
        try {
            // A missing extra or malformed JSON also lands in the catch; entries parsed before the
            // error are kept.
            JSONArray array = new JSONArray(getIntent().getStringExtra("jsonDate"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Iterator<String> ids = object.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    cats.add(new RecordCatInfo(id, object.getString(id)));
                }
            }
        } catch (Exception e) {
            // no categories yet (the request has not answered): the list stays empty
            e.printStackTrace();
        }
        // Called after parsing because the adapter is built from cats.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_choose_record_cat);
        List<String> names = new ArrayList<String>();
        for (RecordCatInfo cat : cats) {
            names.add(cat.getName());
        }
        ListView listView = getViewById(R.id.listView);
        listView.setEmptyView(getViewById(R.id.tv_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.adapter_record_cat, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("RecordCat", cats.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
