/*
 * Lets the user publish a finished recording by choosing a cover image, a title, a category and a
 * paid flag, then uploading them with the recorded audio file as one multipart POST. The category
 * list is fetched when the screen opens and passed as raw text to the category chooser. Cover
 * images come from a preset picker, the gallery or the camera, and several of these routes go
 * through cropping. Each route ends in onActivityResult or onPhotoCropped, which set imgFilePath.
 * On back, the form is saved to shared preferences as a draft that initView restores. A successful
 * upload clears the draft and closes both this screen and RecordActivity.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.BitmapUtil;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropHelper;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.Button1Dialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 录音发表
 *
 */
public class RecordPublishActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,CropHandler {
    /**
     * Created at most once, so the charge notice appears only the first time the box is checked
     * with a long enough recording.
     */
    Button1Dialog button1Dialog;
    /**
     * Rebuilt on every showDialog call that passes the camera permission check.
     */
    CropParams mCropParams;
    private TextView tv_type;
    private ImageView img_cover;
    private EditText et_title;
    private CheckBox ck_isCharge;

    /**
     * Raw server response from getRecordCats, stored unchanged. It stays null until that request
     * succeeds.
     */
    private String recordCatsString;

    /**
     * Gives the 750:440 ratio used for both the on-screen cover height and the crop output.
     */
    private static final int IMG_WIDTH = 750;//图片封面尺寸
    private static final int IMG_HEIGHT = 440;

    /**
     * Null means no cover has been chosen yet. submit refuses to send while it is null.
     */
    private String imgFilePath = null;
    private RecordCatInfo recordCatInfo;


