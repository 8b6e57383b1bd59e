/*
 * A popup shown from the bottom of the screen that holds a wheel picker and submit and cancel
 * buttons. The constructor inflates the layout, routes both buttons to this window's onClick,
 * wraps the picker area in WheelOptions and records the screen height. setPicker then hands the
 * items and that height to WheelOptions. On submit, the three selected indexes go to the listener,
 * and either button closes the popup.
 */
package cn.um.ytu.views.pickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.um.ytu.R;
import cn.um.ytu.bean.ServerBean;
import cn.um.ytu.views.pickerview.lib.WheelOptions;

import java.util.ArrayList;

/**
 * 底部弹出的选项选择器
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
	private View rootView; // 总的布局
	private WheelOptions wheelOptions;
	private int screenHeight;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 有背景才能点击外部关闭
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		this.setOutsideTouchable(true);
		// Being focusable lets the popup take key input while it is shown, including back.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.timepopwindow_anim_style);

		rootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		// 转轮选择器
		wheelOptions = new WheelOptions(rootView.findViewById(R.id.optionspicker));
		// The screen height is read once here and passed to WheelOptions only when setPicker runs.
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		setContentView(rootView);
	}

	/**
	 * 设置选项
	 * 
	 * @param linkage 第二列是否随第一列联动
	 */
	public void setPicker(ArrayList<ServerBean> optionsItems, boolean linkage) {
		// 选择器字体大小按屏幕高度计算
		wheelOptions.screenheight = screenHeight;
		wheelOptions.setPicker(optionsItems, linkage);
	}

	@Override
	public void onClick(View v) {
		// Cancel, and submit with no listener set, only dismiss the popup; getCurrentItems is read
		// as three entries, so it must return an array of at least length 3.
		if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
			int[] optionsCurrentItems = wheelOptions.getCurrentItems();
			optionsSelectListener.onOptionsSelect(optionsCurrentItems[0],
					optionsCurrentItems[1], optionsCurrentItems[2]);
		}
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public void setOnoptionsSelectListener(
			OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}
}
