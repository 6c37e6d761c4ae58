package com.evnovik.publicapp.test;

import com.evnovik.publicapp.XmApplication;

/**
 * Paths used by the video preloading test.
 */
public class C {

    /**
     * The folder in the app's cache where the stream proxy keeps its copies.
     */
    public static String getBufferDir() {
        return XmApplication.getInstance().getCacheDir().getAbsolutePath() + "/proxy_buffer/";
    }
}
