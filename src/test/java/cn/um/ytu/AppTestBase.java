/*
 * Base class for the Robolectric tests. Before each test it starts the backend on the port from
 * the backend.port system property and clears the app's static singletons and VPN state by
 * reflection. It also binds a real OpenVpnService to the application so the app's bind finds it;
 * after each test it stops both. The helpers drive the app as a user would: waitFor runs the main
 * looper until a condition holds, next opens the activity another one asked for, and mainAs brings
 * the app to its main screen as a saved user.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import api.BackendServer;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.activity.WelcomeActivity;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.utils.UserUtil;
import cn.um.ytu.views.PopuWindowAlert;
import cn.um.ytu.views.PopuWindowServerLine;
import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Runs each test against a fresh backend replacement on 127.0.0.1 and plays the system's part
 * where Robolectric only records what the app asks of Android.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected HttpServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port"));
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive a test in Robolectric's class loader: each test starts anew.
        setStatic(AppConfig.class, "appConfig", null);
        setStatic(PopuWindowAlert.class, "mPopuWindowAlert", null);
        setStatic(PopuWindowServerLine.class, "mPopuWindowServerLine", null);
        ((Vector<?>) getStatic(VpnStatus.class, "stateListeners")).clear();
        // The VPN status goes back to its idle state, so a test does not see the previous test's
        // connection state.
        setStatic(VpnStatus.class, "mLastState", "NOPROCESS");
        setStatic(VpnStatus.class, "mLastStateMsg", "No process running");
        // These static flags are read by MyReceiver and the main screen, and resetting them keeps
        // a push handled in one test from carrying into the next.
        MainActivity.isForeground = false;
        MainActivity.isShowNote = false;
        // Robolectric's MediaPlayer shadow needs media info for each data source; this provider
        // gives default info for any source the app sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The service is created by hand and its binder registered, so a bindService to
        // OpenVpnService gets this binder back; the binder comes from onBind with a START_SERVICE
        // intent.
        OpenVpnService service = Robolectric.buildService(OpenVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                service.onBind(new Intent(OpenVpnService.START_SERVICE)));
    }

    /** From now on the backend answers this path with the body, as a faulty server would. */
    protected void answer(String path, String body) {
        // Each call registers a handler for the path, and the body is sent as UTF-8 bytes.
        backend.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // For sendResponseHeaders, -1 means no body and 0 would mean chunked, so an empty body
            // is sent as -1 and any other body with its byte count.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response, so the client sees it complete.
            exchange.close();
        });
    }

    @After
    public void stopBackend() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        backend.stop(0);
        // The tunnel is shared by the process: a connect left running would report into the next test.
        new OpenVpnService().getManagement().stopVPN();
    }

    /**
     * Reads a private static field by its declared name; a wrong name throws NoSuchFieldException.
     */
    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a private static field the same way; this works only for fields that are not final.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Lets the main looper run, with time passing, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is twenty seconds; because the condition is checked before each step, a
        // condition already true returns at once without running the looper.
        long deadline = System.currentTimeMillis() + 20 * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out waiting for " + what);
            // Each step moves the looper's clock forward 100ms and runs what came due, then sleeps
            // 10ms of real time so work off the main thread, such as network calls, can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen that the activity asks the system for. */
    protected static Intent nextIntent(Activity from, Class<? extends Activity> expected) {
        // peek leaves the intent in place and getNextStartedActivity then removes it, so a later
        // call waits for a newer start.
        waitFor("a screen started from " + from, () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails here when the activity started some other screen.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The time passes through waitFor, so the looper keeps running during the pause;
        // pause(500) runs about five looper steps.
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** Opens the screen that the activity starts next, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The new activity gets the very intent the first one sent, extras included, and is set up
        // until it is visible.
        return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
    }

    protected static WelcomeActivity launch() {
        // Starts the welcome screen with no intent.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The app started by a user whose name and password are saved, on its main screen. */
    protected static MainActivity mainAs(String user, String password) {
        // The credentials are saved before launch so the welcome screen finds a saved user; the
        // test expects it to go on to the main screen, and the other three arguments are passed as
        // 0, 0 and an empty string.
        UserUtil.saveConfig(user, password, 0, 0, "");
        MainActivity main = next(launch(), MainActivity.class);
        // The main screen opens a notice dialog on arrival; it is recognised by its content view
        // and dismissed so no notice stays open over the screen.
        waitFor("the notice", () -> dialog() != null && dialog().findViewById(R.id.dialogAlertContent) != null);
        dialog().dismiss();
        return main;
    }

    protected static void click(View root, int id) {
        // performClick runs the click listener directly, without touch events.
        root.findViewById(id).performClick();
    }

    protected static void fill(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String toast() {
        // The text of the newest toast shown so far in the test, whichever screen showed it.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        // equals is called on the expected text, so a missing toast only counts as not yet
        // matching.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        // The most recently shown dialog, which may since have been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing dialog that holds the view, whichever dialog came after it. */
    protected static View showing(int id) {
        // Any dialog still showing that holds the view matches, so an older dialog counts even
        // after a newer one was shown.
        Predicate<Dialog> holdsIt = d -> d.isShowing() && d.findViewById(id) != null;
        waitFor("a dialog with " + id, () -> ShadowDialog.getShownDialogs().stream().anyMatch(holdsIt));
        // The same filter runs again to return the first match's window view, which the earlier
        // wait guarantees exists.
        return ShadowDialog.getShownDialogs().stream().filter(holdsIt).findFirst().get().getWindow().getDecorView();
    }
}
