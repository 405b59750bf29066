/*
 * Wraps one writable SQLite handle with insert, query, update and delete helpers for five tables:
 * Synchronize_table, Doc_Tags, File_text, App_document and App_folder. Writers copy an entity's
 * getters into a ContentValues under fixed column names and hand it to insert or update. Readers
 * step through a Cursor, fill a new entity through its setters for each row, and close the cursor
 * before returning. Every method that runs SQL first checks db.isOpen() and, if the handle is
 * closed (for example after close()), takes a fresh one from the helper, so the object keeps
 * working after close(). The column names written by each insert are the same names its readers
 * look up, so a rename must change both sides.
 */
package com.garleDex;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.FileText_DataBaseDao;
import com.talnevan.entity.Folder_DataBaseDao;
import com.renreria.db.MyDbHelper;

import java.util.ArrayList;

/**
 * One instance holds one open handle; methods that take another DatebaseUtil as a parameter run
 * their query on that instance, not on this one.
 */
public class DatebaseUtil {
	public Context context;
	/**
	 * Source of every writable handle: the constructor and each reopen branch call its
	 * getWritableDatabase(), and close() closes it as well.
	 */
	private MyDbHelper datebase;

	  /**
	   * Handle shared by all methods; it is reassigned whenever a method finds it closed, which is
	   * why it cannot be final.
	   */
	  private SQLiteDatabase db;
	  private SharedPreferences preferences;
	/**
	 * The context goes only to the helper; the preferences object is kept in a field.
	 */
	public DatebaseUtil(Context context,SharedPreferences preference) {

        datebase = new MyDbHelper(context);
        preferences=preference;
        // On a new instance db is still null, so this branch always runs and the handle is opened
        // eagerly instead of on first use.
        if(db==null) {
        	db = datebase.getWritableDatabase();
        }
		}
	/**
	 * 向数据库同步表插入数据
	 * */

	public Long insert_Synchronize_table(DataBaseDao data_base) {
		// Writes every column except id, so the row's id is whatever the table definition
		// supplies; that id is what the id-based readers, update and delete use later.
		ContentValues values = new ContentValues();

		values.put("documentName", data_base.getDocumentName());
		values.put("filepath", data_base.getFilepath());
		values.put("driveId", data_base.getDriveId());
		values.put("dropboxId", data_base.getDropboxId());
		values.put("onedriveId", data_base.getOnedriveId());
		values.put("onenoteId", data_base.getOnenoteId());
		values.put("envrnoteId", data_base.getEnvrnoteId());
		values.put("boxId", data_base.getBoxId());
		values.put("isDelete", data_base.getIsDelete());
		values.put("isUpload", data_base.getIsUpload());
		values.put("isUpload_success", data_base.getIsUpload_success());
		values.put("upload_success_date", data_base.getUpload_success_date());
		values.put("parents_id", data_base.getParents_id());
		values.put("file_length", data_base.getFile_length());
		values.put("file_name", data_base.getFile_name());
        values.put("file_show_name", data_base.getFile_show_name());
		values.put("credteDate", data_base.getCredteDate());
		values.put("lastModifiDate", data_base.getLastModifiDate());

		// insert returns the new row id, or -1 if SQLite rejects the row; the value is boxed into
		// the Long return type. The reopen branch repeats the same insert so a closed handle does
		// not drop the write.
		if(db.isOpen())
		return   db.insert("Synchronize_table", null, values);
		else{
			db= datebase.getWritableDatabase();
			return   db.insert("Synchronize_table", null, values);
		}

	}

