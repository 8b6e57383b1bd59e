/*
 * Tests the account screen and the change-password dialog against the backend. Each test reaches
 * the main screen as a saved user through mainAs and opens the account screen from the main
 * screen's account button. It then waits for the account refresh's wait dialog to close before
 * reading the screen. The password tests fill the dialog's three fields and read the latest toast,
 * checking the local validation that runs before any request and the login that follows a
 * successful change.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.um.ytu.activity.AccountInfoActivity;
import cn.um.ytu.activity.LoginActivity;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.dialog.WaitDialog;
import cn.um.ytu.utils.Constants;

public class AccountTest extends AppTestBase {
    /**
     * Kept in a field so a test can check that switching account also finishes the main screen.
     */
    private MainActivity main;

    private AccountInfoActivity account(String user, String password) {
        main = mainAs(user, password);
        // The account control holds an inner button, and the click goes to that inner view.
        click(main.findViewById(R.id.mianAc_accountBt), R.id.btn_with_text_btn);
        AccountInfoActivity account = next(main, AccountInfoActivity.class);
        // The refresh counts as done only when the latest dialog is a WaitDialog that has closed;
        // checking the type stops the notice dialog dismissed in mainAs from satisfying the wait.
        waitFor("the account", () -> dialog() instanceof WaitDialog && !dialog().isShowing());
        return account;
    }

    private View changePasswordDialog(AccountInfoActivity account) {
        click(screen(account), R.id.account_change_pwdBt);
        // The old-password field shows that the latest dialog is the change-password dialog and
        // not the earlier wait dialog.
        waitFor("the dialog", () -> dialog().findViewById(R.id.dialog_changePwd_oldPwdEt) != null);
        return dialog().getWindow().getDecorView();
    }

    private static String submit(View dialog, String old, String password, String again) {
        fill(dialog, R.id.dialog_changePwd_oldPwdEt, old);
        fill(dialog, R.id.dialog_changePwd_newPwdEt, password);
        fill(dialog, R.id.dialog_changePwd_reNewPwdEt, again);
        click(dialog, R.id.dialog_changePwd_queDingBt);
        // The validation toasts are compared right after the click with no waiting, so they must
        // be shown synchronously by the click handler.
        return toast();
    }

    @Test
    public void showsTheTimeLeftAndSwitchAccountClearsTheUser() {
        AccountInfoActivity account = account("alice", "alice123");
        View screen = screen(account);
        assertEquals("亲爱的alice，您好", text(screen, R.id.account_userTv));
        assertEquals("7500", text(screen, R.id.account_ByteTv));
        String limit = text(screen, R.id.account_limitDateTv);
        // Only the days and hours are compared, because the rest of the text depends on when the
        // test runs.
        assertTrue(limit, limit.startsWith("剩余时间：29天23小时"));

        click(screen, R.id.account_switch_accBt);
        nextIntent(account, LoginActivity.class);
        // The saved name must read back as empty, not as the null default, so switching account
        // writes an empty value rather than leaving the old one.
        assertEquals("", AppConfig.getInstance().getString(Constants.SP_USERNAME, null));
        assertTrue(account.isFinishing());
        // Both the account screen and the main screen under it are finished, so back cannot return
        // to either.
        assertTrue(main.isFinishing());
    }

    @Test
    public void userWithoutExpiryIsToldSo() {
        AccountInfoActivity account = account("bob", "bob456");
        assertEquals("您的账户永不过期", text(screen(account), R.id.account_limitDateTv));
    }

    @Test
    public void emptyOrNonJsonRefreshAnswerKeepsTheSavedAccount() {
        main = mainAs("alice", "alice123");
        // Two bodies that are not JSON are tried in turn: an empty response and an HTML error
        // page.
        for (String body : new String[]{"", "<html><body>502 Bad Gateway</body></html>"}) {
            answer("/API/Login/", body);
            click(main.findViewById(R.id.mianAc_accountBt), R.id.btn_with_text_btn);
            AccountInfoActivity account = next(main, AccountInfoActivity.class);
            waitFor("the refresh", () -> dialog() instanceof WaitDialog && !dialog().isShowing());
            // The shown value still matches the saved account, so a refresh answer that cannot be
            // read leaves the account in place.
            assertEquals("7500", text(screen(account), R.id.account_ByteTv));
        }
    }

    @Test
    public void cancelWhileTheChangeIsSentStillEndsInLogin() {
        AccountInfoActivity account = account("carol", "carol789");
        View dialog = changePasswordDialog(account);
        submit(dialog, "carol789", "carol000", "carol000");
        // Cancel is pressed right after submitting, while the request is still running; the change
        // must still complete and lead to the login screen.
        click(dialog, R.id.dialog_changePwd_cancelBt);
        waitForToast("修改成功,请使用新密码重新登录呦");
        nextIntent(account, LoginActivity.class);
    }

    @Test
    public void changePasswordDialogOutlivesARotation() {
        mainAs("carol", "carol789");
        // The screen is built through a controller so the same activity can be recreated, as on a
        // rotation.
        ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        changePasswordDialog(controller.get());
        controller.recreate();
        // After recreate, showing finds any still-showing dialog with the old-password field, and
        // an empty new password must still get the validation toast.
        assertEquals("新密码不能不填噢", submit(showing(R.id.dialog_changePwd_oldPwdEt), "carol789", "", ""));
    }

    @Test
    public void changePasswordChecksTheInputThenChangesItOnTheBackend() {
        AccountInfoActivity account = account("carol", "carol789");
        View dialog = changePasswordDialog(account);
        // A wrong old password is reported before a mismatch; each failed check leaves the dialog
        // open, so the next submit reuses it.
        assertEquals("你的原始密码不正确噢", submit(dialog, "carol000", "carol000", "carol000"));
        assertEquals("两次新密码不相同噢", submit(dialog, "carol789", "carol000", "carol001"));
        submit(dialog, "carol789", "carol000", "carol000");
        waitForToast("修改成功,请使用新密码重新登录呦");

        LoginActivity login = next(account, LoginActivity.class);
        // The old password must now fail and the new one succeed, which shows the change reached
        // the backend.
        LoginTest.logIn(login, "carol", "carol789");
        waitForToast("账号或者密码不正确噢，请重新输入");
        LoginTest.logIn(login, "carol", "carol000");
        nextIntent(login, MainActivity.class);
    }

    @Test
    public void changePasswordRefusesEmptyAndShortNewPasswordsWithoutARequest() {
        View dialog = changePasswordDialog(account("carol", "carol789"));
        // With the backend stopped, any request would fail, so the toasts below can only come from
        // local checks.
        backend.stop(0);
        // An empty new password is reported even when the repeat is filled, and an empty repeat
        // even when the new one is filled.
        assertEquals("新密码不能不填噢", submit(dialog, "carol789", "", "ab"));
        assertEquals("重复新密码不能不填噢", submit(dialog, "carol789", "ab", ""));
        // "ab" has two characters, one below the minimum length of 3.
        assertEquals("密码长度在3-16个字符以内", submit(dialog, "carol789", "ab", "ab"));
        pause(500);
        // Half a second later the toast is unchanged and the dialog is still shown, so no request
        // was sent and nothing replaced the message.
        assertEquals("密码长度在3-16个字符以内", toast());
        assertTrue(dialog.isShown());
    }
}
