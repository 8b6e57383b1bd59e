/*
 * Opens the other screen from the main screen's about control as alice and checks what it shows
 * and where its entries lead: the traffic and days summary, feedback with alice as contact, the
 * video screen, the about toast, and the usage rank both loaded and failing to load.
 */
package cn.um.ytu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.um.ytu.activity.MainActivity;
import cn.um.ytu.activity.OtherActivity;
import cn.um.ytu.activity.PlayVideo;
import cn.um.ytu.activity.UserUsingRankActivity;

public class OtherTest extends AppTestBase {

    private OtherActivity other() {
        MainActivity main = mainAs("alice", "alice123");
        // The about control is a compound view; the click goes to its inner button.
        click(main.findViewById(R.id.mianAc_aboutBt), R.id.btn_with_text_btn);
        return next(main, OtherActivity.class);
    }

    @Test
    public void showsTrafficAndDaysThenFeedbackVideoAndAbout() {
        OtherActivity other = other();
        View screen = screen(other);
        // 7500 is the 7,500,000,000 bytes left at login divided by 1,000,000, shown with 29 days
        // remaining.
        assertEquals(other.getString(R.string.my_user2, 7500L, "29天后"), text(screen, R.id.otherAc_userInfoTv));

        click(screen, R.id.otherAc_feedback);
        // The feedback API keeps the contact it was given, so the test can see alice was passed.
        assertEquals("alice", FeedbackAPI.mCustomContact);

        click(screen, R.id.otherAc_video);
        PlayVideo video = next(other, PlayVideo.class);
        assertEquals(other.getString(R.string.video), text(screen(video), R.id.title_titleTv));

        click(screen, R.id.otherAc_about);
        assertEquals("欢迎您使用云兔，您的满意就是我们最大的宗旨。", toast());
    }

    @Test
    public void rankListsTheUsersInTheBackendsOrder() {
        OtherActivity other = other();
        click(screen(other), R.id.otherAc_UserUsingRank);
        UserUsingRankActivity rank = next(other, UserUsingRankActivity.class);
        ListView list = (ListView) rank.findViewById(R.id.rankAct_listView);
        waitFor("the rank", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        // Each row is built through the adapter and read as rank, name and usage, so the order
        // checked is the adapter's.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.item_rank_lv) + " " + text(row, R.id.item_userName) + " " + text(row, R.id.item_using));
        }
        assertEquals(Arrays.asList("1 bob 7200MB", "2 dave 4800MB", "3 alice 2500MB", "4 carol 1500MB"), rows);
    }

    @Test
    public void failedRankLoadClosesTheScreen() {
        OtherActivity other = other();
        // With the backend stopped the rank request fails, which must show an error toast and
        // finish the rank screen.
        backend.stop(0);
        click(screen(other), R.id.otherAc_UserUsingRank);
        UserUsingRankActivity rank = next(other, UserUsingRankActivity.class);
        waitForToast("获取排行榜失败！");
        assertTrue(rank.isFinishing());
    }
}
