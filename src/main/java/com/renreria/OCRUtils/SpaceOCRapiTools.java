/*
 * Runs text recognition over scanned page images and drives the dialogs around it. A batch enters
 * through process_Batchpages, which checks the free-page allowance and then takes one of two
 * routes. One route is the OCR_Batch_AsyncTask batch task, driven by an instance of this class
 * that receives its callback. The other is the Firebase cloud recognizer; the on-device ML Kit
 * path is started separately. Both Firebase and ML Kit write each page's text beside its image as
 * a .txt file with the same base name, and a shared identity-keyed counter detects the last
 * asynchronous page so the single static progress dialog can close and the results open. Other
 * static helpers show language, endpoint, engine and share/export dialogs that report back to the
 * caller through Handler message codes.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obrevio.tools.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionCloudTextRecognizerOptions;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

public class SpaceOCRapiTools implements IOCRCallBack {
	/**
	 * Instance fields serve one batch run through OCR_Batch_AsyncTask: the activity, page list,
	 * output folder, preferences and handler are kept so the callback can show results or retry
	 * with another endpoint.
	 */
	private Activity mActivity;
	private ArrayList<String> imagepath_list;
	private String compressJpeg_Path;
	private MyApplication mapp;
	/**
	 * One dialog is shared by every static recognition path; showProgressDialog creates it lazily
	 * and hideProgressDialog nulls it, so pages of a batch all update and close the same dialog.
	 */
	private static ProgressDialog progressDialog;// Progress
	/**
	 * Written by recognizeMonth with the .txt path of the page it inspects.
	 */
	private static String textDataPath = "";
	private SharedPreferences preferences;
	/**
	 * Pre-selected row of the endpoint dialog, reset and recomputed each time
	 * showOCRApiAgainEndPointDialog runs.
	 */
	private int defuat_index = 0;
	/**
	 * Pages finished so far for each running batch. Identity keys make each list instance its own
	 * batch even when two lists hold equal paths, and an entry lives only until its batch
	 * completes.
	 */
	private static final Map<ArrayList<String>, Integer> finishedPages = new IdentityHashMap<>();

	/**
	 * Counts one more finished page of the batch and returns true once every page is done.
	 */
	private static synchronized boolean isBatchFinished(ArrayList<String> pendingPaths) {
		// Synchronized because completions arrive from listener callbacks and, in the local path,
		// from a worker thread. Example for a 3-page list: the first two calls store 1 and 2 and
		// return false; the third reaches 3 >= 3, removes the entry and returns true. An empty
		// list returns true on its first call and stores nothing.
		Integer done = finishedPages.get(pendingPaths);
		int count = (done == null ? 0 : done) + 1;
		if (count >= pendingPaths.size()) {
			finishedPages.remove(pendingPaths);
			return true;
		}
		finishedPages.put(pendingPaths, count);
		return false;
	}
	/**
	 * Orders language rows by display name with String.compareTo, which compares character codes
	 * and so is case-sensitive.
	 */
	private static Comparator<CloudOCRLanguageDao> comparator_language = new Comparator<CloudOCRLanguageDao>() {
		public int compare(CloudOCRLanguageDao arg0, CloudOCRLanguageDao arg1) {
			return arg0.getCountry_name().compareTo(arg1.getCountry_name());
		}
	};

	/**
	 * @param strList list of strings to search
	 * @param str the string to search for
	 * @return index of the first matching string, or -1
	 */
	public static int getlanguagelistIndex(ArrayList<String> strList,
			String str) {
		// Linear scan with equals, so the first of any duplicates wins; a null str never matches.
		for (int i = 0; i < strList.size(); i++) {
			if (strList.get(i).equals(str)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds a display name in mapp.cloudocrOptionalStr. The position is used to read the parallel
	 * cloudocrOptionalStr_code array and, in process_Batchpages, to choose the engine; -1 means
	 * the name is absent.
	 */
	public static int getlanguage_code_Index(MyApplication mapp, String str) {
		for (int i = 0; i < mapp.cloudocrOptionalStr.length; i++) {
			if (mapp.cloudocrOptionalStr[i].equals(str)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the file into one buffer sized by available() and returns it Base64-encoded. An empty
	 * path returns null, and a read error is printed and also leaves null.
	 */
	public static String imageToBase64(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		InputStream is = null;
		byte[] data = null;
		String result = null;
		try {
			is = new FileInputStream(path);
			// Create a byte array of appropriate size
			data = new byte[is.available()];
			// read into a byte array
			is.read(data);
			// Base64 bytes into a string
			result = Base64.encodeToString(data, Base64.NO_CLOSE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}



	// select cloudocr language
	public static void showCloudOCRlanguaglist(final MyApplication mapp,
			final Activity mActivity, final SharedPreferences preferences,
			final TextView ocrtext_language_select, final Handler mHandler,
			int cloudOrLocal,
			final Preference setting_cloudocrlanguaged
			) {
		// One editor serves both the checkbox and the row-click listeners; each change is saved
		// with commit, which writes synchronously.
		final SharedPreferences.Editor editor = preferences.edit();
		View cloudocrlanguag_dialog = LayoutInflater.from(mActivity).inflate(
				R.layout.show_cloudocr_languega_dialog, null);
		TextView title_textview = (TextView) cloudocrlanguag_dialog
				.findViewById(R.id.show_cloudocr_language_textview);
		CheckBox language_checkBox = (CheckBox) cloudocrlanguag_dialog
				.findViewById(R.id.show_cloudocr_language_checkbox);
		final ListView language_listview = (ListView) cloudocrlanguag_dialog
				.findViewById(R.id.show_cloudocr_language_listivew);
		title_textview.setText(mActivity.getResources().getString(
				R.string.languaged));
		// The "don't ask again" flag defaults to true, so the box starts ticked until the user
		// clears it.
		if (preferences.getBoolean("dontaskagain_showcloudocrlanguage", true)) {
			language_checkBox.setChecked(true);
		} else {
			language_checkBox.setChecked(false);
		}
		// Modes 3 and 4 hide the checkbox, so the flag cannot be changed from those entry points.
		if (cloudOrLocal == 3 || cloudOrLocal == 4) {
			language_checkBox.setVisibility(View.GONE);
		}
		language_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							editor.putBoolean(
									"dontaskagain_showcloudocrlanguage", true);
						} else {
							editor.putBoolean(
									"dontaskagain_showcloudocrlanguage", false);
						}
						editor.commit();
					}

				});
		// Modes 1, 3 and 4 get only Cancel, so picking a row is the only way to act there; other
		// modes also get Recognize, which posts message 104 just as a row click does.
		final AlertDialog languaged = cloudOrLocal == 1 || cloudOrLocal == 4
				|| cloudOrLocal == 3 ? new AlertDialog.Builder(mActivity)
				.setView(cloudocrlanguag_dialog)
				.setNegativeButton(
						mActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create() : new AlertDialog.Builder(mActivity)
				.setView(cloudocrlanguag_dialog)
				.setPositiveButton(
						mActivity.getResources().getString(R.string.recognize),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								if (mHandler != null) {
									Message msg = new Message();
									msg.what = 104;
									mHandler.sendMessage(msg);
								} 
							}
						})
				.setNegativeButton(
						mActivity.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		languaged.show();
		int index = 0;
		final ArrayList<CloudOCRLanguageDao> languageList = new ArrayList<CloudOCRLanguageDao>();
		languageList.clear();
		// Every language except "Other languages" is collected and marked checked when it equals
		// the saved country (default "English - eng"); the excluded entry is appended after
		// sorting so it always sits last.
		for (int i = 0; i < mapp.cloudocrOptionalStr.length; i++) {
			if(!mapp.cloudocrOptionalStr[i].equals("Other languages")){
				CloudOCRLanguageDao cloudOCRLanguageDao = new CloudOCRLanguageDao();
				if (preferences.getString("cloudocrlanguag_country",
						"English - eng").equals(mapp.cloudocrOptionalStr[i])) {
					cloudOCRLanguageDao.setCheck(true);
				} else {
					cloudOCRLanguageDao.setCheck(false);
				}
				cloudOCRLanguageDao.setCountry_name(mapp.cloudocrOptionalStr[i]);
				languageList.add(cloudOCRLanguageDao);
			}
		}
		Collections.sort(languageList, comparator_language);
		CloudOCRLanguageDao cloudOCRLanguageDao = new CloudOCRLanguageDao();
		if (preferences.getString("cloudocrlanguag_country", "English - eng").equals("Other languages")) {
			cloudOCRLanguageDao.setCheck(true);
		} else {
			cloudOCRLanguageDao.setCheck(false);
		}
		cloudOCRLanguageDao.setCountry_name("Other languages");
		languageList.add(cloudOCRLanguageDao);
		
		final CloudOCRLangguageAdapter cloudOCRLangguageAdapter = new CloudOCRLangguageAdapter(
				mActivity, languageList);
		language_listview.setAdapter(cloudOCRLangguageAdapter);
		// If several rows were checked the last one wins; with none checked index stays 0 and the
		// list opens at the top.
		for (int i = 0; i < languageList.size(); i++) {
			if (languageList.get(i).isCheck()) {
				index = i;
			}
		}
		language_listview.setSelection(index);

		language_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						// Saves the display name plus its code from the parallel arrays. Sorting
						// changed row order, so the code is found by looking the name up again:
						// the row at sorted position 5 stores its name, then
						// getlanguage_code_Index returns that name's unsorted position to read the
						// code.
						editor.putString("cloudocrlanguag_country", languageList
								.get(position).getCountry_name());
						editor.putString("cloudocrlanguag_code",
										 mapp.cloudocrOptionalStr_code[getlanguage_code_Index(mapp,languageList
												 .get(position).getCountry_name())]);
						editor.commit();
						// Both UI targets are optional; the code label is shown upper-cased, e.g.
						// "eng" becomes "ENG".
						if ( ocrtext_language_select != null) {
							ocrtext_language_select.setText(preferences.getString("cloudocrlanguag_code", "eng").toUpperCase());
						}
						if (setting_cloudocrlanguaged != null) {
							setting_cloudocrlanguaged.setSummary(preferences.getString("cloudocrlanguag_country","English - eng"));
						}
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 104;
							mHandler.sendMessage(msg);
						}
						// The check mark moves to the tapped row before dismissing, so the shared
						// row objects reflect the new choice.
						for (int i = 0; i < languageList.size(); i++) {
							languageList.get(i).setCheck(false);
						}
						languageList.get(position).setCheck(true);
						cloudOCRLangguageAdapter.notifyDataSetChanged();
						languaged.dismiss();
					}

				});
	}
	
	/**
	 * mHandler is stored so all-pages mode can be told with message 3 when the batch task
	 * succeeds.
	 */
	public SpaceOCRapiTools(Activity mActivity, MyApplication mapp,SharedPreferences preferences,
							  ArrayList<String> imagepath_list, String compressJpeg_Path, Handler mHandler){
		this.mActivity = mActivity;
		this.mapp = mapp;
		this.mHandler = mHandler;
		this.preferences = preferences;
		this.imagepath_list = imagepath_list;
		this.compressJpeg_Path = compressJpeg_Path;
	}
	
	private Handler mHandler;
	/**
	 * Starts the batch only when a connection is reported, passing the string stored under
	 * "space_ocr_api", the language code (default "eng") and this object as callback receiver;
	 * showOCRApiAgainEndPointDialog calls this again to retry.
	 */
	public void setOCRRecognizeBatch(){
        if (Utils.isConnectedInternet(mActivity)) {
			new OCR_Batch_AsyncTask(mActivity,preferences.getString("space_ocr_api", ""),false,imagepath_list,compressJpeg_Path,preferences.getString("cloudocrlanguag_code", "eng"),this,preferences).execute();
        } else {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.networkisnotconnected),
					Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void getOCRCallBackResult(boolean sucess) {
		// On success, all-pages mode only notifies the handler with message 3; single mode hands a
		// new copy of the page paths to the application object and opens OCRTextActivity.
		if(sucess){
			if (preferences.getBoolean("is_OCRTEXT_allpages",false)) {
				if (mHandler != null) {
	            	Message msg = new Message();
	            	msg.what = 3;
	            	mHandler.sendMessage(msg);
		        }
			} else {
				ArrayList<String> strpath_list = new ArrayList<>();
				for(String path: imagepath_list){
					strpath_list.add(path.toString());
				}
				mapp.setOcrjpg_pathlist(strpath_list);
    			Intent intent = new Intent(mActivity,
    					OCRTextActivity.class);
				mActivity.startActivity(intent);
			}
		}else{
			// The application object reports whether the endpoint connection failed; only then is
			// another endpoint offered, otherwise a generic retry message appears.
			if(mapp.getIsocrapi_error()){
                mapp.mFirebaseAnalytics.logEvent("A_spaceocrapi_endpoint_connection_failed", null);
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.thecurrentendpointconnectionfailed),
						Toast.LENGTH_LONG).show();
				showOCRApiAgainEndPointDialog();
			}else{
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.processingerrorpleasetryagain),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showOCRApiAgainEndPointDialog(){
	       // Row labels double as stored values: the chosen label is saved under
	       // "user_setting_endpoint_code" and compared against on the next call.
	       final String[] apiEndPointstr = { "USA", "Europe", "Asia" };
	        defuat_index = 0;
	        // With no saved endpoint the default row comes from the language group, e.g. "ger"
	        // gives 1 (Europe) and "kor" gives 2 (Asia); a saved "Asia" selects row 2 directly,
	        // and an unrecognized saved value leaves row 0.
	        if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
				defuat_index = getCodeIndex(preferences.getString(
						"cloudocrlanguag_code", "eng"));
			} else {
				for (int i = 0; i < 3; i++) {
					if (preferences.getString("user_setting_endpoint_code", "")
							.equals(apiEndPointstr[i])) {
						defuat_index = i;
					}

				}
			}
	        AlertDialog dialog = new AlertDialog.Builder(mActivity)
	                .setTitle(mActivity.getResources().getString(R.string.choosetheclosestendpoint))
	                .setSingleChoiceItems(apiEndPointstr, defuat_index, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Picking a row saves it and reruns the whole batch through
	                        // setOCRRecognizeBatch; Cancel leaves the preference untouched.
	                        dialog.dismiss();
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_setting_endpoint_code", apiEndPointstr[which]);
                            editor.commit();
                            setOCRRecognizeBatch();
	                    }
	                })
	                .setNegativeButton(
							mActivity.getResources().getString(
									R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
	        dialog.show();
	}

	/**
	 * Sorts language codes into the three endpoint rows: 0 for "eng" and any unlisted code, 1 for
	 * the eighteen codes from "bul" to "tur", 2 for "ara", "chs", "cht", "kor" and "jpn".
	 */
	private int getCodeIndex(String code) {
		if ("eng".equals(code)) {
			return 0;// index = 0
		} else if ("bul".equals(code)) {
			return 1;
		} else if ("hrv".equals(code)) {
			return 1;
		} else if ("cze".equals(code)) {
			return 1;
		} else if ("dan".equals(code)) {
			return 1;
		} else if ("dut".equals(code)) {
			return 1;
		} else if ("fin".equals(code)) {
			return 1;
		} else if ("fre".equals(code)) {
			return 1;
		} else if ("ger".equals(code)) {
			return 1;
		} else if ("gre".equals(code)) {
			return 1;
		} else if ("hun".equals(code)) {
			return 1;
		} else if ("ita".equals(code)) {
			return 1;
		} else if ("pol".equals(code)) {
			return 1;
		} else if ("por".equals(code)) {
			return 1;
		} else if ("rus".equals(code)) {
			return 1;
		} else if ("slv".equals(code)) {
			return 1;
		} else if ("spa".equals(code)) {
			return 1;
		} else if ("swe".equals(code)) {
			return 1;
		} else if ("tur".equals(code)) {
			return 1;
		} else if (code.equals("ara")) {
			return 2;
		} else if ("chs".equals(code)) {
			return 2;
		} else if ("cht".equals(code)) {
			return 2;
		} else if ("kor".equals(code)) {
			return 2;
		} else if ("jpn".equals(code)) {
			return 2;
		} else {
			return 0;
		}
	}


	public static void google_ocr_cloud_api(final ArrayList<String> strpath_list, final Activity mActivity, final MyApplication mapp,
                                           final SharedPreferences preferences, final Handler mHandler){
		// The dialog opens at 0% showing the selected country name and stays up until a listener
		// learns from isBatchFinished that the last page is done.
		int page_index = 0;
		showProgressDialog(mActivity, "",
				mActivity.getResources().getString(
                        R.string.processin)
						+ " "
						+ preferences.getString("cloudocrlanguag_country",
                        "English - eng") + " ...", page_index);
        SharedPreferences.Editor editor = preferences.edit();
		// Single-page mode skips pages whose .txt already exists with content, so a rerun submits
		// only new pages and pages left with an empty file. The .txt path replaces everything
		// after the last dot, e.g. "/s/p1.jpg" becomes "/s/p1.txt", so each path needs a dot.
		if (!preferences.getBoolean("is_OCRTEXT_allpages", false)) {
			ArrayList<String> pendingPaths = new ArrayList<>();
			for (String path : strpath_list) {
	            File textDataFile = new File(path.substring(0, path.lastIndexOf(".")) + ".txt");
				if (
						textDataFile.exists() && textDataFile.length() > 0) {
					continue;
				}
				pendingPaths.add(path);
			}

			// Each call only starts an asynchronous task, so this loop returns at once and results
			// arrive through the listeners. With nothing pending no listener would ever run, so
			// the dialog is closed and the results opened here.
			if (pendingPaths.size() > 0) {
				for (int i = 0; i < pendingPaths.size(); i++) {
					recognizegoogleocr(pendingPaths,strpath_list, mActivity, mapp,
							preferences, i, mHandler);
				}
			} else {
				hideProgressDialog(mActivity);
				setGoogle_ocr_result(strpath_list, mapp, mActivity,
						 preferences, mHandler);
			}
            // The running page total grows by the pages actually submitted; process_Batchpages
            // resets it to 0 beforehand. Example: 5 pages with 2 already done adds 3.
            editor.putInt("each_ocr_number_pages", preferences.getInt("each_ocr_number_pages", 0) + pendingPaths.size());
            editor.commit();
		} else {
			// All-pages mode resubmits every page, even those with saved text, and uses
			// strpath_list itself as the batch key in finishedPages.
			for (int i = 0; i < strpath_list.size(); i++) {
				recognizegoogleocr(
						strpath_list,strpath_list, mActivity, mapp,
						preferences, i, mHandler);
			}
			
            editor.putInt("each_ocr_number_pages", preferences.getInt("each_ocr_number_pages", 0) + strpath_list.size());
            editor.commit();
		}
	}

	// google ocr cloud
    private static void recognizegoogleocr(final ArrayList<String> pendingPaths,
                                     final ArrayList<String> strpath_list,
                                     final Activity mActivity, final MyApplication mapp,
                                     final SharedPreferences preferences,
                                     final int pos, final Handler mHandler) {
		// The image is loaded from the page's file URI; a load failure goes to the IOException
		// branch, which still counts the page.
		try {
			FirebaseVisionImage image;
			image = FirebaseVisionImage.fromFilePath(
					mActivity,
					Uri.fromFile(new File(pendingPaths.get(pos).toString())));

            // The saved language code is given as the only hint; the value "other" selects the
            // recognizer with default options and no hint.
            FirebaseVisionCloudTextRecognizerOptions options = new FirebaseVisionCloudTextRecognizerOptions.Builder()
                    .setLanguageHints(Arrays.asList(preferences.getString("cloudocrlanguag_code", "eng"))).build();
			FirebaseVisionTextRecognizer detector;
			if (preferences.getString("cloudocrlanguag_code","eng").equals("other")) {
				detector = FirebaseVision.getInstance().getCloudTextRecognizer();
			} else {
				detector = FirebaseVision.getInstance().getCloudTextRecognizer(options);
			}

			detector.processImage(image).addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                        @Override
                        public void onSuccess(FirebaseVisionText firebaseVisionText) {
                            // Progress comes from the finished page's position, not from a count
                            // of pages done: pos 1 in a 4-page batch shows (2/4)*100 = 50. Tasks
                            // may finish in any order, so the bar shows whichever page just
                            // finished.
                            showProgressDialog(mActivity, "",
                                    mActivity.getResources().getString(
                                            R.string.processin)
                                            + " "
                                            + preferences.getString("cloudocrlanguag_country",
                                            "English - eng") + " ...",
                                    (int)((pos + 1) * 1.0f / pendingPaths.size() * 100));
                            // Task completed successfully
                            if (firebaseVisionText.getText() != null && !"".equals(firebaseVisionText.getText())) {
								// Null and empty text both produce an empty .txt, so a handled
								// page leaves a file even when nothing was recognized.
								OCRTools.writeSDFile(firebaseVisionText.getText(), pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
							} else {
								OCRTools.writeSDFile("", pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
							}
                            mapp.mFirebaseAnalytics.logEvent("A_GoogleOCR_count", null);

                            // Completion comes once every page of the batch has finished. Both
                            // the success and the failure listener count their page, so the
                            // dialog closes and the results open either way.
                            if (isBatchFinished(pendingPaths)) {
                                hideProgressDialog(mActivity);
                                setGoogle_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
                            }
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Task failed with an exception
                                    mapp.mFirebaseAnalytics.logEvent("A_GoogleOCR_error", null);
                                    showProgressDialog(mActivity, "",
                                            mActivity.getResources().getString(
                                                    R.string.processin)
                                                    + " "
                                                    + preferences.getString("cloudocrlanguag_country",
                                                    "English - eng") + " ...",
                                            (int)((pos + 1) * 1.0f / pendingPaths.size() * 100));
                                    // A failed page still gets an empty .txt and is counted, so
                                    // one error does not keep the dialog open; the empty file also
                                    // makes single-page mode retry that page next time.
                                    OCRTools.writeSDFile("", pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
                                    if (isBatchFinished(pendingPaths)) {
                                        hideProgressDialog(mActivity);
                                        setGoogle_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
                                    }
                                }
                            });

		} catch (IOException e) {
			e.printStackTrace();
			// Counting here keeps the total equal to the batch size when an image cannot be
			// opened; without it the batch would never report finished.
			if (isBatchFinished(pendingPaths)) {
				hideProgressDialog(mActivity);
				setGoogle_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
			}
		}
	}

	/**
	 * After getting the result of OCR
	 * @param strpath_list
	 * Path of picture
	 * @param mapp
	 * @param mActivity
	 * @param preferences
	 * @param mHandler
	 */
    private static void setGoogle_ocr_result(ArrayList<String> strpath_list, MyApplication mapp,
                                            Activity mActivity,
                                            SharedPreferences preferences, Handler mHandler) {

		// All-pages mode leaves navigation to the caller's handler with message 3, sending nothing
		// when the handler is null. Otherwise a new list of the paths, separate from the caller's
		// list, goes to the application object before OCRTextActivity starts.
		if (preferences.getBoolean("is_OCRTEXT_allpages", false)) {
			if (mHandler != null) {
            	Message msg = new Message();
            	msg.what = 3;
            	mHandler.sendMessage(msg);
	        }
		} else {
			ArrayList<String> strpath_list1 = new ArrayList<>();
			for(String path: strpath_list){
				strpath_list1.add(path.toString());
			}
			mapp.setOcrjpg_pathlist(strpath_list1);
			Intent intent = new Intent(mActivity,
                    OCRTextActivity.class);
			mActivity.startActivity(intent);
		}

	}

    private static void showProgressDialog(Activity mActivity, String title,
                                          String message, int page_index) {
        // A dialog is built only when none exists and the activity is not finishing; an existing
        // one is updated only while showing. show() is then called unless the activity is
        // finishing, so no window is attached to a closing activity.
        if (progressDialog == null) {
			if (!mActivity.isFinishing()) {
				progressDialog = new ProgressDialog(mActivity);
				progressDialog.setTitle(title);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Neither back nor outside touches close it, so only hideProgressDialog does; max
				// 100 makes page_index a percentage.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMax(100);
				progressDialog.setProgress(page_index);
			}
		} else if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setMax(100);
			progressDialog.setProgress(page_index);
		}

		if (progressDialog != null) {
			if (!mActivity.isFinishing()) {
				progressDialog.show();
			}
		}
    }

    public static void hideProgressDialog(Activity mActivity) {
        if (progressDialog != null && progressDialog.isShowing()) {
			if (!mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
        }
        // The reference is cleared even when no dismiss happened, so the next showProgressDialog
        // always builds a fresh dialog.
        progressDialog = null;
    }

	/**
	 * Read a text file, each line followed by a newline
	 * @param filePath
	 * @return the file content, or an empty string
	 */
	public static String ReadTxtFile(String filePath) {
		// Each line gets "\n" appended, including the last, so a file "a\nb" yields "a\nb\n". A
		// directory or missing file yields "", and a read error returns whatever was read before
		// it.
		String result = "";
		File file = new File(filePath);
		if (file.isDirectory()) {
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				if (file.exists() && file.isFile()) {
					InputStream instream = new FileInputStream(file);
					// The finally closes the underlying stream even if reading throws; the reader
					// wrappers around it are not closed separately.
					try {
						InputStreamReader inputreader = new InputStreamReader(
								instream);
						BufferedReader buffreader = new BufferedReader(inputreader);
						String line = "";

						while ((line = buffreader.readLine()) != null) {
							result += line + "\n";
						}
					} finally {
						instream.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Scope choice shared by the share dialog's listeners: 1 means the current page, 2 means all
	 * pages.
	 */
	private static int index_cuurent_or_allpages = 1;
	// sharetxt or export dialog
	public static void showTxtOrTextDialog(final String title,
			final ArrayList<String> current_jpg_path,final Activity mActivity
			,final int current_pages, final Handler mHandler,final EditText ocrtextactivity_result_editview,final String compressJpeg_Path,int index,final boolean isimge_Edited) {
		// Reset on each call so a choice from an earlier dialog does not carry over.
		index_cuurent_or_allpages = 1;
		View show_ocr_txt_view = LayoutInflater.from(mActivity).inflate(
				R.layout.share_txt_or_text_dialog, null);
		TextView ocrtiactivity_txt_or_text_title = (TextView) show_ocr_txt_view.findViewById(R.id.ocrtextactiivty_share_or_export_textview);
		
		TextView sharedialog_ocr_txt_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.sharedialog_ocr_txt_textview);
		TextView sharedialog_ocr_text_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.sharedialog_ocr_text_textview);
		TextView sharedialog_ocr_copytoclipboard_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.sharedialog_ocr_copytoclipboard_textview);

		RadioGroup ocrtextactiivty_share_or_export_radiogroup = (RadioGroup) show_ocr_txt_view.findViewById(R.id.ocrtextactiivty_share_or_export_radiogroup);
		final RadioButton ocrtextactiivty_share_or_export_radiobutton1 = (RadioButton) show_ocr_txt_view.findViewById(R.id.ocrtextactiivty_share_or_export_radiobutton1);
		final RadioButton ocrtextactiivty_share_or_export_radiobutton2 = (RadioButton) show_ocr_txt_view.findViewById(R.id.ocrtextactiivty_share_or_export_radiobutton2);
		ocrtextactiivty_share_or_export_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(ocrtextactiivty_share_or_export_radiobutton1.getId()==checkedId){
					index_cuurent_or_allpages = 1;
					
				}else if(ocrtextactiivty_share_or_export_radiobutton2.getId()==checkedId){
					index_cuurent_or_allpages = 2;
					
				}
			}
		});
		// The scope choice is offered whenever the list does not hold exactly one page; with one
		// page it stays 1.
		if(current_jpg_path.size() != 1){
			ocrtextactiivty_share_or_export_radiogroup.setVisibility(View.VISIBLE);
		}else{
			ocrtextactiivty_share_or_export_radiogroup.setVisibility(View.GONE);
		}
		final AlertDialog txtDialog = new AlertDialog.Builder(mActivity).setView(show_ocr_txt_view)
				.create();
		ocrtiactivity_txt_or_text_title.setText(title);
		sharedialog_ocr_txt_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (txtDialog != null) {
					txtDialog.cancel();
				}
				
				ArrayList<Uri> uris = new ArrayList<Uri>();
				
				File txt_file = null;
				if (index_cuurent_or_allpages == 1) 
				{
					// Edited text is exported from the editor. The folder at compressJpeg_Path is
					// emptied or created, then the text is written under the image file name minus
					// its last four characters, e.g. "/s/p3.jpg" gives "p3.txt". The folder path
					// is joined by plain concatenation, so it must end with a separator.
					if(isimge_Edited)
					{
						String txt_file_name = current_jpg_path.get(current_pages).substring(current_jpg_path.get(current_pages).lastIndexOf("/")+1,current_jpg_path.get(current_pages).length()-4);
						File mfileFolder = new File(compressJpeg_Path);
						if (mfileFolder.exists())
						{
							File[] childFile = mfileFolder.listFiles();
							if (childFile != null) 
							{
								for (File child : childFile)
								{
									clearFile(child);
								}
							}
						}
						else 
						{
							mfileFolder.mkdir();
						}
						OCRTools.writeSDFile(ocrtextactivity_result_editview.getText().toString(), compressJpeg_Path + txt_file_name + ".txt");
						txt_file = new File(compressJpeg_Path + txt_file_name + ".txt");
					}
					else
					{
						// An unedited page shares the .txt that recognition already saved beside
						// the image.
						txt_file = new File(
								current_jpg_path.get(current_pages)
										.substring(
												0,
												current_jpg_path.get(current_pages)
														.lastIndexOf("."))
										+ ".txt");
					}
				} 
				else 
				{
					// All pages are joined with a page heading and result label per page and a
					// blank line between pages. The file is named after the first image's parent
					// folder, e.g. "/s/batch1/p1.jpg" gives "batch1.txt", written into the emptied
					// compressJpeg_Path folder.
					String allpages_txt_result = "";
					for (int i = 0; i < current_jpg_path.size(); i++) 
					{
						allpages_txt_result += mActivity.getResources()
								.getString(R.string.page_cas)
								+ " " + (i + 1)
								+ "\n"
								+ mActivity.getResources().getString(
										R.string.textrecognitionresult)
								+ "\n"
								+ ReadTxtFile(current_jpg_path.get(i).substring(0,
										current_jpg_path.get(i).lastIndexOf("."))
										+ ".txt");
						if (i != current_jpg_path.size() - 1) {
							allpages_txt_result += "\n\n";
						}
					}
					String file_name_strings = current_jpg_path.get(0).substring(0,
							current_jpg_path.get(0).lastIndexOf("/"));
					String folderName = file_name_strings.substring(
							file_name_strings.lastIndexOf("/") + 1,
							file_name_strings.length());
					File mfileFolder = new File(compressJpeg_Path);
					if (mfileFolder.exists()) 
					{
						File[] childFile = mfileFolder.listFiles();
						if (childFile != null) 
						{
							for (File child : childFile) 
							{
								clearFile(child);
							}
						}
					} 
					else 
					{
						mfileFolder.mkdir();
					}
					OCRTools.writeSDFile(allpages_txt_result, compressJpeg_Path + folderName
							+ ".txt");
					txt_file = new File(compressJpeg_Path + folderName + ".txt");
				}
				// From API 24 a file handed to another app must go through a content URI, here
				// from the package's ".fileprovider" authority; older versions pass a plain file
				// URI.
				if (android.os.Build.VERSION.SDK_INT >= 24) {
					uris.add(FileProvider.getUriForFile(mActivity,
							mActivity.getPackageName() + ".fileprovider", txt_file));
				} else {
					uris.add(Uri.fromFile(txt_file));
				}
				Intent ctIntent = new Intent(Intent.ACTION_SEND);
				ctIntent.setType("application/text");
				ctIntent.putExtra(Intent.EXTRA_SUBJECT, txt_file.getName());
				ctIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0));
				String share_or_export_title = mActivity.getResources().getString(
						R.string.sharetextfile);
				// The chooser title follows the label the dialog was opened with; any title other
				// than share or export keeps the share wording.
				if (title.equals(mActivity.getResources().getString(
						R.string.share))) {
					share_or_export_title = mActivity.getResources().getString(
							R.string.sharetextfile);
				} else if (title.equals(mActivity.getResources().getString(
						R.string.export))) {
					share_or_export_title = mActivity.getResources().getString(
							R.string.exporttxtfile);
				}
				mActivity.startActivity(Intent.createChooser(ctIntent,
						share_or_export_title));

			}
		});

		sharedialog_ocr_text_textview
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (txtDialog != null) {
							txtDialog.cancel();
						}
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						// For the current page, index 1 shares the editor's text and index 2 the
						// saved .txt; any other index sends no text.
						if (index_cuurent_or_allpages == 1) {
							if (index == 1) {
								shareIntent.putExtra(Intent.EXTRA_TEXT, ocrtextactivity_result_editview.getText().toString());
							}else if (index == 2) {
								shareIntent.putExtra(Intent.EXTRA_TEXT, ReadTxtFile(current_jpg_path.get(current_pages).substring(0,
										current_jpg_path.get(current_pages).lastIndexOf("."))
										+ ".txt"));
							}
						} else {
							// All-pages text is assembled the same way as the file export and sent
							// as plain text.
							String allpages_txt_result = "";
							for (int i = 0; i < current_jpg_path.size(); i++) {
								allpages_txt_result += mActivity.getResources()
										.getString(R.string.page_cas)
										+ " " + (i + 1)
										+ "\n"
										+ mActivity.getResources().getString(
												R.string.textrecognitionresult)
										+ "\n"
										+ ReadTxtFile(current_jpg_path.get(i).substring(0,
												current_jpg_path.get(i).lastIndexOf("."))
												+ ".txt");
								if (i != current_jpg_path.size() - 1) {
									allpages_txt_result += "\n\n";
								}
							}
							shareIntent.putExtra(Intent.EXTRA_TEXT,allpages_txt_result);
						}
					    shareIntent.setType("text/plain");
					    mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getString(
								R.string.share)));
						
					}
				});
		
		sharedialog_ocr_copytoclipboard_textview
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (txtDialog != null) {
							txtDialog.cancel();
						}
						// Message 2 asks the handler to copy the text. When index is 1 the scope
						// (1 or 2) travels in msg.obj, otherwise obj stays null. Unlike the other
						// dialogs here, this listener needs a non-null mHandler.
						Message msg = new Message();
						msg.what = 2;
						if (index == 1) {
							msg.obj = index_cuurent_or_allpages;
						}
						mHandler.sendMessage(msg);
					}
				});
		txtDialog.show();
	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories; results are ignored,
	 * so anything that cannot be deleted simply remains.
	 */
	private static void clearFile(File file) {
		if (file.isDirectory()) {
			File childFile[] = file.listFiles();
			if (childFile != null) {
				for (File f : childFile) {
					clearFile(f);
				}
			}
		}
		file.delete();
	}
	
	public static void process_Batchpages(final Activity mActivity, SharedPreferences preferences,final ArrayList<String> strpath_list,
			final MyApplication mapp, final String compressJpeg_Path,final Handler mHandler){
		// Proceeds when the stored free allowance (default 3) covers the page count or the
		// purchase flag is set. Example: 4 pages, 3 free, no purchase opens SupportUs_Activity
		// instead.
		SharedPreferences.Editor editor = preferences.edit();
		if ((preferences.getInt("currnetOCR_free_page", 3) >= strpath_list
				.size() && !mapp.getIsBuyGoogleAds()) || mapp.getIsBuyGoogleAds()) {
            // The page total is zeroed before each batch; google_ocr_cloud_api then adds the pages
            // it submits.
            editor.putInt("each_ocr_number_pages", 0);
            editor.commit();
			// The engine depends on the saved country's position in cloudocrOptionalStr. Positions
			// 0 to 23 go to the batch task; anything else, including -1 for an unknown name, goes
			// to the Firebase cloud recognizer when online.
			int index = getlanguage_code_Index(mapp, preferences.getString("cloudocrlanguag_country", "English - eng"));
			if(index <= 23 && index >= 0){
				SpaceOCRapiTools tools = new SpaceOCRapiTools(mActivity, mapp, preferences, strpath_list, compressJpeg_Path, mHandler);
				tools.setOCRRecognizeBatch();
			}else if (com.welrodor.utils.Utils.isConnectedInternet(mActivity)) {
				google_ocr_cloud_api(strpath_list, mActivity, mapp,
						preferences, mHandler);
			} else {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
			}

        } else {
			mActivity.startActivity(new Intent(mActivity,
                    SupportUs_Activity.class));
        }
	}

	public static void recognizeMonth(String currentImage_path, Handler mHandler, Activity mActivity, MyApplication mapp, int cloudocr) {
        // Type 1 means a .txt already sits beside the image, which adds the result entry to the
        // dialog. Existence alone counts, so an empty file from a failed run still gives 1.
        textDataPath = currentImage_path.substring(0,
                currentImage_path.lastIndexOf(".")) + ".txt";
        File textDataFile = new File(textDataPath);
        if (!textDataFile.exists()) {
			showOCRResultandpageDialog(0, currentImage_path, mHandler, mActivity, mapp, cloudocr);
        } else {
			showOCRResultandpageDialog(1, currentImage_path, mHandler, mActivity, mapp, cloudocr);
        }
	}


	public static void showOCRResultandpageDialog(int type, final String currentImage_path, final Handler mHandler, final Activity mActivity, final MyApplication mapp, int cloudocr) {
		View show_ocr_txt_view = LayoutInflater.from(mActivity).inflate(
				R.layout.result_and_fullpage_dialog, null);
		TextView result_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.recognition_result_textview);
		if (type == 1) {
			result_textview.setVisibility(View.VISIBLE);
		} else {
			result_textview.setVisibility(View.GONE);
		}
		TextView cloudocr_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.cloudocr_textview);
		TextView googlelocal_ocr_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.googlelocal_ocr_textview);
		RelativeLayout googlelocal_ocr_relativelayout = (RelativeLayout) show_ocr_txt_view
				.findViewById(R.id.googlelocal_ocr_relativelayout);
		googlelocal_ocr_textview.setText(mActivity.getResources().getString(R.string.localfastrecognition) + " (" +mActivity.getResources()
				.getString(R.string.free) + ")");
		final AlertDialog txtDialog = new AlertDialog.Builder(mActivity).setView(show_ocr_txt_view)
				.create();
		result_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtDialog != null) {
					txtDialog.cancel();
				}
				// The result entry posts 10000 when cloudocr is 0 and 100 when it is 1; other
				// values post nothing.
				if (cloudocr == 0) {
					Message msg = new Message();
					msg.what = 10000;
					mHandler.sendMessage(msg);
				} else if (cloudocr == 1) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		cloudocr_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtDialog != null) {
					txtDialog.cancel();
				}
				// Both engine rows post 10001 first when cloudocr is 0, record the engine on the
				// application object (1 cloud, 0 local) and open Recognize_crop_image_Activity
				// with a one-item "IMAGEPATH_list".
				if (cloudocr == 0) {
					Message msg = new Message();
					msg.what = 10001;
					mHandler.sendMessage(msg);
				}
				mapp.setOcr_type_local_cloud(1);
				Intent intent = new Intent(mActivity,
						Recognize_crop_image_Activity.class);
				ArrayList<String> image_path_list = new ArrayList<>();
				image_path_list.clear();
				image_path_list.add(currentImage_path);
				intent.putStringArrayListExtra("IMAGEPATH_list",
						image_path_list);
				mActivity.startActivity(intent);
			}
		});
		googlelocal_ocr_relativelayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (txtDialog != null) {
							txtDialog.cancel();
						}
						if (cloudocr == 0) {
							Message msg = new Message();
							msg.what = 10001;
							mHandler.sendMessage(msg);
						}
						mapp.setOcr_type_local_cloud(0);
						Intent intent = new Intent(mActivity,
								Recognize_crop_image_Activity.class);
						ArrayList<String> image_path_list = new ArrayList<>();
						image_path_list.clear();
						image_path_list.add(currentImage_path);
						intent.putStringArrayListExtra("IMAGEPATH_list",
								image_path_list);
						mActivity.startActivity(intent);
					}
				});
		txtDialog.show();
	}

    /**
     * Same deletion as clearFile; its recursion goes through clearFile, so children are still
     * removed before their parent.
     */
    private static void clearFile_file(File file) {
        if (file.isDirectory()) {
			File childFile[] = file.listFiles();
			if (childFile != null) {
				for (File f : childFile) {
					clearFile(f);
				}
			}
        }
        file.delete();
    }

	/**
	 *
	 * Delete the JPG picture path
	 * and the OCR path
	 *
	 * @param mActivity
	 * @param mapp
	 * @param preferences
	 */
    public static void ClearJPGandOCRText(Activity mActivity, MyApplication mapp, SharedPreferences preferences) {
        // Empties the compressed-image folder given by StorageUtils but keeps the folder itself,
        // creating it when absent.
        File mfileFolder = new File(StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences));
        if (mfileFolder.exists()) {
			File[] childFile = mfileFolder.listFiles();
			if (childFile != null) {
				for (File childfile : childFile) {
					clearFile_file(childfile);
				}
			}
        } else {
			mfileFolder.mkdir();
        }

    }

	public static void google_local_ocr_only_supports_Latin(final ArrayList<String> strpath_list, final Activity mActivity, final MyApplication mapp,
			final SharedPreferences preferences, final Handler mHandler) {
		// Follows google_ocr_cloud_api with the on-device recognizer, except that submission runs
		// on a new thread and no page total is updated.
		showProgressDialog(mActivity, "",
                mActivity.getResources().getString(
                        R.string.processin)
                        + "  ...", 0);
		if (!preferences.getBoolean("is_OCRTEXT_allpages", false)) {
			final ArrayList<String> pendingPaths = new ArrayList<>();
			for (String path : strpath_list) {
	            File textDataFile = new File(path.substring(0, path.lastIndexOf(".")) + ".txt");
				if (
						textDataFile.exists() && textDataFile.length() > 0) {
					continue;
				}
				pendingPaths.add(path);
			}

			// If every page already has text, nothing is submitted, so the dialog closes and the
			// results open immediately on the calling thread.
			if (pendingPaths.size() > 0) {
				// The thread only submits work. Task listeners registered without an executor run
				// on the main thread, so the results and UI updates come back there.
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < pendingPaths.size(); i++) {
							recognize_google_local_ocr(pendingPaths,strpath_list, mActivity, mapp,
                                    preferences, i, mHandler);
						}
					}
				}).start();
			} else {
				hideProgressDialog(mActivity);
				setGoogle_local_ocr_result(strpath_list, mapp, mActivity,
                        preferences, mHandler);
			}
		} else {
			// All-pages mode uses strpath_list as the batch key and reprocesses every page.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < strpath_list.size(); i++) {
						recognize_google_local_ocr(strpath_list,strpath_list, mActivity, mapp,
                                preferences, i, mHandler);
					}
				}
			}).start();
			
		}
	}

    /**
     * @param pendingPaths
     * Array for batch identification
     * @param pos
     * Which one is currently identified
     * @param mHandler
     */
    private static void recognize_google_local_ocr(final ArrayList<String> pendingPaths, final ArrayList<String> strpath_list, final Activity mActivity, final MyApplication mapp,
                                                    final SharedPreferences preferences, final int pos, final Handler mHandler) {
		try {
			// Image load failures throw IOException here, on the submitting thread.
			InputImage image = InputImage.fromFilePath(mActivity, Uri.fromFile(new File(pendingPaths.get(pos).toString())));
			// getClient() with no options returns the default on-device recognizer; no language
			// hint is used on this path.
			TextRecognizer recognizer = TextRecognition.getClient();

			recognizer.process(image)
					.addOnSuccessListener(new OnSuccessListener<Text>() {
						@Override
						public void onSuccess(Text visionText) {
							// Progress uses page position as in the cloud path: pos 2 of 3 shows
							// (3/3)*100 = 100.
							showProgressDialog(mActivity, "",
                                    mActivity.getResources().getString(
                                            R.string.processin)
                                            + " ...",
                                    (int) ((pos + 1) * 1.0f / pendingPaths.size() * 100));
							// Task completed successfully
                            if (visionText.getText() != null && !"".equals(visionText.getText())) {
								OCRTools.writeSDFile(visionText.getText(), pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
							} else {
								OCRTools.writeSDFile("", pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
							}
                            mapp.mFirebaseAnalytics.logEvent("A_GoogleLocalOCR_count", null);
                            if (isBatchFinished(pendingPaths)) {
                                hideProgressDialog(mActivity);
                                setGoogle_local_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
                            }
						}
					})
					.addOnFailureListener(
							new OnFailureListener() {
								@Override
                                public void onFailure(Exception e) {
                                    Log.i("TAG", "========onFailure========" + e.getLocalizedMessage() + " " + e.getMessage());
									// Task failed with an exception
                                    mapp.mFirebaseAnalytics.logEvent("A_GoogleLocalOCR_error", null);
                                    showProgressDialog(mActivity, "",
                                            mActivity.getResources().getString(
                                                    R.string.processin)
                                                    + "  ...",
                                            (int) ((pos + 1) * 1.0f / pendingPaths.size() * 100));
                                    // A failed page gets an empty .txt and is counted, so the
                                    // batch still completes and single-page mode retries it next
                                    // time.
                                    OCRTools.writeSDFile("", pendingPaths.get(pos).toString().substring(0, pendingPaths.get(pos).toString().lastIndexOf(".")) + ".txt");
                                    if (isBatchFinished(pendingPaths)) {
                                        hideProgressDialog(mActivity);
                                        setGoogle_local_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
                                    }

								}
							});

		} catch (IOException e) {
			e.printStackTrace();
			if (isBatchFinished(pendingPaths)) {
				// This catch runs on the worker thread, unlike the listeners, so closing the
				// dialog and opening results is posted to the main thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog(mActivity);
						setGoogle_local_ocr_result(strpath_list, mapp, mActivity, preferences, mHandler);
					}
				});
			}
		}

	}

    /**
     * After getting the result of OCR
     * @param strpath_list
     * Path of picture
     * @param mHandler
     */
    private static void setGoogle_local_ocr_result(ArrayList<String> strpath_list,
                                                           MyApplication mapp,
                                                           Activity mActivity,
                                                           SharedPreferences preferences,
                                                           Handler mHandler) {
        // Like setGoogle_ocr_result, but also records engine 0 on the application object before
        // opening OCRTextActivity.
        if (preferences.getBoolean("is_OCRTEXT_allpages", false)) {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 3;
                mHandler.sendMessage(msg);
            }
        } else {
            ArrayList<String> strpath_list1 = new ArrayList<>();
            for (String path : strpath_list) {
                strpath_list1.add(path.toString());
            }
            mapp.setOcrjpg_pathlist(strpath_list1);

            mapp.setOcr_type_local_cloud(0);
            Intent intent = new Intent(mActivity,
                    OCRTextActivity.class);
            mActivity.startActivity(intent);
        }

    }
    public static void showCloudOCR_google_local_Dialog(final Handler mHandler,final Context context){
		View show_ocr_txt_view = LayoutInflater.from(context).inflate(
				R.layout.result_and_fullpage_dialog, null);
		TextView recognition_result_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.recognition_result_textview);
		recognition_result_textview.setText(context.getResources().getString(R.string.recognize_result));
		// Reuses the result/engine layout with the result entry hidden, leaving the two engine
		// choices: cloud posts 106, local posts 107, and with a null handler a tap only closes the
		// dialog.
		recognition_result_textview.setVisibility(View.GONE);

		TextView cloudocr_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.cloudocr_textview);
		TextView googlelocal_ocr_textview = (TextView) show_ocr_txt_view
				.findViewById(R.id.googlelocal_ocr_textview);
		RelativeLayout googlelocal_ocr_relativelayout = (RelativeLayout) show_ocr_txt_view
				.findViewById(R.id.googlelocal_ocr_relativelayout);

		cloudocr_textview.setText(context.getResources().getString(R.string.cloudocr));
		googlelocal_ocr_textview.setText(context.getResources().getString(R.string.localfastrecognition) + " (" +
				context.getResources().getString(R.string.free) + ")");
		final AlertDialog txtDialog = new AlertDialog.Builder(context).setView(show_ocr_txt_view)
				.create();
		cloudocr_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtDialog != null) {
					txtDialog.cancel();
				}
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 106;
					mHandler.sendMessage(msg);
				}
			}
		});

		googlelocal_ocr_relativelayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (txtDialog != null) {
							txtDialog.cancel();
						}
						if (mHandler != null) {
							Message msg = new Message();
							msg.what = 107;
							mHandler.sendMessage(msg);
						}
					}
				});
		txtDialog.show();
	}
}
