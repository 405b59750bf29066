/*
 * Mutable record for one stored document: its local name and path, int flags, per-service id
 * strings, the upload result, and file size, naming and time values. Instances are filled either
 * through the thirteen-argument constructor or through the setters, read back through the getters,
 * and rendered by toString. No field is checked or derived from another.
 */
package com.garleDex;

public class DataBaseDao {

    /**
     * Held as a plain int that the class neither generates nor checks, so two instances can carry
     * the same value.
     */
    private int id;
    private String documentName; // document name
    private String filepath; // file path
    /**
     * Plain int with no range check, like isDelete and isUpload_success; any value set is kept and
     * printed as is, and the class gives no meaning to particular values.
     */
    private int isUpload;
    private int isDelete;
    private String driveId; // driveId
    private String dropboxId; // dropbox ID
    private String onedriveId; // onedrive ID
    private String onenoteId; // onenote ID
    private String envrnoteId; // evernote ID
    private String boxId; // box ID
    private int isUpload_success; // whether the upload is success
    /**
     * Kept as free text; unlike credteDate and lastModifiDate it is a String, so no format or
     * ordering is enforced.
     */
    private String upload_success_date; // upload success date

    private String parents_id; // parents id
    /**
     * Stored as a long so sizes past the int range fit.
     */
    private long file_length; // file total length
    private String file_name; // file name
    private String file_show_name; // file show name
    /**
     * A long with no unit or epoch enforced here; no constructor sets it, so it stays 0 until
     * setCredteDate is called.
     */
    private long credteDate;
    private long lastModifiDate; // change time

    @Override
    public String toString() {
        // Joins every field in declaration order; String fields are wrapped in single quotes, so
        // an unset id prints as driveId='null' and an unset long prints as 0.
        return "DataBaseDao{" +
                "id=" + id +
                ", documentName='" + documentName + '\'' +
                ", filepath='" + filepath + '\'' +
                ", isUpload=" + isUpload +
                ", isDelete=" + isDelete +
                ", driveId='" + driveId + '\'' +
                ", dropboxId='" + dropboxId + '\'' +
                ", onedriveId='" + onedriveId + '\'' +
                ", onenoteId='" + onenoteId + '\'' +
                ", envrnoteId='" + envrnoteId + '\'' +
                ", boxId='" + boxId + '\'' +
                ", isUpload_success=" + isUpload_success +
                ", upload_success_date='" + upload_success_date + '\'' +
                ", parents_id='" + parents_id + '\'' +
                ", file_length=" + file_length +
                ", file_name='" + file_name + '\'' +
                ", file_show_name='" + file_show_name + '\'' +
                ", credteDate=" + credteDate +
                ", lastModifiDate=" + lastModifiDate +
                '}';
    }

    public String getFile_show_name() {
        return file_show_name;
    }

    public void setFile_show_name(String file_show_name) {
        this.file_show_name = file_show_name;
    }

    public long getFile_length() {
        return file_length;
    }

    public void setFile_length(long file_length) {
        this.file_length = file_length;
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

    public String getParents_id() {
        return parents_id;
    }

    public void setParents_id(String parents_id) {
        this.parents_id = parents_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    /**
     * Leaves every String null and every number 0 until setters are called.
     */
    public DataBaseDao() {
    }

    /**
     * Fills only the thirteen core fields; parents_id, file_length, file_name, file_show_name,
     * credteDate and lastModifiDate keep null or 0, so callers that need them must call the
     * matching setters afterwards.
     */
    public DataBaseDao(int id, String documentName, String filepath, int isUpload, int isDelete, String driveId, String dropboxId, String onedriveId, String onenoteId, String envrnoteId, String boxId, int isUpload_success, String upload_success_date) {
        this.id = id;
        this.documentName = documentName;
        this.filepath = filepath;
        this.isUpload = isUpload;
        this.isDelete = isDelete;
        this.driveId = driveId;
        this.dropboxId = dropboxId;
        this.onedriveId = onedriveId;
        this.onenoteId = onenoteId;
        this.envrnoteId = envrnoteId;
        this.boxId = boxId;
        this.isUpload_success = isUpload_success;
        this.upload_success_date = upload_success_date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public String getDropboxId() {
        return dropboxId;
    }

    public void setDropboxId(String dropboxId) {
        this.dropboxId = dropboxId;
    }

    public String getOnedriveId() {
        return onedriveId;
    }

    public void setOnedriveId(String onedriveId) {
        this.onedriveId = onedriveId;
    }

    public String getOnenoteId() {
        return onenoteId;
    }

    public void setOnenoteId(String onenoteId) {
        this.onenoteId = onenoteId;
    }

    public String getEnvrnoteId() {
        return envrnoteId;
    }

    public void setEnvrnoteId(String envrnoteId) {
        this.envrnoteId = envrnoteId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public int getIsUpload_success() {
        return isUpload_success;
    }

    public void setIsUpload_success(int isUpload_success) {
        this.isUpload_success = isUpload_success;
    }

    public String getUpload_success_date() {
        return upload_success_date;
    }

    public void setUpload_success_date(String upload_success_date) {
        this.upload_success_date = upload_success_date;
    }
}
