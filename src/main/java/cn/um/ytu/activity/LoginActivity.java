/*
 * Login screen. It checks that both fields are filled, sends the credentials through
 * UserUtil.LoginByNet and, when "success" is true, computes the remaining traffic. It then saves
 * the config, sets ClientApp.user and opens MainActivity with IS_SHOW_NOTE false before finishing.
 * Two text watchers swap each field's icon to a highlighted drawable while it holds text. The
 * clear icon empties the username field, and the register link opens RegisterActivity.
 */
package cn.um.ytu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.um.ytu.ClientApp;
import cn.um.ytu.R;
import cn.um.ytu.bean.User;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.utils.UserUtil;

import com.alibaba.fastjson.JSONObject;
import com.yolanda.nohttp.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText mUserNameEt,mPasswordEt;

	private Button mLoginBt;
	private ImageView mClearBt,mUserIco,mPwdIco;
	private TextView mRegUserBt;
	private AppConfig appConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}
	private void initView(){
		mUserIco  = (ImageView) findViewById(R.id.loginAc_user_ico);
		mPwdIco  = (ImageView) findViewById(R.id.loginAc_pwd_ico);
		mUserNameEt  = (EditText) findViewById(R.id.loginAc_usernameEt);
		mPasswordEt  = (EditText) findViewById(R.id.loginAc_passwordEt);
		mClearBt  = (ImageView) findViewById(R.id.loginAc_clear);
		mRegUserBt  = (TextView) findViewById(R.id.loginAc_regUser);
		mLoginBt  = (Button) findViewById(R.id.loginAc_loginBt);
		mClearBt.setOnClickListener(this);
		mLoginBt.setOnClickListener(this);
		mRegUserBt.setOnClickListener(this);
		
		mUserNameEt.addTextChangedListener(new UserNamewatcher());
		mPasswordEt.addTextChangedListener(new PwdNamewatcher());
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.loginAc_clear:{
				// Setting empty text also fires UserNamewatcher, which resets the user icon to its
				// plain drawable.
				mUserNameEt.setText("");
				break;
			}
			case R.id.loginAc_regUser:{
				startActivity(new Intent(this,RegisterActivity.class));
				break;
			}
			case R.id.loginAc_loginBt:{
				checkData();
				break;
			}
		}
	}
	private void checkData(){
		final String userName = mUserNameEt.getText().toString();
		final String passWord = mPasswordEt.getText().toString();
		// The username is checked before the password, so only one toast appears even when both
		// are empty.
		if(TextUtils.isEmpty(userName)){
			showToast("账号不能为空");
		}else if(TextUtils.isEmpty(passWord)){
			showToast("密码不能为空");
			///---框架网络请求---
		} else{
			  // Only reached when both fields are non-empty; the listener runs once the reply
			  // arrives.
			  UserUtil.LoginByNet(this, userName, passWord, new HttpListener<String>() {
				  @Override
				  public void onSucceed(int what, Response<String> response) {
					  // Any exception, such as a null parse result or a missing "content", is
					  // caught and its text shown, so the screen stays open.
					  try{
					  	  JSONObject result = JSONObject.parseObject(response.get());
					  	  boolean success = result.getBooleanValue("success");
					  	  if(success){
					  		  JSONObject content =  result.getJSONObject("content");
					  		  Login(userName,passWord,content);
					  	  }else {
							  	  // A reply with "success" false means the credentials were
							  	  // rejected, and the user stays here to retry.
							  	  showToast("账号或者密码不正确噢，请重新输入");
					  	  }
					  }catch(Exception e){
						  showToast(e.toString());
					  }
				  }
				  @Override
				  public void onFailed(int what, String url, Object tag,Exception exception, int responseCode, long networkMillis) {
					  // Network failure gives a generic error toast, and nothing is saved.
					  showToast("网络错误");
				  }
			  },true);
		  }
		  
	}
	private void Login(String userName,String passWord,JSONObject User){
		long AllBytes = User.getLongValue("AllBytes");
		long UsingBytes = User.getLongValue("UsingBytes");
		// For example, AllBytes 2,000,000,000 minus UsingBytes 500,000,000 gives 1,500,000,000
		// bytes remaining.
		final long RemainingTraffic = AllBytes-UsingBytes;
		final String OverdueDate = User.getString("LimitedDate");
		UserUtil.saveConfig(userName, passWord, RemainingTraffic, AllBytes, OverdueDate);
		User user  = new User(
				userName, passWord, AllBytes,
				RemainingTraffic, OverdueDate) ;
		// ClientApp.user is assigned before startMain, so the next screen finds it already set.
		ClientApp.user = user;
	  	startMain();
	}
	
	private void startMain(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.IS_SHOW_NOTE,false);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from MainActivity does
		// not return here.
		finish();
	}
	private void saveConfig(String userName,String passWord,long UsingBytes,long AllBytes,String LimitedDate){
		appConfig.putString("username", userName);
		appConfig.putString("password", passWord);
		appConfig.putLong ("UsingBytes", UsingBytes);
		appConfig.putLong ("AllBytes", AllBytes);
		appConfig.putString("LimitedDate", LimitedDate);
	}
	
	/**
	 * Only afterTextChanged acts: it tests the whole text after every edit and picks the plain or
	 * highlighted user icon.
	 */
	class UserNamewatcher implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			
			if(TextUtils.isEmpty(s.toString())){
				mUserIco.setBackgroundResource(R.drawable.login_user);
			}else{
				mUserIco.setBackgroundResource(R.drawable.login_user_hightlighted);
			}
		}
		
	}
	/**
	 * Same rule as UserNamewatcher, applied to the password field's key icon.
	 */
	class PwdNamewatcher implements TextWatcher{
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			
			if(TextUtils.isEmpty(s.toString())){
				mPwdIco.setBackgroundResource(R.drawable.login_key);
			}else{
				mPwdIco.setBackgroundResource(R.drawable.login_key_hightlighted);
			}
		}
		
	}
}
