/*
 * Runs the speed test from the main screen against the local backend: latency, then a download
 * with running kb/s progress, then a summary dialog whose button closes the screen. Another test
 * cuts the download short and checks that progress stops, and the last pins the needle angle
 * getDuShu computes from a speed.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.activity.SpeedNetActivity;

public class SpeedTest extends AppTestBase {

    @Test
    public void latencyThenDownloadThenTheSummaryWhoseButtonCloses() {
        MainActivity main = mainAs("alice", "alice123");
        click(main.findViewById(R.id.mianAc_network_speedBt), R.id.btn_with_text_btn);
        SpeedNetActivity speed = next(main, SpeedNetActivity.class);
        View screen = screen(speed);
        click(screen, R.id.speed_button);
        View latency = screen.findViewById(R.id.speed_latency_result_textview);
        waitFor("the latency", () -> latency.getVisibility() == View.VISIBLE);
        // Latency must show as whole milliseconds followed by ms.
        assertTrue(text(screen, R.id.speed_latency_result_textview).matches("\\d+ms"));
        waitFor("the download's progress", () -> text(screen, R.id.speed_speed_unit).matches("\\d+kb/s"));
        waitFor("the summary", () -> dialog().findViewById(R.id.dialogAlertTitle) != null);
        View summary = dialog().getWindow().getDecorView();
        assertEquals("测速完成", text(summary, R.id.dialogAlertTitle));
        // The summary must repeat the download result shown on the screen, and progress must end
        // at 100%.
        assertTrue(text(summary, R.id.dialogAlertContent).contains(text(screen, R.id.speed_download_result_textview)));
        assertEquals("100%", text(screen, R.id.speed_progress_value));
        click(summary, R.id.dialogAlertButton);
        assertTrue(speed.isFinishing());
    }

    @Test
    public void downloadCutShortStopsTheProgress() {
        // Promises 307,200 bytes but sends 102,400 and closes, so the client's read breaks off
        // partway.
        backend.createContext("/speedtest.bin", exchange -> {
            exchange.sendResponseHeaders(200, 300 * 1024);
            exchange.getResponseBody().write(new byte[100 * 1024]);
            exchange.close(); // short of the length it gave
        });
        MainActivity main = mainAs("alice", "alice123");
        click(main.findViewById(R.id.mianAc_network_speedBt), R.id.btn_with_text_btn);
        View screen = screen(next(main, SpeedNetActivity.class));
        click(screen, R.id.speed_button);
        waitFor("the download's progress", () -> text(screen, R.id.speed_speed_unit).matches("\\d+kb/s"));
        pause(2500);
        // The unit text is cleared between two pauses; progress still running would write a new
        // kb/s value into it.
        fill(screen, R.id.speed_speed_unit, "");
        pause(2500);
        assertEquals("no progress after the download broke off", "", text(screen, R.id.speed_speed_unit));
    }

    @Test
    public void needleAngleFollowsTheSpeedPiecewise() {
        SpeedNetActivity speed = Robolectric.buildActivity(SpeedNetActivity.class).setup().get();
        // Each piece has its own slope: from 375 to 500 the angle rises 15, from 500 to 1000 by
        // 33, from 1000 to 2500 by 42; a negative speed gives 241.
        assertEquals(241, speed.getDuShu(-1));
        assertEquals(2, speed.getDuShu(10));
        assertEquals(90, speed.getDuShu(375));
        assertEquals(105, speed.getDuShu(500));
        assertEquals(138, speed.getDuShu(1000));
        assertEquals(180, speed.getDuShu(2500));
    }
}
