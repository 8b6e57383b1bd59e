/*
 * Permission name strings exposed as compile-time constants under a nested permission class.
 */
package cn.um.ytu;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.um.ytu.permission.JPUSH_MESSAGE";
    public static final String REMOTE_API = "de.blinkt.openvpn.REMOTE_API";
  }
}
