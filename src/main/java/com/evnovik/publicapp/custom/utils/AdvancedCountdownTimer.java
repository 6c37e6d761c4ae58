/*
 * Countdown on the main looper: start fixes an end time on the elapsed-realtime clock, ticks at
 * once with percent 0, then schedules MSG_RUN messages that each recompute the time left from that
 * end time, so late deliveries add no drift. The handler takes the same lock as start and cancel,
 * and rechecks the cancelled flag after onTick so a callback that cancels stops the chain.
 */
package com.evnovik.publicapp.custom.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器，在主线程回调
 */
public abstract class AdvancedCountdownTimer {

    private static final int MSG_RUN = 1;

    /**
     * 总时长（毫秒）
     */
    private final long mMillisInFuture;
    /**
     * 间隔（毫秒）
     */
    private final long mCountdownInterval;
    /**
     * 结束时刻
     */
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 开始倒计时
     */
    public synchronized void start() {
        mCancelled = false;
        // Dropping a pending message keeps a restart from running two chains at once.
        mHandler.removeMessages(MSG_RUN);
        // A zero or negative duration finishes at once with no tick.
        if (mMillisInFuture <= 0) {
            onFinish();
            return;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        onTick(mMillisInFuture, 0);
        if (!mCancelled) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUN),
                    Math.min(mCountdownInterval, mMillisInFuture));
        }
    }

    /**
     * 取消倒计时
     */
    public synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG_RUN);
    }

    /**
     * 每个间隔回调
     *
     * @param millisUntilFinished 剩余时间
     * @param percent             已过去的百分比（0-100）
     */
    public abstract void onTick(long millisUntilFinished, int percent);

    /**
     * 倒计时结束
     */
    public abstract void onFinish();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            synchronized (AdvancedCountdownTimer.this) {
                if (mCancelled) {
                    return;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long lastTickStart = SystemClock.elapsedRealtime();
                // E.g. 10000 ms total with 2500 left gives 7500 * 100 / 10000 = 75.
                int percent = (int) ((mMillisInFuture - millisLeft) * 100 / mMillisInFuture);
                onTick(millisLeft, percent);
                if (mCancelled) {
                    return;
                }
                // 扣除 onTick 所用时间
                long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
                // Skips missed ticks instead of firing them back to back: interval 1000 and an
                // onTick taking 2300 ms give -1300, then -300, then 700.
                while (delay < 0) {
                    delay += mCountdownInterval;
                }
                // Capping at the time left makes the last message land at the end time rather than
                // up to an interval later.
                if (delay > millisLeft) {
                    delay = millisLeft;
                }
                sendMessageDelayed(obtainMessage(MSG_RUN), delay);
            }
        }
    };
}
