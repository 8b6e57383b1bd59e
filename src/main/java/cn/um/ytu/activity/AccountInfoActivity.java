/*
 * Shows the signed-in user's name, remaining traffic in MB and the time left before the account
 * expires. It first draws the cached ClientApp.user, then logs in again over the network and
 * redraws with the returned figures. Switching account clears the stored user config, opens
 * LoginActivity and finishes both this screen and the activity held in activitySRF. A successful
 * password change in ChangePwdDialog runs the same switch.
 */
package cn.um.ytu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.um.ytu.ClientApp;
import cn.um.ytu.R;
import cn.um.ytu.bean.User;
import cn.um.ytu.dialog.ChangePwdDialog;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.utils.JsonUtil;
import cn.um.ytu.utils.UserUtil;

import com.alibaba.fastjson.JSONObject;
import com.yolanda.nohttp.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mUserName,mByteTv,mLimitDateTv;
	private Button mSwitchAccBt,mChangePwdBt;
	/**
	 * Fragment tag under which ChangePwdDialog is shown.
	 */
	private final static String TAG ="AccountInfoActivity_changePwd";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		setHead(getString(R.string.account), true);
		// initView must run before setData, because setData writes into the views it looks up;
		// setData then shows the cached user before the network reply arrives.
		initView();
		setData();
		getUserByNet();
	    
		mSwitchAccBt.setOnClickListener(this);
		mChangePwdBt.setOnClickListener(this);
	}
	
	/**
	 * Repeats the login with the stored name and password to fetch fresh traffic and expiry.
	 * Failures are ignored, so the cached values stay on screen.
	 */
	private void getUserByNet() {//只有请求网络
	    UserUtil.LoginByNet(this, ClientApp.user.Name, ClientApp.user.Pwd, new HttpListener<String>() {
	    	@Override
	    	public void onSucceed(int what, Response<String> response) {
	    		readUserByJson(response);
	    	}
	    	@Override
	    	public void onFailed(int what, String url, Object tag,Exception exception, int responseCode, long networkMillis) {
	    	}
	    }, true);
	  }
	    
	    private void readUserByJson(Response<String> response){
	    	JSONObject result = JsonUtil.parseObject(response.get());
	    	// A null parse result or a false or missing "success" leaves the current display
	    	// unchanged.
	    	boolean success = result != null && result.getBooleanValue("success");
			if(success){
				JSONObject content =  result.getJSONObject("content");
				saveUser(ClientApp.user.Name,ClientApp.user.Pwd,content);
	    	}
	    }
    private void saveUser(String userName,String passWord,JSONObject User){
    	long AllBytes = User.getLongValue("AllBytes");
		long UsingBytes = User.getLongValue("UsingBytes");
		// For example, AllBytes 5,000,000,000 minus UsingBytes 1,200,000,000 gives 3,800,000,000
		// bytes remaining.
		final long RemainingTraffic = AllBytes-UsingBytes;
		final String OverdueDate = User.getString("LimitedDate");
		// The config is saved and ClientApp.user replaced before setData, so this screen and later
		// screens read the same refreshed values.
		UserUtil.saveConfig(userName, passWord, RemainingTraffic, AllBytes, OverdueDate);
		ClientApp.user =new User(userName, passWord, AllBytes, RemainingTraffic, OverdueDate);
		setData();
    }
	private void setData(){
		User user = ClientApp.user;
		mUserName.setText(String.format(getString(R.string.dear_account),user.Name));
		// Converts bytes to decimal MB with integer division: 3,800,000,000 / 1000 / 1000 = 3800.
		mByteTv.setText(String.valueOf(user.RemainingTraffic/1000/1000));
		// An expiry string containing "00-00-00" is treated as an account with no expiry, and the
		// no_over_time_ text is shown instead of a countdown.
		if(user.OverdueDate.indexOf("00-00-00")!=-1){
			mLimitDateTv.setText(getString(R.string.no_over_time_));
		}else{
			SimpleDateFormat myFmt1=new SimpleDateFormat("yy-MM-dd HH:mm:ss");  
			Date now = new Date();
	        long days,hours,minutes,sub;
	        try {
	        					Date date = myFmt1.parse(user.OverdueDate);
	        					// sub is the number of milliseconds until expiry. Splitting
	        					// 90,061,000 gives 1 day, then 3,661,000 left gives 1 hour, then
	        					// 61,000 left gives 1 minute. A past expiry yields zero or
	        					// negative parts.
	        					sub = (date.getTime()-now.getTime());
	        					days = sub/(1000*60*60*24);  
	        					hours = (sub-(1000*60*60*24)*days)/(1000*60*60);  
	        					minutes = (sub-(1000*60*60*24)*days-(1000*60*60)*hours)/(1000*60);  
	        					mLimitDateTv.setText(String.format(getString(R.string.over_time_),days+"天"+hours+"小时"+minutes+"分钟",user.OverdueDate));
	        				 	
	        				} catch (ParseException e) {
		
		      				  // On a parse failure the expiry text keeps its previous content.
		      				  e.printStackTrace();
	       				    }
	    }
		
	}
	private void initView(){
		mUserName = (TextView) findViewById(R.id.account_userTv);
		mByteTv = (TextView) findViewById(R.id.account_ByteTv);
		mLimitDateTv = (TextView) findViewById(R.id.account_limitDateTv);
		mSwitchAccBt = (Button) findViewById(R.id.account_switch_accBt);
		mChangePwdBt = (Button) findViewById(R.id.account_change_pwdBt);
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.account_switch_accBt:{
				switchAccount();
				
				break;
			}
			case R.id.account_change_pwdBt:{
				// On success the dialog calls switchAccount, which sends the user back to the
				// login screen.
				new ChangePwdDialog(this, new ChangePwdDialog.onSucceed() {
					@Override
					public void onSucceed() {
						switchAccount();
					}
				}).show(getFragmentManager(), TAG);
				break;
			}
		}
	}
	/**
	 * Clearing the config before opening LoginActivity means the login screen starts without
	 * stored credentials.
	 */
	private void switchAccount(){
		UserUtil.clearUserConfig();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	    // Also finishes the activity that the soft reference still holds, so Back cannot return to
	    // it.
	    if(activitySRF.get()!=null)
	    	activitySRF.get().finish();
	}
}
