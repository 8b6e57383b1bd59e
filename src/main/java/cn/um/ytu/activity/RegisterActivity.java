/*
 * Collects an email, user name, password and activation code on a registration screen and posts
 * them to the registration URL. A click on the register button runs checkData, which stops at the
 * first empty or malformed field, focuses that field and shows a toast. Only when every check
 * passes does regUser fetch a token and send the form. The server's JSON reply supplies the toast
 * text and closes the screen when its Status is true, and the title bar's back button also closes
 * it.
 */
package cn.um.ytu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener, and onClick tells the two buttons apart by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBackBt;
    private TextView mRegBt;
    /**
     * The four inputs are read twice: once raw by checkData, and again trimmed on the UI thread
     * when regUser builds the request, so the request carries the text as it stands at send time.
     */
    private EditText mEmailEt;
    private EditText mCdKeyEt;
    private EditText mUserNameEt;
    private EditText mPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because findViewById resolves ids against the layout set
        // here.
        setContentView(R.layout.activity_register);
        setHead("注册", true);
        initView();
        // Runs after initView because it uses mRegBt and mBackBt, which initView assigns.
        setOnClick();
    }

    private void setOnClick() {
        mRegBt.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
    }

    private void initView() {
        mEmailEt = (EditText) findViewById(R.id.regAc_emailEt);
        mCdKeyEt = (EditText) findViewById(R.id.regAc_cdkeyEt);
        mPwdEt = (EditText) findViewById(R.id.regAc_passwordEt);
        mUserNameEt = (EditText) findViewById(R.id.regAc_usernameEt);
        mRegBt = (TextView) findViewById(R.id.regAc_regBt);
        mBackBt = (TextView) findViewById(R.id.title_backBt);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.regAc_regBt:
                // Shown on every register click before validation, so a failed check shows this
                // toast and then the check's own message.
                showToast("注册");
                regUser();
                break;
            case R.id.title_backBt:
                finish();
                break;
        }

    }

    /**
     * Runs only after checkData passes. TokenUtil.GetToken is called on a worker thread. The
     * request is then built back on the UI thread because it reads the EditText views.
     */
    private void regUser() {
        boolean isReg = checkData();
        if (isReg) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    final String token = TokenUtil.GetToken(Constants.URL_REGISTER_USER);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Request<String> request = NoHttp.createStringRequest(Constants.URL_REGISTER_USER, RequestMethod.POST);

                            request.add("Email", mEmailEt.getText().toString().trim());
                            request.add("Passwd", mPwdEt.getText().toString().trim());
                            request.add("UserName", mUserNameEt.getText().toString().trim());
                            request.add("CDKey", mCdKeyEt.getText().toString().trim());
                            // The token string serves twice: whole as the Cookie header, and with
                            // the "csrftoken=" prefix removed as the form field. For example
                            // "csrftoken=abc" sends header "csrftoken=abc" and field "abc".
                            request.add("csrfmiddlewaretoken", token.replace("csrftoken=", ""));
                            request.addHeader("Cookie", token);
                            CallServer.getRequestInstance().add(mContext, 100, request, new HttpListener<String>() {
                                @Override
                                public void onSucceed(int what, Response<String> response) {
                                    // The body is parsed as a JSON object with a boolean Status
                                    // and a string Content. Content is shown whatever the status,
                                    // and only a true status closes the screen, so after a refusal
                                    // the user can edit the form and resend.
                                    JSONObject obj = JSONObject.parseObject(response.get());
                                    boolean status = obj.getBoolean("Status");
                                    String content = obj.getString("Content");
                                    showToast(content);
                                    if (status) {
                                        finish();
                                    }
                                    Log.v("register", obj.toJSONString());
                                }

                                @Override
                                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                                    // One fixed message covers every failure cause, and the screen
                                    // stays open so the user can retry.
                                    showToast("注册失败，请检查您手机的网络是否通畅");
                                }
                            }, true, true);
                        }
                    });


                }
            }).start();
        }

    }

    /**
     * @return true 可以注册
     */
    private boolean checkData() {
        // Stays false unless the innermost branch runs. The checks go in this order: email
        // present, email format, user name, password, activation code, and only the first failure
        // is reported.
        boolean isVaild = false;
        String email = mEmailEt.getText().toString();
        if (StringUtils.isEmpty(email)) {
            mEmailEt.requestFocus();
            showToast("邮箱不能为空");
        } else {

            String check = "^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            boolean rs = matcher.matches();
            if (!rs) {
                mEmailEt.requestFocus();
                showToast("邮箱格式不正确");
            } else {
                String username = mUserNameEt.getText().toString();
                if (StringUtils.isEmpty(username)) {
                    mUserNameEt.requestFocus();
                    showToast("用户名不能为空");
                } else {
                    String password = mPwdEt.getText().toString();
                    if (StringUtils.isEmpty(password)) {
                        mPwdEt.requestFocus();
                        showToast("密码不能为空");

                    } else {
                        String cdKey = mCdKeyEt.getText().toString();
                        if (StringUtils.isEmpty(cdKey)) {
                            mCdKeyEt.requestFocus();
                            showToast("激活码不能为空");
                        } else {
                            isVaild = true;
                        }
                    }
                }
            }
        }
        return isVaild;
    }
}
