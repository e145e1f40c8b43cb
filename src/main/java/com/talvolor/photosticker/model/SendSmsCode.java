/*
 * Gson target for the send-code reply. LoginActivity uses only isSuccess and getErrorMessage;
 * MobileRegistered is parsed along with them.
 */
package com.talvolor.photosticker.model;

/**
 * 短信验证码
 */

public class SendSmsCode {
    /**
     * MobileRegistered : true
     * Success : true
     * ErrorMessage : json
     * ErrorNumber : 0
     */

    private boolean MobileRegistered;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    /**
     * Filled from the reply's MobileRegistered key; the login screen does not read it.
     */
    public boolean isMobileRegistered() {
        return MobileRegistered;
    }

    public void setMobileRegistered(boolean MobileRegistered) {
        this.MobileRegistered = MobileRegistered;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public int getErrorNumber() {
        return ErrorNumber;
    }

    public void setErrorNumber(int ErrorNumber) {
        this.ErrorNumber = ErrorNumber;
    }
}
