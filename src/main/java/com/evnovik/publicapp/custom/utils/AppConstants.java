/*
 * Shared constants: request URLs built from one base, on-device image cache folders, and page
 * sizes for paged loads.
 */
package com.evnovik.publicapp.custom.utils;

public class AppConstants {
	public static String URL_HEAD = "https://api.example";// 头路径
	public static final int OFFSET = 20;
	/**
	 * These URLs are concatenated once when the class initializes, so later changes to URL_HEAD do
	 * not reach them.
	 */
	public static String URL_APP_SPLASH_IMG = URL_HEAD + "/Nudge/index";// 闪屏图片
	public static String URL_APP_UPDATE = URL_HEAD + "/recommend/update";// 软件升级

	/*********************** 公用变量 ***************************/

	public static final String START_Bo_IMAGE_CACHE_PATH = "/data/data/com.evnovik.publicapp/hualu/BottomImage/";
	public static final String START_SP_IMAGE_CACHE_PATH = "/data/data/com.evnovik.publicapp/hualu/spImage/";
	public static final Integer DATA_LOAD_SIZE = 20;
}
