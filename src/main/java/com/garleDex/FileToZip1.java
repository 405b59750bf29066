/*
 * Packs a file or a whole directory tree into a zip archive, unpacks a zip archive into a folder,
 * gzips a single file, and counts files under a path. Zipping walks the tree recursively through
 * zipFiles, skips any relative path containing "original_" or ".pdf", optionally keeps only files
 * whose path matches an entry in a PhotoDao list, and posts a percentage to a Handler after each
 * written file. Unzipping posts a running count of extracted files instead. The static counters
 * zipCount, unzipPos and totalFileCount are shared by all calls and are reset only at the start of
 * fileToZip, UnZipFolder and getDirFile_count respectively, so calls running at the same time
 * share them.
 */
package com.garleDex;

import android.os.Handler;
import android.os.Message;

import com.talnevan.entity.PhotoDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class FileToZip1 {

    /**
     * Running total built up by getFilecount during its recursion and returned by
     * getDirFile_count.
     */
    private static long totalFileCount;

    /**
     * Files written into the current archive so far; it is the numerator of the progress
     * percentage sent by zipFiles.
     */
    private static long zipCount;

    /**
     * File entries extracted so far by UnZipFolder; entries skipped by the output-folder check are
     * not counted.
     */
    private static int unzipPos;

    /**
     * Writes the archive to newDirFile + fileName + ".zip" by plain concatenation, so newDirFile
     * must end with a separator: "/sdcard/out/" and "scan" give "/sdcard/out/scan.zip". Any
     * existing file there is overwritten.
     */
    public static void fileToZip(String oldFilePathString, String newDirFile ,String fileName, ArrayList<PhotoDao> photoTableDaoArrayList, Handler handler, long shane,String id)
            throws IOException {
        zipCount = 0;
        ZipOutputStream zipoutputStream = null;
        try {
            File zipFile = new File(newDirFile + fileName + ".zip");
            File sourceFile = new File(oldFilePathString);
            zipoutputStream = new ZipOutputStream(
                    new FileOutputStream(zipFile));
            // Entry names are relative to the source's parent, so they start with the source's own
            // name: source /a/b/docs holding x.jpg gives the entry "docs/x.jpg".
            zipFiles(sourceFile.getParent() + File.separator,
                    sourceFile.getName(), zipoutputStream, photoTableDaoArrayList, handler, shane, id);
        } catch (IOException e) {
            // IOExceptions pass through unchanged; any other exception is wrapped so callers only
            // have to handle IOException.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            // The stream is finished and closed even after a failure; an error while closing is
            // only printed, so it never hides the original exception.
            try {
                if (zipoutputStream != null) {
                    zipoutputStream.finish();
                    zipoutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private static void zipFiles(String folderPath, String filePath,
                                 ZipOutputStream zipoutputStream, ArrayList<PhotoDao> photoTableDaoArrayList, Handler handler, long shane, String id)
            throws Exception {
        if (zipoutputStream == null){
            return;
        }
        // The test runs on the whole relative path, so a directory whose name contains "original_"
        // is skipped together with everything under it, and so is any path containing ".pdf"
        // anywhere.
        if (filePath.contains("original_")||filePath.contains(".pdf")) {
            return;
        }
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            // With no list every file is zipped; otherwise a file is zipped only if some PhotoDao
            // path equals its full path.
            if (photoTableDaoArrayList == null){
                zipCount++;
                ZipEntry zipEntry = new ZipEntry(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                zipoutputStream.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipoutputStream.write(buffer, 0, len);
                }
                inputStream.close();
                zipoutputStream.closeEntry();
                Message message_progress = new Message();
                message_progress.what = 68;
                message_progress.obj = id;
                // Percentage of shane files done, computed in float before truncation: zipCount 3
                // and shane 12 give 3 / 12 * 100 = 25.
                message_progress.arg2 = (int)((float)zipCount / (float)shane * 100f);
                handler.sendMessage(message_progress);
            }else {
                // A path listed twice would add the same entry name twice, and ZipOutputStream
                // rejects a duplicate entry with a ZipException.
                for (PhotoDao photoTableDao : photoTableDaoArrayList) {
                    if (photoTableDao.getPath().equals(file.getPath())) {
                        zipCount++;
                        ZipEntry zipEntry = new ZipEntry(filePath);
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                            zipoutputStream.putNextEntry(zipEntry);
                            int len;
                            byte[] buffer = new byte[4096];
                            while ((len = inputStream.read(buffer)) != -1) {
                                zipoutputStream.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        zipoutputStream.closeEntry();
                        Message message_progress = new Message();
                        message_progress.what = 68;
                        message_progress.obj = id;
                        message_progress.arg2 = (int)((float)zipCount / (float)shane * 100f);
                        handler.sendMessage(message_progress);
                    }
                }
            }
        } else {
            String[] fileList = file.list();
            // An empty directory gets an entry ending in a separator, so it still exists after
            // extraction.
            if (fileList.length <= 0) {
                zipoutputStream.putNextEntry(new ZipEntry(filePath
                        + File.separator));
                zipoutputStream.closeEntry();
            }
            // Each child keeps the same folderPath and extends filePath, which keeps every entry
            // name relative to the source's parent.
            for (int i = 0; i < fileList.length; i++) {
                zipFiles(folderPath, filePath + File.separator +fileList[i],
                        zipoutputStream, photoTableDaoArrayList, handler, shane, id);
            }
        }
    }

    /**
     * Extracts every file entry of the archive under outPathString, creating folders as needed and
     * overwriting existing files, and sends a message with code 10 and the running count after
     * each file.
     */
    public static void UnZipFolder(String zipFileString, String outPathString, Handler handler_unzip) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";
        unzipPos=0;
        // Resolved once; every target is compared with this path plus a separator, so a sibling
        // folder such as "out2" does not count as lying inside "out".
        String outCanonicalPath = new File(outPathString).getCanonicalPath();

        try {
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {

                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Only the directory entry itself is skipped; files stored under that folder are
                // still extracted, because each file creates its own parent folders below.
                if (szName.equals("TopScanner_backup")) {
                    continue;
                } else {
                    File folder = new File(outPathString + File.separator + szName);
                    if (!folder.getCanonicalPath().startsWith(outCanonicalPath + File.separator)) {
                        continue;
                    }
                    folder.mkdirs();
                }
            } else {
                File file = new File(outPathString + File.separator + szName);
                // skip entries that would be written outside the output folder
                if (!file.getCanonicalPath().startsWith(outCanonicalPath + File.separator)) {
                    continue;
                }
                unzipPos++;

                // The parent is everything up to and including the last "/", so "out/a/b.jpg"
                // gives the folder "out/a/".
                File parent = new File(file.getPath().substring(0,file.getPath().lastIndexOf("/")+1));
                if(!parent.exists()){
                    parent.mkdirs();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        // Flushing after every 1024-byte read keeps the file on disk current while
                        // a large entry is being copied.
                        out.flush();
                    }
                } finally {
                    out.close();
                }
                Message message = new Message();
                message.what = 10;
                // The count is sent as a boxed Integer in obj, not in arg1 or arg2.
                message.obj = unzipPos;
                handler_unzip.sendMessage(message);
            }
        }
        } finally {
            inZip.close();
        }
    }

    /**
     * Counts the non-directory entries of the archive by reading through every entry header;
     * UnZipFolder counts the same kind of entries as it extracts them.
     */
    public static int UnZipFolder_filecount(String zipFileString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        int filecount = 0;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            if (!zipEntry.isDirectory()) {
                filecount++;
            }
        }
        inZip.close();
        return filecount;

    }

    /**
     * Writes src to dest in gzip format, a single compressed stream rather than a zip archive;
     * errors are only printed, so a failed call can leave dest partial or empty.
     */
    public static void zipFile(File src, File dest) {
        GZIPOutputStream zipout = null;
        FileInputStream in = null;
        try {
            zipout = new GZIPOutputStream(new FileOutputStream(dest));
            in = new FileInputStream(src);
            int c = 1024;
            byte[] b = new byte[c];
            int len;
            while ((len = in.read(b)) != -1) {
                zipout.write(b, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipout != null) {
                try {
                    zipout.flush();
                    zipout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * With all false, file names containing "original_" are not counted. A plain file counts as 1
     * or 0; on an error the stack trace is printed and the count reached so far is returned.
     */
    public static long getDirFile_count(String sPath, boolean all) {
        File file = new File(sPath);
        totalFileCount = 0;
        try {
            if (file.isDirectory()) {
                totalFileCount = getFilecount(file, all);
            } else {
                if (all) {
                    totalFileCount = 1;
                } else {
                    if (!file.getName().contains("original_")) {
                        totalFileCount = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalFileCount;
    }

    /**
     * Adds each file directly to totalFileCount and returns that field, so the result is the
     * running total for the whole walk, not just for this folder.
     */
    private static long getFilecount(File file, boolean all)
            throws Exception {
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // The return value is ignored because the recursive call has already added its
                // files to the shared field.
                getFilecount(flist[i], all);
            } else {
                if (all) {
                    totalFileCount = totalFileCount + 1;
                } else {
                    if (!flist[i].getName().contains("original_")) {
                        totalFileCount = totalFileCount + 1;
                    }
                }
            }
        }

        return totalFileCount;
    }
}
