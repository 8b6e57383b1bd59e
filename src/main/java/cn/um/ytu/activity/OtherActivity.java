/*
 * Menu screen. Its header shows the remaining traffic in MB and the days until expiry, both read
 * from ClientApp.user. Its items open account info (finishing this screen), the usage ranking and
 * the video screen, start the feedback flow, run an update check or show an about toast. initView
 * runs before initUserInfo because initUserInfo writes into mUserInfoTv.
 */
package cn.um.ytu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.um.ytu.ClientApp;
import cn.um.ytu.R;
import cn.um.ytu.bean.User;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.lenovo.lps.sus.SUS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherActivity extends BaseActivity  implements View.OnClickListener{
	View mItem_my,mItem_feedback,mItem_updata,mItem_about,mItem_video,mItem_UserUsingRank;
	TextView mUserInfoTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		initView();
		initUserInfo();
		setHead(getString(R.string.other), true);
	}
	private void initUserInfo(){
		User user =  ClientApp.user;
		SimpleDateFormat myFmt1=new SimpleDateFormat("yy-MM-dd HH:mm:ss");  
		Date now = new Date();
        // days ends as whole days until expiry, -1 for the "00-00-00" no-expiry case, or 0 when
        // parsing fails.
        long days = 0;
        try {
        					if(user.OverdueDate.indexOf("00-00-00")==-1){
        						Date date = myFmt1.parse(user.OverdueDate);
        						// Integer division truncates: an expiry 3.5 days away gives
        						// 302,400,000 / 86,400,000 = 3.
        						days =(date.getTime()-now.getTime())/(1000*60*60*24);  
        					}else{
        						days = -1;
        					}
        				} catch (ParseException e) {
	      				  e.printStackTrace();
       				    }
        // Decimal MB; for example, 1,500,000,000 bytes shows as 1500.
        long usinMb = (user.RemainingTraffic) /1000L /1000L;
        // A days value of -1 picks the never-expires wording; any other value is shown as a count
        // of days.
        if(days==-1)
        	mUserInfoTv.setText(String.format(getResources().getString(R.string.my_user2), usinMb,"账户不会"));
        else
        	mUserInfoTv.setText(String.format(getResources().getString(R.string.my_user2), usinMb,days+"天后"));
	}
	private void initView(){
		mUserInfoTv = (TextView) findViewById(R.id.otherAc_userInfoTv);
		mItem_my = findViewById(R.id.otherAc_myuser);
		mItem_feedback  = findViewById(R.id.otherAc_feedback);
		mItem_updata = findViewById(R.id.otherAc_updata );
		mItem_about = findViewById(R.id.otherAc_about);
		mItem_video = findViewById(R.id.otherAc_video);
		mItem_UserUsingRank = findViewById(R.id.otherAc_UserUsingRank);
		mItem_UserUsingRank.setOnClickListener(this);
		mItem_video.setOnClickListener(this);
		mItem_feedback.setOnClickListener(this);
		mItem_my.setOnClickListener(this);
		mItem_updata.setOnClickListener(this);
		mItem_about.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.otherAc_myuser:{
				startActivity(new Intent(this,AccountInfoActivity.class));
				// Finishing here means Back from the account screen does not return to this menu.
				finish();
				break;
			}
			case R.id.otherAc_UserUsingRank:{
				startActivity(new Intent(this,UserUsingRankActivity.class));
				break;
			}
			case R.id.otherAc_video:{
				startActivity(new Intent(this,PlayVideo.class));
				break;
			}
			case R.id.otherAc_feedback:{
				Feedback();
				break;
			}
			case R.id.otherAc_updata:{
				updata();
				break;
			}
			case R.id.otherAc_about:{
				showToast("欢迎您使用云兔，您的满意就是我们最大的宗旨。");
				break;
			}
		}
	}
	
	/**
	 * Reads this app's own versionCode from PackageManager and passes it to SUS, which checks for
	 * an update asynchronously; the toast shows right away, without waiting for the result.
	 */
	private void updata(){
		/*-----自动更新
		 * 获取当前软件版本
		 * */
       PackageManager packagemanager = getPackageManager();
       String packName= this.getPackageName();       
         
       PackageInfo packageinfo = null;  
         
       try {  
           packageinfo = packagemanager.getPackageInfo(packName, 0);        
       } catch (PackageManager.NameNotFoundException e) {  
           e.printStackTrace();         
       }
       
       int versionCode = packageinfo.versionCode;
       String versionName = packageinfo.versionName;
       
       // The listener is set to null before the check starts.
       SUS.setSUSListener(null);  //检测更新  
       SUS.AsyncStartVersionUpdateByAppKey(mContext, "YOUR_SUS_APP_KEY",  
                                              versionCode, null);  
    
       showToast("检测更新");
	}
	
	/**
	 * Applies every feedback setting first (theme colours, removing "uid", the contact set to the
	 * user name, the extra info) and only then initialises and opens the feedback screen with the
	 * application context.
	 */
	private void Feedback() {
		
		// 修改默认配置，更换“反馈列表”等按钮颜色
        Map<String, String> uiCustomInfoMap = new HashMap<String, String>();
        uiCustomInfoMap.put("themeColor", "#8BB5C1");
        uiCustomInfoMap.put("bgColor", "#F5F9F7");
        FeedbackAPI.setUICustomInfo(uiCustomInfoMap);
        
        FeedbackAPI.mFeedbackCustomInfoMap.remove("uid");

        // 设置联系人为当前用户名
        FeedbackAPI.setCustomContact(ClientApp.user.Name, true);

        // 设置自定义插件内容
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("用户", ClientApp.user.Name);
        } catch (JSONException e) {
            e.printStackTrace();
        }  
        FeedbackAPI.setAppExtInfo(jsonObject);

        // 启动反馈
        FeedbackAPI.initAnnoy(ClientApp.getInstance(), "YOUR_FEEDBACK_APP_KEY");
        FeedbackAPI.openFeedbackActivity(ClientApp.getInstance());
	 }
}
