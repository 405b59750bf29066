/*
 * Mutable holder for one document's record: String ids, name and path, parent and storage-location
 * ids, an int deletion flag, a tag string, lock and PDF settings, and a reminder note with its
 * time. The class has only the default constructor, so callers fill it through the setters, which
 * store values unchecked, and toString prints all sixteen fields.
 */
package com.talnevan.entity;

public class Document_DataBaseDao {
    /**
     * Ids here are Strings, unlike the int tag index, and the class defines no equals or hashCode,
     * so two holders for the same document are equal only if they are the same object.
     */
    private String document_id; //文件索引
    private String documentName;    //文件名字
    private String docment_path;    //文件路徑
    private long credteDate;   //创建时间
    private long lastModifiDate;   //最近修改时间
    private String parents_id;  //所在父文件id
    /**
     * An int flag rather than a boolean; it starts at 0 and setIsDelete accepts any int, so
     * readers decide how to treat values other than 0.
     */
    private int isDelete = 0;   //是否是删除的文件
    /**
     * The tag collection is held as one String; nothing here splits or joins it, so its format is
     * whatever the writer used.
     */
    private String tags;    //标签集合
    private String password_lock;   //加密密码
    private String current_path_id; //文件当前存储位置的id
    private String doc_pdfpassword;    //pdf设置密码

    private String doc_pdfsize;    //pdf的尺寸
    private String doc_remind_note;    //提醒备注内容
    /**
     * Both orientation values are int codes with no range check; each is 0 until set, this one by
     * Java's default and the next by its initializer.
     */
    private int doc_pdf_page_number_orientation;    //pdf页码的位置
    private int doc_pdf_orientation = 0;    //pdf的方向
    /**
     * Starts at 0 and is a long like the two dates; nothing here ties it to doc_remind_note, so
     * either can be set without the other.
     */
    private long doc_remind_time = 0;   //提醒时间

    /**
     *
     * @return 文件的文字描述
     */
    @Override
    public String toString() {
        // Fields appear in declaration order, which differs from the order of the accessors below,
        // so a logged line reads in the same order as the field list above.
        return "Document_DataBaseDao{" +
                "document_id='" + document_id + '\'' +
                ", documentName='" + documentName + '\'' +
                ", docment_path='" + docment_path + '\'' +
                ", credteDate=" + credteDate +
                ", lastModifiDate=" + lastModifiDate +
                ", parents_id='" + parents_id + '\'' +
                ", isDelete=" + isDelete +
                ", tags='" + tags + '\'' +
                ", password_lock='" + password_lock + '\'' +
                ", current_path_id='" + current_path_id + '\'' +
                ", doc_pdfpassword='" + doc_pdfpassword + '\'' +
                ", doc_pdfsize='" + doc_pdfsize + '\'' +
                ", doc_remind_note='" + doc_remind_note + '\'' +
                ", doc_pdf_page_number_orientation=" + doc_pdf_page_number_orientation +
                ", doc_pdf_orientation=" + doc_pdf_orientation +
                ", doc_remind_time=" + doc_remind_time +
                '}';
    }

    /**
     * The accessors below are plain pass-throughs with no validation.
     */
    public String getDoc_remind_note() {
        return doc_remind_note;
    }

    public void setDoc_remind_note(String doc_remind_note) {
        this.doc_remind_note = doc_remind_note;
    }

    public String getDoc_pdfpassword() {
        return doc_pdfpassword;
    }

    public void setDoc_pdfpassword(String doc_pdfpassword) {
        this.doc_pdfpassword = doc_pdfpassword;
    }

    public String getDoc_pdfsize() {
        return doc_pdfsize;
    }

    public void setDoc_pdfsize(String doc_pdfsize) {
        this.doc_pdfsize = doc_pdfsize;
    }

    public int getDoc_pdf_page_number_orientation() {
        return doc_pdf_page_number_orientation;
    }

    public void setDoc_pdf_page_number_orientation(int doc_pdf_page_number_orientation) {
        this.doc_pdf_page_number_orientation = doc_pdf_page_number_orientation;
    }

    public int getDoc_pdf_orientation() {
        return doc_pdf_orientation;
    }

    public void setDoc_pdf_orientation(int doc_pdf_orientation) {
        this.doc_pdf_orientation = doc_pdf_orientation;
    }

    public long getDoc_remind_time() {
        return doc_remind_time;
    }

    public void setDoc_remind_time(long doc_remind_time) {
        this.doc_remind_time = doc_remind_time;
    }

    public String getCurrent_path_id() {
        return current_path_id;
    }

    public void setCurrent_path_id(String current_path_id) {
        this.current_path_id = current_path_id;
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

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocment_path() {
        return docment_path;
    }

    public void setDocment_path(String docment_path) {
        this.docment_path = docment_path;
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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPassword_lock() {
        return password_lock;
    }

    public void setPassword_lock(String password_lock) {
        this.password_lock = password_lock;
    }
}
