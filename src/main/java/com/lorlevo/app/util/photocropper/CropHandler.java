package com.lorlevo.app.util.photocropper;

import android.content.Intent;
import android.net.Uri;

/**
 * 图片选择/裁剪的回调：实现它的页面收到裁剪结果，并负责启动相册、相机或裁剪页面。
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    /** The page's crop settings; a page that keeps none has none. */
    default CropParams getCropParams() {
        return null;
    }
}
