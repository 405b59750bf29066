/*
 * Shows the tag list screen, where the user picks a tag to filter by, or adds and renames tags.
 * onCreate builds the rows in initData before initView hands them to the adapter. Rows are either
 * copied from the list cached on the application or counted from the database, and the first two
 * rows are always the pinned "all scans" and "ungrouped" entries, followed by tag names sorted
 * with the comparator. Adding or renaming a tag writes the tag text file and the tag table;
 * renaming also rewrites each document's tag file and tag string. Either change then rebuilds the
 * pinned rows and moves the saved selection index in the shared preferences to the new position of
 * the saved tag name.
 */
package com.renreria.TagLayout;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Activity_Tags extends BaseActivity {
	private Context context;
	private Activity_Tags mActivity;
	private ImageView tags_activity_back,tags_activity_edittag,tags_actiivty_addtag; 
	private TextView tags_activity_title;
	private ListView tags_activity_listivew;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyApplication mapp;
	/**
	 * Also used as the prefix of the tag path stored in the tag table, as root_Path_tag + "." +
	 * name.
	 */
	private String root_Path_tag;// 存放tag的根目录
	private TagsListAdapter tagsAdapter;
	/**
	 * Tag names read from the tag text file under root_Path_tag; the add and rename dialogs check
	 * for duplicate names against this list, not against tagslist.
	 */
	private ArrayList<String> list;
	private DatebaseUtil datebaseUtil;
	/**
	 * Rows shown by the adapter: index 0 is "all scans", index 1 is "ungrouped", and the rest are
	 * real tags sorted by name.
	 */
	private ArrayList<TagsDao>tagslist;
	/**
	 * One entry per tag occurrence on a document, holding that document's ".Tags" folder path;
	 * initData uses it to count each tag and collect its folders.
	 */
	private ArrayList<TagsDao11>allTagslist;
	/**
	 * Number of counted documents whose tag string is null or empty; copied into the "ungrouped"
	 * row each time the list is rebuilt.
	 */
	private int ungrouped_count=0;
	/**
	 * Number of documents with at least one matching file; copied into the "all scans" row.
	 */
	private int alltags_count=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.activityList.add(this);
		context=this;
	    mActivity=this;
	    mapp=MyApplication.getApplication(mActivity);
		preferences = StorageUtils.getpreferences(mActivity);
		editor = preferences.edit();
		// Portrait is forced on phones only; tablets keep free rotation.
		if (!mapp.isPad()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.actiivty_tags);
		datebaseUtil=mapp.getDateBaseUtil();
		root_Path_tag=StorageUtils.getpath_root_tags(mActivity, mapp,preferences);
		
		// initData must run first because initView builds the adapter on tagslist.
		initData();
		initView();
	}
	
	private void initData() {
		ungrouped_count=0;
		list=Utils.read_tag_text(root_Path_tag);
		allTagslist=new ArrayList<>();
		tagslist=new ArrayList<TagsDao>();
		if (mapp.getMain_tagslist()!=null) {
			tagslist.addAll(mapp.getMain_tagslist());
			// The cached list is expected to follow the same layout, so its first two rows give
			// the "all scans" and "ungrouped" counts.
			alltags_count=tagslist.get(0).getTagsCount();
			ungrouped_count=tagslist.get(1).getTagsCount();
		}else {
			// With no cached list, the counts are rebuilt from every document row and its
			// synchronized file rows.
			List<Document_DataBaseDao>main_documentlist=datebaseUtil.getAll_app_Document_table();
			
			for(Document_DataBaseDao pardao:main_documentlist) {
				List<String>imgeslist=new ArrayList<>();
				List<DataBaseDao>daolist= datebaseUtil.getAll_Synchronize_table_parentID(pardao.getDocument_id());
				for(DataBaseDao dao:daolist ) {
					// Only file names that match Utils.pattern are gathered; a document is counted
					// only if at least one of its files matches.
					if (dao.getFile_name()!=null&&dao.getFile_name().matches(Utils.pattern)) {
						imgeslist.add(dao.getFile_name());
					}
				}
				try {
					Collections.sort(imgeslist, Util.comparator3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imgeslist.size()>0) {
					alltags_count=alltags_count+1;
					// A null or empty tag string puts the document in "ungrouped".
					if (pardao.getTags()==null||(pardao.getTags()!=null &&"".equals(pardao.getTags()))) {
						ungrouped_count=ungrouped_count+1;
					}
					if (pardao.getTags()!=null) {
						// Tags are stored as one "%"-separated string, and the empty pieces around
						// the separators are skipped. For example, "%work%home%" splits into "",
						// "work", "home", "" and yields two entries.
						String []str = pardao.getTags().split("%");
						 for (int i = 0; i < str.length; i++) {
							 if (!"".equals(str[i])) {
								 TagsDao11 dao11=new TagsDao11();
								 dao11.setTagPath(pardao.getDocment_path()+"/.Tags/");
								 dao11.setTagsName(str[i]);
								 allTagslist.add(dao11);
							}
						 }
					}
				}
		}
			
			// Each name from the tag file is matched against every occurrence. If two documents
			// carry "work", the "work" row gets count 2 and both documents' ".Tags/" paths. A name
			// with no occurrences stays with count 0.
			for(int i=0;i<list.size();i++) {
				TagsDao dao=new TagsDao();
				dao.setTagsName(list.get(i));
				ArrayList<String> tagPathList =new ArrayList<>();
				int tagsCount=0;
				for(int j=0;j<allTagslist.size();j++) {
					if (list.get(i).equals(allTagslist.get(j).getTagsName())) {
						tagsCount=tagsCount+1;
						tagPathList.add(allTagslist.get(j).getTagPath());
					}
				}
				dao.setTagsCount(tagsCount);
				dao.setTagPathList(tagPathList);
				tagslist.add(dao);
			}
			
			try {
				   Collections.sort(tagslist, comparator);
				     } catch (Exception e) {
				    	 e.printStackTrace();
					}
						// "ungrouped" is inserted at 0 first and "all scans" at 0 after it, so the
						// final order is all scans, ungrouped, then the sorted tags.
						TagsDao dao=new TagsDao();
						dao.setTagsName(getResources().getString(R.string.ungrouped));
						dao.setTagsCount(ungrouped_count);
				ArrayList<String> tagPathList =new ArrayList<>();
						dao.setTagPathList(tagPathList);
						tagslist.add(0, dao);
			TagsDao dao0=new TagsDao();
			dao0.setTagsName(getResources().getString(R.string.allscans));
			dao0.setTagsCount(alltags_count);
			ArrayList<String> tagPathList0 =new ArrayList<>();
			dao0.setTagPathList(tagPathList0);
			tagslist.add(0, dao0);
		}
	}

	private void initView() {
		tags_activity_back = (ImageView) findViewById(R.id.tags_activity_back);
		tags_activity_title = (TextView) findViewById(R.id.tags_activity_title);
		tags_activity_edittag = (ImageView) findViewById(R.id.tags_activity_edittag);
		tags_activity_listivew=(ListView) findViewById(R.id.tags_activity_listivew);
		tags_actiivty_addtag = (ImageView) findViewById(R.id.tags_actiivty_addtag);
		
		tags_activity_back.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Back first leaves edit mode and restores the title and the edit and add buttons;
				// only outside edit mode does it close the screen.
				if (tagsAdapter.isEdit_state) {
					tagsAdapter.isEdit_state=false;
					tagsAdapter.notifyDataSetChanged();
					tags_activity_title.setText(context.getResources().getString(R.string.tags));
					tags_activity_edittag.setVisibility(View.VISIBLE);
					tags_actiivty_addtag.setVisibility(View.VISIBLE);
				}else {
				finish();
				}
			}
		});
		tags_activity_edittag.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Edit mode is a flag on the adapter, so notifyDataSetChanged is needed for the
				// rows to redraw in their edit form.
				tagsAdapter.isEdit_state=true;
				tagsAdapter.notifyDataSetChanged();
				tags_activity_edittag.setVisibility(View.GONE);
				tags_actiivty_addtag.setVisibility(View.GONE);
					tags_activity_title.setText(context.getResources().getString(R.string.edit));
			}
		});
		tags_actiivty_addtag.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
					addTagMenth();
			}
		});
		 tagsAdapter=new TagsListAdapter(mActivity, tagslist, root_Path_tag, false,datebaseUtil);
		 tagsAdapter.isEdit_state=false;
		 tags_activity_listivew.setAdapter(tagsAdapter);
		 // A long press enters the same edit mode as the edit button.
		 tags_activity_listivew.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				tagsAdapter.isEdit_state=true;
				tagsAdapter.notifyDataSetChanged();
				tags_activity_edittag.setVisibility(View.GONE);
				tags_actiivty_addtag.setVisibility(View.GONE);
					tags_activity_title.setText(context.getResources().getString(R.string.edit));
					return false;
			}
		});
		 tags_activity_listivew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (tagsAdapter.isEdit_state) {
					// In edit mode a tap renames the tag, except at position 0, the "all scans"
					// row.
					if (position!=0) {
						renameTagMenth(position);
					}
				}else {
					// Outside edit mode the tap is saved as both index and name, so the name can
					// later be used to find the row again after the order changes; the screen then
					// closes.
					editor.putInt("main_tag_select_index", position);
					editor.putString("main_tag_select_index_name", tagslist.get(position).getTagsName());
					editor.commit();
					finish();
				}
			}
		});
	}
	// 新增tag
		private void addTagMenth() {
			// Builds the add dialog on the rename layout, with an empty field and a hint.
			View mDialogView = mActivity.getLayoutInflater().inflate(
					R.layout.rename_dialog, null);
			final EditText et = (EditText) mDialogView
					.findViewById(R.id.rename_edittext);
			et.setSelectAllOnFocus(true);
			et.setHint(context.getResources().getString(R.string.pleaseentertagname));// 设置默认显示的提示字眼
			et.setHintTextColor(ContextCompat.getColor(context, R.color.item_docment_time));// 设置字眼颜色
			et.requestFocus();
			Utils.showKeyboard(et);
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence str, int arg1,
										  int arg2, int arg3) {
					// "%" is the tag separator in stored strings, and "@" is also stripped. Each
					// callback removes only one of the two characters, but setText fires
					// onTextChanged again, so the other is removed on the next pass. The cursor is
					// moved to the end after each change.
					if (str.toString().contains("%")) {
						et.setText(str.toString().replace("%", ""));
						et.setSelection(et.getText().length());
					} else if (str.toString().contains("@")) {
						et.setText(str.toString().replace("@", ""));
						et.setSelection(et.getText().length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {

				}
			});
			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.addnewtag))
					.setView(mDialogView)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.closeKeyBoard(mActivity, et);
									// Names are trimmed before every check and write, so a name of
									// only spaces is rejected as empty.
									if (et.getText().toString().trim().equals("")) {
										Toast.makeText(
												mActivity,
												mActivity.getResources().getString(R.string.tagcannotbeempty),
												Toast.LENGTH_SHORT).show();
									}
									
									else {
									
										boolean isrepatitionname = false;
										// The loop scans all of list without stopping early; any
										// exact, case-sensitive match marks a duplicate.
										for (int i = 0; i < list.size(); i++) {
											if (et.getText().toString().trim().equals(list.get(i))) {
												isrepatitionname = true;
											}
										}
										if (isrepatitionname) {
											Toast.makeText(
													mActivity,
													mActivity
															.getResources()
															.getString(
																	R.string.tagalreadyexists),
													Toast.LENGTH_SHORT).show();
										} else {
											
											 // The new row starts with count 0 and no folder
											 // paths, since no document carries the tag yet.
											 TagsDao dao=new TagsDao();
											 dao.setTagsName(et.getText().toString().trim());
											 ArrayList<String>tagPathList=new ArrayList<>();
											 dao.setTagsCount(0);
											 dao.setTagPathList(tagPathList);
											 tagslist.add(dao);
											 
											
											// The tag is saved in three places: the tag text file,
											// the in-memory list used for duplicate checks, and a
											// new tag table row stamped with the current time.
											Utils.write_tag_text(root_Path_tag,
													et.getText().toString()
															.trim());
											list.add(et.getText().toString().trim());
											DocTags_DataBaseDao docTags_DataBaseDao=new DocTags_DataBaseDao();
											docTags_DataBaseDao.setTag_sortby(0);
											docTags_DataBaseDao.setTag_color(0);
											docTags_DataBaseDao.setTag_type(0);
											docTags_DataBaseDao.setTag_name(et.getText().toString().trim());
											docTags_DataBaseDao.setTag_path(root_Path_tag+"."+et.getText().toString().trim());
											docTags_DataBaseDao.setCredteDate(new Date().getTime());
											docTags_DataBaseDao.setLastModifiDate(new Date().getTime());
											datebaseUtil.insert_Doc_Tags_table(docTags_DataBaseDao);
											// Two removals at index 0 drop the pinned "all scans"
											// and "ungrouped" rows so that only real tags are
											// sorted; both rows are then rebuilt on top with the
											// current counts.
											tagslist.remove(0);
											tagslist.remove(0);
									     try {
												   Collections.sort(tagslist, comparator);
												     } catch (Exception e) {
												    	 e.printStackTrace();
													}
										TagsDao dao1=new TagsDao();
										dao1.setTagsName(getResources().getString(R.string.ungrouped));
										dao1.setTagsCount(ungrouped_count);
									    ArrayList<String> tagPathList1 =new ArrayList<>();
										dao1.setTagPathList(tagPathList1);
										tagslist.add(0, dao1);
										TagsDao dao0=new TagsDao();
										dao0.setTagsName(getResources().getString(R.string.allscans));
										dao0.setTagsCount(alltags_count);
										ArrayList<String> tagPathList0 =new ArrayList<>();
										   dao0.setTagPathList(tagPathList0);
										tagslist.add(0, dao0);
										if (tagsAdapter!=null) {
											tagsAdapter.notifyDataSetChanged();
										}
										 // Only a saved index above 1 points at a real tag, whose
										 // position may shift after the sort. An index past the
										 // end of the list resets the selection to "all scans".
										 if (preferences.getInt("main_tag_select_index", 0)>1){//就是除了alltags和Ungrouped两个选项之外
		                        				if (tagslist.size()>preferences.getInt("main_tag_select_index", 0)){
		                        					// If the saved index still holds the saved name,
		                        					// nothing changes. Otherwise the name is searched
		                        					// for. Example: rows all, ungrouped, beta, gamma
		                        					// with index 2 saved as "beta". Adding "alpha" puts
		                        					// alpha at 2, so beta is found at 3 and 3 is stored.
		                        					// If the name is not found, the selection resets to
		                        					// "all scans".
		                        					if (tagslist.get(preferences.getInt("main_tag_select_index", 0)).getTagsName().equals(preferences.getString("main_tag_select_index_name",getResources().getString(R.string.allscans)))){
		                        						
		                        					}else {
		                        						boolean tagisexist =false;
		                        						for (int i = 0; i < tagslist.size(); i++) {
		                        							if (tagslist.get(i).getTagsName().equals(preferences.getString("main_tag_select_index_name",getResources().getString(R.string.allscans)))) {
		                        								editor.putInt("main_tag_select_index", i);
		                        								editor.commit();
		                        								tagisexist=true;
															}
														}
		                        						if (!tagisexist) {
		                        							editor.putInt("main_tag_select_index", 0);
		                        							editor.putString("main_tag_select_index_name", getResources().getString(R.string.allscans));
		                        							editor.commit();
														}
		                        					}
		            					        }else {
		            					        	editor.putInt("main_tag_select_index", 0);
	                        						editor.putString("main_tag_select_index_name", context.getResources().getString(R.string.allscans));
	                        						editor.commit();
		            					        }
										 }
									 }
								}}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		
		@SuppressLint("InflateParams")
		private void renameTagMenth(final int position) {
			// Opens the rename dialog with the field filled with the tag's current name.
			View mDialogView = mActivity.getLayoutInflater().inflate(
					R.layout.rename_dialog, null);
			final EditText et = (EditText) mDialogView
					.findViewById(R.id.rename_edittext);
			et.setSelectAllOnFocus(true);
			et.setText(tagslist.get(position).getTagsName());
			new android.app.AlertDialog.Builder(context)
					.setTitle(getString(R.string.rename))
					.setView(mDialogView)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.closeKeyBoard(mActivity, et);
									// "%" separates tags in stored strings, so it is removed as in the add dialog.
									et.setText(et.getText().toString().replace("%", ""));
									// An empty name shows a message. An unchanged name just closes
									// the dialog. A name already in the tag file list is refused.
									if (et.getText().toString().trim().equals(""))
									{
										Toast.makeText(
												mActivity,
												mActivity.getResources().getString(R.string.tagcannotbeempty),
												Toast.LENGTH_SHORT).show();
									}else if (tagslist.get(position).getTagsName()
											.equals(et.getText().toString().trim())) {
										 dialog.dismiss();
									} 
									
									else {
										boolean isrepatitionname = false;
										for (int i = 0; i < list.size(); i++) {
											if (et.getText().toString().trim().equals(list.get(i))) {
												isrepatitionname = true;
											}
										}
										if (isrepatitionname) {
											Toast.makeText(
													mActivity,
													mActivity
															.getResources()
															.getString(
																	R.string.tagalreadyexists),
													Toast.LENGTH_SHORT).show();
										} else {
											
											// The old name is read from tagslist.get(position)
											// throughout these steps, so setTagsName must come
											// only after the tag file, the tag table row, every
											// document's ".Tags" file and the document table have
											// been updated.
											Utils.rename_tag_text(root_Path_tag, tagslist.get(position).getTagsName(), et.getText().toString().trim());
											// The tag table row is found by the id matching the
											// old name, then updated with the new name, path and
											// modification time.
											DocTags_DataBaseDao docTags_DataBaseDao =datebaseUtil.getAll_Doc_Tags_table_tag_ID(datebaseUtil.getDocTagsID(tagslist.get(position).getTagsName())); 
											docTags_DataBaseDao.setTag_name(et.getText().toString().trim());
											docTags_DataBaseDao.setTag_path(root_Path_tag+"."+et.getText().toString().trim());
											docTags_DataBaseDao.setLastModifiDate(new Date().getTime());
											datebaseUtil.update_DocTags_table(docTags_DataBaseDao);
											//修改文档表中的tags列表中的内容
											for (int i = 0; i < tagslist.get(position).getTagPathList().size(); i++) {
												Utils.rename_tag_text(tagslist.get(position).getTagPathList().get(i), tagslist.get(position).getTagsName(), et.getText().toString().trim());
											}
	                                       List<Document_DataBaseDao>tagsUpdate=datebaseUtil.getAll_app_Document_table();
	                                       for (int i = 0; i < tagsUpdate.size(); i++) {
	                                    	   // Only a whole tag name between "%" separators is
	                                    	   // replaced, and only rows whose tags changed are
	                                    	   // written back with a new modification time.
	                                    	   if (tagsUpdate.get(i).getTags()!=null&&tagsUpdate.get(i).getTags().contains(tagslist.get(position).getTagsName())){
	                                    		   String newTags=replaceTagName(tagsUpdate.get(i).getTags(), tagslist.get(position).getTagsName(), et.getText().toString().trim());
	                                    		   if (!newTags.equals(tagsUpdate.get(i).getTags())) {
	                                    			   tagsUpdate.get(i).setTags(newTags);
	                                    			   tagsUpdate.get(i).setLastModifiDate(new Date().getTime());
	                                    			   datebaseUtil.update_app_Document_table(tagsUpdate.get(i));
	                                    		   }
	                                    	   }
	                                       }
										tagslist.get(position).setTagsName(et.getText().toString().trim());
										// As in the add dialog, the two pinned rows are removed,
										// the real tags are re-sorted with the new name, and the
										// pinned rows are put back on top.
										tagslist.remove(0);
										tagslist.remove(0);
									     try {
												   Collections.sort(tagslist, comparator);
												     } catch (Exception e) {
												    	 e.printStackTrace();
													}
										TagsDao dao=new TagsDao();
										dao.setTagsName(getResources().getString(R.string.ungrouped));
										dao.setTagsCount(ungrouped_count);
										ArrayList<String> tagPathList =new ArrayList<>();
										dao.setTagPathList(tagPathList);
										tagslist.add(0, dao);
										TagsDao dao0=new TagsDao();
										dao0.setTagsName(getResources().getString(R.string.allscans));
										dao0.setTagsCount(alltags_count);
										ArrayList<String> tagPathList0 =new ArrayList<>();
										dao0.setTagPathList(tagPathList0);
										tagslist.add(0, dao0);
										if (tagsAdapter!=null) {
											tagsAdapter.notifyDataSetChanged();
										}
										if (preferences.getInt("main_tag_select_index", 0)>1){//就是除了alltags和Ungrouped两个选项之外
		                    					if (tagslist.size()>preferences.getInt("main_tag_select_index", 0)){
		                    						// The stored name is updated only when the renamed
		                    						// tag is the one saved as selected. The saved name's
		                    						// index is then found again in the re-sorted list.
		                    						if (position==preferences.getInt("main_tag_select_index", 0)){
		                    							editor.putString("main_tag_select_index_name", et.getText().toString().trim());
		                    							editor.commit();
		                    						}
		                    							boolean tagisexist =false;
		                        						for (int i = 0; i < tagslist.size(); i++) {
		                        							if (tagslist.get(i).getTagsName().equals(preferences.getString("main_tag_select_index_name",context.getResources().getString(R.string.allscans)))) {
		                        								editor.putInt("main_tag_select_index", i);
		                        								editor.commit();
		                        								tagisexist=true;
															}
														}
		                        						if (!tagisexist) {
		                        							editor.putInt("main_tag_select_index", 0);
		                        							editor.putString("main_tag_select_index_name", context.getResources().getString(R.string.allscans));
		                        							editor.commit();
														}
		            					        }else {
		            					        	editor.putInt("main_tag_select_index", 0);
	                        						editor.putString("main_tag_select_index_name", context.getResources().getString(R.string.allscans));
	                        						editor.commit();
		            					        }
										 }
										// The dialog is closed only after a rename goes through;
										// the rejected cases above only show a message.
										dialog.dismiss();
									}}}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
		
		/**
		 * Splitting with limit -1 keeps the trailing empty piece, so joining restores every
		 * separator. Example: "%work%homework%" with "work" renamed to "job" gives "", "work",
		 * "homework", "" and joins to "%job%homework%".
		 */
		private String replaceTagName(String tags, String oldName, String newName) {
			String[] str = tags.split("%", -1);
			for (int i = 0; i < str.length; i++) {
				if (str[i].equals(oldName)) {
					str[i] = newName;
				}
			}
			return TextUtils.join("%", str);
		}

		 /**
		  * Orders tags by String.compareTo, which is case-sensitive: all uppercase-initial names
		  * sort before lowercase ones, so "Zoo" comes before "apple". Every sort call is wrapped
		  * in a try that prints the exception and carries on.
		  */
		 Comparator<TagsDao> comparator = new Comparator<TagsDao>(){
		    	@Override
		    	public int compare(TagsDao o1,TagsDao o2){
		    		return o1.getTagsName().compareTo(o2.getTagsName());
		    	}
		    };
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The hardware back key does the same as the back button. It returns true so the
			// system does not also close the activity while edit mode is being left.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (tagsAdapter.isEdit_state) {
					tagsAdapter.isEdit_state=false;
					tagsAdapter.notifyDataSetChanged();
					tags_activity_title.setText(context.getResources().getString(R.string.tags));
					tags_activity_edittag.setVisibility(View.VISIBLE);
					tags_actiivty_addtag.setVisibility(View.VISIBLE);
				}else {
				finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {

			super.onConfigurationChanged(newConfig);
		}
}
