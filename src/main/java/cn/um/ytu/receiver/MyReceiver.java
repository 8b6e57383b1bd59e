/*
 * Handles push broadcasts from JPush, acting only on custom messages whose text equals one of two
 * constants. When the main screen is in the foreground, the message is rebroadcast inside the
 * app's package for that screen to handle. Otherwise a show-note message only sets a flag for
 * later. An exit message finishes the activity held in activitySRF, if it is still alive.
 */
package cn.um.ytu.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.utils.Constants;

import java.lang.ref.SoftReference;

/**
 * 推送接收器：自定义消息 show_note（显示公告）和 app_exit（退出）
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Public and static so it can be set without a receiver instance; the SoftReference lets the
     * activity be collected, after which get returns null and an exit message is ignored.
     */
    public static SoftReference<Activity> activitySRF = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        if (!Constants.PUSH_SHOW_NOTE.equals(message) && !Constants.PUSH_EXIT.equals(message)) {
            return;
        }
        if (MainActivity.isForeground) {
            //主页在前台，交给主页处理
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            // setPackage limits the rebroadcast to receivers inside this app.
            msgIntent.setPackage(context.getPackageName());
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
            context.sendBroadcast(msgIntent);
        } else if (Constants.PUSH_SHOW_NOTE.equals(message)) {
            //回到主页时（onRestart）显示公告
            MainActivity.isShowNote = true;
        } else if (activitySRF != null && activitySRF.get() != null) {
            activitySRF.get().finish();
        }
    }
}
