/*
 * Inflates the video layout and sets the title bar text from a string resource, passing true as
 * setHead's second argument; the screen does nothing else.
 */
package cn.um.ytu.activity;

import android.os.Bundle;

import cn.um.ytu.R;

/**
 * 视频页：只显示页面和标题栏。
 */
public class PlayVideo extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setHead(getString(R.string.video), true);
	}
}
