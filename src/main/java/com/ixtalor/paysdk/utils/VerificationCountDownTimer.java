/*
 * Wraps CountDownTimer so each start stamps a shared static flag and start time, which a caller
 * can compare with System.currentTimeMillis() to decide whether to resume. onTick and onFinish are
 * empty, so this class itself changes no view.
 */
package com.ixtalor.paysdk.utils;

import android.os.CountDownTimer;

/**
 * Countdown of the "get verification code" button. FLAG_FIRST_IN and curMillis are shared, so a
 * screen opened again can pick up a countdown started less than a minute ago.
 */
public class VerificationCountDownTimer extends CountDownTimer {

    // 还没有开始过倒计时
    public static boolean FLAG_FIRST_IN = true;
    // 最近一次倒计时开始的时间（毫秒）
    public static long curMillis;

    public VerificationCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Starts the countdown and records its start. The argument is the caller's "can click" flag;
     * it is false both for a new send (sendCode clears it first) and for a resumed countdown, so
     * it cannot tell them apart and is not used.
     */
    public void timerStart(boolean onClick) {
        // These statics outlive this instance, so a timer created for a reopened screen sees the
        // values set here.
        FLAG_FIRST_IN = false;
        curMillis = System.currentTimeMillis();
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
