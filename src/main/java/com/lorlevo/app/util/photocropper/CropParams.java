/*
 * Public fields with defaults that are changed by direct assignment. The constructor takes a
 * Context but sets nothing, so every instance starts from the same values.
 */
package com.lorlevo.app.util.photocropper;

import android.content.Context;

/**
 * 裁剪参数：是否裁剪、是否压缩、裁剪比例与输出尺寸（默认 1:1、300×300）。
 */
public class CropParams {

    public boolean enable = true;
    public boolean compress = false;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
    }
}
