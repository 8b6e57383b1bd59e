/*
 * A compound widget that inflates a text label beside a button into this LinearLayout and reads
 * android:text and android:src from XML for them. Later calls change the label, the button
 * background or the button's click handler.
 */
package cn.um.ytu.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.um.ytu.R;

/**
 * Both child views are looked up once in the constructor, so every setter below assumes the
 * btn_with_text layout holds these two ids.
 */
public class BtnWithText extends LinearLayout {
	private TextView mTv;
	private Button mBtn;
	
	public BtnWithText(Context context) {
		this(context, null);
	}

	/**
	 * setBackground(Drawable) used below needs API 16, so the lint check is silenced here.
	 */
	@SuppressLint("NewApi")
	public BtnWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// With attachToRoot true, inflate returns this LinearLayout, so the lookups search the
		// children just added.
		View v =LayoutInflater.from(context).inflate(R.layout.btn_with_text, this,true);
		mTv=(TextView) v.findViewById(R.id.btn_with_text_text);
		mBtn=(Button) v.findViewById(R.id.btn_with_text_btn);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BtnWithText);

		CharSequence s = a.getText(R.styleable.BtnWithText_android_text);
		if (s!=null) {
			mTv.setText(s);
		}

		Drawable d = a.getDrawable(R.styleable.BtnWithText_android_src);
		if (d!=null) {
			mBtn.setBackground(d);
		}
		
		// The TypedArray must be recycled once both attributes are read.
		a.recycle();
	}

	/**
	 * Overloads View.setBackground with an int resource id and applies it to the inner button, not
	 * to this layout.
	 */
	public void setBackground(int id){
		mBtn.setBackgroundResource(id);
	}
	public void setText(String text){
		mTv.setText(text);
	}
	public void setClickListener(OnClickListener listener){
		mBtn.setOnClickListener(listener);
	}
}
