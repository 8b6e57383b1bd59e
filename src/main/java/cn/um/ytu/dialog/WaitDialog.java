/*
 * Spinner progress dialog with no title and a fixed waiting message, which a touch outside the
 * dialog does not close.
 */
package cn.um.ytu.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

/**
 * 等待Dialog
 */
public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage("正在请求，请稍候…");
    }
}
