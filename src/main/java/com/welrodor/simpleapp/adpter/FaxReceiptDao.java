/*
 * Gathers what a fax receipt displays. Every field, including pages, cost and the times, is a
 * String, so values are kept already formatted for display. No setter converts or checks its
 * value, so each field is null until it is set.
 */
package com.welrodor.simpleapp.adpter;

/**
 * What a fax receipt shows, as the fax list gathers it from Phaxio and the fax's row; not stored.
 */
public class FaxReceiptDao {
    private String faxID;
    private String faxnumber;
    private String faxPages;
    private String faxStatus;
    /**
     * faxCost is text, unlike the int cost of FaxInfoDao, so any currency or number format is
     * whatever the code filling the receipt puts in.
     */
    private String faxCost;
    private String faxErrorMsg;
    private String requestTimer;
    /**
     * requestTimer and completedTimer hold the two times, and durationTime holds the span between
     * them. This class does not work out durationTime from the other two, so it stays null unless
     * it is set on its own.
     */
    private String completedTimer;
    private String durationTime;

    public String getFaxID() {
        return faxID;
    }

    public void setFaxID(String faxID) {
        this.faxID = faxID;
    }

    /** The country code and number the fax went to. */
    public String getFaxnumber() {
        return faxnumber;
    }

    public void setFaxnumber(String faxnumber) {
        this.faxnumber = faxnumber;
    }

    public String getFaxPages() {
        return faxPages;
    }

    public void setFaxPages(String faxPages) {
        this.faxPages = faxPages;
    }

    public String getFaxStatus() {
        return faxStatus;
    }

    public void setFaxStatus(String faxStatus) {
        this.faxStatus = faxStatus;
    }

    public String getFaxCost() {
        return faxCost;
    }

    public void setFaxCost(String faxCost) {
        this.faxCost = faxCost;
    }

    public String getFaxErrorMsg() {
        return faxErrorMsg;
    }

    public void setFaxErrorMsg(String faxErrorMsg) {
        this.faxErrorMsg = faxErrorMsg;
    }

    public String getRequestTimer() {
        return requestTimer;
    }

    public void setRequestTimer(String requestTimer) {
        this.requestTimer = requestTimer;
    }

    public String getCompletedTimer() {
        return completedTimer;
    }

    public void setCompletedTimer(String completedTimer) {
        this.completedTimer = completedTimer;
    }

    public String getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }
}
