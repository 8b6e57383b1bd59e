/*
 * Runs a two-stage network speed test on one screen and animates a gauge needle from the results.
 * The Activity is the Callback of its own Handler, so SpeedNetUtil's messages reach handleMessage
 * on the thread that created the Activity. There they update the progress bar, the result labels
 * and the needle. The needle's last angle is kept in begin so each rotation starts where the
 * previous one ended. The isBack flag blocks the back key while latency is measured, and onDestroy
 * sets the cancel flag exposed by SpeedNetUtil.readFile.
 */
package cn.um.ytu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.um.ytu.R;
import cn.um.ytu.dialog.AlertDialog;
import cn.um.ytu.utils.Constants;
import cn.um.ytu.utils.NetWorkSpeedInfo;
import cn.um.ytu.utils.SpeedNetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed test screen. The button starts a latency test, answered with SPEED_PING_WHAT. That result
 * starts a download test, answered with SPEED_DOWN_WHAT, whose arg1 UPDATE_SPEED carries progress
 * updates and UPDATE_DONE the final result, after which a summary dialog closes the screen.
 */
public class SpeedNetActivity extends BaseActivity implements Handler.Callback {

    // 网络延迟状态滚动动画
    private TextView mLatencyResultTv;
    private ImageView mLatencyImage;
    // 上传速度状态滚动动画
    private TextView mUploadResultTv;
    private ImageView mUploadImage;
    // 下载速度状态滚动动画
    private TextView mDownResultTv;
    private ImageView mDownImage;
    // 速度单位
    private TextView mSpeed_unitTv;
    // 指针动画的图片
    private ImageView mNeedleImage;

    // 中心按钮
    private Button mStartSpeedBt;

    // 速度条
    private RelativeLayout mStatuRelativeLayout;
    // 显示当前状态
    private TextView mSpeedStatusTv;
    // 显示速度的进度
    private ProgressBar mProgressBar;
    // 显示进度值的TextView
    private TextView mSpeedProgressTv;

