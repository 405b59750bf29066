/*
 * Manages the passcode setting screen from a stored "isSetPass" flag. The flag sets the toggle
 * row's text to "turn off" or "turn on" and colours the change row as active or inactive. The
 * toggle row opens the close-passcode screen (request 1) or the set-passcode screen (request 2),
 * depending on the flag. The change row opens the reset screen (request 3) only while a passcode
 * is set. onActivityResult writes the flag back from the result code and refreshes both rows;
 * request 3 is not handled there.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

public class Activity_ChangePass extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    MyApplication.activityList.add(this);
		context = this;
		mApp = MyApplication.getApplication(this);
		// Phones are locked to portrait, while pads keep free rotation.
		if(!mApp.isPad()){
			//设置为竖屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_changepass);
		Resources resource = getBaseContext().getResources();
		// passon and passoff colour the change row's text to show whether it can be used.
		passon = resource.getColorStateList(R.color.passon);
		passoff = resource.getColorStateList(R.color.passoff);
		turn = (TextView) this.findViewById(R.id.changepass_turn);
		change = (TextView) this.findViewById(R.id.changepass_change);
		turn_layout = (RelativeLayout) this
				.findViewById(R.id.changepass_layout2);
		change_layout = (RelativeLayout) this
				.findViewById(R.id.changepass_layout3);

		// Both rows share one highlight listener; because it returns false, their click listeners
		// still run.
		turn_layout.setOnTouchListener(mlistener2);
		change_layout.setOnTouchListener(mlistener2);
		
 
		

		preferences = StorageUtils.getpreferences(context);
		editor = preferences.edit();
		// The flag defaults to false, so with nothing stored the screen offers to turn the
		// passcode on.
		if (preferences.getBoolean("isSetPass", false)) {
			turn.setText(getResources().getString(R.string.turnpasscodeoff));
			change.setTextColor(passon);
		} else {
			turn.setText(getResources().getString(R.string.turnpasscodeon));
			change.setTextColor(passoff);
		}
		turn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The flag is read at click time, so it reflects updates made in onActivityResult.
				if (preferences.getBoolean("isSetPass", false)) {
					Intent intent = new Intent(context,
							Activity_ClosePass.class);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(context, Activity_SetPass.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		change_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Without a passcode, tapping the change row does nothing.
				if (preferences.getBoolean("isSetPass", false)) {
					Intent intent = new Intent(context,
							Activity_ResetPass.class);
					startActivityForResult(intent, 3);
				}

			}
		});
		back = (ImageView) this.findViewById(R.id.changepass_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	View.OnTouchListener mlistener2 = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// 手指接触按钮的时候，改变按钮的背景色
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The row turns grey while the finger is down or moving and goes back to
				// transparent on release.
				view.setBackgroundColor(Color.rgb(0xdf, 0xdf, 0xdf));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundColor(Color.TRANSPARENT);

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				view.setBackgroundColor(Color.rgb(0xdf, 0xdf, 0xdf));
			}
			return false;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the close screen, result 1 means the passcode was removed; any other result,
		// including a cancel, stores true.
		if (requestCode == 1) {
			if (resultCode == 1) {
				editor.putBoolean("isSetPass", false);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeon));
				change.setTextColor(passoff);
			} else {
				editor.putBoolean("isSetPass", true);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeoff));
				change.setTextColor(passon);
			}

		} else if (requestCode == 2) {
			// For the set screen, result 1 stores true, and any other result stores false.
			if (resultCode == 1) {
				editor.putBoolean("isSetPass", true);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeoff));
				change.setTextColor(passon);
			} else {
				editor.putBoolean("isSetPass", false);
				editor.commit();
				turn.setText(getResources().getString(R.string.turnpasscodeon));
				change.setTextColor(passoff);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Assigned in onCreate and used by the listeners and onActivityResult.
	 */
	RelativeLayout turn_layout, change_layout;
	TextView turn, change;
	ImageView back;
	Context context;
	MyApplication mApp;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ColorStateList passon, passoff;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	
	}

	
}
