/*
 * Common reply of the server's API, filled by Gson from JSON keys spelled exactly like the fields,
 * so renaming a field stops it from being filled. VerifySms extends it to add its own fields.
 */
package com.talvolor.photosticker.model;

/**
 * 通用结果
 */

public class Report {
    /**
     * Success : true
     * ErrorMessage : json
     * ErrorNumber : 0
     */

    private boolean Success;
    /**
     * The text the screens toast when Success is false.
     */
    private String ErrorMessage;
    private int ErrorNumber;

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
