/*
 * Runs the launch screen: it starts a version-update check, makes sure a password file exists on
 * disk, and initialises push messaging. Navigation waits for the update listener. When the user
 * cancels the check, or the check reports the latest version, eventUser reads the stored
 * credentials. With credentials it logs in over the network and opens MainActivity on success or
 * LoginActivity on rejection. Without credentials it goes straight to LoginActivity. The result of
 * a successful login is stored in the shared ClientApp.user and in local config.
 */
package cn.um.ytu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.um.ytu.ClientApp;
import cn.um.ytu.R;
import cn.um.ytu.bean.User;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.utils.FileUtil;
import cn.um.ytu.utils.JsonUtil;
import cn.um.ytu.utils.UserUtil;

import com.alibaba.fastjson.JSONObject;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.yolanda.nohttp.Response;

import java.io.IOException;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Shared config singleton, set in onCreate before any helper that reads paths or stored values
	 * from it.
	 */
	private AppConfig appConfig;
	private String TAG="WelcomeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		appConfig = AppConfig.getInstance();
		// initUpdate only registers the listener and starts an asynchronous check, so onCreate
		// returns at once and navigation happens later from the listener.
		initUpdate();
		initProFile();
		
		JPushInterface.init(mContext);
	}
	private void initProFile() {
		try {
			// The asset copy is made only once; later launches reuse the file. ProUserPwdPath is
			// left unset if reading the asset or writing the file throws.
			String path = appConfig.APP_PATH_ROOT + "/pw.txt";
			if (FileUtil.fileExists(path)) {
				Log.v(TAG, "密码配置文件存在！");
				appConfig.ProUserPwdPath = path;
			} else {
				FileUtil.saveFile(getResources().getAssets().open("pw.txt"),
						path);
				Log.v(TAG, path);
				appConfig.ProUserPwdPath = path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从本地读出账号和密码
	 * @return
	 */
	private User readConfig(){
		// An empty string is the default, so a missing key and an empty value both count as
		// absent, and either one makes this return null.
		String userName=appConfig.getString("username", "");
		String passWord=appConfig.getString("password", "");
		User user=null;
		if(!userName.equals("") && !passWord.equals("")){
			long usingBytes= appConfig.getLong("UsingBytes", 0);
			long allBytes= appConfig.getLong("AllBytes", 0);
			String limitedDate= appConfig.getString("LimitedDate", "");
			user=new User(userName, passWord, allBytes, usingBytes, limitedDate);
		}
		return user;
	}
	/**
	 * 启动主页
	 * @param user
	 */
	private void startMain(final User user){
		ClientApp.user=user;
		// The flag passed last and the thread that runs these callbacks are set inside UserUtil.
		UserUtil.LoginByNet(this, user.Name, user.Pwd, new HttpListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				JSONObject object=JsonUtil.parseObject(response.get());
				if(object!=null&&object.getBooleanValue("success")){
					saveUser(user.Name,user.Pwd,object.getJSONObject("content"));
					Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
					intent.putExtra(MainActivity.IS_SHOW_NOTE, false);
					startActivity(intent);
				}else{
					startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
				}
				// Finishing after either branch removes the welcome screen from the back stack.
				finish();
				
			}
			@Override
			public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
					long networkMillis) {
				// On a network failure the screen only shows a toast and stays open; nothing
				// retries the login.
				showToast("您的网络出现了故障，请确保网络通畅后再启动应用！");
			}
		}, false);
	}
	private void saveUser(String userName, String passWord, JSONObject jsonObject) {
		long AllBytes=jsonObject.getLongValue("AllBytes");
		long UsingBytes=jsonObject.getLongValue("UsingBytes");
		// The server's UsingBytes is turned into remaining traffic, for example AllBytes 1000 and
		// UsingBytes 300 give 700. That value fills the remaining-traffic slot of User.
		UsingBytes=AllBytes-UsingBytes;
		String LimitedDate=jsonObject.getString("LimitedDate");
		UserUtil.saveConfig(userName, passWord,UsingBytes, AllBytes, LimitedDate);
		ClientApp.user=new User(userName, passWord, AllBytes, UsingBytes, LimitedDate);
	}
	private void initUpdate() {
		PackageManager packagemanager = getPackageManager();
		String packName = getPackageName();
		PackageInfo packageinfo = null;
		try {
			packageinfo = packagemanager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionCode = packageinfo.versionCode;
		String versionName = packageinfo.versionName;
		Log.v(TAG, versionCode + "版本号");
		Log.v(TAG, "需要更新");

		// 设置监听接口
		SUS.setSUSListener(new SUSListener() {

			@Override
			public void onUpdateNotification(EventType eventType, String param, Object reserveParam) {
				switch (eventType) {
				case SUS_DOWNLOADPROGRESS:
					if (reserveParam != null) {
						Bundle bundle = (Bundle) reserveParam;
						String filename = bundle.getString("filename");
						int rate = bundle.getInt("rate");
						long filesize = bundle.getLong("filesize");
						long downloadsize = bundle.getLong("downloadsize");

					}
					break;

				default:
					break;
				}
				// 打印日志，方便调试收到的相关自定义消息
				String reserveParamInfo = null;
				if (reserveParam != null)
					reserveParamInfo = reserveParam.toString();
				Log.v("welcome",
						"eventType=" + eventType.toString() + "  ;param1=" + param + ";  reserveParamInfo="
								+ reserveParamInfo);

				// 根据SUS消息做自定义处理
				if (param.indexOf("cancel") != -1) {// 如果用户取消更新检查服务
					eventUser();
				}else if (param.indexOf("LATESTVERSION") != -1) {
					// Clearing the listener keeps later notifications from calling eventUser a
					// second time. The 2000 ms delay keeps the welcome screen visible before
					// moving on.
					SUS.setSUSListener(null);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							eventUser();
						}
					}, 2000);
				}

			}
		});

		// 启动
		SUS.AsyncStartVersionUpdate(this);

	}
	/**
	 * This is the only route from the update check into login. A User is built only when both
	 * stored name and password are non-empty.
	 */
	private void eventUser(){
		User user=readConfig();
		if(user!=null){
			ClientApp.user=user;
			startMain(user); 
		}else{
			startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
			finish();
		}
	}
}
