package com.welrodor.simpleapp.adpter;

/**
 * A row of the FaxFolder table: a folder of the fax list.
 */
public class FolderDao {
    private int uuid;
    private String credteDate;
    private String name;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    public String getCredteDate() {
        return credteDate;
    }

    public void setCredteDate(String credteDate) {
        this.credteDate = credteDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
