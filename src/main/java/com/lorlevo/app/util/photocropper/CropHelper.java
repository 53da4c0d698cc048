package com.lorlevo.app.util.photocropper;

import com.lorlevo.app.AppContext;

import java.io.File;

/**
 * 裁剪缓存：拍照、相册与裁剪结果写入的图片文件（AppContext.mCameraFile / mGalleryFile / mCropFile）。
 */
public class CropHelper {

    /** Deletes the photos left by taking, picking and cropping; each crop writes its file anew. */
    public static void clearCacheDir() {
        for (File file : new File[]{AppContext.mCameraFile, AppContext.mGalleryFile, AppContext.mCropFile}) {
            if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }
}
