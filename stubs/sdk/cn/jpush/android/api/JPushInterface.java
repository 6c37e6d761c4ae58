/** Stand-in for the JPush SDK's interface (not available here): lifecycle calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
