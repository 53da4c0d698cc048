/*
 * Application subclass that sets up process-wide state in onCreate: the crash handler,
 * preferences, three image files, the audio and record folders under path, the SIP objects, the IM
 * client and ads. Other code reaches this state through static fields and methods, so most of them
 * only work after onCreate has run. For example, getUserInfo and saveUserInfo need the preferences
 * helper that onCreate creates. The nested listener reacts when another client takes over the IM
 * connection.
 */
package com.lorlevo.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlevo.app.activity.ChatConflictActivity;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.SharedPreferencesUtil;
import com.lorlevo.app.util.StringUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.portsip.PortSipSdk;
import com.spreada.utils.chinese.ZHConverter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppContext extends MultiDexApplication {
    /**
     * Request codes with distinct values, so that returned results can be told apart.
     */
    public final static int IMAGE_REQUEST_CODE = 100;
    public final static int SELECT_PIC_NOUGAT = 101;
    public final static int RESULT_REQUEST_CODE = 102;

    public final static int CAMERA_REQUEST_CODE = 104;
    public static File mCameraFile, mCropFile,mGalleryFile;

    static Context mContext;
    private static SharedPreferencesUtil sharedPreferencesUtil;
    private static UserInfo userInfo;
    public static List<RecordCatInfo> recordCatType = new ArrayList<RecordCatInfo>();

    public static String userid;
    public static HttpHandler httphandler;
    /** The older screens' own SIP line (CallActivity dials operators on it); the current calls go through PortSipSdkHelper. */
    public static PortSipSdk mSipSdk;
    /**
     * Computed once, at class initialization, from the external storage root. It ends in a slash
     * so names can be appended directly, and AppConfig's storage paths copy it when that class
     * initializes.
     */
    public static String path = Environment.getExternalStorageDirectory() + "/Android/data/com.thevoicelover.app/files/";
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler(new com.lorlevo.app.backups.UnCeHandler(this));
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        // These calls must come before the mkdir calls below. createFile runs mkdirs on path, but
        // mkdir creates only the last level, so the wav and record folders need path to exist
        // already.
        mCameraFile = createFile("IMAGE_FILE_NAME.jpg");
        mCropFile = createFile("PHOTO_FILE_NAME.jpg");
        mGalleryFile = createFile("IMAGE_GALLERY_NAME.jpg");
        File audioDir = new File(AppConfig.AUDIODIR);
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        File record = new File(AppConfig.RECORD);
        if (!record.exists()) {
            record.mkdir();
        }

        PortSipSdkHelper.getInstence(this);
        mSipSdk = new PortSipSdk();

        RongIM.init(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Both accessors return null until onCreate has set mContext.
     */
    public static synchronized AppContext context() {
        return (AppContext) mContext;
    }

    public static void saveUserInfo(UserInfo userInfo) {
        AppContext.userInfo = userInfo;
        sharedPreferencesUtil.setString("userInfo", new Gson().toJson(userInfo));
    }

    /**
     * Fills the cache from the JSON that saveUserInfo stored, but only while the field is null.
     * When nothing has been saved it returns null and tries the preferences again on the next
     * call.
     */
    public static UserInfo getUserInfo() {
        if (userInfo == null) {
            if (!StringUtils.isEmpty(sharedPreferencesUtil.getString("userInfo"))) {
                userInfo = new GsonBuilder().enableComplexMapKeySerialization().create()
                        .fromJson(sharedPreferencesUtil.getString("userInfo"), UserInfo.class);
                return userInfo;
            } else {
                return null;
            }
        } else {
            return userInfo;
        }
    }

    public PortSipSdk getPortSipSdk() {
        return mSipSdk;
    }

    public static synchronized AppContext getContext() {
        return (AppContext) mContext;
    }


    public static ZHConverter converter = ZHConverter.getInstance(1);

    /**
     * Returns the File even when creation failed, since exceptions are only printed. An existing
     * file is kept as it is.
     */
    public File createFile(String name) {
        Boolean success = false;
        String filePath = AppContext.path + name;
        File dir = new File(AppContext.path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                success = file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 融云相关
     */

    public static List<String> chatVoiceList = new ArrayList<>();

    public static class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

        @Override
        public void onChanged(ConnectionStatus connectionStatus) {
            switch (connectionStatus) {
                case KICKED_OFFLINE_BY_OTHER_CLIENT: // 判断为下线
                    userid =null;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity. All other statuses are ignored.
                    Intent intent = new Intent(getContext().getApplicationContext(), ChatConflictActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
            }
        }
    }




}
