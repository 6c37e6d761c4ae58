/*
 * Static, mutable layout ids shared process-wide, holding 0 until assigned.
 */
package com.evnovik.publicapp.custom.loading;

/**
 * 加载、重试、空页面的布局 id
 */
public class LoadingAndRetryManager {

    public static int BASE_RETRY_LAYOUT_ID;
    public static int BASE_LOADING_LAYOUT_ID;
    public static int BASE_EMPTY_LAYOUT_ID;
}
