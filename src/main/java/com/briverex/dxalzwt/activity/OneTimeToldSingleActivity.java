/*
 * Shows the detail page of one approval item in a WebView and lets the user mark it as a favorite,
 * share it, or start an application for it. onCreate reads processName, processKey and
 * department_id from the launching intent, loads the item's page from U.HOST, asks the server
 * whether the item is already a favorite, and sets up the share service. The favorite state lives
 * in iv_collect's tag: onCreate sets it, and collect reads and flips it. apply and collect both
 * branch on U.LOGIN_STATE: 0 opens LoginActivity, 2 re-checks the saved credentials with the
 * server and then repeats the action, and 1 goes ahead.
 */
package com.briverex.dxalzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.briverex.dxalzwt.R;
import com.briverex.dxalzwt.helper.UserInfoOpenHelper;
import com.briverex.dxalzwt.util.ActivityUtil;
import com.briverex.dxalzwt.util.CloseApplyActivity;
import com.briverex.dxalzwt.util.CommonUtils;
import com.briverex.dxalzwt.util.U;

import org.json.JSONObject;


/**
 * 一次性告知 单个事项的详情
 */
public class OneTimeToldSingleActivity extends Activity {
    /**
     * Preferences file "config"; its saved username and password are sent to the server when
     * U.LOGIN_STATE is 2.
     */
    private SharedPreferences sp;
    private UserInfoOpenHelper helper;
    /**
     * Opened only when the user confirms in apply; onDestroy closes it again.
     */
    private SQLiteDatabase database;
    private String processName;
    private String processKey;
    private String department_id;
    private ImageView iv_collect;
    private Button start_apply;
    /**
     * Set during the review check in apply from the stored flag, then matched against U.SP_OBJECT.
     */
    private String userType;
    /**
     * Share service keyed "com.umeng.share"; onCreate sets its content and handlers, share opens
     * it, and onActivityResult passes sign-on results back to it.
     */
    final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    private WebView webView=null;
    /**
     * Progress dialog created by loadUrl and dismissed by the WebViewClient when the page
     * finishes.
     */
    ProgressDialog dialog=null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_time_told_single);
        start_apply=findViewById(R.id.start_apply);
        // Registers this screen in two shared activity lists held outside this class.
        ActivityUtil.activities.add(this);
        CloseApplyActivity.closeApplyActivitys.add(this);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        iv_collect = findViewById(R.id.iv_collect);
        Intent intent=getIntent();
        processName=intent.getStringExtra("processName");
        department_id=intent.getStringExtra("department_id");
        processKey=intent.getStringExtra("processKey");
        webView=this.findViewById(R.id.news_content);
        // Height 0 with weight 1 makes the WebView take whatever vertical space is left in the
        // LinearLayout.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        params.weight=1;
        webView.setLayoutParams(params);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebSettings setting=webView.getSettings();
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        // The apply button is hidden only when U.ISOUTSIDE is exactly the string "true"; any other
        // value shows it.
        if(U.ISOUTSIDE.equals("true")){
        	start_apply.setVisibility(View.GONE);
        }else{
        	start_apply.setVisibility(View.VISIBLE);
        }
        U.i(U.HOST + "/basicform/formoneoff.html?flowkey=" + processKey + "&businessDep=" +department_id + "&mpt=mpt");
        if(webView!=null){ 
			// The client is installed before loading starts so that onPageFinished can dismiss the
			// progress dialog that loadUrl shows.
			webView.setWebViewClient(new WebViewClient() {
				   @Override
				   public void onPageFinished(WebView view, String url) {    		
					    dialog.dismiss();
					   }
					});
			// The page URL carries the item's processKey as flowkey and department_id as
			// businessDep, plus the fixed mpt and area parameters.
			loadUrl(U.HOST + "/basicform/formoneoff.html?flowkey=" + processKey + "&businessDep=" +department_id + "&mpt=mpt"+"&area=1");
        } 
		webView.loadUrl(U.HOST + "/basicform/formoneoff.html?flowkey=" + processKey + "&businessDep=" +department_id + "&mpt=mpt"+"&area=1");
        // The favorite state is only asked for when logged in; otherwise the tag stays unset and
        // collect treats the item as not a favorite.
        if(U.LOGIN_STATE==1){
			U.showLoadingDialog(OneTimeToldSingleActivity.this);
			U.i("收藏"+U.HOST + "/mpc/checkFavorite?user_id=" + U.USER_ID + "&processKey=" + processKey);
			U.get(U.HOST + "/mpc/checkFavorite?user_id="+ U.USER_ID + "&processKey=" + processKey, new RequestCallBack<String>() {
	
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									String text = arg0.result;
									U.closeDialog();
									// Only a body of exactly "1" counts as favorited; any other
									// reply sets the not-favorited tag and the plain star.
									if(text.equals("1")){
										iv_collect.setTag("已收藏");
										iv_collect.setImageResource(R.drawable.star_pressed);
									}else{
										iv_collect.setTag("未收藏");
										iv_collect.setImageResource(R.drawable.star);
									}
								}
	
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									U.showNetErr(OneTimeToldSingleActivity.this);
									U.closeDialog();
								}
			});
        }
        // The shared link is the page URL without the area parameter used for display.
        String url = U.HOST + "/basicform/formoneoff.html?flowkey=" + processKey + "&businessDep=" +department_id + "&mpt=mpt";
        // The share text is a fixed prefix, the item name, a comma, and the link.
        mController.setShareContent("我在政务通Android客户端分享了：" + processName+","+url);
    	// 微信
		 		UMWXHandler wxHandler1 = new UMWXHandler(OneTimeToldSingleActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		 		wxHandler1.addToSocialSDK();
		 		// 微信朋友圈
	         UMWXHandler wxHandler2 = new UMWXHandler(OneTimeToldSingleActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
	         // This second handler is switched to the circle target, so the two handlers cover
	         // chat and circle sharing separately.
	         wxHandler2.setToCircle(true);
	         wxHandler2.addToSocialSDK();
	         // 支持微博SSO
    mController.getConfig().setSsoHandler(new SinaSsoHandler());
    // 支持腾讯微博SSO
    mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
    }
    
	/**
	 * Loads the URL, shows a modal progress dialog, then reloads; the dialog stays up until
	 * onPageFinished dismisses it.
	 */
	private void loadUrl(String url) {
    	if(webView!=null){
    		webView.loadUrl(url);
    		dialog=ProgressDialog.show(OneTimeToldSingleActivity.this, null, "页面加载中，请稍后..");
    		webView.reload();
    	}
		
	}

    //申请
    public void apply(final View v) {
    	// Repeated taps within the interval checked by CommonUtils are ignored.
    	if (CommonUtils.isFastDoubleClick()) {
            return;
        }
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo);
		builder.setTitle("申请提示");
		// The cancel label sits on the positive button and the confirm label on the negative one,
		// so the confirm logic below is in the negative listener.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				helper=new UserInfoOpenHelper(OneTimeToldSingleActivity.this);
				database=helper.getWritableDatabase();
				// Looks up the local userinfo row for U.USERNAME; its address and flag columns
				// decide the next step once the user is logged in.
				Cursor cursor = database.query("userinfo", null, "username=?", new String[]{U.USERNAME}, null, null, null);
				if(U.LOGIN_STATE==0){
					Intent intent=new Intent(OneTimeToldSingleActivity.this,LoginActivity.class);
					startActivity(intent);
				}else if(U.LOGIN_STATE==2){
					String username=sp.getString("username", "");
					String password=sp.getString("password", "");
					// Username and password are URI-encoded so special characters survive in the
					// query string.
					U.get(U.HOST+"/userCenter/test?username="+Uri.encode(username)+"&password="+Uri.encode(password), new RequestCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result=arg0.result;
							// Any of these four replies counts as a failed login; every other body
							// is treated as user data and saved.
							if(result.equals("-1")||result.equals("-2")||result.equals("-3")||result.equals("-4")){
								Intent intent=new Intent(OneTimeToldSingleActivity.this,LoginActivity.class);
								startActivity(intent);
								U.toast(OneTimeToldSingleActivity.this, "用户名或密码不正确");
							}else{
								try
								{
									U.saveUser(result,password);
									U.LOGIN_STATE=1;;
								}catch (Exception e) {
									e.printStackTrace();
								}		
								// 自动登录核对通过后再做这次确认
								onClick(dialog, which);
							}
						}
					
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(OneTimeToldSingleActivity.this);
						}});
				}
				// Runs right away only when already logged in; after a state-2 check this test
				// still sees 2, because the request is asynchronous, and the retried onClick does
				// the work.
				if(U.LOGIN_STATE==1){
					if(cursor.moveToFirst()){
					    final String address=cursor.getString(cursor.getColumnIndex("address"));
					    final String flag=cursor.getString(cursor.getColumnIndex("flag"));
					    // An address stored as the literal text "null" means the profile is
					    // incomplete, so the user is asked to update it before applying.
					    if(address.equals("null")){
					    AlertDialog.Builder infoBuilder = new AlertDialog.Builder(OneTimeToldSingleActivity.this);
						infoBuilder.setTitle("提示信息");
						infoBuilder.setMessage("为方便统计审批申请数据，请您配合完善您的注册信息！");
						infoBuilder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent=new Intent(OneTimeToldSingleActivity.this,UpdateInfoActivity.class);
								startActivity(intent);
							}
						});
						infoBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int which) {
								arg0.dismiss();
							}
						});
						infoBuilder.create().show();	
					    }else{
					    	 // The server returns JSON whose commentNum counts the items this user
					    	 // has not yet reviewed; applying is blocked until it is "0".
					    	 U.get(U.HOST+"/mpc/checkReview?user_id="+U.USER_ID+"&vmcityout="+U.DISHI, new RequestCallBack<String>(){

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {										
										String result=arg0.result;
										try {
											JSONObject json=new JSONObject(result);
											String commentNum=json.getString("commentNum");
											if(commentNum.equals("0")){
												// Flag "1" marks a public user, "2" an enterprise,
												// and anything else government. Each type may apply
												// only if U.SP_OBJECT allows it; otherwise a dialog
												// names the required type.
												if(flag.equals("1")){
													userType="公众";	
													if(U.SP_OBJECT.contains(userType)){//公众
														begin(v);
													}else{
														AlertDialog.Builder warnBuilder=new AlertDialog.Builder(OneTimeToldSingleActivity.this);
														warnBuilder.setTitle("提示信息");												
														warnBuilder.setMessage("此行政审批事项要求为"+U.SP_OBJECT+"用户予以审批");
														warnBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {														
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
														warnBuilder.create().show();
													}
												}else if (flag.equals("2")) {
													userType="企业";
													if(U.SP_OBJECT.contains(userType)){
														begin(v);
													}else{
														// An enterprise user may also apply when the item is
														// for public users only. For example, with flag "2"
														// and SP_OBJECT "公众", the contains test fails but
														// this equality passes, so begin runs.
														if(U.SP_OBJECT.equals("公众")){
															begin(v);
														}else{
															AlertDialog.Builder warnBuilder = new AlertDialog.Builder(OneTimeToldSingleActivity.this);
															warnBuilder.setTitle("提示信息");
															warnBuilder.setMessage("此行政审批事项要求为"+U.SP_OBJECT+"用户予以审批");
															warnBuilder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															});
															warnBuilder.create().show();
														}
													}
												}else{
													if(U.SP_OBJECT.equals("政府")){
														begin(v);
													}else{
														AlertDialog.Builder warnBuilder = new AlertDialog.Builder(OneTimeToldSingleActivity.this);
														warnBuilder.setTitle("提示信息");
														warnBuilder.setMessage("此行政审批事项要求为"+U.SP_OBJECT+"用户予以审批");
														warnBuilder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
														warnBuilder.create().show();
													}
												}											
											}else{
												// The toast tells the user how many items still need
												// a review, using the server's count.
												U.toast(OneTimeToldSingleActivity.this, "对不起，您还有"+commentNum+"件事项没有评议，请您先去评议再进行申报，谢谢！");
											}
										}catch (Exception e) {
											e.printStackTrace();
										}						
									}

									@Override
									public void onFailure(HttpException arg0,String arg1) {
										U.showNetErr(OneTimeToldSingleActivity.this);		
									}
					    	 });
					    }  
					}else{
						Intent intent=new Intent(OneTimeToldSingleActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					// The database is closed only on this logged-in path.
					try{
						database.close();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The dialog text is the applicant's truthfulness notice; nothing happens until the user
		// picks a button.
		builder.setMessage("\t\t申请人在提交审批申请时,应如实填写相关信息并提供真实的申请材料,如申请人隐瞒有关情况或者提供虚假材料,行政机关将不予受理.对已作出行政许可决定的,立即撤销行政许可决定,并将申请人列入《不诚信黑名单公示栏》.依据《行政许可法》第七十八条之规定,骗取行政许可的申请人在一年内不得再次向行政机关申请该行政审批事项,行政机关视情节轻重给予行政处罚.");
		builder.create().show();
    }

    //分享
    public void share(View v) {
    	if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Limits the share panel to these four targets each time it opens.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                SHARE_MEDIA.TENCENT);
        mController.openShare(this, false);
    }

    //收藏
    public void collect(View v) {
    	// v 为 null：自动登录核对通过后的再次收藏，不是点击
    	if (v != null && CommonUtils.isFastDoubleClick()) {
            return;
        }
		if(U.LOGIN_STATE==0){
			Intent intent=new Intent(OneTimeToldSingleActivity.this,LoginActivity.class);
			startActivity(intent);
		}else if(U.LOGIN_STATE==2){
			String username=sp.getString("username", "");
			String password=sp.getString("password", "");
			// On success, the saved password is stored together with the returned user data, and
			// collect(null) then repeats the action as logged in.
			U.get(U.HOST+"/userCenter/test?username="+Uri.encode(username)+"&password="+Uri.encode(password), new RequestCallBack<String>(){
	
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result=arg0.result;
					if(result.equals("-1")||result.equals("-2")||result.equals("-3")||result.equals("-4")){
					    Intent intent=new Intent(OneTimeToldSingleActivity.this,LoginActivity.class);
						startActivity(intent);
						U.toast(OneTimeToldSingleActivity.this, "用户名或密码不正确");
					}else{
						try
						{
							U.saveUser(result,password);
							U.LOGIN_STATE=1;;
						}catch (Exception e) {
							e.printStackTrace();
						}		
						collect(null);
					}
				}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.showNetErr(OneTimeToldSingleActivity.this);
			}});
		}
		// Like apply, this runs immediately only when already logged in; a state-2 check does the
		// toggle later through collect(null).
		if(U.LOGIN_STATE==1){
			// the tag is unset when the favorite check did not run in onCreate
			if("已收藏".equals(iv_collect.getTag())){
				U.get(U.HOST+"/mpc/delscbyprocesskey?user_id="+U.USER_ID+"&processKey="+processKey,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(OneTimeToldSingleActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the body "true" counts as removed; the tag and icon stay favorited
						// otherwise.
						if(arg0.result.equals("true")){
							iv_collect.setImageResource(R.drawable.star);
							U.toast(OneTimeToldSingleActivity.this, "取消收藏");
							iv_collect.setTag("未收藏");
							// The broadcast carries the processKey so receivers elsewhere can drop
							// this item from their favorites views.
							Intent intent=new Intent();
		  	            	intent.setAction("net.wisdom.dxalzwt.action.CANCEL_COLLECT_ACTION");
		  	            	intent.putExtra("processKey", processKey);
		  	            	sendBroadcast(intent);
						}else{
							U.toast(OneTimeToldSingleActivity.this, "取消失败");
						}
					}
					
				});
			}else{
				U.get(U.HOST+"/mpc/savsc?user_id="+U.USER_ID+"&processKey="+processKey,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(OneTimeToldSingleActivity.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result=arg0.result;
						// Reply "0" means saved and "2" means it was already a favorite; for "2"
						// the tag is left unchanged. Any reply other than 0, 1 or 2 gives no
						// feedback.
						if(result.equals("0")){
							U.toast(OneTimeToldSingleActivity.this, "收藏成功");
							iv_collect.setImageResource(R.drawable.star_pressed);
							iv_collect.setTag("已收藏");
						}else if(result.equals("2")){
							U.toast(OneTimeToldSingleActivity.this, "您已收藏过此事项");
						}else if(result.equals("1")){
							U.toast(OneTimeToldSingleActivity.this, "收藏失败");
						}
					}
					
				});
			}
		}
    }


    public void back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns the sign-on handler registered for this request code, if any, so the share
        // service can finish authorizing after the platform's login screen returns.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    public void begin(View v) {
    	if (CommonUtils.isFastDoubleClick()) {
            return;
        }
    	// The item is not put in the intent; processKey and department_id go to TestActivity
    	// through these static U fields, and the department is stored as both business and
    	// sub-level department.
    	Intent intent = new Intent(this, TestActivity.class);
    	U.PROCESSKEY = processKey;
    	U.BUSINESSDEP = department_id;
    	U.SONLEVELDEP = department_id;
    	startActivity(intent);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Close errors are caught and printed so that teardown goes on.
		try{
			if(database.isOpen()){
				database.close();
			}else{
				database.close();
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
