/*
 * A wheel adapter over an ArrayList held by reference: getItem returns an element's toString, or
 * null for an index outside the list, and getMaximumLength returns whatever length was passed in,
 * -1 by default.
 */
package cn.um.ytu.views.pickerview.lib;

import java.util.ArrayList;

/**
 * 列表适配器，每项显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** 默认最大长度(不限) */
	public static final int DEFAULT_LENGTH = -1;

	private ArrayList<?> items;
	private int length;

	public ArrayWheelAdapter(ArrayList<?> items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(ArrayList<?> items) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null, and WheelView's onDraw skips any null text.
		if (index >= 0 && index < items.size()) {
			return items.get(index).toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int getMaximumLength() {
		return length;
	}

}
