/*
 * When the playback service binds, the search page's current player is replaced by the service's
 * own player, and the page becomes its listener. The old player is released before it is dropped.
 */
package com.lorlevo.app.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlevo.app.util.MusicService;

/**
 * 声音搜索的播放服务连接：绑定成功后改用服务里的播放器，并把播放回调交给页面。
 */
class MusicServiceConnection implements ServiceConnection {

    private final SearchVoiceActivity activity;

    MusicServiceConnection(SearchVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof MusicService.MyBinder) {
            MusicService bound = ((MusicService.MyBinder) service).getService();
            // Rebinding to the same service changes nothing, so that player is neither released
            // nor registered again.
            if (bound != activity.musicService) {
                activity.musicService.release();
                activity.musicService = bound;
                bound.setonPlayerListener(activity);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
