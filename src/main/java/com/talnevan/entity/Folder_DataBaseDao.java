/*
 * Mutable holder for one folder's record: String id, name, path and parent id, a current
 * storage-location id, an int deletion flag and two long timestamps. Its id, parent, location and
 * deletion fields have the same types as those in the document holder. Setters store values
 * unchecked, and toString prints all eight fields.
 */
package com.talnevan.entity;

public class Folder_DataBaseDao {
    private String folder_id; //文件夹索引
    private String folderName;    //文件夹名字
    private long credteDate;   //创建时间
    private long lastModifiDate;   //最近修改时间
    private String folder_path;
    /**
     * Stored as a String like folder_id; nothing here checks that it names an existing folder.
     */
    private String parents_id;
    /**
     * Starts at 0, and setIsDelete accepts any int.
     */
    private int isDelete = 0;   //是否是删除的文件夹
    private String current_path_id; //文件夹当前存储位置的id

    /**
     * These accessors sit before toString but behave like the rest: plain pass-throughs.
     */
    public String getCurrent_path_id() {
        return current_path_id;
    }

    public void setCurrent_path_id(String current_path_id) {
        this.current_path_id = current_path_id;
    }

    /**
     *
     * @return 文件夹的文字描述
     */
    @Override
    public String toString() {
        // Strings print in single quotes and numbers bare, so a null id appears as
        // folder_id='null'.
        return "Folder_DataBaseDao{" +
                "folder_id='" + folder_id + '\'' +
                ", folderName='" + folderName + '\'' +
                ", credteDate=" + credteDate +
                ", lastModifiDate=" + lastModifiDate +
                ", folder_path='" + folder_path + '\'' +
                ", parents_id='" + parents_id + '\'' +
                ", isDelete=" + isDelete +
                ", current_path_id='" + current_path_id + '\'' +
                '}';
    }

    public long getCredteDate() {
        return credteDate;
    }

    public void setCredteDate(long credteDate) {
        this.credteDate = credteDate;
    }

    public long getLastModifiDate() {
        return lastModifiDate;
    }

    public void setLastModifiDate(long lastModifiDate) {
        this.lastModifiDate = lastModifiDate;
    }

    public String getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(String folder_id) {
        this.folder_id = folder_id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public String getParents_id() {
        return parents_id;
    }

    public void setParents_id(String parents_id) {
        this.parents_id = parents_id;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
