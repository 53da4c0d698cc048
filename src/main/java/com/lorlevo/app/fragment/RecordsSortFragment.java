/*
 * Two rows of sort buttons, with a single child FMListFragment in fragment_contain below them. The
 * first row has new, smart, hot and all, which set codes 0 to 3. A second row of five buttons sets
 * codes 4 to 8 and is visible only after smart is picked. Each choice underlines its button,
 * writes the code into the static MainActivity.selectNum_Sort and sends AppConfig.ACTION_FM_SORT.
 * Initialisation selects code 0.
 */
package com.lorlevo.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.MainActivity;
import com.thevoicelover.app.R;

public class RecordsSortFragment extends BaseFragment {

	Button btn_all, btn_smart, btn_hot, btn_new;
	Button btn_heard_before, btn_my_attention, btn_my_collection, btn_heard_me, btn_attention_me;
	/**
	 * Created once by setData; the null check stops a second list fragment from being added.
	 */
	FMListFragment fragment = null;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in BaseFragment's mView before initView runs from
		// onActivityCreated.
		return mView = inflater.inflate(R.layout.fragment_record_sort, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls changeButtonStyle(0), so the first sort broadcast goes out before the
		// list fragment transaction is committed.
		initView();
		setData();
	}

	@Override
	protected void initView() {
		super.initView();
		btn_all = (Button) getViewByIdToClick(R.id.btn_all);
		btn_smart = (Button) getViewByIdToClick(R.id.btn_smart);
		btn_hot = (Button) getViewByIdToClick(R.id.btn_hot);
		btn_new = (Button) getViewByIdToClick(R.id.btn_new);
		btn_heard_before = (Button) getViewByIdToClick(R.id.btn_heard_before);
		btn_my_attention = (Button) getViewByIdToClick(R.id.btn_my_attention);
		btn_my_collection = (Button) getViewByIdToClick(R.id.btn_my_collection);
		btn_heard_me = (Button) getViewByIdToClick(R.id.btn_heard_me);
		btn_attention_me = (Button) getViewByIdToClick(R.id.btn_attention_me);
		changeButtonStyle(0);
	}

