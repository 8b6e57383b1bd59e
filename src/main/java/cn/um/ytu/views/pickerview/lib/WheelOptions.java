/*
 * Sets up a two-level picker over a list of ServerBean. The first wheel lists the servers, and the
 * second lists the ProList of a server when the first entry has one. setPicker must run first: it
 * finds the three wheels in the view and fills them, and setLabels, setCyclic and the getters and
 * setters for current items only use the wheels it stored. With linkage on, turning the first
 * wheel reloads the second from the chosen server.
 */
package cn.um.ytu.views.pickerview.lib;

import android.view.View;

import cn.um.ytu.R;
import cn.um.ytu.bean.ServerBean;

import java.util.ArrayList;

public class WheelOptions {
	/**
	 * Read inside setPicker to size the wheel text, so it must be assigned before that call.
	 */
	public int screenheight;
	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;

	private View view;

	private ArrayList<ServerBean> mItems;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public WheelOptions(View view) {
		super();
		this.view = view;
		setView(view); // 得到界面View对象
	}

	/**
	 * @Description: 设置服务器选项数据
	 */
	public void setPicker(ArrayList<ServerBean> serverList, boolean linkage) {
		this.mItems = serverList;
		int textSize = 12;
		// 选项1
		wv_option1 = (WheelView) view.findViewById(R.id.options1);
		wv_option1
				.setAdapter(new ArrayWheelAdapter<ServerBean>(mItems, textSize));// 设置显示数据
		wv_option1.setCurrentItem(0);// 初始化时显示的数据

		// 选项2
		wv_option2 = (WheelView) view.findViewById(R.id.options2);
		if (mItems.get(0).ProList != null) {

			wv_option2
					.setAdapter(new ArrayWheelAdapter<String>(
							mItems.get(0).ProList));// 设置显示数据
		}
		wv_option2.setCurrentItem(wv_option1.getCurrentItem());// 初始化时显示的数据

		// 选项3
		wv_option3 = (WheelView) view.findViewById(R.id.options3);

		// 根据屏幕高度来指定选择器字体的大小
		int textSizeByheight = screenheight / 100 * 4;

		wv_option1.TEXT_SIZE = textSizeByheight;
		wv_option2.TEXT_SIZE = textSizeByheight;

		if (mItems.get(0).ProList == null)
			wv_option2.setVisibility(View.GONE);
		wv_option3.setVisibility(View.GONE);

		// 添加"省"监听
		OnWheelChangedListener wheelListener_option1 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The check uses the first server's ProList, while the new adapter takes the
				// ProList of the server now selected, and the second wheel goes back to its first
				// entry.
				if (mItems.get(0).ProList != null) {

					wv_option2.setAdapter(new ArrayWheelAdapter<String>(
							mItems.get(wv_option1.getCurrentItem()).ProList));
					wv_option2.setCurrentItem(0);
				}
			}
		};
		// 添加"市"监听
		OnWheelChangedListener wheelListener_option2 = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		// The first wheel gets this listener only when linkage is requested and the first item has
		// a sub-list, so otherwise the second wheel keeps its first contents.
		if (mItems.get(0).ProList != null && linkage)
			wv_option1.addChangingListener(wheelListener_option1);
	}

	/**
	 * @Description:设置选项的单位
	 */
	public void setLabels(String label1, String label2, String label3) {
		if (label1 != null)
			wv_option1.setLabel(label1);
		if (label2 != null)
			wv_option2.setLabel(label2);
	}

	/**
	 * @Description:设置是否循环滚动
	 */
	public void setCyclic(boolean cyclic) {
		wv_option1.setCyclic(cyclic);
		wv_option2.setCyclic(cyclic);
	}

	/**
	 * Always returns three slots. The third stays 0 because the third wheel is hidden.
	 */
	public int[] getCurrentItems() {
		int[] currentItems = new int[3];
		currentItems[0] = wv_option1.getCurrentItem();
		currentItems[1] = wv_option2.getCurrentItem();
		return currentItems;
	}

	/**
	 * Only the first two wheels are moved, matching the hidden third wheel.
	 */
	public void setCurrentItems(int option1, int option2, int option3) {
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
	}

}
