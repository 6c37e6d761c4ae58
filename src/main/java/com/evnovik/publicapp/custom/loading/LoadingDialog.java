/*
 * Title-less dialog that shows its message once, keeps it for isSameMsg comparisons, and dismisses
 * only while showing.
 */
package com.evnovik.publicapp.custom.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.evnovik.publicapp.R;

/**
 * 加载对话框：进度圈和下方的文字
 */
public class LoadingDialog extends Dialog {

    private String mMsg;

    public LoadingDialog(Context context, String msg, boolean cancelable) {
        super(context);
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        mMsg = msg;
        TextView msgTv = findViewById(R.id.loading_msg);
        msgTv.setText(msg);
        setCancelable(cancelable);
    }

    /**
     * 是否同一条文字
     */
    public boolean isSameMsg(String msg) {
        // A null stored message never matches, not even a null argument.
        return mMsg != null && mMsg.equals(msg);
    }

    /**
     * 关闭
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
