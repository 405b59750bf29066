/*
 * Shows one image, whose path comes from the launching intent, in a zoomable view, and offers
 * share, print and email actions from an overflow popup. Sharing and emailing first ask whether to
 * send the JPEG itself or a PDF; printing always goes through the PDF. createPDF draws the image
 * onto an A4 page on a background thread, then posts message 100 to the main-thread handler, which
 * hides the progress dialog and calls sharePDF with the same action code. The code set by the menu
 * item (0 share, 1 print, 3 email) passes unchanged along this chain. createPDF and sharePDF each
 * build the PDF path the same way, so the two expressions must stay identical.
 */
package com.welrodor.simpleapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welrodor.utils.Utils;
import com.google.android.gms.common.util.IOUtils;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.MyPrintDocumentAdapter;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Each instance adds itself to MyApplication.activityList on creation and serves as the click
 * listener for the back and more icons.
 */
public class ShowImage_Activity extends BaseActivity implements OnClickListener {
	private ImageView edit_photo_back, edit_photo_more;
	private TextView edit_photo_title_textview;
	/**
	 * Set to this in onCreate and used throughout as the Context and as the listener.
	 */
	private ShowImage_Activity mActivity;
	private MyApplication mapp;
	private PrintManager printManager;
	private Intent mailIntentshare;
	/**
	 * imagefilepath holds the "IMAGEPATH" extra. path_fax_receipt is the PDF output prefix and is
	 * joined to a file name with no separator added here.
	 */
	private String imagefilepath, path_fax_receipt;
	private ImageViewTouch imageview1;
	/**
	 * Loaded in initView and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// no title
		MyApplication.activityList.add(this);
		mActivity = this;
		mapp = MyApplication.getApplication(mActivity);
		preferences = StorageUtils.getpreferences(mActivity);
		editor = preferences.edit();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_showimage);

		path_fax_receipt = StorageUtils.getpath_fax_receipt(mActivity, mapp,
				preferences);
		// With no extras at all, the activity finishes before initView runs, so no view or image
		// setup happens.
		Bundle b = getIntent().getExtras();
		if (b == null) {
			finish();
			return;
		} else
			imagefilepath = b.getString("IMAGEPATH");
		initView();
	}

	private void initView() {
		edit_photo_back = (ImageView) findViewById(R.id.edit_photo_back);
		edit_photo_more = (ImageView) findViewById(R.id.edit_photo_more);
		edit_photo_title_textview = (TextView) findViewById(R.id.edit_photo_title_textview);
		// The stored mode decides the header. Mode 1, also used when the preference is unset,
		// shows the file name and hides the more button. Mode 2 shows the fax receipt title and
		// the more button, which is the only way to reach the share, print and email actions. Any
		// other value leaves both as the layout defines them.
		if (preferences.getInt("ShowImage_Activity", 1) == 1) {
			// Takes the text after the last "/", so "/x/y/scan1.jpg" gives "scan1.jpg". A path
			// with no "/" gives lastIndexOf -1 and the whole string.
			edit_photo_title_textview.setText(imagefilepath.substring(
					imagefilepath.lastIndexOf("/") + 1, imagefilepath.length()));
			edit_photo_more.setVisibility(View.GONE);			
		} else if (preferences.getInt("ShowImage_Activity", 1) == 2) {
			edit_photo_title_textview.setText(mActivity.getResources()
					.getString(R.string.faxreceipt));
			edit_photo_more.setVisibility(View.VISIBLE);			
		}

		imageview1 = (ImageViewTouch) findViewById(R.id.imageview1);
		imageview1.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		imageview1.setBackgroundResource(R.color.white);
		edit_photo_back.setOnClickListener(mActivity);
		edit_photo_more.setOnClickListener(mActivity);

		// A null result means the image could not be loaded; the view stays empty and only a toast
		// is shown.
		bitmap = Utils.getSDCardImg(imagefilepath);
		if (bitmap != null) {
			imageview1.setImageBitmap(bitmap);
		} else {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.filenotexist),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_photo_back:
			finish();
			break;
		case R.id.edit_photo_more:
			initPopuptWindow();
			// Shifts the popup up by 48dp over its anchor; at density 2.0 that is -96 px.
			popupWindow.showAsDropDown(v, 0, -dip2px(48));
			break;
		}
	}

	/**
	 * Rebuilt on every open. Every dismissal path also sets it to null, so a stale popup is never
	 * reused.
	 */
	private PopupWindow popupWindow;

