/*
 * Lets the user manage five profile picture slots: on create it fetches the slots already stored
 * on the server and shows each one's image and review status. Tapping a slot first makes sure
 * camera permission is granted, then offers gallery, camera and, for filled slots, delete. A
 * picked or captured image goes through a crop step, either by request codes in onActivityResult
 * or by the CropHandler callbacks, and the resulting path in imgFilePath is posted by uploadPic
 * for the tapped slot. pictureIndex and picArray are shared by the click handler, the dialog and
 * the network callbacks. On finish the activity hands back the first approved URL among slots 1
 * and 2.
 */
package com.lorlevo.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.PictureInfo;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadPictureActivity extends BaseActivity implements CropHandler {

    /**
     * Request code for the camera capture result. onActivityResult handles it by starting the crop
     * on AppContext.mCameraFile.
     */
    private static final int PHOTO_REQUEST_CAREMA = 104;//拍照

    /**
     * Views for slots 1 to 5. onClick maps each one's id to pictureIndex 1 to 5.
     */
    private ImageView img_picture1;
    private ImageView img_picture2;
    private ImageView img_picture3;
    private ImageView img_picture4;
    private ImageView img_picture5;

    /**
     * Per-slot status labels. They stay hidden until the slot is known to hold a picture, and
     * their text is chosen from status 1, 2 or 3.
     */
    private TextView tv_state1;
    private TextView tv_state2;
    private TextView tv_state3;
    private TextView tv_state4;
    private TextView tv_state5;

    /**
     * Prompt text whose characters at index 1 to 4 are drawn in the deep purple color.
     */
    private TextView text_uploadPrompt4;

    /**
     * List parsed from the getAllPics response. It is only read inside that request's success
     * callback.
     */
    private List<PictureInfo> picList;

    /**
     * URL and server status are kept only for slots 1 and 2, because finish() chooses the returned
     * URL from these two slots and only accepts status 2.
     */
    private String picUrl1;
    private String picUrl2;
    private int picState1;
    private int picState2;
    /**
     * Local path of the last successful upload into slot 1 or 2. Deleting that slot clears it
     * again.
     */
    private String picPath1;
    private String picPath2;

    /**
     * Slot tapped last, from 1 to 5, or 0 before any tap. It is read when a request is built and
     * again inside that request's success callback.
     */
    private int pictureIndex = 0;//点击的图片位置
    /**
     * Path of the image to upload. onActivityResult or onPhotoCropped sets it right before calling
     * uploadPic.
     */
    private String imgFilePath;
    /**
     * Filled slot numbers kept as strings, for example ["1","3"]. Entries are added from the
     * server list and after an upload, and one occurrence is removed on delete. The dialog uses
     * this list to decide whether delete is offered.
     */
    private List<String> picArray = new ArrayList<>();//已上传的图片上标，如：1,2,3

    /**
     * Rebuilt every time the picture dialog opens, and handed to the crop helper through
     * getCropParams.
     */
    CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture);
        // initView must run before getAllPics, because the request's success callback writes into
        // the views that initView looks up.
        initView();
        getAllPics();
    }

    @Override
    protected void initView() {
        super.initView();

        // The five slot views are fetched through getViewByIdToClick, so their taps arrive in
        // onClick below.
        img_picture1 = (ImageView) getViewByIdToClick(R.id.img_picture1);
        img_picture2 = (ImageView) getViewByIdToClick(R.id.img_picture2);
        img_picture3 = (ImageView) getViewByIdToClick(R.id.img_picture3);
        img_picture4 = (ImageView) getViewByIdToClick(R.id.img_picture4);
        img_picture5 = (ImageView) getViewByIdToClick(R.id.img_picture5);

        tv_state1 = (TextView) getViewById(R.id.tv_state1);
        tv_state2 = (TextView) getViewById(R.id.tv_state2);
        tv_state3 = (TextView) getViewById(R.id.tv_state3);
        tv_state4 = (TextView) getViewById(R.id.tv_state4);
        tv_state5 = (TextView) getViewById(R.id.tv_state5);

        // INVISIBLE keeps each label's layout space while hiding it until a slot is known to be
        // filled.
        tv_state1.setVisibility(View.INVISIBLE);
        tv_state2.setVisibility(View.INVISIBLE);
        tv_state3.setVisibility(View.INVISIBLE);
        tv_state4.setVisibility(View.INVISIBLE);
        tv_state5.setVisibility(View.INVISIBLE);

        // The deal text is fetched the same way, so its tap is also routed to onClick.
        getViewByIdToClick(R.id.tv_deal);
        text_uploadPrompt4 = (TextView) getViewById(R.id.text_uploadPrompt4);
        String promptMsg = getString(R.string.text_uploadPrompt4);
        SpannableStringBuilder style = new SpannableStringBuilder(promptMsg);
        // The span covers index 1 inclusive to 5 exclusive, so the string resource must be at
        // least 5 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple_deep)), 1, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_uploadPrompt4.setText(style);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The deal link opens DealTextActivity. Any other click is treated as a slot tap.
        if (v.getId() == R.id.tv_deal) {
            openActivity(DealTextActivity.class);
        } else {
            // An id not listed here leaves pictureIndex at its previous value, and the dialog
            // still opens for that slot.
            switch (v.getId()) {
                case R.id.img_picture1:
                    pictureIndex = 1;
                    break;
                case R.id.img_picture2:
                    pictureIndex = 2;
                    break;
                case R.id.img_picture3:
                    pictureIndex = 3;
                    break;
                case R.id.img_picture4:
                    pictureIndex = 4;
                    break;
                case R.id.img_picture5:
                    pictureIndex = 5;
                    break;
            }
            showSetPicDialog();
        }
    }

    private void showSetPicDialog() {
        // Without camera permission the method only requests it, with request code 2.
        // onRequestPermissionsResult reopens this dialog once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 2);
        } else {
            final CharSequence[] items = {
                    getString(R.string.dialog_choosepic_type2),
                    getString(R.string.dialog_choosepic_type3),
                    getString(R.string.btn_delete)
            };
            final CharSequence[] items2 = {
                    getString(R.string.dialog_choosepic_type2),
                    getString(R.string.dialog_choosepic_type3)
            };

            // Delete is offered only when the slot's number is in picArray. For example, slot 3
            // with picArray ["1","3"] gets three items, while slot 2 gets only two.
            final CharSequence[] items3 = !picArray.contains("" + pictureIndex) ? items2 : items;

            // Crop settings are enabled, uncompressed and square, at 372 by 372 output.
            mCropParams = new CropParams(this);
            mCropParams.enable = true;
            mCropParams.compress = false;
            mCropParams.aspectX = 372;
            mCropParams.aspectY = 372;
            mCropParams.outputX = 372;
            mCropParams.outputY = 372;

            AlertDialog dlg = new AlertDialog.Builder(UploadPictureActivity.this)
                    .setTitle(R.string.dialog_choosepic_msg)
                    .setItems(items3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position in items3. Position 2 exists only in the
                            // three-item list, so delete can only be chosen for a filled slot.
                            if (which == 0) {
                                openGallery();// 从相册中选取
                            } else if (which == 1) {
                                takePhoto();
                            } else if (which == 2) {
                                deletePic();
                            }
                        }
                    }).create();
            dlg.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since only one permission was requested. A denial
        // closes nothing and opens nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showSetPicDialog();
        }
    }


    /**
     * 获取所有图片
     */
    private void getAllPics() {
        // Each of the three requests sends the same credential parts, read from shared
        // preferences: userid, m (the email), s and lang.
        String email = sharedPreferencesUtil.getString("email");
        String userid = sharedPreferencesUtil.getString("userid");

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("userid", new StringBody(userid));
            entity.addPart("m", new StringBody(email));
            // s is the first 8 characters of MD5Util.encode applied to email + "lover" + userid.
            // uploadPic and deletePic compute it the same way.
            String s = email + "lover" + userid;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart shows no loading dialog here, but onFinished still calls closeLoadingDialog.
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/getAllPics", entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String result) {
                // A null or empty parse result leaves every slot showing its initial state.
                picList = XmlUtils.parsePictureInfo(result);
                if (picList != null && picList.size() > 0) {
                    for (int i = 0; i < picList.size(); i++) {
                        PictureInfo pictureInfo = picList.get(i);
                        // Every returned seq is recorded as filled. A seq outside 1 to 5 is
                        // recorded but changes no view.
                        picArray.add(pictureInfo.getSeq() + "");
                        switch (pictureInfo.getSeq()) {
                            case 1:
                                // Only slots 1 and 2 store their URL and status, for use in
                                // finish().
                                picUrl1 = pictureInfo.getFile();
                                picState1 = pictureInfo.getStatus();
                                GlideUtil.load_c(UploadPictureActivity.this, pictureInfo.getFile(), img_picture1, R.drawable.btn_upload_picture_p);
                                tv_state1.setVisibility(View.VISIBLE);
                                // Status 1, 2 and 3 map to the three state strings. Any other
                                // value leaves the label visible with its existing text.
                                switch (pictureInfo.getStatus()) {
                                    case 1:
                                        tv_state1.setText(getString(R.string.text_pictureState1));//审核中
                                        break;
                                    case 2:
                                        tv_state1.setText(getString(R.string.text_pictureState2));//通过
                                        break;
                                    case 3:
                                        tv_state1.setText(getString(R.string.text_pictureState3));//不通过
                                        break;
                                }
                                break;
                            case 2:
                                picUrl2 = pictureInfo.getFile();
                                picState2 = pictureInfo.getStatus();
                                GlideUtil.load_c(UploadPictureActivity.this, pictureInfo.getFile(), img_picture2, R.drawable.btn_upload_picture_p);
                                tv_state2.setVisibility(View.VISIBLE);
                                switch (pictureInfo.getStatus()) {
                                    case 1:
                                        tv_state2.setText(getString(R.string.text_pictureState1));
                                        break;
                                    case 2:
                                        tv_state2.setText(getString(R.string.text_pictureState2));
                                        break;
                                    case 3:
                                        tv_state2.setText(getString(R.string.text_pictureState3));
                                        break;
                                }
                                break;
                            case 3:
                                GlideUtil.load_c(UploadPictureActivity.this, pictureInfo.getFile(), img_picture3, R.drawable.btn_upload_picture_p);
                                tv_state3.setVisibility(View.VISIBLE);
                                switch (pictureInfo.getStatus()) {
                                    case 1:
                                        tv_state3.setText(getString(R.string.text_pictureState1));
                                        break;
                                    case 2:
                                        tv_state3.setText(getString(R.string.text_pictureState2));
                                        break;
                                    case 3:
                                        tv_state3.setText(getString(R.string.text_pictureState3));
                                        break;
                                }
                                break;
                            case 4:
                                GlideUtil.load_c(UploadPictureActivity.this, pictureInfo.getFile(), img_picture4, R.drawable.btn_upload_picture_p);
                                tv_state4.setVisibility(View.VISIBLE);
                                switch (pictureInfo.getStatus()) {
                                    case 1:
                                        tv_state4.setText(getString(R.string.text_pictureState1));
                                        break;
                                    case 2:
                                        tv_state4.setText(getString(R.string.text_pictureState2));
                                        break;
                                    case 3:
                                        tv_state4.setText(getString(R.string.text_pictureState3));
                                        break;
                                }
                                break;
                            case 5:
                                GlideUtil.load_c(UploadPictureActivity.this, pictureInfo.getFile(), img_picture5, R.drawable.btn_upload_picture_p);
                                tv_state5.setVisibility(View.VISIBLE);
                                switch (pictureInfo.getStatus()) {
                                    case 1:
                                        tv_state5.setText(getString(R.string.text_pictureState1));
                                        break;
                                    case 2:
                                        tv_state5.setText(getString(R.string.text_pictureState2));
                                        break;
                                    case 3:
                                        tv_state5.setText(getString(R.string.text_pictureState3));
                                        break;
                                }
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String strMsg) {
                // Network failures only show a toast, and the slots keep their initial state.
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadPic() {
        String email = sharedPreferencesUtil.getString("email");
        String userid = sharedPreferencesUtil.getString("userid");

        // 上传图片
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("userid", new StringBody(userid));
            entity.addPart("m", new StringBody(email));
            String s = email + "lover" + userid;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            // The tapped slot's number is sent as seq, together with the file at imgFilePath.
            entity.addPart("file", new FileBody(new File(imgFilePath)));
            entity.addPart("seq", new StringBody(pictureIndex + ""));
            // Slots 1 and 2 are sent as public and slots 3 to 5 as private. For example,
            // pictureIndex 4 sends property=private.
            if (pictureIndex > 2)
                entity.addPart("property", new StringBody("private"));
            else
                entity.addPart("property", new StringBody("public"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/uploadPic", entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                // This loading dialog stays up until onFinished closes it.
                showLoadingDialog(R.string.dialog_uploading, false);
            }

            @Override
            public void onSuccess(String result) {
                Map<String, String> map = XmlUtils.parse(result);
                // The XML response is parsed into a map. A code of 1 means success; any other code
                // shows the server's msg text.
                int code = Integer.parseInt(map.get("code"));
                if (code == 1) {
                    showToast(R.string.dialog_upload_success);
                    // Marking the slot filled makes the next dialog for it offer delete.
                    picArray.add(pictureIndex + "");
                    switch (pictureIndex) {
                        case 1:
                            // The slot shows the local file decoded from imgFilePath instead of
                            // reloading it from the server, and its label is set to state 1.
                            picPath1 = imgFilePath;
                            img_picture1.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                            tv_state1.setVisibility(View.VISIBLE);
                            tv_state1.setText(getString(R.string.text_pictureState1));
                            break;
                        case 2:
                            picPath2 = imgFilePath;
                            img_picture2.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                            tv_state2.setVisibility(View.VISIBLE);
                            tv_state2.setText(getString(R.string.text_pictureState1));
                            break;
                        case 3:
                            img_picture3.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                            tv_state3.setVisibility(View.VISIBLE);
                            tv_state3.setText(getString(R.string.text_pictureState1));
                            break;
                        case 4:
                            img_picture4.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                            tv_state4.setVisibility(View.VISIBLE);
                            tv_state4.setText(getString(R.string.text_pictureState1));
                            break;
                        case 5:
                            img_picture5.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                            tv_state5.setVisibility(View.VISIBLE);
                            tv_state5.setText(getString(R.string.text_pictureState1));
                            break;
                    }
                } else {
                    showToast(map.get("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * 删除图片
     */
    private void deletePic() {
        String email = sharedPreferencesUtil.getString("email");
        String userid = sharedPreferencesUtil.getString("userid");

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("userid", new StringBody(userid));
            entity.addPart("m", new StringBody(email));
            String s = email + "lover" + userid;
            entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));

            // Only the slot number identifies the picture to delete.
            entity.addPart("seq", new StringBody(pictureIndex + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/api_member_account/deletePic", entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                // This loading dialog stays up until onFinished closes it.
                showLoadingDialog(R.string.dialog_deleteing, false);
            }

            @Override
            public void onSuccess(String result) {
                Map<String, String> map = XmlUtils.parse(result);
                // A code of 1 means the server deleted the picture; any other code shows the
                // server's msg text.
                int code = Integer.parseInt(map.get("code"));
                if (code == 1) {
                    showToast(R.string.dialog_delete_success);

                    // String removal takes out one "N" entry, so delete is no longer offered for
                    // that slot unless a duplicate entry remains.
                    picArray.remove(pictureIndex + "");
                    switch (pictureIndex) {
                        case 1:
                            // Clearing the slot 1 URL means finish() can no longer return it.
                            picUrl1 = null;
                            picPath1 = null;
                            // The empty slot gets back the same drawable that Glide uses as its
                            // placeholder.
                            img_picture1.setImageResource(R.drawable.btn_upload_picture_p);
                            tv_state1.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            picUrl2 = null;
                            picPath2 = null;
                            img_picture2.setImageResource(R.drawable.btn_upload_picture_p);
                            tv_state2.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            img_picture3.setImageResource(R.drawable.btn_upload_picture_p);
                            tv_state3.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            img_picture4.setImageResource(R.drawable.btn_upload_picture_p);
                            tv_state4.setVisibility(View.INVISIBLE);
                            break;
                        case 5:
                            img_picture5.setImageResource(R.drawable.btn_upload_picture_p);
                            tv_state5.setVisibility(View.INVISIBLE);
                            break;
                    }
                } else {
                    showToast(map.get("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so canceled picks and crops do nothing.
        if (resultCode == RESULT_OK) {

            // Request code 12 takes the returned uri path, drops the "/camera_photos/" segment and
            // prefixes external storage. For example, "/camera_photos/a.jpg" becomes the storage
            // root plus "/a.jpg". It then uploads; the switch below has no case 12.
            if (requestCode == 12) {
                Uri uri = data.getData();
                imgFilePath = uri.getPath();
                imgFilePath = uri.getPath();
                imgFilePath = imgFilePath.replace("/camera_photos/", "/");
                imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
                uploadPic();
            }

            switch (requestCode) {
                // 100 is a gallery pick. Its content uri goes straight to the crop step.
                case 100:// 从相册中选取
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoom(uri, true);
                    }
                    break;
                // 101 resolves the picked image to an absolute path with GetImagePath, then wraps
                // that path in a FileProvider uri before cropping.
                case 101:
                    startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider",
                            new File(GetImagePath.getImageAbsolutePath(this, data.getData()))), true);
                    break;
                // 102 is the crop result, stored in AppContext.mCropFile. The decoded bitmap is
                // discarded, and a missing file is only printed.
                case 102://裁剪
                    Uri imageUri = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", AppContext.mCropFile);
                    try {
                        BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The FileProvider uri path is mapped to a storage path in the same way as for
                    // code 12, and that file is uploaded.
                    imgFilePath = imageUri.getPath();
                    imgFilePath = imgFilePath.replace("/camera_photos/", "/");
                    imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
                    uploadPic();
                    break;
                case PHOTO_REQUEST_CAREMA://拍照
                    Uri imageUri2;
                    // From API 24 a content uri from FileProvider is used, because file uris
                    // passed to other apps are rejected there. Older versions use a plain file
                    // uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri2 = FileProvider.getUriForFile(this, "com.thevoicelover.app.fileprovider", AppContext.mCameraFile);
                    } else {
                        imageUri2 = Uri.fromFile(AppContext.mCameraFile);
                    }
                    startPhotoZoom(imageUri2, true);
                    break;
            }
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        if (uri != null && uri.getPath() != null) {
            imgFilePath = uri.getPath();
            uploadPic();
        }
    }

    /**
     * Compression is disabled in mCropParams, so this callback has nothing to do.
     */
    @Override
    public void onCompressed(Uri uri) {

    }

    /**
     * Crop failures are ignored, and nothing is uploaded.
     */
    @Override
    public void onFailed(String message) {

    }

    /**
     * A canceled crop is ignored, and the slot keeps its state.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        String url = null;
        if (picUrl1 != null && picState1 == 2) {
            url = picUrl1;
        } else if (picUrl2 != null && picState2 == 2) {
            url = picUrl2;
        }
        userInfo.setFile(url);
        intent.putExtra("file", url);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
