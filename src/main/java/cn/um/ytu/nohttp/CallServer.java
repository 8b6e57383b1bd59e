/*
 * Wraps one NoHttp request queue shared by the whole app: getRequestInstance creates it lazily
 * under a lock, and add puts each request on it with its own optional wait dialog. The queue calls
 * onStart, then onSucceed or onFailed, then onFinish. The dialog is shown on start and dismissed
 * on finish, and both kinds of result go straight to the caller's HttpListener with the same what
 * value.
 */
package cn.um.ytu.nohttp;

import android.content.Context;
import android.content.DialogInterface;

import cn.um.ytu.dialog.WaitDialog;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;

/**
 * 所有请求走同一个队列；结果按 what 交给 HttpListener
 */
public class CallServer {
    private static CallServer callServer;
    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /**
     * @param canCancel 等待框能否取消，取消即取消请求
     * @param isLoading 请求时是否显示等待框
     */
    public <T> void add(Context context, int what, final Request<T> request, final HttpListener<T> callback,
                        boolean canCancel, final boolean isLoading) {
        // One dialog is built per call from the caller's context; with isLoading false it stays
        // null and every dialog step below is skipped.
        final WaitDialog waitDialog = isLoading ? new WaitDialog(context) : null;
        if (waitDialog != null) {
            waitDialog.setCancelable(canCancel);
            // When canCancel lets the user dismiss the dialog, that dismissal cancels the request,
            // so the caller may then get no success callback.
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.cancel();
                }
            });
        }
        requestQueue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
                // The isShowing checks here and in onFinish make show and dismiss run only when
                // they change the dialog's state.
                if (waitDialog != null && !waitDialog.isShowing()) {
                    waitDialog.show();
                }
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                callback.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
            }

            @Override
            public void onFinish(int what) {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }
}
