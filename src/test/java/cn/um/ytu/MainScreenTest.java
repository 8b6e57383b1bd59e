/*
 * Exercises the main screen after logging in as alice: the notice at start and on demand, the line
 * picker and the VPN profile it yields, connecting and disconnecting through the OpenVPN launcher
 * and service, the server-line popup, broadcasts, listener cleanup, rotation and the reconnect
 * limit. chooseLine and connect are chained by most tests, and a line must be chosen first, since
 * connect without one only opens the picker. Popups are read through the application's shadow, so
 * popup() is always the latest one shown anywhere.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import cn.jpush.android.api.JPushInterface;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.dialog.WaitDialog;
import cn.um.ytu.views.pickerview.lib.WheelAdapter;
import cn.um.ytu.views.pickerview.lib.WheelView;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class MainScreenTest extends AppTestBase {
    /**
     * The newest notice the backend serves; the start dialog, the stored copy and every later
     * notice dialog must match it.
     */
    private static final String NEWEST_NOTICE = "最新公告：线路维护已完成，请重新选择配置文件。";
    private MainActivity main;

    @Before
    public void openMain() {
        main = mainAs("alice", "alice123");
    }

    /**
     * Robolectric keeps only the application's latest popup, so a later popup hides an earlier one
     * here; before any popup this gives null.
     */
    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Lists a wheel's labels in adapter order so a test can find an index by name.
     */
    private static List<String> items(WheelView wheel) {
        List<String> items = new ArrayList<>();
        WheelAdapter adapter = wheel.getAdapter();
        for (int i = 0; i < adapter.getItemsCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    /** Picks a server and one of its profiles in the picker, then submits. */
    private void chooseLine(String server, String profile) {
        // The select-lines control is a compound view; the click goes to its inner button.
        click(main.findViewById(R.id.mianAc_selectLinesBt), R.id.btn_with_text_btn);
        View picker = popup().getContentView();
        WheelView servers = (WheelView) picker.findViewById(R.id.options1);
        WheelView profiles = (WheelView) picker.findViewById(R.id.options2);
        // Both local servers must be offered in any order, so sets are compared rather than lists.
        assertEquals(new HashSet<>(Arrays.asList("本地服务器一", "本地服务器二")), new HashSet<>(items(servers)));
        // The profile wheel is read only after the server is set, since it must then hold that
        // server's profiles; on failure the message shows what it held.
        servers.setCurrentItem(items(servers).indexOf(server));
        assertTrue(items(profiles).toString(), items(profiles).contains(profile));
        profiles.setCurrentItem(items(profiles).indexOf(profile));
        // The current dialog is kept so the wait can tell the new dialog shown while the profile
        // is fetched from the old one; the wait ends once that new dialog has closed.
        Dialog before = dialog();
        click(picker, R.id.btnSubmit);
        assertFalse(popup().isShowing());
        waitFor("the profile", () -> dialog() != before && !dialog().isShowing());
    }

    /** Taps connect and plays the system's part: LaunchVPN, then the service it starts. */
    private VpnProfile connect() {
        click(screen(main), R.id.mianAc_connection);
        Intent launch = nextIntent(main, LaunchVPN.class);
        // Robolectric does not run the system's VPN flow, so LaunchVPN is built by hand from the
        // intent the main screen fired.
        LaunchVPN launcher = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        Intent start;
        do { // Robolectric lists the main screen's bindService here too
            start = shadowOf(launcher).getNextStartedService();
        } while (!start.hasExtra(LaunchVPN.EXTRA_KEY));
        // Creating the service and sending one start command (flags 0, start id 1) plays the
        // system starting it.
        Robolectric.buildService(OpenVpnService.class, start).create().startCommand(0, 1);
        // The profile is looked up by the key LaunchVPN was given, so the test sees exactly what
        // was launched.
        return ProfileManager.get(app, launch.getStringExtra(LaunchVPN.EXTRA_KEY));
    }

    /**
     * Valid only while the latest popup is the alert popup.
     */
    private String alertText() {
        return text(popup().getContentView(), R.id.popu_alert_contentTv);
    }

    @Test
    public void startShowsTheNewestNoticeOnceAndTheNoticeButtonShowsIt() {
        // The first start, done in openMain, showed the notice and stored its text with id 5.
        Dialog first = dialog();
        assertEquals(NEWEST_NOTICE, text(first.getWindow().getDecorView(), R.id.dialogAlertContent));
        assertEquals(NEWEST_NOTICE, AppConfig.getInstance().getString("notice", ""));
        assertEquals(5, AppConfig.getInstance().getInt("noticeId", -1));

        // A second launch, with id 5 already stored, must not show the notice: once the servers
        // load, the wait dialog is still the latest dialog a second later.
        main = next(launch(), MainActivity.class);
        waitFor("the servers", () -> dialog() instanceof WaitDialog && !dialog().isShowing());
        pause(1000);
        assertTrue("a second start shows no notice", dialog() instanceof WaitDialog);

        Dialog waitDialog = dialog();
        click(screen(main), R.id.mianAc_notice);
        waitFor("the stored notice", () -> dialog() != waitDialog);
        assertEquals(NEWEST_NOTICE, text(dialog().getWindow().getDecorView(), R.id.dialogAlertContent));
    }

    @Test
    public void chosenLineIsFetchedParsedWithThePasswordFileAndKept() {
        chooseLine("本地服务器二", "本地二 TCP-22195");
        // The backend is stopped after choosing, so the profile connect reads must be the one the
        // app kept.
        backend.stop(0);
        VpnProfile profile = connect();
        assertEquals("本地二 TCP-22195", profile.mName);
        assertEquals("127.0.0.1", profile.mServerName);
        assertEquals("22195", profile.mServerPort);
        // The profile must point at the copied password file, which must exist, and carry the
        // logged-in user's name.
        assertEquals(AppConfig.getInstance().ProUserPwdPath, profile.mAuthUserPassFile);
        assertTrue(new File(profile.mAuthUserPassFile).isFile());
        assertEquals("alice", profile.mUsername);
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        click(screen(main), R.id.mianAc_connection);
        // Connecting with no line chosen gives a hint and opens the picker; it is dismissed so
        // chooseLine can open it afresh.
        assertEquals("请选择一个你需要的配置之后再进行连接", toast());
        assertTrue("the picker opens", popup().isShowing());
        popup().dismiss();

        // A listener on 21194, the chosen profile's port, lets the tunnel connect;
        // try-with-resources closes it when the test ends.
        try (ServerSocket remote = new ServerSocket(21194)) {
            chooseLine("本地服务器一", "本地一 TCP-21194");
            connect();
            View connectBt = main.findViewById(R.id.mianAc_connection);
            View sink = main.findViewById(R.id.mianAc_sinking);
            waitFor("connected", () -> sink.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, connectBt.getVisibility());
            // Holding the accepted socket lets the test see the tunnel closed: a read of -1 means
            // the VPN closed its end on disconnect.
            Socket tunnel = remote.accept();

            // The sinking control shows only while connected; it asks before disconnecting, and OK
            // is pressed.
            sink.performClick();
            waitFor("the question", () -> dialog().isShowing());
            click(dialog().getWindow().getDecorView(), R.id.dialogTowAlertOkButton);
            waitFor("disconnected", () -> connectBt.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, sink.getVisibility());
            assertEquals("the tunnel is closed", -1, tunnel.getInputStream().read());
        }
    }

    @Test
    public void remoteThatNobodyListensOnEndsInNoResponse() {
        // Nothing listens on 22194, so no reply comes; the alert must then read as no response and
        // connect must be enabled again.
        chooseLine("本地服务器二", "本地二 TCP-22194");
        connect();
        waitFor("no response", () -> "服务器未响应".equals(alertText()));
        assertTrue(main.findViewById(R.id.mianAc_connection).isEnabled());
    }

    @Test
    public void serverButtonShowsTheLines() {
        click(screen(main), R.id.mianAc_serverBt);
        // The popup may not exist yet or still be another one, so the wait also requires the line
        // text view.
        waitFor("the lines", () -> popup() != null && popup().getContentView().findViewById(R.id.popu_alert_serverLine_contentTv) != null);
        String lines = text(popup().getContentView(), R.id.popu_alert_serverLine_contentTv);
        assertEquals(new HashSet<>(Arrays.asList("电信线路:35", "联通线路:58", "移动线路:120")),
                new HashSet<>(Arrays.asList(lines.split("\n"))));
    }

    @Test
    public void pushedShowNoteFetchesTheNoticeAgain() {
        Dialog first = dialog();
        // Custom push messages arrive as this broadcast; show_note must fetch the notice again and
        // show it as a new dialog.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "show_note"));
        waitFor("the notice again", () -> dialog() != first);
        assertEquals(NEWEST_NOTICE, text(dialog().getWindow().getDecorView(), R.id.dialogAlertContent));
    }

    @Test
    public void messageWithoutAKeyOrFromAnotherAppIsIgnored() throws Exception {
        Dialog first = dialog();
        // One broadcast lacks the message key, the other comes through another installed package's
        // context; neither may replace the latest dialog within a second.
        app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION));
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(otherApp);
        app.createPackageContext(otherApp.packageName, 0).sendBroadcast(
                new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra(MainActivity.KEY_MESSAGE, "show_note"));
        pause(1000);
        assertEquals(first, dialog());
    }

    @Test
    public void closedMainScreenIsNoLongerToldTheVpnState() throws Exception {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Reads VpnStatus's private static listener list by reflection, so renaming that field
        // breaks the test.
        Vector<?> listeners = (Vector<?>) getStatic(VpnStatus.class, "stateListeners");
        assertTrue(listeners.contains(second.get()));
        // Pause, stop and destroy must take the screen out of the list, or a destroyed screen
        // would keep getting state updates.
        second.pause().stop().destroy();
        assertFalse(listeners.contains(second.get()));
    }

    @Test
    public void noticeAndDisconnectQuestionOutliveARotation() {
        // Built through a controller so it can be recreated as on a rotation; the notice and the
        // disconnect question must each come back after recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen(controller.get()), R.id.mianAc_notice);
        controller.recreate();
        View notice = showing(R.id.dialogAlertContent);
        assertEquals(NEWEST_NOTICE, text(notice, R.id.dialogAlertContent));
        click(notice, R.id.dialogAlertButton);

        controller.get().findViewById(R.id.mianAc_sinking).performClick();
        controller.recreate();
        View question = showing(R.id.dialog_alert_tow_Content);
        assertEquals("你确定要断开VPN吗？", text(question, R.id.dialog_alert_tow_Content));
        click(question, R.id.dialogTowAlertCancelButton);
        assertFalse(question.isShown());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        // onKeyDown is called directly with one back key-down, so the activity must still be
        // running afterwards.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void thirdConnectionResetStopsTheVpn() {
        List<String> states = new ArrayList<>();
        VpnStatus.addStateListener((state, message, resId, level) -> states.add(state));
        // Two connection resets only show the reconnecting alert; the third must stop the VPN,
        // seen as an EXITING state from the listener above.
        for (int reset = 1; reset <= 2; reset++) {
            main.updateState("RECONNECTING", "connection-reset", R.string.state_reconnecting,
                    VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            assertEquals("正在尝试重新连接", alertText());
        }
        assertFalse(states.contains("EXITING"));
        main.updateState("RECONNECTING", "connection-reset", R.string.state_reconnecting,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        assertTrue(states.contains("EXITING"));
    }
}
