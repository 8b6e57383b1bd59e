/*
 * Registers through the login screen's register link and checks the two gates on a sign-up: a
 * malformed email is refused on the device, and an activation key works only once. A user created
 * with a key can then log in through the same login screen.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import cn.um.ytu.activity.LoginActivity;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.activity.RegisterActivity;

public class RegisterTest extends AppTestBase {
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = next(launch(), LoginActivity.class);
    }

    /**
     * Fills all four fields and submits, returning the register screen so a test can check whether
     * it finished.
     */
    private RegisterActivity register(String email, String user, String password, String key) {
        click(screen(login), R.id.loginAc_regUser);
        RegisterActivity register = next(login, RegisterActivity.class);
        fill(screen(register), R.id.regAc_emailEt, email);
        fill(screen(register), R.id.regAc_usernameEt, user);
        fill(screen(register), R.id.regAc_passwordEt, password);
        fill(screen(register), R.id.regAc_cdkeyEt, key);
        click(screen(register), R.id.regAc_regBt);
        return register;
    }

    @Test
    public void badlyFormedEmailIsRefusedBeforeAnyRequest() {
        // The backend is stopped first, so a request that did go out would fail and show its own
        // toast; the same toast half a second later shows none was sent.
        backend.stop(0);
        RegisterActivity register = register("erin@mail", "erin", "erin123", "CDK-7F3A-91QX");
        assertEquals("邮箱格式不正确", toast());
        pause(500);
        assertEquals("no request failed after it", "邮箱格式不正确", toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void unusedKeyCreatesAUserWhoCanLogInAndTheKeyIsUsedUp() {
        RegisterActivity register = register("erin@mail.example", "erin", "erin123", "CDK-7F3A-91QX");
        waitForToast("注册成功，请登录");
        assertTrue(register.isFinishing());

        // The second sign-up reuses the key, which must be refused while the screen stays open.
        register = register("frank@mail.example", "frank", "frank123", "CDK-7F3A-91QX");
        waitForToast("激活码无效或已被使用");
        assertFalse(register.isFinishing());

        LoginTest.logIn(login, "erin", "erin123");
        nextIntent(login, MainActivity.class);
    }
}
