package com.talnevan.entity;

/**
 * One storage a file can be saved to: its name, its path and whether it is the one chosen.
 */
public class Saveto_Storage_Item_Dao {
    private final String name;
    private final String path;
    private final boolean is_check;

    public Saveto_Storage_Item_Dao(String name, String path, boolean is_check) {
        this.name = name;
        this.path = path;
        this.is_check = is_check;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isIs_check() {
        return is_check;
    }
}
