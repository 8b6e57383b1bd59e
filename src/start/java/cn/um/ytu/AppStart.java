/*
 * Runs the app under Robolectric as a JUnit test. It asks the package manager for the launch
 * intent, then builds and sets up the activity that intent names. It then idles the main looper in
 * 100ms steps, for up to 30 seconds, until that activity starts another one. A started screen is
 * built and set up in turn, and the name of the screen reached is printed; if nothing was started,
 * the launcher's own name is printed.
 */
package cn.um.ytu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. It launches the activity that the manifest names
 * as launcher, against the backend replacement started as the README says, lets its start-up run
 * and opens the screen that the app goes on to, then prints which one that is.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        long deadline = System.currentTimeMillis() + 30 * 1000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock forward so delayed posts run, and the short sleep
            // gives other threads real time to deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // getNextStartedActivity removes the intent it returns, so each start is read only
            // once.
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            screen = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }
}
