/*
 * Checks where a launch lands: a fresh install copies the password file and shows login, a saved
 * user logs in and reaches main, an error page answering that login falls back to login, and an
 * empty notice list reaches main without a notice.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.um.ytu.activity.LoginActivity;
import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.dialog.WaitDialog;
import cn.um.ytu.utils.UserUtil;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallCopiesPasswordFileAndLandsOnLogin() throws Exception {
        next(launch(), LoginActivity.class);
        File pw = new File(AppConfig.getInstance().APP_PATH_ROOT, "pw.txt");
        assertEquals(pw.getPath(), AppConfig.getInstance().ProUserPwdPath);
        // Checks only that the copied file holds at least one line break, not its content.
        assertTrue(new String(Files.readAllBytes(pw.toPath()), "UTF-8").contains("\n"));
    }

    @Test
    public void savedUserLogsInAndOpensMain() {
        mainAs("alice", "alice123");
        assertEquals("alice", ClientApp.user.Name);
        assertEquals(10000000000L - 2500000000L, ClientApp.user.RemainingTraffic);
    }

    @Test
    public void savedUserWhoseLoginIsAnsweredWithAnErrorPageLandsOnLogin() {
        answer("/API/Login/", "<html><body>502 Bad Gateway</body></html>");
        // The user is saved before launch so the start tries the stored login, which the error
        // page must defeat.
        UserUtil.saveConfig("alice", "alice123", 0, 0, "");
        next(launch(), LoginActivity.class);
    }

    @Test
    public void emptyNoticeListOpensMainWithoutANotice() {
        answer("/API/GetNotice/", "{\"success\":true,\"content\":\"[]\"}");
        UserUtil.saveConfig("alice", "alice123", 0, 0, "");
        next(launch(), MainActivity.class);
        waitFor("the servers", () -> dialog() instanceof WaitDialog && !dialog().isShowing());
        pause(1000);
        // The wait dialog must stay the latest dialog and no notice id be stored, so the default
        // -1 comes back.
        assertTrue(dialog() instanceof WaitDialog);
        assertEquals(-1, AppConfig.getInstance().getInt("noticeId", -1));
    }
}
