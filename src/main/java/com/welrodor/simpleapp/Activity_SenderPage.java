/*
 * Lets the user edit the sender's name, phone, email and fax number. The fields are loaded from
 * preferences when the page opens, and trimmed values are saved back when leaving by the title
 * back icon or by the back key.
 */
package com.welrodor.simpleapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class Activity_SenderPage extends BaseActivity {


    private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private EditText sender_name;
	private EditText sender_phone;
	private EditText sender_email;
	private EditText sender_fax;

	ImageView back;
	ListView list;
	ArrayList<String> mlist;
	Context context;
	private ImageView sender_title_back;
	MyApplication mapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Adds this page to the application's shared activity list.
		MyApplication.activityList.add(Activity_SenderPage.this);
		context = this;
		mapp = MyApplication.getApplication(this);
		// Tablets keep free rotation, and other devices are locked to portrait.
		if(!mapp.isPad()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		preferences = StorageUtils.getpreferences(context);
		editor = preferences.edit();
		setContentView(R.layout.activity_sender);
		initView();
	}

	private void initView() {
		sender_title_back = (ImageView) findViewById(R.id.sender_title_back);
		sender_name = (EditText) findViewById(R.id.sender_name);
		sender_phone = (EditText) findViewById(R.id.sender_phone);
		sender_email = (EditText) findViewById(R.id.sender_email);
		sender_fax = (EditText) findViewById(R.id.sender_fax);

		// Empty defaults mean the fields are blank on first open.
		sender_name.setText(preferences.getString("SENDER_NAME", ""));
		sender_phone.setText(preferences.getString("SENDER_PHONE", ""));
		sender_email.setText(preferences.getString("SENDER_EMAIL", ""));
		sender_fax.setText(preferences.getString("SENDER_FAX", ""));

		sender_title_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Writes the same four keys that are loaded above. Trimming means "  abc " is
				// saved as "abc".
				editor.putString("SENDER_NAME",sender_name.getText().toString().trim());
				editor.putString("SENDER_PHONE", sender_phone.getText().toString().trim());
				editor.putString("SENDER_EMAIL", sender_email.getText().toString().trim());
				editor.putString("SENDER_FAX", sender_fax.getText().toString().trim());
				editor.commit();
				finish();
			}
		});

	}

	// 返回键盘事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the icon's save so both exits keep the edits. Returning true stops the default
		// back handling from running after finish.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			editor.putString("SENDER_NAME",sender_name.getText().toString().trim());
			editor.putString("SENDER_PHONE", sender_phone.getText().toString().trim());
			editor.putString("SENDER_EMAIL", sender_email.getText().toString().trim());
			editor.putString("SENDER_FAX", sender_fax.getText().toString().trim());
			editor.commit();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
