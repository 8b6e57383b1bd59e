/*
 * Mutable progress record that SpeedNetUtil's download thread and its polling thread both read and
 * write.
 */
package cn.um.ytu.utils;

public class NetWorkSpeedInfo {
	public long speed = 0;
	public long hadFinishedBytes = 0;
	public long totalBytes = 1024;
	public int networkType = 0;
	public int downloadPercent = 0;
}
