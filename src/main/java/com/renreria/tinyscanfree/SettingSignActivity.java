/*
 * A landscape, untitled screen where the user draws a signature on a LinePathView11 canvas and
 * saves it as a PNG file under a storage directory supplied by StorageUtils. On start it reads the
 * stored pen type, colour and width indices from SharedPreferences and applies them to the canvas.
 * If a signature file already exists, it shows that image and hides the drawing tools until Reset
 * is pressed. Done saves the drawing, but only if the canvas was touched, and returns RESULT_OK.
 * Three single-choice dialogs change the pen settings, commit the new index and apply it to the
 * canvas at once.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.BitmapTools;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.Pen_code.LinePathView11;
import com.studio.topscanner.R;

import java.io.File;
import java.io.IOException;

public class SettingSignActivity extends BaseActivity implements View.OnClickListener {

	private ImageView sign_back, sign_done, sign_reset, sign_clear, sign_color, sign_PaintWidth, sign_pen_or_pencil;
	private LinePathView11 sign_view;
	private ImageView sign_showview;
	/**
	 * Directory prefix for the signature file. The file name is appended with no separator added,
	 * so the value from StorageUtils must already end in one.
	 */
	private String path;
	private Context context;

	private SharedPreferences preferences;
	/**
	 * Shared by all three settings dialogs; each uses commit, which writes synchronously, so the
	 * choice is stored before the canvas is updated.
	 */
	private SharedPreferences.Editor editor;

	private MyApplication mapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set horizontal
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// first.
		setContentView(R.layout.activity_settingsign);
		MyApplication.activityList.add(this);
		context = this;
		preferences = StorageUtils.getpreferences(this);
		editor = preferences.edit();

		mapp = MyApplication.getApplication(context);

		// Depends on both preferences and mapp, so those must be assigned first; initView comes
		// after because it checks this path for an existing file.
		path = StorageUtils.getpath_root_signpng(context, mapp, preferences);

		initView();
	}

	private void initView() {
		sign_back = (ImageView) findViewById(R.id.sign_back);

		sign_view = (LinePathView11) findViewById(R.id.sign_view);
		sign_view.setVisibility(View.VISIBLE);

		sign_done = (ImageView) findViewById(R.id.sign_done);

		sign_reset = (ImageView) findViewById(R.id.sign_reset);

		sign_showview = (ImageView) findViewById(R.id.sign_showview);
		sign_showview.setVisibility(View.GONE);

		sign_clear = (ImageView) findViewById(R.id.sign_clear);
		sign_color = (ImageView) findViewById(R.id.sign_color);
		sign_PaintWidth = (ImageView) findViewById(R.id.sign_PaintWidth);
		sign_pen_or_pencil = (ImageView) findViewById(R.id.sign_pen_or_pencil);

		sign_back.setOnClickListener(this);
		sign_done.setOnClickListener(this);
		sign_reset.setOnClickListener(this);
		sign_clear.setOnClickListener(this);
		sign_color.setOnClickListener(this);
		sign_PaintWidth.setOnClickListener(this);
		sign_pen_or_pencil.setOnClickListener(this);

		// Each long-click listener only shows a toast naming the button; returning false leaves
		// the long press unconsumed.
		sign_done.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		sign_reset.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.reset), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		sign_clear.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.clear), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		sign_color.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.color), Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		sign_PaintWidth.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.fontwidth), Toast.LENGTH_SHORT).show();
				return false;
			}
		});

		// Index 0 ("Pencil" in the dialog) passes false and index 1 ("Pen") passes true. Any other
		// stored value skips both setCanvasCode and init here.
		if (preferences.getInt("sign_pen_or_pencil_index", 0) == 0) {
			sign_view.setCanvasCode(false);
			sign_view.init(context);
		} else if (preferences.getInt("sign_pen_or_pencil_index", 0) == 1) {
			sign_view.setCanvasCode(true);
			sign_view.init(context);
		}

		// Colour indices follow the order of the colour dialog's list, defaulting to 0 (black); an
		// index outside 0–5 leaves the view's own colour unchanged.
		switch (preferences.getInt("sign_color_index", 0)) {
		case 0:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.black));
			break;
		case 1:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.red));
			break;
		case 2:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.blue));
			break;
		case 3:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.green));
			break;
		case 4:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.purple));
			break;
		case 5:
			sign_view.setPenColor(ContextCompat.getColor(context, R.color.yellow));
			break;
		}
		// Width indices map to the same values as the width dialog's labels, defaulting to index 1
		// (10); for example, index 5 gives 45. Any other index sets no width.
		switch (preferences.getInt("sign_paintwidth_index", 1)) {
		case 0:
			sign_view.setPaintWidth(6);
			break;
		case 1:
			sign_view.setPaintWidth(10);
			break;
		case 2:
			sign_view.setPaintWidth(20);
			break;
		case 3:
			sign_view.setPaintWidth(30);
			break;
		case 4:
			sign_view.setPaintWidth(40);
			break;
		case 5:
			sign_view.setPaintWidth(45);
			break;
		case 6:
			sign_view.setPaintWidth(50);
			break;
		case 7:
			sign_view.setPaintWidth(60);
			break;
		case 8:
			sign_view.setPaintWidth(70);
			break;
		case 9:
			sign_view.setPaintWidth(80);
			break;
		}

		// An existing saved signature switches to preview mode: only the preview, Reset and the
		// always-visible back button remain shown.
		if (new File(path + "simplescan_sign.png").exists()) {
			sign_showview.setVisibility(View.VISIBLE);
			sign_clear.setVisibility(View.GONE);
			sign_color.setVisibility(View.GONE);
			sign_view.setVisibility(View.GONE);
			sign_PaintWidth.setVisibility(View.GONE);
			sign_pen_or_pencil.setVisibility(View.GONE);
			sign_done.setVisibility(View.GONE);
			sign_reset.setVisibility(View.VISIBLE);

			sign_showview.setImageBitmap(BitmapTools.getSDCardImg(path + "simplescan_sign.png"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back finishes without calling setResult, so the caller receives the default RESULT_CANCELED
	 * and no data.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_back:
			finish();
			break;

		case R.id.sign_done:
			// An untouched canvas is never saved; the user gets a "no signature" toast and stays
			// on the screen.
			if (sign_view.getTouched()) {
				try {
					sign_view.save(path + "simplescan_sign.png", true, 10);
					Intent intent;
					// The value kept in MyApplication picks which activity class the result intent
					// names. 0, and any value other than 1 or 2, fall back to Activity_EditPhoto.
					// The intent serves only as result data for the caller; it is not started
					// here.
					if (mapp.getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() == 0) {
						intent = new Intent(context, Activity_EditPhoto.class);
					} else if (mapp.getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() == 1) {
						intent = new Intent(context, ImageSignActivity.class);
					} else if (mapp.getIs_EditPhoto_or_ImageSign_or_process_jinruSignpage() == 2) {
						intent = new Intent(context, Activity_Process.class);
					} else {
						intent = new Intent(context, Activity_EditPhoto.class);
					}

					setResult(RESULT_OK, intent);
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, getResources().getString(R.string.nosignature), Toast.LENGTH_SHORT).show();
			}

			break;

		// Reset undoes preview mode by showing the canvas and tools again; it doesn't delete the
		// saved file, so leaving without pressing Done shows the old signature next time.
		case R.id.sign_reset:
			sign_showview.setVisibility(View.GONE);
			sign_view.setVisibility(View.VISIBLE);
			sign_clear.setVisibility(View.VISIBLE);
			sign_color.setVisibility(View.VISIBLE);
			sign_PaintWidth.setVisibility(View.VISIBLE);
			sign_pen_or_pencil.setVisibility(View.VISIBLE);
			sign_done.setVisibility(View.VISIBLE);
			sign_reset.setVisibility(View.GONE);

			break;

		case R.id.sign_clear:
			sign_view.clear();
			break;

		case R.id.sign_color:
			// The order of these labels must match the index switches here and in initView,
			// because the selected position is what gets stored.
			String[] mItems_color = new String[] { context.getResources().getString(R.string.black),
					context.getResources().getString(R.string.red), context.getResources().getString(R.string.blue),
					context.getResources().getString(R.string.green), context.getResources().getString(R.string.purple),
					context.getResources().getString(R.string.yellow) };
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The stored index preselects the current colour.
			builder.setSingleChoiceItems(mItems_color, preferences.getInt("sign_color_index", 0),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saved before it is applied, so the next launch restores the choice
							// through initView.
							editor.putInt("sign_color_index", which);
							editor.commit();

							switch (which) {
							case 0:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.black));
								break;
							case 1:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.red));
								break;
							case 2:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.blue));
								break;
							case 3:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.green));
								break;
							case 4:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.purple));
								break;
							case 5:
								sign_view.setPenColor(ContextCompat.getColor(context, R.color.yellow));
								break;
							}
							// Picking an item closes the dialog at once; no confirm button is
							// needed.
							dialog.cancel();
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();

								}
							});
			Dialog dialog = builder.create();
			// Touching outside cancels the dialog and leaves the stored index and the canvas
			// unchanged, just like the cancel button.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.sign_PaintWidth:

			// These labels are shown to the user and must stay in step with the widths in the
			// switch below and in initView; for example, position 7 shows "60" and sets 60.
			final String[] mItems_paintwidth = new String[] { "6", "10", "20", "30", "40", "45", "50", "60", "70", "80" };
			AlertDialog.Builder builder_docPagesizing = new AlertDialog.Builder(context);
			builder_docPagesizing.setSingleChoiceItems(mItems_paintwidth, preferences.getInt("sign_paintwidth_index", 1),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same order as the colour dialog: commit the index, then apply the
							// matching width.
							editor.putInt("sign_paintwidth_index", which);
							editor.commit();

							switch (which) {
							case 0:
								sign_view.setPaintWidth(6);
								break;
							case 1:
								sign_view.setPaintWidth(10);
								break;
							case 2:
								sign_view.setPaintWidth(20);
								break;
							case 3:
								sign_view.setPaintWidth(30);
								break;
							case 4:
								sign_view.setPaintWidth(40);
								break;
							case 5:
								sign_view.setPaintWidth(45);
								break;
							case 6:
								sign_view.setPaintWidth(50);
								break;
							case 7:
								sign_view.setPaintWidth(60);
								break;
							case 8:
								sign_view.setPaintWidth(70);
								break;
							case 9:
								sign_view.setPaintWidth(80);
								break;
							}
							dialog.cancel();
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();

								}
							});
			Dialog dialog_docPagesizing = builder_docPagesizing.create();
			dialog_docPagesizing.setCanceledOnTouchOutside(true);
			dialog_docPagesizing.show();

			break;

		case R.id.sign_pen_or_pencil:
			// Position 0 is "Pencil" and maps to setCanvasCode(false); position 1 is "Pen" and
			// maps to true, matching initView.
			String[] mItems_pen_or_pencil = new String[] { "Pencil", "Pen" };
			AlertDialog.Builder builder_backupTo = new AlertDialog.Builder(context);
			builder_backupTo.setSingleChoiceItems(mItems_pen_or_pencil, preferences.getInt("sign_pen_or_pencil_index", 0),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							editor.putInt("sign_pen_or_pencil_index", which);
							editor.commit();
							switch (which) {
							case 0:
								// init is re-run after each setCanvasCode call, the same order
								// initView uses.
								sign_view.setCanvasCode(false);
								sign_view.init(context);
								break;
							case 1:
								sign_view.setCanvasCode(true);
								sign_view.init(context);
								break;
							}

							dialog.cancel();

						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();

								}
							});
			// Built and shown the same way as the other two dialogs; an outside touch dismisses it
			// without a change.
			Dialog dialog_backupTo = builder_backupTo.create();
			dialog_backupTo.setCanceledOnTouchOutside(true);
			dialog_backupTo.show();

			break;

		default:
			break;
		}
	}
}
