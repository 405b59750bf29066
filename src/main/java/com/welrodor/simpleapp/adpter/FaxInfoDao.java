package com.welrodor.simpleapp.adpter;

import java.io.Serializable;

/**
 * A row of the Faxinfo table: a fax that was sent, is being sent (status 1), failed (2), was
 * kept as a draft (3) or went through (4). The fax list also shows folders as FaxInfoDao items:
 * fax_item_OR_folder_item is "1" for a fax and "2" for a folder. Serializable, as the fax list
 * hands a fax on to the send screen as an extra.
 */
public class FaxInfoDao implements Serializable {
    private int uuid;
    private String date;
    private int pages;
    private int cost;
    private String recipient;
    private int status;
    private String path;
    private String number;
    private String tittle;
    private String faxid;
    private String errormessage;
    private Integer coverpageID;
    private Integer folderID;
    private String countryIndex;
    private String fax_item_OR_folder_item;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** The country calling code of the number. */
    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    /** The fax service's id of the fax; "0" while it has none. */
    public String getFaxid() {
        return faxid;
    }

    public void setFaxid(String faxid) {
        this.faxid = faxid;
    }

    public String getErrormessage() {
        return errormessage;
    }

    public void setErrormessage(String errormessage) {
        this.errormessage = errormessage;
    }

    /** The Sender row of the fax's cover page; null or 0 when it has none. */
    public Integer getCoverpageID() {
        return coverpageID;
    }

    public void setCoverpageID(Integer coverpageID) {
        this.coverpageID = coverpageID;
    }

    /** The FaxFolder row the fax is in; null or 0 when it is in none. */
    public Integer getFolderID() {
        return folderID;
    }

    public void setFolderID(Integer folderID) {
        this.folderID = folderID;
    }

    public String getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }

    public String getFax_item_OR_folder_item() {
        return fax_item_OR_folder_item;
    }

    public void setFax_item_OR_folder_item(String fax_item_OR_folder_item) {
        this.fax_item_OR_folder_item = fax_item_OR_folder_item;
    }
}
