/*
 * Gson target for the sync-history reply: a Success flag with ErrorMessage and ErrorNumber, plus a
 * list of contacts. Field names keep the server's capitalised keys, because Gson matches JSON keys
 * to field names by default. HistoryListViewAdapter binds each ContactsBean to one row, using its
 * name, avatar URL and raw time string.
 */
package com.talvolor.photosticker.model;

import java.util.List;

/**
 * 同步历史记录
 */


public class ListSyncHistory {
    /**
     * Success : true
     * ErrorMessage : json
     * ErrorNumber : 0
     * Contacts : [{"Name":"json","RecordId":0,"Avatar":"json","LastUpdateTime":"2017-09-14T02:34:01.536Z"}]
     */

    private boolean Success;
    /**
     * Text the server gives with a failed reply.
     */
    private String ErrorMessage;
    private int ErrorNumber;
    /**
     * Left null by Gson when the reply has no Contacts key.
     */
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
     * One history entry; HistoryListViewAdapter reads the name, the avatar URL and the time
     * string.
     */
    public static class ContactsBean {
        /**
         * Name : json
         * RecordId : 0
         * Avatar : json
         * LastUpdateTime : 2017-09-14T02:34:01.536Z
         */

        private String Name;
        /**
         * Numeric record key, which HistoryListViewAdapter does not read.
         */
        private int RecordId;
        private String Avatar;
        /**
         * Kept as the raw server string; the adapter swaps its "T" for a space before parsing.
         */
        private String LastUpdateTime;

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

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
