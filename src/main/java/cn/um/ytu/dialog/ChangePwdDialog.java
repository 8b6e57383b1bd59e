/*
 * Shows a dialog fragment that takes the old password, a new password and its repeat, checks them
 * locally, and then posts a change-password request. The lifecycle sets it up in order:
 * onCreateView inflates the layout, onActivityCreated binds the fields and buttons, and onStart
 * sizes the window. Confirm runs isChangePwd first. It then fetches a token on a worker thread,
 * and builds and queues the request back on the UI thread. Any parsed response shows a toast,
 * closes the dialog and notifies the caller. The constructor or onAttach sets mActivity, which is
 * used for toasts, for the screen size and for posting to the UI thread.
 */
package cn.um.ytu.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.um.ytu.ClientApp;
import cn.um.ytu.R;
import cn.um.ytu.nohttp.CallServer;
import cn.um.ytu.nohttp.HttpListener;
import cn.um.ytu.utils.Constants;
import cn.um.ytu.utils.TokenUtil;

import com.alibaba.fastjson.JSONObject;
import com.ta.utdid2.android.utils.StringUtils;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

public class ChangePwdDialog extends DialogFragment implements View.OnClickListener {
    private View mView = null;
    private EditText mNewPwdEt;//新密码
    private EditText mReNewPwdEt;//重复输入新密码
    private EditText mOldPwdEt;//原始密码
    private Button mQuedingBt;//确定按钮
    private Button mCancelBt;//取消按钮
    private Activity mActivity;
    /**
     * Caller's callback, run after every successful HTTP response; it may be null, so it is
     * checked before use.
     */
    private onSucceed mSucceed;

    /**
     * Used by the system to re-create a shown dialog after a rotation or a restart; mActivity is
     * then set in onAttach, and mSucceed stays null.
     */
    public ChangePwdDialog() {
    }

    /**
     * Constructor the caller uses; succeed may be null because the response handler checks it.
     */
    public ChangePwdDialog(Activity activity, onSucceed succeed) {
        mActivity = activity;
        mSucceed = succeed;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Refreshed on every attach so a re-created fragment still has an activity for toasts, the
        // display size and runOnUiThread.
        mActivity = activity;
    }

    /**
     * 填充布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent window, so only the layout's own background shows.
        this.getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before the dialog gets its content, which DialogFragment sets only after
        // onCreateView returns.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.dialog_change_pwd, container,
                false);
        return mView;
    }

    /**
     * 初始化控件，设置监听
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView reads mView from onCreateView, and setOnClick needs the buttons
        // that initView assigns.
        initView();
        setOnClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = this.getDialog().getWindow()
                .getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // The dialog takes 82% of the screen width, truncated; for example, a 1080 px wide display
        // gives 885.6, so the width is 885 px. The height is left as it was.
        params.width = (int) (outSize.x * 0.82);
        this.getDialog().getWindow().setAttributes(params);
    }

    /**
     * 实例化控件
     */
    private void initView() {
        mNewPwdEt = (EditText) mView.findViewById(R.id.dialog_changePwd_newPwdEt);
        mReNewPwdEt = (EditText) mView.findViewById(R.id.dialog_changePwd_reNewPwdEt);
        mOldPwdEt = (EditText) mView.findViewById(R.id.dialog_changePwd_oldPwdEt);
        mQuedingBt = (Button) mView.findViewById(R.id.dialog_changePwd_queDingBt);
        mCancelBt = (Button) mView.findViewById(R.id.dialog_changePwd_cancelBt);
    }

