/*
 * A ListView that lets a finger drag it past either end by up to 100dp. overScrollBy widens the
 * vertical overscroll limit only when the motion comes from touch; every other case keeps the
 * limit the framework passes in.
 */
package cn.um.ytu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.um.ytu.utils.DisplayUtils;

/**
 * 弹性ListView：拉过顶部或底部时可拉出一段，松手后弹回。
 */
public class TanXingListView extends ListView {
	private int mMaxOverScrollY;

	public TanXingListView(Context context) {
		super(context);
		init(context);
	}

	public TanXingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TanXingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The limit depends on screen density, so it is computed once here and all three constructors
	 * call this method.
	 */
	private void init(Context context) {
		// 最大弹性距离100dp
		mMaxOverScrollY = DisplayUtils.Dp2Px(context, 100);
	}

	/**
	 * When isTouchEvent is false, for example during a fling, the framework's own maxOverScrollY
	 * is passed through unchanged.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// 手指拖动时允许越界，松手后由系统弹回
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX,
				isTouchEvent ? mMaxOverScrollY : maxOverScrollY, isTouchEvent);
	}
}
