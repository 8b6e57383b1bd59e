/*
 * Declares an empty utility class with no members.
 */
package cn.um.ytu.utils;

public class PackageManagerUtil {
}
