/*
 * A shared popup pinned to the top-left corner, 18dp down, that lists key:value pairs parsed from
 * a JSON object string. show opens the window once, and calls made while it is open only rebuild
 * the text. setText clears nothing itself, so show empties the TextView before every rebuild.
 * dismiss closes at once or after a delay, and setOnClick lets the caller react to taps on the
 * text.
 */
package cn.um.ytu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.um.ytu.R;
import cn.um.ytu.utils.DisplayUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class PopuWindowServerLine {
	private TextView mContentTv;
	private PopupWindow pop;
	private Context mContext;
	private View view;
	private boolean isShow = false;
	static private PopuWindowServerLine mPopuWindowServerLine;

	private PopuWindowServerLine(Context context) {
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.pupup_window_server_line, null);
		mContentTv = (TextView) view
				.findViewById(R.id.popu_alert_serverLine_contentTv);
	}

	static public PopuWindowServerLine getInstance(Context context) {
		if (mPopuWindowServerLine == null) {
			mPopuWindowServerLine = new PopuWindowServerLine(context);
		}
		return mPopuWindowServerLine;
	}

	/**
	 * The text is cleared first because setText only appends. Without this, a second show while
	 * open would repeat every entry.
	 */
	public void show(String str, View rootview) {
		mContentTv.setText("");
		if (isShow) {
			setText(str);
			return;
		} else {
			pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			pop.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
			pop.setAnimationStyle(R.style.PopupAnimation_serverLine);
			pop.update();
			pop.showAtLocation(rootview, Gravity.TOP | Gravity.LEFT, 0,
					DisplayUtils.Dp2Px(mContext, 18));
			isShow = true;
			setText(str);
		}
	}

	/**
	 * Every value is read with getIntValue, so {"a":3,"b":12} becomes "a:3" and "b:12" on two
	 * lines. A newline goes only between entries, never after the last.
	 */
	private void setText(String str) {
		JSONObject obj = JSONObject.parseObject(str);
		Log.v("server", obj.toJSONString());
		Set<String> keySet = obj.keySet();
		Iterator<String> it = keySet.iterator();

		while (it.hasNext()) {
			String key = it.next();
			String value = obj.getIntValue(key) + "";
			mContentTv.append(key + ":" + value);
			if (it.hasNext()) {
				mContentTv.append("\n");
			}
		}
	}

	public void dismiss() {
		if (pop != null) {
			pop.dismiss();
			isShow = false;
		}
	}

	/**
	 * Same delayed close as the alert popup: it posts to the current thread's looper and returns
	 * at once when nothing is shown.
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
	 * Marks the popup as shown and replaces the text with the raw string, without JSON parsing.
	 */
	public void updataText(String text) {
		isShow = true;
		mContentTv.setText(text);
	}

	public void setOnClick(View.OnClickListener onClickListener) {
		mContentTv.setOnClickListener(onClickListener);
	}
}
