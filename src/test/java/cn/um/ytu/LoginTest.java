/*
 * Drives the login screen through its three outcomes: an empty user name is refused on the device
 * before any request, a wrong password is refused by the backend, and the right one stores the
 * user's traffic figures and opens the main screen. Each test starts from a fresh launch that must
 * land on the login screen.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import cn.um.ytu.activity.LoginActivity;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.utils.Constants;

public class LoginTest extends AppTestBase {
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = next(launch(), LoginActivity.class);
    }

    /**
     * Also used by RegisterTest to log in a user it has just registered.
     */
    static void logIn(LoginActivity login, String user, String password) {
        fill(screen(login), R.id.loginAc_usernameEt, user);
        fill(screen(login), R.id.loginAc_passwordEt, password);
        click(screen(login), R.id.loginAc_loginBt);
    }

    @Test
    public void emptyUserNameIsRefusedAndNothingIsSent() {
        logIn(login, "", "alice123");
        assertEquals("账号不能为空", toast());
        // Half a second gives a request, had one gone out, time to bring up its wait dialog, so
        // the null below is meaningful.
        pause(500);
        assertNull("no request, no wait dialog", dialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        logIn(login, "alice", "wrong");
        waitForToast("账号或者密码不正确噢，请重新输入");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordSavesTheUserAndOpensMain() {
        logIn(login, "alice", "alice123");
        nextIntent(login, MainActivity.class);
        AppConfig config = AppConfig.getInstance();
        assertEquals("alice", config.getString(Constants.SP_USERNAME, ""));
        // The stored total is 10,000,000,000 bytes and the remaining traffic is that less
        // 2,500,000,000, that is 7,500,000,000; the same remaining figure must also be stored
        // under SP_USING_BYTES.
        assertEquals(10000000000L, config.getLong(Constants.SP_ALL_BYTES, 0));
        assertEquals(10000000000L - 2500000000L, ClientApp.user.RemainingTraffic);
        assertEquals(ClientApp.user.RemainingTraffic, config.getLong(Constants.SP_USING_BYTES, 0));
    }
}
