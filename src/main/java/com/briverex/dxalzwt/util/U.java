/*
 * Keeps the app's shared state and helpers in static members: server path constants, mutable
 * session fields that any class may read and write, one HttpUtils client, one lazily made
 * BitmapUtils and one progress-dialog slot. saveUser fills the login-related fields from a JSON
 * login response. get and getfile pass their URL string unchanged to the shared client and hand
 * the response to the caller's callback. Each method that shows a dialog replaces the single
 * progressDialog reference, so closeDialog or closeLoadingDialog acts only on the most recent one.
 * The other methods read package data, hide the keyboard, show toasts and format dates.
 */
package com.briverex.dxalzwt.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.briverex.dxalzwt.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class U {

	/**
	 * Each path from here to URL_XIU_GAI_INFO_TYPE begins with a slash and names no host, except
	 * URl_GENGGAI_CITY, which is a complete URL.
	 */
	public static final String URL_LOGIN = "/userCenter/test";
	public static final String URL_REGISTER_YZM = "/mpt/mptphonemessage";
	public static final String URL_ZHAO_HUI_MI_MA_USERNAME = "/mpt/querybyname";
	public static final String URL_REGISTER = "/mpt/register";
	public static final String URL_NUMBER_SELECT = "/mpt/queryinsinfo";
	public static final String URL_GET_METHOD = "/mpt/mptselgain";
	public static final String URL_VERSION_CHECK = "/mpt/mptbbjc";
	/**
	 * Holds the same path string as URL_DOWN_APK further down.
	 */
	public static final String URL_VERSION_DOWNLOAD = "/mpc/download";
	public static final String URL_ZHAO_HUI_MI_MA_NEW_PWD = "/mpt/updatepassword";
	/**
	 * Differs from URL_ZHAO_HUI_MI_MA_NEW_PWD only in letter case.
	 */
	public static final String URL_SET_NEW_PWD = "/mpt/updatePassWord";
	public static final String URL_SET_NEW_PHONE_NO = "/mpt/mptupdatephone";
	public static final String URL_DOWNLOAD_EXAMPLE_FORM = "/mpt/mtdownloadFile";
	public static final String URL_CHA_KAN_LIU_CHENG = "/mpt/mptcklc";
	public static final String URL_ONLINE_APPLY_EVENT_TYPE = "/mpt/seeprocesstype";
	public static final String URL_ONLINE_APPLY_EVENT_PROVINCE = "/mpt/seesp";
	public static final  String URL_ONLINE_APPLY_EVENT_PROVINCE_GROUP="/mpt/seegroup";
	public static final String URL_ONLINE_APPLY_EVENT_PROVINCE_SEE_PROCESS = "/mpt/seeprocess";
	public static final String URL_ONLINE_APPLY_EVENT_PROVINCE_SEE_PROGRESS_GROUP = "/mpt/seeprocessgroup";
	public static final String URL_ONLINE_APPLY_EVENT_PROVINCE_START = "/mpt/seebasicform";
	public static final String URL_ONLINE_APPLY_EVENT_PROVINCE_START_MATERIAL = "/mpc/seeattach";
	public static final String URL_PING_YI = "/mpt/mptcounciltj";
	public static final String URL_PING_YI_RESULT = "/mpt/mptcouncilcx";
	public static final String URL_ZI_XUN = "/mpt/mtpOnlineQuestionApply";
	public static final String URL_PROVINCE_DANWEI_APPLY = "/mpt/mptsptj";
	public static final String URL_TOU_SU_TING_JU = "/mpt/mptcreate";
	public static final String URL_TOU_SU = "/mpt/mptsavecreate";
	public static final String URL_SEARCH_EVENT_NAME = "/mpt/seespbyspName";
	public static final String URL_EVENT_TYPE_APPLY = "/mpt/mptspcategory";
	public static final String URL_FORM_MATERIAL = "/mpt/saveinsinfo";
	public static final String URL_ZI_XUN_EVENT_LIST = "/mpt/mptgetprocess";
	public static final String URL_ZI_XUN_SUBMIT = "/mpt/mptsavequestionapply";
	public static final String URL_DELETE_FILE = "/mpt/deletefile";
	public static final String URL_DELETE_APPLY = "/mpt/mptdelflowins";
	public static final String URL_CHANG_CITY = "/mpc/changeArea";
	public static final String URL_REVOKE_APPLY = "/mpt/mptrepealFlowIns";
	public static final String URL_BAN_JIAN_TONG_JI = "/mpc/bjtjlist";
	public static final String URL_BANJIAN_CHA_XUN = "/mpc/bjcx";
	public static final String URL_REMEN_SHEN_PI = "/mpc/rmsplist";
	public static final String URL_SPGSPZ = "/mpc/wsgslist";
	public static final String URL_SPGS_DETAIL = "/mpc/wsgsContent";
	public static final String URL_WSSPGS_SELECT = "/mpc/wsgstj";
	public static final String URL_ZCFG = "/mpc/zcfglist";
	public static final String URL_ZCFG_DETAIL = "/mpc/zcfgContent";
	public static final String URL_ZCFG_SELECT = "/mpc/zcfgtj";
	/**
	 * Unlike the constants around it, this one holds a scheme and host as well as a path.
	 */
	public static final String URl_GENGGAI_CITY = "http://portal.example/hz_root";
	public static final String URL_XIU_GAI_USER_INFO = "/mpt/mptupdateuser";

	public static final String URL_XIUGAI_FORM = "/mpt/selectinsinfo";
	public static final String URL_XIU_GAI_INFO_TYPE = "/mpt/mptxguser";
	/**
	 * These fields are not final and hold an empty string at class load, so any code that reads
	 * them before something assigns them gets an empty string.
	 */
	public static  String SERVER_IP = "";
	public static  String SERVER_OUT_IP="";
	public static String SP_OBJECT="";
	public static String HOST = "";



	//注册内容
	public static String USERNAME = "";
	public static String PWD = "";
	public static String PHONE = "";
	public static String FLOWINSID = "";

	/**
	 * The FTP settings are all strings, FTP_PORT included, so any numeric use needs parsing first.
	 */
	public static String FTP_USER_NAME = "";
	public static String FTP_USER_PASSWORD = "";
	public static String FTP_PATH = "";
	public static String FTP_PORT = "";

	//流程详情中的参数
	public static String PROCESSKEY = "";  //流程processkey
	public static String JSON = "";  //申请材料中的JSON
	public static String RUNNUMBER = "";   //算流水号中的runName
	public static String FLOWKEY = "";   //算流水号中的flowKey
	public static String NODENAME = "";   //算流水号中的nodeName
	public static String INSID = "";   //算流水号中的insId
	public static String BUSINESSDEP = ""; //算流水号中的businessDep
	public static String SONLEVELDEP = ""; //算流水号中的sonLevelDep

	//修改基本信息的选择分类
	public static String DEPARTMENT_NAME = "";   //获得乡镇或处室或者所属县级市名字
	/**
	 * These int flags start at 0, and because they are static, every reader in the process shares
	 * one value.
	 */
	public static int GO_HOME = 0;             //在修改个人信息的基本信息的分类完成后返回主界面
	public static String CITY = "";            //市
	public static String DISHI = "";            //县级市
	public static String IDCARD = "";           //身份证号
	public static int UPDATE_GZ = 0;           //修改个人信息
	public static int LOGIN_STATE = 0;      //进入登录的状态
	public static int UPDATE_QY = 0;        //修改区域

	public static String FORMSIGN ="";

	public static String TENCENT = "";
	public static String SINA = "";

	public static String USER_ID = "";
	public static String APPPERONID = "";        //业务申请中的经办人证件号码
	public static String APPPERSONNAME = "";    //业务申请中的经办人姓名
	public static String SINA_SCREEN_NAME = ""; //新浪昵称
	public static String SINA_ZH_ID = "";		//新浪id
	public static String TENCENT_SCREEN_NAME = "";//腾讯昵称
	public static String TENCENT_ZH_ID = "";//腾讯id
	public static String USER_FLAG = "";//手机号是否来源于个人中心

	public static String DELETE_PROCESSKEY="";
	public static String DELETE_BUSINESSDEP="";
	
	public static int REGISTER_TYPE =0;

	public static String ISOUTSIDE="";//判断是否是收件人

	/**
	 *	userCenter
	 */

	public static final String URL_SCXX="/mpc/scxx";
	/**
	 * These follow the same form as the paths above: each begins with a slash and names no host.
	 */
	public static final String URL_SAVSC="/mpc/savsc";
	public static final String URL_SCLB="/mpc/sclb";
	public static final String URL_DELSC="/mpc/delsc";
	public static final String URL_DELSCALL="/mpc/delscall";
	public static final String URL_ONLINE="/mpc/getzxzxIp";
	public static final String URL_BIND_OTHER_NO="/mpc/socialbind";
	public static final String URL_SELECT_BIND="/mpc/querybind";
	public static final String URL_CANCEL_BIND="/mpc/delbind";

	/**
	 * URL_NEWS_CONTENT and URL_PublicAnnouncement hold the same path, so either one sends the same
	 * request.
	 */
	public static final String URL_NEWS_CONTENT="/mpc/indexNewsMess";//通知公告
	public static final String URL_PublicAnnouncement="/mpc/indexNewsMess";
	public static final String URL_NEWS_PICTURE="/mpc/indexImagesUrl";
	public static final String URL_NEW_PINGYI="/mpc/subCouncil"; //评议公告
	public static final String URL_MY_PINGJIA="/mpc/grpy";  //我的评价
	public static final String URL_MY_TOUSU="/mpc/tsjb";  //我的投诉
	public static final String URL_MY_ZIXUN="/mpc/grzx";  //我的咨询
	/**
	 * Points at an HTML page rather than an /mpt or /mpc service path.
	 */
	public static final String URL_YI_CI_XING_GAO_ZHI_DAN="/basicform/formoneoff.html";  //一次性高知单
	public static final String URL_BU_ZHENG_TI_JIAO="/mpt/mptsupplytj";//补正提交
	public static final String URL_BU_ZHENG_XIU_GAI="/mpt/mptcxsupply";//补正修改
	public static final String URL_YANGBIAO="/mpc/seeattachyb";//样表下载
	public static final String URL_CHECK_MULU_MATERIAL="/mpt/ckeckattach";//校验standard
	public static final String URL_UPLOAD_MATERIAL="/mpt/uplodeattach";//标准化上传material
	public static final String URL_GONG_SHI_FU_JIAN="/mpt/mptpublicFile";//公示附件
	public static final String URL_CHECKREVIEW="/mpc/checkReview";//是否能被点评
	/**
	 * Holds the same string as URL_VERSION_DOWNLOAD.
	 */
	public static final String URL_DOWN_APK="/mpc/download";

	public static final String URL_COLLECT="/mpc/checkFavorite"; //检查业务是否是后台收藏
	public static final String URL_CANCEL_COLLECT="/mpc/delscbyprocesskey";
	//版本号
	public static String VERSION="";
	/**
	 * These are mutable strings like the fields above and stay empty until assigned.
	 */
	public static String SP_NAME="";
	public static String FILE_PATH="";
	public static String FILE_NAME="";
	public static String FILE_REAL_NAME="";
	public static String DELETEPATH="";
	public static String CONTENT="";
	public static String FLAG="";

	/**
	 * saveUser sets this from its password argument, while PWD comes from the response's password
	 * field, so the two can differ.
	 */
	public static String PASSWORD="";
	/**
	 * Null until assigned, and holds one Activity instance that any class can reach.
	 */
	public static Activity homeMainActivity=null;

	/**
	 * Built on the first getBitmapUtils call, not at class load.
	 */
	public static BitmapUtils bitmapUtils;
	/**
	 * Created at class load and shared by get and getfile, so its settings apply to both.
	 */
	public static HttpUtils httpUtils = new HttpUtils();
	static {
		httpUtils.configSoTimeout(5 * 1000);
		httpUtils.configTimeout(5 * 1000);
	}

	public static BitmapUtils getBitmapUtils(Context context) {
		// Only the first call builds the instance and sets its loading image; later calls return
		// that same instance and ignore their context argument.
		if(bitmapUtils == null){
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.refresh);
		}
		return bitmapUtils;
	}

	/**
	 * One slot serves every show method below; each show replaces the reference without closing
	 * the previous dialog, so only the latest dialog can be closed through this class.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * These use the same slash-path form as the endpoint constants above.
	 */
	public final static String APPLY_EVENT="/mpt/insinfo";
	public final static String SELECT_APPLY="/mpt/appinfo";

	public static void closeKeyBoard(Context ctx,View v){
		// A null view gives no window token to work with, so the call does nothing.
		if(v != null){
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding is keyed to the view's window token, and flag 0 passes no extra hide options.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void i(String msg){
		// Forwards to xUtils LogUtils at info level.
		LogUtils.i(msg);
	}


	/** 与启动页自动登录成功时一样，记下登录回答（result）中的用户。 */
	public static void saveUser(String result, String password) throws JSONException {
		// The constructor throws on text that isn't a JSON object before any field changes, and
		// getString throws JSONException for a missing key; fields assigned before that key keep
		// their new values and later ones keep their old values, e.g. a missing id_card leaves
		// IDCARD, APPPERSONNAME and USER_FLAG unchanged.
		JSONObject user = new JSONObject(result);
		USERNAME = user.getString("user_name");
		PASSWORD = password;
		// The chained assignment gives USER_ID and APPPERONID the same user_id value.
		USER_ID = APPPERONID = user.getString("user_id");
		PWD = user.getString("password");
		IDCARD = user.getString("id_card");
		APPPERSONNAME = user.getString("real_name");
		USER_FLAG = user.getString("flag");
	}

	public static void toast(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showNetErr(Context ctx){
		// The message text comes from the neterr string resource, resolved through the caller's
		// context.
		toast(ctx, ctx.getString(R.string.neterr));
	}

	public static void get(String url,RequestCallBack<String> callBack){
		// Passes url to the shared client unchanged, so a relative path constant needs a host
		// added by the caller.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}

	public static void getfile(String url,RequestCallBack<Object> callBack){
		// Sends the same GET request as get; only the callback's type parameter differs.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
	}


	public static String getVersionCode(Context context) {
		PackageManager packageManager=context.getPackageManager();
		try {
			// Looks up this app's own package, and flag 0 asks for no extra data.
			PackageInfo packageInfo=packageManager.getPackageInfo(context.getPackageName(), 0);

			// Renders versionCode as a decimal string, e.g. 12 becomes 12 as text; any lookup
			// failure yields an empty string instead.
			return String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}


	public static String getSdcardPath() {
		// Returns the absolute path of the File that Environment gives for an empty type argument.
		return Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
	}

	/**
	 * Returns "" if the lookup throws.
	 */
	public static String getPackageName(Context context) {
		PackageManager packageManager=context.getPackageManager();
		try {
			// Looks up the package named by context.getPackageName(), so whenever the lookup
			// succeeds the returned packageName is that same name.
			PackageInfo packageInfo=packageManager.getPackageInfo(context.getPackageName(), 0);

			return String.valueOf(packageInfo.packageName);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void showLoadingDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在加载.....");
		progressDialog.show();
	}

	public static void showLoginDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在登录.....");
		progressDialog.show();
	}

	public static void showDeleteDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在删除.....");
		progressDialog.show();
	}

	public static void showDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在下载中.....");
		progressDialog.show();
	}

	public static void closeDialog(){
		// Unlike closeLoadingDialog, this has no null check, so it needs an earlier show call;
		// dismiss() removes the dialog without going through the cancel path.
		progressDialog.dismiss();
	}
	public static void showUploadDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在上传中.....");
		// Not cancelable, so the Back key cannot remove this dialog; only a close method can.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeLoadingDialog(){
		if(progressDialog != null){
			// Does nothing if no dialog was ever shown; otherwise cancel() closes the latest
			// dialog through its cancel path.
			progressDialog.cancel();
		}
	}

	public static void showCheckVersionDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在检测新版本.....");
		progressDialog.show();
	}

	public static void showChangingDialog(Context ctx){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage("正在切换中.....");
		progressDialog.show();
	}

	public static String t2t(String date){		
		// Parses the input as year-month-day; a parse failure is caught and leaves s_date empty,
		// so the method then returns an empty string.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");   
		String s_date = "";
		try {
			Date d_date = sdf.parse(date);
			// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; e.g. getMonth
			// 2 gives month 3.
			int year = d_date.getYear() + 1900 ;
			int month = d_date.getMonth() + 1 ;
			String s_month = "";
			s_month = month > 10 ? s_month + month : "0" +  month;
			int dd = d_date.getDate();
			String day = "";
			day = dd > 10 ? day + dd : "0" +  dd;
			// Builds the result from year, month and dd with the 年, 月 and 日 separators; month and
			// dd appear as plain unpadded numbers.
			s_date = year + "年" + month + "月" + dd + "日";
		} catch (Exception e) {
		} 
		return s_date;
	}

	public static String refreshTime(long firstTime){
		long second = System.currentTimeMillis();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d_date = new Date(second);
		int year = d_date.getYear() + 1900 ;
		int month = d_date.getMonth() + 1 ;
		String s_month = "";
		// Each field below 10 gets a leading zero, e.g. hour 7 becomes 07 and minute 5 becomes 05.
		s_month = month >= 10 ? s_month + month : "0" +  month;
		int dd = d_date.getDate();
		String day = "";
		day = dd >= 10 ? day + dd : "0" +  dd;
		int hours = d_date.getHours();
		String s_hours = "";
		s_hours = hours >= 10 ? s_hours + hours : "0" +  hours;
		int minutes = d_date.getMinutes();
		String s_minutes = "";
		s_minutes = minutes >= 10 ? minutes + s_minutes : "0" +  minutes;
		// The result has the form yyyy-MM-dd HH:mm in local time, with no seconds.
		return year+"-"+s_month+"-"+day+" "+s_hours+":"+s_minutes;
	}

	public static String VersionName(Context context) {
		String vCode = "";
		try {
			// Looks up a fixed package name rather than context.getPackageName(); if the lookup
			// throws, vCode stays an empty string.
			vCode = context.getPackageManager().getPackageInfo(
					"com.briverex.dxalzwt", PackageManager.GET_ACTIVITIES).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vCode;
	}


}
