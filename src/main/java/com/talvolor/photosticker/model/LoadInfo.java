/*
 * Gson target for the profile page's user data: name, avatar URL, the counts of contacts that have
 * joined and not joined, and the size and time of the last update. It carries the same Success,
 * ErrorMessage and ErrorNumber envelope as the other replies. Fields keep the server's capitalised
 * keys, so Gson fills them by name.
 */
package com.talvolor.photosticker.model;

/**
 * 资料页用户信息
 */

public class LoadInfo {
    /**
     * Name : json
     * Avatar : json
     * JoinContacts : 0
     * NotJoinContacts : 0
     * LastUpdateNum : 0
     * LastUpdateTime : 2017-09-11T08:56:47.838Z
     * Success : true
     * ErrorMessage : json
     * ErrorNumber : 0
     */

    private String Name;
    private String Avatar;
    /**
     * Count of contacts who have joined.
     */
    private int JoinContacts;
    /**
     * Count of contacts who have not joined.
     */
    private int NotJoinContacts;
    /**
     * Number of items in the last update.
     */
    private int LastUpdateNum;
    /**
     * Raw server timestamp string, in the same form as the history list times.
     */
    private String LastUpdateTime;
    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String Avatar) {
        this.Avatar = Avatar;
    }

    public int getJoinContacts() {
        return JoinContacts;
    }

    public void setJoinContacts(int JoinContacts) {
        this.JoinContacts = JoinContacts;
    }

    public int getNotJoinContacts() {
        return NotJoinContacts;
    }

    public void setNotJoinContacts(int NotJoinContacts) {
        this.NotJoinContacts = NotJoinContacts;
    }

    public int getLastUpdateNum() {
        return LastUpdateNum;
    }

    public void setLastUpdateNum(int LastUpdateNum) {
        this.LastUpdateNum = LastUpdateNum;
    }

    public String getLastUpdateTime() {
        return LastUpdateTime;
    }

    public void setLastUpdateTime(String LastUpdateTime) {
        this.LastUpdateTime = LastUpdateTime;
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
