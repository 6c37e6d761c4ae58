/*
 * Builds a plain Dialog from the dialog_material layout and exposes chained setters for the title,
 * message, two buttons, a key listener and cancelling on an outside touch. The constructor looks
 * up the four views once, so the setters can run in any order, before or after show. The buttons
 * get ordinary view click listeners, so a click does not close the dialog unless the listener
 * calls dismiss.
 */
package com.evnovik.publicapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evnovik.publicapp.R;

/**
 * 提示对话框：标题、内容、确定和取消按钮
 */
public class MyMaterialDialog {

    private Dialog mDialog;
    private TextView mTitleTv;
    private TextView mMessageTv;
    private Button mPositiveBtn;
    private Button mNegativeBtn;

    public MyMaterialDialog(Context context) {
        mDialog = new Dialog(context);
        // Must come before setContentView, because Android throws when a window feature is
        // requested after content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_material);
        mTitleTv = mDialog.findViewById(R.id.material_title);
        mMessageTv = mDialog.findViewById(R.id.material_message);
        mPositiveBtn = mDialog.findViewById(R.id.material_positive);
        mNegativeBtn = mDialog.findViewById(R.id.material_negative);
    }

    public MyMaterialDialog setTitle(String title) {
        mTitleTv.setText(title);
        return this;
    }

    public MyMaterialDialog setMessage(String message) {
        mMessageTv.setText(message);
        return this;
    }

    public MyMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveBtn.setText(text);
        // The visibility is left unchanged, so the positive button stays as the layout defines it.
        mPositiveBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 文字为空时不显示取消按钮
     */
    public MyMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Null or empty text hides the button. The listener is still attached in both cases.
        if (TextUtils.isEmpty(text)) {
            mNegativeBtn.setVisibility(View.GONE);
        } else {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(text);
        }
        mNegativeBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * 按键监听
     */
    public MyMaterialDialog setOnListener(DialogInterface.OnKeyListener listener) {
        // Replaces any earlier key listener. A listener that returns true consumes keys such as
        // back before the dialog handles them.
        mDialog.setOnKeyListener(listener);
        return this;
    }

    public MyMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
