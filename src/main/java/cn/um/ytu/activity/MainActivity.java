/*
 * Main screen of a VPN client: it loads the server and profile catalogue, lets the user pick a
 * profile, downloads that profile's OpenVPN config, then starts or stops the tunnel and mirrors
 * its state in the UI. Data moves in a chain. onCreate fires the catalogue request, and
 * httpListener dispatches every response by its what code. AllVpnEvent fills mServerList and then
 * requests the notice. A picker selection requests one config, and VpnProEvent turns it into
 * mVpnProfile, which connectionVpn needs. VpnStatus reports state through updateState, which posts
 * view changes to the UI thread. mService is bound in onResume and unbound in onPause, and push
 * broadcasts reach MessageReceiver.
 */
package cn.um.ytu.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.um.ytu.ClientApp;
import cn.um.ytu.Manifest;
import cn.um.ytu.R;
import cn.um.ytu.bean.ProBean;
import cn.um.ytu.bean.ServerBean;
import cn.um.ytu.config.AppConfig;
import cn.um.ytu.dialog.AlertDialog;
import cn.um.ytu.dialog.AlertDialogTow;
import cn.um.ytu.nohttp.CallServer;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.receiver.MyReceiver;
import cn.um.ytu.utils.Constants;
import cn.um.ytu.utils.JsonUtil;
import cn.um.ytu.utils.MediaPlayerUtil;
import cn.um.ytu.utils.ProfileUtils;
import cn.um.ytu.utils.VibratorUtil;
import cn.um.ytu.utils.VpnUtils;
import cn.um.ytu.views.BtnWithText;
import cn.um.ytu.views.PopuWindowAlert;
import cn.um.ytu.views.PopuWindowServerLine;
import cn.um.ytu.views.SinkView;
import cn.um.ytu.views.pickerview.OptionsPopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ta.utdid2.android.utils.StringUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVpnService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both VpnStatus listener interfaces so the VPN core can push connection states here;
 * byte counts are received but ignored.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        VpnStatus.StateListener, VpnStatus.ByteCountListener {

    private Button mConnectionBt;
    private BtnWithText mSelectLinesBt;
    private BtnWithText mAccountBt;
    private BtnWithText mAboutBt;
    private BtnWithText mSpeedNetBt;
    private TextView mServerLineBt;
    private TextView mNoticeBt;
    private OptionsPopupWindow mOpWindow;
    /**
     * Counts "connection-reset" reconnect reports; updateState uses it to stop the VPN on every
     * third consecutive report.
     */
    private int mReLine = 0;
    private String TAG = "MainActivity";
    /**
     * Last entry chosen in the picker; its Id selects which config to download.
     */
    private ProBean mProBean;
    private Context mContext;
    private MediaPlayer player;
    /**
     * Built by AllVpnEvent. Each entry's position matches the index in its ServerBean and the
     * first picker column, which onOptionsSelect uses to index back into it.
     */
    private ArrayList<ServerBean> mServerList = new ArrayList<>();
    /**
     * Stays null until a config download succeeds; connectionVpn uses null to mean nothing chosen
     * yet and opens the picker instead.
     */
    private VpnProfile mVpnProfile;
    private SinkView mSinkView;
    /**
     * True while the picker popup is visible; the dismiss listener clears it, and the back key
     * checks it to close the popup first.
     */
    private boolean mPupIsShow = false;
    private PopuWindowAlert mPopAlert;
    /**
     * Volatile because updateState writes it both directly on the caller's thread and inside
     * UI-thread runnables, while onKeyDown reads it on the UI thread.
     */
    private volatile boolean mVpnIsLine = false;
    /**
     * Set when the bind in onResume completes and cleared on disconnect, so it can be null when
     * passed to VpnUtils.stopVPN.
     */
    protected OpenVpnService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian);
        //注册推送监听器
        registerMessageReceiver();
        // Soft references let the activity be reached from here and from MyReceiver without those
        // holders keeping it alive.
        activitySRF = new SoftReference<>(this);//传递myActivity
        MyReceiver.activitySRF = new SoftReference<>(this);//传递myActivity
        mContext = this;
        mPopAlert = PopuWindowAlert.getInstance(mContext);
        initView();
        // Starts the request chain: catalogue first, then the notice once the catalogue arrives.
        initVpnData();
        //绑定VPN监听器
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        //设置推送别名
        JPushInterface.setAlias(mContext, ClientApp.user.Name, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.v(TAG, "修改别名成功:" + alias);
            }
        });
    }

    /**
     * Single callback for every request in this screen, routed by the what code given to
     * CallServer.add; unknown codes are ignored.
     */
    HttpListener<String> httpListener = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            switch (what) {
                case Constants.WHAT_GET_ALL_VPNS:
                    AllVpnEvent(response);
                    break;
                case Constants.WHAT_GET_VPNS_PRO:
                    VpnProEvent(response);
                    break;
                case Constants.WHAT_GET_NOTICE:
                    NoticeEvent(response);
                    break;
                case Constants.WHAT_GET_SERVER_LINE:
                    showServerLine(response);
                    // Re-enables the server-line button that onClick disabled, so only one
                    // server-list request runs at a time.
                    mServerLineBt.setEnabled(true);
                    break;
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            // Only the server-line request recovers from failure (its button is re-enabled); other
            // failures are dropped, so for example mServerList stays empty and the picker shows
            // nothing.
            switch (what) {
                case Constants.WHAT_GET_SERVER_LINE:
                    mServerLineBt.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void initVpnData() {
        Request<String> request = NoHttp.createStringRequest(Constants.URL_GET_ALL_OVPN);
        CallServer.getRequestInstance().add(this, Constants.WHAT_GET_ALL_VPNS, request, httpListener, false, true);
    }

    /**
     * Expects a JSON object whose keys are server names and whose values are arrays of {ID, Name}.
     * For {"A":[{"ID":3,"Name":"x"}],"B":[]} it adds ServerBean(0,"A") holding one ProBean (Id 3),
     * then ServerBean(1,"B") with an empty list; num follows key iteration order.
     */
    private void AllVpnEvent(Response<String> response) {
        String data = response.get();
        JSONObject object = JSONObject.parseObject(data);
        Set<String> keys = object.keySet();
        int num = 0;
        for (String key : keys) {
            JSONArray array = object.getJSONArray(key);
            ServerBean vpnServer = new ServerBean(num, key);
            vpnServer.ProList = new ArrayList<ProBean>();
            Log.v(TAG, "服务器：" + key);
            for (int i = 0; i < array.size(); i++) {
                ProBean vpnProBean = new ProBean();
                JSONObject vpnJsonObject = array.getJSONObject(i);
                vpnProBean.Id = vpnJsonObject.getIntValue("ID");
                vpnProBean.Name = vpnJsonObject.getString("Name");
                Log.v(TAG, "配置文件：" + vpnProBean.Name);
                vpnServer.ProList.add(vpnProBean);
            }
            mServerList.add(vpnServer);
            num++;
        }
        //获取公告
        Request<String> request = NoHttp.createStringRequest(Constants.URL_GET_NOTICE);
        CallServer.getRequestInstance().add(mContext, Constants.WHAT_GET_NOTICE, request, httpListener, false, false);
    }

    /**
     * On success the "Ovpn" text is formatted, and if ProUserPwdPath is set every "{path}" is
     * replaced by it; the result is parsed into a profile, registered, and replaces mVpnProfile.
     * On failure mVpnProfile keeps its previous value.
     */
    private void VpnProEvent(Response<String> response) {
        String vpnProStr = response.get();
        JSONObject vpnJsonObj = JSONObject.parseObject(vpnProStr);
        boolean vbo = vpnJsonObj.getBooleanValue("success");
        if (!vbo) {
            showToast(getResources().getString(R.string.server_error));
        } else {
            String pro = JsonUtil.formatJson(vpnJsonObj.getString("Ovpn"));
            String profileName = vpnJsonObj.getString("Name");
            if (!StringUtils.isEmpty(AppConfig.getInstance().ProUserPwdPath)) {
                if (pro.indexOf("{path}") != -1) {
                    pro = pro.replace("{path}", AppConfig.getInstance().ProUserPwdPath);
                    Log.v(TAG, "替换占位符:" + pro);
                }
            }
            mVpnProfile = ProfileUtils.readVpnProfileByString(mContext, pro, profileName);
            ProfileUtils.addProfile(mVpnProfile);
        }
    }

    /**
     * Picks the element with the largest "pk": for pk values [4, 9, 7] NoticeId becomes 9 and
     * newJsonObjNum 1. Because NoticeId starts at 0, if no pk is above 0 the first element is used
     * with id 0.
     */
    private void NoticeEvent(Response<String> response) {
        String str = response.get();
        JSONObject obj = JSONObject.parseObject(str);
        boolean vbo = obj.getBooleanValue("success");
        if (vbo) {
            String content = obj.getString("content");
            JSONArray array = JSONArray.parseArray(content);
            if (array.isEmpty()) {
                return;
            }
            int newJsonObjNum = 0;
            int NoticeId = 0;
            for (int i = 0; i < array.size(); i++) {
                //拿到最新的一条公告
                JSONObject jsonObject = array.getJSONObject(i);
                Log.v(TAG, jsonObject.toJSONString());
                int newId = jsonObject.getIntValue("pk");
                if (newId > NoticeId) {
                    NoticeId = newId;
                    newJsonObjNum = i;
                }
            }
            AppConfig appConfig = AppConfig.getInstance();
            String notice = array.getJSONObject(newJsonObjNum).getJSONObject("fields").getString("Content");
            //存储id
            if (appConfig.getInt("noticeId", -1) != NoticeId) {
                appConfig.putString("notice", notice);
                appConfig.putInt("noticeId", NoticeId);
                showNotice(notice);
            }
        }
    }

    /**
     * Undoes what onCreate set up: closes popups bound to this context, unregisters the push
     * receiver and detaches both VpnStatus listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPopAlert.dismiss();
        PopuWindowServerLine.getInstance(mContext).dismiss();
        unregisterReceiver(mMessageReceiver);
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    /**
     * Static so other classes can tell whether this screen is resumed; set in onResume and cleared
     * in onPause.
     */
    static public boolean isForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        //绑定VPN监听器
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        //bindService OpenVPNService
        Intent intent = new Intent(this, OpenVpnService.class);
        intent.setAction(OpenVpnService.START_SERVICE);
        // Binding on every resume pairs with the unbind in onPause; the START_SERVICE action is
        // what the cast in onServiceConnected relies on to receive a LocalBinder.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps mService in step with the binding so VpnUtils.stopVPN gets the live service or null.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVpnService.LocalBinder binder = (OpenVpnService.LocalBinder) service;
            mService = binder.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    private void initView() {
        mConnectionBt = (Button) findViewById(R.id.mianAc_connection);
        mSelectLinesBt = (BtnWithText) findViewById(R.id.mianAc_selectLinesBt);
        mAccountBt = (BtnWithText) findViewById(R.id.mianAc_accountBt);
        mAboutBt = (BtnWithText) findViewById(R.id.mianAc_aboutBt);
        mSpeedNetBt = (BtnWithText) findViewById(R.id.mianAc_network_speedBt);
        mNoticeBt = (TextView) findViewById(R.id.mianAc_notice);
        mServerLineBt = (TextView) findViewById(R.id.mianAc_serverBt);
        mServerLineBt.setOnClickListener(this);
        mNoticeBt.setOnClickListener(this);
        mConnectionBt.setOnClickListener(this);
        mSpeedNetBt.setClickListener(new SpeedNetLinesBtListener());
        mSelectLinesBt.setClickListener(new SelectLinesBtListener());
        mAccountBt.setClickListener(new AccountBtListener());
        mAboutBt.setClickListener(new OtherBtListener());
        mSinkView = (SinkView) findViewById(R.id.mianAc_sinking);
        long allByte = ClientApp.user.MaxTraffic;
        long usinByte = ClientApp.user.RemainingTraffic;
        // Remaining traffic over maximum as a fraction, e.g. 300 / 1000 gives 0.3; multiplying by
        // 1.0 forces floating division, whereas plain long division would give 0 for any partial
        // quota.
        float percent = (float) (usinByte / (allByte * 1.0));
        mSinkView.setTextSize(0);
        mSinkView.setPercent(percent);
        mSinkView.setAlpha(0.8f);
        // The sink view is only shown while connected, so tapping it serves as the disconnect
        // control.
        mSinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVpn();
            }
        });
    }

    /**
     * The view stays disabled while the confirmation dialog is open so repeated taps cannot stack
     * dialogs; both dialog buttons re-enable it.
     */
    private void stopVpn() {
        mSinkView.setEnabled(false);
        AlertDialogTow alertDialogTow = new AlertDialogTow(MainActivity.this, "提示", "你确定要断开VPN吗？", "确定", "算了吧", new AlertDialogTow.onOk_CancelBtClick() {
            @Override
            public void onOkClick() {
                VpnUtils.stopVPN(mService);
                mSinkView.setEnabled(true);
            }

            @Override
            public void onCancelClick() {
                mSinkView.setEnabled(true);
            }
        });
        alertDialogTow.show(getFragmentManager(), "");
    }

    class SpeedNetLinesBtListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, SpeedNetActivity.class));
        }
    }

    class SelectLinesBtListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showOpWindow();
        }
    }

    class AccountBtListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, AccountInfoActivity.class));
        }
    }

    class OtherBtListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, OtherActivity.class));
        }
    }

    /**
     * Static flag shared with the Timer thread; true means a second back press within the window
     * exits.
     */
    private static Boolean isExit = false;

    /**
     * Handles only the first back press (repeat count 0), and does not call super for it: it
     * closes the picker if open, else goes to the home screen while connected so the tunnel keeps
     * running, else starts the double-press exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mPupIsShow) {
                mOpWindow.dismiss();
            } else if (mVpnIsLine) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                exitBy2Click(); // 调用双击退出函数
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // The first press arms isExit and schedules a reset after 2000 ms. A second press inside
        // that window finishes the activity and ends the process with System.exit.
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            showToast("再按一次退出程序");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * The popup is created once and reused; its data and select listener are set again on every
     * show, so it always reflects the current mServerList.
     */
    private void showOpWindow() {
        if (mOpWindow == null) {
            mOpWindow = new OptionsPopupWindow(mContext);
        }
        mOpWindow.setPicker(mServerList, true);
        mOpWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.v("main", options1 + "---" + option2);
                // Ignores selections when the catalogue is empty or the server index is outside
                // it.
                if (mServerList.size() == 0 || (mServerList.size() - 1) < options1) {
                    return;
                }
                if ((mServerList.get(options1).ProList.size() == 0)
                        && (mServerList.get(options1).ProList.size() - 1) < option2) {
                    showToast("没有选择配置文件！");
                    return;
                }
                mProBean = mServerList.get(options1).ProList.get(option2);
                // Downloads the chosen config by id; the response comes back through httpListener
                // to VpnProEvent.
                Request<String> requestOvpnPro = NoHttp.createStringRequest(String.format(Constants.URL_GET_ONE_OVPN, mProBean.Id));
                CallServer.getRequestInstance().add(mContext, Constants.WHAT_GET_VPNS_PRO, requestOvpnPro, httpListener, false, true);
            }
        });
        mOpWindow.showAtLocation(mSelectLinesBt, Gravity.BOTTOM, 0, 0);
        // Set right after showing so the back key knows to dismiss the popup; the dismiss listener
        // resets it however the popup closes.
        mPupIsShow = true;
        mOpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPupIsShow = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mianAc_serverBt:
                Request<String> request = NoHttp.createStringRequest(Constants.URL_SERVER_LIST);
                CallServer.getRequestInstance().add(mContext, Constants.WHAT_GET_SERVER_LINE, request, httpListener, false, false);
                // Disabled until the server-list response or failure arrives, so taps cannot queue
                // duplicate requests.
                mServerLineBt.setEnabled(false);
                break;
            case R.id.mianAc_connection:
                connectionVpn();
                break;
            case R.id.mianAc_notice:
                // Shows the last cached notice without a network call, or the fallback text if
                // none was ever stored.
                String notice = AppConfig.getInstance().getString("notice", "没有公告！");
                showNotice(notice);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the raw response text straight to the popup. The button animates out while the popup
     * is open, and a click inside the popup closes it and animates the button back.
     */
    private void showServerLine(Response<String> response) {
        String serverLineStr = response.get();
        Animation translateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.server_line_anim_out);
        mServerLineBt.startAnimation(translateAnimation);
        PopuWindowServerLine.getInstance(mContext).show(serverLineStr, mServerLineBt);
        PopuWindowServerLine.getInstance(mContext).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopuWindowServerLine.getInstance(mContext).dismiss();
                mServerLineBt.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.server_line_anim_in));
            }
        });
    }

    private void showNotice(String notice) {
        AlertDialog alertDialog = new AlertDialog(this, "公告", notice, "知道了", null);
        alertDialog.show(getFragmentManager(), "");
    }


    /**
     * Without a downloaded profile the picker opens instead, since a connection needs mVpnProfile.
     */
    private void connectionVpn() {
        if (mVpnProfile == null) {
            showToast("请选择一个你需要的配置之后再进行连接");
            showOpWindow();
        } else {
            startVPN(mVpnProfile);
        }
    }

    /**
     * Saves the profile, then reloads it by UUID so the instance that is started is the one
     * ProfileManager holds. The logged-in user's credentials are copied onto it, and the connect
     * button stays disabled until a state callback re-enables it.
     */
    private void startVPN(VpnProfile profile) {
        mPopAlert.show("正在创建连接", mConnectionBt);
        if (profile == null) {
            mPopAlert.show("配置文件异常（1）", mConnectionBt);
            mPopAlert.dismiss(2000);
            return;
        }
        ProfileUtils.getPM().saveProfile(mContext, profile);
        VpnProfile mSelectedProfile = ProfileManager.get(mContext, profile.getUUIDString());
        if (mSelectedProfile == null) {
            mPopAlert.show("配置文件异常（2）", mConnectionBt);
            mPopAlert.dismiss(2000);
            return;
        }
        //禁用连接按钮，直到VPN回调
        mConnectionBt.setEnabled(false);
        mSelectedProfile.mUsername = ClientApp.user.Name;
        mSelectedProfile.mPassword = ClientApp.user.Pwd;
        VpnUtils.startVPN(mSelectedProfile, mContext);
    }

    /**
     * @param state          openvpn的连接状态，如"CONNECTED"、"EXITING"等。
     * @param logmessage     连接状态的具体消息。
     * @param localizedResId 状态对应的本地化字符串资源ID。
     * @param level          连接状态级别。
     */
    @Override
    public void updateState(String state,
                            final String logmessage,
                            int localizedResId,
                            final VpnStatus.ConnectionStatus level) {
        // Connection states arrive through VpnStatus; every view change is posted with
        // runOnUiThread, while mVpnIsLine is set directly in some branches, which is why it is
        // volatile.
        Log.v(TAG, String.format("state:%s,logmessage:%s,localizedResId:%s",
                state,
                logmessage,
                mContext.getString(localizedResId)));
        switch (state) {
            case "USER_VPN_PASSWORD_CANCELLED": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnectionBt.setEnabled(true);
                        mPopAlert.show("取消连接", mConnectionBt);
                        mPopAlert.dismiss(2000);
                        mVpnIsLine = false;
                    }
                });
                break;
            }
            case "CONNECTED": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //开启音乐
                        MediaPlayerUtil.startMedia(mContext, R.raw.connect_success);
                        //震动
                        VibratorUtil.Vibrate(MainActivity.this, 2000);
                        mPopAlert.show("连接成功", mConnectionBt);
                        mPopAlert.dismiss(2000);
                        mConnectionBt.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.home_connection_anim_alpha));
                        mConnectionBt.setVisibility(View.GONE);
                        mSinkView.setVisibility(View.VISIBLE);
                        mSinkView.setEnabled(true);
                        mVpnIsLine = true;
                    }
                });
                break;
            }
            case "RECONNECTING": {
                mVpnIsLine = false;
                // Reconnect reasons are told apart by substrings of the log message; an
                // "init_instance" reconnect stops the VPN and reports the server as not
                // responding.
                if (logmessage.indexOf("init_instance") != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VpnUtils.stopVPN(mService);
                            mPopAlert.show("服务器未响应", mConnectionBt);
                            mPopAlert.dismiss(2000);
                            mConnectionBt.setEnabled(true);
                        }
                    });
                }
                if (logmessage.indexOf("connection-reset") != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: first reset moves mReLine 0→1, second 1→2, third finds it
                            // above 1, stops the VPN, resets to 0 and then increments to 1.
                            if (mReLine > 1) {
                                VpnUtils.stopVPN(mService);
                                mReLine = 0;
                            }
                            mReLine++;
                            mPopAlert.show("正在尝试重新连接", mConnectionBt);
                            mPopAlert.dismiss(2000);
                            mConnectionBt.setEnabled(true);
                        }
                    });
                }
                break;
            }
            case "EXITING": {
                mVpnIsLine = false;
                // Only "auth-failure" and "SIGINT" exits get feedback; SIGINT is the path that
                // swaps the sink view back to the connect button.
                if (logmessage.indexOf("auth-failure") != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectionBt.setEnabled(true);
                            MediaPlayerUtil.startMedia(mContext, R.raw.pwd_error);
                            mPopAlert.show("密码错误", mConnectionBt);
                            mPopAlert.dismiss(2000);
                        }
                    });
                } else if (logmessage.indexOf("SIGINT") != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectionBt.setEnabled(true);
                            MediaPlayerUtil.startMedia(mContext, R.raw.disconnect);
                            VibratorUtil.Vibrate(MainActivity.this, new long[]{500, 500, 500, 500}, false);
                            mPopAlert.show("连接被关闭", mConnectionBt);
                            mPopAlert.dismiss(2000);
                            mConnectionBt.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.home_connection_anim_noalpha));
                            mConnectionBt.setVisibility(View.VISIBLE);
                            mSinkView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.home_connection_anim_alpha));
                            mSinkView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                break;
            }
            case "TCP_CONNECT": {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPopAlert.show("正在连接中", mConnectionBt);
                    }
                });
                break;
            }
            // Only a "No process running" message restores the connect button's visibility; other
            // NOPROCESS messages only clear mVpnIsLine.
            case "NOPROCESS": {
                mVpnIsLine = false;
                if (logmessage.indexOf("No process running") != -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnectionBt.setVisibility(View.VISIBLE);
                            mPopAlert.dismiss(2000);
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Required by ByteCountListener; traffic counts are not used on this screen.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    public static String IS_SHOW_NOTE = "IS_SHOW_NOTE";
    /**
     * Set from outside this class; onRestart consumes it once to re-fetch and show the notice,
     * then clears it.
     */
    public static boolean isShowNote = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, isShowNote + "");
        if (isShowNote) {
            pushShowNote();
            isShowNote = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        //与onResume中的bindService成对
        unbindService(mConnection);
    }

    /**
     * High priority plus a required sender permission limits delivery to senders holding
     * JPUSH_MESSAGE; the receiver is unregistered in onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        //只收持有本应用签名权限的发送者（即本应用的MyReceiver）发来的消息
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "cn.um.ytu.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "key";

    /**
     * Acts only on MESSAGE_RECEIVED_ACTION with a "key" extra: "show_note" re-fetches the notice,
     * "app_exit" ends the process, and any other or missing key is ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String key = intent.getStringExtra(KEY_MESSAGE);
                if (key == null) {
                    return;
                }
                switch (key) {
                    case "show_note":
                        pushShowNote();
                        break;
                    case "app_exit":
                        System.exit(0);
                        break;
                }
            }
        }
    }

    /**
     * Resetting the stored id to -1 makes NoticeEvent's comparison fail for any real id, so the
     * newest notice is shown even if it was seen before.
     */
    private void pushShowNote() {
        AppConfig.getInstance().putInt("noticeId", -1);
        Request<String> request = NoHttp.createStringRequest(Constants.URL_GET_NOTICE);
        CallServer.getRequestInstance().add(mContext, Constants.WHAT_GET_NOTICE, request, httpListener, false, false);
    }
}
