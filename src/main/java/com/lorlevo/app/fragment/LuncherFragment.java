/*
 * Shows one launch-screen image: newInstance stores a page index in the fragment arguments under
 * "INDEX", onCreate reads it back, and onCreateView loads LuncherActivity.CONTENT[index] into the
 * layout's ImageView with GlideUtil.
 */
package com.lorlevo.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlevo.app.activity.LuncherActivity;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.util.GlideUtil;
import com.thevoicelover.app.R;

/**
 * 欢迎页面的fragment
 */
public class LuncherFragment extends BaseFragment {
    /**
     * Passing the index through the arguments lets it survive the system recreating the fragment.
     */
    public static LuncherFragment newInstance(int index) {
        LuncherFragment fragment = new LuncherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so index is set by the time initview reads it; an index
        // outside CONTENT's range would throw there.
        index = getArguments().getInt("INDEX");
    }

    @Override
    protected void initView() {

    }

    /**
     * 利用holder设置界面
     *
     * @param view 界面view
     */
    protected void initview(View view) {
        // This lower-case initview does the real work; the inherited initView above is left empty.
        ImageView img = ViewHolder.get(view, R.id.img);
        GlideUtil.load(getActivity(), LuncherActivity.CONTENT[index], img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_luncher, null);
        initview(view);
        return view;
    }

    int index;
}
