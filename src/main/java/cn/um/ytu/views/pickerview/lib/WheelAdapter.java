/*
 * A data source for a wheel: items by index, their count, and a maximum length.
 */
package cn.um.ytu.views.pickerview.lib;

/**
 * 数据维配器，从MODEL处发拿数据，加工后后传给主UI view
 */

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
