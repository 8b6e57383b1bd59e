/*
 * A callback for when scrolling of a wheel starts and finishes.
 */
package cn.um.ytu.views.pickerview.lib;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
