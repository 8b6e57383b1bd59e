/*
 * Shows a two-button confirm dialog without a title bar, on a transparent background and 82% of
 * the screen width. Title, HTML message and both button labels survive re-creation through the
 * saved state, but the callback does not. One shared click listener tells the buttons apart by
 * view id. It calls onOkClick or onCancelClick when a callback exists and then always dismisses.
 * set() may only be used after onActivityCreated has bound the views.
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

public class AlertDialogTow extends DialogFragment {
	private Activity mActivity;
	private View mView;
	private TextView mTitleTv;
	private TextView mContentv;
	private Button mOkBt,mCancelBt;
	private String mTitle,mNotice,mOkBtName,mCancelBtName;
	/**
	 * Null in a dialog that the system re-created; its buttons then only dismiss.
	 */
	private onOk_CancelBtClick mOnBtClick;
	/**
	 * Used by the system to re-create a shown dialog after a rotation or a restart. The texts come
	 * back from the saved state, the listener does not.
	 */
	public AlertDialogTow() {
	}
	public AlertDialogTow(Activity mActivity,String mTitle,String mNotice,String mOkBtName,String mCancelBtName,onOk_CancelBtClick mOnBtClick) {
		this.mActivity=mActivity;
		this.mTitle=mTitle;
		this.mNotice=mNotice;
		this.mOkBtName=mOkBtName;		
		this.mCancelBtName=mCancelBtName;
		this.mOnBtClick=mOnBtClick;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
			mNotice = savedInstanceState.getString("notice");
			mOkBtName = savedInstanceState.getString("okBtName");
			mCancelBtName = savedInstanceState.getString("cancelBtName");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", mTitle);
		outState.putString("notice", mNotice);
		outState.putString("okBtName", mOkBtName);
		outState.putString("cancelBtName", mCancelBtName);
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  
    	mView= inflater.inflate(R.layout.dialog_alert_tow,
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
        // Truncated to int, for example 720 pixels wide gives 590 (720 × 0.82 = 590.4).
        p.width = (int) (point.x * 0.82);  
        getDialog().getWindow().setAttributes(p);     
    }  
	/**
	 * This changes only the OK button's label; the cancel label stays as set in initView.
	 */
	public void set(String Title,String content,String btName) {
		Log.v("dialog", "set");
		mOkBt.setText(btName);
		mTitleTv.setText(Title);
		mContentv.setText(Html.fromHtml(content));
	}
	/**
	 * Both buttons get the same listener object, which is created as a field initialiser and
	 * therefore exists before this runs.
	 */
	private void initView() {
		mCancelBt=(Button) getView().findViewById(R.id.dialogTowAlertCancelButton);		
		mCancelBt.setText(mCancelBtName);
		mTitleTv=(TextView) getView().findViewById(R.id.dialog_alert_tow_Title);
		mTitleTv.setText(mTitle);
		mContentv=(TextView) getView().findViewById(R.id.dialog_alert_tow_Content);
		mContentv.setText(Html.fromHtml(mNotice));
		mOkBt=(Button) getView().findViewById(R.id.dialogTowAlertOkButton);
		mOkBt.setText(mOkBtName);
		mOkBt.setOnClickListener(clickListener);
		mCancelBt.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ids other than the two buttons fall through with no action.
			switch (v.getId()) {
			case R.id.dialogTowAlertOkButton:
				if (mOnBtClick != null)
				mOnBtClick.onOkClick();
				// Dismissal follows the callback, so the callback runs while the dialog is still
				// attached.
				dismiss();
				break;
			case R.id.dialogTowAlertCancelButton:
				if (mOnBtClick != null)
				mOnBtClick.onCancelClick();
				dismiss();
				break;
			}
		}
	};
	/**
	 * The caller implements this to react to the OK or cancel button; the dialog itself closes
	 * after either callback.
	 */
	public interface onOk_CancelBtClick{
		public void onOkClick();
		public void onCancelClick();
	}
}
