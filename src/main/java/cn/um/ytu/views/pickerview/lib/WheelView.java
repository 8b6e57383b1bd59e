/*
 * A vertical picker wheel that draws the current item between two lines, with two neighbours above
 * and below, and moves one item at a time as the finger drags. Touch moves add up in dragOffset;
 * each time it passes half an item height, moveBy steps currentItem and a full item height is
 * taken off the offset, and setCurrentItem notifies every listener. onDraw shifts all rows by
 * dragOffset so the text follows the finger, and lifting the finger resets the offset to zero. In
 * cyclic mode indexes wrap around both ends.
 */
package cn.um.ytu.views.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：显示当前项和上下各两项，上下拖动按整项切换。
 */
public class WheelView extends View {
	/** 文字大小(px) */
	public int TEXT_SIZE = 24;

	/** 当前项上下各显示的项数 */
	private static final int NEIGHBOURS = 2;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	/**
	 * Listeners are called in the order they were added, and only from setCurrentItem.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// 拖动
	private float lastTouchY;
	/**
	 * How far the drawn rows sit from their rest position, in px; after each move it is kept
	 * within plus or minus half an item height.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		super(context);
		initPaints();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		itemsPaint.setColor(0xFF999999);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF000000);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 超出范围(或没有数据)时忽略
	 */
	public void setCurrentItem(int index) {
		// The index == currentItem check makes listeners fire only on a real change; before an
		// adapter is set, this method does nothing.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()
				|| index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 单位，显示在当前项后面
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// A row is twice the text size, and at least 2px even when TEXT_SIZE is 0 or negative, so
		// each pass of the drag loops changes the offset.
		return Math.max(TEXT_SIZE, 1) * 2;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * 移动一项，循环时首尾相接；到头时返回false
	 */
	private boolean moveBy(int step) {
		int count = getItemsCount();
		int index = currentItem + step;
		// The double modulo wraps negative values too: with count 5, an index of -1 becomes (-1 %
		// 5 + 5) % 5 = 4.
		if (isCyclic && count > 0)
			index = (index % count + count) % count;
		// Without wrapping, an index past either end stops the move; with count 0 every index
		// fails here.
		if (index < 0 || index >= count)
			return false;
		setCurrentItem(index);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view asks for five rows; with TEXT_SIZE 24 that is 48 * 5 = 240px, which resolveSize
		// replaces with the parent's exact size or caps at its limit.
		int height = getItemHeight() * (NEIGHBOURS * 2 + 1);
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);

		// 选中框
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, itemsPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, itemsPaint);

		// Because count > 0 is in the loop condition, no text is drawn without an adapter or
		// items, though the two frame lines above still are.
		for (int i = -NEIGHBOURS; i <= NEIGHBOURS && count > 0; i++) {
			int index = currentItem + i;
			if (isCyclic)
				index = (index % count + count) % count;
			if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			Paint paint = i == 0 ? valuePaint : itemsPaint;
			if (i == 0 && label != null)
				text = text + label;
			// Each row sits i item heights from the centre plus the drag offset, and the ascent
			// and descent term centres the text on that line.
			float y = centerY + dragOffset + i * itemHeight
					- (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float half = getItemHeight() / 2f;
			// The offset grows by the finger's movement since the previous event, which relies on
			// ACTION_DOWN having set lastTouchY.
			dragOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// 手指下移显示上一项，上移显示下一项
			while (dragOffset > half && moveBy(-1))
				dragOffset -= getItemHeight();
			// Example with item height 48: a 30px drag down takes the offset past half (24), so
			// the first loop moves to the previous item and leaves the offset at 30 - 48 = -18,
			// keeping the text under the finger; at an end, moveBy returns false and the loop
			// stops.
			while (dragOffset < -half && moveBy(1))
				dragOffset += getItemHeight();
			// 到头时不再拉远
			dragOffset = Math.max(-half, Math.min(half, dragOffset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在整项上
			dragOffset = 0;
			invalidate();
			break;
		}
		// Returning true, including for ACTION_DOWN, makes this view receive the rest of the
		// gesture.
		return true;
	}
}
