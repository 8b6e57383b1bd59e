package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.um.ytu.activity.LoginActivity;
import cn.um.ytu.config.AppConfig;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallCopiesPasswordFileAndLandsOnLogin() throws Exception {
        next(launch(), LoginActivity.class);
        File pw = new File(AppConfig.getInstance().APP_PATH_ROOT, "pw.txt");
        assertEquals(pw.getPath(), AppConfig.getInstance().ProUserPwdPath);
        assertTrue(new String(Files.readAllBytes(pw.toPath()), "UTF-8").contains("\n"));
    }

    @Test
    public void savedUserLogsInAndOpensMain() {
        mainAs("alice", "alice123");
        assertEquals("alice", ClientApp.user.Name);
        assertEquals(10000000000L - 2500000000L, ClientApp.user.RemainingTraffic);
    }
}
