package com.lorlevo.app.util;

/**
 * 录音播放工具：录音、录音编辑与自己的录音详情用的播放器。
 * A PlayUtil of its own, apart from the shared one that BaseActivity pauses and stops, so a take
 * being recorded or edited never shares its MediaPlayer with a member's voice or a chat clip.
 */
public class RecorderAndPlayUtil extends PlayUtil {

    private static RecorderAndPlayUtil instance;

    public synchronized static RecorderAndPlayUtil getInstence() {
        if (instance == null) {
            instance = new RecorderAndPlayUtil();
        }
        return instance;
    }

    /**
     * The screen taking the player over (recording, editing, a voice clip, one's own record) starts with
     * nothing loaded: the length a screen reads is that of what it loaded itself.
     */
    @Override
    public void setonPlayerListener(onPlayerListener listener) {
        stop();
        setFilePath("");
        super.setonPlayerListener(listener);
    }

    /** A recording on the server loads like a local file (setFilePath takes http addresses). */
    public void setNetWorkFileUrl(String url) {
        setFilePath(url);
    }

    /** Frees the player; the next getInstence() makes a new one. */
    @Override
    public void release() {
        super.release();
        synchronized (RecorderAndPlayUtil.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
