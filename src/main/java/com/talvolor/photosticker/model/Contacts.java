package com.talvolor.photosticker.model;

/**
 * 上传的联系人：Mobile holds the MD5 of each of the contact's numbers.
 */

public class Contacts {
    /**
     * RecordId : 0
     * Name : json
     * Mobile : ["json"]
     */

    private int RecordId;
    private String Name;
    private String[] Mobile;

    public int getRecordId() {
        return RecordId;
    }

    public void setRecordId(int RecordId) {
        this.RecordId = RecordId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String[] getMobile() {
        return Mobile;
    }

    public void setMobile(String[] Mobile) {
        this.Mobile = Mobile;
    }
}
