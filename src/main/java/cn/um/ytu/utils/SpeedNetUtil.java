/*
 * Runs two network tests on background threads and reports the results to a caller's Handler. The
 * latency test runs ping and posts the average round-trip time as text. The download test starts a
 * ReadFile download and a second thread that polls the shared NetWorkSpeedInfo once a second,
 * posting progress and then completion. The ReadFile and the info object are static, so one
 * download test runs at a time.
 */
package cn.um.ytu.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SpeedNetUtil {

	/**
	 * Static and public so callers can set readFile.isCancel to stop the current download test.
	 */
	public static ReadFile readFile = new ReadFile();
	
	private static byte[] fileData = null;
	private static String url = System.getProperty("ytu.speed.url", "http://dl.360safe.com/360PermRoot/PermRoot.apk");
	private static NetWorkSpeedInfo netWorkSpeedInfo = null;
	/**
	 * These values go in msg.arg1, while msg.what carries the caller's code.
	 */
	public static final int UPDATE_SPEED = 99;
	public static final int UPDATE_DONE = 100;
	
	private static String TAG = SpeedNetUtil.class.getName();
	
	
	/**
	 * 开启线程ping网络
	 */
	public static void startNetworkLatency(final Handler handler,
			final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String string;
				java.lang.Process process = null;
				BufferedReader bufferedReader;
				try {
					process = Runtime.getRuntime().exec("ping -c 4 "+ Constants.SPEED_PING_IP);
					bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					while ((string = bufferedReader.readLine()) != null) {
						Log.v(TAG, string);
						// From "4 packets transmitted, 0 received, 100% packet loss", l + 10 skips
						// "received, " and the substring through "%" is "100%", so "0ms" is
						// posted.
						if (string.contains("packet loss")) {
							int l = string.indexOf("received");
							int k = string.indexOf("%");
							System.out.println("丢包率:" + string.substring(l + 10, k + 1));
							if (string.substring(l + 10, k + 1).indexOf("100") != -1) {
								Message msg = Message.obtain();
								msg.what = what;
								msg.obj = "0ms";
								handler.sendMessage(msg);
							}
						}
						if (string.contains("avg")) {
							// In "rtt min/avg/max/mdev = 10.1/20.5/30.2/5.0 ms", the search from
							// index 20 finds the "/" after 10.1, and the text up to the next "."
							// is "20", giving "20ms". The average is cut to whole milliseconds.
							int j = string.indexOf("/", 20);
							int i = string.indexOf(".",j);
							System.out.println("延迟:"+ string.substring( j + 1, i));
							string = string.substring(j + 1, i);
							string = string + "ms";
							Message msg = Message.obtain();
							msg.what = what;
							msg.obj = string;
							handler.sendMessage(msg);
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (process != null) {
						process.destroy();
					}
				}
			}
		}).start();

	}
	
	/**
	 * 开始测试下载速度
	 */
	public static void startDownSpeedUtils(final Handler handler, final int what){
		// A fresh info object for each run; until the reader sets totalBytes, the loop below
		// compares against the default of 1024.
		netWorkSpeedInfo = new NetWorkSpeedInfo();
		final Thread readThread = new Thread() {
			public void run() {
				Log.i("开始", "**********开始  ReadFile*******");
				fileData = readFile.getFileFromUrl(url, netWorkSpeedInfo);
			}
		};
		readThread.start();
		new Thread() {
			public void run() {
				Log.i("开始", "**********开始  netWorkSpeedInfo1*******");
				//下载线程出错结束时，不再等待剩下的字节
				while (netWorkSpeedInfo.hadFinishedBytes < netWorkSpeedInfo.totalBytes && readThread.isAlive()) {
					if(!readFile.isCancel){
						// Example: 512 of 2048 bytes gives 25. The percentage is worked out before
						// the one-second sleep, so the value sent is up to a second old.
						netWorkSpeedInfo.downloadPercent = (int) (netWorkSpeedInfo.hadFinishedBytes * 1.0 / netWorkSpeedInfo.totalBytes * 100);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = Message.obtain();
						msg.what = what;
						msg.arg1 = UPDATE_SPEED;
						// The message carries the live shared object, not a copy, so the handler
						// sees values the threads are still changing.
						msg.obj = netWorkSpeedInfo;
						handler.sendMessage(msg);
						Log.v(TAG, "下载测试中");
					}else{
						try {
							throw new Exception();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
				// Only an exact match of bytes counts as done, so a cancelled or failed download
				// never sends UPDATE_DONE.
				if (netWorkSpeedInfo.hadFinishedBytes == netWorkSpeedInfo.totalBytes) {
					Message msg = Message.obtain();
					msg.what = what;
					msg.arg1 = UPDATE_DONE;
					msg.obj = netWorkSpeedInfo;
					handler.sendMessage(msg);
					// Reset after sending, so the handler may already see 0 when it reads the
					// object.
					netWorkSpeedInfo.hadFinishedBytes = 0;
					Log.v(TAG, "下载测试完成");
				}
			}
		}.start();
	}
	
}
