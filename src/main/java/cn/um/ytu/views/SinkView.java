/*
 * Draws a disc sized by the smaller half of the view, fills it from the bottom up to the fraction
 * set by setPercent, and can write that fraction as a whole percentage in the middle. Each setter
 * stores its value and calls invalidate, so the next onDraw reads the latest state.
 */
package cn.um.ytu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 剩余流量球：圆形从底部填充到剩余比例，中间可显示百分比。
 */
public class SinkView extends View {
	private float mPercent;
	private float mTextSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SinkView(Context context) {
		super(context);
	}

	public SinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param percent 剩余流量比例 0~1
	 */
	public void setPercent(float percent) {
		mPercent = percent;
		invalidate();
	}

	/**
	 * @param textSize 百分比文字大小，0不显示
	 */
	public void setTextSize(float textSize) {
		mTextSize = textSize;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// The value is clamped so out-of-range input still draws: 1.3 fills the whole disc and
		// -0.2 fills none of it.
		float percent = Math.max(0f, Math.min(1f, mPercent));

		// 空的部分
		mPaint.setColor(0xFF90A4AE);
		canvas.drawCircle(cx, cy, radius, mPaint);

		// 剩余部分，从底部往上填
		canvas.save();
		// Only the band from the fill line down is kept; with radius 50 and percent 0.25, the top
		// is cy + 50 - 25, which is 25px above the disc's bottom.
		canvas.clipRect(0, cy + radius - 2 * radius * percent, getWidth(), getHeight());
		mPaint.setColor(0xFF1E88E5);
		canvas.drawCircle(cx, cy, radius, mPaint);
		canvas.restore();

		if (mTextSize > 0) {
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Moving the baseline by half of ascent plus descent centres the glyphs vertically on
			// cy.
			float y = cy - (mPaint.ascent() + mPaint.descent()) / 2;
			// The cast truncates rather than rounds, so 0.999 shows 99%.
			canvas.drawText((int) (percent * 100) + "%", cx, y, mPaint);
		}
	}
}
