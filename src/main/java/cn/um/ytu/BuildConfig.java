package cn.um.ytu;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
