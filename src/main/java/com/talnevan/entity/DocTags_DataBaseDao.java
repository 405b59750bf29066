/*
 * Mutable holder for one tag's values: an int index, a name, a path, int codes for type, color and
 * sort mode, and two long timestamps. Every field is private and reached only through its getter
 * and setter, which store values with no checks, and toString prints all eight fields.
 */
package com.talnevan.entity;

public class DocTags_DataBaseDao {
    private int tag_id; //索引
    private String tag_name;    //标签名字
    private String tag_path;    //标签路徑
    /**
     * tag_type, tag_color and tag_sortby are bare ints with no range check, and a new instance
     * holds 0 in each, so 0 cannot show whether a value was ever chosen.
     */
    private int tag_type;   //标签类型
    private int tag_color;  //标签颜色
    private int tag_sortby; //排序方式

    /**
     *
     * @return 标签的文字描述
     */
    @Override
    public String toString() {
        // Numbers print bare and Strings inside single quotes, so a null name appears as
        // tag_name='null'.
        return "DocTags_DataBaseDao{" +
                "tag_id=" + tag_id +
                ", tag_name='" + tag_name + '\'' +
                ", tag_path='" + tag_path + '\'' +
                ", tag_type=" + tag_type +
                ", tag_color=" + tag_color +
                ", tag_sortby=" + tag_sortby +
                ", credteDate=" + credteDate +
                ", lastModifiDate=" + lastModifiDate +
                '}';
    }

    public int getTag_sortby() {
        return tag_sortby;
    }

    public void setTag_sortby(int tag_sortby) {
        this.tag_sortby = tag_sortby;
    }

    /**
     * These are ordinary instance fields even though they are declared after the first accessors;
     * both are 0 until set.
     */
    private long credteDate;   //创建时间
    private long lastModifiDate;   //最近修改时间

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_path() {
        return tag_path;
    }

    public void setTag_path(String tag_path) {
        this.tag_path = tag_path;
    }

    public int getTag_type() {
        return tag_type;
    }

    public void setTag_type(int tag_type) {
        this.tag_type = tag_type;
    }

    public int getTag_color() {
        return tag_color;
    }

    public void setTag_color(int tag_color) {
        this.tag_color = tag_color;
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
