/*
 * Lets a signed-in user complete a profile with nickname, birthday, spoken language, country and
 * optional city, then posts it to the server. Language, country and city are picked in
 * SingleChooseActivity under request code 1002, and singleChooseType records which of the three is
 * open so onActivityResult knows which field the result fills. Choosing a country clears the city
 * and reloads the area data for that country. On submit the fields are validated in order, the
 * phone-state permission is checked, and stored names are mapped back to ids. A success reply
 * saves the profile locally and opens MainActivity.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover.app.R;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 完善信息
 */

public class PerfectInformationActivity extends BaseActivity {

    /**
     * The TextViews both show each choice and supply the values that updateInformation reads back
     * and checks.
     */
    private TextView tv_birthday, tv_country, tv_language, tv_city;
    private String seletedDate;
    private EditText et_nick;
    /**
     * Null until the user picks in the chooser; updateInformation then looks it up by name from
     * the stored profile.
     */
    private SpkLangInfo spkLangInfo;
    private CountryCityInfo countryInfo, cityInfo;
    private ImageView img_picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        initView();
        // getAreaData runs once with null and, when the stored profile already has a country id,
        // again with that id, so cityList can be filled before any country is picked here.
        getSpkLang();
        getAreaData(null);
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getCountry_id()))
            getAreaData(userInfo.getCountry_id());
    }

    @Override
    protected void initView() {
        super.initView();
        img_picture = getViewByIdToClick(R.id.img_picture);
        getViewByIdToClick(R.id.btn_complete);

        et_nick = getViewById(R.id.et_nick);
        tv_birthday = getViewByIdToClick(R.id.tv_birthday);
        tv_language = getViewByIdToClick(R.id.tv_language);
        tv_country = getViewByIdToClick(R.id.tv_country);
        tv_city = getViewByIdToClick(R.id.tv_city);

        // Prefills every field from the stored profile; the birthday is joined as year/month/day,
        // and empty values leave the hint showing.
        GlideUtil.load_c(this, userInfo.getFile(), img_picture, R.drawable.btn_upload_picture_p);

        if (!StringUtils.isEmpty(userInfo.getNickname()))
            et_nick.setText(userInfo.getNickname());
        if (!StringUtils.isEmpty(userInfo.getBirth_year()))
            tv_birthday.setText(
                    userInfo.getBirth_year() + "/" + userInfo.getBirth_month() + "/" + userInfo.getBirth_day());
        if (!StringUtils.isEmpty(userInfo.getSpk_lang()))
            tv_language.setText(userInfo.getSpk_lang());
        if (!StringUtils.isEmpty(userInfo.getCountry()))
            tv_country.setText(userInfo.getCountry());
        if (!StringUtils.isEmpty(userInfo.getCity()))
            tv_city.setText(userInfo.getCity());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Stays null when the needed list has not loaded yet, so the tap opens nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_picture://图片
                openActivity(UploadPictureActivity.class);
                break;
            case R.id.btn_complete://完成
                updateInformation();
                break;
            case R.id.tv_birthday://出生日期
                showDateDialog();
                break;
            case R.id.tv_language://语言
                singleChooseType = 1;
                if (spkLangInfoList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) spkLangInfoList);
                }
                break;
            case R.id.tv_country://国家/地区
                singleChooseType = 2;
                if (countryList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) countryList);
                }
                break;
            case R.id.tv_city://城市
                // Since && binds tighter than ||, the city picker opens when the stored profile
                // has a country id or a country was picked here; otherwise the user is told to
                // choose a country first.
                if (userInfo != null && !StringUtils.isEmpty(userInfo.getCountry_id()) || countryInfo != null) {
                    singleChooseType = 3;
                    if (cityList != null) {
                        intent = new Intent(this, SingleChooseActivity.class);
                        intent.putExtra("data", (Serializable) cityList);
                    }
                } else {
                    showToast(R.string.text_prompt_country);
                }
                break;
        }

        // The type extra goes to the chooser, and the result returns under code 1002.
        if (intent != null) {
            intent.putExtra("type", singleChooseType);
            startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves all fields unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 10000 && data != null) {
            String localPath = data.getStringExtra("file");
            // A non-null path reloads the avatar from the profile's stored file, and a null path
            // resets it to the upload placeholder.
            if (localPath != null)
                GlideUtil.load_c(this, userInfo.getFile(), img_picture, R.drawable.btn_upload_picture_p);
            if (localPath == null)
                img_picture.setImageResource(R.drawable.btn_upload_picture_p);
        } else if (requestCode == 1002) {
            switch (singleChooseType) {
                case 1://语言
                    spkLangInfo = (SpkLangInfo) data.getSerializableExtra("data");
                    if (spkLangInfo != null)
                        tv_language.setText(spkLangInfo.getSpklang());
                    break;
                case 2://国家
                    countryInfo = (CountryCityInfo) data.getSerializableExtra("data");
                    if (countryInfo != null) {
                        tv_country.setText(countryInfo.getArea());
                        // Switching country clears the shown city, the picked city and the old
                        // city list before reloading, so a city from the previous country cannot
                        // be submitted.
                        tv_city.setText("");
                        cityInfo = null;
                        if (cityList != null) cityList.clear();
                        getAreaData(countryInfo.getId());
                    }
                    break;
                case 3://城市
                    cityInfo = (CountryCityInfo) data.getSerializableExtra("data");
                    if (cityInfo != null)
                        tv_city.setText(cityInfo.getArea());
                    break;
            }
        }
    }

    /**
     * 添加资料
     */
    private void updateInformation() {
        // Required fields are checked in the order nickname, birthday, language, country, and the
        // first empty one stops the submit with its own prompt; city may stay empty.
        String nick = getEtContent(et_nick);
        String birthday = getEtContent(tv_birthday);
        String language = getEtContent(tv_language);
        String country = getEtContent(tv_country);
        String city = getEtContent(tv_city);

        if (StringUtils.isEmpty(nick)) {
            showToast(R.string.text_prompt_nick);
            return;
        }
        if (StringUtils.isEmpty(birthday)) {
            showToast(R.string.text_prompt_birthday);
            return;
        }
        if (StringUtils.isEmpty(language)) {
            showToast(R.string.text_prompt_language);
            return;
        }
        if (StringUtils.isEmpty(country)) {
            showToast(R.string.text_prompt_country);
            return;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int checkPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Without the permission, the request is made under code 222 and the submit stops;
        // onRequestPermissionsResult calls this method again once it is granted.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 222);
            return;
        }
        String imei = tm.getDeviceId();

        LogUtils.w(imei+"^^^^^^^^^^^^^^^^^^^imei");
        String userEmail = sharedPreferencesUtil.getString("email");
        String userId = sharedPreferencesUtil.getString("userid");
        // 语言、城市沿用已存资料（未重新选择）时，按名称找出其 id
        if (spkLangInfo == null && spkLangInfoList != null)
            for (SpkLangInfo info : spkLangInfoList)
                if (info.getSpklang().equals(language)) spkLangInfo = info;
        // The same name match for the city only works when cityList was loaded for the stored
        // country in onCreate; with no match, cityInfo stays null and no city part is sent.
        if (cityInfo == null && cityList != null)
            for (CountryCityInfo info : cityList)
                if (info.getArea().equals(city)) cityInfo = info;
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            multipartEntity.addPart("imei", new StringBody(imei));
            multipartEntity.addPart("userid", new StringBody(userId));
            multipartEntity.addPart("m", new StringBody(userEmail));
            // The signature is the first 8 characters of the MD5 of email, a fixed separator and
            // user id, so it changes whenever either value does.
            String str = userEmail + "lover" + userId;//签名字符串
            multipartEntity.addPart("s", new StringBody(MD5Util.encode(str).substring(0, 8)));//对用户身份标识的签名
            multipartEntity.addPart("lang", new StringBody(lang));//用户使用的app的语言版本
            multipartEntity.addPart("nickname", new StringBody(nick));//昵称
            // The birthday is sent exactly as shown, in year/month/day form.
            multipartEntity.addPart("birth", new StringBody(birthday));//Y/m/d
            multipartEntity.addPart("spk_lang", new StringBody(spkLangInfo.getId()));//使用的语言
            // A country picked here wins; otherwise the stored profile's country id is sent.
            multipartEntity.addPart("country", new StringBody(countryInfo != null ? countryInfo.getId() : userInfo.getCountry_id()));//国家
            if (cityInfo != null)
                multipartEntity.addPart("city", new StringBody(cityInfo.getId()));//城市
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener shows a non-cancelable loading dialog on start and closes it in onFinished,
        // after success or failure.
        new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.service.example/index.php/api_member_account/registerMore", multipartEntity, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_uploading, false);
            }

            @Override
            public void onSuccess(String data) {
                // The reply is XML turned into a map; code 1 means success, and any other code
                // shows the server's msg text.
                Map<String, String> map = XmlUtils.parse(data);
                int code = Integer.parseInt(map.get("code"));
                if (code == 1) {
                    showToast(R.string.dialog_upload_success);
                    // Only the language name, country name and, when one was picked, city name are
                    // written to the local profile before it is saved and auto-login is turned on.
                    userInfo.setSpk_lang(language);
                    userInfo.setCountry(country);
                    if (cityInfo != null)
                        userInfo.setCity(cityInfo.getArea());
                    AppContext.saveUserInfo(userInfo);
                    sharedPreferencesUtil.setBoolean("autoLogin", true);
                    openActivity(MainActivity.class);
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
            public void onFailure(String errorMsg) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result for request 222 is checked, and a grant retries the whole submit,
        // validation included.
        if (requestCode == 222 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateInformation();
        }
    }

    /**
     * 生日dialog
     */
    private void showDateDialog() {
        // The dialog opens at mYear, mMonth and mDay, and each pick stores back into them, so
        // reopening shows the last chosen date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // The picker's month counts from 0, so one is added, and month and day are
                // zero-padded: monthOfYear 0 and dayOfMonth 5 become 01 and 05.
                seletedDate = year + "/" + (String.format("%02d", monthOfYear + 1)) + "/" + String.format("%02d", dayOfMonth);
                tv_birthday.setText(seletedDate);
            }
        }, mYear, mMonth, mDay);
        Date date = new Date();
        datePickerDialog.getDatePicker().setMaxDate(date.getTime());
        // getYear counts years from 1900, and this constructor takes the same offset, so
        // subtracting 99 sets the earliest date to the same calendar day 99 years ago; the latest
        // date is now, which rules out future birthdays.
        datePickerDialog.getDatePicker().setMinDate(new Date(date.getYear() - 99, date.getMonth(), date.getDate()).getTime());
        datePickerDialog.show();
    }

}
