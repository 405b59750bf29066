package com.talnevan.entity;

/**
 * One entry of a "more" menu: its icon, its name (what a tap on it is told apart by) and whether a
 * gap shows above it (show_kongbai 1) or not (0).
 */
public class PopuDao {
    private final int imageID;
    private final String name;
    private final int show_kongbai;

    public PopuDao(int imageID, String name, int show_kongbai) {
        this.imageID = imageID;
        this.name = name;
        this.show_kongbai = show_kongbai;
    }

    public int getImageID() {
        return imageID;
    }

    public String getName() {
        return name;
    }

    public int getShow_kongbai() {
        return show_kongbai;
    }
}
