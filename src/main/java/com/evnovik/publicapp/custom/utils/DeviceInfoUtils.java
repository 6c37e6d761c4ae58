/*
 * Gathers device and network facts for requests. Static helpers classify the active connection,
 * map the SIM operator code to a name, and read display metrics. The lazily built singleton's
 * constructor reads a device id, channel id, model and app version once, and derives key as the
 * MD5 of the id plus a fixed string. These values sit in static fields, so the getters return what
 * the constructor filled in.
 */
package com.evnovik.publicapp.custom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evnovik.publicapp.XmApplication;
import com.evnovik.publicapp.utils.Utils;

public class DeviceInfoUtils {
	
	/** 2g网络 */
	public final static int NETWORKTYPE_2G = 2;

	/** 3g net网络 */
	public final static int NETWORKTYPE_3G = 3;

	/** 3gwap网络 */
	public final static int NETWORKTYPE_WAP = 1;

	/** wifi */
	public final static int NETWORKTYPE_WIFI = 4;

	/** 无效网络 */
	public final static int NETWORKTYPE_INVALID = 0;

	/**
	 * Last classification written by getNetWorkType, as one of the NETWORKTYPE_ codes.
	 */
	public static int mNetWorkType = NETWORKTYPE_INVALID;

	public static String mNetWorkTypeString = "";
	
	public static final String keyStroe = "YOUR_KEY_SALT";
 
	private static String pid = "";// 2 渠道
	private static String did = "";// 3 设备id
	private static String mod = "";// 4 机型
	private static String versioncode = "";// 5 当前版本号
	/**
	 * The only identity field with a non-empty start value; nothing in this class changes it.
	 */
	private static String versionid = "1500";// 6
	private static String key = "";// 7

	/**
	 * Fills a fresh DisplayMetrics from the default display of the given context's window service.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	private static volatile DeviceInfoUtils mDeviceInfoUtils;

	/**
	 * Double-checked lock on a volatile field, so the constructor's device reads run once per
	 * process.
	 */
	public static DeviceInfoUtils getDeviceInfo() {
		if (mDeviceInfoUtils == null) {
			synchronized (DeviceInfoUtils.class) {
				if (mDeviceInfoUtils == null) {
					mDeviceInfoUtils = new DeviceInfoUtils();
				}
			}
		}
		return mDeviceInfoUtils;
	}

	/**
	 * 获取网络状态，wifi,wap,2g,3g.
	 * 
	 * @return String 网络状态 "WIFI", "3GWAP", "3GNET", "2G"
	 */
	public static String getNetWorkType() {

		// Wi-Fi maps to WIFI. A mobile link maps to 3GWAP when a default proxy host exists, and
		// otherwise to 3GNET or 2G by radio speed; no connection gives an empty string. For
		// example, a mobile link with no proxy on LTE gives NETWORKTYPE_3G and so 3GNET.
		ConnectivityManager connectivityManager = (ConnectivityManager) XmApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		String netType = "";
		String extraInfo = "";

		if (info != null && info.isConnected()) {
			// A connected type that is neither WIFI nor MOBILE leaves mNetWorkType unchanged, so
			// the returned string repeats the previous call's result.
			netType = info.getTypeName();
			if (netType.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (netType.equalsIgnoreCase("MOBILE")) {

				// 存在代理主机时视为WAP接入
				extraInfo = Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(extraInfo)) {
					mNetWorkType = NETWORKTYPE_WAP;
				} else if (isFastMobileNetwork(XmApplication.getInstance())) {
					mNetWorkType = NETWORKTYPE_3G;
				} else {
					mNetWorkType = NETWORKTYPE_2G;
				}
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}
		switch (mNetWorkType) {
		case NETWORKTYPE_3G:
			mNetWorkTypeString = "3GNET";
			break;
		case NETWORKTYPE_WIFI:
			mNetWorkTypeString = "WIFI";
			break;
		case NETWORKTYPE_WAP:
			mNetWorkTypeString = "3GWAP";
			break;
		case NETWORKTYPE_2G:
			mNetWorkTypeString = "2G";
			break;

		default:
			mNetWorkTypeString = "";
			break;
		}
		return mNetWorkTypeString;
	}

	/**
	 * Buckets the radio technology: older low-rate types and unknown values count as slow, and the
	 * listed higher-rate types count as fast.
	 */
	private static boolean isFastMobileNetwork(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false; // ~ 14-64 kbps
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true; // ~ 400-1000 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true; // ~ 600-1400 kbps
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false; // ~ 100 kbps
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true; // ~ 2-14 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true; // ~ 700-1700 kbps
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true; // ~ 1-23 Mbps
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true; // ~ 400-7000 kbps
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true; // ~ 1-2 Mbps
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true; // ~ 5 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true; // ~ 10-20 Mbps
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true; // ~ 10+ Mbps
		case TelephonyManager.NETWORK_TYPE_NR:
			return true; // 5G
		default:
			return false;
		}
	}
	// 中国移动 46000,46002,46007 中国联通 46001 中国电信 46003

	public static String generateOperators() {
		/* 取得SIM卡的信息 */
		TelephonyManager telManager = (TelephonyManager) XmApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE); 
		// The operator code is compared against fixed codes; an unknown code or a null code yields
		// null.
		String operator = telManager.getSimOperator(); 

		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")
					|| operator.equals("46007")) {
				// operator这个变量值是中国移动的卡
				return "CMCC";
			} else if (operator.equals("46001")) {
				return "ChinaUnicom";
			} else if (operator.equals("46003")) {
				return "ChinaTelecom";
			}
		}
		return null;
	}

	/**
	 * 构造函数
	 */
	private DeviceInfoUtils() {
		// did is computed first because key is derived from it on the last line. Each field
		// written here is static and shared with the getters.
		did = generateDiD();
		pid = getChannelPid();
		mod = android.os.Build.MODEL;
		versioncode = Utils.getVersion(XmApplication.getInstance().getApplicationContext());
		key = Utils.getMD5(did + keyStroe);
	}

	/**
	 * 生成did
	 * 
	 * @return 设备Did
	 */
	private String generateDiD() {
		// Prefers the telephony device id and falls back to the Wi-Fi MAC address when that is
		// empty. It returns a fixed id if any call throws.
		String did = "";
		try {
			TelephonyManager tm = (TelephonyManager) XmApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			did = tm.getDeviceId();
			if (Utils.isEmpty(did)) {
				WifiManager wifi = (WifiManager) XmApplication.getInstance().getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				did = info.getMacAddress();
			} else {
				// The one literal id tested here is swapped for the same fixed value the catch
				// block uses.
				if (did.equals("000000000000000"))
					did = "123456789123456";
			}
		} catch (Exception e) {
			e.printStackTrace();
			did = "123456789123456";
		}
		return did;
	}

	public String getDid() {
		return did;
	}

	public String getMod() {
		return mod;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public String getPid() {
		return pid;
	}

	public String getVersionid() {
		return versionid;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Writes the static pid as well as returning it. It reads an integer channel meta-data entry
	 * that defaults to 1. On any exception, for example null metaData, it leaves pid at its
	 * earlier value, which is initially empty.
	 */
	private String getChannelPid() {
		try {
			ApplicationInfo appInfo = XmApplication.getInstance().getPackageManager()
					.getApplicationInfo(XmApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			pid = appInfo.metaData.getInt("UMENG_CHANNEL", 1) + "";
			Log.e("deviceinfo", "DeviceInfoUtils渠道  id ========" + pid);
		} catch (Exception e) {
			Log.e("deviceinfo", "Exception:" + e.getMessage());
		}
		return pid;
	}
}
