/*
 * A single-choice list screen. initView picks the items: the online or charge string arrays for
 * type 4 or 11, otherwise the serializable list in the "data" extra. It maps each item to a
 * display label. A tap returns that item and its position with RESULT_OK and then finishes the
 * activity.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.bean.VoiceSendCaseInfo;
import com.thevoicelover.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选列表：extra "type"（4 在线、11 收费：全部/是/否）与 "data"（列表）；
 * 返回 "data"（选中的项，类型 4/11 为文字）与 "position"
 */
public class SingleChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Holds the original objects so that a tap returns the chosen item itself, not its label.
	 */
	private List<?> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choose);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		int type = getIntent().getIntExtra("type", 0);
		if (type == 4) {
			items = Arrays.asList(getResources().getStringArray(R.array.array_choose_online));
		} else if (type == 11) {
			items = Arrays.asList(getResources().getStringArray(R.array.array_choose_charge));
		} else {
			items = (List<?>) getIntent().getSerializableExtra("data");
		}
		List<String> labels = new ArrayList<String>();
		// Labels are built in item order, so one list position indexes both labels and items.
		for (Object item : items) {
			labels.add(labelOf(item));
		}
		ListView listView = getViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(this);
	}

	/**
	 * Any other type falls back to String.valueOf. That shows the plain strings of types 4 and 11
	 * unchanged, and shows "null" for a null item.
	 */
	private static String labelOf(Object item) {
		if (item instanceof SpkLangInfo) {
			return ((SpkLangInfo) item).getSpklang();
		} else if (item instanceof CountryCityInfo) {
			return ((CountryCityInfo) item).getArea();
		} else if (item instanceof NameInfo) {
			return ((NameInfo) item).getName();
		} else if (item instanceof VoiceSendCaseInfo) {
			return ((VoiceSendCaseInfo) item).getCasename();
		}
		return String.valueOf(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Each item must be Serializable, or this cast throws ClassCastException.
		data.putExtra("data", (Serializable) items.get(position));
		data.putExtra("position", position);
		setResult(RESULT_OK, data);
		finish();
	}
}
