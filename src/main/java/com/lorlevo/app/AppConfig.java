/*
 * Holds the app's fixed settings as static fields: server endpoint addresses built by appending
 * paths to one base address, local storage paths built on AppContext.path, action name strings,
 * Y/N flag strings, and a few mutable values for a purchase in progress. The only work done here
 * is string joining, which happens once, in declaration order, when the class is first
 * initialized. Fields set from constant expressions are compile-time constants and get copied into
 * the classes that use them. The storage paths are instead computed at runtime and read
 * AppContext.path at that moment.
 */
package com.lorlevo.app;

public class AppConfig {

	/**
	 * Has no trailing slash, and every path appended below begins with one, so each join gives a
	 * single slash: joining /index.php/api_main/getOccupationList puts that path directly after
	 * the host. This field and the endpoints joined to it are compile-time constants, so classes
	 * that use them keep copied values and must be recompiled after a change.
	 */
	public static final String URL_BASE = "https://app.sample-app.example";

	/**
	 * These four are not compile-time constants, because AppContext.path is a non-final field.
	 * They are evaluated when AppConfig is initialized, which first triggers AppContext's static
	 * initialization, and a later reassignment of AppContext.path does not reach them. Since path
	 * already ends in a slash, the results hold a doubled separator such as files//image, which
	 * java.io.File collapses.
	 */
	public static final String IMAGE_CACHE_DIR = AppContext.path+"/image";
	public static final String AUDIODIR = AppContext.path+"/wav";
	public static final String RECORD=AppContext.path+"/record";
	/**
	 * Depends on RECORD being declared above it. Static initializers run in textual order, and the
	 * qualified AppConfig.RECORD still compiles as a forward reference, so moving this line up
	 * would read null and yield a path starting with the text null.
	 */
	public static final String TEMP_RECORD_FILE =  AppConfig.RECORD+"/record.mp3";
	public static final String TEMP_RECORD_FILE_COPY = AppConfig.RECORD+"/record_copy.mp3";
	/**
	 * Fixed file names in the same record directory, so every use of one constant points at the
	 * same single file.
	 */
	public static final String TEMP_TAILOR_FILE_1 = AppConfig.RECORD+"/tailor1.mp3";
	public static final String TEMP_TAILOR_FILE_2 = AppConfig.RECORD+"/tailor2.mp3";

