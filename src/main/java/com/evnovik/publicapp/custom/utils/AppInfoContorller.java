/*
 * Keeps one process-wide controller that stores the application context, shows toasts, checks
 * connectivity, caches the splash image and fetches update info. initHOperaApp must run first,
 * because checkInternet and every toast method use the context it stores. downloadImageView saves
 * the first splash entry's image to a fixed cache file and records its URL in preferences.
 * getAppInfo posts an update request to the shared background thread and keeps the parsed result
 * in a static field that getAppInfoModel returns.
 */
package com.evnovik.publicapp.custom.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.bean.AppInfoModel;
import com.evnovik.publicapp.bean.AppSplashInfo;
import com.evnovik.publicapp.custom.loading.LoadingAndRetryManager;
import com.evnovik.publicapp.utils.Utils;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class AppInfoContorller {

	/**
	 * The FAILED.
	 */
	public static final int FAILED = -1;

	/**
	 * The NONE.
	 */
	public static final int NONE = 0;

	/**
	 * The LOADING.
	 */
	public static final int LOADING = 1;

	/**
	 * The SUCCESS.
	 */
	public static final int SUCCESS = 2;

	private Context mContext;
	private static String tag = "appinfoContorller";
	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile AppInfoContorller instance;
	private static AppInfoModel appInfoModel = null;
	/**
	 * Moves from NONE to LOADING when getAppInfo starts. It then becomes SUCCESS on a zero
	 * rescode, or FAILED on a nonzero rescode or an HTTP failure; a parse exception leaves it at
	 * LOADING.
	 */
	private int requestState = NONE;
	public static int test = 0;
	public boolean isFirstOpen;
	public int noselect = 0;
	public String seller_url = "";

	private AppInfoContorller() {

	}

	public static AppInfoContorller getInstance() {
		if (instance == null) {
			synchronized (AppInfoContorller.class) {
				if (instance == null) {
					instance = new AppInfoContorller();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化APP
	 * @param context 上下文
	 */
	public void initHOperaApp(Context context) {
		// 设置基础的错误、加载、空界面
		LoadingAndRetryManager.BASE_RETRY_LAYOUT_ID = R.layout.loading_page_error;
		LoadingAndRetryManager.BASE_LOADING_LAYOUT_ID = R.layout.loading_page_loading;
		LoadingAndRetryManager.BASE_EMPTY_LAYOUT_ID = R.layout.loading_page_empty;
		mContext = context;
		Utils.initDip2px(mContext);
	}

	/**
	 * 判断联网
	 * @return 是否有可用网络
	 */
	public boolean checkInternet() {
		if (!Utils.isNetValid(mContext)) {
			showShortToast(R.string.comm_error_no_network);
			return false;
		}
		return true;
	}

	/**
	 * Show short toast.
	 */
	public void showShortToast(int resid) {
		Toast.makeText(mContext, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show short toast.
	 */
	public void showShortToast(String resid) {
		Toast.makeText(mContext, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show long toast.
	 */
	public void showLongToast(int resid) {
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show long toast.
	 */
	public void showLongToast(String resid) {
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}

	/**
	 * Does nothing for a null info or null payload. The local file is dropped when no URL is
	 * stored yet or when the new payload has no first image, so a stale picture is not shown. A
	 * stored URL with a valid new image keeps the old file until the download overwrites it.
	 */
	public void downloadImageView(final AppSplashInfo info) {
		if(info != null && info.getData() != null){
			//首先创建本地缓存文件夹
			File startSPImageCacheFile = new File(
					AppConstants.START_SP_IMAGE_CACHE_PATH);
			if (!startSPImageCacheFile.exists()) {
				startSPImageCacheFile.mkdirs();
			}
			//回显本地开机闪屏页缓存图
			File file = new File(AppConstants.START_SP_IMAGE_CACHE_PATH
					+ "sp_img");
			if(TextUtils.isEmpty(PreferenceUtil.getPreferenceUtil().getSPImg()) || info.getData().getData().isEmpty() || TextUtils.isEmpty(info.getData().getData().get(0).getImg()))
			{
				PreferenceUtil.getPreferenceUtil().setSPImg("");
				if (file.exists()) {
					file.delete();
				}
			}
			if(info.getData().getData().isEmpty() || TextUtils.isEmpty(info.getData().getData().get(0).getImg()))
			{
				return;
			}
			// Downloads into the same fixed file. The URL is saved only on status 200 in
			// onSuccess, and a failure leaves the preference unchanged.
			HttpClients.getAsyncHttpClient().get(info.getData().getData().get(0).getImg(), new FileAsyncHttpResponseHandler(file){
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						File file) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					Log.e(tag, "xxxxxxxxxxxxxxx==" + file);
					if (statusCode == 200) {
						PreferenceUtil.getPreferenceUtil().setSPImg(
								info.getData().getData().get(0).getImg());
					}
				}
			});
		}
	}
	
	public void getAppInfo() {
		// Set before posting, so the state reads LOADING from the moment the request is queued.
		requestState = LOADING;

		// do getting info in a thread
		AsynchronousHandler.handlerUserThread().post(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClients.syncPost(AppConstants.URL_APP_UPDATE, null, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							Log.e("版本升级信息", "地址："+AppConstants.URL_APP_UPDATE+"\n返回的json：："+responseString);
							try {
								// The parsed model is stored in the static field before rescode is
								// checked, so getAppInfoModel returns it even when the state
								// becomes FAILED.
								appInfoModel = Utils.parserData(
										responseString, AppInfoModel.class);
								if (0 == appInfoModel.getRescode()) {
									requestState = SUCCESS;

									setAppInfoModel(appInfoModel);
									

								} else {
									requestState = FAILED;
								}
							} catch (TaskException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							requestState = FAILED;
						}
					});
				} catch (TaskException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setAppInfoModel(AppInfoModel appInfoModel) {
		AppInfoContorller.appInfoModel = appInfoModel;
	}

	public static AppInfoModel getAppInfoModel() {
		return appInfoModel;
	}
}
