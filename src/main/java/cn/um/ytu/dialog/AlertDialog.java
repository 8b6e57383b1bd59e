/*
 * Shows a one-button dialog without a title bar, on a transparent background and 82% as wide as
 * the screen. Title, HTML-formatted message and button label are kept in fields and written to the
 * saved state, so a re-created dialog shows the same texts. onCreateView inflates the layout.
 * onActivityCreated then binds the views through initView, and only after that may set() be
 * called, since the view fields are null before. Without a click listener the button just
 * dismisses.
 */
package cn.um.ytu.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.um.ytu.R;

public class AlertDialog extends DialogFragment {
	private Activity mActivity;
	private View mView;
	private TextView mTitleTv;
	private TextView mContentv;
	private Button mOkBt;
	private String mTitle,mNotice,mBtName;
	private View.OnClickListener mOnClickListener;
	/**
	 * Used by the system to re-create a shown dialog after a rotation or a restart. The texts come
	 * back from the saved state, the listener does not, so the button then just dismisses.
	 */
	public AlertDialog() {
	}
	public AlertDialog(Activity mActivity,String mTitle,String mNotice,String mBtName,View.OnClickListener mOnClickListener) {
		this.mActivity=mActivity;
		this.mTitle=mTitle;
		this.mNotice=mNotice;
		this.mBtName=mBtName;
		this.mOnClickListener=mOnClickListener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
			mNotice = savedInstanceState.getString("notice");
			mBtName = savedInstanceState.getString("btName");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", mTitle);
		outState.putString("notice", mNotice);
		outState.putString("btName", mBtName);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// The window changes are made before the view is returned, so they apply before the dialog
    	// is shown.
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	mView= inflater.inflate(R.layout.dialog_alert,
                container, false);
        return mView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    Log.v("dialog", "onActivityCreated");
	   initView();
	}	
	public void onStart() {  
        super.onStart();  
          
        WindowManager m = getActivity().getWindowManager();  
        Display d= m.getDefaultDisplay();  
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();  
        Point point = new Point();
        d.getSize(point);
        // Width is truncated to int, for example a 1080-pixel-wide display gives 885 (1080 × 0.82
        // = 885.6).
        p.width = (int) (point.x * 0.82);  
        getDialog().getWindow().setAttributes(p);     
    }  
	/**
	 * Calling this before onActivityCreated fails on null view fields. It also replaces the
	 * listener on the button only; the stored mOnClickListener field keeps its old value.
	 */
	public void set(String Title,String content,String btName, View.OnClickListener onClickListener) {
		Log.v("dialog", "set");
		mOkBt.setText(btName);
		mTitleTv.setText(Title);
		// The content is parsed as HTML, so markup such as tags renders and a literal '<' in plain
		// text must be escaped.
		mContentv.setText(Html.fromHtml(content));
		if(onClickListener!=null)
		mOkBt.setOnClickListener(onClickListener);
		else {
			mOkBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * Fills the views from the fields, which at this point hold either the constructor arguments
	 * or the values restored in onCreate.
	 */
	private void initView() {
		mTitleTv=(TextView) getView().findViewById(R.id.dialogAlertTitle);
		mTitleTv.setText(mTitle);
		mContentv=(TextView) getView().findViewById(R.id.dialogAlertContent);
		mContentv.setText(Html.fromHtml(mNotice));
		mOkBt=(Button) getView().findViewById(R.id.dialogAlertButton);
		mOkBt.setText(mBtName);
		if(mOnClickListener!=null)
		mOkBt.setOnClickListener(mOnClickListener);
		else {
			mOkBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}
	/**
	 * Takes effect only if called before initView, because initView copies the field onto the
	 * button once.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
	
}