    /**
     * Read from the "duration" intent extra. A missing extra gives 0, which always fails the
     * five-minute rule for paid recordings.
     */
    int duration = 0;//单位毫秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_publish);
        // Must be set before initView, because restoring a checked is_charge box there fires
        // onCheckedChanged, which compares against duration.
        duration=getIntent().getIntExtra("duration",0);
        initView();
        // Keeps the keyboard closed on entry even though the screen has a title field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Asynchronous, so tapping tv_type before the response arrives passes a null category list
        // to the chooser.
        getRecordCats(); // 获取录音类别
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_recordactivity_title);
        View layout_image = getViewById(R.id.layout_image);
        // Keeps the cover area at 750:440 of the screen width. For example, a 1080-pixel screen
        // gives 1080*440/750 = 633 after integer division.
        int height = TDevice.getScreenWidth() * IMG_HEIGHT / IMG_WIDTH;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layout_image.setLayoutParams(layoutParams);
        layout_image.setOnClickListener(this);

        img_cover = (ImageView) getViewByIdToClick(R.id.img_cover);
        et_title = (EditText) getViewById(R.id.et_title);
        getViewByIdToClick(R.id.btn_submit);
        tv_type = (TextView) getViewByIdToClick(R.id.tv_type);
        ck_isCharge = (CheckBox) getViewById(R.id.ck_isCharge);
        ck_isCharge.setOnCheckedChangeListener(this);

        //初始化数据
        String title = sharedPreferencesUtil.getString("title");
        String category = sharedPreferencesUtil.getString("category");
        String category_id = sharedPreferencesUtil.getString("category_id");
        String image = sharedPreferencesUtil.getString("image");
        boolean is_charge = sharedPreferencesUtil.getBoolean("is_charge");

        // saveExitInfo stores "" for missing values, so each isEmpty check skips fields that were
        // never set.
        if (!StringUtils.isEmpty(title)) {
            et_title.setText(title);
        }

        if (!StringUtils.isEmpty(category)) {
            tv_type.setText(category);
            // Rebuilt from the saved id and name so that submit's category check passes without
            // reopening the chooser.
            recordCatInfo = new RecordCatInfo(category_id, category);
        }
        if (!StringUtils.isEmpty(image)) {

            imgFilePath = image;
            Bitmap bitmap = BitmapFactory.decodeFile(imgFilePath);
            img_cover.setImageBitmap(bitmap);
        }

        // Restoring true triggers onCheckedChanged, so the duration rule and the one-time notice
        // apply to restored drafts too.
        ck_isCharge.setChecked(is_charge);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the cover area and the image itself open the picker dialog.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.layout_image:
            case R.id.img_cover:
                showDialog();
                break;
            case R.id.tv_type:
                Bundle bundle = new Bundle();
                // The raw category response is handed over under the key "jsonDate", exactly as
                // written.
                bundle.putString("jsonDate", recordCatsString);
                openActivity(ChooseRecordCatActivity.class, bundle);
                break;
        }

    }

    /**
     * Without camera permission, this requests it with code 1 and returns.
     * onRequestPermissionsResult calls showDialog again once the permission is granted.
     */
    private void showDialog() {
        //检测相机权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            return;
        }

        mCropParams = new CropParams(this);

        mCropParams.enable = true; // 是否裁剪，true：裁剪，不弹出裁剪框；  false：弹出裁剪框裁剪
        mCropParams.compress = false;// 是否压缩，true：压缩， false:不压缩裁剪后的图片
        // Aspect and output are both 750x440, so a crop comes out at exactly the cover size.
        mCropParams.aspectX = IMG_WIDTH;
        mCropParams.aspectY = IMG_HEIGHT;
        mCropParams.outputX = IMG_WIDTH;
        mCropParams.outputY = IMG_HEIGHT;


        final String[] stringItems = {getString(R.string.dialog_choosepic_type1), getString(R.string.dialog_choosepic_type2),
                getString(R.string.dialog_choosepic_type3)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.dialog_choosepic_msg);
        alertDialog.setItems(stringItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the stringItems order: 0 opens the preset cover screen with code
                // 12, 1 the gallery, 2 the camera.
                if (which == 0) {
                    openActivity(ChooseRecordImgActivity.class, 12);

                } else if (which == 1) {
                    openGallery();
                } else if (which == 2) {

                    takePhoto();
                }

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only CAMERA was requested. A denial simply
        // leaves the picker closed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //有权限
            showDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before the default back handling closes the screen.
        saveExitInfo();
        super.onBackPressed();
    }

    @Override
    public void onBack(View v) {
        // The toolbar back button follows the same path as the hardware back key.
        saveExitInfo();
        super.onBackPressed();
    }

    private void saveExitInfo() {

        // Nothing to keep when the title, cover and category are all empty and no temporary
        // recording exists. The previously stored draft keys are then left as they were.
        if (StringUtils.isEmpty(getEtContent(et_title)) && imgFilePath == null && recordCatInfo == null
                && !new File(AppConfig.TEMP_RECORD_FILE).exists()) {
            finish();
        } else {

            String title = getEtContent(et_title);
            String category = null;
            String category_id = null;
            if (recordCatInfo != null) {
                category = recordCatInfo.getName();
                category_id = recordCatInfo.getId();
            }

            String image = imgFilePath;
            boolean is_charge = ck_isCharge.isChecked();

            // Null or empty values are stored as "" so that initView treats them as unset.
            sharedPreferencesUtil.setString("title", StringUtils.isEmpty(title) ? "" : title);
            sharedPreferencesUtil.setString("category", StringUtils.isEmpty(category) ? "" : category);
            sharedPreferencesUtil.setString("category_id", StringUtils.isEmpty(category_id) ? "" : category_id);
            sharedPreferencesUtil.setString("image", StringUtils.isEmpty(image) ? "" : image);
            sharedPreferencesUtil.setBoolean("is_charge", is_charge);

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the charge checkbox is handled here.
        if (buttonView.getId() == ck_isCharge.getId()) {
            if (isChecked) {

                // 300000 ms is five minutes. For example, a 240000 ms recording shows the prompt
                // and unchecks the box, and that uncheck re-enters this method with isChecked
                // false, which does nothing.
                if (duration < 300000) {
                    showToast(R.string.text_recordactivity_time5_prompt);
                    ck_isCharge.setChecked(false);

                } else if (button1Dialog == null) {

                    button1Dialog = new Button1Dialog(RecordPublishActivity.this, R.string.btn_i_know, R.string.text_charge_record);
                    button1Dialog.show();

                }

            }
        }
    }

    /**
     * Validates in the order cover, title, category. The first missing one shows its toast and
     * stops the upload.
     */
    private void submit() {

        if (imgFilePath==null) {
            showToast(R.string.text_recordactivity_pic_prompt);
            return;
        }

        String title = getEtContent(et_title);
        if (StringUtils.isEmpty(title)) {
            showToast(R.string.text_recordactivity_title_prompt);
            return;
        }

        if (recordCatInfo == null) {
            showToast(R.string.text_recordactivity_cat_prompt);
            return;
        }

        HttpUtil httpUtil = new HttpUtil();
        // Identity values saved in preferences are sent with the request.
        String email = sharedPreferencesUtil.getString("email");
        String userid = sharedPreferencesUtil.getString("userid");
        MultipartEntity mp = new MultipartEntity();

        try {
            mp.addPart("userid", new StringBody(userid));
            mp.addPart("m", new StringBody(email));

            // The "s" field is the MD5 of email, a fixed text and userid joined together, cut to
            // its first eight characters.
            String s = email + "lover" + userid;
            mp.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));


            mp.addPart("title", new StringBody(title));
            mp.addPart("category", new StringBody(recordCatInfo.getId()));


            mp.addPart("image", new FileBody(new File(imgFilePath)));//添加图片封面
            // The audio part is the shared temporary recording file, the same one saveExitInfo
            // checks for.
            mp.addPart("audio", new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));//添加audio文件

            // The paid flag is sent as "Y" or "N".
            if (ck_isCharge.isChecked()) {
                mp.addPart("is_charge", new StringBody("Y"));
            } else {
                mp.addPart("is_charge", new StringBody("N"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Added in its own try block, so the language field is sent even if the earlier block
            // threw.
            mp.addPart("lang", new StringBody(lang));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_recorder/uploadRec", mp, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_submiting, false);
            }

            @Override
            public void onSuccess(String msg) {
                Map<String, String> map = XmlUtils.parse(msg);
                // The response is XML parsed into a map, and its "code" field decides the outcome.
                int code = Integer.parseInt(map.get("code"));

                // On code 1, this clears the crop cache, resets each draft key to its empty value,
                // and closes RecordActivity and this screen.
                if (code == 1) {
                    showToast(R.string.text_recordactivity_success);
                    CropHelper.clearCacheDir();// 清除裁剪缓存
                    sharedPreferencesUtil.setString("title", "");
                    sharedPreferencesUtil.setString("category", "");
                    sharedPreferencesUtil.setString("category_id", "");
                    sharedPreferencesUtil.setString("image", "");
                    sharedPreferencesUtil.setBoolean("is_charge", false);
                    AppManager.getAppManager().finishActivity(RecordActivity.class);
                    finish();
                } else {
                    // Any other code shows the server's own "msg" text and keeps the form open.
                    showToast(map.get("msg"));
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Closes the loading dialog opened in onStart, whether the upload succeeded or
                // failed.
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String s) {
                // The draft and form stay intact, so the user can submit again.
                showToast(R.string.toast_network_fail);

            }
        });

    }

    /**
     * Posts only the language. On success the response is stored raw, and a failure is ignored,
     * leaving recordCatsString null.
     */
    private void getRecordCats() {
        MultipartEntity mp = new MultipartEntity();
        RequestParams requestParams = new RequestParams();
        try {

            mp.addPart("lang", new StringBody(lang));
            requestParams.setBodyEntity(mp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/index.php/api_recorder/getRecordCats", requestParams, new OnHttpLoadListener() {
            @Override
            public void onSuccess(String msg) {
                recordCatsString = msg;
            }

            @Override
            public void onFailure(String s) {

            }
        });

    }

    @Override
    public void onPhotoCropped(Uri uri) {

        // Ignores crop results that carry no usable file path.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        // The cropped file's path becomes the cover that submit uploads.
        imgFilePath = uri.getPath();
        Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(this, uri);
        img_cover.setImageBitmap(bitmap);

    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * CropHandler hook: launches the crop helper's intent so its result comes back through
     * onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    // 重写选择照片返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Cancelled pickers, crops and camera shots change
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Gallery result: the returned content URI is sent straight to cropping.
                case 100:
                    if (data != null)
                        startPhotoZoom(data.getData(), false);
                    break;
                case 101:
                    // Resolves the picked image to a file path, then wraps it in a FileProvider
                    // URI under the app's authority before cropping.
                    String path = GetImagePath.getImageAbsolutePath(this, data.getData());
                    startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", new File(path)), false);
                    break;
                // The crop writes to AppContext.mCropFile, whose path becomes the cover. A
                // FileNotFoundException is logged and leaves a null bitmap in the view.
                case 102:   // 裁剪后返回结果
                    Uri pictureUri = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", AppContext.mCropFile);
                    imgFilePath =AppContext.mCropFile.getPath();

                    Bitmap compressImageMemory = null;
                    try {
                        compressImageMemory = BitmapFactory.decodeStream(getContentResolver().openInputStream(pictureUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    img_cover.setImageBitmap(compressImageMemory);
                    break;
                case 104:    // 拍照返回结果，裁剪
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", AppContext.mCameraFile), false);
                    } else {
                        startPhotoZoom(Uri.fromFile(AppContext.mCameraFile), false);
                    }
                    break;
                case 10000:   //可选录音类别列表返回结果

                    // Expects the chosen category as a serializable "RecordCat" extra.
                    if (data != null) {
                        recordCatInfo = (RecordCatInfo) data.getSerializableExtra("RecordCat");
                        tv_type.setText(recordCatInfo.getName());
                    }
                    break;
                // The preset cover screen's result is read from mCropFile, the same way as a
                // finished crop.
                case 12:    //可选录音封面页面返回结果
                    Uri picture_re = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", AppContext.mCropFile);
                    imgFilePath = AppContext.mCropFile.getPath();
                    Bitmap compressImageMemory2 = null;
                    try {
                        compressImageMemory2 = BitmapFactory.decodeStream(getContentResolver().openInputStream(picture_re));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    img_cover.setImageBitmap(compressImageMemory2);
                    break;
            }
        }
    }
}
