/*
 * Shows the signed-in user's favourited recordings in a swipe list, removes a favourite through a
 * swipe button and opens a pager when a row is tapped. onCreate builds the views and then calls
 * getData. getData posts the stored email and password with a derived check value, then fills
 * datas from the JSON reply. The loading layout moves between the loading, no-data, error and
 * hidden states as the request callbacks arrive. deleteRecordFavorite posts one record id and
 * removes that row from datas only when the reply code is 1, so datas is shared by the adapter,
 * the tap handler and both requests.
 */
package com.lorlevo.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.adapter.MyCollectionAdapter;
import com.lorlevo.app.bean.RecordAudioInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.widget.LoadingStateLayout;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenu;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuCreator;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuItem;
import com.lorlevo.app.widget.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    /**
     * Created with no list; getData hands it datas after each successful load.
     */
    private MyCollectionAdapter adapter;
    /**
     * Holds the loaded favourites in list order. It is cleared only when a load starts at index 0
     * and shrinks when the server confirms a delete. It is an ArrayList so it can go into a Bundle
     * as a Serializable.
     */
    private ArrayList<RecordAudioInfo> datas = new ArrayList<RecordAudioInfo>();
    private LoadingStateLayout loadingStateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initView();
        // First page: the offset is 0 and the page size is mCount, so the success handler clears
        // datas before adding rows.
        getData(0, mCount);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_MyCollection);
        setViewVisibile(R.id.view_titleLine);

        // Registered for clicks so that a tap on the layout while it shows an error reaches
        // onClick and retries.
        loadingStateLayout = (LoadingStateLayout) getViewByIdToClick(R.id.loadingStateLayout);
        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);

        SwipeMenuListView listView = (SwipeMenuListView) getViewById(R.id.listView);
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new MyCollectionAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a network the retry is skipped with a toast, and the current state stays on
        // screen. Otherwise the first page is reloaded and replaces datas.
        if (v.getId() == R.id.loadingStateLayout) {
            if (!isNetworkConnected()) {
                showToast(R.string.toast_network_fail);
                return;
            }
            loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_LOADING);
            getData(0, mCount);
        }
    }

    /**
     * Builds a single swipe button per row, so its click reaches onMenuItemClick without needing
     * the menu index.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {

            SwipeMenuItem item1 = new SwipeMenuItem(
                    getApplicationContext());
            item1.setBackground(new ColorDrawable(Color.parseColor("#EEEEEE")));
            // The width is given in dp and converted to pixels, so the button keeps the same
            // physical size on screens of any density.
            item1.setWidth(TDevice.dpToPixel(100));
            item1.setTitle(getString(R.string.text_cancelCollection));
            item1.setTitleSize(14);
            item1.setTitleColor(Color.RED);
            menu.addMenuItem(item1);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole list together with the tapped index, so the opened pager can start at
        // that row and page through the rest. This list maps position straight onto datas.
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        bundle.putSerializable("RecordAudioList", datas);
        openActivity(RadioListPagerActivity.class, bundle);
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The menu index is not checked because the creator adds only one item.
        deleteRecordFavorite(position);
    }

    /**
     * startIndex and numbers are sent as the page offset and page size. A startIndex of 0 also
     * means the reply replaces the rows instead of being appended to them.
     */
    private void getData(final int startIndex, final int numbers) {
        try {
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            // The check value s is the first 8 characters of MD5Util.encode applied to the email,
            // a fixed word and the password joined in that order. It is sent along with m and p.
            String s = m + "lover" + p;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("start", new StringBody(String.valueOf(startIndex)));
            entity.addPart("numbers", new StringBody(String.valueOf(numbers)));
            params.setBodyEntity(entity);

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiochat.example/index.php/api_main/getMainPageRecordsStatusByMyFavorite", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String html) {
                    try {
                        // Clearing happens inside the callback, so the old rows stay on screen
                        // until the reply arrives.
                        if (startIndex == 0) {
                            datas.clear();
                        }

                        JSONObject obj = new JSONObject(html);
                        int code = obj.getInt("code");
                        List<RecordAudioInfo> pagerList = null;
                        // Code 1 means success, with the rows under data. Any other code toasts
                        // the server's msg and leaves pagerList null, so only the empty check
                        // below runs.
                        if (code == 1) {

                            Gson mGson = new GsonBuilder()
                                    .enableComplexMapKeySerialization()
                                    .create();
                            pagerList = mGson.fromJson(obj.getString("data"), new TypeToken<List<RecordAudioInfo>>() {
                            }.getType());

                        } else {
                            showToast(obj.getString("msg"));
                        }

                        if (pagerList != null && pagerList.size() > 0) {
                            datas.addAll(pagerList);
                            if (pagerList.size() < numbers) {
                            } else {
                            }
                        }

                        // With nothing loaded the layout shows the no-data state. Otherwise the
                        // adapter receives this same datas list.
                        if (datas.size() == 0) {
                            loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                        } else {
                            adapter.setData(datas);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // The error state is shown only when no rows are on screen yet. A failed
                    // reload that still has rows only shows a toast.
                    if (datas.size() == 0) {
                        loadingStateLayout.setErrorType(LoadingStateLayout.NETWORK_ERROR);
                    }
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    loadingStateLayout.setErrorType(LoadingStateLayout.HIDE_LAYOUT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The row at the position is taken at swipe time and is the row removed once the server confirms.
     */
    private void deleteRecordFavorite(final int position) {
        try {
            // Because the row object is kept, the success handler uses remove(Object) and removes
            // this row, not whatever sits at the index when the reply comes.
            final RecordAudioInfo record = datas.get(position);
            String m = sharedPreferencesUtil.getString("email");
            String p = sharedPreferencesUtil.getString("password");

            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(m));
            entity.addPart("p", new StringBody(p));
            String s = m + "lover" + p;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            // Chooses which id to send. For example, a row with an empty r_record_id and a set rid
            // sends rid, and record_id is sent only when both are empty.
            if (!StringUtils.isEmpty(datas.get(position).getR_record_id())) {
                entity.addPart("record_id", new StringBody(datas.get(position).getR_record_id()));
            } else if (!StringUtils.isEmpty(datas.get(position).getRid())) {
                entity.addPart("record_id", new StringBody(datas.get(position).getRid()));
            } else {
                entity.addPart("record_id", new StringBody(datas.get(position).getRecord_id()));
            }

            params.setBodyEntity(entity);

            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiochat.example/index.php/api_main/deleteRecordFavorite", params, new OnHttpLoadListener() {
                @Override
                public void onSuccess(String html) {
                    try {

                        JSONObject obj = new JSONObject(html);
                        int code = obj.getInt("code");
                        if (code == 1) {
                            // Only a code-1 reply removes the row. The adapter then redraws, and
                            // if the list is now empty the layout switches to the no-data state.
                            datas.remove(record);
                            adapter.notifyDataSetChanged();
                            if (datas.size() == 0) {
                                loadingStateLayout.setErrorType(LoadingStateLayout.NODATA);
                            }
                        } else {
                            showToast(obj.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String strMsg) {
                    // A failed delete keeps the row and only shows a toast.
                    showToast(R.string.toast_network_fail);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
