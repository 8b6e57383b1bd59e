/*
 * Static helpers that fetch the system Vibrator from an activity and vibrate either once for a
 * duration or by a pattern.
 */
package cn.um.ytu.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

    /**
     * @param milliseconds 震动的时长，单位是毫秒
     */
    public static void Vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * @param pattern  自定义震动模式：静止时长，震动时长，静止时长，震动时长……
     * @param isRepeat 是否反复震动
     */
    public static void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // The second argument is the pattern index to repeat from: 1 loops from the first vibrate
        // entry, so the leading pause plays only once, while -1 plays the pattern a single time.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