	/**
	 * Endpoint addresses on the main server. Versions such as _v2, _v4 or _v5 are part of the path
	 * text, so switching to another server version means editing the string itself rather than a
	 * separate setting.
	 */
	public static final String URL_LOGIN_NEW = URL_BASE+"/index.php/api_member_account/login_v2";
	public static final String URL_RIGISTER_NEW = URL_BASE+"/index.php/api_member_account/register_v5";
	/**
	 * Differs in shape from its neighbours: it is a standalone .php script at the server root
	 * instead of a route under index.php.
	 */
	public static final String URL_FORGETPW = URL_BASE+"/sv_sendpw.php";
	public static final String URL_REGISTERMORE = URL_BASE+"/index.php/api_member_account/registerMore";
	public static final String URL_SENDAUTHSMS = URL_BASE+"/index.php/api_member_account/sendAuthSms";
	public static final String URL_CONFIRMAUTHSMS = URL_BASE+"/index.php/api_member_account/confirmAuthSms";
	public static final String URL_GETMAINPAGERECORDS = URL_BASE+"/index.php/api_main/getMainPageRecords";
	public static final String URL_GETMAINPAGEFMBYSEARCH = URL_BASE+"/index.php/api_main/getMainPageFMBySearch";
	public static final String URL_GETOCCUPATIONLIST = URL_BASE+"/index.php/api_main/getOccupationList";
	public static final String URL_GETMEMBERALLINFOBYUSERID = URL_BASE+"/index.php/api_member_account/getMemberAllInfoByUserid";
	public static final String URL_MAINPAGEMEMBERSTATUS = URL_BASE+"/index.php/api_main/getMainPageMemberStatus";
	public static final String URL_MAINPAGERECORDSSTATUS = URL_BASE+"/index.php/api_main/getMainPageRecordsStatus";
	public static final String URL_MAINPAGERECORDSSTATUSBYLIKE = URL_BASE+"/index.php/api_main/getMainPageRecordsStatusByLike";
	public static final String URL_GETMAINPAGEMEMBERSTATUSBYSEARCH = URL_BASE+"/index.php/api_main/getMainPageMemberStatusBySearch";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYFAVORITE = URL_BASE+"/index.php/api_main/getMainPageRecordsStatusByMyFavorite";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYFAVORITEMEMBER =URL_BASE+"/index.php/api_main/getMainPageRecordsStatusByMyFavoriteMember";
	public static final String URL_GETMAINPAGERECORDSSTATUSBYMYSELF = URL_BASE+"/index.php/api_main/getMainPageRecordsStatusByMyself";
	public static final String URL_GETPHONECODE = URL_BASE+"/index.php/api_member_account/getPhoneCode";
	public static final String URL_GETMAINPAGERECORDSFINE = URL_BASE+"/index.php/api_main/getMainPageRecordsFine";
	public static final String URL_GETRECORDSFINEBYMEMBERID = URL_BASE+"/index.php/api_main/getRecordsFineByMemberId";
	public static final String URL_GETALLPICS = URL_BASE+"/index.php/api_member_account/getAllPics";
	public static final String URL_UPLOADPIC = URL_BASE+"/index.php/api_member_account/uploadPic";
	public static final String URL_DELETEPIC = URL_BASE+"/index.php/api_member_account/deletePic";
	public static final String URL_GETMAINPAGERECORDSBYCAT = URL_BASE+"/index.php/api_main/getMainPageRecordsByCat";
	/**
	 * These three payment program endpoints, together with the combo and free-talk ones further
	 * down, all end in _v4.
	 */
	public static final String URL_GETRADIOPROGRAM = URL_BASE+"/index.php/api_pay/getRadioProgram_v4";
	public static final String URL_GETTALKPROGRAM = URL_BASE+"/index.php/api_pay/getTalkProgram_v4";
	public static final String URL_GETTRADESTATUS = URL_BASE+"/index.php/api_pay/getTradeStatus";
	public static final String URL_GETQNA = URL_BASE+"/index.php/api_me/getQnA";
	public static final String URL_GETALLMYVOICE = URL_BASE+"/index.php/api_me/getAllMyVoice";
	public static final String URL_UPLOADVOICE = URL_BASE+"/index.php/api_me/uploadVoice";
	public static final String URL_GETAUTHORIZE = URL_BASE+"/index.php/api_me/getAuthorize";
	public static final String URL_GETBLOCK = URL_BASE+"/index.php/api_me/getBlock";
	public static final String URL_DELETEAUTHORIZE = URL_BASE+"/index.php/api_me/deleteAuthorize";
	public static final String URL_DELETEBLOCK = URL_BASE+"/index.php/api_me/deleteBlock";
	public static final String URL_INSERTAUTHORIZE = URL_BASE+"/index.php/api_me/insertAuthorize";
	/**
	 * Sits under api_main, while the matching getBlock and deleteBlock endpoints above sit under
	 * api_me.
	 */
	public static final String URL_INSERTBLOCK = URL_BASE+"/index.php/api_main/insertBlock";
	public static final String URL_GETLISTENTOMELIST = URL_BASE+"/index.php/api_me/getListenToMeList";
	public static final String URL_GETFAVORITEMELIST = URL_BASE+"/index.php/api_me/getFavoriteMeList";
	public static final String URL_INSERTEVERSEEN = URL_BASE+"/index.php/api_main/insertEverSeen";
	public static final String URL_GETMYFAVORITEMEMBER = URL_BASE+"/index.php/api_main/getMyFavoriteMember";
	public static final String URL_DELETEFAVORITE = URL_BASE+"/index.php/api_main/deleteFavorite";
	public static final String URL_INSERTFAVORITE = URL_BASE+"/index.php/api_main/insertFavorite";
	public static final String URL_GETMEMBERALLINFOBYSIPID = URL_BASE+"/index.php/api_main/getMemberAllInfoBySipID";
	public static final String URL_EVER_COMMENT = URL_BASE+"/index.php/api_main/api_ever_comment";
	public static final String URL_GETMEMBERSETTING = URL_BASE+"/index.php/api_me/getMemberSetting";
	public static final String URL_UPDATEMEMBERSETTING = URL_BASE+"/index.php/api_me/updateMemberSetting";
	public static final String URL_GETMYPROFILEINFO = URL_BASE+"/index.php/api_me/getMyProfileInfo";
	public static final String URL_UPDATEMYPROFILE = URL_BASE+"/index.php/api_me/updateMyProfile";
	public static final String URL_GETHEIGHTLIST = URL_BASE+"/index.php/api_member_account/getHeightList";
	public static final String URL_GETWEIGHTLIST = URL_BASE+"/index.php/api_member_account/getWeightList";
	public static final String URL_GETIDENTITYLIST = URL_BASE+"/index.php/api_member_account/getIdentityList";
	public static final String URL_GETMYPROFIT = URL_BASE+"/index.php/api_me/getMyProfit_v2";
	public static final String URL_GETMYPROFITDETAIL = URL_BASE+"/index.php/api_me/getMyProfitDetail";
	public static final String URL_GETMYPROFITMONTHDETAIL = URL_BASE+"/index.php/api_me/getMyProfitMonthDetail";
	public static final String URL_GETMYPROFITTODAYDETAIL = URL_BASE+"/index.php/api_me/getMyProfitTodayDetail";
	public static final String URL_GETMYEXCHANGEDETAIL = URL_BASE+"/index.php/api_me/getMyExchangeDetail";
	public static final String URL_UNREGISTERACCOUNT = URL_BASE+"/index.php/api_me/unregisterAccount";
	public static final String URL_GETMYNOTICE = URL_BASE+"/index.php/api_me/getMyNotice";
	public static final String URL_DELETEANOTICE = URL_BASE+"/index.php/api_me/deleteANotice";
	public static final String URL_READANOTICE = URL_BASE+"/index.php/api_me/readANotice";
	public static final String URL_GETAREADATA = URL_BASE+"/index.php/api_member_account/getAreaData_forand";
	public static final String URL_GETSPKLANG = URL_BASE+"/index.php/api_member_account/getSpkLang_forand";
	public static final String URL_DO_EXCHANGE = URL_BASE+"/index.php/api_me/do_exchange";
	public static final String URL_DO_WITHDRAW = URL_BASE+"/index.php/api_me/do_withdraw";
	public static final String URL_UPDATEWITHDRAWSETTING = URL_BASE+"/index.php/api_me/updateWithdrawSetting";
	public static final String URL_GETWITHDRAWHISTORY = URL_BASE+"/index.php/api_me/getWithdrawHistory";
	public static final String URL_GETMYCDR = URL_BASE+"/index.php/api_me/getMyCDR";
	public static final String URL_READALLNOTICE = URL_BASE+"/index.php/api_me/readAllNotice";
	public static final String URL_DELETEALLNOTICE = URL_BASE+"/index.php/api_me/deleteAllNotice";
	public static final String URL_INSERTMESSAGEHISTORY = URL_BASE+"/index.php/api_talk/insertMessageHistory";
	public static final String URL_DECRESETALKSECONDS = URL_BASE+"/index.php/api_talk/decreseTalkSeconds";
	/**
	 * Both charge lookups live under api_member, a controller otherwise used here only by the
	 * charge list, block list and IM member info endpoints.
	 */
	public static final String URL_GETMSGCHARGE = URL_BASE+"/index.php/api_member/getMsgChargeById";
	public static final String URL_GETTALKCHARGE = URL_BASE+"/index.php/api_member/getTalkChargeById";
	public static final String URL_INSERTRECORDFAVORITE = URL_BASE+"/index.php/api_main/insertRecordFavorite";
	public static final String URL_INSERTRECORDLIKE = URL_BASE+"/index.php/api_main/insertRecordLike";
	public static final String URL_INSERTRECORDREPORT = URL_BASE+"/index.php/api_main/insertRecordReport";
	public static final String URL_INSERTREPORT = URL_BASE+"/index.php/api_main/insertReport";
	public static final String URL_INSERTRECORDCOMMENT = URL_BASE+"/index.php/api_main/insertRecordComment";
	public static final String URL_SENDGIFT = URL_BASE+"/index.php/api_main/sendGift";
	public static final String URL_GETMYGIFTS = URL_BASE+"/index.php/api_me/getMyGifts";
	/**
	 * Holds only a path, with no scheme or host, unlike the other URL fields, so it has to be
	 * joined to a host before it can be requested.
	 */
	public static final String URL_GET_TALKINFO = "/api/api_get_talkinfo.php";
	/**
	 * Not built from URL_BASE. Its host comes from the setting sipalive.host (a JVM property; the
	 * fixed address 203.0.113.10 when unset) and will not follow a change of URL_BASE.
	 */
	public static final String URL_GET_SIPALIVE = "https://" + System.getProperty("sipalive.host", "203.0.113.10") + "/api/api_get_sipalive.php";
	public static final String URL_GETCHARGELIST = URL_BASE+"/index.php/api_member/getChargeList";
	public static final String URL_GET_RECORDCATS = URL_BASE+"/index.php/api_recorder/getRecordCats";
	public static final String URL_GET_RECORDCATS_NEW = URL_BASE+"/index.php/api_recorder/getRecordCats_new";
	public static final String URL_GET_ALLRECSBYMEMBER = URL_BASE+"/index.php/api_recorder/getAllRecsByMemberByPage";
	public static final String URL_GETRECORDBYID = URL_BASE+"/index.php/api_recorder/getRecordByID";
	public static final String URL_GETRECORDCOMMENTSBYID = URL_BASE+"/index.php/api_recorder/getRecordCommentsByID";
	public static final String URL_DELETERECORDFAVORITE = URL_BASE+"/index.php/api_main/deleteRecordFavorite";
	public static final String URL_DELETE_REC = URL_BASE+"/index.php/api_recorder/deleteRec";
	public static final String URL_UPLOADREC = URL_BASE+"/index.php/api_recorder/uploadRec";
	public static final String URL_RESETREC_IS_CHARGE = URL_BASE+"/index.php/api_recorder/resetRec_is_charge";
	public static final String URL_GET_RECORDER_PICS = URL_BASE+"/index.php/api_recorder/getRecorderPics";
	public static final String URL_GETCREDITNOW = URL_BASE+"/index.php/api_me/getCreditNow";
	public static final String URL_RESETPW = URL_BASE+"/index.php/api_member_account/resetPW";
	public static final String URL_INSERTRECORDLISTEN = URL_BASE+"/index.php/api_recorder/insertRecordListen";
	public static final String URL_GETMYPAIDORDER = URL_BASE+"/index.php/api_pay/getMyPaidOrder";
	public static final String URL_GETCOMBOPROGRAM = URL_BASE+"/index.php/api_pay/getComboProgram_v4";
	public static final String URL_GETFREETALKPROGRAM = URL_BASE+"/index.php/api_pay/getFreeTalkProgram_v4";
	public static final String URL_GETFREECREDIT = URL_BASE+"/index.php/api_pay/getFreeCredit";
	public static final String URL_GETORDERNUM = URL_BASE+"/index.php/api_pay/getOrderNum";
	public static final String URL_GETVOICESENDCASEID = URL_BASE+"/index.php/api_vip/getVoiceSendCaseID";
	public static final String URL_GETARTICLECATCOVER = URL_BASE+"/index.php/api_article/getArticleCatCover";
	public static final String URL_GETARTICLEBYCAT = URL_BASE+"/index.php/api_article/getArticleByCat";
	public static final String URL_GETARTICLECONTENT = URL_BASE+"/index.php/api_article/getArticleContent";
	public static final String URL_GETBLOCKLIST = URL_BASE+"/index.php/api_member/getBlockList_v1";
	/**
	 * The path is api_main/uploadLog whatever the name suggests, while the SIP error collector
	 * below uses a separate api_logs controller.
	 */
	public static final String URL_COLLECT_APP_ERRORS = URL_BASE+"/index.php/api_main/uploadLog";
	public static final String URL_COLLECT_SIP_ERRORS = URL_BASE+"/index.php/api_logs/collect_sip_errors";
	public static final String URL_GETARTICLEBYMYFAVORITENCAT = URL_BASE+"/index.php/api_article/getArticleByMyFavoriteNCat";
	public static final String URL_INSERTFAVORITEARTICLE = URL_BASE+"/index.php/api_article/insertFavoriteArticle";
	public static final String URL_DELETEFAVORITEARTICLE = URL_BASE+"/index.php/api_article/deleteFavoriteArticle";
	public static final String URL_CHECKVERSIONUPDATE = URL_BASE+"/index.php/api_main/checkVersionUpdate";
	public static final String URL_GET_EFFECTS = URL_BASE+"/index.php/api_recorder/getEffects";
	public static final String URL_getPaidProgram = URL_BASE+"/index.php/api_pay/getPaidProgram";
	public static final String URL_getMemberInfoForIm = URL_BASE+"/index.php/api_member/getMemberInfoForIm";

