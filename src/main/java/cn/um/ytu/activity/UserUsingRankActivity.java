/*
 * Loads the usage ranking from URL_RANK once at creation and lists it. Each element of the
 * returned JSON array becomes a map holding its 1-based rank, its user name and its UsingBytes
 * value with an "MB" suffix, kept in the server's order. The list of maps feeds a TimelineAdapter
 * on the TanXingListView. A failed request shows a toast and closes the screen.
 */
package cn.um.ytu.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.um.ytu.R;
import cn.um.ytu.adapter.TimelineAdapter;
import cn.um.ytu.nohttp.CallServer;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.utils.Constants;
import cn.um.ytu.views.TanXingListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserUsingRankActivity extends BaseActivity {

    private TextView mBack;
    private TanXingListView mListView;
    private TimelineAdapter timelineAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_using_rank);
        // Runs before initData because the success callback sets the adapter on mListView, which
        // initView assigns.
        initView();
        setHead("排行榜",true);

        initData();
    }

    private void initData() {
        Request<String> request = NoHttp.createStringRequest(Constants.URL_RANK);
        CallServer.getRequestInstance().add(mContext, 101, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                List<Map<String, Object>> list = new ArrayList<>();


                JSONArray array = JSONArray.parseArray(response.get());
                // An empty array leaves the list empty, and the adapter is still set.
                for (int i = 0; i < array.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    JSONObject obj = array.getJSONObject(i);
                    // The rank is the array position plus one, for example the third element gets
                    // "3".
                    map.put("KEY_LV", (i + 1) + "");

                    map.put("KEY_USER_NAME\t", obj.getString("UserName"));
                    map.put("KEY_USING", obj.getLong("UsingBytes") + "MB");
                    list.add(map);
                }
                timelineAdapter = new TimelineAdapter(UserUsingRankActivity.this, list);
                mListView.setAdapter(timelineAdapter);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                showToast("获取排行榜失败！");
                // Closing on failure means the screen is never left showing an empty list.
                finish();
            }
        }, false, true);
    }

    private void initView() {
        mListView = (TanXingListView) findViewById(R.id.rankAct_listView);
        // A divider height of 0 removes the gap between rows.
        mListView.setDividerHeight(0);
        mBack = (TextView) findViewById(R.id.title_backBt);
    }
}
