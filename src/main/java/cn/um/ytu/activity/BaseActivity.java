/*
 * Base for the app's screens: it keeps the activity as mContext, wires the shared title bar and
 * reuses a single Toast for messages. It also forwards onResume and onPause to JPushInterface.
 * Subclasses call setHead after setContentView, because setHead looks up the title-bar views in
 * the content layout.
 */
package cn.um.ytu.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.um.ytu.R;

import java.lang.ref.SoftReference;

public class BaseActivity extends Activity{
	protected Context mContext ;
	private TextView mBackBt = null,mTitleTv = null;
	private Toast mToast,mToastForever;
	private boolean mToastForeverIsShow = false ;
	/**
	 * Static soft reference that subclasses read to finish another screen. The garbage collector
	 * may clear it, so get() can return null.
	 */
	public static SoftReference<Activity> activitySRF = null;//当前运行的activity
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	/**
	 * @param isBack 是否显示返回键
	 */
	protected void setHead(String Title,final Boolean isBack){
		if(isBack){
			if( mBackBt == null)
				mBackBt = (TextView) findViewById(R.id.title_backBt);
			// Pressing back finishes the current screen.
			mBackBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// The title text is only written on the first call, while mTitleTv is still unset.
		if(mTitleTv == null){
			mTitleTv = (TextView) findViewById(R.id.title_titleTv);
			mTitleTv.setText(Title);
		}
	}
	
	
	public void showToast(String content){
		// The same Toast is reused, so each call replaces its text rather than creating a new
		// toast.
		if(mToast == null){
			mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		}
		mToast.setText(content);
		mToast.show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(mContext);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
	}
}