	private void initPopuptWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.pdfview_more_popu, null, false);
		popupWindow = new PopupWindow(mActivity);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		int width = localDisplayMetrics.widthPixels;
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Popup width is a fraction of screen width: 2/5 on a tablet in portrait, 2/7 on a tablet
		// in landscape, 3/5 on a phone. For example, 1080 px on a phone gives 648 px.
		if (mapp.isPad()) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				popupWindow.setWidth(width * 2 / 5);
			else
				popupWindow.setWidth(width * 2 / 7);
		} else
			popupWindow.setWidth(width * 3 / 5);
		// A background drawable lets outside touches and the back key dismiss the popup together
		// with the outside-touchable and focusable flags.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(view);

		// Any touch on the content dismisses and clears the popup. Returning false leaves the
		// event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if ((popupWindow != null) && (popupWindow.isShowing()))
					popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});
		final TextView share = (TextView) view.findViewById(R.id.main_more_share);
		// Share, print and email are hidden when there is no image path, because each action
		// builds file names from it.
		if (imagefilepath == null) {
			share.setVisibility(View.GONE);
		} else {
			share.setVisibility(View.VISIBLE);
		}
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((popupWindow != null) && (popupWindow.isShowing()))
					popupWindow.dismiss();
				popupWindow = null;
				// Code 0 means a generic share, picked in the format dialog.
				showPdf_or_imagejpeg_SelectDailog(0);
			}
		});
		final TextView print = (TextView) view.findViewById(R.id.main_more_print);
		if (imagefilepath == null) {
			print.setVisibility(View.GONE);
		} else {
			print.setVisibility(View.VISIBLE);
		}
		print.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((popupWindow != null) && (popupWindow.isShowing()))
					popupWindow.dismiss();
				popupWindow = null;
				// Print skips the format dialog and always renders the PDF first, using code 1.
				createPDF(1);
			}
		});
		TextView email = (TextView) view.findViewById(R.id.main_more_email);
		if (imagefilepath == null) {
			email.setVisibility(View.GONE);
		} else {
			email.setVisibility(View.VISIBLE);
		}
		email.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((popupWindow != null) && (popupWindow.isShowing()))
					popupWindow.dismiss();
				popupWindow = null;
				// Code 3 leads to the email chooser in both shareImage and sharePDF.
				showPdf_or_imagejpeg_SelectDailog(3);
			}
		});
		LinearLayout more_pop2_ll = (LinearLayout) view
				.findViewById(R.id.more_pop2_ll);
		more_pop2_ll.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View keyView, int keyCode,
					KeyEvent keyEvent) {
				// The popup is dismissed only for a key-down with code 4. The field is cleared on
				// every key event, whatever the key.
				if ((keyEvent.getAction() == 0)
						&& (keyCode == 4)) {
					if ((popupWindow != null) && (popupWindow.isShowing()))
						popupWindow.dismiss();
				}
				popupWindow = null;
				return false;
			}
		});
	}

	/**
	 * method to choose which file type to share
	 */
	protected void showPdf_or_imagejpeg_SelectDailog(final int Pdf_type_int) {
		// The action code is passed unchanged to createPDF or to shareImage, depending on which
		// format row the user taps.
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.fax_share_pdf_or_jpeg_size_dialog, null);
		LinearLayout pdflinearLayout = (LinearLayout) view
				.findViewById(R.id.fax_sharedialog_pdf_textview_linearlayout);
		LinearLayout jpegimagelinearLayout = (LinearLayout) view
				.findViewById(R.id.fax_sharedialog_jpegimage_textview_linearlayout);
		final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setView(view).create();
		pdflinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the action starts, so it does not stay above the
				// chooser or the progress dialog.
				if (alertDialog != null) {
					alertDialog.cancel();
				}
				createPDF(Pdf_type_int);
			}
		});
		jpegimagelinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.cancel();
				}
				shareImage(Pdf_type_int);
			}
		});
		alertDialog.show();
	}

	private void shareImage(int Pdf_type_int) {
		final ArrayList<Uri> files;
		files = new ArrayList<Uri>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkURI = FileProvider.getUriForFile(mActivity, getPackageName()
					+ ".fileprovider", new File(imagefilepath));
			files.add(apkURI);
		} else {
			files.add(Uri.fromFile(new File(imagefilepath)));
		}
		Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		email.putExtra(Intent.EXTRA_SUBJECT, "Simple Fax");
		email.setType("image/jpeg");
		// Only codes 0 and 3 start an activity. Both set the subject to the fax receipt string, a
		// space and the file name; any other code does nothing.
		switch (Pdf_type_int) {
		case 0:
			mailIntentshare = new Intent(Intent.ACTION_SEND);
			mailIntentshare.setType("image/jpeg");
			mailIntentshare.putExtra(
					Intent.EXTRA_SUBJECT,
					mActivity.getResources().getString(R.string.faxreceipt)
							+ " "
							+ imagefilepath.substring(imagefilepath
									.lastIndexOf("/") + 1,
									imagefilepath.length()));
			mailIntentshare.putExtra(Intent.EXTRA_STREAM, (Parcelable) files.get(0));
			startActivity(Intent.createChooser(mailIntentshare,
					"Share JPEG file"));
			break;
		case 3:
			// 分享电子邮件
			mailIntentshare = new Intent(Intent.ACTION_SEND);
			mailIntentshare.setType("image/jpeg");
			mailIntentshare.putExtra(
					Intent.EXTRA_SUBJECT,
					mActivity.getResources().getString(R.string.faxreceipt)
							+ " "
							+ imagefilepath.substring(imagefilepath
									.lastIndexOf("/") + 1));
			mailIntentshare.putExtra(Intent.EXTRA_STREAM, (Parcelable) files.get(0));
			startActivity(Intent.createChooser(mailIntentshare, "Email"));
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on the main thread after createPDF finishes. It rebuilds the PDF path and does nothing
	 * if the file is missing, for example when createPDF deleted a failed output.
	 */
	private void sharePDF(int Pdf_type_int) {
		Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);
		email.putExtra(
				Intent.EXTRA_SUBJECT,
				mActivity.getResources().getString(com.karumi.dexter.R.string.app_name));
		email.setType("application/pdf");
		File pdffile;

		final ArrayList<Uri> files;
		files = new ArrayList<Uri>();

		// With path_fax_receipt "/out/" and imagefilepath "/a/scan.jpg", this gives
		// "/out/scan.pdf". replace removes every ".jpg", so "a.jpg.jpg" becomes "a.pdf".
		String pdfviewer_title = path_fax_receipt
				+ imagefilepath.substring(imagefilepath.lastIndexOf("/") + 1)
						.replace(".jpg", "") + ".pdf";
		pdffile = new File(pdfviewer_title);
		if (pdffile.exists()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkURI = FileProvider.getUriForFile(mActivity,
						getPackageName() + ".fileprovider", pdffile);
				files.add(apkURI);
			} else {
				files.add(Uri.fromFile(pdffile));
			}

			switch (Pdf_type_int) {

			case 0:
				mailIntentshare = new Intent(Intent.ACTION_SEND);
				mailIntentshare.setType("application/pdf");
				mailIntentshare.putExtra(
						Intent.EXTRA_SUBJECT,
						mActivity.getResources().getString(R.string.faxreceipt)
								+ " "
								+ imagefilepath.substring(
										imagefilepath.lastIndexOf("/") + 1)
										.replace(".jpg", "") + ".pdf");
				if (files.size() > 0) {
					mailIntentshare.putExtra(Intent.EXTRA_STREAM,
							(Parcelable) files.get(0));
				}
				startActivity(Intent.createChooser(mailIntentshare,
						"Share PDF file"));
				break;
			case 1:
				// The path, the name and a page count of 1 are stored on the application object,
				// which is then handed to the print adapter.
				mapp.setPdf_path(pdfviewer_title);
				mapp.setPdf_Name(imagefilepath.substring(
						imagefilepath.lastIndexOf("/") + 1).replace(".jpg", ""));
				mapp.setPdf_pages(1);
				try {
					printManager = (PrintManager) mActivity
							.getSystemService(Context.PRINT_SERVICE);
					// Any exception while getting the print service or starting the job ends in a
					// printing-error toast instead of a crash.
					printManager.print(mapp.getPdf_Name(),
							new MyPrintDocumentAdapter(mapp), null);
				} catch (Exception e2) {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.printingerror),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Code 2 hands the URI list to Utils.findAndGotoApp1 together with a package name.
				Utils.findAndGotoApp1(mActivity, "com.renreria.fax", files);
				break;
			case 3:
				mailIntentshare = new Intent(Intent.ACTION_SEND);
				mailIntentshare.setType("application/pdf");
				mailIntentshare.putExtra(
						Intent.EXTRA_SUBJECT,
						mActivity.getResources().getString(R.string.faxreceipt)
								+ " "
								+ imagefilepath.substring(
										imagefilepath.lastIndexOf("/") + 1)
										.replace(".jpg", "") + ".pdf");
				if (files.size() > 0) {
					mailIntentshare.putExtra(Intent.EXTRA_STREAM,
							(Parcelable) files.get(0));
				}
				startActivity(Intent.createChooser(mailIntentshare, "Email"));
				break;
			default:
				break;
			}
		}
	}

	private void createPDF(final int Pdf_type_int) {
		// The progress dialog stays up until the handler receives message 100.
		showProgressDialog("", mActivity.getResources().getString(
				R.string.processin)
				+ "...");
		new Thread(new Runnable() {
			private PdfWriter writer;

			public void run() {
				Rectangle rectangle = PageSize.A4;
				Document document = new Document(rectangle);
				File pdfFile = new File(path_fax_receipt
						+ imagefilepath.substring(
								imagefilepath.lastIndexOf("/") + 1)
								.replace(".jpg", "") + ".pdf");
				FileOutputStream out = null;
				boolean written = false;
				try {
					this.writer = PdfWriter.getInstance(document,
							out = new FileOutputStream(pdfFile));
					document.open();
					Image image = Image.getInstance(imagefilepath);
					// The image is scaled down only if its width or height reaches the page size;
					// smaller images keep their own size. A 1000x500 image on A4 (595x842 points)
					// fits to 595x297.5.
					if ((image.getWidth() >= document.getPageSize().getWidth() || image
							.getHeight() >= document.getPageSize().getHeight())) {
						image.scaleToFit(document.getPageSize());
					}
					// Centres the scaled image. In the 595x297.5 example, x = 0 and y = (842 -
					// 297.5) / 2 = 272.25.
					image.setAbsolutePosition(
							(document.getPageSize().getWidth() - image
									.getScaledWidth()) / 2,
							(document.getPageSize().getHeight() - image
									.getScaledHeight()) / 2);
					document.add(image);
					// Set only after the image has been added, so any earlier exception leaves it
					// false.
					written = true;
				} catch (DocumentException de) {
					System.err.println(de.getMessage());
				} catch (IOException ioe) {
					System.err.println(ioe.getMessage());
				} finally {
					// The document is closed only when the writer exists and its page has content.
					// The output stream is always closed.
					if (this.writer != null && this.writer.getPageNumber() != 0) {
						if (!this.writer.isPageEmpty()) {
							document.close();
						}
					}
					IOUtils.closeQuietly(out);
				}
				// A failed file is removed, so the existence check in sharePDF skips it instead of
				// sending a broken PDF.
				if (!written) {
					pdfFile.delete();
				}

				// Sent whether or not the PDF was written. sharePDF then decides from the file's
				// existence.
				Message msg = new Message();
				msg.what = 100;
				msg.obj = Pdf_type_int;
				handler.sendMessage(msg);
			}

		}).start();
	}

	/**
	 * Created with no looper while the activity is being constructed, so it is bound to the main
	 * thread's looper, where sharePDF and the dialog calls must run.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				hideProgressDialog();
				sharePDF((Integer) msg.obj);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check avoids recycling twice. The view must not draw this bitmap after recycling.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private int dip2px(float f) {
		float f2 = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel; 48dp at
		// density 1.5 gives 72.
		return (int) (f * f2 + 0.5F);
	}

	private ProgressDialog progressDialog;

	/**
	 * Creates an indeterminate, non-cancelable dialog when none exists. An existing dialog that is
	 * showing only gets its texts updated.
	 */
	private void showProgressDialog(String Title, String Message) {
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(mActivity, Title, Message,
					true, false);
		else if (progressDialog.isShowing()) {
			progressDialog.setTitle(Title);
			progressDialog.setMessage(Message);
		}
		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()
				&& !mActivity.isFinishing()) {
			progressDialog.dismiss();
		}
		// Cleared even when dismissal was skipped because the activity is finishing, so the next
		// show builds a fresh dialog.
		progressDialog = null;
	}

}
