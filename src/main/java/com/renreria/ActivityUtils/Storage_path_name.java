/*
 * Holds the folder names that StorageUtils joins into paths: root_path0_name is the one top folder
 * in the app's storage, and each path1_ name is a folder directly inside it.
 */
package com.renreria.ActivityUtils;

/**
 * Names of the app's storage folders (StorageUtils builds the paths from them).
 */
public class Storage_path_name {
    /**
     * A backup's entries begin with this name and unzip beside it, so this name also decides where
     * a restored backup lands.
     */
    public static final String root_path0_name = "TopScanner";
    public static final String path1_documents = "Documents";
    public static final String path1_folders = "Folders";
    public static final String path1_downloads = "Downloads";
    public static final String path1_tags = ".Tags";
    public static final String path1_sign = ".Sign";
    public static final String path1_temporary = "temporary";
    public static final String path1_coverpage = "coverpage";
    public static final String path1_receipt = "receipt";
}
