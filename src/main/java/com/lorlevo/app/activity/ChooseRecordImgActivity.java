/*
 * Shows preset cover images in a grid. When one is tapped, it is downloaded to
 * AppContext.mCropFile and RESULT_OK is returned with no data, so the caller reads the image from
 * that file. The URL list is filled from the XML reply of the cover request and is shared with the
 * adapter; the empty view shows until the reply arrives, and stays if the request fails.
 */
package com.lorlevo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.adapter.CommonAdapter;
import com.lorlevo.app.adapter.ViewHolder;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.XmlUtils;
import com.thevoicelover.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择录音封面：列出 getRecorderPics 的预设封面，选中的下载到 AppContext.mCropFile 后返回 RESULT_OK。
 */
public class ChooseRecordImgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final List<String> urls = new ArrayList<String>();
    private CommonAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_record_img);
        // initView runs first so the adapter exists before the reply can arrive.
        initView();
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_recorder/getRecorderPics", new OnHttpLoadListener() {
            @Override
            public void onSuccess(String result) {
                urls.addAll(XmlUtils.parseImageUrl(result));
                // urls is already the adapter's list; passing it through setData again refreshes
                // the grid.
                adapter.setData(urls);
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_choose_record_img);
        GridView gridView = getViewById(R.id.gridView);
        gridView.setEmptyView(getViewById(R.id.tv_empty));
        adapter = new CommonAdapter<String>(this, R.layout.adapter_record_img, urls) {
            @Override
            public void convert(ViewHolder holder, String url, int position) {
                GlideUtil.load(mContext, url, holder.getView(R.id.img_cover));
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The old file is deleted first. The download uses no resume and no rename, so it lands
        // exactly at mCropFile's path.
        AppContext.mCropFile.delete();
        new HttpUtils().download(urls.get(position), AppContext.mCropFile.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                showLoadingDialog(R.string.text_loading, false);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                closeLoadingDialog();
                // No intent data is attached; the downloaded file itself is the result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure, the screen stays open so another cover can be tried, and the earlier
                // file is already deleted.
                closeLoadingDialog();
                showToast(R.string.toast_network_fail);
            }
        });
    }
}
