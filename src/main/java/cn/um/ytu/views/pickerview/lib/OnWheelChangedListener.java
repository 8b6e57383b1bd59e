/*
 * A callback that receives a wheel and its old and new values when the value changes.
 */
package cn.um.ytu.views.pickerview.lib;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
