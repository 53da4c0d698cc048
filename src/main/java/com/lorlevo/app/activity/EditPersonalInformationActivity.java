/*
 * Lets the user edit a personal profile: nickname, birthday, spoken language, country, city,
 * occupation, height, weight, slogan and identity. The profile comes from the launching Intent or,
 * when it is absent, from a server request whose reply is fed back through initView to fill the
 * fields. Each list field opens SingleChooseActivity with request code 1002, and onActivityResult
 * reads the shared singleChooseType field, set in onClick just before launch, to know which
 * selection came back. Height is instead picked with the range slider, whose position indexes
 * HeightList. updateInformation validates the input, posts the chosen values and, on success,
 * returns the edited profile to the caller as the activity result.
 */
package com.lorlevo.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover.app.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class EditPersonalInformationActivity extends BaseActivity implements MaterialRangeSlider.RangeSliderListener
{
	private EditText et_nick, et_mood;
	private TextView tv_birthday, tv_language, tv_country, tv_work, tv_stature, tv_shape, tv_city, tv_identity;
	private SpkLangInfo spkLangInfo;//我说的语言
	private CountryCityInfo countryInfo;//所在国家
	private CountryCityInfo cityInfo;//所在城市
	private NameInfo occupationInfo;//职业
	private NameInfo identityInfo;//身份标识
	private NameInfo heightInfo, wightInfo;//身高体重
	/**
	 * radioAnnouncerInfo is the profile being edited; tempRadioAnnouncerInfo is what
	 * updateInformation fills and hands back, and it is the very same instance whenever a profile
	 * was present.
	 */
	private RadioAnnouncerInfo radioAnnouncerInfo, tempRadioAnnouncerInfo;
	private String fileUrl;
	
	/**
	 * Zero-padded birthday text from the date picker, for example 1990/01/05.
	 */
	private String seletedDate;
	
	private MaterialRangeSlider seekbar;
	private String[] array_identity;
	/**
	 * One-based position in array_identity, so 1 maps to element 0; 0 means no identity and is
	 * still posted as "0".
	 */
	private int identityId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_information);
		array_identity = getResources().getStringArray(R.array.array_identity);
		radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent().getSerializableExtra("radioAnnouncerInfo");
		initView();
		// With no profile passed in, the fields stay empty until the fetched profile arrives and
		// getMyProfileInfo calls initView again.
		if(radioAnnouncerInfo == null)
		{
			getMyProfileInfo();
		}
		// The option lists are requested up front so that a picker can open as soon as its list
		// has loaded; before then tapping that field opens nothing.
		getSpkLang();
		getAreaData(null);
		// Only for a profile passed in the Intent; for a fetched profile getMyProfileInfo makes
		// this call after its reply arrives.
		if(radioAnnouncerInfo != null && !StringUtils.isEmpty(radioAnnouncerInfo.getCountry_id()))
		{
			getAreaData(radioAnnouncerInfo.getCountry_id());
		}
		getOccupationList(true);
		getNameList(1);
		// The no-argument overload loads HeightList and sizes the slider from it.
		getNameList();
		getNameList(3);
	}
	
	@Override
	protected void initView()
	{	
		// May run twice, once from onCreate and once after the profile fetch, so view binding and
		// listener setup must stay safe to repeat.
		super.initView();
		setActivityTitle(R.string.text_sldingmenu_7);
		getViewByIdToClick(R.id.btn_complete);
		getViewByIdToClick(R.id.btn_identityExplain);
		et_nick = (EditText) getViewById(R.id.et_nick);
		tv_birthday = (TextView) getViewByIdToClick(R.id.tv_birthday);
		tv_language = (TextView) getViewByIdToClick(R.id.tv_language);
		tv_country = (TextView) getViewByIdToClick(R.id.tv_country);
		tv_city= (TextView) getViewByIdToClick(R.id.tv_city);
		tv_stature= (TextView) getViewById(R.id.tv_stature);
		tv_work = (TextView) getViewByIdToClick(R.id.tv_work);
		et_mood = (EditText) getViewByIdToClick(R.id.et_mood);
		tv_shape = (TextView) getViewByIdToClick(R.id.tv_shape);
		tv_identity = (TextView) getViewByIdToClick(R.id.tv_identity);
		seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
		seekbar.setRangeSliderListener(this);
		seekbar.setMin(0);
		// Without a profile only the views are bound; the fields below are filled on the later
		// call.
		if(radioAnnouncerInfo == null)
		{
			return;
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getNickname()))
		{
			et_nick.setText(radioAnnouncerInfo.getNickname());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getSpk_lang()))
		{
			tv_language.setText(radioAnnouncerInfo.getSpk_lang());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getCountry()))
		{
			tv_country.setText(radioAnnouncerInfo.getCountry());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getCity()))
		{
			tv_city.setText(radioAnnouncerInfo.getCity());
		}
		
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year()))
		{
			// The stored month is one-based while DatePicker months are zero-based, so "7" becomes
			// mMonth 6; updateInformation adds 1 back before sending.
			mYear = Integer.parseInt(radioAnnouncerInfo.getBirth_year());
			mMonth = Integer.parseInt(radioAnnouncerInfo.getBirth_month()) - 1;
			mDay = Integer.parseInt(radioAnnouncerInfo.getBirth_day());
			tv_birthday.setText(radioAnnouncerInfo.getBirth_year()+"/"+ radioAnnouncerInfo.getBirth_month()+"/"+radioAnnouncerInfo.getBirth_day());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getHeight()))
		{
			tv_stature.setText(radioAnnouncerInfo.getHeight());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getWeight()))
		{
			tv_shape.setText(radioAnnouncerInfo.getWeight());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getOccupation()))
		{
			tv_work.setText(radioAnnouncerInfo.getOccupation());
		}
		if(!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan()))
		{
			et_mood.setText(radioAnnouncerInfo.getSlogan());
		}
		if(radioAnnouncerInfo.getIdentity() > 0)
		{
			identityId = radioAnnouncerInfo.getIdentity();
			// Identity 2 shows array_identity[1]; the same one-based rule is used in
			// updateInformation.
			tv_identity.setText(array_identity[radioAnnouncerInfo.getIdentity()-1]);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent intent = null;
		// List fields set singleChooseType and build an Intent carrying their list; the shared
		// launch at the end adds the type and uses request code 1002.
		switch (v.getId())
		{
		case R.id.tv_birthday:
			showDateDialog();
			break;
		case R.id.tv_language:
			singleChooseType = 1;//语言
			if(spkLangInfoList != null)
			{
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) spkLangInfoList);  
			}
			break;
		case R.id.tv_country:
			singleChooseType = 2;//国家
			if(countryList != null)
			{
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) countryList);  
			}
			break;
		case R.id.tv_city:
			// A city can only be chosen once a country is known, either from the loaded profile or
			// from a pick made here.
			if((radioAnnouncerInfo != null && !StringUtils.isEmpty(radioAnnouncerInfo.getCountry_id())) || countryInfo != null)
			{
				singleChooseType = 3;//城市
				if(cityList != null)
				{
					intent = new Intent(this, SingleChooseActivity.class);
					intent.putExtra("data", (Serializable) cityList);  
				}
			}else
			{
				showToast(R.string.text_prompt_country);
			}
			break;
		case R.id.tv_work:
			singleChooseType = 7;//职业
			if(occupationList != null)
			{
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) occupationList);
			}
			break;
		case R.id.tv_shape:
			singleChooseType = 6;//体重
			if(WeightList != null)
			{
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) WeightList);
			}
			break;
		case R.id.tv_identity:
			singleChooseType = 5;//身份标识
			if(IdentityList != null)
			{
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) IdentityList);
			}
			break;
		case R.id.btn_complete:
			updateInformation();
			break;
		case R.id.btn_identityExplain:
			openActivity(IdentityExplainActivity.class);
			break;
		default:
			break;
		}
		// Intent stays null when the needed list has not loaded yet or the click was not a picker,
		// so nothing is launched.
		if(intent != null)
		{
			intent.putExtra("type", singleChooseType);
			startActivityForResult(intent, 1002);
		}
	}
	
	@Override
	public void onMinChanged(int min)
	{
		try
		{
			// The slider position is used directly as a HeightList index; the size check keeps a
			// position left over from a shorter list from going out of range.
			if(HeightList != null && HeightList.size()>0 && min < HeightList.size())
			{
				heightInfo = HeightList.get(min);
				tv_stature.setText(heightInfo.getName());
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onMaxChanged(int max)
	{
		
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);
		// The result is routed by singleChooseType as set in onClick, not by anything in the
		// returned Intent, so that field must not change while the picker is open.
		if (resultCode == RESULT_OK && requestCode == 1002)
		{
			data.getIntExtra("position", 0);
			switch (singleChooseType)
			{
			case 2:
				countryInfo = (CountryCityInfo) data.getSerializableExtra("data");
				if (countryInfo != null)
				{
					tv_country.setText(countryInfo.getArea());
					// A new country voids the old city: its text, selection and list are cleared
					// so a city from the previous country is neither shown nor posted.
					tv_city.setText("");
					cityInfo = null;
					if(cityList != null)
					{
						cityList.clear();
					}
					getAreaData(countryInfo.getId());
				}
				break;
	
			case 3:
				cityInfo = (CountryCityInfo) data.getSerializableExtra("data");
				if (cityInfo != null)
				{
					tv_city.setText(cityInfo.getArea());
				}
				break;
				
			case 1:
				spkLangInfo = (SpkLangInfo) data.getSerializableExtra("data");
				if (spkLangInfo != null)
				{
					tv_language.setText(spkLangInfo.getSpklang());
				}
				break;
			case 5:
				identityInfo = (NameInfo) data.getSerializableExtra("data");	
				// Identity with id "3" needs slogan, occupation and weight filled; if any is empty
				// a notice is shown and the previous identity is kept.
				if(identityInfo.getId().equals("3") && (StringUtils.isEmpty(getEtContent(et_mood)) || StringUtils.isEmpty(getEtContent(tv_work)) || StringUtils.isEmpty(getEtContent(tv_shape))))
				{
					showChangeIdentityDialog();
				}else
				{
					// The picked id becomes identityId, the one-based index used for display and
					// upload.
					identityId = Integer.parseInt(identityInfo.getId());
					tv_identity.setText(identityInfo.getName());
				}
				break;
			case 7:
				occupationInfo = (NameInfo) data.getSerializableExtra("data");
				tv_work.setText(occupationInfo.getName());
				break;
			case 6:
				wightInfo = (NameInfo) data.getSerializableExtra("data");
				// Only selections made through the picker set wightInfo and occupationInfo, which
				// decide whether weight and occupation are posted.
				tv_shape.setText(wightInfo.getName());
				break;
			default:
				break;
			}
		}
	}
	
	private void showChangeIdentityDialog()
	{
		new Button1Dialog(EditPersonalInformationActivity.this, R.string.btn_i_know, R.string.dialog_change_identity_msg2).show();
	}
	
	
	private void showPromptDialog()
	{
		// Offers to open RecordVoiceActivity with recordIndex 1; the negative button only
		// dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_listenme_msg2);
		builder.setTitle(R.string.dialog_recordactivity_title);
		builder.setPositiveButton(R.string.dialog_listenme_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Bundle b = new Bundle();
				b.putInt("recordIndex", 1);
				openActivity(RecordVoiceActivity.class, b);
			}
		});
		builder.setNegativeButton(R.string.dialog_comment_btn_right, null);
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	private void showDateDialog()
	{		
		// The picker opens at mYear/mMonth/mDay, which hold the stored birthday or the last pick,
		// and a new pick overwrites them.
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
			{
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Month is shifted back to one-based and padded: year 1990, monthOfYear 0, day 5
				// gives 1990/01/05.
				seletedDate = year + "/"+ String.format("%02d", monthOfYear + 1) + "/"+ String.format("%02d", dayOfMonth);
				tv_birthday.setText(seletedDate);	
			}
		}, mYear, mMonth, mDay);
		Date date = new Date();
		dialog.getDatePicker().setMaxDate(date.getTime());	
		// Date.getYear is years since 1900, so subtracting 99 gives this same calendar day 99
		// years ago; with today as the max, birthdays span the last 99 years.
		dialog.getDatePicker().setMinDate(new Date(date.getYear() - 99,  date.getMonth(),  date.getDate()).getTime());	
		dialog.show();
		dialog.show();
	}
	/**
	 * Posts the stored account credentials to getHeightList and, on code 1, stores the parsed list
	 * in HeightList for the slider.
	 */
	public void getNameList()
	{	
		try
		{
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			RequestParams params = new RequestParams();	

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			String s = email + "SIGN_SALT" + password;
			// The signature is the first 8 hex characters of the MD5 of email, the fixed literal
			// and password joined together; the same scheme appears in every request in this
			// class.
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));		
			params.setBodyEntity(entity);
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiostage.example/index.php/api_member_account/getHeightList", params, new OnHttpLoadListener()
			{
				
				@Override
				public void onSuccess(String data)
				{
					JSONObject object;
					try
					{
						object = new JSONObject(data);
						int code = object.getInt("code");
						if (code == 1)
						{
							Gson gson = new GsonBuilder(). enableComplexMapKeySerialization().create();
							HeightList = gson.fromJson(object.getString("data"), new TypeToken<List<NameInfo>>(){}.getType());
							if(HeightList != null && HeightList.size() >0)
							{							 
								// Max is size minus 1 so slider positions 0 to max match list
								// indexes; 50 heights give positions 0 to 49.
								seekbar.setMax(HeightList.size()-1);
							}		
						}else
						{
							// Any code other than 1 shows the server's msg text.
							showToast(object.getString("msg"));
						}					
					} catch (Exception e)
					{					
						e.printStackTrace();
					}				
				}
				
				@Override
				public void onFinished()
				{				
					super.onFinished();
					
				}
				
				@Override
				public void onFailure(String msg)
				{				
					 showToast(R.string.toast_network_fail);
				}
			});
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 没有传入资料时读取自己的资料
	 */
	private void getMyProfileInfo()
	{
		try
		{
			String email = sharedPreferencesUtil.getString("email");
			String password = sharedPreferencesUtil.getString("password");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("m", new StringBody(email));
			entity.addPart("p", new StringBody(password));
			entity.addPart("s", new StringBody(MD5Util.encode(email + "SIGN_SALT" + password).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));
			new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiostage.example/index.php/api_me/getMyProfileInfo", entity, new OnHttpLoadListener()
			{
				@Override
				public void onSuccess(String data)
				{
					try
					{
						JSONObject object = new JSONObject(data);
						if (object.getInt("code") == 1)
						{
							// The parsed profile replaces the field, and initView is run again so
							// the views get filled from it.
							radioAnnouncerInfo = new Gson().fromJson(object.getString("data"), RadioAnnouncerInfo.class);
							initView();
							if(!StringUtils.isEmpty(radioAnnouncerInfo.getCountry_id()))
							{
								// The country id only becomes known here, so this call is made now
								// rather than in onCreate.
								getAreaData(radioAnnouncerInfo.getCountry_id());
							}
						}else
						{
							showToast(object.getString("msg"));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String msg)
				{
					showToast(R.string.toast_network_fail);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 更新个人资料
	 */
	private void updateInformation()
	{
		String nick = getEtContent(et_nick);
		String birthday = getEtContent(tv_birthday);
		String language= getEtContent(tv_language);
		String country= getEtContent(tv_country);
		String city= getEtContent(tv_city);
		String work = getEtContent(tv_work);
		String mood  = getEtContent(et_mood);
		getEtContent(tv_shape);
		getEtContent(tv_identity);
		
		// Nickname, birthday and country text are required; the first empty one shows its prompt
		// and nothing is sent.
		if (StringUtils.isEmpty(nick))
		{
			showToast(R.string.text_prompt_nick);
			return;
		}
		
		if (StringUtils.isEmpty(birthday))
		{
			showToast(R.string.text_prompt_birthday);
			return;
		}
		
		if (StringUtils.isEmpty(country))
		{
			showToast(R.string.text_prompt_country);
			return;
		}
		
		// Reuses the loaded profile object so fields not edited here keep their values in the
		// returned result.
		tempRadioAnnouncerInfo = radioAnnouncerInfo != null ? radioAnnouncerInfo : new RadioAnnouncerInfo();
		tempRadioAnnouncerInfo.setNickname(nick);
		tempRadioAnnouncerInfo.setBirth_year(""+mYear);
		tempRadioAnnouncerInfo.setBirth_month(""+(mMonth+1));
		tempRadioAnnouncerInfo.setBirth_day(""+mDay);
		tempRadioAnnouncerInfo.setIdentity(identityId);
		if(identityId > 0)
		{
			tempRadioAnnouncerInfo.setIdentity_name(array_identity[identityId-1]);
		}
		String email = sharedPreferencesUtil.getString("email");
		String password = sharedPreferencesUtil.getString("password");
		MultipartEntity entity = new MultipartEntity();
		try 
		{
			entity.addPart("p", new StringBody(password));
			String s = email + "SIGN_SALT" + password;
			entity.addPart("m", new StringBody(email));
			entity.addPart("s", new StringBody(MD5Util.encode(s).substring(0, 8)));
			entity.addPart("lang", new StringBody(lang));	
			entity.addPart("nickname", new StringBody(nick));	
			entity.addPart("birth", new StringBody(birthday));	
			// Language, country, city, occupation, height and weight are posted only when picked
			// during this session; a value shown from the loaded profile alone is left out of the
			// request.
			if(spkLangInfo != null)
			{
				entity.addPart("spk_lang", new StringBody(spkLangInfo.getId()));
				tempRadioAnnouncerInfo.setSpk_lang(language);
			}
			if(countryInfo != null)
			{
				entity.addPart("country", new StringBody(countryInfo.getId()));
				tempRadioAnnouncerInfo.setCountry(country);
				tempRadioAnnouncerInfo.setCountry_id(countryInfo.getId());	
			}	
			if(cityInfo != null)
			{
				entity.addPart("city", new StringBody(cityInfo.getId()));
				tempRadioAnnouncerInfo.setCity(city);
			}	
			if(occupationInfo != null)
			{
				entity.addPart("occupation", new StringBody(occupationInfo.getId()));
				tempRadioAnnouncerInfo.setOccupation(work);
			}	
			// Slogan is posted whenever the box is non-empty, unlike the picker fields.
			if(!StringUtils.isEmpty(mood))
			{
				entity.addPart("slogan", new StringBody(mood));
				tempRadioAnnouncerInfo.setSlogan(mood);
			}
			if(heightInfo != null)
			{
				entity.addPart("height", new StringBody(heightInfo.getId()));
				tempRadioAnnouncerInfo.setHeight(heightInfo.getName());
			}
			if(wightInfo != null)
			{
				entity.addPart("weight", new StringBody(wightInfo.getId()));
				tempRadioAnnouncerInfo.setWeight(wightInfo.getName());
			}		
			// Identity is always posted, as "0" when none is set.
			entity.addPart("identity", new StringBody(identityId+""));		
		} catch (Exception e)
		{			
			e.printStackTrace();
		}
		
		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://api.audiostage.example/index.php/api_me/updateMyProfile", entity, new OnHttpLoadListener()
		{
			
			@Override
			public void onSuccess(String data)
			{
				JSONObject object;
				try
				{
					object = new JSONObject(data);
					int code = object.getInt("code");
					if (code == 1)
					{
						// On success the shared userInfo gets the new identity and, if known, the
						// country id before the edited profile is returned as RESULT_OK and the
						// screen closes.
						userInfo.setIdentity(identityId);
						if(!StringUtils.isEmpty(tempRadioAnnouncerInfo.getCountry_id()))
						{
							userInfo.setCountry_id(tempRadioAnnouncerInfo.getCountry_id());							
						}
						Intent intent = new Intent();
		                intent.putExtra("radioAnnouncerInfo", tempRadioAnnouncerInfo);
		                setResult(RESULT_OK, intent);
		                finish();
					}else
					{
						showToast(object.getString("msg"));
					}					
				} catch (Exception e)
				{					
					e.printStackTrace();
				}				
			}
			
			@Override
			public void onStart()
			{			
				super.onStart();
				// The loading dialog covers the upload and is closed in onFinished.
				showLoadingDialog(R.string.dialog_uploading, false);
			}
			@Override
			public void onFinished()
			{				
				super.onFinished();
				closeLoadingDialog();
			}

			@Override
			public void onFailure(String msg)
			{				
				showToast(R.string.toast_network_fail);
			}
		});
	}	
}
