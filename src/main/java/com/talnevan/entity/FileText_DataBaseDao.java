/*
 * Mutable holder for one text entry: an int index, stored and display names, an int parent id, a
 * path, the text content itself, an int content type and two long timestamps. Getters and setters
 * pass values through unchanged, and toString prints all nine fields.
 */
package com.talnevan.entity;

/**
 * @Description:数据库层实体类
 */

public class FileText_DataBaseDao {
    private int File_text_id;   //索引ID
    private String file_text_name;  //文本名
    private String file_text_show_name; //可显示文字
    /**
     * An int here, while the document and folder holders keep parents_id as a String.
     */
    private int parent_file_id; //父文件id
    private String file_text_path;  //文本文件路徑
    /**
     * Holds the full text in memory, and toString includes it, so a long text gives an equally
     * long log line.
     */
    private String file_text_content;   //文本内容
    /**
     * A bare int code, 0 until set, with no range check.
     */
    private int content_type; //内容类型
    private long credteDate;   //创建时间
    private long lastModifiDate;   //最近修改时间

    /**
     *
     * @return 文本记录的文字描述
     */
    @Override
    public String toString() {
        return "FileText_DataBaseDao{" +
                "File_text_id=" + File_text_id +
                ", file_text_name='" + file_text_name + '\'' +
                ", file_text_show_name='" + file_text_show_name + '\'' +
                ", parent_file_id='" + parent_file_id + '\'' +
                ", file_text_path='" + file_text_path + '\'' +
                ", file_text_content='" + file_text_content + '\'' +
                ", content_type=" + content_type +
                ", credteDate=" + credteDate +
                ", lastModifiDate=" + lastModifiDate +
                '}';
    }

    public int getFile_text_id() {
        return File_text_id;
    }

    public void setFile_text_id(int file_text_id) {
        // The parameter differs from the field only in the case of its first letter, so the bare
        // name File_text_id already resolves to the field and needs no this. prefix.
        File_text_id = file_text_id;
    }

    public String getFile_text_name() {
        return file_text_name;
    }

    public void setFile_text_name(String file_text_name) {
        this.file_text_name = file_text_name;
    }

    public String getFile_text_show_name() {
        return file_text_show_name;
    }

    public void setFile_text_show_name(String file_text_show_name) {
        this.file_text_show_name = file_text_show_name;
    }

    public int getParent_file_id() {
        return parent_file_id;
    }

    public void setParent_file_id(int parent_file_id) {
        this.parent_file_id = parent_file_id;
    }

    public String getFile_text_path() {
        return file_text_path;
    }

    public void setFile_text_path(String file_text_path) {
        this.file_text_path = file_text_path;
    }

    public String getFile_text_content() {
        return file_text_content;
    }

    public void setFile_text_content(String file_text_content) {
        this.file_text_content = file_text_content;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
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
}
