/*
 * Countdown for the verification-code button: every tick disables the given TextView and shows the
 * seconds left, and onFinish enables it again with a retry text. The caller chooses the length and
 * tick interval and starts the timer.
 */
package com.talvolor.photosticker.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码按钮倒计时：the button shows the seconds left and can't be clicked until the end.
 */
public class CountDownTimerUtils extends CountDownTimer {
    private final TextView view;

    public CountDownTimerUtils(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Integer division floors, so 59,500 ms left shows 59.
        view.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText("重新获取验证码");
    }
}