	/**
	 * Both download addresses are on hosts other than URL_BASE, so neither follows a change of the
	 * base address.
	 */
	public static final String URL_DOWNLOAD_APK_1 = "https://radio-host.example/files/apk/radio.apk";
	public static final String URL_DOWNLOAD_APK_2 = "https://sample-app.example/file/apk/sample-app.apk";

	/**
	 * Uses plain http and ends in a slash, so a file name can be appended directly without adding
	 * a separator.
	 */
	public static final String URL_WAVPATH = "http://media-host.example/self/";
	/**
	 * Action names held as plain strings, each one distinct and prefixed with the app package.
	 * Changing a value changes the identity of that action for every user of the constant. Because
	 * these are compile-time constants, the new text reaches only the classes that are recompiled.
	 */
	public static final String ACTION_RADIO_DISPLAY = "com.lorlevo.app.radio_display";
	public static final String ACTION_REFRESH_SLIDINGMENU = "com.lorlevo.app.refresh_slidingmenu";
	public static final String ACTION_REFRESH_NOTES_NUM = "com.lorlevo.app.refresh_note_num";
	public static final String ACTION_REFRESH_FMFINEINFO = "com.lorlevo.app.refresh_fm_fine_info";
	public static final String ACTION_FM_SORT = "com.lorlevo.app.fm_sort";
	public static final String ACTION_POSTINFO = "com.lorlevo.app.postinfo";
	public static final String ACTION_TIME_CHANGED = "com.lorlevo.app.time_changed";
	public static final String ACTION_DELETE_RECORD_AUDIO = "com.lorlevo.app.delete_record_audio";
	public static final String ACTION_CHANNEL_TAB = "com.lorlevo.app.channel_tab";
	public static final String ACTION_CHANNEL_TAB_SELECT = "com.lorlevo.app.channel_tab_select";
	public static final String ACTION_SEEN_TIME = "com.lorlevo.app.seen_time";
	public static final String ACTION_REFRESH_CHATPOINT = "com.lorlevo.app.refresh_chatpoint";
	public static final String ACTION_LIKE_OP = "com.lorlevo.app.like_op";
	public static final String ACTION_POST_COLLECT = "com.lorlevo.app.post_collect";
	public static final String ACTION_POST_UNCOLLECT = "com.lorlevo.app.post_uncollect";

