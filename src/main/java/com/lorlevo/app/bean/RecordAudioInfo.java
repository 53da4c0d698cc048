/*
 * Holds one audio record as a Serializable bean, so an instance can be put into an Intent extra or
 * a Bundle. Most fields have a plain getter and setter. A second group of setters takes the key
 * names and types of the main page records and writes them into the same fields, turning ints into
 * strings, or a string into an int, where the types differ. The counters start at 0 and the online
 * and status flags start at "N" until a setter overwrites them.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class RecordAudioInfo implements Serializable {
	/**
	 * Both setRid and setAudioId write this field, so the last call wins: setRid("7") followed by
	 * setAudioId(9) leaves "9".
	 */
	private String rid;
	private String title;
	private String category;
	private String image;
	private String audio;
	private String updatetime;
	private String effect_file_1;
	private String effect_file_1_start_timing;
	private String effect_file_2;
	private String effect_file_2_start_timing;
	private int volume;
	/**
	 * Both setDuration and setAudio_time write this field, and neither converts units, so both
	 * keys must carry the same unit.
	 */
	private int duration;
	private int status;
	private String r_record_id;
	private String record_id;
	private String nickname;
	private int identity;
	private String identity_name;
	private String listen_duration;
	private String profit;
	private String favorite_time;
	private String userid;
	private String seen_time;
	private String auth_time;// 审核时间
	private String sipid;
	private int likes = 0;// 点赞数量
	/**
	 * Both setComments overloads write this count; the String overload parses its argument first.
	 */
	private int comments = 0;// 评论数量
	private int seen_num = 0;// 收听数量

	private String file; // 主声音文件路径
	private String file2;// 合并类型声音路径2
	/**
	 * This defaults to "N", so getOnline, and likewise the two status getters below, return "N"
	 * rather than null if no setter has run.
	 */
	private String online = "N";
	private String OpStat = "N";
	private String ConnectStat = "N";
	/**
	 * This defaults to an empty string rather than null, so the getter returns "" when the value
	 * was never set.
	 */
	private String allow_talk = "";
	private String allow_talk_period = "";
	private String record_favorite_time;// 主播专辑收藏时间
	private String member_favorite_time;// 主播会员收藏时间
	private String block_time;// 封鎖時間
	/**
	 * isCharge reads this field, and only the exact, case-sensitive value "Y" counts as charged.
	 */
	private String is_charge;// 计费的用户
    private String is_fine;//是否优质节目
	// Further keys of the main page records (api_main/getMainPageRecords)
	private int lovertag;
	private String description;
	private int length;
	private int size;
	private int password;
	private String tag;
	private String location;
	/**
	 * This is kept as a long, unlike the string time fields above, so setTime_create takes a
	 * numeric value.
	 */
	private long time_create;
	private int longitude;
	private int latitude;
	private int is_opensource;
	private String account_type;
	private String thumbs;
	private String forwards;
	private String photoUrl;
	private String userType;
	private String followers_count;

	public String getIs_fine() {
		return is_fine;
	}

	public void setIs_fine(String is_fine) {
		this.is_fine = is_fine;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getEffect_file_1() {
		return effect_file_1;
	}

	public void setEffect_file_1(String effect_file_1) {
		this.effect_file_1 = effect_file_1;
	}

	public String getEffect_file_1_start_timing() {
		return effect_file_1_start_timing;
	}

	public void setEffect_file_1_start_timing(String effect_file_1_start_timing) {
		this.effect_file_1_start_timing = effect_file_1_start_timing;
	}

	public String getEffect_file_2() {
		return effect_file_2;
	}

	public void setEffect_file_2(String effect_file_2) {
		this.effect_file_2 = effect_file_2;
	}

	public String getEffect_file_2_start_timing() {
		return effect_file_2_start_timing;
	}

	public void setEffect_file_2_start_timing(String effect_file_2_start_timing) {
		this.effect_file_2_start_timing = effect_file_2_start_timing;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getR_record_id() {
		return r_record_id;
	}

	public void setR_record_id(String r_record_id) {
		this.r_record_id = r_record_id;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getIdentity_name() {
		return identity_name;
	}

	public void setIdentity_name(String identity_name) {
		this.identity_name = identity_name;
	}

	public String getListen_duration() {
		return listen_duration;
	}

	public void setListen_duration(String listen_duration) {
		this.listen_duration = listen_duration;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getFavorite_time() {
		return favorite_time;
	}

	public void setFavorite_time(String favorite_time) {
		this.favorite_time = favorite_time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSeen_time() {
		return seen_time;
	}

	public void setSeen_time(String seen_time) {
		this.seen_time = seen_time;
	}

	public String getAuth_time() {
		return auth_time;
	}

	public void setAuth_time(String auth_time) {
		this.auth_time = auth_time;
	}

	public String getSipid() {
		return sipid;
	}

	public void setSipid(String sipid) {
		this.sipid = sipid;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile2() {
		return file2;
	}

	public void setFile2(String file2) {
		this.file2 = file2;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getOpStat() {
		return OpStat;
	}

	public void setOpStat(String OpStat) {
		this.OpStat = OpStat;
	}

	public String getConnectStat() {
		return ConnectStat;
	}

	public void setConnectStat(String ConnectStat) {
		this.ConnectStat = ConnectStat;
	}

	public String getAllow_talk() {
		return allow_talk;
	}

	public void setAllow_talk(String allow_talk) {
		this.allow_talk = allow_talk;
	}

	public String getAllow_talk_period() {
		return allow_talk_period;
	}

	public void setAllow_talk_period(String allow_talk_period) {
		this.allow_talk_period = allow_talk_period;
	}

	public String getRecord_favorite_time() {
		return record_favorite_time;
	}

	public void setRecord_favorite_time(String record_favorite_time) {
		this.record_favorite_time = record_favorite_time;
	}

	public String getMember_favorite_time() {
		return member_favorite_time;
	}

	public void setMember_favorite_time(String member_favorite_time) {
		this.member_favorite_time = member_favorite_time;
	}

	public String getBlock_time() {
		return block_time;
	}

	public void setBlock_time(String block_time) {
		this.block_time = block_time;
	}

	public String getIs_charge() {
		return is_charge;
	}

	public void setIs_charge(String is_charge) {
		this.is_charge = is_charge;
	}

	public int getSeen_num() {
		return seen_num;
	}

	public void setSeen_num(int seen_num) {
		this.seen_num = seen_num;
	}

	/**
	 * Returns false for null and for any value other than exactly "Y", such as "y" or "N".
	 */
	public boolean isCharge() {
		return getIs_charge() != null && getIs_charge().equals("Y");
	}

	// The main page records name some keys differently: they fill the fields above.
	public void setAudioId(int audioId) {
		// Stores the numeric id as its decimal string, so 42 becomes "42" and can be compared with
		// ids given to setRid.
		this.rid = String.valueOf(audioId);
	}

	/**
	 * The main page key for the audio path fills the same field that getAudio returns.
	 */
	public void setAudio_url(String audio_url) {
		this.audio = audio_url;
	}

	/**
	 * The thumbnail key fills image, so getImage serves both kinds of record.
	 */
	public void setThumbnail_url(String thumbnail_url) {
		this.image = thumbnail_url;
	}

	/**
	 * The user_id key fills userid, which getUserid returns.
	 */
	public void setUser_id(String user_id) {
		this.userid = user_id;
	}

	/**
	 * The user_name key fills nickname, which getNickname returns.
	 */
	public void setUser_name(String user_name) {
		this.nickname = user_name;
	}

	/**
	 * The audio length is copied into duration as it is.
	 */
	public void setAudio_time(int audio_time) {
		this.duration = audio_time;
	}

	public void setCategory(int category) {
		// This int overload of setCategory stores the number as text, so 3 becomes "3".
		this.category = String.valueOf(category);
	}

	public void setComments(String comments) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
		// as "1.5"; "12" sets the count to 12.
		this.comments = Integer.parseInt(comments);
	}

	public void setLovertag(int lovertag) {
		this.lovertag = lovertag;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLengt(int length) {
		// This method writes the length field.
		this.length = length;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setTime_create(long time_create) {
		this.time_create = time_create;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public void setIs_opensource(int is_opensource) {
		this.is_opensource = is_opensource;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public void setForwards(String forwards) {
		this.forwards = forwards;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

}
