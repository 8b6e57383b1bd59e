/*
 * Plays one resource at a time through a single shared static MediaPlayer. Starting releases any
 * earlier player; stopping releases it and sets it to null, so stopping twice is harmless.
 */
package cn.um.ytu.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerUtil {
	static MediaPlayer player;
	public static void startMedia(Context mContext,int id) {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(mContext, id);
		player.start();
	}

	public static void stopMedia(Context mContext,int id) {
	   if (player!=null) {
		   player.stop();
		   player.release();
		   player = null;
	   }
	}
}