    /**
     * 设置监听
     */
    private void setOnClick() {
        mQuedingBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; any other view is ignored.
        switch (v.getId()) {
            case R.id.dialog_changePwd_queDingBt:
                confirm();
                break;

            case R.id.dialog_changePwd_cancelBt:
                ChangePwdDialog.this.getDialog().dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * 确定请求请求web方法
     */
    private void confirm() {
        // Nothing is sent unless every local check passes; on failure isChangePwd has already
        // shown a toast and moved focus.
        if (isChangePwd()) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The token is fetched off the main thread; if it comes back empty, no request
                    // is built and only an error toast appears.
                    final String token = TokenUtil.GetToken(Constants.URL_CHANGE_PASSWORD);
                    if (StringUtils.isEmpty(token)) {
                        // Toast 只能在主线程中创建
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("发生未知错误(0x001)，请联系管理员修复");
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Built on the UI thread, so the field texts are read when the
                                // request is sent, not when confirm was pressed.
                                Request<String> request = NoHttp
                                        .createStringRequest(Constants.URL_CHANGE_PASSWORD,
                                                RequestMethod.POST);
                                request.add("UserName", ClientApp.user.Name);
                                request.add("UserPasswd", mOldPwdEt.getText().toString().trim());
                                request.add("NewPasswd", mNewPwdEt.getText().toString().trim());
                                // The token carries a "csrftoken=" prefix. For example,
                                // "csrftoken=abc" is sent whole as the Cookie header and as "abc"
                                // in the form field.
                                request.add("csrfmiddlewaretoken", token.replace("csrftoken=", ""));
                                request.addHeader("Cookie", token);
                                // 1000 is the what value handed back to the listener callbacks.
                                CallServer.getRequestInstance().add(mActivity, 1000, request, new HttpListener<String>() {
                                    @Override
                                    public void onSucceed(int what, Response<String> response) {
                                        // Only the boolean "success" field is read;
                                        // getBooleanValue gives false when the field is absent,
                                        // which shows the failure toast.
                                        boolean IsSuccess = JSONObject.parseObject(response.get()).getBooleanValue("success");
                                        if (IsSuccess) {
                                            showToast("修改成功,请使用新密码重新登录呦");
                                        } else {
                                            showToast("修改失败，完全有可能是您的原始密码错误！");
                                        }
                                        // The dialog closes and the caller is notified whether or
                                        // not the server reported success. Cancel may have
                                        // closed it already; dismissing again does nothing then.
                                        ChangePwdDialog.this.dismissAllowingStateLoss();
                                        if (mSucceed != null) {
                                            mSucceed.onSucceed();
                                        }
                                        Log.v("dialogChangePwd", response.get());
                                    }

                                    @Override
                                    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                                        // On a network failure the dialog stays open and the
                                        // caller is not notified, so the user can press confirm
                                        // again.
                                        showToast("网络错误");
                                    }
                                }, false, true);
                            }
                        });
                    }
                }
            });
            mThread.start();

        }
    }

    /**
     * 从Edittext中获取值进行判断操作
     *
     * @return true则可以向服务器发起请求，否则不请求
     */
    private boolean isChangePwd() {
        // The first failing check wins: it shows its own toast, focuses the related field and
        // leaves result false.
        boolean result = false;
        String strOld = mOldPwdEt.getText().toString().trim();
        // The old password is compared with the locally stored ClientApp.user.Pwd, so a mismatch
        // never reaches the server.
        if (StringUtils.isEmpty(strOld) || !strOld.equals(ClientApp.user.Pwd)) {
            showToast("你的原始密码不正确噢");
            mOldPwdEt.requestFocus();
        } else {
            String strNew = mNewPwdEt.getText().toString().trim();
            String strNewAgain = mReNewPwdEt.getText().toString().trim();
            if (StringUtils.isEmpty(strNew)) {
                showToast("新密码不能不填噢");
                mNewPwdEt.requestFocus();
            } else if (StringUtils.isEmpty(strNewAgain)) {
                showToast("重复新密码不能不填噢");
                mReNewPwdEt.requestFocus();
            } else if (!strNewAgain.equals(strNew)) {
                showToast("两次新密码不相同噢");
                mNewPwdEt.requestFocus();
            } else if (strNewAgain.length() < 3 && strNew.length() < 3) {
                showToast("密码长度在3-16个字符以内");
                mNewPwdEt.requestFocus();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 显示Toast
     *
     * @param content 提示内容
     */
    private void showToast(String content) {
        Toast.makeText(mActivity, content, 2000).show();
    }

    /**
     * 交互接口
     */
    public interface onSucceed {
        /**
         * It takes no arguments, so the caller cannot tell from it whether the server accepted the
         * change.
         */
        public void onSucceed();
    }
}
