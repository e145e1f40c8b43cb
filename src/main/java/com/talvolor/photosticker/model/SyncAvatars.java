/*
 * Gson target for the avatar sync reply: the usual Success, ErrorMessage and ErrorNumber envelope,
 * plus a list of contacts. Each entry carries a record id, an avatar URL and an update time
 * string. Unlike the history entries, it has no name. Fields keep the server's capitalised keys so
 * Gson can fill them by name, and an absent Contacts key leaves the list null.
 */
package com.talvolor.photosticker.model;

import java.util.List;

/**
 * 同步头像
 */

public class SyncAvatars {
    /**
     * Success : false
     * ErrorMessage : nojson
     * ErrorNumber : 0
     * Contacts : [{"RecordId":0,"Avatar":"nojson","LastUpdateTime":"nojson"}]
     */

    private boolean Success;
    private String ErrorMessage;
    private int ErrorNumber;
    private List<ContactsBean> Contacts;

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

    public List<ContactsBean> getContacts() {
        return Contacts;
    }

    public void setContacts(List<ContactsBean> Contacts) {
        this.Contacts = Contacts;
    }

    /**
     * One synced contact, keyed by RecordId, holding its avatar URL and update time.
     */
    public static class ContactsBean {
        /**
         * RecordId : 0
         * Avatar : nojson
         * LastUpdateTime : nojson
         */

        private int RecordId;
        private String Avatar;
        /**
         * Raw time string from the server, not parsed here.
         */
        private String LastUpdateTime;

        public int getRecordId() {
            return RecordId;
        }

        public void setRecordId(int RecordId) {
            this.RecordId = RecordId;
        }

        public String getAvatar() {
            return Avatar;
        }

        public void setAvatar(String Avatar) {
            this.Avatar = Avatar;
        }

        public String getLastUpdateTime() {
            return LastUpdateTime;
        }

        public void setLastUpdateTime(String LastUpdateTime) {
            this.LastUpdateTime = LastUpdateTime;
        }
    }
}
