/*
 * A shared alert popup that shows a line of text near the top of the screen, centred horizontally.
 * getInstance builds the view once; show creates a PopupWindow on the first call and, while one is
 * open, only replaces the text. dismiss closes it at once or after a delay, and isShow records
 * whether a popup is believed to be open, so later show calls know which path to take.
 */
package cn.um.ytu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.um.ytu.R;
import cn.um.ytu.utils.DisplayUtils;

public class PopuWindowAlert {
	private TextView mContentTv;
	private PopupWindow pop;
	private Context mContext;
	private View view;
	private boolean isShow = false;
	/**
	 * The single instance keeps the Context passed on the first getInstance call, and later calls'
	 * contexts are not used.
	 */
	static private PopuWindowAlert mPopuWindowAlert;

	private PopuWindowAlert(Context context) {
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(R.layout.pupup_window_alert,
				null);
		mContentTv = (TextView) view.findViewById(R.id.popu_alert_contentTv);
	}

	static public PopuWindowAlert getInstance(Context context) {
		if (mPopuWindowAlert == null) {
			mPopuWindowAlert = new PopuWindowAlert(context);
		}
		return mPopuWindowAlert;
	}

	/**
	 * Each show after a dismiss builds a fresh PopupWindow around the same inflated view. The
	 * popup is not focusable, and it is placed 50dp below the top of rootview's window.
	 */
	public void show(String str, View rootview) {
		if (isShow) {
			mContentTv.setText(str);
			return;
		} else {
			mContentTv.setText(str);
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
			pop.setAnimationStyle(R.style.PopupAnimation_alert);
			pop.update();
			pop.showAtLocation(rootview, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, DisplayUtils.Dp2Px(mContext, 50));
			isShow = true;
		}
	}
	
	public void dismiss() {
		if (pop != null) {
			pop.dismiss();
			isShow = false;
		}
	}

	/**
	 * The Runnable runs on the looper of the calling thread after mili milliseconds. If the popup
	 * was not shown, nothing is scheduled.
	 */
	public void dismiss(int mili) {
		if (!isShow)
			return;
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				pop.dismiss();
				isShow = false;
			}
		}, mili);
	}

	/**
	 * Resyncs isShow with the real window state before changing the text, so the next show reopens
	 * a popup that has closed.
	 */
	public void updataText(String text) {
		isShow = pop != null && pop.isShowing();
		mContentTv.setText(text);
	}
}
