/*
 * Packs a folder tree into a .zip file and unpacks such archives back to disk, reporting progress
 * to an Android Handler as it goes. fileToZip and filePDFToZip open the output stream, pass it to
 * a recursive walker that adds entries named relative to the source's parent folder, and finish
 * and close it in finally. UnZipFolder and UnpdfZipFolder read entries one by one, skip those that
 * resolve outside the target folder, and write the rest. UnZipFolder can also redirect entries
 * into numbered copies of folders that already exist. The static count and pos counters are reset
 * at the start of their public calls and shared by every call in the process.
 */
package com.garleDex;

import android.os.Handler;
import android.os.Message;

import com.renreria.ActivityUtils.Storage_path_name;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class FileToZip {
    /**
     * Files added so far by the current zip call; the progress text is count + "/" + file_count,
     * e.g. "3/10" after the third file.
     */
    private static long count;
    /**
     * Running byte total for the current unzip call, summed from each written file's length and
     * sent as the what=10 message object.
     */
    private static long pos;

    // convert files and folder into Zip file
    public static void fileToZip(String sourcePath, String zippath, String zipName, Handler handler, long file_count, boolean add_original) throws IOException {
        count = 0;
        FileOutputStream fos1;
        ZipOutputStream zos;
        ZipOutputStream zos1 = null;
        try {
            // zippath is joined to the name with no separator added, so it must end in one:
            // "/sdcard/out/" and "Backup" give "/sdcard/out/Backup.zip".
            File zipFile = new File(zippath + zipName + ".zip");
            File sourceFile = new File(sourcePath);
            fos1 = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos1);
            zos1 = zos;
            // Passing the parent folder plus the source's own name makes every entry start with
            // that name, e.g. source "/data/Scans" yields entries like "Scans/a.jpg".
            zipFiles(sourceFile.getParent() + File.separator, sourceFile.getName(), zos, handler, file_count, add_original);
        } catch (IOException e) {
            // Errors reach the caller, so a zip that stopped part way is not taken for a whole one.
            throw e;
        } catch (Exception e) {
            // Other exceptions from the walker are wrapped so callers only have to handle
            // IOException.
            throw new IOException(e);
        } finally {
            if (zos1 != null) {
                try {
                    // finish writes the archive's closing directory before close; a failure here
                    // is only printed, so the caller sees success unless the walk itself threw.
                    zos1.finish();
                    zos1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Recursively compress files.
    private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOut, Handler handler, long file_count, boolean add_original) throws Exception {
        if (zipOut == null) {
            return;
        }
        File file = new File(folderPath + filePath);
        //check whether the file is a directory or a file.
        if (file.isFile())//如果是一个文件.
        {
            // pdf and zip files are skipped
            if (!file.getName().contains(".pdf") && !file.getName().contains(".zip")) {
                // With add_original true every remaining file is added; the else branch
                // additionally drops names containing "original_", and that test is the only
                // difference between the two branches.
                if (add_original) {
                    count++;
                    ZipEntry zipEntry = new ZipEntry(filePath);
                    // The entry is started only after the input file opens, so an unreadable file
                    // throws before a half-written entry exists; data is copied in 4 KB chunks.
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        zipOut.putNextEntry(zipEntry);
                        int len;
                        byte[] buffer = new byte[4 * 1024];
                        while ((len = inputStream.read(buffer)) != -1) {
                            zipOut.write(buffer, 0, len);
                        }
                        zipOut.closeEntry();
                    }

                    Message message = new Message();
                    message.what = 1;
                    // file_count is only echoed in the text; nothing compares it with count.
                    message.obj = count + "/" + file_count;
                    handler.sendMessage(message);
                } else {
                    // files marked "original_" are left out
                    if (!file.getName().contains("original_")) {
                        count++;
                        ZipEntry zipEntry = new ZipEntry(filePath);
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            zipOut.putNextEntry(zipEntry);
                            int len;
                            byte[] buffer = new byte[4 * 1024];
                            while ((len = inputStream.read(buffer)) != -1) {
                                zipOut.write(buffer, 0, len);
                            }
                            zipOut.closeEntry();
                        }

                        Message message = new Message();
                        message.what = 1;
                        message.obj = count + "/" + file_count;
                        handler.sendMessage(message);
                    }
                }
            }
        } else {
            String fileList[] = file.list();
            // The check is a substring match on the full path, so a folder under path1_temporary
            // or path1_receipt is skipped together with everything beneath it.
            if (!file.getPath().contains("/" + Storage_path_name.path1_temporary) && !file.getPath().contains("/" + Storage_path_name.path1_receipt)) {
                // An empty folder still gets an entry ending in the separator, so the folder is
                // recreated on unzip.
                if (fileList.length <= 0) {
                    zipOut.putNextEntry(new ZipEntry(filePath + File.separator));
                    zipOut.closeEntry();
                }
                for (int i = 0; i < fileList.length; i++) {
                    // Children named path1_downloads are skipped at every depth, not only at the
                    // top.
                    if (!fileList[i].equals(Storage_path_name.path1_downloads))
                        zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut, handler, file_count, add_original);
                }
            }
        }
    }

    //check that a path stays within a folder
    private static boolean isInsideDir(File dir, File target) throws IOException {
        // Canonical paths resolve ".." and links; the added trailing separator keeps "/out" from
        // matching "/outside/x".
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    //find file
    private static int findFile(String mPath, String file_names) {
        // Returns 1 when mPath holds an entry named exactly file_names and -1 otherwise; the unzip
        // loops use it to find the first free numbered name.
        File file = new File(mPath);
        String filelist[] = file.list();
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].equals(file_names)) {
                return 1;
            }
        }
        return -1;
    }

    //replace path
    private static String Replace_path(String paths) {
        // 包含/.Tags
        File file = new File(paths);
        // Cuts the last path element to get the parent; if that parent lies under "/.Tags", one
        // more level is cut, e.g. "/o/TopScanner/Folders/A/.Tags/T" gives
        // "/o/TopScanner/Folders/A/" while "/o/TopScanner/Folders/A/B" gives
        // "/o/TopScanner/Folders/A".
        File files = new File(file.getPath().substring(0, file.getPath().lastIndexOf("/")));
        if (files.getPath().contains("/.Tags")) {
            return files.getPath().substring(0, files.getPath().lastIndexOf("/") + 1);
        } else {
            return files.getPath();
        }
    }

    //unzip File
    public static void UnZipFolder(String zipFileString, String outPathString, Handler handler, int IsTest) throws Exception {

        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            // szName_new is the existing folder path, szName the path its entries are redirected to
            String szName = "";
            String szName_new = "";
            // Resetting pos makes the what=10 totals start from zero for this archive.
            pos = 0;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                File unzipFiles = new File(outPathString + File.separator, zipEntry.getName());
                // Entries whose canonical path falls outside outPathString are skipped, so names
                // such as "../x" write nothing.
                if (!unzipFiles.getCanonicalPath().startsWith(outPathString + File.separator)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    String dirName = zipEntry.getName();
                    //获取部件的文件夹名
                    dirName = dirName.substring(0, dirName.length() - 1);
                    // Directory entry names end in "/", dropped just above, so this matches the
                    // entry "TopScanner_backup/", which is never created.
                    if (!dirName.equals("TopScanner_backup")) {
                        File folder = new File(outPathString + File.separator + dirName);
                        // Only mode 1 redirects directory entries; with any other IsTest value the
                        // folder is made at its own path.
                        if (IsTest == 1) {

                            if (folder.getPath().contains(outPathString + File.separator + "TopScanner/Folders/") || folder.getPath().contains(outPathString + File.separator + "TopScanner/Documents/")) {
                                File folders = new File(Replace_path(folder.getPath()));
                                File folder_new = new File(folders.getPath());
                                String mPath = folder_new.getPath().substring(0, folder_new.getPath().lastIndexOf("/") + 1);
                                String _i1 = "ERROR";
                                int i1 = 1;
                                // szName_new and szName hold only the most recent folder mapping;
                                // when this entry's folder matches it, String.replace swaps that
                                // prefix, so later entries of a renamed folder land in the same
                                // copy.
                                if (folder_new.getPath().equals(szName_new)) {
                                    folder = new File((outPathString + File.separator + dirName).replace(szName_new, szName));
                                } else {
                                    szName_new = folder_new.getPath();
                                    szName = folder_new.getPath();
                                    if (folder_new.exists()) {
                                        _i1 = folder_new.getName();
                                        //find the file
                                        while (true) {
                                            // Probes name(1), name(2) and so on in mPath until one
                                            // is absent, e.g. with "Scan(1)" already there the
                                            // copy becomes "Scan(2)".
                                            int i2 = findFile(mPath, _i1 + "(" + i1 + ")");
                                            if (i2 == -1) {
                                                break;
                                            } else {
                                                i1++;
                                            }
                                        }
                                        _i1 = folder_new.getName() + "(" + i1 + ")";
                                        File folder_new_count = new File(mPath + _i1);
                                        if (!folder_new_count.exists()) {
                                            folder_new_count.mkdirs();
                                        }
                                        szName_new = folder_new.getPath();
                                        szName = mPath + _i1;
                                        folder = new File((outPathString + File.separator + zipEntry.getName().substring(0, zipEntry.getName().length() - 1)).replace(szName_new, szName));
                                    } else {
                                        // folder_new does not exist, so szName equals szName_new
                                        // and the replace leaves the path unchanged.
                                        folder = new File((outPathString + File.separator + zipEntry.getName().substring(0, zipEntry.getName().length() - 1)).replace(szName_new, szName));
                                    }
                                }
                            }
                        }

                        folder.mkdirs();
                    }

                } else {
                    File file = new File(outPathString + File.separator + zipEntry.getName());

                    // Files outside TopScanner/Folders/, TopScanner/Documents/ and
                    // TopScanner/SignPng/ are not written at all.
                    if (!file.getPath().contains(outPathString + File.separator + "TopScanner/Folders/") && !file.getPath().contains(outPathString + File.separator + "TopScanner/Documents/") && !file.getPath().contains(outPathString + File.separator + "TopScanner/SignPng/")) {
                        continue;
                    }
                    // File drops the trailing slash, so file_path is the entry's folder and mPath
                    // is the folder above it, ending in a slash, where numbered copies are made.
                    File file_path = new File(file.getPath().substring(0, file.getPath().lastIndexOf("/") + 1));

                    String mPath = file_path.getPath().substring(0, file_path.getPath().lastIndexOf("/") + 1);
                    String _i1 = "ERROR";
                    int i1 = 1;
                    // Mode 2 writes every file in place, creating its folder when needed and
                    // overwriting existing files.
                    if (IsTest == 2) {
                        if (!file_path.exists()) {
                            file_path.mkdirs();
                        }
                    } else {

                        if (file_path.getPath().equals(szName_new)) {
                            file = new File((outPathString + File.separator + zipEntry.getName()).replace(szName_new, szName));
                        } else {
                            // A folder that did not exist is created and mapped to itself, so
                            // later files in it go through the equals branch unchanged.
                            if (!file_path.exists()) {
                                file_path.mkdirs();
                                szName_new = file_path.getPath();
                                szName = file_path.getPath();

                            } else if (!file_path.getPath().contains(outPathString + File.separator + "TopScanner/SignPng")) {
                                // an existing folder gets a numbered copy; signatures are written in place
                                _i1 = file_path.getName();
                                //find the file
                                while (true) {
                                    int i2 = findFile(mPath, _i1 + "(" + i1 + ")");
                                    if (i2 == -1) {
                                        break;
                                    } else {
                                        i1++;
                                    }
                                }
                                _i1 = file_path.getName() + "(" + i1 + ")";
                                File file_count = new File(mPath + _i1);
                                if (!file_count.exists()) {
                                    file_count.mkdirs();
                                }

                                szName_new = file_path.getPath();
                                szName = file_count.getPath();
                                file = new File((outPathString + File.separator + zipEntry.getName()).replace(szName_new, szName));

                            }
                        }
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates, so an existing file at the same path is
                    // overwritten; each 1 KB chunk is flushed as it is written.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int c;
                        byte[] buf = new byte[1024];
                        while ((c = inZip.read(buf)) != -1) {
                            out.write(buf, 0, c);
                            out.flush();
                        }
                    }
                    // Adds the written file's length, so files of 2000 and 500 bytes send 2000 and
                    // then 2500.
                    pos += file.length();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = pos;
                    handler.sendMessage(message);

                }

            }
        }
    }

    // convert files and folder into Zip file
    public static void filePDFToZip(String sourcePath, String zippath, String zipName, Handler handler, long file_count) throws IOException {
        // Stream setup, error wrapping and closing match fileToZip; only the walker differs.
        count = 0;
        FileOutputStream fos1;
        ZipOutputStream zos;
        ZipOutputStream zos1 = null;
        try {
            File zipFile = new File(zippath + zipName + ".zip");
            File sourceFile = new File(sourcePath);
            fos1 = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos1);
            zos1 = zos;
            zipFiles_pdftozip(sourceFile.getParent() + File.separator, sourceFile.getName(), zos, handler, file_count);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (zos1 != null) {
                try {
                    zos1.finish();
                    zos1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Recursively compress pdf files.
    private static void zipFiles_pdftozip(String folderPath, String filePath, ZipOutputStream zipOut, Handler handler, long file_count) throws Exception {
        if (zipOut == null) {
            return;
        }
        File file = new File(folderPath + filePath);
        //check whether the file is a directory or a file.
        if (file.isFile())//如果是一个文件.
        {
            // Only names containing ".pdf" are added, the opposite of zipFiles; folders here are
            // not filtered by the temporary or receipt names.
            if (file.getName().contains(".pdf")) {
                count++;
                ZipEntry zipEntry = new ZipEntry(filePath);
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    zipOut.putNextEntry(zipEntry);
                    int len;
                    byte[] buffer = new byte[4 * 1024];

                    while ((len = inputStream.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, len);
                    }
                    zipOut.closeEntry();
                }

                Message message = new Message();
                // Progress uses what 2004 here, where zipFiles sends 1.
                message.what = 2004;
                message.obj = count + "/" + file_count;
                handler.sendMessage(message);
            }
        } else {
            String fileList[] = file.list();
            // Empty folders are still stored, so a tree holding no PDFs comes back as empty
            // folders.
            if (fileList.length <= 0) {
                zipOut.putNextEntry(new ZipEntry(filePath + File.separator));
                zipOut.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                if (!fileList[i].equals(Storage_path_name.path1_downloads))
                    zipFiles_pdftozip(folderPath, filePath + File.separator + fileList[i], zipOut, handler, file_count);
            }
        }
    }


    //unzip pdf file
    public static void UnpdfZipFolder(String zipFileString, String outPathString, Handler handler) throws Exception {

        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            String szName = "";
            File outDir = new File(outPathString + File.separator);
            pos = 0;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Unlike UnZipFolder, isInsideDir canonicalises both paths before comparing them.
                if (!isInsideDir(outDir, new File(outPathString + File.separator + szName))) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // Parent folders are made for each file, so archives without directory entries
                    // still unpack.
                    File file_path = new File(file.getPath().substring(0, file.getPath().lastIndexOf("/") + 1));
                    if (!file_path.exists()) {
                        file_path.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int c;
                        byte[] buf = new byte[1024];
                        while ((c = inZip.read(buf)) != -1) {
                            out.write(buf, 0, c);
                            out.flush();
                        }
                    }
                    // Same cumulative byte total and what=10 message as UnZipFolder.
                    pos += file.length();
                    Message message = new Message();
                    message.what = 10;
                    message.obj = pos;
                    handler.sendMessage(message);

                }

            }
        }

    }

}
