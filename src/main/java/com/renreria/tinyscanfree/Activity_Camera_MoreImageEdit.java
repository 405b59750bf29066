/*
 * Shows the captured image paths held by the application object in a swipeable pager, with a "page
 * x/y" label, and lets the user delete pages after a confirmation dialog. The list is copied
 * locally. Deletions change only that copy until backMethod writes it back, and it does so only if
 * something was deleted. num holds the 1-based current page: the page-change listener updates it,
 * and the delete handler uses it to pick the entry to remove and to rebuild the label. An
 * "ExitApp" broadcast finishes the screen; its receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.adpter.Camera_moreimageedit_MypageAdapter;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class Activity_Camera_MoreImageEdit extends BaseActivity{
	private ImageView activity_camera_moreimageedit_back;
	private TextView activity_camera_moreimageedit_pages;
	private ImageView activity_camera_moreimageedit_delete;
	private ViewPager activity_camera_moreimageedit_viewpagger;
	private Camera_moreimageedit_MypageAdapter adapter;
	/**
	 * 1-based index of the visible page, so the list index is always num - 1.
	 */
	private int num = 1;
	private Context context;
	private Activity_Camera_MoreImageEdit mActivity;
	private MyApplication mapp;
	private ArrayList<String> picturepath;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_moreiamgeedit_preview);
		MyApplication.activityList.add(this);
		context = this;
		mActivity = this;
		mapp = MyApplication.getApplication(mActivity);
		picturepath = new ArrayList<String>();
		DisplayMetrics dm4 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm4);			
		IntentFilter intentfliter = new IntentFilter();
		intentfliter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, intentfliter);
		preferences = StorageUtils.getpreferences(context);
		editor = preferences.edit();
		activity_camera_moreimageedit_back = (ImageView) findViewById(R.id.activity_camera_moreimageedit_back);
		activity_camera_moreimageedit_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backMethod();
			}
		});
		activity_camera_moreimageedit_pages = (TextView) findViewById(R.id.activity_camera_moreimageedit_pages);
		activity_camera_moreimageedit_delete = (ImageView) findViewById(R.id.activity_camera_moreimageedit_delete);
		activity_camera_moreimageedit_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setMessage(getString(R.string.areyousuretodeletethispage))
				.setPositiveButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// An empty list has nothing to remove, so a data-error toast is
								// shown instead.
								if (picturepath.size() > 0) {
								  // Tells backMethod the list now differs from the application's
								  // copy and must be written back.
								  isdelete = true;
								  // Viewing page 3 of 5 removes index 2 and leaves 4 entries.
								  picturepath.remove(num - 1);
								  if (adapter != null)
								  {
									 adapter.notifyDataSetChanged();
								  }
								  // Deleting the last remaining page leaves the screen, which also
								  // publishes the empty list.
								  if (picturepath.size() == 0)
								  {
									  backMethod();
								  }
								  else
								  {
									 // Reselects the same 1-based position, which now holds the
									 // entry that followed the removed one, and rebuilds the label
									 // with the smaller total.
									 activity_camera_moreimageedit_viewpagger.setCurrentItem(
												num - 1);
										activity_camera_moreimageedit_pages.setText(getResources()
												.getString(R.string.page_cas)
												+ " "
												+ num
												+ "/"
												+ picturepath
														.size());
				
								  }
								}
								else
								{
									Toast.makeText(
											mActivity,
											getResources()
													.getString(R.string.dataerror),
													Toast.LENGTH_SHORT)
											.show();
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}})
						.create().show();


			}
		});
 	    activity_camera_moreimageedit_viewpagger = (ViewPager) findViewById(R.id.activity_camera_moreimageedit_viewpagger);
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt on every swipe.
		activity_camera_moreimageedit_viewpagger.setOffscreenPageLimit(3);

		// Without a list from the application there is nothing to page through, so the screen
		// closes at once.
		if (mapp.getPicturepath() != null) {
			// A fresh list is used so local deletes don't touch the application's list before
			// backMethod runs.
			picturepath = new ArrayList<String>();
			picturepath.addAll(mapp.getPicturepath());
			activity_camera_moreimageedit_pages.setText(getResources()
					.getString(R.string.page_cas)
					+ " "
					+ num
					+ "/"
					+ picturepath.size());
			adapter = new Camera_moreimageedit_MypageAdapter(context,picturepath);
			activity_camera_moreimageedit_viewpagger.setAdapter(adapter);
			activity_camera_moreimageedit_viewpagger
			.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// The pager reports 0-based positions; position 2 becomes page 3.
					num = position + 1;
					activity_camera_moreimageedit_pages.setText(getResources()
							.getString(R.string.page_cas)
							+ " "
							+ num
							+ "/"
							+ picturepath.size());
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Opens on the newest image. With 4 paths this selects position 3, and the listener
			// sets num to 4.
			activity_camera_moreimageedit_viewpagger.setCurrentItem(picturepath
					.size() - 1);
		}
		else
		{
	       finish();
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Lets an app-wide "ExitApp" broadcast close this screen.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the Back key through backMethod so deletions are not lost; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backMethod();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Set on the first successful delete and never cleared.
	 */
	private boolean isdelete = false;
	/**
	 * Shared by the back arrow, the Back key and the empty-after-delete case; it hands the edited
	 * list over before finishing.
	 */
	private void backMethod()
	{
		if (isdelete)
		{
			mapp.setPreview_picturelist(picturepath);
		}
		finish();
		
	}


	
	@Override
	protected void onPause() {
		super.onPause();
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

}
