/*
 * Shows the version-update dialog from the app info model and starts the download service when the
 * user accepts. updateInit does nothing unless the model, its data and a non-zero needupdate are
 * all present. The dialog is kept in a static field so that disMissDialog and startDownload can
 * close it, and each call to updateInit replaces it. A forbidden value of "1" marks a forced
 * update: the cancel button gets an empty label, and pressing it finishes the Activity.
 */
package com.evnovik.publicapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.UpdateService;
import com.evnovik.publicapp.bean.HomeBackBean;
import com.evnovik.publicapp.custom.utils.AppInfoContorller;
import com.evnovik.publicapp.view.MyMaterialDialog;

import org.greenrobot.eventbus.EventBus;

public class UpdateUtils {

    private static String TAG = "UpdateUtils";
    /**
     * Holds the most recently built dialog and is null until updateInit first shows one.
     */
    private static MyMaterialDialog myMaterDialog;
    // 存储权限请求码
    private static final int REQUEST_WRITE_STORAGE = 111;

    public static void disMissDialog() {
        if (myMaterDialog != null) {
            myMaterDialog.dismiss();
        }
    }

    public static void updateInit(final Activity context) {

        String okStr = context.getResources().getString(R.string.now_update);
        String concalStr = context.getResources().getString(R.string.cancel);
        if (AppInfoContorller.getAppInfoModel() != null) {
            if (AppInfoContorller.getAppInfoModel().getData() != null) {
                final String forBidden = AppInfoContorller.getAppInfoModel().getData().getForbidden();
                int needupdate = AppInfoContorller.getAppInfoModel().getData().getNeedupdate();
                // 下载链接
                final String apkUrl = AppInfoContorller.getAppInfoModel().getData().getUrl();
                // A value of 0 shows nothing; any other value shows the dialog.
                if (needupdate != 0) {

                    // The dialog body is this fixed text, not text taken from the model.
                    String messageStr = "1、优化布局  \n2、修复了闪退  \n3、完善了数据库  \n4、修复其它bug  \n5、完善了数据库  \n6、完善了数据库  \n7、完善了数据库完善了数据库完善了数据库完善了数据库完善了数据库完善了数据库 ";
                    if (!TextUtils.isEmpty(forBidden) && forBidden.equals("1")) {

                        concalStr = "";
                    }
                    myMaterDialog = new MyMaterialDialog(context);
                    myMaterDialog.setTitle(context.getResources().getString(R.string.version_update_str));
                    myMaterDialog.setMessage(messageStr);// 内容
                    myMaterDialog.setPositiveButton(okStr, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // When the permission is missing, this click only asks for it
                                    // and no download starts, so the user has to tap again once it
                                    // is granted.
                                    boolean isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED;
                                    if (!isGranted) {
                                        ActivityCompat.requestPermissions(context, new String[]{
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_WRITE_STORAGE);
                                        ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                    } else {
                                        startDownload(context, apkUrl);
                                    }
                                }
                            })//
                            .setNegativeButton(concalStr, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // On a forced update, closing also finishes the Activity;
                                    // otherwise it only dismisses the dialog.
                                    if (!TextUtils.isEmpty(forBidden) && forBidden.equals("1")) {
                                        myMaterDialog.dismiss();
                                        context.finish();
                                    } else {
                                        myMaterDialog.dismiss();
                                    }
                                }
                            })//

                            .setOnListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // The back key posts forbidden inside a HomeBackBean so that
                                    // subscribers can decide what to do, and a repeat count of 0
                                    // ignores auto-repeat.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getRepeatCount() == 0) {
                                        EventBus.getDefault().post(new HomeBackBean(forBidden));
                                    }
                                    // Every key event is reported as handled, including keys other
                                    // than back.
                                    return true;
                                }
                            }).setCanceledOnTouchOutside(false).show();


                }
            }
        }


    }


    /**
     * 启动下载服务
     */
    private static void startDownload(final Activity context, String apkUrl) {
        Log.e(TAG, "downloadurl:"+apkUrl);
        // UpdateService receives the download link as the "apkUrl" extra.
        Intent updateIntent = new Intent(context, UpdateService.class);
        updateIntent.putExtra("apkUrl", apkUrl);
        context.startService(updateIntent);

        // The dialog is closed only after the service has been started.
        disMissDialog();
    }
}
