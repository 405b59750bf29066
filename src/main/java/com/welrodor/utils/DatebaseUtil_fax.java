/*
 * Moves FaxInfoDao, FolderDao and CoverPageDao objects in and out of their tables through one
 * SQLiteDatabase, which the constructor opens from MyDbHelper and every method shares. Writes
 * build ContentValues without uuid, so the table supplies it. Reads order by uuid and map each
 * column back to a field by name. deleteFaxInfoData also rewrites the FAXINFODAOARRAY_LIST entry
 * in ACache, so the row and that cache entry change together. Folders can only be read and deleted
 * here.
 */
package com.welrodor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renreria.db.MyDbHelper;
import com.welrodor.simpleapp.adpter.CoverPageDao;
import com.welrodor.simpleapp.adpter.FaxInfoDao;
import com.welrodor.simpleapp.adpter.FolderDao;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Data access for the fax tables of MyDbHelper's database: Faxinfo (the faxes), FaxFolder (their
 * folders) and Sender (the cover pages). Rows are keyed by their uuid column.
 */
public class DatebaseUtil_fax {
    /**
     * This class opens the database once and never closes it.
     */
    private final SQLiteDatabase db;

    public DatebaseUtil_fax(Context context) {
        db = new MyDbHelper(context).getWritableDatabase();
    }

    /** Stores a new fax and gives it the uuid of its row, which is returned. */
    public long insertFaxInfoData(FaxInfoDao fax) {
        // SQLiteDatabase.insert returns -1 when the insert fails, so in that case the object's
        // uuid is set to -1.
        long id = db.insert("Faxinfo", null, faxValues(fax));
        fax.setUuid((int) id);
        return id;
    }

    public void updateFaxInfoData(FaxInfoDao fax) {
        // The update matches on uuid alone and rewrites every column that faxValues covers. Any
        // field left null on the object is therefore written as NULL, so the object must carry the
        // fax's full current state.
        db.update("Faxinfo", faxValues(fax), "uuid = ?", new String[]{String.valueOf(fax.getUuid())});
    }

