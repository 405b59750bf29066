/*
 * Defines and versions the SQLite schema of SimpleScan.db. getHelper hands out one shared helper,
 * and the Android open helper calls onCreate on a fresh install, or onUpgrade and onDowngrade when
 * the stored version differs from DATABASE_VERSION. The table definitions are SQL string
 * constants, so onCreate and every upgrade branch run the same statements. NameMaps supplies the
 * table and column names for the first two tables, while the other tables spell their names
 * inline. Nothing is created until a caller first opens the database through the helper.
 */
package com.renreria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {
    // Database Version
    public static final int DATABASE_VERSION = 5;
    /**
     * File name under the app's database directory; changing it makes the helper open a different
     * file, which starts empty and runs onCreate.
     */
    public static final String DATABASE_NAME = "SimpleScan.db";
    /**
     * Shared instance filled lazily by getHelper; it stays null until the first call and then
     * keeps the context passed in that call.
     */
    public static MyDbHelper helper;

    /**
     * Outbox fax records keyed by an auto-increment uuid; queries must use the column names
     * exactly as spelled here, such as tittle and countryIndex.
     */
    private static final String CREATE_TABLE_FAXINFO = "CREATE TABLE  Faxinfo("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "date TEXT,pages INTEGER,"
            + "cost INTEGER,recipient TEXT,"
            + "status INTEGER,"
            + "path TEXT,"
            + "number TEXT,"
            + "tittle TEXT,"
            + "faxid TEXT,"
            + "errormessage VARCHAR,"
            + "coverpageID INTEGER,"
            + "folderID INTEGER,countryIndex VARCHAR)";

    /**
     * User-defined fax folders; Faxinfo rows carry a folderID column for the folder they belong
     * to.
     */
    private static final String CREATE_TABLE_FOLDER = "CREATE TABLE  FaxFolder("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT," + "credtedate TEXT,"
            + "name TEXT)";

    /**
     * A single row holds the sender's own details together with recipient, subject and cover-page
     * fields.
     */
    private static final String CREATE_TABLE_SENDER = "CREATE TABLE  Sender("
            + "uuid INTEGER PRIMARY KEY AUTOINCREMENT," + "name TEXT,"
            + "phone TEXT," + "email TEXT," + "faxnumber VARCHAR,"
            + "recipientname VARCHAR," + "recipientemail VARCHAR,"
            + "recipientfax VARCHAR," + "recipientphone VARCHAR,"
            + "subject VARCHAR," + "flags VARCHAR," + "comments VARCHAR,"
            + "coverpage_path VARCHAR," + "coverpage_createdate VARCHAR)";

    /**
     * Column types follow SQLite affinity rules: VARCHAR gets TEXT affinity, while LONG and
     * BOOLEAN contain no recognised keyword and get NUMERIC affinity, so numeric-looking values
     * are still stored as numbers.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Maps a stored real name to the name shown to the user, with an auto-increment id.
     */
    private static final String SQL_CREATE_NAMEMAPS =
            "CREATE TABLE " + NameMaps.TABLE_NAME + "(" +
                    NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NameMaps.COLUMN_REALNAME + TEXT_TYPE + COMMA_SEP +
                    NameMaps.COLUMN_SHOWNAME + TEXT_TYPE +
                    ");";
    /**
     * Holds a start path and an end path per row, with an integer process type and a boolean flag.
     */
    private static final String SQL_CREATE_PICTUREPATH =
            "CREATE TABLE " + NameMaps.TABLE_NAME1 + " (" +
                    NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NameMaps.COLUMN_TYPE + " INTEGER" + COMMA_SEP +
                    NameMaps.COLUMN_STARTPATH + TEXT_TYPE + COMMA_SEP + NameMaps.COLUMN_FLAG + " BOOLEAN" + COMMA_SEP +
                    NameMaps.COLUMN_ENDPATH + TEXT_TYPE +
                    " );";

    /**
     * Tracks each document's upload state with a separate id column per cloud service; the last
     * six columns, parents_id through lastModifiDate, are the ones that upgrade cases 3 and 4 add
     * with ALTER TABLE, so fresh and upgraded databases end with the same columns, though in a
     * different order.
     */
    private static final String SQL_CREATE_SYNCHRONIZE_TABLE =
            "CREATE TABLE " + "Synchronize_table" + " ( " + "id" + " Integer PRIMARY KEY AUTOINCREMENT ," +

                    "documentName" + TEXT_TYPE + " ," +
                    "filepath" + TEXT_TYPE + " ," +
                    "driveId" + TEXT_TYPE + " ," +
                    "dropboxId" + TEXT_TYPE + " ," +
                    "onedriveId" + TEXT_TYPE + " ," +
                    "onenoteId" + TEXT_TYPE + " ," +
                    "envrnoteId" + TEXT_TYPE + " ," +
                    "boxId" + TEXT_TYPE + " ," +
                    "upload_success_date" + TEXT_TYPE + " ," +
                    "isDelete Integer" + " ," +
                    "isUpload_success Integer" + " ," +
                    "isUpload Integer" + " ," +


                    "parents_id VARCHAR" + " , " +
                    "file_length LONG" + " ," +
                    "file_name VARCHAR" + " ," +
                    "file_show_name VARCHAR" + " ," +

                    "credteDate LONG" + "," +
                    "lastModifiDate LONG" +
                    ");";


    /**
     * document_id is a text key supplied by the caller, not generated, so inserting a second row
     * with the same id fails the primary key constraint.
     */
    private static final String CREATE_TABLE_app_document =
            "CREATE TABLE  " + "App_document" + "(" + "document_id VARCHAR primary key NOT NULL UNIQUE," + "documentName VARCHAR" + "," + "docment_path VARCHAR" + "," +
                    "credteDate LONG" + "," + "lastModifiDate LONG" + "," +
                    "parents_id VARCHAR" + "," +
                    "current_path_id VARCHAR" + "," +
                    "isDelete Integer" + "," +
                    "tags VARCHAR" + "," +
                    "doc_pdfpassword VARCHAR" + "," +
                    "doc_pdf_page_number_orientation Integer" + "," +
                    "doc_pdf_orientation Integer" + "," +
                    "doc_pdfsize VARCHAR" + "," +
                    "doc_remind_time LONG" + "," +
                    "doc_remind_note VARCHAR" + "," +
                    "password_lock VARCHAR" +

                    ")"

            ;
    /**
     * Folders use the same text-key scheme as App_document, with parents_id and current_path_id
     * holding ids of other entries.
     */
    private static final String CREATE_TABLE_app_folder =
            "CREATE TABLE  " + "App_folder" + "(" + "folder_id VARCHAR primary key NOT NULL UNIQUE," + "folderName VARCHAR" + "," +
                    "credteDate LONG" + "," + "lastModifiDate LONG" + "," + "folder_path VARCHAR" + "," +
                    "parents_id VARCHAR" + "," +
                    "current_path_id VARCHAR" + "," +
                    "isDelete Integer" +

                    ")";

    /**
     * Text content tied to a file; parent_file_id is an integer, unlike the text ids of
     * App_document and App_folder.
     */
    private static final String CREATE_TABLE_file_text =
            "CREATE TABLE  " + "File_text" + "(" + "File_text_id Integer PRIMARY KEY AUTOINCREMENT," + "file_text_name VARCHAR" + "," + "file_text_show_name VARCHAR" + "," + "file_text_path VARCHAR" + ","
                    + "file_text_content VARCHAR" + "," + "content_type Integer" + ","
                    +
                    "credteDate LONG" + "," + "lastModifiDate LONG" + "," +
                    "parent_file_id Integer" +


                    ")";

    /**
     * Tags with a name, type, colour and sort order, each stored as a separate column.
     */
    private static final String CREATE_TABLE_Doc_Tags =
            "CREATE TABLE  " + "Doc_Tags" + "(" + "tag_id Integer PRIMARY KEY AUTOINCREMENT," + "tag_name VARCHAR" + "," + "tag_path VARCHAR" + "," + "tag_type Integer" +
                    "," + "tag_color Integer" + "," + "tag_sortby Integer" + "," +
                    "credteDate LONG" + "," + "lastModifiDate LONG" +
                    ")";

    /**
     * Passes a null cursor factory, so the helper uses default cursors; the database file is not
     * opened here.
     */
    public MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance; a context passed in
     * later calls is ignored.
     */
    public synchronized static MyDbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new MyDbHelper(context);
        }
        return helper;
    }

    /**
     * Runs only when no database file exists and builds all ten tables directly at version 5, so a
     * new table must be added here and in every upgrade case.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NAMEMAPS);
        db.execSQL(SQL_CREATE_PICTUREPATH);
        db.execSQL(SQL_CREATE_SYNCHRONIZE_TABLE);

        db.execSQL(CREATE_TABLE_SENDER);// 创建用户信息的表
        db.execSQL(CREATE_TABLE_FAXINFO);// 创建发件箱传真信息的表
        db.execSQL(CREATE_TABLE_FOLDER);// 创建用户自定义类的表

        db.execSQL(CREATE_TABLE_app_document);
        db.execSQL(CREATE_TABLE_app_folder);
        db.execSQL(CREATE_TABLE_file_text);
        db.execSQL(CREATE_TABLE_Doc_Tags);

    }

    /**
     * Called only when the stored version is lower than DATABASE_VERSION. Every case ends in
     * break, so nothing falls through and each case repeats by itself all the statements needed to
     * reach version 5. For example, a version-3 database runs only case 3: it creates Sender,
     * Faxinfo and FaxFolder, adds six columns to Synchronize_table and creates the four document
     * tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each old version applies every schema change up to the current version
        switch (oldVersion) {

            // A version-4 database lacks only the six Synchronize_table columns and the four
            // document tables.
            case 4:


                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_length LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_name VARCHAR");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "credteDate LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "lastModifiDate LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "parents_id VARCHAR");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_show_name VARCHAR");

                db.execSQL(CREATE_TABLE_app_document);
                db.execSQL(CREATE_TABLE_app_folder);
                db.execSQL(CREATE_TABLE_file_text);
                db.execSQL(CREATE_TABLE_Doc_Tags);
                break;
            // Adds the three fax tables on top of everything that case 4 does.
            case 3:
                db.execSQL(CREATE_TABLE_SENDER);// 创建用户信息的表
                db.execSQL(CREATE_TABLE_FAXINFO);// 创建发件箱传真信息的表
                db.execSQL(CREATE_TABLE_FOLDER);// 创建用户自定义类的表

                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_length LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_name VARCHAR");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "credteDate LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "lastModifiDate LONG");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "parents_id VARCHAR");
                db.execSQL("ALTER TABLE Synchronize_table ADD COLUMN " + "file_show_name VARCHAR");

                db.execSQL(CREATE_TABLE_app_document);
                db.execSQL(CREATE_TABLE_app_folder);
                db.execSQL(CREATE_TABLE_file_text);
                db.execSQL(CREATE_TABLE_Doc_Tags);
                break;
            // Creates Synchronize_table with its full column set, so this case needs no ALTER
            // TABLE, unlike cases 3 and 4.
            case 2:
                db.execSQL(SQL_CREATE_SYNCHRONIZE_TABLE);

                db.execSQL(CREATE_TABLE_SENDER);// 创建用户信息的表
                db.execSQL(CREATE_TABLE_FAXINFO);// 创建发件箱传真信息的表
                db.execSQL(CREATE_TABLE_FOLDER);// 创建用户自定义类的表

                db.execSQL(CREATE_TABLE_app_document);
                db.execSQL(CREATE_TABLE_app_folder);
                db.execSQL(CREATE_TABLE_file_text);
                db.execSQL(CREATE_TABLE_Doc_Tags);
                break;
            // NameMaps is the only table not created in this case; it comes only from onCreate.
            case 1:

                db.execSQL(SQL_CREATE_PICTUREPATH);
                db.execSQL(SQL_CREATE_SYNCHRONIZE_TABLE);


                db.execSQL(CREATE_TABLE_SENDER);// 创建用户信息的表
                db.execSQL(CREATE_TABLE_FAXINFO);// 创建发件箱传真信息的表
                db.execSQL(CREATE_TABLE_FOLDER);
                db.execSQL(CREATE_TABLE_app_document);
                db.execSQL(CREATE_TABLE_app_folder);
                db.execSQL(CREATE_TABLE_file_text);
                db.execSQL(CREATE_TABLE_Doc_Tags);

                break;
            // An oldVersion of 5, or any value not listed, leaves the schema unchanged.
            default:
                break;
        }
    }

    /**
     * Replaces the platform default, which throws on a downgrade. A stored version above 5 matches
     * no case in onUpgrade, so the schema is kept as it is and the helper then records version 5.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Name constants for the NameMaps and PicturePath tables; the key column is id rather than the
     * _ID that BaseColumns declares, and being abstract the class is never instantiated.
     */
    public static abstract class NameMaps implements BaseColumns {
        public static final String TABLE_NAME = "NameMaps";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_REALNAME = "realname";
        public static final String COLUMN_SHOWNAME = "showname";

        /**
         * TABLE_NAME1 and the four columns below belong to PicturePath, not to NameMaps.
         */
        public static final String TABLE_NAME1 = "PicturePath";
        public static final String COLUMN_TYPE = "processtype";
        public static final String COLUMN_STARTPATH = "startpath";
        public static final String COLUMN_FLAG = "flag";
        public static final String COLUMN_ENDPATH = "endpath";
    }
}
