/*
 * Finds writable storage locations and their free bytes, and keeps the database's tag, document,
 * folder and file tables in step with a directory tree on storage. runQuerySDcardFile walks the
 * tag, document and folder roots and queries the database per path as it goes. It inserts rows for
 * anything new, deletes rows whose paths are gone, and reports whether it inserted anything at the
 * top level. createFileDataBase loads all four tables into the static lists once, inserts or
 * rewrites rows for everything it finds, and posts a Message with what 667 and a running count to
 * a Handler for each item. Its recursive helper reads those static lists and the static counter,
 * so it only works after createFileDataBase has filled them, and runQuerySDcardFile overwrites the
 * same fields. Documents and folders record their place as a slash-joined chain of ids rooted at
 * Utils.main_parent_id, which the pruning step matches by substring.
 */
package com.obrevio.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.Folder_DataBaseDao;
import com.talnevan.entity.PhotoDao;
import com.renreria.ActivityUtils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SDCardScanner {

	/**
	 * Static caches shared across calls. createFileDataBase fills all four at its start and
	 * bianli_folder_document_database reads them. runQuerySDcardFile reassigns them, first with
	 * per-path query results and later with whole-table loads.
	 */
	private static ArrayList<DocTags_DataBaseDao> docTags_dataBaseDaos_list ;
	private static ArrayList<Document_DataBaseDao> document_dataBaseDaos_list ;
	private static ArrayList<DataBaseDao> all_file_list ;
	private static ArrayList<Folder_DataBaseDao> folder_dataBaseDaos_list ;
	/**
	 * Running progress counter. createFileDataBase resets it to 0, and it is incremented once per
	 * tag, recorded file, document and folder; each new value is sent as arg1 of a what-667
	 * message.
	 */
	private static int position;
	/**
	 * Private constructor: the class holds only static members and is not instantiated.
	 */
	private SDCardScanner() {
	}

	/**
     * 获得所有外置存储
     *
     * @return 所有外置存储路径
     */
    public static ArrayList<String> getExtSDCardPaths(Context context) {
        // Builds the list in a fixed order: the primary external directory first, when it is
        // mounted read-write and writable, then removable volumes. An empty list is returned when
        // none qualify.
        ArrayList<String> paths = new ArrayList<>();
        // Only MEDIA_MOUNTED makes the storage both readable and writable. A read-only mount still
        // fails the writable check below, so the primary directory is left out in that case.
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        // The primary directory is also used below to skip its own entry when parsing the mount
        // table, so it is read even when the state check fails.
        File sdcard2 = StorageUtils.getEnvironment_external();
        if (mExternalStorageAvailable
                && mExternalStorageWriteable
                && sdcard2.exists()
                && sdcard2.isDirectory() && sdcard2.canWrite()) {
        	paths.add(sdcard2.getAbsolutePath());

        }
        // From Android 6.0 the removable volume is looked up through StorageManager, before that the mount table is parsed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asks for the first volume whose isRemovable flag is true. Requiring getSdcardMemory
			// to return more than zero filters out paths that are missing, not directories,
			// symbolic links or full.
			String paths_ext = getStoragePath(context, true);
			if (paths_ext != null) {
				if(getSdcardMemory(paths_ext)>0){
					paths.add(paths_ext);
				}
			}
		}else {
			String line;


			try {
				// Each line of the mount command's output names a device, a mount point and
				// options, separated by spaces. The loop keeps mount points of filesystems whose
				// line mentions fat, fuse or storage.
				Process process = Runtime.getRuntime().exec("mount");
				InputStream is = process.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					// A line passes only when it contains at least one of fat, fuse or storage and
					// none of the seven excluded words. These are plain substring checks on the
					// whole line, so an excluded word in the options also rejects it.
					if ((line.contains("fat") || line.contains("fuse") || line.contains("storage"))
							&& !line.contains("secure") && !line.contains("asec") && !line.contains("firmware")
							&& !line.contains("shell") && !line.contains("obb") && !line.contains("legacy") && !line.contains("data")) {
						// Splitting on a single space puts the mount point in the second column.
						// For example, the line "/dev/block/x /storage/sdcard1 vfat rw" gives
						// columns[1] = "/storage/sdcard1", and it passes the fat test through
						// vfat.
						String columns[] = line.split(" ");
						if (null != columns && 1 < columns.length) {
							String path = columns[1];
							// A second filter on the mount point itself rejects any path
							// containing data or Data, so a volume mounted under such a name is
							// never added.
							if (path.contains("/") && !path.contains("data") && !path.contains("Data")) {
								final File file = new File(path);
								if (file.exists() && file.isDirectory() && file.canWrite()) {
									// Skips the primary directory already added above so that it
									// is not listed twice.
									if (!path.equals(sdcard2.getAbsolutePath())) {
										if(getSdcardMemory(path)>0){
											paths.add(path);
										}
									}
								}
							}
						}
					}
				}
			} catch (IOException e) {
				// A failure to run or read the mount command only prints the trace; paths gathered
				// so far are still returned.
				e.printStackTrace();
			}
			// The SECONDARY_STORAGE environment value is consulted only when fewer than two paths
			// were found. The whole value is passed to getSdcardMemory as one path.
			if (paths.size() < 2) {
				String sHeadsetDevDirectoryPath = System.getenv("SECONDARY_STORAGE");
				if (sHeadsetDevDirectoryPath != null) {
					if(getSdcardMemory(sHeadsetDevDirectoryPath)>0){
						paths.add(sHeadsetDevDirectoryPath);
					}
				}
			}
		}
		// On Android 6.0 and later at most two paths are returned: the primary one and one
		// removable volume.
		return paths;
	}

    /**
     * 获取可用的外置SD卡容量
     *
     * @return 返回0，如果无可用外置SD卡。反之，返回可用的外置SD卡剩余容量
     */
    public static long getAvailableExternalMemorySize() {
        // Returns 0 whenever Utils.isExistSDCard reports no card. Otherwise it measures the
        // primary external directory, not a removable one.
        if (Utils.isExistSDCard()) {
            File path = StorageUtils.getEnvironment_external();
            StatFs stat = new StatFs(path.getPath());
            // Block size and available block count are held as long before multiplying, so the
            // product is computed in 64 bits. For example, 4096-byte blocks times 1,000,000 free
            // blocks gives 4,096,000,000 bytes, which would overflow an int.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }


	/**
	 * Free bytes for the given path, or 0 when the path is missing, not a directory, a symbolic
	 * link, or rejected by StatFs. Callers treat a result above 0 as proof that the path is a
	 * usable volume.
	 */
	public static long getSdcardMemory(String path){
		File sdcardDir = new File(path);
		boolean button = false;
		try {
			// If the link test throws, button stays false and the path is measured as if it were
			// not a link.
			button = isSymlink(sdcardDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sdcardDir.exists() && sdcardDir.isDirectory()&&!button) {
			StatFs sdStatFs;
			try {
				// StatFs throws IllegalArgumentException for a path it cannot stat. That is mapped
				// to 0, so callers simply skip the path.
				sdStatFs = new StatFs(path);
			}catch (IllegalArgumentException e){
				return 0;
			}
			long blockSize = sdStatFs.getBlockSize();
			long availableBlocks = sdStatFs.getAvailableBlocks();
			// Same long multiplication as getAvailableExternalMemorySize: available blocks times
			// block size, in bytes.
			return blockSize * availableBlocks;
		}
		return 0;
	}
	/**
	 * Looks up StorageManager.getVolumeList, StorageVolume.getPath and StorageVolume.isRemovable
	 * by reflection, and returns the path of the first volume whose removable flag equals the
	 * argument. It returns null when no volume matches or any reflective step fails; path is
	 * overwritten for each volume but only returned on a match.
	 */
	private static String getStoragePath(Context mContext,boolean removable){
		StorageManager mStorageManager = null;
		String path=null;
		mStorageManager=(StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> storageValumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
			Method getPath = storageValumeClazz.getMethod("getPath");
			Method isRemovable = storageValumeClazz.getMethod("isRemovable");
			// getVolumeList yields an array object, so its length and elements are read through
			// java.lang.reflect.Array rather than a cast.
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageValumeElement = Array.get(result, i);
				path = (String)getPath.invoke(storageValumeElement);
				// Unboxes the Boolean result. The first volume in list order that matches wins,
				// and later volumes are never examined.
				boolean removableResult = (Boolean) isRemovable.invoke(storageValumeElement);
				if (removable == removableResult) {
					return path;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;

	}
	/**
	 * Tells whether the last path component is a symbolic link. The parent is resolved to its
	 * canonical form first, so links among the parent directories alone do not count; the child is
	 * then rebuilt under that parent and its canonical and absolute forms are compared. For
	 * example, with /a a plain directory and /a/b linking to /c, the rebuilt file is /a/b and its
	 * canonical form is /c, so the result is true. A null file throws NullPointerException.
	 */
	public static boolean isSymlink(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("File must not be null");
		}
		File fileInCanonicalDir;
		// A path with no parent, such as a bare name, is compared as given.
		if (file.getParent() == null) {
			fileInCanonicalDir = file;
		} else {
			File canonicalDir = file.getParentFile().getCanonicalFile();
			fileInCanonicalDir = new File(canonicalDir, file.getName());
		}

		return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
	}
	/**
	 * Reconciles the database with three roots: tag directories under tagpath, documents directly
	 * under documentdir2, and a folder tree under folder_path. It then prunes rows whose disk
	 * entries are gone. documentdir2 and folder_path must not be null because new File(String)
	 * rejects null, while tagpath may be null. Returns true when this method itself inserted a
	 * file, document or top-level folder row; inserts made in bianli_folder_document_database11 do
	 * not reach the return value.
	 */
	public static boolean runQuerySDcardFile(String tagpath, String documentdir2, String folder_path,
											 DatebaseUtil datebaseUtil) {

		boolean need_backup = false;
		File file_tag = null;
		// A null tagpath skips the tag phase.
		if (tagpath != null) {
			file_tag = new File(tagpath);
		}

		//判断Tags在数据库里不存在时，将tags插入数据库
		if(file_tag!=null){
			// listFiles returns null when the root is missing or unreadable, and the phase is
			// skipped in that case.
			File[] filest = file_tag.listFiles();
			if(filest!=null){
				int length = filest.length;
				for(int i= 0;i<length;i++){
					if (filest[i].isDirectory()) {
						String filename = filest[i].getName();
						// Only directories whose name contains a dot are tags. The tag name is the
						// directory name with every dot removed, so .Work becomes Work and a.b
						// becomes ab.
						if(filename.contains(".")){
							String tag_name =filename.replace(".", "");
							boolean is_in = false;//本地判断是否已经插入
							// Fetches rows by tag name only. A row counts as present only if its
							// stored path also equals this directory's path, so the same name
							// under another path is inserted as a separate tag.
							docTags_dataBaseDaos_list = datebaseUtil.getAll_Doc_Tags_table_name(tag_name);
							for(DocTags_DataBaseDao alldoctags:docTags_dataBaseDaos_list) {
								if (tag_name.equals(alldoctags.getTag_name())&&filest[i].getPath().equals(alldoctags.getTag_path())){
									is_in = true;
								}
							}
							// New tags start with sort order, color and type 0 and take their
							// dates from the directory.
							if(is_in == false){
								DocTags_DataBaseDao dataBaseDao = new DocTags_DataBaseDao();
								dataBaseDao.setTag_sortby(0);
								dataBaseDao.setTag_color(0);
								dataBaseDao.setTag_type(0);
								dataBaseDao.setTag_name(tag_name);
								dataBaseDao.setTag_path(filest[i].getPath());
								dataBaseDao.setCredteDate(Utils.getFile_createTime(filest[i]));
								dataBaseDao.setLastModifiDate(filest[i].lastModified());
								datebaseUtil.insert_Doc_Tags_table(dataBaseDao);

							}
						}
					}
				}
			}
		}

		//判断Document在数据库里不存在时，将document插入数据库
		File file_document = new File(documentdir2);
		// Each directory directly under documentdir2 is treated as a document. A directory whose
		// list is null or empty is skipped entirely: it is neither recorded nor deleted.
		File[] fileds = file_document.listFiles();
		if(fileds!=null){
			int length = fileds.length;
			for(int i= 0;i<length;i++){
				if (fileds[i].isDirectory()) {
					String filename = fileds[i].getName();
					String[] filenamel = fileds[i].list();
					List<String> file_text_list = new ArrayList<String>();
					if(filenamel!=null&&filenamel.length>0){
						// A row is reused only when its path matches exactly and it has a parent
						// id; if several match, the id from the last one is kept. Otherwise a
						// fresh id from Utils.getUUID is assigned below.
						document_dataBaseDaos_list = datebaseUtil.getAll_app_Document_table_docpath(fileds[i].getPath());
						String documentid = "";
						boolean is_in = false;//本地判断documentame是否已经插入
						for(int j =0;j<document_dataBaseDaos_list.size();j++) {
							if (fileds[i].getPath().equals(document_dataBaseDaos_list.get(j).getDocment_path())&&document_dataBaseDaos_list.get(j).getParents_id()!=null){
								is_in = true;
								documentid = document_dataBaseDaos_list.get(j).getDocument_id();
							}

						}
						if(is_in == false){
							documentid = Utils.getUUID();
						}
						for(int j =0;j<filenamel.length;j++) {
							// Names matching Utils.pattern count as pages and decide whether the
							// directory stays a document. A file named after the directory plus
							// .pdf, for example Scan1.pdf inside Scan1, is recorded in the file
							// table too but does not count as a page.
							if(filenamel[j].matches(Utils.pattern)){
								file_text_list.add(filenamel[j]);
							}
							if((filenamel[j].matches(Utils.pattern))||filenamel[j].equals(filename+".pdf")){//将匹配的文件与唯一pdf插入文件表中
								boolean is_in_txt = false;//本地判断是否已经插入
								// The file row is looked up by its full path string, the directory
								// path plus a slash plus the name. A match again needs a non-null
								// parent id.
								all_file_list = datebaseUtil.getAll_Synchronize_table_filepath(fileds[i].getPath()+"/"+filenamel[j]);
								for(int m =0;m<all_file_list.size();m++) {
									if ((fileds[i].getPath()+"/"+filenamel[j]).equals(all_file_list.get(m).getFilepath())&&all_file_list.get(m).getParents_id()!=null){
										is_in_txt = true;
									}
								}
								if(is_in_txt == false){
									// New file rows start as pending upload: isUpload 1,
									// isUpload_success 0, every cloud id and the success date
									// empty, and the parent id set to this document's id.
									DataBaseDao dataBaseDao = new DataBaseDao();
									dataBaseDao.setUpload_success_date("");
									dataBaseDao.setIsUpload_success(0);
									dataBaseDao.setIsUpload(1);
									dataBaseDao.setOnedriveId("");
									dataBaseDao.setDropboxId("");
									dataBaseDao.setOnenoteId("");
									dataBaseDao.setEnvrnoteId("");
									dataBaseDao.setBoxId("");
									dataBaseDao.setDriveId("");
									dataBaseDao.setIsDelete(0);
									dataBaseDao.setDocumentName(fileds[i].getName());
									File file = new File(fileds[i].getPath()+"/"+filenamel[j]);
									dataBaseDao.setFilepath(file.getPath());
									dataBaseDao.setParents_id(documentid);
									dataBaseDao.setFile_length(file.length());
									dataBaseDao.setFile_name(file.getName());
									dataBaseDao.setFile_show_name("");
									dataBaseDao.setCredteDate(Utils.getFile_createTime(file));
									dataBaseDao.setLastModifiDate(file.lastModified());
									datebaseUtil.insert_Synchronize_table(dataBaseDao);
									need_backup = true;
								}
							}
						}

						// A non-empty directory with no page file is not a document. Its tag text
						// is cleared through Utils.delete_alltag_text, the directory delete is
						// attempted, and the document rows for its path are removed. File.delete
						// only removes an empty directory, and the rows are dropped whatever it
						// returns.
						if(file_text_list.size()<=0){
							//下一步判断删除
							Utils.delete_alltag_text(fileds[i].getPath());
							if(fileds[i].exists()){
								fileds[i].delete();
								datebaseUtil.delete_app_Document_table_documentpath(fileds[i].getPath());//根据documentpath删除数据
							}
						}else{
							ArrayList<String> application_String_file_doc = new ArrayList<String>();	//文件的所属标签
							// A document's tags come from the subdirectories of its .Tags
							// directory whose names contain a dot, with the dots stripped as for
							// top-level tags.
							File file_tag_t = new File(fileds[i].getPath()+"/.Tags"+"/");
							File[] fileds_t = file_tag_t.listFiles();
							if(fileds_t!=null){
								int length1 = fileds_t.length;
								for(int k= 0;k<length1;k++){
									if (fileds_t[k].isDirectory()) {
										String filename_tag1 = fileds_t[k].getName();
										if (filename_tag1.contains(".")){
											String tag_name =filename_tag1.replace(".", "");
											application_String_file_doc.add(tag_name);

										}
									}
								}
							}

							//插入app_document数据表
							if(is_in == false){
								// A new document sits directly under Utils.main_parent_id, and its
								// path id is formed as main_parent_id/documentid.
								Document_DataBaseDao hangeDao = new Document_DataBaseDao();
								hangeDao.setDocument_id(documentid);
								hangeDao.setDocumentName(fileds[i].getName());
								hangeDao.setDocment_path(fileds[i].getPath());
								hangeDao.setCredteDate(Utils.getFile_createTime(fileds[i]));
								hangeDao.setLastModifiDate(fileds[i].lastModified());
								hangeDao.setParents_id(Utils.main_parent_id);
								hangeDao.setCurrent_path_id(Utils.main_parent_id+"/"+documentid);
								hangeDao.setIsDelete(0);
								// Each tag name is followed by a %, so Work and Home give
								// Work%Home% in listFiles order, and no tags give an empty string.
								String temp = "";
								for(String t:application_String_file_doc){
									temp+= t + "%";
								}
								hangeDao.setTags(temp);
								hangeDao.setPassword_lock("");
								datebaseUtil.insert_app_Document_table(hangeDao);
								need_backup = true;
							}else {
								// An existing document keeps every field except its tags. It is
								// written back only when the rebuilt tag string differs from the
								// stored one, and a difference in order alone counts.
								Document_DataBaseDao hangeDao = datebaseUtil.get_currnet_app_Document_table(documentid);
								String  temp = "";
								for(String t:application_String_file_doc){
									temp+= t + "%";
								}
								if (!temp.equals(hangeDao.getTags())) {
									hangeDao.setTags(temp);
									datebaseUtil.update_app_Document_table(hangeDao);
								}
							}
						}
					}
				}
			}
		}


		// Each directory directly under folder_path is a top-level folder, and plain files there
		// are ignored. Its row is matched by exact path with a non-null parent id, and created
		// under Utils.main_parent_id when absent.
		File file_folder = new File(folder_path);
		File[] filess = file_folder.listFiles();
		if(filess!=null){
			int length = filess.length;
			for(int i= 0;i<length;i++){
				if (filess[i].isDirectory()) {
					folder_dataBaseDaos_list = datebaseUtil.getAll_app_Folder_table_folderpath(filess[i].getPath());
					String folder_uuid="";
					boolean is_in_fo = false;//本地判断是否已经插入app_Folder
					for(int m =0;m<folder_dataBaseDaos_list.size();m++) {
						if (filess[i].getPath().equals(folder_dataBaseDaos_list.get(m).getFolder_path())&&folder_dataBaseDaos_list.get(m).getParents_id()!=null){
							is_in_fo = true;
							folder_uuid = folder_dataBaseDaos_list.get(m).getFolder_id();

						}
					}
					if(is_in_fo == false){
						folder_uuid = Utils.getUUID();
					}
					//插入app_Folder表中
					if(is_in_fo == false){
						Folder_DataBaseDao folderDao = new Folder_DataBaseDao();
						folderDao.setFolder_id(folder_uuid);
						folderDao.setFolderName(filess[i].getName());
						folderDao.setFolder_path(filess[i].getPath());
						folderDao.setCredteDate(Utils.getFile_createTime(filess[i]));
						folderDao.setLastModifiDate(filess[i].lastModified());
						folderDao.setIsDelete(0);
						folderDao.setParents_id(Utils.main_parent_id);
						folderDao.setCurrent_path_id(Utils.main_parent_id+"/"+folder_uuid);
						datebaseUtil.insert_app_Folder_table(folderDao);
						need_backup = true;
					}
					// Walks the folder's contents with main_parent_id/folder_uuid as the path id.
					// The current need_backup value is handed down, but nothing comes back from
					// the walk.
					bianli_folder_document_database11(filess[i].getPath(),Utils.main_parent_id+"/"+folder_uuid,datebaseUtil, need_backup);
				}

			}
		}

		//判断下多余的主文件夹数据
		folder_dataBaseDaos_list = datebaseUtil.getAll_app_Folder_table();
		document_dataBaseDaos_list = datebaseUtil.getAll_app_Document_table();
		// A folder row is dropped when its folder_path or parents_id is null or its directory no
		// longer exists. Its descendants go with it: every document and folder whose
		// current_path_id contains this folder's current_path_id, for example root/F1 inside
		// root/F1/D7, and the file rows of those documents.
		for(Folder_DataBaseDao f:folder_dataBaseDaos_list){
			if (f.getFolder_path()!=null&&f.getParents_id()!=null){
				File   fold = new File(f.getFolder_path());
				if(!fold.exists()){
					datebaseUtil.delete_app_folder_table(f);
					for(Document_DataBaseDao doc:document_dataBaseDaos_list){
						if (doc.getCurrent_path_id().contains(f.getCurrent_path_id())){
							datebaseUtil.delete_app_Document_table(doc);
							datebaseUtil.delete_Synchronize_table_paerntID(doc.getDocument_id());
						}
					}

					for(Folder_DataBaseDao fo:folder_dataBaseDaos_list){
						if (fo.getCurrent_path_id().contains(f.getCurrent_path_id())){
							datebaseUtil.delete_app_folder_table(fo);
						}
					}
				}
			}else {
				datebaseUtil.delete_app_folder_table(f);
				for(Document_DataBaseDao doc:document_dataBaseDaos_list){
					if (doc.getCurrent_path_id().contains(f.getCurrent_path_id())){
						datebaseUtil.delete_app_Document_table(doc);
						datebaseUtil.delete_Synchronize_table_paerntID(doc.getDocument_id());
					}
				}

				for(Folder_DataBaseDao fo:folder_dataBaseDaos_list){
					if (fo.getCurrent_path_id().contains(f.getCurrent_path_id())){
						datebaseUtil.delete_app_folder_table(fo);
					}
				}
			}
		}

		// Documents are checked against the snapshot loaded before the folder cascade, so rows
		// already removed there are visited again. A document with no path or parent, or whose
		// directory is gone, is removed along with the file rows that carry its id as parent.
		for(Document_DataBaseDao doc:document_dataBaseDaos_list){
			if (doc.getDocment_path()!=null&&doc.getParents_id()!=null){
				File   fold = new File(doc.getDocment_path());
				if(!fold.exists()){
					datebaseUtil.delete_app_Document_table(doc);
					datebaseUtil.delete_Synchronize_table_paerntID(doc.getDocument_id());
				}
			}else {
				datebaseUtil.delete_app_Document_table(doc);
				datebaseUtil.delete_Synchronize_table_paerntID(doc.getDocument_id());
			}
		}

		//判断 all_file_list数据表，判断多余或补全
		all_file_list = datebaseUtil.getAll_Synchronize_table();
		// A file row is kept only when the file exists and both path and parent id are set. Page
		// files and PDFs are kept as they are. Any other existing file is renamed to its last path
		// segment if its parent document exists. Otherwise it is reattached to a document whose
		// path, followed by a slash, is a substring of the file path, and deleted if there is none.
		for(DataBaseDao a:all_file_list){
			if (a.getFilepath()!=null&&a.getParents_id()!=null){
				File   fold = new File(a.getFilepath());
				if(fold.exists()){
					// Page files and names containing .pdf skip the checks below and stay as they
					// are.
					if(!a.getFile_name().matches(Utils.pattern)&&!a.getFile_name().contains(".pdf")){
						boolean ishave = false;
						// ishave becomes true when any document in the snapshot has this row's
						// parent id. Documents with a null id are skipped, so equals is never
						// called on null.
						for(Document_DataBaseDao doc:document_dataBaseDaos_list){
							if (doc.getDocument_id() != null) {
								if (a.getParents_id().equals(doc.getDocument_id())){
									ishave = true;
								}
							}
						}
						if(ishave){
							if(!a.getFile_name().matches(Utils.pattern)&&!a.getFile_name().contains(".pdf")){
								// Renames the row to the text after the last slash, so a row with
								// path /x/Doc/note.txt gets file name note.txt.
								a.setFile_name(a.getFilepath().substring(a.getFilepath().lastIndexOf("/")+1));
								datebaseUtil.update_Synchronize_table(a);
							}

						}else {
							boolean ishave1 = false;
							for(Document_DataBaseDao  data: document_dataBaseDaos_list) {
								// Every document whose path followed by a slash occurs in the file
								// path reattaches the row and writes it. With nested matches, the
								// last one in list order is left as the parent.
								if (data.getDocment_path()!=null&&a.getFilepath().contains(data.getDocment_path()+"/")){
									a.setParents_id(data.getDocument_id());
									datebaseUtil.update_Synchronize_table(a);
									ishave1 = true;
								}
							}
							if(!ishave1){
								datebaseUtil.delete_Synchronize_table(a);
							}
						}
					}
				}else{
					datebaseUtil.delete_Synchronize_table(a);
				}
			}else {
				datebaseUtil.delete_Synchronize_table(a);
			}
		}

		//删除同一文档下重复的文件数据
		for(Document_DataBaseDao doc:document_dataBaseDaos_list){

			// Removes duplicate file rows per document. For each document, the first row seen for
			// a given file name or path is kept in photo_fileList, and each later row with the
			// same name or the same path is deleted. For example, rows A and B both named 1.jpg
			// under document D leave A and delete B. The list is the snapshot from the reload
			// above, so rows deleted in the previous loop still take part.
			ArrayList<PhotoDao> photo_fileList = new ArrayList<PhotoDao>();
			for(DataBaseDao s: all_file_list) {
				if (doc.getDocument_id()!=null&&s.getParents_id()!=null){
					if (doc.getDocument_id().equals(s.getParents_id())){
						boolean have_file = false;
						for (PhotoDao photo : photo_fileList) {
							// A later row is deleted once for each kept entry it matches, and a
							// deleted row is never added as a kept entry.
							if (photo.getJpgname().equals(s.getFile_name())||photo.getPath().equals(s.getFilepath())) {
								have_file = true;
								datebaseUtil.delete_Synchronize_table(s);
							}
						}
						if (!have_file) {

							PhotoDao photo = new PhotoDao();
							photo.setPath(s.getFilepath());
							photo.setJpgname(s.getFile_name());
							photo.setLength(s.getFile_length());
							photo_fileList.add(photo);
						}
					}
				}

			}
		}

		//删除多余的Tags数据，并从文档中移除该标签
		docTags_dataBaseDaos_list = datebaseUtil.getAll_Doc_Tags_table();
		for(DocTags_DataBaseDao tag:docTags_dataBaseDaos_list){
			if (tag.getTag_path()!=null){
				File   fold = new File(tag.getTag_path());
				if(!fold.exists()){
					datebaseUtil.delete_DocTags_table(tag);
					for(Document_DataBaseDao doc:document_dataBaseDaos_list){
						// Prefixing % lets the first entry match too. For tags Work%Home%, the
						// test searches %Work%Home% for %Work% and finds it, while a tag named ork
						// does not match because %ork% is absent.
						if (doc.getTags()!=null&&("%"+doc.getTags()).contains("%"+tag.getTag_name()+"%")){
							doc.setTags(Utils.removeTagEntry(doc.getTags(), tag.getTag_name()));
							// Each changed document gets the current time as its modification date
							// before being written back.
							doc.setLastModifiDate(new Date().getTime());
							datebaseUtil.update_app_Document_table(doc);
						}
					}
				}
			}else {
				datebaseUtil.delete_DocTags_table(tag);
				for(Document_DataBaseDao doc:document_dataBaseDaos_list){
					if (doc.getTags()!=null&&("%"+doc.getTags()).contains("%"+tag.getTag_name()+"%")){
						doc.setTags(Utils.removeTagEntry(doc.getTags(), tag.getTag_name()));
						doc.setLastModifiDate(new Date().getTime());
						datebaseUtil.update_app_Document_table(doc);
					}
				}
			}
		}

		// True only if a file, document or top-level folder row was inserted in this method's own
		// body.
		return need_backup;
	}

	/**
	 * Recursive walk below one folder. A child that is a directory for which Utils.bianli_folder1
	 * returns true is handled as a possible document; every other child, plain files included,
	 * takes the folder branch and is walked in turn. parent_path_id is the slash-joined id chain
	 * of the containing folder, and its last id becomes the parent id of new rows. Lookups go to
	 * the database per path, not to the static caches.
	 */
	public static void bianli_folder_document_database11(String path, String parent_path_id, DatebaseUtil datebaseUtil, boolean backup_current_folder) {
		// Copied into a local that is set on each insert and handed only to nested calls.
		boolean need_backup = backup_current_folder;
		File filess = new File(path);
		File[] children = filess.listFiles();
		// A null listing, for example when the path is a plain file, leaves the list empty and
		// ends the walk at this level.
		ArrayList<File> list =new ArrayList<File>();
		if (children!=null){
			for(File s:children){
				list.add(s);
			}
		}

		for (File file_child : list) {
			boolean is_document =false;
			if (file_child.isDirectory() && Utils.bianli_folder1(file_child.getPath())) {
				String[] filenamel = file_child.list();
				List<String> file_text_list = new ArrayList<String>();
				if (filenamel != null && filenamel.length > 0) {
					ArrayList<Document_DataBaseDao> mdocument_dataBaseDaos_list = datebaseUtil.getAll_app_Document_table_docpath(file_child.getPath());
					String documentid = "";
					boolean is_in_doc = false;//本地判断documentame是否已经插入
					for (int m = 0; m < mdocument_dataBaseDaos_list.size(); m++) {
						// A row is reused only on an exact path match with a non-null parent id;
						// the last match supplies the id.
						if (file_child.getPath().equals(mdocument_dataBaseDaos_list.get(m).getDocment_path())&&mdocument_dataBaseDaos_list.get(m).getParents_id()!=null) {
							is_in_doc = true;
							documentid = mdocument_dataBaseDaos_list.get(m).getDocument_id();
						}
					}
					if (is_in_doc == false) {
						documentid = Utils.getUUID();
					}
					for (int j = 0; j < filenamel.length; j++) {
						if (filenamel[j].matches(Utils.pattern)) {
							file_text_list.add(filenamel[j]);
						}
						// Same selection as in runQuerySDcardFile: the page files, plus exactly
						// the directory name followed by .pdf.
						if ((filenamel[j].matches(Utils.pattern)) || filenamel[j].equals(file_child.getName() + ".pdf")) {//将匹配的文件与唯一pdf插入文件表中
							boolean is_in_txt = false;//本地判断是否已经插入
							ArrayList<DataBaseDao> mall_file_list = datebaseUtil.getAll_Synchronize_table_filepath(file_child.getPath() + "/" + filenamel[j]);
							for (int m = 0; m < mall_file_list.size(); m++) {
								if ((file_child.getPath() + "/" + filenamel[j]).equals(mall_file_list.get(m).getFilepath())&&mall_file_list.get(m).getParents_id()!=null) {
									is_in_txt = true;
								}
							}
							if (is_in_txt == false) {
								DataBaseDao dataBaseDao = new DataBaseDao();
								dataBaseDao.setUpload_success_date("");
								dataBaseDao.setIsUpload_success(0);
								dataBaseDao.setIsUpload(1);
								dataBaseDao.setOnedriveId("");
								dataBaseDao.setDropboxId("");
								dataBaseDao.setOnenoteId("");
								dataBaseDao.setEnvrnoteId("");
								dataBaseDao.setBoxId("");
								dataBaseDao.setDriveId("");
								dataBaseDao.setIsDelete(0);
								dataBaseDao.setDocumentName(file_child.getName());
								File file = new File(file_child.getPath() + "/" + filenamel[j]);
								dataBaseDao.setFilepath(file.getPath());
								dataBaseDao.setParents_id(documentid);
								dataBaseDao.setFile_length(file.length());
								dataBaseDao.setFile_name(file.getName());
								dataBaseDao.setFile_show_name("");
								dataBaseDao.setCredteDate(Utils.getFile_createTime(file));
								dataBaseDao.setLastModifiDate(file.lastModified());
								datebaseUtil.insert_Synchronize_table(dataBaseDao);
								need_backup = true;
							}
						}
					}
					// No page file means the child is not a document, and it is removed after the
					// branch.
					if (file_text_list.size() <= 0) {
                        is_document =false;
					} else {
						is_document =true;
						ArrayList<String> application_String_file_doc = new ArrayList<String>();    //文件的所属标签
						File file_tag_t = null;
						file_tag_t = new File(file_child.getPath() + "/.Tags" + "/");
						if (file_tag_t != null) {
							File[] fileds_t = file_tag_t.listFiles();
							if (fileds_t != null) {
								int length1 = fileds_t.length;
								for (int k = 0; k < length1; k++) {
									if (fileds_t[k].isDirectory()) {
										String filename_tag1 = fileds_t[k].getName();
										if (filename_tag1.contains(".")) {
											String tag_name = filename_tag1.replace(".", "");
											application_String_file_doc.add(tag_name);

										}
									}
								}
							}
						}

						//插入app_document数据表
						if (is_in_doc == false) {
							Document_DataBaseDao hangeDao = new Document_DataBaseDao();
							hangeDao.setDocument_id(documentid);
							hangeDao.setDocumentName(file_child.getName());
							hangeDao.setDocment_path(file_child.getPath());
							hangeDao.setCredteDate(Utils.getFile_createTime(file_child));
							hangeDao.setLastModifiDate(file_child.lastModified());
							// Takes the last segment of the parent chain as the parent id, so
							// root/F1/F2 gives F2. A chain of only slashes, such as /, splits to
							// an empty array and takes the else branch. An empty chain splits to
							// one empty string and also yields an empty parent id.
							String [] strings_id = parent_path_id.split("/");
							if(strings_id!=null &&strings_id.length>0){
								hangeDao.setParents_id(strings_id[strings_id.length-1]);
							}else {
								hangeDao.setParents_id("");
							}

							// The document's own chain extends the parent's, so under root/F1 it
							// becomes root/F1/D7 for document id D7.
							hangeDao.setCurrent_path_id(parent_path_id+"/"+documentid);
							hangeDao.setIsDelete(0);
							String temp = "";
							for (String t : application_String_file_doc) {
								temp += t + "%";
							}
							hangeDao.setTags(temp);
							hangeDao.setPassword_lock("");
							datebaseUtil.insert_app_Document_table(hangeDao);
							need_backup = true;
						} else {
							// Existing documents only have their tags refreshed, as at the top
							// level.
							Document_DataBaseDao hangeDao = datebaseUtil.get_currnet_app_Document_table(documentid);
							String temp = "";
							for (String t : application_String_file_doc) {
								temp += t + "%";
							}
							if (!temp.equals(hangeDao.getTags())) {
								hangeDao.setTags(temp);
								datebaseUtil.update_app_Document_table(hangeDao);
							}
						}
					}
				} else {
                    // An empty candidate directory is kept and gets no row.
                    is_document =true;
				}
			}else{
				// Folder branch: rows are matched by exact path with a non-null parent id and
				// created when absent. The child is then walked with its own id appended to the
				// chain.
				String folder_uuid="";
				ArrayList<Folder_DataBaseDao> mfolder_dataBaseDaos_list = datebaseUtil.getAll_app_Folder_table_folderpath(file_child.getPath());
				boolean is_in_fo = false;//本地判断是否已经插入app_Folder
				for(int m =0;m<mfolder_dataBaseDaos_list.size();m++) {
					if(file_child.getPath().equals(mfolder_dataBaseDaos_list.get(m).getFolder_path())&&mfolder_dataBaseDaos_list.get(m).getParents_id()!=null){
						is_in_fo = true;
						folder_uuid = mfolder_dataBaseDaos_list.get(m).getFolder_id();
					}
				}
				if(is_in_fo == false){
					folder_uuid = Utils.getUUID();
				}
				//插入app_Folder表中
				if(is_in_fo == false){
					Folder_DataBaseDao folderDao = new Folder_DataBaseDao();
					folderDao.setFolder_id(folder_uuid);
					folderDao.setFolderName(file_child.getName());
					folderDao.setFolder_path(file_child.getPath());
					folderDao.setCredteDate(Utils.getFile_createTime(file_child));
					folderDao.setLastModifiDate(file_child.lastModified());
					folderDao.setIsDelete(0);
					// The path id is the parent chain plus this folder's id, and the parent id is
					// the chain's last segment, derived the same way as for documents.
					folderDao.setCurrent_path_id(parent_path_id+"/"+folder_uuid);
					String [] strings_id = parent_path_id.split("/");
					if(strings_id!=null &&strings_id.length>0){
						folderDao.setParents_id(strings_id[strings_id.length-1]);
					}else {
						folderDao.setParents_id("");
					}
					datebaseUtil.insert_app_Folder_table(folderDao);
					need_backup = true;
				}
				// Recurses with the flag as it stands after this child's insert. The walk follows
				// directory nesting, so its depth is that of the tree.
				bianli_folder_document_database11(file_child.getPath(),parent_path_id+"/"+folder_uuid,datebaseUtil,need_backup);
                is_document =true;
			}

			if(is_document == false){
				//下一步判断删除
				Utils.delete_alltag_text(file_child.getPath());
				if(file_child.exists()){
					// The path is kept before the delete so that the document rows for it can
					// still be removed afterwards.
					String filepath = file_child.getPath();
					file_child.delete();
					datebaseUtil.delete_app_Document_table_documentpath(filepath);//根据documentpath删除数据
				}
			}
		}
	}

	/**
	 * Full rebuild pass with progress reporting. It loads all documents, tags, files and folders
	 * into the static lists and resets position to 0. It then records the tags, the documents
	 * directly under documentdir2, and the folder tree under folder_path. Existing rows are
	 * rewritten with current disk dates and sizes rather than left alone, and no row is deleted
	 * for a missing path. Each tag, recorded file, document and folder sends a new what-667
	 * Message with the running count to sub_handler, which must be non-null once anything is
	 * found.
	 */
	public static void createFileDataBase(String tag, String documentdir2, String folder_path,
                                          DatebaseUtil datebaseUtil, Handler sub_handler) {
        document_dataBaseDaos_list = datebaseUtil.getAll_app_Document_table();
        docTags_dataBaseDaos_list = datebaseUtil.getAll_Doc_Tags_table();
        all_file_list = datebaseUtil.getAll_Synchronize_table();
        folder_dataBaseDaos_list = datebaseUtil.getAll_app_Folder_table();
        position = 0;
        File file_document = null;
        // Each root may be null. A null tag root skips the tags, and a null document or folder
        // root skips both the document and the folder phases.
        if(documentdir2!=null){
            file_document = new File(documentdir2);
        }
        File file_folder = null;
        if(folder_path!=null){
            file_folder = new File(folder_path);
        }
        File file_tag = null;
        if (tag != null) {
            file_tag = new File(tag);
        }
        //判断Tags在数据库里不存在时，将tags插入数据库
        if(file_tag!=null){
            File[] filest = file_tag.listFiles();
            if(filest!=null){
                int length = filest.length;
                for(int i= 0;i<length;i++){
                    if (filest[i].isDirectory()) {
                        String filename = filest[i].getName();
                        if(filename.contains(".")){
                            String tag_name =filename.replace(".", "");
                            boolean is_in = false;//本地判断是否已经插入
                            // Presence is checked against the list loaded at the start, so tags
                            // inserted earlier in this loop are not seen; a match needs both equal
                            // name and equal path.
                            for(DocTags_DataBaseDao alldoctags:docTags_dataBaseDaos_list) {
                                if (tag_name.equals(alldoctags.getTag_name())&&filest[i].getPath().equals(alldoctags.getTag_path())){
                                    is_in = true;
                                }
                            }
                            if(is_in == false){
                                DocTags_DataBaseDao dataBaseDao = new DocTags_DataBaseDao();
                                dataBaseDao.setTag_sortby(0);
                                dataBaseDao.setTag_color(0);
                                dataBaseDao.setTag_type(0);
                                dataBaseDao.setTag_name(tag_name);
                                dataBaseDao.setTag_path(filest[i].getPath());
                                dataBaseDao.setCredteDate(Utils.getFile_createTime(filest[i]));
                                dataBaseDao.setLastModifiDate(filest[i].lastModified());
                                datebaseUtil.insert_Doc_Tags_table(dataBaseDao);
                            }else{
                                // An existing tag is looked up again by name through getDocTagsID,
                                // and only its modification date is set to now.
                                DocTags_DataBaseDao doctag =  datebaseUtil.getAll_Doc_Tags_table_tag_ID(datebaseUtil.getDocTagsID(tag_name));
                                doctag.setLastModifiDate(new Date().getTime());
                                datebaseUtil.update_DocTags_table(doctag);
                            }

                            // Counted for every dotted tag directory, whether it was inserted or
                            // not.
                            position+=1;
                            Message msg = new Message();
                            msg.what= 667;
                            msg.arg1= position;
                            sub_handler.sendMessage(msg);

                        }
                    }
                }
            }
        }

        // The document root and the folder root must both exist as directories; otherwise neither
        // the document phase nor the folder phase runs.
        if (file_document != null&&file_folder!=null&&file_document.isDirectory()&&file_folder.isDirectory()) {
            //判断Document在数据库里不存在时，将document插入数据库
            File[] fileds = new File(documentdir2).listFiles();
            if (fileds != null) {
                int length = fileds.length;
                for (int i = 0; i < length; i++) {
                    // true keeps the entry, and false marks a non-empty directory without page
                    // files for deletion. Non-directories and empty directories stay true and are
                    // kept.
                    boolean need_exit_doccument = false;
                    if (fileds[i].isDirectory()) {
                        String filename = fileds[i].getName();// 文件夹目录
                        String[] filenamel = fileds[i].list();
                        List<String> file_text_list = new ArrayList<String>();
                        if (filenamel != null && filenamel.length > 0) {
                            String documentid = "";
                            boolean is_in = false;//本地判断documentame是否已经插入
                            Document_DataBaseDao hangeDao = null;
                            for (int j = 0; j < document_dataBaseDaos_list.size(); j++) {
                                // Matched against the cached list. The last matching row is kept
                                // as hangeDao and rewritten in place later.
                                if (fileds[i].getPath().equals(document_dataBaseDaos_list.get(j).getDocment_path())&&document_dataBaseDaos_list.get(j).getParents_id()!=null) {
                                    is_in = true;
                                    hangeDao = document_dataBaseDaos_list.get(j);
                                    documentid = document_dataBaseDaos_list.get(j).getDocument_id();
                                }
                            }
                            if (is_in == false) {
                                documentid = Utils.getUUID();
                            }
                            for (int j = 0; j < filenamel.length; j++) {
                                if (filenamel[j].matches(Utils.pattern)) {
                                    file_text_list.add(filenamel[j]);
                                }
                                if ((filenamel[j].matches(Utils.pattern)) || filenamel[j].equals(filename + ".pdf")) {//将匹配的文件与唯一pdf插入文件表中
                                    boolean is_in_txt = false;//本地判断是否已经插入
                                    for (int m = 0; m < all_file_list.size(); m++) {
                                        // Unlike runQuerySDcardFile, any cached row with the same
                                        // path counts as present, whatever its parent id.
                                        if ((fileds[i].getPath() + "/" + filenamel[j]).equals(all_file_list.get(m).getFilepath())) {
                                            is_in_txt = true;
                                        }
                                    }
                                    if (is_in_txt == false) {
                                        DataBaseDao dataBaseDao = new DataBaseDao();
                                        dataBaseDao.setUpload_success_date("");
                                        dataBaseDao.setIsUpload_success(0);
                                        dataBaseDao.setIsUpload(1);
                                        dataBaseDao.setOnedriveId("");
                                        dataBaseDao.setDropboxId("");
                                        dataBaseDao.setOnenoteId("");
                                        dataBaseDao.setEnvrnoteId("");
                                        dataBaseDao.setBoxId("");
                                        dataBaseDao.setDriveId("");
                                        dataBaseDao.setIsDelete(0);
                                        dataBaseDao.setDocumentName(fileds[i].getName());
                                        File file = new File(fileds[i].getPath() + "/" + filenamel[j]);
                                        dataBaseDao.setFilepath(file.getPath());
                                        dataBaseDao.setParents_id(documentid);
                                        dataBaseDao.setFile_length(file.length());
                                        dataBaseDao.setFile_name(file.getName());
                                        dataBaseDao.setFile_show_name("");
                                        dataBaseDao.setCredteDate(Utils.getFile_createTime(file));
                                        dataBaseDao.setLastModifiDate(file.lastModified());
                                        datebaseUtil.insert_Synchronize_table(dataBaseDao);

                                    }else{
                                        // The stored row is fetched through the id that getfileID
                                        // returns and refreshed from disk: parent id, length, name
                                        // and dates are overwritten and the show name is cleared.
                                        DataBaseDao mall_file = datebaseUtil.getAll_Synchronize_table( datebaseUtil.getfileID(fileds[i].getPath() + "/" + filenamel[j],datebaseUtil));
                                        File file = new File(fileds[i].getPath() + "/" + filenamel[j]);
                                        mall_file.setParents_id(documentid);
                                        mall_file.setFile_length(file.length());
                                        mall_file.setFile_name(file.getName());
                                        mall_file.setFile_show_name("");
                                        mall_file.setCredteDate(Utils.getFile_createTime(file));
                                        mall_file.setLastModifiDate(file.lastModified());
                                        datebaseUtil.update_Synchronize_table(mall_file);
                                    }
                                    // One progress step per recorded file, new or refreshed.
                                    position+=1;
                                    Message msg = new Message();
                                    msg.what= 667;
                                    msg.arg1= position;
                                    sub_handler.sendMessage(msg);
                                }
                            }
                            if (file_text_list.size() <= 0) {
                                need_exit_doccument = false;
                            } else {
                                need_exit_doccument = true;
                                ArrayList<String> application_String_file_doc = new ArrayList<String>();    //文件的所属标签
                                File file_tag_t = null;
                                file_tag_t = new File(fileds[i].getPath() + "/.Tags" + "/");
                                if (file_tag_t != null) {
                                    File[] fileds_t = file_tag_t.listFiles();
                                    if (fileds_t != null) {
                                        int length1 = fileds_t.length;
                                        for (int k = 0; k < length1; k++) {
                                            if (fileds_t[k].isDirectory()) {
                                                String filename_tag1 = fileds_t[k].getName();
                                                if (filename_tag1.contains(".")) {
                                                    String tag_name = filename_tag1.replace(".", "");
                                                    application_String_file_doc.add(tag_name);

                                                }
                                            }
                                        }
                                    }
                                }

                                //插入app_document数据表
                                if (is_in == false) {
                                    Document_DataBaseDao hangeDao0 = new Document_DataBaseDao();
                                    hangeDao0.setDocument_id(documentid);
                                    hangeDao0.setDocumentName(fileds[i].getName());
                                    hangeDao0.setDocment_path(fileds[i].getPath());
                                    hangeDao0.setCredteDate(Utils.getFile_createTime(fileds[i]));
                                    hangeDao0.setLastModifiDate(fileds[i].lastModified());
                                    hangeDao0.setParents_id(Utils.main_parent_id);
                                    hangeDao0.setCurrent_path_id(Utils.main_parent_id+"/"+documentid);
                                    hangeDao0.setIsDelete(0);
                                    String temp = "";
                                    for (String t : application_String_file_doc) {
                                        temp += t + "%";
                                    }
                                    hangeDao0.setTags(temp);
                                    hangeDao0.setPassword_lock("");
                                    datebaseUtil.insert_app_Document_table(hangeDao0);
                                } else {
                                    // The cached row is rewritten in full and placed back under
                                    // Utils.main_parent_id. The password lock is kept, with null
                                    // turned into an empty string.
                                    if(hangeDao!=null){
                                        hangeDao.setDocument_id(documentid);
                                        hangeDao.setDocumentName(fileds[i].getName());
                                        hangeDao.setDocment_path(fileds[i].getPath());
                                        hangeDao.setCredteDate(Utils.getFile_createTime(fileds[i]));
                                        hangeDao.setLastModifiDate(fileds[i].lastModified());
                                        hangeDao.setParents_id(Utils.main_parent_id);
                                        hangeDao.setCurrent_path_id(Utils.main_parent_id+"/"+documentid);
                                        hangeDao.setIsDelete(0);
                                        String temp = "";
                                        for (String t : application_String_file_doc) {
                                            temp += t + "%";
                                        }
                                        hangeDao.setTags(temp);
                                        if (hangeDao.getPassword_lock() == null) {
                                            hangeDao.setPassword_lock("");
                                        }
                                        datebaseUtil.update_app_Document_table(hangeDao);
                                    }
                                }
                                // One progress step per document kept.
                                position+=1;
                                Message msg = new Message();
                                msg.what= 667;
                                msg.arg1= position;
                                sub_handler.sendMessage(msg);
                            }
                        } else {
                            need_exit_doccument = true;
                        }
                    } else {
                        need_exit_doccument = true;
                    }
                    // Removal here touches only the disk: the tag text is cleared and the
                    // directory delete attempted, but no database row is deleted.
                    if (need_exit_doccument == false) {
                        Utils.delete_alltag_text(fileds[i].getPath());
                        if (fileds[i].exists()) {
                            fileds[i].delete();
                        }
                    }
                }
            }


            // Each directory in the folder root becomes, or refreshes, a top-level folder row
            // under Utils.main_parent_id, and then its contents are walked.
            if (file_folder != null) {
                File[] filess = file_folder.listFiles();
                if (filess != null) {
                    int length = filess.length;
                    for (int i = 0; i < length; i++) {
                        if (filess[i].isDirectory()) {
                            String folder_uuid = "";
                            boolean is_in_fo = false;//本地判断是否已经插入app_Folder
                            Folder_DataBaseDao hangeDao = null;
                            for (int m = 0; m < folder_dataBaseDaos_list.size(); m++) {
                                if (filess[i].getPath().equals(folder_dataBaseDaos_list.get(m).getFolder_path())&&folder_dataBaseDaos_list.get(m).getParents_id()!=null) {
                                    is_in_fo = true;
                                    hangeDao = folder_dataBaseDaos_list.get(m);
                                    folder_uuid = folder_dataBaseDaos_list.get(m).getFolder_id();

                                }
                            }
                            if (is_in_fo == false) {
                                folder_uuid = Utils.getUUID();
                            }
                            //插入app_Folder表中
                            if (is_in_fo == false){
                                Folder_DataBaseDao folderDao = new Folder_DataBaseDao();
                                folderDao.setFolder_id(folder_uuid);
                                folderDao.setFolderName(filess[i].getName());
                                folderDao.setFolder_path(filess[i].getPath());
                                folderDao.setCredteDate(Utils.getFile_createTime(filess[i]));
                                folderDao.setLastModifiDate(filess[i].lastModified());
                                folderDao.setIsDelete(0);
                                folderDao.setParents_id(Utils.main_parent_id);
                                folderDao.setCurrent_path_id(Utils.main_parent_id+"/"+folder_uuid);
                                datebaseUtil.insert_app_Folder_table(folderDao);
                            }else{
                                // hangeDao is the cached row set in the loop above, so it is
                                // non-null whenever is_in_fo is true.
                                hangeDao.setFolder_id(folder_uuid);
                                hangeDao.setFolderName(filess[i].getName());
                                hangeDao.setFolder_path(filess[i].getPath());
                                hangeDao.setCredteDate(Utils.getFile_createTime(filess[i]));
                                hangeDao.setLastModifiDate(filess[i].lastModified());
                                hangeDao.setIsDelete(0);
                                hangeDao.setParents_id(Utils.main_parent_id);
                                hangeDao.setCurrent_path_id(Utils.main_parent_id+"/"+folder_uuid);
                                datebaseUtil.update_app_Folder_table(hangeDao);
                            }
                            position+=1;
                            Message msg = new Message();
                            msg.what= 667;
                            msg.arg1= position;
                            sub_handler.sendMessage(msg);
                            // The child walk starts with main_parent_id/folder_uuid as its chain.
                            bianli_folder_document_database(filess[i].getPath(), Utils.main_parent_id+"/"+folder_uuid, datebaseUtil, sub_handler);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Cache-based counterpart of bianli_folder_document_database11, used by createFileDataBase. It
	 * reads the static lists and counter filled there, so rows inserted during this run are absent
	 * from the lists and are not found by later lookups in the same pass. Every child other than a
	 * directory for which Utils.bianli_folder1 returns true is treated as a folder, recorded and
	 * walked.
	 */
	private static void bianli_folder_document_database(String path, String parent_path_id, DatebaseUtil datebaseUtil, Handler sub_handler) {
		File filess = new File(path);
		File[] children = filess.listFiles();
		ArrayList<File> list =new ArrayList<File>();
		if (children!=null){
			for(File s:children){
				list.add(s);
			}
		}

		for (File file_child : list) {
			boolean is_document =false;
			if (file_child.isDirectory() && Utils.bianli_folder1(file_child.getPath())) {
				String[] filenamel = file_child.list();
				List<String> file_text_list = new ArrayList<String>();
				if (filenamel != null && filenamel.length > 0) {

					String documentid = "";
					boolean is_in_doc = false;//本地判断documentame是否已经插入
					Document_DataBaseDao hangeDao = null;
					for (int m = 0; m < document_dataBaseDaos_list.size(); m++) {
						// Lookup against the document cache: exact path and non-null parent id,
						// with the last match winning.
						if (file_child.getPath().equals(document_dataBaseDaos_list.get(m).getDocment_path())&&document_dataBaseDaos_list.get(m).getParents_id()!=null) {
							is_in_doc = true;
							hangeDao = document_dataBaseDaos_list.get(m);
							documentid = document_dataBaseDaos_list.get(m).getDocument_id();
						}
					}
					if (is_in_doc == false) {
						documentid = Utils.getUUID();
					}
					for (int j = 0; j < filenamel.length; j++) {
						if (filenamel[j].matches(Utils.pattern)) {
							file_text_list.add(filenamel[j]);
						}
						if ((filenamel[j].matches(Utils.pattern)) || filenamel[j].equals(file_child.getName() + ".pdf")) {//将匹配的文件与唯一pdf插入文件表中
							boolean is_in_txt = false;//本地判断是否已经插入
							for (int m = 0; m < all_file_list.size(); m++) {
								// Presence is decided by path alone, as in createFileDataBase.
								if ((file_child.getPath() + "/" + filenamel[j]).equals(all_file_list.get(m).getFilepath())) {
									is_in_txt = true;
								}
							}
							if (is_in_txt == false) {
								DataBaseDao dataBaseDao = new DataBaseDao();
								dataBaseDao.setUpload_success_date("");
								dataBaseDao.setIsUpload_success(0);
								dataBaseDao.setIsUpload(1);
								dataBaseDao.setOnedriveId("");
								dataBaseDao.setDropboxId("");
								dataBaseDao.setOnenoteId("");
								dataBaseDao.setEnvrnoteId("");
								dataBaseDao.setBoxId("");
								dataBaseDao.setDriveId("");
								dataBaseDao.setIsDelete(0);
								dataBaseDao.setDocumentName(file_child.getName());
								File file = new File(file_child.getPath() + "/" + filenamel[j]);
								dataBaseDao.setFilepath(file.getPath());
								dataBaseDao.setParents_id(documentid);
								dataBaseDao.setFile_length(file.length());
								dataBaseDao.setFile_name(file.getName());
								dataBaseDao.setFile_show_name("");
								dataBaseDao.setCredteDate(Utils.getFile_createTime(file));
								dataBaseDao.setLastModifiDate(file.lastModified());
								datebaseUtil.insert_Synchronize_table(dataBaseDao);
							}else {
								// Existing rows are refreshed from disk as in createFileDataBase,
								// except that the show name is left as stored.
								DataBaseDao mall_file = datebaseUtil.getAll_Synchronize_table( datebaseUtil.getfileID(file_child.getPath() + "/" + filenamel[j],datebaseUtil));
								File file = new File(file_child.getPath() + "/" + filenamel[j]);
								mall_file.setParents_id(documentid);
								mall_file.setFile_length(file.length());
								mall_file.setFile_name(file.getName());
								mall_file.setCredteDate(Utils.getFile_createTime(file));
								mall_file.setLastModifiDate(file.lastModified());
								datebaseUtil.update_Synchronize_table(mall_file);
							}
							position+=1;
							Message msg = new Message();
							msg.what= 667;
							msg.arg1= position;
							sub_handler.sendMessage(msg);
						}
					}
					if (file_text_list.size() <= 0) {
						is_document =false;
					} else {
						is_document =true;
						ArrayList<String> application_String_file_doc = new ArrayList<String>();    //文件的所属标签
						File file_tag_t = null;
						file_tag_t = new File(file_child.getPath() + "/.Tags" + "/");
						if (file_tag_t != null) {
							File[] fileds_t = file_tag_t.listFiles();
							if (fileds_t != null) {
								int length1 = fileds_t.length;
								for (int k = 0; k < length1; k++) {
									if (fileds_t[k].isDirectory()) {
										String filename_tag1 = fileds_t[k].getName();
										if (filename_tag1.contains(".")) {
											String tag_name = filename_tag1.replace(".", "");
											application_String_file_doc.add(tag_name);

										}
									}
								}
							}
						}

						//插入app_document数据表
						if (is_in_doc == false) {
							Document_DataBaseDao hangeDao0 = new Document_DataBaseDao();
							hangeDao0.setDocument_id(documentid);
							hangeDao0.setDocumentName(file_child.getName());
							hangeDao0.setDocment_path(file_child.getPath());
							hangeDao0.setCredteDate(Utils.getFile_createTime(file_child));
							hangeDao0.setLastModifiDate(file_child.lastModified());
							// The parent id is the last segment of parent_path_id, for example F2
							// for root/F1/F2.
							String [] strings_id = parent_path_id.split("/");
							if(strings_id!=null &&strings_id.length>0){
								hangeDao0.setParents_id(strings_id[strings_id.length-1]);
							}else {
								hangeDao0.setParents_id("");
							}
							hangeDao0.setCurrent_path_id(parent_path_id+"/"+documentid);
							hangeDao0.setIsDelete(0);
							String temp = "";
							for (String t : application_String_file_doc) {
								temp += t + "%";
							}
							hangeDao0.setTags(temp);
							hangeDao0.setPassword_lock("");
							datebaseUtil.insert_app_Document_table(hangeDao0);
						} else {
							// Existing documents get their parent id and current_path_id
							// recomputed from this walk's chain, along with name, path, dates and
							// tags.
							if(hangeDao!=null){
								hangeDao.setDocument_id(documentid);
								hangeDao.setDocumentName(file_child.getName());
								hangeDao.setDocment_path(file_child.getPath());
								hangeDao.setCredteDate(Utils.getFile_createTime(file_child));
								hangeDao.setLastModifiDate(file_child.lastModified());
								hangeDao.setCurrent_path_id(parent_path_id+"/"+documentid);
								String [] strings_id = parent_path_id.split("/");
								if(strings_id!=null &&strings_id.length>0){
									hangeDao.setParents_id(strings_id[strings_id.length-1]);
								}else {
									hangeDao.setParents_id("");
								}
								hangeDao.setIsDelete(0);
								String temp = "";
								for (String t : application_String_file_doc) {
									temp += t + "%";
								}
								hangeDao.setTags(temp);
								if (hangeDao.getPassword_lock() == null) {
									hangeDao.setPassword_lock("");
								}
								datebaseUtil.update_app_Document_table(hangeDao);
							}
						}
						// One progress step per document kept.
						position+=1;
						Message msg = new Message();
						msg.what= 667;
						msg.arg1= position;
						sub_handler.sendMessage(msg);
					}
				} else {
					is_document =true;
				}
			}else{
				// Folder branch, also taken by plain files: the child is matched in the folder
				// cache, inserted or rewritten, counted and walked.
				String folder_uuid="";
				boolean is_in_fo = false;//本地判断是否已经插入app_Folder
				Folder_DataBaseDao hangeDao =null;
				for(int m =0;m<folder_dataBaseDaos_list.size();m++) {
					if(file_child.getPath().equals(folder_dataBaseDaos_list.get(m).getFolder_path())&&folder_dataBaseDaos_list.get(m).getParents_id()!=null){
						is_in_fo = true;
						hangeDao = folder_dataBaseDaos_list.get(m);
						folder_uuid = folder_dataBaseDaos_list.get(m).getFolder_id();
					}
				}
				if(is_in_fo == false){
					folder_uuid = Utils.getUUID();
				}
				//插入app_Folder表中
				if(is_in_fo == false){
					Folder_DataBaseDao folderDao = new Folder_DataBaseDao();
					folderDao.setFolder_id(folder_uuid);
					folderDao.setFolderName(file_child.getName());
					folderDao.setFolder_path(file_child.getPath());
					folderDao.setCredteDate(Utils.getFile_createTime(file_child));
					folderDao.setLastModifiDate(file_child.lastModified());
					folderDao.setIsDelete(0);
					folderDao.setCurrent_path_id(parent_path_id+"/"+folder_uuid);
					String [] strings_id = parent_path_id.split("/");
					if(strings_id!=null &&strings_id.length>0){
						folderDao.setParents_id(strings_id[strings_id.length-1]);
					}else {
						folderDao.setParents_id("");
					}
					datebaseUtil.insert_app_Folder_table(folderDao);
				}else{
					// Existing folders have their parent id and path id recomputed from this
					// walk's chain.
					hangeDao.setFolder_id(folder_uuid);
					hangeDao.setFolderName(file_child.getName());
					hangeDao.setFolder_path(file_child.getPath());
					hangeDao.setCredteDate(Utils.getFile_createTime(file_child));
					hangeDao.setLastModifiDate(file_child.lastModified());
					hangeDao.setIsDelete(0);
					String [] strings_id = parent_path_id.split("/");
					if(strings_id!=null &&strings_id.length>0){
						hangeDao.setParents_id(strings_id[strings_id.length-1]);
					}else {
						hangeDao.setParents_id("");
					}
					hangeDao.setCurrent_path_id(parent_path_id+"/"+folder_uuid);
					datebaseUtil.update_app_Folder_table(hangeDao);
				}
				position +=1;
				Message msg = new Message();
				msg.what= 667;
				msg.arg1= position;
				sub_handler.sendMessage(msg);
				bianli_folder_document_database(file_child.getPath(),parent_path_id+"/"+folder_uuid,datebaseUtil, sub_handler);
				is_document =true;
			}

			// As at the top level, deletion here happens on disk only, and no database row is
			// removed.
			if(is_document == false){
				//下一步判断删除
				Utils.delete_alltag_text(file_child.getPath());
				if(file_child.exists()){
					file_child.delete();
				}
			}
		}
	}

	/**
	 * @param activity
	 * @return 手机内存可用存储空间大小，安卓11以下返回0
	 */
	public static long getphoneStore_android11(Activity activity) {
		// Returns the bytes StorageManager reports as allocatable on the volume holding the app's
		// files directory on Android 11 (API level R) and later, and 0 below that.
		long storePhone = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				StorageManager storageManager = activity.getApplicationContext().getSystemService(StorageManager.class);
                // getUuidForPath maps the files directory to its volume UUID, which
                // getAllocatableBytes takes.
                UUID uuid = storageManager.getUuidForPath(activity.getFilesDir());
                long allocatableBytes = storageManager.getAllocatableBytes(uuid);
                storePhone = (allocatableBytes);
            }

		} catch (Exception e) {
			// Any failure, including an IOException from getUuidForPath, reports 0.
			storePhone = 0;
			e.printStackTrace();
		}
		return storePhone;
	}

}
