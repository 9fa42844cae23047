/*
 * Hosts the Unity player and gives the game script a set of methods it calls by name, with replies
 * going back through UnityPlayer.UnitySendMessage. Most of these calls only post a message code to
 * the handler field, which then runs the matching UI work on the main thread: progress dialogs,
 * text-input alerts, exit through the game-center SDK, relaying payment results, and showing ads.
 * Config values are read from manifest meta-data in onCreate into static fields, and the getters
 * return those fields. Interstitial and banner SDK ads are tried first. When either fails, handler
 * codes 16 and 17 open a full-screen overlay window that shows a native ad. Each overlay's show
 * method refuses while either static flag isShown or isBanner is set.
 */
package com.privera.traincrisis.iqiyi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.oppo.mobad.api.ad.BannerAd;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;
import com.welreria.hc3.R;
import com.tywx.chinamobileoperators.TywxCheckSimtype;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Application context of the last overlay request; used to fetch the window service that the
	 * overlay windows are added to.
	 */
	private static Context myContext = null;

	/**
	 * Appended as the second field of every result string that javaResluteFunc sends to Unity.
	 */
	private static String mYHPaycode;
	/**
	 * Set to this activity in onCreate; used for toasts and passed as the context for the overlay
	 * windows.
	 */
	public static Context mContext;

	/**
	 * Filled from manifest meta-data by InitGameConfigInfo. They stay null until then, or if a key
	 * is missing.
	 */
	public static String mCompany;
	public static String mGameId;
	public static String mChannel;
	public static String mVersion;
	public static String mOperate;
	public static String mOpcodeUrl;

	/**
	 * True while the native-ad overlay window or the banner overlay window is attached. Both show
	 * methods check both flags, so two overlays are never attached together.
	 */
	public static boolean isShown = false;
	public static boolean isBanner = false;

	public boolean isShowAd = false;

	private void InitSDK() {
		Log.e("opposdk", "JD init");
	}

	/**
	 * Payment state read by PayResult: 0 cancel, 1 ok, 2 fail. It is reset to -1 after each
	 * report, so a repeat PayResult with no new result sends nothing.
	 */
	private int Resulte = 0;
	public  int getResulte(){return Resulte;}
	public  void setResulte(int add){Resulte = add;}
	
	public void init(String strTemp) {
	}

	/**
	 * SIM type captured once in onCreate; sent as the third field of result strings.
	 */
	private int CurrentCP;
	private static int mPropIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before anything else so handler toasts and overlays have a context; the alert
		// guard is cleared for the new instance.
		mContext = this;
		AlertHadShow = false;
		mPropIndex = 0;
		CurrentCP = TywxCheckSimtype.getSimType(getApplication());
		InitGameConfigInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * MY_GAMEID is read as an int and turned into a string, so a missing key gives "0" (the Bundle
	 * default). On NameNotFoundException the static fields keep whatever values they held before.
	 */
	public void InitGameConfigInfo(){
		try {  
            PackageManager pm = getPackageManager();  
            String pkname=this.getPackageName();  
            ApplicationInfo info = pm.getApplicationInfo(pkname, PackageManager.GET_META_DATA);  
            mCompany = info.metaData.getString("MY_COMPANY"); 
            mGameId = String.valueOf(info.metaData.getInt("MY_GAMEID")); 
            mChannel = info.metaData.getString("MY_CHANNEL"); 
            mVersion = info.metaData.getString("MY_VERSION"); 
            mOperate = info.metaData.getString("MY_OPERATE");
            mOpcodeUrl = info.metaData.getString("MY_OPCODE_URL");
            Log.i( "opposdk", "####### MY_COMPANY: " + mCompany);
            Log.i( "opposdk", "####### MY_GAMEID: " + mGameId);
            Log.i( "opposdk", "####### MY_CHANNEL: " + mChannel);
            Log.i( "opposdk", "####### MY_VERSION: " + mVersion);
            Log.i( "opposdk", "####### MY_OPERATE: " + mOperate);
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace(); 
            Log.e("opposdk", "\u5f97\u5230\u6e38\u620f\u914d\u7f6e\u5931\u8d25\uff041\ufffd7");
        }
	}
	
	/**
	 * Joins four fields with "|", for example company "co", id 1001, channel "ch" and version
	 * "1.0" give "co|1001|ch|1.0". Operate and the opcode URL are left out, a null field shows as
	 * "null", and strTemp is ignored.
	 */
	public String GetGameConfigInfo(String strTemp){
		String retStr = mCompany + "|" + mGameId + "|" + mChannel + "|" + mVersion;
		Log.i("opposdk", "####### GetGameConfigInfo: " + retStr);
		return retStr;
	}
	
	public String getGameConfigChannel(String strTemp){
		Log.i("opposdk", "####### getGameConfigChannel: " + mChannel);
		return mChannel;
	}
	
	public String getGameConfigCompany(String strTemp){
		Log.i("opposdk", "####### getGameConfigCompany: " + mCompany);
		return mCompany;
	}
	
	public String getGameConfigGameId(String strTemp){
		Log.i("opposdk", "####### getGameConfigGameId: " + mGameId);
		return mGameId;
	}
	
	public String getGameConfigVersion(String strTemp){
		Log.i("opposdk", "####### getGameConfigVersion: " + mVersion);
		return mVersion;
	}
	
	public String getGameConfigOperate(String strTemp){
		Log.i("opposdk", "####### getGameConfigOperate: " + mOperate);
		return mOperate;
	}
	
	public void showMyToast(String str) {
		Log.e("opposdk", str);
	}
	
	/**
	 * Always reports music as enabled.
	 */
	public int isMusicEnable(String text) {
		return 1;
	}

	/**
	 * Returns 1 whatever the SIM type is; CurrentCP is only logged here.
	 */
	public int GetGameCPType(String text) {
		Log.e("opposdk", "This is Android Java GetGameCPType !!!! :" + text + "-" + CurrentCP);
		return 1;
	}

	/**
	 * Returns the live SIM state from the helper, not the value cached in CurrentCP.
	 */
	public int GetPhoneSimState(String text) {
		Log.e("opposdk", "This is Android Java GetGameCPType !!!! :" + text + "-");
		return TywxCheckSimtype.GetSimState(this);
	}

	/**
	 * Code 10 routes to InterstitialAD, so this call loads or shows the interstitial ad.
	 */
	public void InitBaiduSDK(String text) {
		Log.e("opposdk", "This is Android Java InitBaiduAds !!!! :" + text);
		handler.sendEmptyMessage(10);
	}
	
	/**
	 * Posts code 11 so pauseGame runs on the main thread.
	 */
	public void PauseGame(String text) {
		Log.e("opposdk", "This is Android Java PauseGame !!!! :" + text);
		handler.sendEmptyMessage(11);
	}

	public void pauseGame() {
	}

	/**
	 * Posts code 8 so exit() starts on the main thread.
	 */
	public void ExitGame(String text) {
		Log.e("opposdk", "JNI Call ExitGame :" + text);
		handler.sendEmptyMessage(8);
	}

	/**
	 * Exit is handed to the game-center SDK; only when it calls exitGame does the activity finish
	 * and the process end.
	 */
	public void exit() {
		GameCenterSDK.getInstance().onExit(this, new GameExitCallback() {

			@Override
			public void exitGame() {
				MainActivity.this.finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Builds "state|paycode|cp"; for example state STATE_COMPLETE_OK, paycode "P1" and CurrentCP 2
	 * give "STATE_COMPLETE_OK|P1|2". The same string is sent to two Unity objects.
	 */
	public void javaResluteFunc(String strFromUnity) {
		String strToUnity = strFromUnity + "|" + mYHPaycode +"|"+ CurrentCP;

		UnityPlayer.UnitySendMessage("AndroidManager", "GetJavaResulte",
				strToUnity);
		UnityPlayer.UnitySendMessage("InAppPayments", "GetPayResult", strToUnity);
		Log.d("opposdk", "javaResluteFunc Java Send = " + strToUnity);
	}

	public void order() {
		Log.d("opposdk",
				"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! [ BuyItem : " + mYHPaycode
						+ " ] !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		orderByJD();

	}

	public void OrderPrice(int propIndex) {
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
	 * Text that is blank after trimming does nothing.
	 */
	@SuppressLint("NewApi")
	public void callPhone(String text) {
		String num = text.trim();
		if (num != null && !num.equals("")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +num));        
			startActivity(intent);
		}
	}

	public void MoreGames(){
		Log.e("opposdk", "JNI Call MoreGames :text");
		handler.sendEmptyMessage(7);
	}
	
	public void more(){
		Log.e("opposdk", "");
	}
	
	/**
	 * Code 55 shows the wait dialog as not cancelable, code 5 as cancelable, and code 6 closes it.
	 */
	public void showUnCancelWaitView(String str){
		handler.sendEmptyMessage(55);
	}
	
	public void showWaitView(String str){
		handler.sendEmptyMessage(5);
	}
	
	public void closeWaitView(String str){
		handler.sendEmptyMessage(6);
	}
	
	private void orderByJD() {
	}

	/**
	 * Stores the result and posts code 9 so PayResult reports it on the main thread.
	 */
	private void PayByJDResult(int result) {
		Resulte = result;
		switch (Resulte) {
		default:
			handler.sendEmptyMessage(9);
			break;
		}
	}

	/**
	 * Values other than 0, 1 and 2 (such as the -1 left by a previous report) send nothing to
	 * Unity, but the state is still logged and reset.
	 */
	public void PayResult() {
		switch (Resulte) {
		case 0:
			javaResluteFunc("STATE_COMPLETE_CANCEL");
			break;
		case 1:
			javaResluteFunc("STATE_COMPLETE_OK");
			break;
		case 2:
			javaResluteFunc("STATE_COMPLETE_FAIL");
			break;
		}
		Log.e("opposdk", "Closed Dialog !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Resulte : ["
				+ Resulte + "]");
		Resulte = -1;
	}

	/**
	 * Created once and reused. The message is set only when the dialog is created, so later msg
	 * arguments are ignored; cancelability is updated on every call.
	 */
	private ProgressDialog mProgressDialog;
	private void showProgressDialog(String msg, boolean isCancel) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(msg);
		}
		mProgressDialog.setCancelable(isCancel);
		// Showing only when hidden stops repeated wait requests from stacking show calls.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Guards both input alerts so only one is open at a time. The alerts are not cancelable, so
	 * their two buttons are the only way to clear this flag.
	 */
	boolean AlertHadShow = false;

	@SuppressLint("NewApi")
	@TargetApi(9)
	public void showMyAlert2() {
		if (!AlertHadShow) {
			AlertHadShow = true;
			final EditText input = new EditText(MainActivity.this);
			input.setText(getRandomName());
			input.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.input_name))
					.setIcon(R.drawable.app_icon)
					.setView(input)
					.setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								@TargetApi(9)
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertHadShow = false;
									UnityPlayer.UnitySendMessage(
											"AndroidManager",
											"GetAndroidPlayerName", input
													.getText().toString());
								}
							})
					.setNegativeButton(getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertHadShow = false;
								}
							}).show();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(9)
	public void showMyAlert() {
		if (!AlertHadShow) {
			AlertHadShow = true;
			final EditText input = new EditText(MainActivity.this);
			input.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.input_exchangecode))
					.setIcon(R.drawable.app_icon)
					.setView(input)
					.setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertHadShow = false;
									// The request runs off the main thread because Android rejects
									// network calls made on the UI thread.
									new Thread() {
										public void run() {
											// Only the code is URL-encoded; the channel is
											// inserted as it is. For example channel "c1" and code
											// "AB 1" give "<mOpcodeUrl>?channel=c1&opcode=AB%201".
											String url = mOpcodeUrl + "?channel="
													+ mChannel + "&opcode=";
											url += Uri.encode(input.getText().toString());
											HttpGet httpRequest = new HttpGet(
													url);
											HttpClient httpClient = new DefaultHttpClient();
											try {
												HttpResponse httpResponse = httpClient.execute(httpRequest);
												Log.e("opposdk", "http response code:" + httpResponse.getStatusLine().getStatusCode());
												// Unity gets the response body on status 200, "-1"
												// on any other status, and "-2" if the request
												// throws; the connection manager is shut down in
												// every case.
												if (httpResponse.getStatusLine().getStatusCode() == 200) {
													String strResult = EntityUtils.toString(httpResponse.getEntity());
													UnityPlayer.UnitySendMessage("AndroidManager","GetExchangeCodeResult",strResult);
													Log.e("opposdk", "the result:" + strResult);
												} else {
													UnityPlayer.UnitySendMessage("AndroidManager","GetExchangeCodeResult", "-1");
												}
											} catch (Exception e) {
												Log.e("opposdk", " intent error.....");
												UnityPlayer.UnitySendMessage("AndroidManager","GetExchangeCodeResult", "-2");
												e.printStackTrace();
											} finally {
												httpClient.getConnectionManager().shutdown();
											}
										}
									}.start();
								}
							})
					.setNegativeButton(getString(R.string.CANCEL),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertHadShow = false;
								}
							}).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showMyAlert();
				break;
			case 2:
				// Code 2 expects a String in msg.obj; showToast is the sender that supplies it.
				Toast.makeText(MainActivity.mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				showMyAlert2();
				break;
			case 5:
				showProgressDialog(getString(R.string.wait), true);
				break;
			case 55:
				showProgressDialog(getString(R.string.wait), false);
				break;
			case 6:
				dismissProgressDialog();
				break;
			case 7:
				more();
				break;
			case 8:
				exit();
				break;
			case 9:
				PayResult();
				break;
			case 10:
				InterstitialAD();
				break;
			case 11:
				pauseGame();
				break;
			case 12:
				BannerAd();
				break;
			case 13:
				InterstitialAD();
				break;
			case 14:
				closeBannerAD();
				break;
			case 15:
				ShowPayTile();
				break;
			case 16:
				showPopupWindow(mContext);
				break;
			case 17:
				showBannerPopupWindow(mContext);
				break;
			default:
				break;
			}
		}
	};
	
	public void showToast(String text) {
		Log.e("opposdk", text);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = text;
		handler.sendMessage(msg);
	}

	public void showExchangeCodeAlert(String text) {
		Log.e("opposdk",
				"This Android Java showExchangeCodeAlert(String str)v In !!!");
		handler.sendEmptyMessage(1);
	}

	public void showSubmitPlayerNameAlert(String text) {
		Log.e("opposdk",
				"This Android Java showSubmitPlayerNameAlert(String str)v In !!!");
		handler.sendEmptyMessage(3);
	}
	
	@SuppressLint("NewApi")
	public String getRandomName(){
		String[] strs = getResources().getStringArray(R.array.names);
		int index = (int)(Math.random() * 10);
		int randomNum = (int) (Math.random() * 9000 + 1000);
		return strs[index] + randomNum;
	}
	
	public void payTile(){
		handler.sendEmptyMessage(15);
	}
	
	/**
	 * Shows a fixed toast and nothing else.
	 */
	public void ShowPayTile(){
		Toast.makeText(MainActivity.mContext, "\u6682\u672a\u5f00\u901a\u8ba1\u8d39\u529f\u80fd", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each of these ad requests is posted only while HttpUtils.isAdState is true; otherwise the
	 * call does nothing.
	 */
	public void showAD(){
		if(HttpUtils.isAdState){
			handler.sendEmptyMessage(10);
		}
	}
	
	public void showBannerAD(){
		if(HttpUtils.isAdState){
			handler.sendEmptyMessage(12);
		}
	}
	
	public void showAllAD(){
		if(HttpUtils.isAdState){
			handler.sendEmptyMessage(13);
		}
	}
	
	public void closeBanner(){
		if(HttpUtils.isAdState){
			handler.sendEmptyMessage(14);
		}
	}
	
	
	/**
	 * Views and ad objects for the two overlays. mAQuery is replaced by each setUp method, so it
	 * points at whichever overlay was inflated last.
	 */
	private View myView;
	private View bgView;
	private AQuery mAQuery;
	private View myBannerView;
	private View bgBannerView;
	private NativeAd mNativeAd;
	private INativeAdData mINativeAdData;
	private INativeAdData mBannerINativeAdData;
	private NativeAd mBannerNativeAd;
	private BannerAd mBannerAd;

	/**
	 * Reached through handler code 16 when the interstitial fails. Order matters: setUpView
	 * creates mNativeAd, the window is attached, and only then is loadAd called. The window fills
	 * the screen and is not focusable, so key input is not routed to it.
	 */
	public void showPopupWindow(Context context) {
		if (!isShown && !isBanner) {
			isShown = true;
			Log.d("opposdk", "=========showPopupWindow============");
			myContext = context.getApplicationContext();
			mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
			mView = setUpView(context);
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			params.format = PixelFormat.TRANSPARENT;

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;

			mWindowManager.addView(mView, params);
			loadAd();
		}
	}

	/**
	 * Only destroys the native ad; removing the window is CloseWindow's job, so the two are called
	 * together.
	 */
	public void hidePopupWindow(){
		Log.d("opposdk", "mNativeAd ");
		if(mNativeAd != null){
			mNativeAd.destroyAd();
		}
	}
	
	/**
	 * Removes the window only while isShown is set, then clears the flag so a later request can
	 * open a new overlay.
	 */
	public void CloseWindow(){
		Log.d("opposdk", "hide " + isShown + ", " + mView);
		if (isShown && mView != null) {
			Log.d("opposdk", "hidePopupWindow");
			mWindowManager.removeView(mView);		
			isShown = false;
		}
	}
	
	private WindowManager mWindowManager = null;
	private View mView = null;

	private boolean isNoAD = false;
	/**
	 * Inflates the overlay and wires its close button to remove the window. initData then creates
	 * the native ad this overlay will load.
	 */
	private View setUpView(Context context) {
		Log.d("opposdk", "setUp view");
		View view = LayoutInflater.from(context).inflate(R.layout.activity_interstitial, null);
		mAQuery = new AQuery(this,view);

		myView = view.findViewById(R.id.native_inter_container);
		bgView = view.findViewById(R.id.native_bg_container);
		mAQuery.id(R.id.inter_close_iv).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CloseWindow();

			}
		});

		initData();
		return view;
	}

	/**
	 * isNoAD is set true in initData and cleared by onAdSuccess. If it is still true 150 ms after
	 * the request, the overlay is closed and the ad destroyed. The check runs only once.
	 */
	public void loadAd(){
		if(mNativeAd != null){
			Log.d("opposdk", "loadAd------------");
			mNativeAd.loadAd();
			// Close the window again if no ad arrived shortly after the request
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(isNoAD){
						CloseWindow();
						hidePopupWindow();
						isNoAD = false;
					}
				}
			}, 150);
		}

	}
	
	private String NATIVE_ONE_POS_ID = "33343";
	private String INTERSTITIAL_POS_ID = "33341";
	private String BANNER_POS_ID = "33340";
	/**
	 * Any previous native ad is destroyed before a new one replaces it, and the no-ad flag is
	 * raised before loading so the timeout in loadAd can see it.
	 */
	private void initData() {
		hidePopupWindow();
		isNoAD = true;
		Log.d("opposdk", "initData");
		mNativeAd = new NativeAd(this, NATIVE_ONE_POS_ID,new INativeAdListener() {

			@Override
			public void onAdError(NativeAdError error, INativeAdData data) {
				Log.d("INativeAdListener", "NativeAdError:" + error + "INativeAdData" + data);
			}

			@Override
			public void onAdFailed(NativeAdError error) {
				Log.d("INativeAdListener", "onAdFailed:" + error);
			}

			@Override
			public void onAdSuccess(List<INativeAdData> iNativeAdDataList) {
				if (iNativeAdDataList != null && iNativeAdDataList.size() > 0) {
					isNoAD = false;
					mINativeAdData = iNativeAdDataList.get(0);
					YuanSengInterstitialAd();
				}else{
					Log.d("INativeAdListener", "iNativeAdDataList:");
				}
			}
		});

	}
	
	/**
	 * Fills the overlay only when the ad data is valid. It uses the first icon file, the logo if
	 * there is one, and the title and description, with empty text for nulls. A click reports to
	 * the SDK and then closes. The close button is rebound so that it also destroys the ad, and
	 * onAdShow reports the impression.
	 */
	public void YuanSengInterstitialAd() {
		Log.d("opposdk", "YuanSengInterstitialAd:");
		if (mINativeAdData != null && mINativeAdData.isAdValid()) {
			myView.setVisibility(View.VISIBLE);
			bgView.setVisibility(View.VISIBLE);

			if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
				INativeAdFile iconFile = mINativeAdData.getIconFiles().get(0);
				mAQuery.id(R.id.inter_icon_iv).image(iconFile.getUrl(), false, true);
			}

			if (mINativeAdData.getLogoFile() != null) {
				mAQuery.id(R.id.inter_logo_iv).image(mINativeAdData.getLogoFile().getUrl(), false, true);
			}

			mAQuery.id(R.id.inter_title_tv).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : "");
			mAQuery.id(R.id.inter_desc_tv).text(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : "");

			myView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mINativeAdData.onAdClick(v);
					CloseWindow();
					hidePopupWindow();
				}
			});

			mAQuery.id(R.id.inter_close_iv).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CloseWindow();
					hidePopupWindow();
				}
			});

			mINativeAdData.onAdShow(myView);
		}
	}
	
	/**
	 * Reached through handler code 17 when the SDK banner fails. It mirrors showPopupWindow with
	 * its own window manager, view and flag.
	 */
	public void showBannerPopupWindow(Context context) {
		if (!isBanner && !isShown) {
			isBanner = true;
			Log.d("opposdk", "=========showBannerPopupWindow============");
			myContext = context.getApplicationContext();
			mBannerWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
			mBannerView = setBannerUpView(context);
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			params.format = PixelFormat.TRANSPARENT;

			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;

			mBannerWindowManager.addView(mBannerView, params);

			loadBannerAd();
		}
	}
	
	private WindowManager mBannerWindowManager = null;
	private View mBannerView = null;
	private boolean isNoBannerAD = false;
	/**
	 * Same as setUpView but for the banner layout. initBannerData creates the banner's native ad,
	 * which uses the same position id as the interstitial overlay.
	 */
	private View setBannerUpView(Context context) {
		Log.d("opposdk", "setBannerUpView");
		View view = LayoutInflater.from(context).inflate(R.layout.activity_banner, null);
		mAQuery = new AQuery(this,view);

		myBannerView = view.findViewById(R.id.native_banner_container);
		bgBannerView = view.findViewById(R.id.native_banner_bg);
		mAQuery.id(R.id.banner_close_iv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseBannerWindow();
			}
		});
		
		initBannerData();
		return view;
	}
	
	public void hideBannerPopupWindow(){
		Log.d("opposdk", "mBannerNativeAd ");
		if(mBannerNativeAd != null){
			mBannerNativeAd.destroyAd();
		}
	}
	
	public void CloseBannerWindow(){
		Log.d("opposdk", "hide " + isBanner + ", " + mBannerView);
		if (isBanner && mBannerView != null) {
			Log.d("opposdk", "CloseBannerWindow");
			mBannerWindowManager.removeView(mBannerView);		
			isBanner = false;
		}
	}
	
	/**
	 * Same 150 ms no-ad check as loadAd, using isNoBannerAD.
	 */
	public void loadBannerAd(){
		if(mBannerNativeAd != null){
			Log.d("opposdk", "loadBannerAd------------");
			mBannerNativeAd.loadAd();
			// Close the window again if no ad arrived shortly after the request
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(isNoBannerAD){
						CloseBannerWindow();
						hideBannerPopupWindow();
						isNoBannerAD = false;
					}
				}
			}, 150);
		}
		
	}
	
	/**
	 * Destroys the previous banner native ad and raises isNoBannerAD before creating the new ad.
	 */
	private void initBannerData() {
		Log.d("opposdk", "initBannerData");
		hideBannerPopupWindow();
		isNoBannerAD = true;
		mBannerNativeAd = new NativeAd(this, NATIVE_ONE_POS_ID,new INativeAdListener() {

			@Override
			public void onAdError(NativeAdError error, INativeAdData data) {
				Log.d("INativeAdListener", "NativeAdError:" + error + "INativeAdData" + data);
			}

			@Override
			public void onAdFailed(NativeAdError error) {
				Log.d("INativeAdListener", "onAdFailed:" + error);
			}

			@Override
			public void onAdSuccess(List<INativeAdData> iNativeAdDataList) {
				if (iNativeAdDataList != null && iNativeAdDataList.size() > 0) {
					mBannerINativeAdData = iNativeAdDataList.get(0);
					isNoBannerAD = false;
					YuanSengBannerAd();
				}else{
					Log.d("INativeAdListener", "iNativeAdDataList:");
				}
			}
		});

	}
	
	/**
	 * A tap on the background only closes the overlay. A tap on the ad container first reports the
	 * click to the SDK, then closes and destroys the ad.
	 */
	public void YuanSengBannerAd() {
		Log.d("opposdk", "YuanSengBannerAd:");
		if (mBannerINativeAdData != null && mBannerINativeAdData.isAdValid()) {
			bgBannerView.setVisibility(View.VISIBLE);
			myBannerView.setVisibility(View.VISIBLE);
			if (mBannerINativeAdData.getIconFiles() != null && mBannerINativeAdData.getIconFiles().size() > 0) {
				INativeAdFile iconFile = mBannerINativeAdData.getIconFiles().get(0);
				mAQuery.id(R.id.banner_icon_iv).image(iconFile.getUrl(), false, true);
			}

			if (mBannerINativeAdData.getLogoFile() != null) {
				mAQuery.id(R.id.banner_logo_iv).image(mBannerINativeAdData.getLogoFile().getUrl(), false, true);
			}

			mAQuery.id(R.id.banner_title_tv).text(mBannerINativeAdData.getTitle() != null ? mBannerINativeAdData.getTitle() : "");
			mAQuery.id(R.id.banner_desc_tv).text(mBannerINativeAdData.getDesc() != null ? mBannerINativeAdData.getDesc() : "");

			bgBannerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CloseBannerWindow();
					hideBannerPopupWindow();
				}
			});

			myBannerView.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					mBannerINativeAdData.onAdClick(v);
					CloseBannerWindow();
					hideBannerPopupWindow();
				}
			});

			mAQuery.id(R.id.banner_close_iv).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideBannerPopupWindow();
					CloseBannerWindow();
				}
			});

			mBannerINativeAdData.onAdShow(myBannerView);
		}
	}
	
	/**
	 * Created and loaded once; onAdReady shows it. Later calls only call showAd on the same
	 * instance. onAdFailed posts code 16, which opens the native-ad overlay instead.
	 */
	InterstitialAd iad;
	private void InterstitialAD() {
		Log.d("opposdk", "=========InterstitialAD=============");
		if(iad == null){
			iad = new InterstitialAd(this, INTERSTITIAL_POS_ID);
			iad.setAdListener(new IInterstitialAdListener() {

				@Override
				public void onAdClick() {
					Log.d("IInterstitialAdListener", "onAdClick");
				}

				@Override
				public void onAdClose() {
					Log.d("IInterstitialAdListener", "onAdClose");
				}

				@Override
				public void onAdFailed(String errMsg) {
					handler.sendEmptyMessage(16);
					Log.d("IInterstitialAdListener", "onAdFailed:errMsg=" + errMsg);
				}

				@Override
				public void onAdReady() {
					Log.d("IInterstitialAdListener", "onAdReady");
					iad.showAd();
				}

				@Override
				public void onAdShow() {
					Log.d("IInterstitialAdListener", "onAdShow");
				}
			});
			iad.loadAd();
		}else{
			iad.showAd();
		}
		
	}
	
	/**
	 * Posts code 13, which the handler routes to InterstitialAD.
	 */
	public void showBanner(){
		handler.sendEmptyMessage(13);
		
	}
	private RelativeLayout bannerContainer;
	/**
	 * Any earlier banner is destroyed and its container removed before a new container is added
	 * over the content. The ad view is aligned to the bottom at full width with a 160-pixel left
	 * margin. Failure posts code 17, which opens the banner overlay.
	 */
	private void BannerAd() {

		if (mBannerAd != null) {
			mBannerAd.destroyAd();
			((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
		}
		bannerContainer = new RelativeLayout(this);
		RelativeLayout.LayoutParams parentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(bannerContainer, parentLayoutParams);

		mBannerAd = new BannerAd(this, BANNER_POS_ID);
		mBannerAd.setAdListener(new IBannerAdListener() {

			@Override
			public void onAdClick() {}

			@Override
			public void onAdFailed(String errMsg) {
				handler.sendEmptyMessage(17);
			}

			@Override
			public void onAdShow() {
				
			}

			@Override
			public void onAdClose() {
			}

			@Override
			public void onAdReady() {
			}
		});

		View bannerAdView = mBannerAd.getAdView();

		if (null != bannerAdView) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.setMargins(160, 0, 0, 0);
			bannerContainer.addView(bannerAdView, layoutParams);
		}
		mBannerAd.loadAd();
	}
	
	/**
	 * Overlay windows are added through the window service, not the activity's view tree, so they
	 * are removed explicitly before all ads are destroyed.
	 */
	@Override
	protected void onDestroy() {
		CloseWindow();
		CloseBannerWindow();
		if(mBannerAd != null){
			mBannerAd.destroyAd();
		}
		if(mNativeAd != null){
			mNativeAd.destroyAd();
		}
		if(mBannerNativeAd != null){
			mBannerNativeAd.destroyAd();
		}
		super.onDestroy();
	}

	/**
	 * Destroys the SDK banner but leaves its container attached; the next BannerAd call removes
	 * it.
	 */
	public void closeBannerAD(){
		if(mBannerAd != null)
			mBannerAd.destroyAd();
		Log.d("opposdk", "=========closeBannerAD=============");
	}
}