	/**
	 * 向标签表插入数据
	 * */
   public Long insert_Doc_Tags_table(DocTags_DataBaseDao data_base){
		// Writes every tag column except tag_id; tag_id is the key that
		// getAll_Doc_Tags_table_tag_ID, update_DocTags_table and delete_DocTags_table match on
		// afterwards.
		ContentValues values= new ContentValues();
		values.put("tag_name", data_base.getTag_name());
		values.put("tag_path", data_base.getTag_path());
		values.put("tag_type", data_base.getTag_type());
		values.put("tag_sortby", data_base.getTag_sortby());
		values.put("tag_color", data_base.getTag_color());
		values.put("credteDate", data_base.getCredteDate());
		values.put("lastModifiDate", data_base.getLastModifiDate());

		// Returns the row id from insert, or -1 when the insert fails, for example when a
		// constraint in the table definition is broken.
		if(db.isOpen())
		return   db.insert("Doc_Tags", null, values);
		else{
			db= datebase.getWritableDatabase();
			return   db.insert("Doc_Tags", null, values);
		}

	}
	/**
	 * 向文本表插入数据
	 * */
   public Long insert_File_text_table(FileText_DataBaseDao data_base){
		// Writes every File_text column except File_text_id; parent_file_id is the value
		// getAll_File_text_table_parentID later filters on, so it must be set for the row to be
		// found by parent.
		ContentValues values= new ContentValues();
		values.put("file_text_name", data_base.getFile_text_name());
		values.put("file_text_show_name", data_base.getFile_text_show_name());
		values.put("parent_file_id", data_base.getParent_file_id());
		values.put("file_text_path", data_base.getFile_text_path());
		values.put("file_text_content", data_base.getFile_text_content());
		values.put("content_type", data_base.getContent_type());
		values.put("credteDate", data_base.getCredteDate());
		values.put("lastModifiDate", data_base.getLastModifiDate());
		// Same open-or-reopen pattern as the other inserts; the return is the new row id or -1.
		if(db.isOpen())
		return   db.insert("File_text", null, values);
		else{
			db= datebase.getWritableDatabase();
			return   db.insert("File_text", null, values);
		}

	}
	/**
	 * 读取出数据库同步表的所有数据，并以数组的形式返回
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table() 
	{
		// Builds the list in the order the cursor returns rows; with no ORDER BY, SQLite gives no
		// order guarantee, so callers that need an order must sort the result themselves.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()) {
			// A null selectionArgs is allowed here because the SQL has no ? placeholders.
			cursor = db.rawQuery("select * from Synchronize_table ", null);
		}else{
			db =datebase.getWritableDatabase();

			cursor=db.rawQuery("select * from Synchronize_table ", null);
		}

		// The cursor starts before the first row, so moveToNext() both advances and tests; an
		// empty table skips the loop and returns an empty list.
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();

			// getColumnIndex returns -1 for a name that is not in the result, and the typed getter
			// then fails, so each name here must match the table's column exactly.
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String  documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId= cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId  = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId        = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			
			String envrnoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(envrnoteId);
			String boxId = cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			// The three flags are read as int; the upload queries below compare isUpload with "1"
			// and "0", so those are the values this class works with.
			int isDelete  =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload  =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success=cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date   =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			// parents_id is read and written as text in this table, unlike parent_file_id in
			// File_text, which is an int.
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			// Length and both dates go through getLong because they are written as long values;
			// reading them with getInt would cut off values above Integer.MAX_VALUE.
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);

			al.add(data_base);	
		}
		
		// Closing the cursor releases its window of row data; it has to run after the loop,
		// because the reads above need the cursor open.
		cursor.close();
		return al;
		
	}



	/**
	 * 以文件路径读取出数据库同步表的所有数据，并以数组的形式返回
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table_filepath(String file_path) 
	{
		// Same row mapping as getAll_Synchronize_table, restricted to rows whose filepath equals
		// the argument exactly, with no prefix or case folding.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()) {
			// The path is bound as a ? argument, so quotes or % in it are matched literally.
			// Android rejects a null bind value, so file_path must not be null.
			cursor = db.rawQuery("select * from Synchronize_table where  filepath= ?", new String[]{file_path});
		}else{
			db =datebase.getWritableDatabase();

			cursor=db.rawQuery("select * from Synchronize_table where filepath= ? ", new String[]{file_path});
		}

		// More than one row can share a filepath, so this returns a list; getfileID and
		// getSynchronize_table_File_ID keep only the last element.
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();

			int id = cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String  documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId= cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId  = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId        = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			
			String envrnoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(envrnoteId);
			String boxId = cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete  =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload  =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success=cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date   =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);

			al.add(data_base);	
		}
		
		cursor.close();
		return al;
		
	}
	
	/**
	 * 读取所有文本数据，并以数组返回
	 * */
	public ArrayList<FileText_DataBaseDao> getAll_File_text_table() 
	{
		// Returns every File_text row as a FileText_DataBaseDao, in unspecified order, or an empty
		// list when the table is empty.
		ArrayList<FileText_DataBaseDao>al=new ArrayList<FileText_DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
		 cursor = db.rawQuery("select * from File_text ",null);
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from File_text ",null);
		}
		while (cursor.moveToNext()) 
		{
			FileText_DataBaseDao file_text=new FileText_DataBaseDao();
			// The key column is looked up as "File_text_id", the same spelling that
			// update_File_text_table and delete_File_text_table use in their where clauses.
			int file_text_id = cursor.getInt(cursor.getColumnIndex("File_text_id"));
			file_text.setFile_text_id(file_text_id);
			String file_text_name= cursor.getString(cursor.getColumnIndex("file_text_name"));
			file_text.setFile_text_name(file_text_name);
			String file_text_show_name= cursor.getString(cursor.getColumnIndex("file_text_show_name"));
			file_text.setFile_text_show_name(file_text_show_name);
			// parent_file_id and content_type are read as int, matching the int getters used when
			// the row is written.
			int parent_file_id= cursor.getInt(cursor.getColumnIndex("parent_file_id"));
			file_text.setParent_file_id(parent_file_id);
			String  file_text_path    = cursor.getString(cursor.getColumnIndex("file_text_path"));
			file_text.setFile_text_path(file_text_path);
			String file_text_content = cursor.getString(cursor.getColumnIndex("file_text_content"));
			file_text.setFile_text_content(file_text_content);
			int content_type= cursor.getInt(cursor.getColumnIndex("content_type"));
			file_text.setContent_type(content_type);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			file_text.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			file_text.setLastModifiDate(lastModifiDate);
			al.add(file_text);
		}
		// The cursor is closed only after every row has been copied into the list, so the returned
		// objects do not depend on it.
		cursor.close();
		return al;
	}
	
	/**
	 * 从标签表中提取数据，并返回数组形式
	 * */
	public ArrayList<DocTags_DataBaseDao> getAll_Doc_Tags_table() 
	{
		// Loads every tag row; the list is empty when the table has no rows.
		ArrayList<DocTags_DataBaseDao>al=new ArrayList<DocTags_DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
		 cursor = db.rawQuery("select * from Doc_Tags ",null);
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Doc_Tags ",null);
		}
		while (cursor.moveToNext()) 
		{
			DocTags_DataBaseDao tag_database=new DocTags_DataBaseDao();
			// tag_type, tag_color and tag_sortby are read as int; tag_color is returned as the
			// stored number without any conversion here.
			int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
			tag_database.setTag_id(tag_id);
			int tag_type= cursor.getInt(cursor.getColumnIndex("tag_type"));
			tag_database.setTag_type(tag_type);
			int tag_color= cursor.getInt(cursor.getColumnIndex("tag_color"));
			tag_database.setTag_color(tag_color);
			int tag_sortby = cursor.getInt(cursor.getColumnIndex("tag_sortby"));
			tag_database.setTag_sortby(tag_sortby);
			String  tag_name    = cursor.getString(cursor.getColumnIndex("tag_name"));
			tag_database.setTag_name(tag_name);
			// Despite the local variable's name, this holds the tag_path column and is stored
			// through setTag_path.
			String file_text_content = cursor.getString(cursor.getColumnIndex("tag_path"));
			tag_database.setTag_path(file_text_content);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			tag_database.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			tag_database.setLastModifiDate(lastModifiDate);
			al.add(tag_database);
		}
		cursor.close();
		return al;
	}
	/**
	 * 以标签名称提取数据，并以数组返回
	 * */

	public ArrayList<DocTags_DataBaseDao> getAll_Doc_Tags_table_name(String tag_name)
	{
		// Exact, case-sensitive match on tag_name; several tags may share a name, which is why
		// getDocTagsID walks the whole list.
		ArrayList<DocTags_DataBaseDao>al=new ArrayList<DocTags_DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
		 // The name is bound as a parameter, so a tag name containing quotes cannot change the
		 // SQL.
		 cursor = db.rawQuery("select * from Doc_Tags where tag_name = ?",new String[]{tag_name});
		}else{
			db= datebase.getWritableDatabase();
			 cursor = db.rawQuery("select * from Doc_Tags where tag_name = ?",new String[]{tag_name});
		}
		while (cursor.moveToNext()) 
		{
			DocTags_DataBaseDao tag_database=new DocTags_DataBaseDao();
			int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
			tag_database.setTag_id(tag_id);
			int tag_type= cursor.getInt(cursor.getColumnIndex("tag_type"));
			tag_database.setTag_type(tag_type);
			int tag_color= cursor.getInt(cursor.getColumnIndex("tag_color"));
			tag_database.setTag_color(tag_color);
			int tag_sortby = cursor.getInt(cursor.getColumnIndex("tag_sortby"));
			tag_database.setTag_sortby(tag_sortby);
			// A separate local name is used so the method parameter tag_name is not shadowed
			// inside the loop.
			String  tag_name2    = cursor.getString(cursor.getColumnIndex("tag_name"));
			tag_database.setTag_name(tag_name2);
			String file_text_content = cursor.getString(cursor.getColumnIndex("tag_path"));
			tag_database.setTag_path(file_text_content);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			tag_database.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			tag_database.setLastModifiDate(lastModifiDate);
			al.add(tag_database);
		}
		cursor.close();
		return al;
	}

	/**
	 * 由标签ID提取数据，并返回该条数据
	 * */

	public DocTags_DataBaseDao getAll_Doc_Tags_table_tag_ID(int tag_id_int)
	{
		// One object is created before the query and filled in place, so the caller always gets an
		// object back: when no row has this tag_id it is a freshly constructed instance with none
		// of its setters called.
		DocTags_DataBaseDao tag_database=new DocTags_DataBaseDao();
		Cursor cursor=null;
		if(db.isOpen()){
		 // The int id is turned into its decimal text for binding, for example 7 becomes "7".
		 cursor = db.rawQuery("select * from Doc_Tags where tag_id = ?",new String[]{tag_id_int+""});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Doc_Tags where tag_id = ?",new String[]{tag_id_int+""});
		}
		// The loop writes into the same object, so if several rows matched, the values from the
		// last row read would remain.
		while (cursor.moveToNext()) 
		{

			int tag_id = cursor.getInt(cursor.getColumnIndex("tag_id"));
			tag_database.setTag_id(tag_id);
			int tag_type= cursor.getInt(cursor.getColumnIndex("tag_type"));
			tag_database.setTag_type(tag_type);
			int tag_color= cursor.getInt(cursor.getColumnIndex("tag_color"));
			tag_database.setTag_color(tag_color);
			int tag_sortby = cursor.getInt(cursor.getColumnIndex("tag_sortby"));
			tag_database.setTag_sortby(tag_sortby);
			String  tag_name2    = cursor.getString(cursor.getColumnIndex("tag_name"));
			tag_database.setTag_name(tag_name2);
			String file_text_content = cursor.getString(cursor.getColumnIndex("tag_path"));
			tag_database.setTag_path(file_text_content);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			tag_database.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			tag_database.setLastModifiDate(lastModifiDate);
		}
		cursor.close();
		return tag_database;
	}
	/**
	 * 由父文件ID提取文本数据，并以数组返回
	 * */

	public ArrayList<FileText_DataBaseDao> getAll_File_text_table_parentID(int file_text_id) 
	{
		// Returns every File_text row whose parent_file_id equals the given int, bound as its
		// decimal text; no matches gives an empty list.
		ArrayList<FileText_DataBaseDao>al=new ArrayList<FileText_DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
		 cursor = db.rawQuery("select * from File_text where parent_file_id = ?",new String[]{file_text_id+""});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from File_text where parent_file_id = ?",new String[]{file_text_id+""});
		}
		while (cursor.moveToNext()) 
		{
			FileText_DataBaseDao file_text=new FileText_DataBaseDao();
			// Read into a local named file_text2 so it does not clash with the file_text object
			// being filled.
			int file_text2 = cursor.getInt(cursor.getColumnIndex("File_text_id"));
			file_text.setFile_text_id(file_text2);
			String file_text_name= cursor.getString(cursor.getColumnIndex("file_text_name"));
			file_text.setFile_text_name(file_text_name);
			String file_text_show_name= cursor.getString(cursor.getColumnIndex("file_text_show_name"));
			file_text.setFile_text_show_name(file_text_show_name);
			int parent_file_id= cursor.getInt(cursor.getColumnIndex("parent_file_id"));
			file_text.setParent_file_id(parent_file_id);
			String  file_text_path    = cursor.getString(cursor.getColumnIndex("file_text_path"));
			file_text.setFile_text_path(file_text_path);
			String file_text_content = cursor.getString(cursor.getColumnIndex("file_text_content"));
			file_text.setFile_text_content(file_text_content);
			int content_type= cursor.getInt(cursor.getColumnIndex("content_type"));
			file_text.setContent_type(content_type);
			long credteDate= cursor.getLong(cursor.getColumnIndex("credteDate"));
			file_text.setCredteDate(credteDate);
			long lastModifiDate= cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			file_text.setLastModifiDate(lastModifiDate);
			al.add(file_text);
		}
		cursor.close();
		return al;
	}
	
	/**
	 * 由同步表的父类ID，读取出所有数据，并以数组的形式返回
	 * */

	public ArrayList<DataBaseDao> getAll_Synchronize_table_parentID(String parents_id) 
	{
		// Lists every Synchronize_table row whose parents_id text equals the argument;
		// delete_Synchronize_table_paerntID removes the same set of rows.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
		 cursor = db.rawQuery("select * from Synchronize_table Where parents_id = ?",new String[]{parents_id});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where parents_id = ?",new String[]{parents_id});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			// The local is spelled evernoteId but it reads and stores the envrnoteId column, which
			// is the spelling used by every writer.
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id2   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id2);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
			al.add(data_base);
		}
		cursor.close();
		return al;
	}
	
	/**
	 * 由ID读取出同步表中的数据，并返回该条数据
	 * */
	public DataBaseDao getAll_Synchronize_table(int file_id) 
	{

		// Overload of the no-argument getAll_Synchronize_table that returns a single row by id
		// instead of a list; the result is a new DataBaseDao filled in place.
		DataBaseDao data_base=new DataBaseDao();
		Cursor cursor=null;
		if(db.isOpen()){
			// The int id is bound as text, for example 42 becomes "42"; SQLite's type affinity on
			// the column decides how the comparison is made.
			cursor = db.rawQuery("select * from Synchronize_table Where id = ?  ",new String[]{file_id+""});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where id = ?  ",new String[]{file_id+""});
		}
		// With no matching id the loop never runs and the caller gets the blank object, so callers
		// need a way to tell it apart from a real row.
		while (cursor.moveToNext())
		{

			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id2   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id2);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
		}
		
		cursor.close();
		return data_base;
	}

	/**
	 * 读取出同步表标准为上传的所有数据
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload() 
	{
		// Returns every row whose isUpload equals 1, with no filter on file type; the _jpg and
		// _pdf variants narrow this same query by path.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
			// The flag is bound as the text "1" rather than compared with a literal in the SQL.
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
			al.add(data_base);
		}
			cursor.close();
			return al;
		}
	/**
	 * 由图片后缀jpg读取出同步表标记为上传的所有数据，并以数组形式反馈回
	 * */

	public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_jpg() 
	{
		// Runs the same isUpload = 1 query as getAll_Synchronize_table_isUpload, maps every row,
		// and filters in Java afterwards, so all flagged rows are read even when few are kept.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
			// contains is case-sensitive and matches anywhere in the path: "/s/a.jpg" and
			// "/s/a.jpg.bak" are kept, while "/s/A.JPG" and "/s/a.jpeg" are dropped.
			if(data_base.getFilepath().contains(".jpg"))
				al.add(data_base);
				

			
			
		}
			// The cursor is closed after the loop, once every row has been filtered.
			cursor.close();
			return al;
				
	}

	/**
	 * 由后缀pdf读取出同步表标记为上传的所有数据，并以数组形式反馈回
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_pdf() 
	{
		// Same query and mapping as the jpg variant; only the text checked against the path
		// differs.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"1"});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
			// Case-sensitive substring test: "/d/x.pdf" is kept, "/d/X.PDF" is not, and a folder
			// named "a.pdf" anywhere in the path also makes the row pass.
			if(data_base.getFilepath().contains(".pdf"))
				al.add(data_base);
				
		}
			cursor.close();
			return al;
				
	}
	/**
	 * 更新同步表
	 * */

	public void update_Synchronize_table(DataBaseDao data_base) {
		// Every column except id is rewritten from the object, so fields the caller left unset
		// overwrite the stored values; id itself only selects the row.
		ContentValues values = new ContentValues();
		values.put("documentName", data_base.getDocumentName());
		values.put("filepath", data_base.getFilepath());
		values.put("driveId", data_base.getDriveId());
		values.put("dropboxId", data_base.getDropboxId());
		values.put("onedriveId", data_base.getOnedriveId());
		values.put("onenoteId", data_base.getOnenoteId());
		values.put("envrnoteId", data_base.getEnvrnoteId());
		values.put("boxId", data_base.getBoxId());
		values.put("isDelete", data_base.getIsDelete());
		values.put("isUpload", data_base.getIsUpload());
		values.put("isUpload_success", data_base.getIsUpload_success());
		values.put("upload_success_date", data_base.getUpload_success_date());
		values.put("parents_id", data_base.getParents_id());
		values.put("file_length", data_base.getFile_length());
		values.put("file_name", data_base.getFile_name());
		values.put("file_show_name", data_base.getFile_show_name());
		values.put("credteDate", data_base.getCredteDate());
		values.put("lastModifiDate", data_base.getLastModifiDate());
		// The affected-row count returned by update is discarded, so an id that matches no row
		// changes nothing and gives no signal to the caller.
		if (db.isOpen())
			db.update("Synchronize_table", values, "id=?", new String[]{data_base.getId() + ""});
		else{

			db= datebase.getWritableDatabase();
			db.update("Synchronize_table", values, "id=?", new String[]{data_base.getId() + ""});
		}
	}

	/**
	 * 更新文本
	 * */

	public void update_File_text_table(FileText_DataBaseDao file_text) {
		// Rewrites all File_text columns from the object, with File_text_id used only in the where
		// clause; the column order here has no effect on the result.
		ContentValues values = new ContentValues();
		values.put("file_text_name",file_text.getFile_text_name());
		values.put("credteDate", file_text.getCredteDate());
		values.put("lastModifiDate", file_text.getLastModifiDate());
		values.put("file_text_show_name",file_text.getFile_text_show_name());
		values.put("parent_file_id",file_text.getParent_file_id());
		values.put("file_text_path",file_text.getFile_text_path());
		values.put("file_text_content",file_text.getFile_text_content());
		values.put("content_type",file_text.getContent_type());
		// The where clause spells the key as File_text_id, matching the reader's lookup name.
		if (db.isOpen())
			db.update("File_text", values, "File_text_id = ?",new String[] { file_text.getFile_text_id() + "" });
		else{
			db= datebase.getWritableDatabase();
			db.update("File_text", values, "File_text_id = ?", new String[] { file_text.getFile_text_id() + "" });

		}
	}

	/**
	 * 更新标签表
	 * */
	public void update_DocTags_table(DocTags_DataBaseDao tags) {
		// Rewrites every tag column, including the creation date, from the object, so callers
		// should pass an object first read through one of the tag readers if unchanged fields must
		// keep their stored values.
		ContentValues values = new ContentValues();
		values.put("tag_name",tags.getTag_name());
		values.put("tag_path",tags.getTag_path());
		values.put("tag_type",tags.getTag_type());
		values.put("tag_color",tags.getTag_color());
		values.put("tag_sortby",tags.getTag_sortby());
		values.put("credteDate", tags.getCredteDate());
		values.put("lastModifiDate", tags.getLastModifiDate());
		// Matches on the object's tag_id; an id with no row gives a silent no-op.
		if (db.isOpen())
			db.update("Doc_Tags", values, "tag_id = ?",new String[] { tags.getTag_id() + "" });
		else{
			db= datebase.getWritableDatabase();
			db.update("Doc_Tags", values, "tag_id = ?", new String[] { tags.getTag_id() + "" });
		}
	}
	/**
	 * 删除同步表中的某条数据
	 * */

	public void delete_Synchronize_table(DataBaseDao data_base ) {

		// Only getId() of the object is used; the other fields play no part in which row is
		// removed.
		if(db.isOpen())
			db.delete("Synchronize_table","id = ?", new String[]{data_base.getId()+""});
		else{
			db= datebase.getWritableDatabase();
			db.delete("Synchronize_table","id = ?", new String[]{data_base.getId()+""});
		}
	}
	
	/**
	 * 删除文本中的某条数据
	 * */

	public void delete_File_text_table(FileText_DataBaseDao file_text ) {

		// Deletes by File_text_id alone; File_text rows that share the same parent_file_id are
		// left in place.
		if(db.isOpen())
			db.delete("File_text","File_text_id = ?", new String[]{file_text.getFile_text_id()+""});
		else{
			db= datebase.getWritableDatabase();
			db.delete("File_text","File_text_id = ?", new String[]{file_text.getFile_text_id()+""});
		}
	}
	
	/**
	 * 删除标签表中的某条数据
	 * */

	public void delete_DocTags_table(DocTags_DataBaseDao tags ) {

		// Removes the tag row with this tag_id; the tags text stored in App_document rows is not
		// touched here.
		if(db.isOpen())
			db.delete("Doc_Tags","tag_id = ?", new String[]{tags.getTag_id()+""});
		else{
			db= datebase.getWritableDatabase();
			db.delete("Doc_Tags","tag_id = ?", new String[]{tags.getTag_id()+""});
		}
	}
	/**
	 * 由父类ID删除同步表中的数据
	 * */

	public void delete_Synchronize_table_paerntID(String parentID) {
		// Removes every Synchronize_table row with this exact parents_id, so all rows under one
		// parent go in a single statement.
		if(db.isOpen())
			db.delete("Synchronize_table","parents_id = ?", new String[]{parentID});
		else
		{
			db= datebase.getWritableDatabase();
			db.delete("Synchronize_table","parents_id = ?", new String[]{parentID});
		}

	}
	
	/**
	 * 由文件路径前缀删除同步表中的数据
	 * */

	public void delete_Synchronize_table_filepath_LIKE(String filepath) {
		// LIKE with a trailing % deletes every row whose filepath starts with the argument:
		// "/docs/a" also removes "/docs/a.jpg" and "/docs/ab/x". A % or _ inside the argument acts
		// as a wildcard, and SQLite's LIKE ignores ASCII case by default.
		if(db.isOpen())
			db.delete("Synchronize_table","filepath LIKE ?", new String[]{filepath+"%"});
		else{
			db= datebase.getWritableDatabase();
			db.delete("Synchronize_table","filepath LIKE ?", new String[]{filepath+"%"});
		}

	}
	
	
	/**
	 * 删除同步表中的所有数据
	 * */

	public void delete_All_Synchronize_table() {

		// Passing null as the where clause removes every row of the table.
		if(db.isOpen())
			db.delete("Synchronize_table", null, null);
		else{
			db= datebase.getWritableDatabase();
			db.delete("Synchronize_table", null, null);
		}

	}
	
	/**
	 * 删除文本表中的所有数据
	 * */

	public void delete_All_File_text_table() {

		// Empties File_text completely; other tables keep their rows.
		if(db.isOpen())
		db.delete("File_text", null, null);
		else{
			db= datebase.getWritableDatabase();
			db.delete("File_text", null, null);
		}
	}
	/**
	 * 删除标签表中的所有数据
	 * */

	public void delete_All_DocTags_table() {

		// Empties Doc_Tags completely; getDocTagsID returns -1 for any name afterwards until tags
		// are inserted again.
		if(db.isOpen())
			db.delete("Doc_Tags", null, null);
		else{
			db= datebase.getWritableDatabase();
			db.delete("Doc_Tags", null, null);
		}
	}


	/**
	 * 读取出同步表所有标准为没有上传且后缀为jpg的数据，并返回数组
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_jpg_result() 
	{
		// Same mapping as the isUpload readers, but with the flag bound as "0", so only rows not
		// marked for upload are considered before the jpg filter.
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"0"});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"0"});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			data_base.setLastModifiDate(lastModifiDate);
			// Same case-sensitive substring test as getAll_Synchronize_table_isUpload_jpg, applied
			// to the isUpload = 0 rows.
			if(data_base.getFilepath().contains(".jpg"))
				al.add(data_base);
				

			
			
		}
			cursor.close();
			return al;
				
	}
	
	/**
	 * 读取出同步表所有标准为没有上传且后缀为pdf的数据，并返回数组
	 * */
	public ArrayList<DataBaseDao> getAll_Synchronize_table_isUpload_pdf_result() 
	{
		// Counterpart of the jpg _result method: rows with isUpload = 0 whose path contains
		// ".pdf".
		ArrayList<DataBaseDao>al=new ArrayList<DataBaseDao>();
		Cursor cursor=null;
		if(db.isOpen()){
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"0"});
		}else{
			db= datebase.getWritableDatabase();
			cursor = db.rawQuery("select * from Synchronize_table Where isUpload = ? ",new String[]{"0"});
		}
		while (cursor.moveToNext()) 
		{
			DataBaseDao data_base=new DataBaseDao();
			int id= cursor.getInt(cursor.getColumnIndex("id"));
			data_base.setId(id);
			String documentName = cursor.getString(cursor.getColumnIndex("documentName"));
			data_base.setDocumentName(documentName);
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			data_base.setFilepath(filepath);
			String driveId  = cursor.getString(cursor.getColumnIndex("driveId"));
			data_base.setDriveId(driveId);
			String dropboxId        = cursor.getString(cursor.getColumnIndex("dropboxId"));
			data_base.setDropboxId(dropboxId);
			String onedriveId = cursor.getString(cursor.getColumnIndex("onedriveId"));
			data_base.setOnedriveId(onedriveId);
			String onenoteId  = cursor.getString(cursor.getColumnIndex("onenoteId"));
			data_base.setOnenoteId(onenoteId);
			String evernoteId= cursor.getString(cursor.getColumnIndex("envrnoteId"));
			data_base.setEnvrnoteId(evernoteId);
			String boxId    =cursor.getString(cursor.getColumnIndex("boxId"));
			data_base.setBoxId(boxId);
			int isDelete   =cursor.getInt(cursor.getColumnIndex("isDelete"));
			data_base.setIsDelete(isDelete);
			int isUpload              =cursor.getInt(cursor.getColumnIndex("isUpload"));
			data_base.setIsUpload(isUpload);
			int isUpload_success             =cursor.getInt(cursor.getColumnIndex("isUpload_success"));
			data_base.setIsUpload_success(isUpload_success);
			String upload_success_date             =cursor.getString(cursor.getColumnIndex("upload_success_date"));
			data_base.setUpload_success_date(upload_success_date);
			String parents_id   =cursor.getString(cursor.getColumnIndex("parents_id"));
			data_base.setParents_id(parents_id);
			long file_length=cursor.getLong(cursor.getColumnIndex("file_length"));
			data_base.setFile_length(file_length);
			String file_name=cursor.getString(cursor.getColumnIndex("file_name"));
			data_base.setFile_name(file_name);
			String file_show_name=cursor.getString(cursor.getColumnIndex("file_show_name"));
			data_base.setFile_show_name(file_show_name);
			long credteDate   =cursor.getLong(cursor.getColumnIndex("credteDate"));
			data_base.setCredteDate(credteDate);
			long lastModifiDate   =cursor.getLong(cursor.getColumnIndex("lastModifiDate"));

			data_base.setLastModifiDate(lastModifiDate);
			// A row is kept only if ".pdf" appears in its path with exactly that lowercase
			// spelling.
			if(data_base.getFilepath().contains(".pdf"))
				al.add(data_base);
				

			
			
		}
			// The cursor is closed once the filtered list is complete.
			cursor.close();
			return al;
				
	}

	/**
	 * 数据库数据插入文档表
	 * */
   public Long insert_app_Document_table(Document_DataBaseDao document){
		// Unlike the Synchronize_table insert, the key document_id is supplied by the caller and
		// written explicitly, so the caller must choose a value that later lookups can use to find
		// this document.
		ContentValues values= new ContentValues();
		values.put("document_id",document.getDocument_id());
		values.put("documentName",document.getDocumentName());
		values.put("docment_path",document.getDocment_path());
		values.put("credteDate", document.getCredteDate());
		values.put("lastModifiDate", document.getLastModifiDate());
		values.put("parents_id", document.getParents_id());
		values.put("current_path_id",document.getCurrent_path_id());
		values.put("isDelete", document.getIsDelete());
		values.put("tags",document.getTags());
		values.put("password_lock",document.getPassword_lock());
		values.put("doc_pdfpassword",document.getDoc_pdfpassword());
		values.put("doc_remind_note",document.getDoc_remind_note());
		values.put("doc_pdfsize",document.getDoc_pdfsize());
		values.put("doc_pdf_page_number_orientation",document.getDoc_pdf_page_number_orientation());
		values.put("doc_pdf_orientation",document.getDoc_pdf_orientation());
		values.put("doc_remind_time",document.getDoc_remind_time());
		// Returns the new SQLite row id from insert, or -1 on failure, not the document_id that
		// was written.
		if(db.isOpen())
		return   db.insert("App_document", null, values);
		else{
			db= datebase.getWritableDatabase();
			return   db.insert("App_document", null, values);
		}

	}
	/**
	 * 数据库数据插入文件夹表
	 * */
	public Long insert_app_Folder_table(Folder_DataBaseDao folder_req) {

		// folder_id comes from the caller, as with documents; current_path_id is the column that
		// the LIKE delete for folders matches on.
		ContentValues values = new ContentValues();
		values.put("folder_id", folder_req.getFolder_id());
		values.put("folderName", folder_req.getFolderName());
		values.put("credteDate", folder_req.getCredteDate());
		values.put("lastModifiDate", folder_req.getLastModifiDate());
		values.put("folder_path", folder_req.getFolder_path());
		values.put("parents_id", folder_req.getParents_id());
		values.put("current_path_id", folder_req.getCurrent_path_id());
		values.put("isDelete", folder_req.getIsDelete());


		// Returns the rowid, or -1 if the insert fails.
		if(db.isOpen())
		return   db.insert("App_folder", null, values);
		else{
			db= datebase.getWritableDatabase();
			return   db.insert("App_folder", null, values);
		}

	}
	
	/**
	 * 返回所有文档表数据
	 * */
   public ArrayList<Document_DataBaseDao> getAll_app_Document_table(){
		// Loads every App_document row in unspecified order, copying all sixteen columns,
		// including the password fields as stored text.
		ArrayList<Document_DataBaseDao> document_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			cursor = db.rawQuery("select * from App_document ", null);
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_document ", null);
		}

		while (cursor.moveToNext()){
			Document_DataBaseDao document =new Document_DataBaseDao();
			String document_id     = cursor.getString(cursor.getColumnIndex("document_id"));
			document.setDocument_id(document_id);
			String documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			document.setDocumentName(documentName);
			String docment_path  = cursor.getString(cursor.getColumnIndex("docment_path"));
			document.setDocment_path(docment_path);
			long credteDate         = cursor.getLong(cursor.getColumnIndex("credteDate"));
			document.setCredteDate(credteDate);
			long lastModifiDate         = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			document.setLastModifiDate(lastModifiDate);
			String parents_id    = cursor.getString(cursor.getColumnIndex("parents_id"));
			document.setParents_id(parents_id);
			String current_path_id  = cursor.getString(cursor.getColumnIndex("current_path_id"));
			document.setCurrent_path_id(current_path_id);
			int   isDelete     = cursor.getInt(cursor.getColumnIndex("isDelete"));
			document.setIsDelete(isDelete);
			String tags = cursor.getString(cursor.getColumnIndex("tags"));
			document.setTags(tags);
			String password_lock = cursor.getString(cursor.getColumnIndex("password_lock"));
			document.setPassword_lock(password_lock);
			String doc_pdfpassword = cursor.getString(cursor.getColumnIndex("doc_pdfpassword"));
			document.setDoc_pdfpassword(doc_pdfpassword);
			String doc_remind_note = cursor.getString(cursor.getColumnIndex("doc_remind_note"));
			document.setDoc_remind_note(doc_remind_note);
			// doc_pdfsize is text, while the two orientation columns are ints and doc_remind_time
			// is a long.
			String pdfsize = cursor.getString(cursor.getColumnIndex("doc_pdfsize"));
			document.setDoc_pdfsize(pdfsize);
			int doc_pdf_page_number_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_page_number_orientation"));
			document.setDoc_pdf_page_number_orientation(doc_pdf_page_number_orientation);
			int doc_pdf_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_orientation"));
			document.setDoc_pdf_orientation(doc_pdf_orientation);
			long doc_remind_time = cursor.getLong(cursor.getColumnIndex("doc_remind_time"));
			document.setDoc_remind_time(doc_remind_time);
			document_list.add(document);
		}
		cursor.close();
		return document_list;
	}

	/**
	 * 以父类Id返回所有文档表数据
	 * */
   public ArrayList<Document_DataBaseDao> getAll_app_Document_table_parentid(String parentId){
		// Exact match on parents_id; this lists the documents directly under one parent, not those
		// in deeper levels.
		ArrayList<Document_DataBaseDao> document_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			cursor = db.rawQuery("select * from App_document Where parents_id = ?",new String[]{parentId});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_document Where parents_id = ?", new String[]{parentId});
		}
		while (cursor.moveToNext()){
			Document_DataBaseDao document =new Document_DataBaseDao();
			String document_id     = cursor.getString(cursor.getColumnIndex("document_id"));
			document.setDocument_id(document_id);
			String documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			document.setDocumentName(documentName);
			String docment_path  = cursor.getString(cursor.getColumnIndex("docment_path"));
			document.setDocment_path(docment_path);
			long credteDate         = cursor.getLong(cursor.getColumnIndex("credteDate"));
			document.setCredteDate(credteDate);
			long lastModifiDate         = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			document.setLastModifiDate(lastModifiDate);
			String parents_id     = cursor.getString(cursor.getColumnIndex("parents_id"));
			document.setParents_id(parents_id);
			String current_path_id  = cursor.getString(cursor.getColumnIndex("current_path_id"));
			document.setCurrent_path_id(current_path_id);
			int   isDelete     = cursor.getInt(cursor.getColumnIndex("isDelete"));
			document.setIsDelete(isDelete);
			String tags = cursor.getString(cursor.getColumnIndex("tags"));
			document.setTags(tags);
			String password_lock = cursor.getString(cursor.getColumnIndex("password_lock"));
			document.setPassword_lock(password_lock);
			String doc_pdfpassword = cursor.getString(cursor.getColumnIndex("doc_pdfpassword"));
			document.setDoc_pdfpassword(doc_pdfpassword);
			String doc_remind_note = cursor.getString(cursor.getColumnIndex("doc_remind_note"));
			document.setDoc_remind_note(doc_remind_note);
			String pdfsize = cursor.getString(cursor.getColumnIndex("doc_pdfsize"));
			document.setDoc_pdfsize(pdfsize);
			int doc_pdf_page_number_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_page_number_orientation"));
			document.setDoc_pdf_page_number_orientation(doc_pdf_page_number_orientation);
			int doc_pdf_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_orientation"));
			document.setDoc_pdf_orientation(doc_pdf_orientation);
			long doc_remind_time = cursor.getLong(cursor.getColumnIndex("doc_remind_time"));
			document.setDoc_remind_time(doc_remind_time);
			document_list.add(document);
		}
		cursor.close();
		return document_list;
	}
	/**
	 * 以文档路径返回所有文档表数据
	 * */

   public ArrayList<Document_DataBaseDao> getAll_app_Document_table_docpath(String docPath){
		// Exact match on docment_path, the spelling used by every reader, writer and the
		// path-based delete; getdocumentID relies on this list.
		ArrayList<Document_DataBaseDao> document_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			cursor = db.rawQuery("select * from App_document Where docment_path = ?",new String[]{docPath});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_document Where docment_path = ?", new String[]{docPath});
		}
		while (cursor.moveToNext()){
			Document_DataBaseDao document =new Document_DataBaseDao();
			String document_id     = cursor.getString(cursor.getColumnIndex("document_id"));
			document.setDocument_id(document_id);
			String documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			document.setDocumentName(documentName);
			String docment_path  = cursor.getString(cursor.getColumnIndex("docment_path"));
			document.setDocment_path(docment_path);
			long credteDate         = cursor.getLong(cursor.getColumnIndex("credteDate"));
			document.setCredteDate(credteDate);
			long lastModifiDate         = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			document.setLastModifiDate(lastModifiDate);
			String parents_id     = cursor.getString(cursor.getColumnIndex("parents_id"));
			document.setParents_id(parents_id);
			String current_path_id  = cursor.getString(cursor.getColumnIndex("current_path_id"));
			document.setCurrent_path_id(current_path_id);
			int   isDelete     = cursor.getInt(cursor.getColumnIndex("isDelete"));
			document.setIsDelete(isDelete);
			String tags = cursor.getString(cursor.getColumnIndex("tags"));
			document.setTags(tags);
			String password_lock = cursor.getString(cursor.getColumnIndex("password_lock"));
			document.setPassword_lock(password_lock);
			String doc_pdfpassword = cursor.getString(cursor.getColumnIndex("doc_pdfpassword"));
			document.setDoc_pdfpassword(doc_pdfpassword);
			String doc_remind_note = cursor.getString(cursor.getColumnIndex("doc_remind_note"));
			document.setDoc_remind_note(doc_remind_note);
			String pdfsize = cursor.getString(cursor.getColumnIndex("doc_pdfsize"));
			document.setDoc_pdfsize(pdfsize);
			int doc_pdf_page_number_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_page_number_orientation"));
			document.setDoc_pdf_page_number_orientation(doc_pdf_page_number_orientation);
			int doc_pdf_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_orientation"));
			document.setDoc_pdf_orientation(doc_pdf_orientation);
			long doc_remind_time = cursor.getLong(cursor.getColumnIndex("doc_remind_time"));
			document.setDoc_remind_time(doc_remind_time);
			document_list.add(document);
		}
		cursor.close();
		return document_list;
	}

	/**
	 * 以文档ID，返回文档数据
	 * */
   public Document_DataBaseDao get_currnet_app_Document_table(String document_id){
		// Fills one object in place; with no matching document_id the caller gets a blank
		// Document_DataBaseDao, and with several matches the last row read wins.
		Document_DataBaseDao document =new Document_DataBaseDao();
		Cursor cursor=null;
		if(db.isOpen()) {
			cursor = db.rawQuery("select * from App_document Where document_id = ? ",new String[]{document_id});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_document Where document_id = ? ",new String[]{document_id});
		}
		// The local is named document_id2 so the parameter is not shadowed while the row is
		// copied.
		while (cursor.moveToNext()){

			String document_id2     = cursor.getString(cursor.getColumnIndex("document_id"));
			document.setDocument_id(document_id2);
			String documentName    = cursor.getString(cursor.getColumnIndex("documentName"));
			document.setDocumentName(documentName);
			String docment_path  = cursor.getString(cursor.getColumnIndex("docment_path"));
			document.setDocment_path(docment_path);
			long credteDate         = cursor.getLong(cursor.getColumnIndex("credteDate"));
			document.setCredteDate(credteDate);
			long lastModifiDate         = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			document.setLastModifiDate(lastModifiDate);
			String parents_id     = cursor.getString(cursor.getColumnIndex("parents_id"));
			document.setParents_id(parents_id);
			String current_path_id  = cursor.getString(cursor.getColumnIndex("current_path_id"));
			document.setCurrent_path_id(current_path_id);
			int   isDelete     = cursor.getInt(cursor.getColumnIndex("isDelete"));
			document.setIsDelete(isDelete);
			String tags = cursor.getString(cursor.getColumnIndex("tags"));
			document.setTags(tags);
			String password_lock = cursor.getString(cursor.getColumnIndex("password_lock"));
			document.setPassword_lock(password_lock);
			String doc_pdfpassword = cursor.getString(cursor.getColumnIndex("doc_pdfpassword"));
			document.setDoc_pdfpassword(doc_pdfpassword);
			String doc_remind_note = cursor.getString(cursor.getColumnIndex("doc_remind_note"));
			document.setDoc_remind_note(doc_remind_note);
			String pdfsize = cursor.getString(cursor.getColumnIndex("doc_pdfsize"));
			document.setDoc_pdfsize(pdfsize);
			int doc_pdf_page_number_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_page_number_orientation"));
			document.setDoc_pdf_page_number_orientation(doc_pdf_page_number_orientation);
			int doc_pdf_orientation = cursor.getInt(cursor.getColumnIndex("doc_pdf_orientation"));
			document.setDoc_pdf_orientation(doc_pdf_orientation);
			long doc_remind_time = cursor.getLong(cursor.getColumnIndex("doc_remind_time"));
			document.setDoc_remind_time(doc_remind_time);
		}
		cursor.close();
		return document;
	}
	
	/**
	 * 返回所有文件夹表数据
	 * */
	public ArrayList<Folder_DataBaseDao> getAll_app_Folder_table(){

		// Returns every App_folder row; an empty table gives an empty list.
		ArrayList<Folder_DataBaseDao>  floder_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			 cursor = db.rawQuery("select * from App_folder ", null);
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_folder ", null);
		}
			while (cursor.moveToNext()) {
				Folder_DataBaseDao folder = new Folder_DataBaseDao();
				String folder_id = cursor.getString(cursor.getColumnIndex("folder_id"));
				folder.setFolder_id(folder_id);
				String folderName = cursor.getString(cursor.getColumnIndex("folderName"));
				folder.setFolderName(folderName);
				long credteDate = cursor.getLong(cursor.getColumnIndex("credteDate"));
				folder.setCredteDate(credteDate);
				long lastModifiDate = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
				folder.setLastModifiDate(lastModifiDate);
				String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
				folder.setFolder_path(folder_path);
				String parents_id = cursor.getString(cursor.getColumnIndex("parents_id"));
				folder.setParents_id(parents_id);
				String current_path_id = cursor.getString(cursor.getColumnIndex("current_path_id"));
				folder.setCurrent_path_id(current_path_id);
				int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
				folder.setIsDelete(isDelete);
				floder_list.add(folder);
			}

				cursor.close();

		return floder_list;
	}
	
	/**
	 * 以父类ID，返回子文件夹所有表数据
	 * */
	public ArrayList<Folder_DataBaseDao> getAll_app_Folder_table_parentid(String parentId){

		// Lists the folders whose parents_id equals the given id exactly, that is, one level of
		// children.
		ArrayList<Folder_DataBaseDao>  floder_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			 cursor = db.rawQuery("select * from App_folder Where parents_id = ?", new String[]{parentId});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_folder Where parents_id = ?", new String[]{parentId});

		}
			while (cursor.moveToNext()) {
				Folder_DataBaseDao folder = new Folder_DataBaseDao();
				String folder_id = cursor.getString(cursor.getColumnIndex("folder_id"));
				folder.setFolder_id(folder_id);

				String folderName = cursor.getString(cursor.getColumnIndex("folderName"));
				folder.setFolderName(folderName);
				long credteDate = cursor.getLong(cursor.getColumnIndex("credteDate"));
				folder.setCredteDate(credteDate);
				long lastModifiDate = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
				folder.setLastModifiDate(lastModifiDate);
				String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
				folder.setFolder_path(folder_path);
				String parents_id2 = cursor.getString(cursor.getColumnIndex("parents_id"));
				folder.setParents_id(parents_id2);
				String current_path_id = cursor.getString(cursor.getColumnIndex("current_path_id"));
				folder.setCurrent_path_id(current_path_id);
				int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
				folder.setIsDelete(isDelete);
				floder_list.add(folder);
			}

				cursor.close();

		return floder_list;
	}

	/**
	 * 以文件夹路径，返回所有表数据
	 * */
   public ArrayList<Folder_DataBaseDao> getAll_app_Folder_table_folderpath(String folder_path){

		// Exact match on folder_path; getFolderID and getFolder_database both keep only the last
		// element of this list.
		ArrayList<Folder_DataBaseDao>  floder_list=new ArrayList<>();
		Cursor cursor=null;
		if(db.isOpen()) {
			 cursor = db.rawQuery("select * from App_folder Where folder_path = ?", new String[]{folder_path});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_folder Where folder_path = ?", new String[]{folder_path});

		}
			while (cursor.moveToNext()) {
				Folder_DataBaseDao folder = new Folder_DataBaseDao();
				String folder_id = cursor.getString(cursor.getColumnIndex("folder_id"));
				folder.setFolder_id(folder_id);

				String folderName = cursor.getString(cursor.getColumnIndex("folderName"));
				folder.setFolderName(folderName);
				long credteDate = cursor.getLong(cursor.getColumnIndex("credteDate"));
				folder.setCredteDate(credteDate);
				long lastModifiDate = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
				folder.setLastModifiDate(lastModifiDate);
				String folder_path2 = cursor.getString(cursor.getColumnIndex("folder_path"));
				folder.setFolder_path(folder_path2);
				String parents_id2 = cursor.getString(cursor.getColumnIndex("parents_id"));
				folder.setParents_id(parents_id2);
				String current_path_id = cursor.getString(cursor.getColumnIndex("current_path_id"));
				folder.setCurrent_path_id(current_path_id);
				int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
				folder.setIsDelete(isDelete);
				floder_list.add(folder);
			}

				cursor.close();

		return floder_list;
	}
	
	/**
	 * 以当前文件夹ID，返回文件夹表数据
	 * */
   public Folder_DataBaseDao getcurrnt_app_Folder_table(String folder_id){
		// Same fill-in-place pattern as get_currnet_app_Document_table: a missing folder_id yields
		// a blank Folder_DataBaseDao instead of null.
		Folder_DataBaseDao folder=new Folder_DataBaseDao();
		Cursor cursor=null;
		if(db.isOpen()) {
			cursor = db.rawQuery("select * from App_folder Where folder_id = ?", new String[]{folder_id});
		}else{
			db=datebase.getWritableDatabase();
			cursor=db.rawQuery("select * from App_folder Where folder_id = ?", new String[]{folder_id});
		}
		while (cursor.moveToNext()) {

			String folder_id2 = cursor.getString(cursor.getColumnIndex("folder_id"));
			folder.setFolder_id(folder_id2);
			String folderName = cursor.getString(cursor.getColumnIndex("folderName"));
			folder.setFolderName(folderName);
			long credteDate = cursor.getLong(cursor.getColumnIndex("credteDate"));
			folder.setCredteDate(credteDate);
			long lastModifiDate = cursor.getLong(cursor.getColumnIndex("lastModifiDate"));
			folder.setLastModifiDate(lastModifiDate);
			String folder_path2 = cursor.getString(cursor.getColumnIndex("folder_path"));
			folder.setFolder_path(folder_path2);
			String parents_id2 = cursor.getString(cursor.getColumnIndex("parents_id"));
			folder.setParents_id(parents_id2);
			String current_path_id = cursor.getString(cursor.getColumnIndex("current_path_id"));
			folder.setCurrent_path_id(current_path_id);
			int isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
			folder.setIsDelete(isDelete);
		}
		cursor.close();
		return folder;
	}

	/**
	 * 更新文档表
	 * */

   public void update_app_Document_table(Document_DataBaseDao document){
		// document_id is left out of the values, so it cannot be changed through this method; it
		// only picks the row, and all other columns are overwritten from the object.
		ContentValues values= new ContentValues();
		values.put("documentName",document.getDocumentName());
		values.put("docment_path",document.getDocment_path());
		values.put("credteDate", document.getCredteDate());
		values.put("lastModifiDate", document.getLastModifiDate());
		values.put("parents_id", document.getParents_id());
		values.put("current_path_id",document.getCurrent_path_id());
		values.put("isDelete", document.getIsDelete());
		values.put("tags",document.getTags());
		values.put("doc_pdfpassword",document.getDoc_pdfpassword());
		values.put("doc_remind_note",document.getDoc_remind_note());
		values.put("doc_pdfsize",document.getDoc_pdfsize());
		values.put("doc_pdf_page_number_orientation",document.getDoc_pdf_page_number_orientation());
		values.put("doc_pdf_orientation",document.getDoc_pdf_orientation());
		values.put("doc_remind_time",document.getDoc_remind_time());
		values.put("password_lock",document.getPassword_lock());
		// Matches on the string form of the document id; the row count that update returns is
		// dropped.
		if(db.isOpen())
			db.update("App_document", values, "document_id=?", new String[]{document.getDocument_id() + ""});
		else{
			db= datebase.getWritableDatabase();
			db.update("App_document", values, "document_id=?", new String[]{document.getDocument_id() + ""});
		}
	}
	/**
	 * 更新文件夹表
	 * */
  public void update_app_Folder_table(Folder_DataBaseDao folder_req){

	  // Rewrites every folder column except folder_id, which stays as the key.
	  ContentValues values = new ContentValues();
	  values.put("folderName", folder_req.getFolderName());
	  values.put("credteDate",folder_req.getCredteDate());
	  values.put("lastModifiDate", folder_req.getLastModifiDate());
	  values.put("folder_path", folder_req.getFolder_path());
	  values.put("parents_id", folder_req.getParents_id());
	  values.put("current_path_id",folder_req.getCurrent_path_id());
	  values.put("isDelete", folder_req.getIsDelete());
	  // A folder_id that matches no row leaves the table unchanged, with no error.
	  if (db.isOpen())
		  db.update("App_folder", values, "folder_id=?", new String[]{folder_req.getFolder_id() + ""});
	  else{
		  db=datebase.getWritableDatabase();
		  db.update("App_folder", values, "folder_id=?", new String[]{folder_req.getFolder_id() + ""});
	  }
  }
	/**
	 * 删除文件夹表中的某项数据
	 * */
   public void delete_app_folder_table(Folder_DataBaseDao folder){
		// Deletes one folder by id; child folders and documents that point to it through
		// parents_id keep their rows.
		if (db.isOpen())
			db.delete("App_folder","folder_id=?", new String[]{folder.getFolder_id()+""});
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_folder","folder_id=?", new String[]{folder.getFolder_id()+""});
		}

	}
	/**
	 * 由路径ID前缀删除文件夹表中的数据
	 * */

   public void delete_app_folder_table_folderpathID_LIKE(String folder_path_id){
		// Prefix delete on current_path_id: an argument "ab" removes rows whose value is "ab",
		// "abc" or "ab-x", since % matches any tail and ASCII case is ignored by default.
		if (db.isOpen())
			db.delete("App_folder","current_path_id LIKE ?", new String[]{folder_path_id+"%"});
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_folder","current_path_id LIKE ?", new String[]{folder_path_id+"%"});
		}

	}
	/**
	 * 删除文档表中的某项数据
	 * */
   public void delete_app_Document_table(Document_DataBaseDao document){
		// Deletes one document row by its caller-assigned document_id.
		if (db.isOpen())
			db.delete("App_document","document_id=?", new String[]{document.getDocument_id()+""});
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_document","document_id=?", new String[]{document.getDocument_id()+""});
		}

	}
	
	/**
	 * 由路径ID前缀删除文档表中的数据
	 * */
	public void delete_app_Document_table_documentpathID_LIKE(String document_path_id){
		// Prefix delete on current_path_id, the same rule as the folder version, so calling both
		// with the same id clears folders and documents under that prefix.
		if (db.isOpen())
			db.delete("App_document","current_path_id LIKE ?", new String[]{document_path_id+"%"});
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_document","current_path_id  LIKE ?", new String[]{document_path_id+"%"});

		}

	}
	
	/**
	 * 由文档路径删除文档表中的数据
	 * */
   public void delete_app_Document_table_documentpath(String docment_path){
		// Exact-match delete on docment_path; all rows sharing that path are removed together.
		if (db.isOpen())
			db.delete("App_document","docment_path = ?", new String[]{docment_path});
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_document","docment_path = ?", new String[]{docment_path});
		}

	}
	/**
	 * 删除所有文件夹数据
	 * */
   public void delete_All_app_folder_table(){
		// Removes every App_folder row.
		if (db.isOpen())
			db.delete("App_folder",null, null);
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_folder",null, null);
		}

	}
	
	
	/**
	 * 删除所有文档数据
	 * */
   public void delete_All_app_Document_table(){
		// Removes every App_document row.
		if (db.isOpen())
			db.delete("App_document",null, null);
		else{
			db=datebase.getWritableDatabase();
			db.delete("App_document",null, null);
		}

	}

	/**
	 * 关闭数据库
	 * */
   public void close() {
	   // Closing the helper closes the handle it opened; the guard then closes db only if it is
	   // still open. A later call into any method reopens through the isOpen() check.
	   datebase.close();
		if(db!=null&&db.isOpen()) {
			db.close();
		}
   }
  
	/**
	 * 由文件路径，返回文档ID
	 * */
	public String getdocumentID(String document_path, DatebaseUtil databaseUtiles) {
		// Queries the instance passed in rather than this one; when several documents share the
		// path the last one read wins, and "" is returned when the path is unknown or the instance
		// is null.
		String documentID = "";
		if (databaseUtiles != null) {
			for (Document_DataBaseDao info : databaseUtiles.getAll_app_Document_table_docpath(document_path)) {
				documentID = info.getDocument_id();
			}
		}
		return documentID;

	}
	
	/**
	 * 由文件路径，返回同步表中数据ID
	 * */
	public int getSynchronize_table_File_ID(String filepath, DatebaseUtil databaseUtiles) {
		// Walks all rows for the path and keeps the id of the last one; -1 means no row or a null
		// instance, so -1 must not be used as a real id.
		int fileID = -1;
		if (databaseUtiles != null) {
			for (DataBaseDao info : databaseUtiles.getAll_Synchronize_table_filepath(filepath)) {
				fileID = info.getId();
			}
		}
		return fileID;
	}
	
	/**
	 * 由文件夹路径，返回文件夹表数据ID
	 * */
   public String getFolderID(String folderpath, DatebaseUtil databaseUtiles) {
		// Returns "" when no folder has this exact path or databaseUtiles is null, otherwise the
		// folder_id of the last matching row.
		String floderID = "";
		if (databaseUtiles != null) {
			for (Folder_DataBaseDao info : databaseUtiles.getAll_app_Folder_table_folderpath(folderpath)) {
				floderID = info.getFolder_id();
			}
		}
		return floderID;

	}
	
	/**
	 * 由标签名称，返回标签ID
	 * */
   public int getDocTagsID(String tag_name) {
		// Unlike the other lookups this uses this instance directly; -1 when no tag has the name,
		// otherwise the tag_id of the last row with that name.
		int tagID = -1;
		for (DocTags_DataBaseDao info : getAll_Doc_Tags_table_name(tag_name)) {
			tagID = info.getTag_id();
		}
		return tagID;
	}
	
	/**
	 * 由文件夹路径，返回文件夹表数据
	 * */
   public Folder_DataBaseDao getFolder_database(String folderpath, DatebaseUtil databaseUtiles) {
		// Keeps the last folder whose path matches; when none matches it returns a new empty
		// Folder_DataBaseDao, so callers never receive null.
		Folder_DataBaseDao folder = null;
		if (databaseUtiles != null) {
			for (Folder_DataBaseDao info : databaseUtiles.getAll_app_Folder_table_folderpath(folderpath)) {
				folder = info;
			}
		}
		if(folder!=null){
			return folder;
		}else{
			return new Folder_DataBaseDao();
		}


	}
	
	/**
	 * 由文件路径，返回同步表中数据ID
	 * */
	public int getfileID(String filepath, DatebaseUtil databaseUtiles) {
		// Does the same as getSynchronize_table_File_ID: the last matching row's id, or -1 when
		// nothing matches or the instance is null.
		int fileID = -1;
		if (databaseUtiles != null) {
			for (DataBaseDao info : databaseUtiles.getAll_Synchronize_table_filepath(filepath)) {
				fileID = info.getId();
			}
		}
		return fileID;
	}
	
}
