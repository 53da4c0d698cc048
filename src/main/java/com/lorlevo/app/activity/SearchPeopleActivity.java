/*
 * Collects people-search filters (an age range from a two-thumb slider, online and charge states,
 * identity, speaking language, city and occupation) and launches SearchPeopleResultActivity with
 * them as extras. Most filters open SingleChooseActivity with request code 1002. The shared
 * singleChooseType field records which filter was opened, so onActivityResult knows where to store
 * the returned choice. onCreate also requests the option lists, and each click handler opens its
 * chooser only once the matching list is non-null. Filters left unset are omitted from the result
 * intent.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.thevoicelover.app.R;

import java.io.Serializable;

/**
 * 搜索界面
 */
public class SearchPeopleActivity extends BaseActivity implements MaterialRangeSlider.RangeSliderListener {

    private TextView tv_age, tv_online, tv_charge, tv_identity, tv_lang, tv_city, tv_work;
    private MaterialRangeSlider seekbar;
    /**
     * These defaults equal the slider's minimum and maximum, so the label reads the full range
     * before any drag.
     */
    private int ageStart = 18;
    private int ageEnd = 99;
    /**
     * -1 means no identity was chosen; search sends the Identity extra only when this is above 0.
     */
    private int identity = -1;  //身份
    /**
     * null means all states; otherwise this holds Y or N, as set from the chooser position.
     */
    private String online = null;    //是否在线
    private String charge = null;    //是否收费
    /**
     * These chosen objects are kept so that search can send their ids rather than the displayed
     * text.
     */
    private SpkLangInfo spkLangInfo;
    private CountryCityInfo cityInfo;
    private NameInfo identityInfo, occupationInfo;  //身份、职业

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_people);
        initView();
        setAge();
        getSpkLang();
        // City options are requested only when the user has a country; the city click applies the
        // same check.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getCountry_id())) {
            getAreaData(userInfo.getCountry_id());
        }
        getOccupationList(false);

        //身份
        getNameList(1);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.btn_more1);
        TextView btn_complete = (TextView) getViewByIdToClick(R.id.btn_complete);
        btn_complete.setVisibility(View.VISIBLE);
        btn_complete.setText(R.string.btn_confirm);

        tv_age = (TextView) getViewById(R.id.tv_age);
        seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
        seekbar.setLeftTargetColor(Color.parseColor("#FD7DFF"));
        seekbar.setType(2);
        // The slider spans 18 to 99, matching ageStart and ageEnd.
        seekbar.setMax(99);
        seekbar.setMin(18);
        seekbar.setRangeSliderListener(this);

        tv_online = (TextView) getViewByIdToClick(R.id.tv_online);
        tv_charge = (TextView) getViewByIdToClick(R.id.tv_charge);
        tv_identity = (TextView) getViewByIdToClick(R.id.tv_identity);
        tv_lang = (TextView) getViewByIdToClick(R.id.tv_lang);
        tv_city = (TextView) getViewByIdToClick(R.id.tv_city);
        tv_work = (TextView) getViewByIdToClick(R.id.tv_work);

        // For users with gender F the charge filter is hidden, so charge stays null and is never
        // sent.
        if (userInfo != null && "F".equals(userInfo.getGender())) {
            setViewGone(R.id.tv_search_charge);
            setViewGone(R.id.tv_charge);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_complete: //搜索
                search();
                break;

            case R.id.tv_online:  //是否在线
                // Each case sets singleChooseType before opening the chooser, because
                // onActivityResult branches on it; the chooser also receives it as the type extra.
                singleChooseType = 4;
                intent = new Intent(this, SingleChooseActivity.class);
                break;

            case R.id.tv_charge:  //是否收费
                singleChooseType = 11;
                intent = new Intent(this, SingleChooseActivity.class);
                break;

            case R.id.tv_identity:  //身份
                singleChooseType = 5;
                // If the identity list has not arrived yet, intent stays null and no chooser
                // opens.
                if (IdentityList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) IdentityList); //身份
                }
                break;

            case R.id.tv_lang:  //声音语言
                singleChooseType = 1;
                if (spkLangInfoList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) spkLangInfoList); //声音语言
                }
                break;

            case R.id.tv_city:  //城市
                // City choice needs the user's country; without one, a toast shows and nothing
                // opens.
                if (userInfo == null || StringUtils.isEmpty(userInfo.getCountry_id())) {
                    showToast(R.string.toast_update_country);
                    return;
                }
                singleChooseType = 3;
                if (cityList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) cityList);
                }
                break;

            case R.id.tv_work:    //职业
                singleChooseType = 7;
                if(occupationList != null){
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) occupationList);
                }
                break;

        }

        // This is the single launch point for every chooser case, so the type extra and request
        // code 1002 are added here.
        if (intent != null) {
            intent.putExtra("type", singleChooseType);
            startActivityForResult(intent, 1002);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The branch is chosen by singleChooseType, the last filter opened, not by requestCode.
        if (resultCode == RESULT_OK) {
            // A missing position defaults to 0, which maps to "all" for the online and charge
            // filters.
            int position = intent.getIntExtra("position", 0);
            switch (singleChooseType) {
                case 3:  //城市
                    cityInfo = (CountryCityInfo) intent.getSerializableExtra("data");
                    if (cityInfo != null) {
                        tv_city.setText(cityInfo.getArea());
                    }
                    break;

                case 5: //身份
                    identityInfo = (NameInfo) intent.getSerializableExtra("data");
                    // The id is parsed to an int so that search can test it with identity > 0.
                    identity = Integer.parseInt(identityInfo.getId());
                    tv_identity.setText(identityInfo.getName());

                    break;

                case 1:  //声音语言
                    spkLangInfo = (SpkLangInfo) intent.getSerializableExtra("data");
                    if (spkLangInfo != null) {
                        tv_lang.setText(spkLangInfo.getSpklang());
                    }
                    break;

                case 4: //是否在线
                    String onlinestage = intent.getStringExtra("data");
                    // Positions 0, 1 and 2 map to null, Y and N; the label shown is whatever text
                    // the chooser returned.
                    switch (position) {
                        case 0: //全部
                            online = null;
                            break;

                        case 1: //在线
                            online = "Y";
                            break;

                        case 2: //离线
                            online = "N";
                            break;
                    }
                    tv_online.setText(onlinestage);
                    break;

                case 11: //收费
                    String chargestage = intent.getStringExtra("data");
                    switch (position) {
                        case 0: //全部
                            charge = null;
                            break;

                        case 1:
                            charge = "Y";
                            break;

                        case 2:
                            charge = "N";
                            break;
                    }
                    tv_charge.setText(chargestage);
                    break;

                case 7://职业
                    occupationInfo = (NameInfo) intent.getSerializableExtra("data");
                    tv_work.setText(occupationInfo.getName());
                    break;
            }
        }
    }

    /**
     * 设置年龄范围
     */
    private void setAge() {
        // The format string takes the two bounds in order, for example 18 and 99.
        String age = getString(R.string.text_search_age_text);
        tv_age.setText(String.format(age, ageStart, ageEnd));
    }

    @Override
    public void onMaxChanged(int value) {
        // Each slider callback stores the moved bound and rebuilds the label at once.
        ageEnd = value;
        setAge();
    }

    @Override
    public void onMinChanged(int value) {
        ageStart = value;
        setAge();
    }

    /***
     * 根据搜索条件，搜索
     */
    private void search() {
        String nick = getEtContent(R.id.et_nick);
        // Language, city and occupation are each sent only when their TextView shows non-empty
        // text; the id then comes from the object stored in onActivityResult.
        String lang = getEtContent(tv_lang);
        String city = getEtContent(tv_city);
        String work = getEtContent(tv_work);

        Intent intent = new Intent(this, SearchPeopleResultActivity.class);
        intent.putExtra("nickname", nick);
        // Both ages are always sent, as strings, for example "18" and "99" when the slider is
        // untouched.
        intent.putExtra("fromage", ageStart + "");
        intent.putExtra("toage", ageEnd + "");

        if (online != null) {
            intent.putExtra("online", online);
        }

        if (charge != null) {
            intent.putExtra("charge", charge);
        }

        // The identity filter is omitted while identity keeps its initial -1.
        if (identity > 0) {
            intent.putExtra("Identity", identity + "");
        }

        if (!StringUtils.isEmpty(lang)) {
            intent.putExtra("spk_lang", spkLangInfo.getId());
        }

        if (!StringUtils.isEmpty(city)) {
            intent.putExtra("city", cityInfo.getId());
        }

        if (!StringUtils.isEmpty(work)) {
            intent.putExtra("occupation", occupationInfo.getId());
        }

        startActivity(intent);
    }

}
