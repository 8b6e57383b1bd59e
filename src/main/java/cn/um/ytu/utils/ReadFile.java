/*
 * Downloads a URL one byte at a time into an array sized by the Content-Length header, updating a
 * shared NetWorkSpeedInfo as it goes. Another thread can stop it early by setting isCancel.
 */
package cn.um.ytu.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ReadFile {

	/**
	 * Public and written from other threads; getFileFromUrl resets it to false at the start of
	 * each run.
	 */
	public boolean isCancel = false;

	public byte[] getFileFromUrl(String urlPath, NetWorkSpeedInfo netWorkSpeedInfo) {
		isCancel = false;
		URL url = null;
		URLConnection con = null;
		byte[] fileData = null;
		int fileLength = 0;
		InputStream istr = null;
		int currentByte;
		long startTime;

		try {
			Log.d("URL:", urlPath);
			url = new URL(urlPath);
			con = url.openConnection();
			// Both timeouts are 20 000 ms.
			con.setConnectTimeout(5 * 1000 * 4);
			con.setReadTimeout(5 * 1000 * 4);
			fileLength = con.getContentLength();

			istr = con.getInputStream();
			netWorkSpeedInfo.totalBytes = fileLength;
			// If Content-Length is missing (-1), new byte[-1] throws NegativeArraySizeException,
			// which the catch below swallows, so the method returns null.
			fileData = new byte[fileLength];

			Log.v("readFile", fileLength + "");
			startTime = System.currentTimeMillis();
			int index = 0;
			while ((currentByte = istr.read()) != -1) {
				if (isCancel) {
					// Breaking out leaves fileData only partly filled; the bytes read so far are
					// kept.
					break;
				}
				if(isCancel){
					Log.v("readFile","isCancel");
					throw new Exception();
				}
				netWorkSpeedInfo.hadFinishedBytes ++;
				long intervalTime = System.currentTimeMillis() - startTime;
				if (intervalTime == 0) {
					netWorkSpeedInfo.speed = 1000;
				} else {
					// Integer division comes first: 5000 bytes in 2000 ms gives 5000/2000 = 2,
					// then 2 × 1000 = 2000 bytes per second.
					netWorkSpeedInfo.speed = netWorkSpeedInfo.hadFinishedBytes / intervalTime * 1000;
				}
				// Bytes beyond the declared length are still counted in hadFinishedBytes but are
				// not stored.
				if (index < fileLength) {
					fileData[index++] = (byte) currentByte;
				}
			}

		} catch (Exception e) {
			Log.e("exception : ", String.valueOf(e.getMessage()));
		} finally {
			try {
				if (istr != null) {
					istr.close();
				}
			} catch (Exception e) {
				Log.e("exception : ", e.getMessage());
			}
		}

		return fileData;
	}
}