	/**
	 * Uses dots after the package prefix where the other actions use underscores; only the exact
	 * value matters, not the pattern.
	 */
	public static final String ACTION_LOADING_OK = "com.lorlevo.app.loading.ok";

	/** 收藏的改变 ***/
	public static final String ACTION_FAVORITE_USER = "com.lorlevo.app.favorite_user";
	/**
	 * Counterpart of ACTION_FAVORITE_USER above, with its own distinct value.
	 */
	public static final String ACTION_UNFAVORITE_USER = "com.lorlevo.app.unfavorite_user";

	/**
	 * A pair of actions for the two outcomes of SIP registration.
	 */
	public static final String ACTION_SIP_REGISTER_SUCCESS = "com.lorlevo.app.sip_register_success";
	public static final String ACTION_SIP_REGISTER_FAILED = "com.lorlevo.app.sip_register_failed";

	/**
	 * These flags are the strings N and Y rather than booleans. Compare them with equals, because
	 * a Y or N read at runtime is a different object from these literals.
	 */
	public static final String HIDE = "N";
	//判断是否大陆版本
	public static final String VERSION_IS_CONTINENTAL ="Y";
	/**
	 * Unlike everything else in this class, these three are mutable and process-wide. They start
	 * as null, 0 and 0, hold whatever was last assigned, and are lost when the process ends, since
	 * nothing here persists them.
	 */
	public static String orderNumber;
	public static int buySeconds;
	public static int transactionAmount;



	/**
	 * An int compile-time constant, so its value is copied into each class that reads it.
	 */
	public static final int SEEN_TIME_SECODE = 5;

}
