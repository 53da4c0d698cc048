/*
 * Handles the reply that lists voice-send targets for SearchVoiceActivity. On code 1 it uses Gson
 * to parse data into the activity's objectList. Otherwise it shows the server's msg. A network
 * failure shows a generic toast.
 */
package com.lorlevo.app.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.VoiceSendCaseInfo;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.thevoicelover.app.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 声音搜索：getVoiceSendCaseID 的回调，取得可选的发送对象列表。
 */
class VoiceCaseIdCallback extends OnHttpLoadListener {

    private final SearchVoiceActivity activity;

    VoiceCaseIdCallback(SearchVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("code") == 1) {
                // Replaces objectList as a whole. After an error code or a parse exception, the
                // previous list stays in place.
                activity.objectList = new Gson().fromJson(json.getString("data"), new TypeToken<List<VoiceSendCaseInfo>>() {
                }.getType());
            } else {
                activity.showToast(json.getString("msg"));
            }
        } catch (Exception e) {
            // Malformed JSON is only logged and no toast is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String msg) {
        activity.showToast(R.string.toast_network_fail);
    }
}