	private void setData() {
		if (fragment == null) {
			fragment = new FMListFragment();
			FragmentTransaction ts = getChildFragmentManager().beginTransaction();
			ts.replace(R.id.fragment_contain, fragment);
			ts.commit();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_all:
			changeButtonStyle(3);
			break;
		case R.id.btn_hot:
			changeButtonStyle(2);
			break;
		case R.id.btn_new:
			changeButtonStyle(0);
			break;
		case R.id.btn_smart:
			changeButtonStyle(1);
			break;
		case R.id.btn_heard_before:
			changeButtonStyle2(4);
			break;
		case R.id.btn_my_attention:
			changeButtonStyle2(5);
			break;
		case R.id.btn_my_collection:
			changeButtonStyle2(6);
			break;
		case R.id.btn_heard_me:
			changeButtonStyle2(7);
			break;
		case R.id.btn_attention_me:
			changeButtonStyle2(8);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all four first-row buttons and hides layout_smart, then underlines the chosen one.
	 * For 1 it hands off to changeButtonStyle2(4), which overwrites the stored code with 4 and
	 * sends the only broadcast. A code outside 0 to 3 leaves nothing underlined but still
	 * broadcasts.
	 */
	private void changeButtonStyle(int selectNum_Sort) {
		MainActivity.selectNum_Sort = selectNum_Sort;
		Drawable icon_Un = getResources().getDrawable(R.drawable.icon_line_purple_short);
		// setCompoundDrawables draws using the drawable's own bounds, so without this call the
		// underline would have zero size.
		icon_Un.setBounds(0, 0, icon_Un.getMinimumWidth(), icon_Un.getMinimumHeight());
		getViewById(R.id.layout_smart).setVisibility(View.GONE);
		btn_all.setTextColor(getResources().getColor(R.color.black));
		btn_all.setCompoundDrawables(null, null, null, null);
		btn_smart.setTextColor(getResources().getColor(R.color.black));
		btn_smart.setCompoundDrawables(null, null, null, null);
		btn_hot.setTextColor(getResources().getColor(R.color.black));
		btn_hot.setCompoundDrawables(null, null, null, null);
		btn_new.setTextColor(getResources().getColor(R.color.black));
		btn_new.setCompoundDrawables(null, null, null, null);
		if (selectNum_Sort == 0) {
			btn_new.setTextColor(getResources().getColor(R.color.black));
			btn_new.setCompoundDrawables(null, null, null, icon_Un);
		} else {
			if (selectNum_Sort == 1) {
				getViewById(R.id.layout_smart).setVisibility(View.VISIBLE);
				btn_smart.setTextColor(getResources().getColor(R.color.black));
				btn_smart.setCompoundDrawables(null, null, null, icon_Un);
				changeButtonStyle2(4);
				return;
			} else if (selectNum_Sort == 2) {
				btn_hot.setTextColor(getResources().getColor(R.color.black));
				btn_hot.setCompoundDrawables(null, null, null, icon_Un);
			} else if (selectNum_Sort == 3) {
				btn_all.setTextColor(getResources().getColor(R.color.black));
				btn_all.setCompoundDrawables(null, null, null, icon_Un);
			}
		}
		Intent intent = new Intent();
		intent.setAction(AppConfig.ACTION_FM_SORT);
		getActivity().sendBroadcast(intent);

	}

	/**
	 * For codes 4 to 8, underlines the matching second-row button after clearing all five. Any
	 * other code leaves them all plain.
	 */
	private void changeButtonStyle2(int selectNum_Sort) {
		MainActivity.selectNum_Sort = selectNum_Sort;
		Drawable icon_Un = getResources().getDrawable(R.drawable.icon_line_purple_short);
		icon_Un.setBounds(0, 0, icon_Un.getMinimumWidth(), icon_Un.getMinimumHeight());
		btn_heard_before.setTextColor(getResources().getColor(R.color.black));
		btn_heard_before.setCompoundDrawables(null, null, null, null);
		btn_my_attention.setTextColor(getResources().getColor(R.color.black));
		btn_my_attention.setCompoundDrawables(null, null, null, null);
		btn_my_collection.setTextColor(getResources().getColor(R.color.black));
		btn_my_collection.setCompoundDrawables(null, null, null, null);
		btn_heard_me.setTextColor(getResources().getColor(R.color.black));
		btn_heard_me.setCompoundDrawables(null, null, null, null);
		btn_attention_me.setTextColor(getResources().getColor(R.color.black));
		btn_attention_me.setCompoundDrawables(null, null, null, null);
		if (selectNum_Sort == 4) {
			btn_heard_before.setTextColor(getResources().getColor(R.color.black));
			btn_heard_before.setCompoundDrawables(null, null, null, icon_Un);
		} else if (selectNum_Sort == 5) {
			btn_my_attention.setTextColor(getResources().getColor(R.color.black));
			btn_my_attention.setCompoundDrawables(null, null, null, icon_Un);
		} else if (selectNum_Sort == 6) {
			btn_my_collection.setTextColor(getResources().getColor(R.color.black));
			btn_my_collection.setCompoundDrawables(null, null, null, icon_Un);
		} else if (selectNum_Sort == 7) {
			btn_heard_me.setTextColor(getResources().getColor(R.color.black));
			btn_heard_me.setCompoundDrawables(null, null, null, icon_Un);
		} else if (selectNum_Sort == 8) {
			btn_attention_me.setTextColor(getResources().getColor(R.color.black));
			btn_attention_me.setCompoundDrawables(null, null, null, icon_Un);
		}
		// Sent after every change, carrying no extras; receivers have to read
		// MainActivity.selectNum_Sort.
		Intent intent = new Intent();
		intent.setAction(AppConfig.ACTION_FM_SORT);
		getActivity().sendBroadcast(intent);

	}

}
