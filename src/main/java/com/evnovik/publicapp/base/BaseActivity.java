/*
 * Template activity whose onCreate optionally sets a translucent status bar, inflates the
 * subclass's layout id and then calls initView, so initView can already find views; subclasses
 * override isImmersionBarEnabled to turn the translucent bar on.
 */
package com.evnovik.publicapp.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isImmersionBarEnabled()) {
            // 沉浸式：状态栏透明，页面延伸到状态栏下
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(setLayoutId());
        initView();
    }

    protected abstract int setLayoutId();

    protected abstract void initView();

    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