    /**
     * True lets the back key act normally. startDelay clears it and startDownSpeed sets it again,
     * so back is blocked only from the button press until the latency result arrives.
     */
    boolean isBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_net);
        initView();
    }

    private void initView() {
        mDownResultTv = (TextView) findViewById(R.id.speed_download_result_textview);
        mLatencyResultTv = (TextView) findViewById(R.id.speed_latency_result_textview);
        mUploadResultTv = (TextView) findViewById(R.id.speed_upload_result_textview);
        mDownImage = (ImageView) findViewById(R.id.speed_download_placeholder_image);
        mLatencyImage = (ImageView) findViewById(R.id.speed_latency_placeholder_image);
        mUploadImage = (ImageView) findViewById(R.id.speed_upload_placeholder_image);
        mSpeed_unitTv = (TextView) findViewById(R.id.speed_speed_unit);
        mNeedleImage = (ImageView) findViewById(R.id.speed_needle);
        mStartSpeedBt = (Button) findViewById(R.id.speed_button);
        mStatuRelativeLayout = (RelativeLayout) findViewById(R.id.speed_status);
        mSpeedStatusTv = (TextView) findViewById(R.id.speed_cur_status_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.speed_progress);
        mSpeedProgressTv = (TextView) findViewById(R.id.speed_progress_value);
        mProgressBar.setInterpolator(new BounceInterpolator());
        mStartSpeedBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSpeedNet();
            }
        });
    }

    /**
     * Current needle angle in degrees, where 0 is the image's resting orientation. Each animation
     * reads it as its start and then overwrites it.
     */
    private long begin = 0;

    /**
     * Built with this Activity as the callback, so every message SpeedNetUtil sends through it is
     * dispatched to handleMessage.
     */
    private Handler mHandler = new Handler(this);

    /**
     * 设置进度
     *
     * @param progressBar
     * @param progress
     */
    public void setProgress(ProgressBar progressBar, int progress) {

        progressBar.setProgress(progress);
        // The bar and its label always get the same value, for example 50 shows "50%".
        mSpeedProgressTv.setText(progress + "%");

    }

    /**
     * 指针摆动执行动画
     *
     * @param s
     */
    protected void startAnimation(double s) {

        // Fill-after keeps the needle at its end angle once the 1000 ms rotation finishes. Without
        // it the image would snap back to its resting orientation while begin records the new
        // angle.
        AnimationSet animationSet = new AnimationSet(true);

        int end = getDuShu(s);

        Log.i("", "********************begin:" + begin + "***end:" + end);

        // Pivots on the image's centre. For example 100 kb/s followed by 500 kb/s rotates from 24
        // to 105 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(begin, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setDuration(1000);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        mNeedleImage.startAnimation(animationSet);

        // Storing the end angle makes the next call start from where this one stops.
        begin = end;

    }

    /**
     * 通过网络下载的速度去换算出动画执行的度数
     *
     * @param net
     * @return
     */
    public int getDuShu(double net) {

        // Maps a speed in kb/s to a needle angle in degrees, piecewise linear through 375 → 90,
        // 625 → 120, 1250 → 150 and 2500 → 180: 100 → 24, 500 → 105, 1000 → 138. Negative input
        // keeps the default 241. The int cast truncates, so 10 → 2.4 → 2.
        double output = 241;
        if (net >= 0 && net <= 375) {
            output = net * 0.240;
        } else if (net > 375 && net <= 625) {
            output = 90 + (net - 375) * 0.120;
        } else if (net > 625 && net <= 1250) {
            output = 120 + (net - 625) * 0.048;
        } else if (net > 1250) {
            output = 150 + (net - 1250) * 0.024;
        }

        return (int) output;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.SPEED_PING_WHAT:
                setProgress(mProgressBar, 100);
                mLatencyImage.setVisibility(View.GONE);
                mLatencyResultTv.setVisibility(View.VISIBLE);
                // The latency text arrives ready-made in msg.obj and is shown as is.
                mLatencyResultTv.setText(msg.obj.toString());
                // The latency answer starts the download stage, which fixes the order of the two
                // tests.
                startDownSpeed();
                break;
            case Constants.SPEED_DOWN_WHAT:
                switch (msg.arg1) {
                    case SpeedNetUtil.UPDATE_DONE:
                        mSpeedStatusTv.setText("下载速度测试完成");
                        setProgress(mProgressBar, 100);
                        mDownImage.setVisibility(View.GONE);
                        mDownResultTv.setVisibility(View.VISIBLE);

                        // 下载速度
                        long average = 0L;
                        List<Long> list = new ArrayList<Long>();
                        NetWorkSpeedInfo netWorkSpeedInfo = (NetWorkSpeedInfo) msg.obj;
                        // Integer division by 1024, e.g. 204800 → 200 kb/s. The list only ever
                        // holds this one sample, so the shown average equals tem.
                        long tem = netWorkSpeedInfo.speed / 1024;
                        list.add(tem);
                        Log.i("a", "tem****" + tem);
                        for (Long long1 : list) {
                            average += long1;
                        }
                        average = average / list.size();
                        Log.v(TAG, tem + "kb/s::::::" + average + "kb/s");
                        // The first call sets begin to the final speed's angle. The immediate
                        // startAnimation(0) then replaces it on the same view, so the needle
                        // swings from that angle back to 0.
                        startAnimation(tem);
                        mDownResultTv.setText(average + "kb/s");

                        startAnimation(0);

                        // The summary reads the two result labels back, so it shows exactly what
                        // the screen displays, such as "200kb/s".
                        String content = "<p>　</p>" +
                                "<p style=\"text-align:center;\">　　　　网络延迟：" + mLatencyResultTv.getText().toString() + "</p>" +
                                "<p style=\"text-align:center;\">　　　　下载速度：" + mDownResultTv.getText().toString() + "</p>";
                        final AlertDialog alertDialog = new AlertDialog(this, "测速完成", content, "知道了", null);
                        // Closing the summary both dismisses the dialog and finishes the Activity,
                        // which ends the screen after a completed test.
                        alertDialog.setmOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                finish();
                            }
                        });

                        alertDialog.show(getFragmentManager(), "");

                        break;
                    case SpeedNetUtil.UPDATE_SPEED:
                        // 下载速度
                        average = 0L;
                        list = new ArrayList<Long>();
                        NetWorkSpeedInfo tempNetWorkSpeedInfo = (NetWorkSpeedInfo) msg.obj;
                        tem = tempNetWorkSpeedInfo.speed / 1024;
                        // During the download the unit label shows the live speed while the needle
                        // follows it.
                        mSpeed_unitTv.setText(tem + "kb/s");
                        list.add(tem);
                        Log.i("a", "tem****" + tem);
                        for (Long long1 : list) {
                            average += long1;
                        }
                        average = average / list.size();

                        Log.v(TAG, tem + "kb/s::::::" + average + "kb/s");

                        // The bar follows the downloader's own percentage rather than elapsed
                        // time.
                        setProgress(mProgressBar, tempNetWorkSpeedInfo.downloadPercent);
                        startAnimation(tem);


                        break;
                }
                break;

        }
        // Returning false lets Handler go on to its own handleMessage after this callback.
        return false;

    }

    private String TAG = "SpeedNet";

    /**
     * 开始网络测速
     */
    private void startSpeedNet() {
        // The button is hidden here and never shown again, so the test runs once per instance of
        // this screen.
        mStartSpeedBt.setVisibility(View.GONE);
        mStatuRelativeLayout.setVisibility(View.VISIBLE);
        startDelay();
    }

    private void startDownSpeed() {
        showToast("开始测试下载速度");
        mSpeedStatusTv.setText("正在测试下载速度");
        isBack = true;
        setProgress(mProgressBar, 0);
        // Passing the handler and SPEED_DOWN_WHAT makes the download results come back into
        // handleMessage under that what.
        SpeedNetUtil.startDownSpeedUtils(mHandler, Constants.SPEED_DOWN_WHAT);
    }

    private void startDelay() {
        mSpeedStatusTv.setText("正在测试延迟");

        isBack = false;
        SpeedNetUtil.startNetworkLatency(mHandler, Constants.SPEED_PING_WHAT);
        // The bar sits at 50 while latency is measured; its answer moves it to 100.
        setProgress(mProgressBar, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the cancel flag on the shared SpeedNetUtil.readFile object when the screen is
        // destroyed.
        SpeedNetUtil.readFile.isCancel = true;
        Log.v(TAG, "isCancel---onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBack) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Returning false without calling super skips the Activity's default back
                // handling, so the screen stays open during the latency test.
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
