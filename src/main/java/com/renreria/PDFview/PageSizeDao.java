package com.renreria.PDFview;

/**
 * One page size of the page size list: its name ("A4"), its measures ("21.0cm x 29.7cm") and
 * whether it is the one ticked.
 */
public class PageSizeDao {
    private final String name;
    private final String size;
    private boolean is_check;

    public PageSizeDao(String name, String size, boolean is_check) {
        this.name = name;
        this.size = size;
        this.is_check = is_check;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public boolean isIs_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
}