    /** Deletes a fax, and drops it from the list of numbers faxed to that mCache keeps. */
    public void deleteFaxInfoData(FaxInfoDao fax, ACache mCache) {
        db.delete("Faxinfo", "uuid = ?", new String[]{String.valueOf(fax.getUuid())});
        // The cache entry is a JSON array of objects that each carry a uuid. When there is no
        // entry, getAsJSONArray gives null and the cache is left alone.
        JSONArray numbers = mCache.getAsJSONArray("FAXINFODAOARRAY_LIST");
        if (numbers != null) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < numbers.length(); i++) {
                // For example, entries with uuid 3, 7 and 9 and a fax with uuid 7 leave kept
                // holding 3 and 9, in that order.
                if (numbers.optJSONObject(i).optInt("uuid") != fax.getUuid()) {
                    kept.put(numbers.opt(i));
                }
            }
            mCache.put("FAXINFODAOARRAY_LIST", kept.toString());
        }
    }

    /** Every fax, in the order they were stored. */
    public ArrayList<FaxInfoDao> getAllFaxInfoData() {
        return getFaxInfoData(null, null);
    }

    /** The faxes in the folder with this uuid. */
    public ArrayList<FaxInfoDao> getAllFaxInfoData(int folderID) {
        // In SQL, "folderID = ?" is never true for a NULL column, so faxes outside any folder are
        // never returned by this overload.
        return getFaxInfoData("folderID = ?", new String[]{String.valueOf(folderID)});
    }

    private ArrayList<FaxInfoDao> getFaxInfoData(String selection, String[] selectionArgs) {
        ArrayList<FaxInfoDao> list = new ArrayList<>();
        // A null column list selects every column. getColumnIndexOrThrow throws when a column is
        // missing, and try-with-resources still closes the cursor when that happens.
        try (Cursor cursor = db.query("Faxinfo", null, selection, selectionArgs, null, null, "uuid")) {
            while (cursor.moveToNext()) {
                FaxInfoDao fax = new FaxInfoDao();
                fax.setUuid(cursor.getInt(cursor.getColumnIndexOrThrow("uuid")));
                fax.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                fax.setPages(cursor.getInt(cursor.getColumnIndexOrThrow("pages")));
                fax.setCost(cursor.getInt(cursor.getColumnIndexOrThrow("cost")));
                fax.setRecipient(cursor.getString(cursor.getColumnIndexOrThrow("recipient")));
                fax.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                fax.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                fax.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
                fax.setTittle(cursor.getString(cursor.getColumnIndexOrThrow("tittle")));
                fax.setFaxid(cursor.getString(cursor.getColumnIndexOrThrow("faxid")));
                fax.setErrormessage(cursor.getString(cursor.getColumnIndexOrThrow("errormessage")));
                // coverpageID is read with getInt, so it never comes back null. folderID instead
                // goes through getInteger, so "no folder" stays null.
                fax.setCoverpageID(cursor.getInt(cursor.getColumnIndexOrThrow("coverpageID")));
                fax.setFolderID(getInteger(cursor, "folderID"));
                fax.setCountryIndex(cursor.getString(cursor.getColumnIndexOrThrow("countryIndex")));
                // Every row read here is a fax, so the type marker is fixed to "1", which sends it
                // down faxInfoAdapter's fax branch.
                fax.setFax_item_OR_folder_item("1");
                list.add(fax);
            }
        }
        return list;
    }

    /**
     * Returns null for a NULL column rather than the 0 that getInt would give.
     */
    private static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * uuid is left out, so an update never changes the key and an insert lets the table choose it.
     * A null Integer is put as null and stored as NULL.
     */
    private static ContentValues faxValues(FaxInfoDao fax) {
        ContentValues values = new ContentValues();
        values.put("date", fax.getDate());
        values.put("pages", fax.getPages());
        values.put("cost", fax.getCost());
        values.put("recipient", fax.getRecipient());
        values.put("status", fax.getStatus());
        values.put("path", fax.getPath());
        values.put("number", fax.getNumber());
        values.put("tittle", fax.getTittle());
        values.put("faxid", fax.getFaxid());
        values.put("errormessage", fax.getErrormessage());
        values.put("coverpageID", fax.getCoverpageID());
        values.put("folderID", fax.getFolderID());
        values.put("countryIndex", fax.getCountryIndex());
        return values;
    }

    public ArrayList<FolderDao> getAllFolderDataList() {
        ArrayList<FolderDao> list = new ArrayList<>();
        try (Cursor cursor = db.query("FaxFolder", null, null, null, null, null, "uuid")) {
            while (cursor.moveToNext()) {
                FolderDao folder = new FolderDao();
                folder.setUuid(cursor.getInt(cursor.getColumnIndexOrThrow("uuid")));
                // The column is spelled credtedate, and the name here must match the table exactly
                // or getColumnIndexOrThrow throws.
                folder.setCredteDate(cursor.getString(cursor.getColumnIndexOrThrow("credtedate")));
                folder.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                list.add(folder);
            }
        }
        return list;
    }

    public void deleteFolderData(FolderDao folder) {
        // Only the FaxFolder row is removed. Faxes whose folderID names it keep that value, so
        // getAllFaxInfoData(int) with the old uuid still finds them.
        db.delete("FaxFolder", "uuid = ?", new String[]{String.valueOf(folder.getUuid())});
    }

    /** Stores a cover page; returns the uuid of its row. */
    public long insertCoverPageData(CoverPageDao coverPage) {
        // As in faxValues, uuid is not put. The returned row id, which is -1 if the insert failed,
        // is not written back onto coverPage.
        ContentValues values = new ContentValues();
        values.put("name", coverPage.getName());
        values.put("phone", coverPage.getPhone());
        values.put("email", coverPage.getEmail());
        values.put("faxnumber", coverPage.getFaxnumber());
        values.put("recipientname", coverPage.getRecipientname());
        values.put("recipientemail", coverPage.getRecipientemail());
        values.put("recipientfax", coverPage.getRecipientfax());
        values.put("recipientphone", coverPage.getRecipientphone());
        values.put("subject", coverPage.getSubject());
        values.put("flags", coverPage.getFlags());
        values.put("comments", coverPage.getComments());
        values.put("coverpage_path", coverPage.getCoverpage_path());
        values.put("coverpage_createdate", coverPage.getCoverpage_createdate());
        return db.insert("Sender", null, values);
    }

    public ArrayList<CoverPageDao> getAllSenderCoverPage() {
        ArrayList<CoverPageDao> list = new ArrayList<>();
        try (Cursor cursor = db.query("Sender", null, null, null, null, null, "uuid")) {
            while (cursor.moveToNext()) {
                CoverPageDao coverPage = new CoverPageDao();
                coverPage.setUuid(cursor.getInt(cursor.getColumnIndexOrThrow("uuid")));
                coverPage.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                coverPage.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")));
                coverPage.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
                coverPage.setFaxnumber(cursor.getString(cursor.getColumnIndexOrThrow("faxnumber")));
                coverPage.setRecipientname(cursor.getString(cursor.getColumnIndexOrThrow("recipientname")));
                coverPage.setRecipientemail(cursor.getString(cursor.getColumnIndexOrThrow("recipientemail")));
                coverPage.setRecipientfax(cursor.getString(cursor.getColumnIndexOrThrow("recipientfax")));
                coverPage.setRecipientphone(cursor.getString(cursor.getColumnIndexOrThrow("recipientphone")));
                coverPage.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
                coverPage.setFlags(cursor.getString(cursor.getColumnIndexOrThrow("flags")));
                coverPage.setComments(cursor.getString(cursor.getColumnIndexOrThrow("comments")));
                coverPage.setCoverpage_path(cursor.getString(cursor.getColumnIndexOrThrow("coverpage_path")));
                coverPage.setCoverpage_createdate(cursor.getString(cursor.getColumnIndexOrThrow("coverpage_createdate")));
                list.add(coverPage);
            }
        }
        return list;
    }

    /** Deletes the cover page's row; its JPEG is the caller's to remove. */
    public void deleteCoverPageData(CoverPageDao coverPage) {
        // Faxes whose coverpageID names this row keep that value after the row is deleted.
        db.delete("Sender", "uuid = ?", new String[]{String.valueOf(coverPage.getUuid())});
    }
}
